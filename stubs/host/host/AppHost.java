// Stand-in for the device that hosts the app: runs it in Robolectric against the server stand-in, does the activity manager's
// part (starts what the app starts, hands results back, finishes) and shows the screen as text. Used by the start command and the tests.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valdabex.Welcome;
import com.valdabex.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

	public static final String SAMPLE = "stubs/server/stubserver/sample.json";

	public final StubServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** The intents the app handed to other apps (a dial, a share, an install), in order. */
	public final List<Intent> handedOn = new ArrayList<Intent>();

	private AppHost(StubServer server) {
		this.server = server;
	}

	/** Starts the server stand-in with the given field data and points the app's address setting at it, as the Setting screen does. */
	public static AppHost start(String data) throws Exception {
		StubServer server = new StubServer(0);
		if (data != null) {
			server.load(new FileReader(data));
		}
		server.start();
		// a new process on the device: the DAO's context is this run's application
		com.valdabex.dao.ValdabexDao.context = RuntimeEnvironment.getApplication();
		SystemUtil.setIp("127.0.0.1");
		SystemUtil.setPort(String.valueOf(server.getPort()));
		return new AppHost(server);
	}

	/** Opens the launcher, as the device does when the user taps the app's icon. */
	public Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valdabex");
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), Welcome.class);
		}
		return open(intent);
	}

	/** Opens a screen with the extras it reads, as the device does for a screen nothing in the app opens. */
	public Activity open(Intent intent) {
		return push(intent, -1);
	}

	private Activity push(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				top().pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			if (!stack.isEmpty()) {
				top().stop();
			}
			stack.add(c);
			requestCodes.add(requestCode);
			settle();
			return current();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Runs the main thread until the app is quiet: replies from the server arrive, started screens open, finished ones close. */
	public void settle() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 10000;
		while (System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= step() || requesting();
			if (busy) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 300) {
				return;
			}
			sleep(10);
		}
	}

	/** Whether a thread of the app is waiting on the server (the REST client, the frame sender, the download client). */
	private static boolean requesting() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : trace) {
				String c = e.getClassName();
				if (c.startsWith("com.exploresoftware.restful.") || c.startsWith("com.valdabex.utils.HttpSender")
						|| c.startsWith("com.loopj.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Lets the clock of the main thread run on, for delays and timers. */
	public void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	private boolean step() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			// with no screen (a notification tapped with the app closed) the screen opens on its own
			ShadowActivity.IntentForResult r = current() == null ? null : shadowOf(current()).getNextStartedActivityForResult();
			if (next.getComponent() == null) {
				handedOn.add(next);
			} else {
				push(next, r != null ? r.requestCode : -1);
			}
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity f = stack.get(i).get();
			if (f.isFinishing()) {
				close(i);
				return true;
			}
		}
		return false;
	}

	private void close(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		Activity done = c.get();
		boolean wasTop = i == stack.size();
		c.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			if (requestCode >= 0) {
				shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			}
			top().restart().resume();
		}
	}

	/** Back as on a device: what is shown over the screen takes it first (a focusable popup goes, a cancelable dialog cancels), else the screen. */
	public void back() {
		PopupWindow popup = popup();
		if (popup != null && popup.isFocusable()) {
			popup.dismiss();
		} else if (dialog() != null) {
			dialog().onBackPressed();
		} else if (current() != null) {
			current().onBackPressed();
		}
		settle();
	}

	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The latest dialog, if it shows over the current screen (not over a screen under it, and not gone). */
	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Activity owner = dialog == null ? null : screen(dialog.getContext());
		return dialog != null && dialog.isShowing() && (owner == null || owner == current()) ? dialog : null;
	}

	/** The views the user sees now: the latest showing dialog or popup over the current screen (not one of a screen under it or gone). */
	public View window() {
		if (popup() != null) {
			return popup().getContentView();
		}
		return dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/** The screen a dialog was made on, or null for one made on the application. */
	private static Activity screen(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	public <T extends View> T view(int id) {
		View v = window().findViewById(id);
		if (v == null) {
			v = current().findViewById(id);
		}
		if (v == null) {
			throw new AssertionError("no view " + id + " on " + describe());
		}
		@SuppressWarnings("unchecked")
		T t = (T) v;
		return t;
	}

	public void click(int id) {
		View v = view(id);
		if (!v.performClick()) {
			v.callOnClick();
		}
		settle();
	}

	/** Clicks the shown view whose text is the given one; a list row without a click listener of its own gets an item click. */
	public void click(String text) {
		View v = shown(text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + describe());
		}
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		settle();
	}

	/** Taps the shown text as a finger does: the nearest view around it with a click listener of its own takes the click. */
	public void tap(String text) {
		View v = shown(text);
		while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v == null || !v.performClick()) {
			throw new AssertionError("nothing takes a tap on \"" + text + "\" on " + describe());
		}
		settle();
	}

	/** Presses the shown text long, as a finger does: the nearest long-clickable view around it takes the press. */
	public void longPress(String text) {
		View v = shown(text);
		while (v != null && !v.isLongClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v == null || !v.performLongClick()) {
			throw new AssertionError("nothing takes a long press on \"" + text + "\" on " + describe());
		}
		settle();
	}

	private View shown(String text) {
		if (current() == null) {
			return null;
		}
		View v = find(window(), text);
		return v != null ? v : find(current().getWindow().getDecorView(), text);
	}

	/** Clicks the view of that id in the row (or the part of the screen) that shows the text, as a finger on that row's control. */
	public void click(int id, String rowText) {
		View v = shown(rowText);
		while (v != null && v.findViewById(id) == null) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new AssertionError("no row \"" + rowText + "\" with that control on " + describe());
		}
		v.findViewById(id).performClick();
		settle();
	}

	/** Pulls the shown pull-to-refresh list down from its top, or up from its end, and lets go, as a finger does. */
	public void pull(int id, boolean up) {
		PullToRefreshBase<?> pull = find(view(id), PullToRefreshBase.class);
		ListView list = find(pull.getRefreshableView(), ListView.class);
		if (list != null) {
			// at its first row, or its last one (a footer takes no selection)
			list.setSelection(up ? list.getCount() - 1 - list.getFooterViewsCount() : 0);
			idle(100);
		}
		long t = SystemClock.uptimeMillis();
		int from = up ? 300 : 10;
		int by = up ? -10 : 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int y = from + by; y != from + 31 * by; y += by) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + 30 * by, 0));
		settle();
	}

	/** The map the current screen shows. */
	private BaiduMap map() {
		MapView view = find(current().getWindow().getDecorView(), MapView.class);
		if (view == null || !view.isShown()) {
			throw new AssertionError("no map on " + describe());
		}
		return view.getMap();
	}

	/** Taps the shown map's marker of that number (from 1, as printed). */
	public void tapMarker(int number) {
		BaiduMap map = map();
		if (map.getOnMarkerClickListener() != null) {
			map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(number - 1));
		}
		settle();
	}

	/** Taps the shown map where that point lies. */
	public void tapMap(double latitude, double longitude) {
		BaiduMap map = map();
		if (map.getOnMapClickListener() != null) {
			map.getOnMapClickListener().onMapClick(new LatLng(latitude, longitude));
		}
		settle();
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Taps the shown notification whose title or text is the given one: its content intent goes, and it goes if it cancels itself. */
	public boolean tapNotification(String text) {
		for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
			Notification n = shown.getNotification();
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
					|| text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					notificationManager().cancel(shown.getTag(), shown.getId());
				}
				try {
					if (n.contentIntent != null) {
						n.contentIntent.send();
					}
				} catch (PendingIntent.CanceledException e) {
					throw new IllegalStateException(e);
				}
				settle();
				return true;
			}
		}
		return false;
	}

	public void clickItem(int listId, int position) {
		AdapterView<?> list = view(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Scrolls the shown list (or the list inside the view) a screenful on, as a finger does. */
	public void scroll(int id) {
		AbsListView list = find(view(id), AbsListView.class);
		list.scrollListBy(list.getHeight());
		settle();
	}

	/** Swipes the shown pager to its next page; with no pager, swipes right from the screen's left edge (the main screen's menu). */
	public void swipe() {
		android.support.v4.view.ViewPager pager = find(window(), android.support.v4.view.ViewPager.class);
		if (pager != null) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		} else {
			long t = SystemClock.uptimeMillis();
			for (int x = 5; x <= 205; x += 100) {
				current().dispatchTouchEvent(MotionEvent.obtain(t, t + x / 5, x == 5 ? MotionEvent.ACTION_DOWN
						: x == 205 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 200, 0));
			}
		}
		settle();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The app from its first start to the login screen: the launcher, the guide's pages, its start button. */
	public static AppHost toLogin(String moreData) throws Exception {
		AppHost host = start(SAMPLE);
		if (moreData != null) {
			host.server.load(new java.io.StringReader(moreData));
		}
		host.launch();
		host.swipe();
		host.swipe();
		host.click(com.valdabex.R.id.btn_start_app);
		return host;
	}

	/** The app from its first start to the main screen, logged in to the sample company (its data plus the given field data). */
	public static AppHost loggedIn(String user, String pass, String moreData) throws Exception {
		AppHost host = toLogin(moreData);
		host.login(user, "演示企业", pass);
		for (int i = 0; i < 50 && !(host.current() instanceof com.valdabex.activity.MainHomeActivity); i++) {
			host.idle(100);
		}
		return host;
	}

	/** Logs in from the login screen as a user does. */
	public Activity login(String user, String company, String pass) {
		type(com.valdabex.R.id.edit_user_name, user);
		type(com.valdabex.R.id.edit_user_name_company, company);
		type(com.valdabex.R.id.edit_user_passwd, pass);
		click(com.valdabex.R.id.btn_login);
		return current();
	}

	/** Types into the field, or turns the wheels of the date picker (2025-05-01) or time picker (08:30) of that id. */
	public void type(int id, String text) {
		View v = view(id);
		DatePicker date = find(v, DatePicker.class);
		TimePicker time = find(v, TimePicker.class);
		if (date != null) {
			String[] d = text.split("-");
			date.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		} else if (time != null) {
			String[] t = text.split(":");
			time.setHour(Integer.parseInt(t[0]));
			time.setMinute(Integer.parseInt(t[1]));
		} else {
			((EditText) v).setText(text);
		}
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView) {
			// the whole text, or one of its lines
			String shown = ((TextView) v).getText().toString();
			if (text.equals(shown.trim()) || Arrays.asList(shown.split("\r?\n")).contains(text)) {
				return v;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The screen as text: the activity, then each shown text with its id, a box's state, a picker's value, a map and a chart. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(current() == null ? "no screen" : current().getClass().getSimpleName()).append("]\n");
		if (current() != null) {
			dump(window(), sb, "  ");
		}
		return sb.toString();
	}

	private static String name(View v) {
		return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
	}

	private static void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof DatePicker || v instanceof TimePicker) {
			// a wheel picker as its value, under its own id or its holder's
			String name = name(v).isEmpty() && v.getParent() instanceof View ? name((View) v.getParent()) : name(v);
			String value = v instanceof DatePicker ? String.format("%04d-%02d-%02d", ((DatePicker) v).getYear(),
					((DatePicker) v).getMonth() + 1, ((DatePicker) v).getDayOfMonth())
					: String.format("%02d:%02d", ((TimePicker) v).getHour(), ((TimePicker) v).getMinute());
			sb.append(indent).append("picker ").append(name).append(": ").append(value).append('\n');
			return;
		}
		if (v instanceof MapView) {
			BaiduMap map = ((MapView) v).getMap();
			sb.append(indent).append("map ").append(name(v)).append(": centre ").append(point(map.getMapStatus().target))
					.append(" zoom ").append(map.getMapStatus().zoom).append('\n');
			for (int i = 0; i < map.getMarkers().size(); i++) {
				Marker m = map.getMarkers().get(i);
				sb.append(indent).append("  marker ").append(i + 1).append(" at ").append(point(m.getPosition())).append(": ")
						.append(m.getIcon() == null ? "" : m.getIcon().getText()).append('\n');
			}
		}
		if (v instanceof LineChart && ((LineChart) v).getData() != null) {
			sb.append(indent).append("chart ").append(name(v)).append(":");
			String sep = " ";
			for (Entry e : ((LineChart) v).getData().getDataSetByIndex(0).getYVals()) {
				sb.append(sep).append(((LineChart) v).getData().getXVals().get(e.getXIndex()))
						.append("=").append(e.getVal());
				sep = ", ";
			}
			sb.append('\n');
		}
		if (v instanceof CompoundButton && ((TextView) v).getText().length() == 0) {
			sb.append(indent).append("box ").append(name(v)).append(": ").append(((CompoundButton) v).isChecked() ? "[x]" : "[ ]")
					.append('\n');
		}
		if (v instanceof TextView) {
			String name = name(v);
			String t = ((TextView) v).getText().toString().trim().replaceAll("\r?\n", "\n" + indent + "  ");
			String hint = ((TextView) v).getHint() == null ? "" : " (" + ((TextView) v).getHint() + ")";
			if (t.length() > 0 || v instanceof EditText) {
				sb.append(indent).append(v instanceof EditText ? "input " : v.isClickable() ? "button " : "")
						.append(name).append(": ").append(t).append(hint).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb, indent);
			}
		}
	}

	private static String point(LatLng p) {
		return p == null ? "none" : String.format("%.5f,%.5f", p.latitude, p.longitude);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The start command: the app on the host, driven from the terminal. */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp")
	public static class Start {
		@Test
		public void run() throws Exception {
			// the device: its clock at the real date and time, its alarms going off as the clock passes them, its position if given
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			ShadowAlarmManager.setAutoSchedule(true);
			if (System.getProperty("location") != null) {
				String[] at = System.getProperty("location").split(",");
				LocationClient.setLocation(new BDLocation(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0f));
			}
			AppHost host = AppHost.start(System.getProperty("data", SAMPLE));
			System.out.println("server stand-in on 127.0.0.1:" + host.server.getPort());
			host.launch();
			System.out.println("commands: click <text|id name|id name row text>, press <text>, type <id name> <text|date|time>, swipe,"
					+ " scroll <list id name>, pull <list id name> down|up, marker <number>, map <latitude> <longitude>, back,"
					+ " wait <ms>, launch, open <Activity> [name=value ...], quit");
			Set<Notification> seen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			long clock = System.currentTimeMillis();
			while (true) {
				System.out.print(host.describe() + "> ");
				String line = in.readLine();
				// the app's clock runs on with the real time, as on a device: while the user types and while the app works
				long now = System.currentTimeMillis();
				host.idle(now - clock);
				clock = now;
				if (line == null || line.trim().equals("quit")) {
					break;
				}
				String[] w = line.trim().split(" ", 3);
				try {
					if (w[0].equals("click")) {
						String text = w.length > 2 ? w[1] + " " + w[2] : w[1];
						if (id(text) != 0 && host.current() != null) {
							host.click(id(text));
						} else if (host.shown(text) == null && w.length > 2 && id(w[1]) != 0) {
							host.click(id(w[1]), w[2]);
						} else if (host.shown(text) != null || !host.tapNotification(text)) {
							host.click(text);
						}
					} else if (w[0].equals("press")) {
						host.longPress(w.length > 2 ? w[1] + " " + w[2] : w[1]);
					} else if (w[0].equals("pull")) {
						host.pull(id(w[1]), w[2].equals("up"));
					} else if (w[0].equals("marker")) {
						host.tapMarker(Integer.parseInt(w[1]));
					} else if (w[0].equals("map")) {
						host.tapMap(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
					} else if (w[0].equals("type")) {
						host.type(id(w[1]), w.length > 2 ? w[2] : "");
						host.settle();
					} else if (w[0].equals("swipe")) {
						host.swipe();
					} else if (w[0].equals("scroll")) {
						host.scroll(id(w[1]));
					} else if (w[0].equals("launch")) {
						host.launch();
					} else if (w[0].equals("open")) {
						String[] a = line.trim().split(" +");
						Intent intent = new Intent().setClassName("com.valdabex", activity(a[1]));
						for (int i = 2; i < a.length; i++) {
							intent.putExtra(a[i].substring(0, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
						}
						host.open(intent);
					} else if (w[0].equals("back")) {
						host.back();
					} else if (w[0].equals("wait")) {
						host.idle(Long.parseLong(w[1]));
					}
					String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
					if (toast != null) {
						System.out.println("toast: " + toast);
						org.robolectric.shadows.ShadowToast.reset();
					}
					for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
						if (seen.add(n)) {
							System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
									+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
						}
					}
					for (Intent other : host.handedOn) {
						// the other app the device shows for it (a chooser shows the apps for the intent in it)
						Intent shown = Intent.ACTION_CHOOSER.equals(other.getAction())
								? (Intent) other.getParcelableExtra(Intent.EXTRA_INTENT) : other;
						System.out.println("to another app: " + shown.getAction() + (shown.getData() == null ? "" : " " + shown.getData())
								+ (shown.getType() == null ? "" : " " + shown.getType()));
						for (String extra : new String[] {Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
							if (shown.getCharSequenceExtra(extra) != null) {
								System.out.println("  " + extra.substring(extra.lastIndexOf('.') + 1).toLowerCase() + ": "
										+ shown.getCharSequenceExtra(extra).toString().trim().replaceAll("\r?\n", "\n    "));
							}
						}
					}
					host.handedOn.clear();
				} catch (RuntimeException | AssertionError e) {
					System.out.println(e);
				}
			}
			host.server.stop();
		}

		private static int id(String name) {
			// digits are a shown text (getIdentifier would take them for an id's number)
			return name.matches("[0-9]+") ? 0 : RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.valdabex");
		}

		/** The class of the app's activity of the given simple name, as the manifest declares it. */
		private static String activity(String name) throws Exception {
			for (ActivityInfo a : RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo("com.valdabex", PackageManager.GET_ACTIVITIES).activities) {
				if (a.name.endsWith("." + name)) {
					return a.name;
				}
			}
			return name;
		}
	}
}
