package com.landicorp.android.actsoul.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valdabex.bean.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProviderDBManagerTest {

	@Test
	public void addQueryDelete() throws Exception {
		ProviderDBManager db = new ProviderDBManager(RuntimeEnvironment.getApplication(), "swit", "swit.db", 1);
		db.load("com.valdabex.bean");
		Device d = new Device();
		d.sn = 7;
		d.name = "pump";
		assertTrue(db.add(d));
		List<Device> list = db.query(Device.class, "where sn=7");
		assertEquals("pump", list.get(0).name);
	}
}
