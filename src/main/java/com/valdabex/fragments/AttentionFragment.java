/*
 * Hosts a screen whose title bar and three row buttons each open another activity, with this
 * fragment acting as the one click listener for all of them. The root view is inflated once in
 * onCreateView and wired in onActivityCreated, where initNav and initView look up widgets from the
 * view returned by getView(). A message list, an empty-state toggle and a Handler that reacts to
 * codes 0, 1 and 4 share the messageBeans list and the pull-refresh flag.
 */
package com.valdabex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.activity.AttentionDeviceActivity;
import com.valdabex.activity.CheckActivity;
import com.valdabex.activity.MyDeviceColckActivity;
import com.valdabex.activity.SearchActivity;
import com.valdabex.adapter.MessageAdapter;
import com.valdabex.bean.MessageBean;
import com.valdabex.utils.HttpSender;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private Context context;
	private View rootView;
	private Button btn_back;
	private TextView navTextView;
	private Button btn_right;
	private LinearLayout btn_device_check;
	private LinearLayout btn_device_fix_alarm;
	private LinearLayout btn_device_attention;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout noData;
	private LinearLayout dataList;
	/**
	 * When false, parseMessageList discards the held messages; when true, it keeps them and ends
	 * the pull-refresh animation instead.
	 */
	private boolean isPullRefresh = false;
	private int pageIndex = 1;
	private int pageSize = 10;

	private MessageAdapter messageAdapter;
	private List<MessageBean> messageBeans = new ArrayList<MessageBean>();

	@Override
	public void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in a field so that later view recreations reuse the same
		// hierarchy instead of inflating it again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_attention, null);
		}
		// A View may have only one parent, and the framework's addView throws if the cached root
		// is still attached to a previous container, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already returned rootView at this point, so getView() yields it;
		// initNav and initView below both read from this field.
		view = getView();
		this.context = getActivity();
		sender = new HttpSender(context);
		initNav();
		initView();
	}

	private void refresh() {
		// Zero messages show the noData placeholder and hide the list, while any other count does
		// the opposite. For example, size 0 shows noData and size 3 shows dataList.
		if (messageBeans.size() < 1) {
			noData.setVisibility(View.VISIBLE);
			dataList.setVisibility(View.GONE);
		} else {
			noData.setVisibility(View.GONE);
			dataList.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		btn_device_check = (LinearLayout) view
				.findViewById(R.id.btn_device_check);
		btn_device_fix_alarm = (LinearLayout) view
				.findViewById(R.id.btn_device_fix_alarm);
		btn_device_attention = (LinearLayout) view
				.findViewById(R.id.btn_device_attention);
		btn_device_attention.setOnClickListener(this);
		btn_device_fix_alarm.setOnClickListener(this);
		btn_device_check.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SystemUtil.logger("resultCode:" + resultCode);
	}

	private void initNav() {
		btn_back = (Button) view.findViewById(R.id.titleBtn_left);
		btn_back.setOnClickListener(this);
		navTextView = (TextView) view.findViewById(R.id.titleText);
		navTextView.setText("我的关注");
		btn_right = (Button) view.findViewById(R.id.titleBtn_right);
		btn_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtn_left:
			((Activity) context).finish();
			break;
		case R.id.titleBtn_right:
			Intent intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_device_attention:
			intent = new Intent(context, AttentionDeviceActivity.class);
			context.startActivity(intent);
			break;
		case R.id.btn_device_fix_alarm:
			intent = new Intent(context, MyDeviceColckActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_device_check:
			intent = new Intent(context, CheckActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void parseMessageList(String expressList, int type) {
		if (!isPullRefresh) {
			messageBeans.clear();
		}

		if (isPullRefresh) {
			messageAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Any incoming message first stops a running pull-to-refresh, so the spinner ends
			// whatever the outcome.
			if (mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.onRefreshComplete();
			}
			// Code 0 shows a failure toast, code 1 passes the text of obj to parseMessageList, and
			// code 4 only closes the dialog. Codes 0 and 4 also recompute the empty-state view.
			switch (msg.what) {
			case 0:
				SystemUtil.dismiessDialog();
				SystemLog.toastMsg(context, "获取系统信息列表失败", 1000);
				refresh();
				break;
			case 1:
				parseMessageList(msg.obj.toString(), 1);
				SystemUtil.dismiessDialog();
				break;
			case 4:
				SystemUtil.dismiessDialog();
				refresh();
				break;
			default:
				break;
			}
		}
	};

}
