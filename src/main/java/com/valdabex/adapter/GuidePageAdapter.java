/*
 * Reuses NewFeatureActivity's pager adapter for guide pages, adding no behaviour; the given page
 * views go straight to it.
 */
package com.valdabex.adapter;

import android.view.View;

import com.valdabex.NewFeatureActivity;

import java.util.ArrayList;

/**
 * 引导页适配器，与NewFeatureActivity的引导页相同
 */
public class GuidePageAdapter extends NewFeatureActivity.NewFeaturePagerAdapter {

	public GuidePageAdapter(ArrayList<View> pageViews) {
		super(pageViews);
	}
}
