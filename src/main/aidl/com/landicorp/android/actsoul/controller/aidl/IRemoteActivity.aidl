package com.landicorp.android.actsoul.controller.aidl;

import android.content.Intent;

/**
 * Controller对Activity的远程调用，由ActivitySoulEngine.RemoteActivityProxy实现
 */
interface IRemoteActivity {
	void startActivity(in Intent intent);

	void startActivityForResult(in Intent intent, int requestCode);

	void overridePendingTransition(int enterAnim, int exitAnim);

	void finish();

	void setResult(int resultCode, in Intent data);

	void backByName(String name, in Intent data);

	Intent getIntent();

	Intent getExtraData();
}
