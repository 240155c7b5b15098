/*
 * An activity whose initData and click handler both do nothing.
 */
package com.valdabex.activity;

import android.view.View;
import android.view.View.OnClickListener;

public class AddZoneActivity extends BaseActivity implements OnClickListener{

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
