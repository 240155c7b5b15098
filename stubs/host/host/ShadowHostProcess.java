// Stand-in for the device's process ids on the host: the app runs in this JVM, so its pid is the JVM's (Robolectric gives 0).
package host;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@Implements(Process.class)
public class ShadowHostProcess extends ShadowProcess {

	@Implementation
	protected static int myPid() {
		return (int) ProcessHandle.current().pid();
	}
}
