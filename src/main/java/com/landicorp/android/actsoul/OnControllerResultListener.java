/*
 * Receives the outcome of a started controller, identified by its name and the request code.
 */
package com.landicorp.android.actsoul;

import android.content.Intent;

public interface OnControllerResultListener {

	void onControllerFinish(String controllerName, int requestCode, int resultCode, Intent data);
	
	void onControllerException(String controllerName, int requestCode);
	
}
