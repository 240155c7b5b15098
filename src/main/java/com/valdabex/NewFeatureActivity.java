/*
 * Shows a swipeable intro of feature images with a row of indicator dots and an exit button that
 * opens the login screen. onCreate builds one page view per image from getFeatureImages, which
 * subclasses can override. The dots are built in the same order, so page index and dot index
 * match, and the page-change listener relies on this to highlight the current dot. With no images
 * the activity finishes at once.
 */
package com.valdabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdabex.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class NewFeatureActivity extends Activity {

	//演示图
	private int FEATURE_IMAGES[] = {R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3};

	protected int[] getFeatureImages() {
		return this.FEATURE_IMAGES;
	}
	private ViewPager mViewPager;
	private LinearLayout mDots;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_feature);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mDots = (LinearLayout) findViewById(R.id.dots);
		
		// init view pages
		List<View> pagerItemViews = buildPagerItemView();
		// An empty image list leaves nothing to show, so the intro is skipped.
		if (pagerItemViews.size() == 0) {
			finish();
		} else {
			NewFeaturePagerAdapter pagerAdapter = new NewFeaturePagerAdapter(
					pagerItemViews);
			mViewPager.setAdapter(pagerAdapter);
			mViewPager.setOnPageChangeListener(new NewFeatureOnPageChangeListener());
		}
	}

	/**
	 * Serves the prebuilt views directly: each page object is the view itself, which is why
	 * isViewFromObject compares by identity and destroyItem removes the stored view for that
	 * position.
	 */
	public static class NewFeaturePagerAdapter extends PagerAdapter {
		private List<View> mItems;

		public NewFeaturePagerAdapter(List<View> items) {
			this.mItems = items;
		}

		@Override
		public int getCount() {
			return this.mItems.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(this.mItems.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(this.mItems.get(position));
			return mItems.get(position);
		}
	}

	private List<View> buildPagerItemView() {
		List<View> pagerItemViews = new ArrayList<View>();
		for (int i = 0; i < getFeatureImages().length; i++) {
			View itemView = getLayoutInflater().inflate(R.layout.item_new_feature,
					null);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.feature_img);
			iv.setImageResource(getFeatureImages()[i]);
			ImageView btn = (ImageView) itemView
					.findViewById(R.id.exit);
			btn.setOnClickListener(new ExitListener());
			pagerItemViews.add(itemView);
		}

		// Returning here skips the dot row and the get(length - 1) below, which would fail on an
		// empty list.
		if (getFeatureImages().length < 1) {
			return pagerItemViews;
		}

		//初始化小圓圈
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);   
		layout_param.setMargins(8, 0, 8, 0);
		for (int i = 0; i < getFeatureImages().length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(layout_param);
			// The first dot starts highlighted because the pager opens on page 0.
			if (i == 0) {
				iv.setBackgroundResource(R.drawable.feature_dot_hover);
			} else {
				iv.setBackgroundResource(R.drawable.feature_dot);
			}
			mDots.addView(iv);
		}
		
		// 显示 欢迎结束的按钮
		View itemView = pagerItemViews.get(getFeatureImages().length - 1);
		itemView.findViewById(R.id.exit).setVisibility(View.VISIBLE);
		
		return pagerItemViews;
	}

	//欢迎结束进入登录页面

	private class ExitListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			// Finishing removes the intro from the back stack, so Back from login does not return
			// here.
			startActivity(new Intent(NewFeatureActivity.this, LoginActivity.class));
			finish();
		}
	}

	// 更新小圆圈的选中状态
	private class NewFeatureOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			
			// Every dot is reset first, then the one at the selected position is highlighted; for
			// example, selecting page 1 of 3 leaves dots 0 and 2 plain.
			for (int i = 0; i < mDots.getChildCount(); i++) {
				mDots.getChildAt(i).setBackgroundResource(R.drawable.feature_dot);
			}
			mDots.getChildAt(position).setBackgroundResource(
					R.drawable.feature_dot_hover);
		}

	}
}
