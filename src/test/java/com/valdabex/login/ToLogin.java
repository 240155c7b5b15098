package com.valdabex.login;

import com.valdabex.activity.LoginActivity;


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
}
