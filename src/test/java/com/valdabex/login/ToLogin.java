package com.valdabex.login;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valdabex.activity.LoginActivity;
import com.valdabex.activity.MainHomeActivity;


import host.AppHost;

import static org.junit.Assert.assertTrue;

/** The way to the login screen from the app's first start, as a user goes. */
class ToLogin {

	static AppHost start() throws Exception {
		AppHost host = AppHost.toLogin(null);
		host.idle(500);
		assertTrue(host.current() instanceof LoginActivity);
		return host;
	}

	/** A finger flinging right from the screen's left edge. */
	static void flingFromLeftEdge(AppHost host, MainHomeActivity main) {
		long t = SystemClock.uptimeMillis();
		for (int x = 5; x <= 245; x += 80) {
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 8, x == 5 ? MotionEvent.ACTION_DOWN
					: x == 245 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		host.settle();
	}
}
