/*
 * Robolectric tests drive the About screen through an AppHost: dialling the shown contact number,
 * asking the sample server for updates, and downloading and installing a newer build. openAbout
 * must run first, since it sets the shared host and, when a version is given, writes a temporary
 * APK and loads a server update entry that points at it. runUntil pumps the main looper until a
 * condition holds or 20 seconds pass, because the check and download answers arrive there. The
 * download tests compare the saved file with the served one byte for byte, or change the served
 * bytes to force a refusal.
 */
package com.valdabex;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valdabex.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;
	private File apk;

	private void openAbout(String servedVersion) throws Exception {
		host = AppHost.start(AppHost.SAMPLE);
		if (servedVersion != null) {
			// The temporary APK stands as the served update file, and the tests compare the
			// download against its bytes.
			apk = File.createTempFile("valdabex-", ".apk");
			apk.deleteOnExit();
			Files.write(apk.toPath(), "PK new build".getBytes());
			// Loads one update entry holding the version, its description and the temporary file's
			// path, so the check sees only this version.
			host.server.load(new StringReader("{\"updates\": [{\"version\": \"" + servedVersion + "\", \"desc\": \"修复告警推送\", \"file\": \"" + apk + "\"}]}"));
		}
		host.open(new Intent(app, AboutActivity.class).putExtra("INTENT_TYPE", "关于"));
	}

	/** Runs the main thread, where the answers of the check and the download arrive, until done (the host would take started intents). */
	private void runUntil(BooleanSupplier done) throws Exception {
		// Polls every 20 ms up to a 20000 ms deadline, idling the main looper on each pass; the
		// condition is checked once more afterwards so a timeout fails with the host's screen
		// description.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(host.describe(), done.getAsBoolean());
	}

	private void checkUpdate() throws Exception {
		host.click(R.id.btn_about_check_update);
		// Stops on either outcome: the dialog text for version 9.1, or any toast, such as the one
		// shown when there is no update.
		runUntil(() -> host.describe().contains("新版本:9.1") || ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void contactDialsTheShownNumber() throws Exception {
		openAbout(null);
		String phone = ((TextView) host.view(R.id.about_contact_text)).getText().toString();
		host.view(R.id.btn_about_contact).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
	}

	@Test
	public void noNewerVersion() throws Exception {
		openAbout("1.0"); // the app's own version (V1.0)
		checkUpdate();
		assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionDownloadsChecksAndInstalls() throws Exception {
		openAbout("9.1");
		checkUpdate();
		assertEquals("新版本:9.1\n修复告警推送", ((TextView) host.view(R.id.dialog_text)).getText().toString());
		host.view(R.id.dialog_ok_btn).performClick();
		runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download is saved as Ctbox.apk in the app's files directory, and the install intent
		// points there.
		assertTrue(install.getDataString().endsWith("/com.valdabex/files/Ctbox.apk"));
		// The saved file must equal the served file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(app.getFileStreamPath("Ctbox.apk").toPath())));
	}

	@Test
	public void downloadNotMatchingTheMd5IsRefused() throws Exception {
		openAbout("9.1");
		checkUpdate();
		Files.write(apk.toPath(), "PK broken".getBytes()); // the file served changes after the check
		host.view(R.id.dialog_ok_btn).performClick();
		TextView title = host.view(R.id.dialog_title);
		runUntil(() -> title.getText().toString().equals("更新失败"));
		// After the refusal, no install intent is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
