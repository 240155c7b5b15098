/*
 * Adapts the IRemoteActivity binder interface to the local RemoteActivity interface, forwarding
 * each call across the binder. A RemoteException is printed and swallowed, so void calls silently
 * do nothing and getters return null. The launch intent and the extra data are each kept in a
 * field once a non-null value arrives, so later reads skip the remote call.
 */
package com.landicorp.android.actsoul.controller;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.landicorp.android.actsoul.controller.aidl.IRemoteActivity;

class DefaultRemoteActivity implements RemoteActivity {
	private IRemoteActivity activity;
	/**
	 * Cached reply of the remote getIntent, filled by getIntent.
	 */
	private Intent intent;
	/**
	 * Cached reply of the remote getExtraData, filled by getExtras; it is an Intent used as a
	 * bundle of extra values.
	 */
	private Intent extras;
	public DefaultRemoteActivity(IBinder iRemoteActivity){
		// asInterface gives the local object when the binder lives in this process, otherwise a
		// proxy that marshals each call.
		activity=IRemoteActivity.Stub.asInterface(iRemoteActivity);
	}
	
	@Override
	public void startActivity(Intent intent){
		try {
			activity.startActivity(intent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Intent getIntent() {
		Intent src=null;
		try {
			// A null reply is not remembered, because the field stays null and the next call asks
			// the remote side again.
			if(this.intent!=null)
				return this.intent;
			else{
				src=activity.getIntent();
				this.intent=src;
				return this.intent;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        return null;
	}

	@Override
	public String getPackageName() {
		// Reads the package set on the launch intent, not the remote app's own name; null when
		// there is no intent or it names no package.
		Intent src=getIntent();
		return src==null?null:src.getPackage();
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		try {
			activity.overridePendingTransition(enterAnim, exitAnim);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void backByName(String referencedClassName) {
		try {
			// Sends null data, the same as the two-argument form without a result intent.
			activity.backByName(referencedClassName, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void backByName(String referencedClassName,Intent data) {
		try {
			activity.backByName(referencedClassName, data);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		try {
			activity.finish();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setResult(int resultCode, Intent data) {
		try {
			activity.setResult(resultCode, data);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Intent getExtras() {
		Intent src=null;
		try {
			if(this.extras!=null)
				return this.extras;
			else{
				src=activity.getExtraData();
				this.extras=src;
				return this.extras;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

}
