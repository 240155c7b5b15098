package com.landicorp.android.actsoul.controller.aidl;

import android.os.Bundle;

/**
 * ActivityControllerService的Binder接口，由ActivitySoulEngine连接使用
 */
interface IControllerService {
	IBinder getOrRecreateActivityController(String id, String transactionName, int requestCode);

	IBinder createActivityController(String transactionName);

	IBinder getExtendServiceBinder();

	int getProcessId();

	String queryControllerName(String controllerClassName);

	int getRunningControllerCount();

	void setGlobalValue(String key, String value);

	String getGlobalValue(String key);

	String removeGlobalValue(String key);

	Bundle executeInterface(String method, in Bundle payload);
}
