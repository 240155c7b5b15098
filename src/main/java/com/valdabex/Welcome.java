/*
 * Entry screen that either shows a three-page guide on first launch or forwards to the login
 * screen after a short delay. The choice rests on the stored FIRST_LAUNCHER value. When that value
 * is absent or empty, initData shows the guide pages with indicator dots and then stores "FALSE",
 * so later launches take the delayed path. The guide's start button and the delayed runnable both
 * open LoginActivity and finish this activity.
 */
package com.valdabex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igexin.sdk.PushManager;
import com.valdabex.activity.BaseActivity;
import com.valdabex.activity.LoginActivity;
import com.valdabex.adapter.GuidePageAdapter;
import com.valdabex.utils.Util;

import java.util.ArrayList;

public class Welcome extends BaseActivity implements View.OnClickListener  {
	
	
	static final String TAG ="com.centerm.ctbox_app.Welcome"; 

	
	private ViewPager mViewPager;

	private  ArrayList<View> pageViews;

	private ImageView imageView;

	private ImageView[] imageViews;

	// 包裹滑动图片LinearLayout
	private ViewGroup group;
	
	// 首次安装的布局
	private LinearLayout mFirstLinearLayout;
	
	// 非首次安装的布局
	private LinearLayout mNormalLinearLayout;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		context = this;
		
		initView();
		
		// Push service setup runs on every creation of this screen, after the views are bound.
		PushManager.getInstance().initialize(getApplicationContext());

	}
	
	
	private void initView() {
		mFirstLinearLayout = (LinearLayout)findViewById(R.id.welcome_first);
		mNormalLinearLayout = (LinearLayout)findViewById(R.id.welcome_normal);
		
		mViewPager = (ViewPager) findViewById(R.id.guidePages);
		
		
		
	}

	public void initData() {
		
		String isFirstLauncher = Util.getValue(this, "FIRST_LAUNCHER");
		
		
		// Null or empty both count as a first launch; any stored value, such as "FALSE", takes the
		// normal path.
		if(isFirstLauncher == null || isFirstLauncher.isEmpty()){
			
			
			mFirstLinearLayout.setVisibility(View.VISIBLE);
			mNormalLinearLayout.setVisibility(View.GONE);
			
			LayoutInflater inflater = getLayoutInflater();
			
			pageViews = new ArrayList<View>();
			
			View view_firts = inflater.inflate(R.layout.welcome_feature_01, null);
			View view_second = inflater.inflate(R.layout.welcome_feature_02, null);
			View view_third = inflater.inflate(R.layout.welcome_feature_03, null);
	
			// The start button is on the third page only, so the guide's own button appears only
			// after paging to the end.
			Button btn_start_app = (Button) view_third.findViewById(R.id.btn_start_app);
			btn_start_app.setOnClickListener(this);
			
			
			// 加载到list数组当中
			pageViews.add(view_firts);
			pageViews.add(view_second);
			pageViews.add(view_third);
			imageViews = new ImageView[pageViews.size()];
	
			group = (ViewGroup) findViewById(R.id.viewGroup);
			mViewPager = (ViewPager) findViewById(R.id.guidePages);
			for (int i = 0; i < pageViews.size(); i++) {
				imageView = new ImageView(this);
				// Each dot is a 14 by 14 pixel view with horizontal padding, created in page order
				// so dot i matches page i.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(14, 14));
				imageView.setPadding(30, 0, 30, 0);
				
				imageViews[i] = imageView;
				
				if (i == 0) {
					
					// Dot 0 starts pressed because the pager opens on the first page.
					imageViews[i].setBackgroundResource(R.drawable.welcome_setup_press);
				} else {
					
					imageViews[i].setBackgroundResource(R.drawable.welcome_setup_normal);
				}
	
				group.addView(imageViews[i]);
				mViewPager.setAdapter(new GuidePageAdapter(pageViews));
				mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
			}
			
			
			// Written after the guide is set up, so a later launch sees a non-empty value and
			// skips the guide.
			Util.setValue(context, "FIRST_LAUNCHER", "FALSE");
		}else{
			
			mFirstLinearLayout.setVisibility(View.GONE);
			mNormalLinearLayout.setVisibility(View.VISIBLE);
			
			//延迟500ms后进行页面跳转
			Handler mHandler = new Handler();
			// After 500 ms the runnable opens login unless isCancle is set, and finishes this
			// screen in both cases.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isCancle) {
						Intent mIntent = new Intent(Welcome.this,
								LoginActivity.class);					
						startActivity(mIntent);
						finish();						
					} 
					finish();					
				}
			}, 500);
			
		}
		
		
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_app:
	
			Intent mIntent = new Intent(this,
					LoginActivity.class);
			startActivity(mIntent);

			finish();
			break;
	
		default:
			break;
		}
	}
	
	

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				
				// The selected dot is set pressed and every other dot normal; selecting page 2
				// marks dot 2 pressed and dots 0 and 1 normal.
				imageViews[position].setBackgroundResource(R.drawable.welcome_setup_press);

				if (position != i) {
					
					imageViews[i].setBackgroundResource(R.drawable.welcome_setup_normal);
				}
			}

		}

	}
	
	
}
