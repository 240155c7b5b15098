// Stands in for Getui's push service (com.igexin.sdk.PushManager): no pushes; the calls do nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public void bindAlias(Context context, String alias) {
	}

	public void unBindAlias(Context context, String alias) {
	}
}
