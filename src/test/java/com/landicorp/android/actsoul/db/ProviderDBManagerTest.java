/*
 * Robolectric tests for the app's database manager. Before each test, a Device with sn 7 named
 * pump is stored and must add successfully. The tests check querying, deleting, updating through
 * addOrUpdate, and that app start empties the Device table.
 */
package com.landicorp.android.actsoul.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdabex.ValdaBexApplication;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceClock;
import com.valdabex.bean.DeviceMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's database: "swit.db" behind the "swit" provider, tables from the @DBTableInfo beans of com.valdabex.bean.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderDBManagerTest {
	private ProviderDBManager db;
	private Device pump = new Device();

	@Before
	public void addPump() {
		db = ValdaBexApplication.getDBManager(RuntimeEnvironment.getApplication());
		pump.sn = 7;
		pump.name = "pump";
		assertTrue(db.add(pump));
	}

	@Test
	public void addQueryDelete() {
		assertEquals("pump", db.queryOne(Device.class, "where sn=7").name);
		// A null condition queries every row, so a size of zero means these tables start empty.
		assertEquals(0, db.query(DeviceClock.class, null).size());
		assertEquals(0, db.query(DeviceMessage.class, null).size());
		assertTrue(db.delete(pump));
		assertEquals(0, db.getRecordCount(Device.class));
	}

	@Test
	public void addOrUpdateUpdatesAStoredRow() {
		pump.name = "valve";
		// Same sn with a new name: the stored row is updated in place and reads back as valve.
		assertTrue(db.addOrUpdate(pump));
		assertEquals("valve", db.queryOne(Device.class, "where sn=7").name);
	}

	@Test
	public void appStartClearsDevices() {
		// Running the application's onCreate again must leave no Device rows.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(0, db.getRecordCount(Device.class));
	}
}
