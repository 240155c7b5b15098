// Stand-in for the device starting the app in a new process for each run: Robolectric keeps one JVM for all tests, so the
// app's process-wide database manager of the previous run (its provider and database file are gone) is dropped before the next.
package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

public class HostProcessStart implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			Field dbManager = Class.forName("com.valdabex.ValdaBexApplication", false,
					Thread.currentThread().getContextClassLoader()).getDeclaredField("dbManager");
			dbManager.setAccessible(true);
			dbManager.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
