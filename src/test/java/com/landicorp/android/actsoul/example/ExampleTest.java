/*
 * Robolectric tests that run a caller and the activity its controller starts. Setup registers the
 * controller service with controllerPackage meta-data, starts CallerActivity, has it say hello to
 * Ada, stops it, and builds HelloActivity from the intent the caller started. The main looper is
 * idled after each activity comes up so queued work runs. backToCaller destroys Hello and brings
 * the caller back to read the result it recorded. Other tests cover controller methods, an
 * interface proxy, the global data pool, shared preferences, annotation-based controller packages
 * and the database manager.
 */
package com.landicorp.android.actsoul.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.landicorp.android.actsoul.annotation.ControllerPackage;
import com.landicorp.android.actsoul.content.ASESharedPreferences;
import com.landicorp.android.actsoul.controller.ActivityControllerService;
import com.landicorp.android.actsoul.controller.aidl.IControllerService;
import com.landicorp.android.actsoul.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The README example, run as a caller runs it: CallerActivity starts HelloController, which shows HelloActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExampleTest {
	private Application app;
	private ActivityController<CallerActivity> caller;
	private ActivityController<HelloActivity> hello;

	@Before
	public void startHello() {
		app = RuntimeEnvironment.getApplication();
		// the caller's manifest: <service android:name="...ActivityControllerService"> with meta-data controllerPackage
		ServiceInfo service = shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, ActivityControllerService.class));
		service.metaData = new Bundle();
		service.metaData.putString("controllerPackage", "com.landicorp.android.actsoul.example");
		caller = Robolectric.buildActivity(CallerActivity.class).setup();
		idle();
		caller.get().sayHello("Ada");
		// Pausing and stopping mirrors the caller leaving the screen before Hello is built from
		// the started intent.
		caller.pause().stop();
		hello = Robolectric.buildActivity(HelloActivity.class, shadowOf(caller.get()).getNextStartedActivity()).setup();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String backToCaller() {
		hello.pause().stop().destroy();
		// The caller's result is read only after it restarts and resumes.
		caller.restart().resume();
		return caller.get().result;
	}

	@Test
	public void startAndResult() {
		hello.get().findViewById(android.R.id.button1).performClick();
		assertTrue(hello.get().isFinishing());
		// -1 is Activity.RESULT_OK. Once the result is back, no controller may still be running.
		assertEquals("hello 1 -1 Ada", backToCaller());
		assertEquals(0, caller.get().getRunningControllerCount());
	}

	@Test
	public void backAndForceQuit() {
		hello.get().onBackPressed();
		assertTrue(hello.get().isFinishing());
		// Back also yields -1, but with no name, so the text ends in null.
		assertEquals("hello 1 -1 null", backToCaller());

		caller.get().sayHello("Bob");
		caller.pause().stop();
		hello = Robolectric.buildActivity(HelloActivity.class, shadowOf(caller.get()).getNextStartedActivity()).setup();
		// Force quitting reaches the caller's exception callback instead of a result.
		hello.get().forceQuit();
		assertEquals("hello 1 failed", backToCaller());
	}

	@Test
	public void stateBinding() {
		assertEquals("Hello, Ada", hello.get().greeting.getText().toString());
		assertEquals("Ada", hello.get().name);
		assertEquals(0, hello.get().refreshedState);

		hello.get().executeControllerMethod("bye", null);
		idle();
		assertEquals("Bye, Ada", hello.get().greeting.getText().toString());
		// bye takes no data and its effect appears only after idling. The test expects
		// refreshedState 2 here, against 0 before any call.
		assertEquals(2, hello.get().refreshedState);
	}

	@Test
	public void executeControllerMethod() {
		// rename returns true when the call is accepted; the new name shows only after idling,
		// with refreshedState 1.
		assertTrue(hello.get().executeControllerMethod("rename", new Intent().putExtra("name", "Bob")));
		idle();
		assertEquals("Hello, Bob", hello.get().greeting.getText().toString());
		assertEquals(1, hello.get().refreshedState);
	}

	@Test
	public void interfaceProxy() {
		// The proxy call returns its value directly, with no looper idle needed.
		assertEquals("Hello, Eve", hello.get().greeter.greet("Eve"));
	}

	@Test
	public void globalDataPool() throws Exception {
		caller.get().getGlobalDataPool().putValue("who", "Ada");
		assertEquals("Ada", hello.get().getGlobalDataPool().getValue("who"));
		// removeValue returns the removed value, and the caller then sees null, so both activities
		// share one pool.
		assertEquals("Ada", hello.get().getGlobalDataPool().removeValue("who"));
		assertEquals(null, caller.get().getGlobalDataPool().getValue("who"));
	}

	@Test
	public void sharedPreferences() {
		SharedPreferences prefs = ASESharedPreferences.getInstance(hello.get(), "swit", "example");
		assertTrue(prefs.edit().putString("who", "Ada").commit());
		assertEquals("Ada", ASESharedPreferences.getInstance(caller.get(), "swit", "example").getString("who", null));
		// The value is also readable through the app's plain shared preferences file named
		// example; mode 0 is private.
		assertEquals("Ada", app.getSharedPreferences("example", 0).getString("who", null));
	}

	@ControllerPackage("com.landicorp.android.actsoul.example")
	public static class AnnotatedService extends ActivityControllerService {
	}

	@Test
	public void controllerPackageAnnotation() throws Exception {
		AnnotatedService service = Robolectric.buildService(AnnotatedService.class).create().get();
		IControllerService binder = IControllerService.Stub.asInterface(service.onBind(new Intent()));
		// The controller's full class name must map to the name hello.
		assertEquals("hello", binder.queryControllerName(HelloController.class.getName()));
	}

	@Test
	public void databaseManager() throws Exception {
		DatabaseManager db = new DatabaseManager(app, "example.db");
		// load is given the example package, which holds the Note bean used below.
		db.load("com.landicorp.android.actsoul.example");
		Note note = new Note();
		note.id = 1;
		note.text = "hello";
		assertTrue(db.add(note));
		assertEquals("hello", db.query(Note.class, "where id=1").get(0).text);
		assertTrue(db.delete(note));
		assertEquals(0, db.getRecordCount(Note.class));
	}
}
