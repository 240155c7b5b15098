/*
 * Service with no behaviour of its own; onBind returns null, so binding to it yields no interface.
 */
package com.valdabex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateService extends Service 
{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
