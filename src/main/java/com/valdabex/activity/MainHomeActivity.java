/*
 * Hosts the main screen: a bottom tab group swaps one content fragment, and a left menu panel
 * opens or closes with horizontal flings, the back key or any tab switch. Every touch passes
 * through a gesture detector in dispatchTouchEvent before child views see it. A fling that changes
 * the menu's visibility turns that touch into a cancel. The menu view's visibility is the only
 * menu state, and showMenu and showContent are what change it.
 */
package com.valdabex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valdabex.R;
import com.valdabex.fragments.AlarmFragment;
import com.valdabex.fragments.AttentionFragment;
import com.valdabex.fragments.DevicesFragment;
import com.valdabex.fragments.DevicesListFragment;
import com.valdabex.fragments.HomeFragment;
import com.valdabex.fragments.LeftMenuFragment;
import com.valdabex.fragments.MessageListFragment;
import com.valdabex.fragments.MyFragment;

/**
 * 主界面：底部标签切换内容页，左侧菜单（从左边缘向右滑出，向左滑或返回键收起）
 */
public class MainHomeActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private View menu;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_home);
		menu = findViewById(R.id.main_home_menu);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_home_tabs);
		tabs.setOnCheckedChangeListener(this);
		// Only on a fresh start: checking the Home tab fires onCheckedChanged, which loads
		// HomeFragment. After recreation, the fragment manager restores the fragments it already
		// had.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_home_menu, new LeftMenuFragment()).commit();
			((RadioButton) findViewById(R.id.main_home_tab_home)).setChecked(true);
		}

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Ignore flings that are more vertical than horizontal, or that have no down
				// event.
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				int shown = menu.getVisibility();
				// Opening needs a rightward fling that began in the leftmost tenth of the root
				// view. With a width of 1080 the edge is x < 108, so a fling starting at x = 50
				// opens the menu and one starting at 500 does nothing. Any leftward fling closes
				// it.
				if (velocityX > 0 && e1.getX() < menu.getRootView().getWidth() / 10) {
					showMenu();
				} else if (velocityX < 0) {
					showContent();
				}
				// The fling counts as consumed only when the visibility really changed; for
				// example, a left fling while the menu is already gone returns false.
				return menu.getVisibility() != shown;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			// 滑动打开或收起了菜单：这次触摸归菜单，下面的控件收到取消而不是点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first; it leaves the screen only when the menu is hidden.
		if (menu.getVisibility() == View.VISIBLE) {
			showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab change builds a new fragment and replaces the old one, so no tab keeps its
		// state. Ids not listed here are ignored.
		switch (checkedId) {
		case R.id.main_home_tab_home:
			switchContent(new HomeFragment());
			break;
		case R.id.main_home_tab_devices:
			switchContent(new DevicesFragment());
			break;
		case R.id.main_home_tab_device_list:
			switchContent(new DevicesListFragment());
			break;
		case R.id.main_home_tab_alarm:
			switchContent(new AlarmFragment());
			break;
		case R.id.main_home_tab_message:
			switchContent(new MessageListFragment());
			break;
		case R.id.main_home_tab_attention:
			switchContent(new AttentionFragment());
			break;
		case R.id.main_home_tab_my:
			switchContent(new MyFragment());
			break;
		}
	}

	// 打开左侧菜单
	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
	}

	// 收起菜单，显示内容
	public void showContent() {
		menu.setVisibility(View.GONE);
	}

	// 切换内容页
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_home_content, fragment).commit();
		// Choosing content always closes the menu, whether or not it was open.
		showContent();
	}
}
