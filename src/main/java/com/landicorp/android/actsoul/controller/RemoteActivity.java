/*
 * Declares the Activity-like operations a controller can call on an activity it reaches remotely:
 * starting activities, moving back, results, finishing, transitions, and reading the launch intent
 * and extra data.
 */
package com.landicorp.android.actsoul.controller;

import android.content.Intent;

public interface RemoteActivity {
	public void startActivity(Intent intent);
	
	public void startActivityForResult(Intent intent, int requestCode);
	
	public void overridePendingTransition(int enterAnim, int exitAnim);
	
	public Intent getIntent();
	
	public String getPackageName();
	
	public void backByName(String referencedClassName);
	
	public void backByName(String referencedClassName,Intent data);
	
	public void finish();
	
	public void setResult(int resultCode,Intent data);
	
	public Intent getExtras();
}
