/*
 * Displays battery readings for one device, passed in by the caller, in a non-refreshing list, and
 * lets the user sort it by tapping one of four column headers. onCreate reads the title, device
 * serial number and BatDataItem list from the Intent before initNav, which puts the title in the
 * nav bar. initData hands that same list to BatDataListAdapter. Each header tap clears all four
 * arrow icons, sorts the list in place with one of the comparator pairs below and calls
 * notifyDataSetChanged. One orderDown flag is shared by all four columns, so the direction
 * alternates on every tap, whichever column is tapped.
 */
package com.valdabex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valdabex.R;
import com.valdabex.adapter.BatDataListAdapter;
import com.valdabex.bean.BatDataItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: BatDataActivity
 * @Description: 电池信息查看界面
 */
public class BatDataActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_back, btn_delete, btn_alarm;
    private TextView navTextView;
    private PullToRefreshListView batDataListPull;
    private BatDataListAdapter batDataAdapter;
    /**
     * Same list object the adapter displays; sorting it in place is what reorders the rows.
     */
    List<BatDataItem> batDataList;
    private LinearLayout head_order_layout;
    private LinearLayout head_vol_layout;
    private LinearLayout head_tp_layout;
    private LinearLayout head_res_layout;
    private ImageView head_order_img;
    private ImageView head_vol_img;
    private ImageView head_tp_img;
    private ImageView head_res_img;
    String title;
    /**
     * True means the next tap sorts descending and shows order_up. Example: the flag starts true;
     * tapping the number column sorts descending and sets it false; tapping the voltage column
     * next sorts ascending, because the flag is not kept per column.
     */
    private boolean orderDown=true;
    String deviceSn;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bat_data);
        //取得从上一个Activity当中传递过来的Intent对象
        try {
            // getStringExtra returns null for an absent key, and any exception here is swallowed,
            // so missing extras leave their fields null and the screen still opens.
            title = getIntent().getStringExtra("TITLE");
            deviceSn = getIntent().getStringExtra("DEVICESN");
            batDataList = (List<BatDataItem>) getIntent().getSerializableExtra("BATDATA");
        } catch (Exception e) {
        }
        context = this;
        // initNav must run after the extras are read because it copies title into the nav bar
        // text.
        initNav();
        initView();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @SuppressLint("NewApi")
    private void initView() {
        batDataListPull = (PullToRefreshListView) findViewById(R.id.bat_data_list);
        // DISABLED turns off both pull gestures, so the list only scrolls.
        batDataListPull.setMode(PullToRefreshBase.Mode.DISABLED);
        head_order_layout = (LinearLayout) findViewById(R.id.head_order_layout);
        head_vol_layout = (LinearLayout) findViewById(R.id.head_vol_layout);
        head_tp_layout = (LinearLayout) findViewById(R.id.head_tp_layout);
        head_res_layout = (LinearLayout) findViewById(R.id.head_res_layout);

        head_order_img = (ImageView) findViewById(R.id.head_order_img);
        head_vol_img = (ImageView) findViewById(R.id.head_vol_img);
        head_tp_img = (ImageView) findViewById(R.id.head_tp_img);
        head_res_img = (ImageView) findViewById(R.id.head_res_img);

        head_order_layout.setOnClickListener(this);
        head_vol_layout.setOnClickListener(this);
        head_tp_layout.setOnClickListener(this);
        head_res_layout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        batDataAdapter = new BatDataListAdapter(context, batDataList, deviceSn);
        batDataListPull.setAdapter(batDataAdapter);
    }

    private void initNav() {
        btn_back = (Button) findViewById(R.id.titleBtn_left);
        navTextView = (TextView) findViewById(R.id.titleText);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setBackgroundResource(R.drawable.nav_back);

        navTextView.setText(title);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBtn_left:
                ((Activity) context).finish();
                break;
            case R.id.head_order_layout:
                // Clearing all four icons first leaves an arrow only on the column just sorted.
                head_order_img.setBackground(null);
                head_vol_img.setBackground(null);
                head_tp_img.setBackground(null);
                head_res_img.setBackground(null);
                if (orderDown) {
                    orderDown = !orderDown;
                    head_order_img.setBackgroundResource(R.drawable.order_up);
                    Collections.sort(batDataList, new BatDataNumComparator_DESC());
                } else {
                    orderDown = !orderDown;
                    head_order_img.setBackgroundResource(R.drawable.order_down);
                    Collections.sort(batDataList, new BatDataNumComparator_ASC());
                }
                // notifyDataSetChanged makes the adapter re-read the reordered list.
                batDataAdapter.notifyDataSetChanged();
                break;
            case R.id.head_vol_layout:
                head_order_img.setBackground(null);
                head_vol_img.setBackground(null);
                head_tp_img.setBackground(null);
                head_res_img.setBackground(null);
                if (orderDown) {
                    orderDown = !orderDown;
                    head_vol_img.setBackgroundResource(R.drawable.order_up);
                    // Collections.sort is stable, so rows with equal batV keep the order left by
                    // the previous sort of any column.
                    Collections.sort(batDataList, new BatDataVComparator_DESC());
                } else {
                    orderDown = !orderDown;
                    head_vol_img.setBackgroundResource(R.drawable.order_down);
                    Collections.sort(batDataList, new BatDataVComparator_ASC());
                }
                batDataAdapter.notifyDataSetChanged();
                break;
            case R.id.head_tp_layout:
                head_order_img.setBackground(null);
                head_vol_img.setBackground(null);
                head_tp_img.setBackground(null);
                head_res_img.setBackground(null);
                if (orderDown) {
                    orderDown = !orderDown;
                    head_tp_img.setBackgroundResource(R.drawable.order_up);
                    Collections.sort(batDataList, new BatDataTComparator_DESC());
                } else {
                    orderDown = !orderDown;
                    head_tp_img.setBackgroundResource(R.drawable.order_down);
                    Collections.sort(batDataList, new BatDataTComparator_ASC());
                }
                batDataAdapter.notifyDataSetChanged();
                break;
            case R.id.head_res_layout:
                head_order_img.setBackground(null);
                head_vol_img.setBackground(null);
                head_tp_img.setBackground(null);
                head_res_img.setBackground(null);
                if (orderDown) {
                    orderDown = !orderDown;
                    head_res_img.setBackgroundResource(R.drawable.order_up);
                    Collections.sort(batDataList, new BatDataRComparator_DESC());
                } else {
                    orderDown = !orderDown;
                    head_res_img.setBackgroundResource(R.drawable.order_down);
                    Collections.sort(batDataList, new BatDataRComparator_ASC());
                }
                batDataAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The sign of the difference decides the order: batNum 3 against 7 gives -4, so 3 comes first.
     */
    class BatDataNumComparator_ASC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            return o1.batNum - o2.batNum;
        }
    }

    /**
     * Operands are swapped: 3 against 7 gives 4, so 7 comes first.
     */
    class BatDataNumComparator_DESC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            return o2.batNum - o1.batNum;
        }
    }

    /**
     * Float.parseFloat throws NullPointerException for null and NumberFormatException for text
     * that is not a float; both become NaN here, so no parse error reaches a comparator.
     * Surrounding whitespace is accepted, so " 3.2 " gives 3.2f.
     */
    private static float parseBatValue(String s) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            return Float.NaN;
        }
    }

    /**
     * Parses the batV strings. A null or non-numeric value is read as NaN. Float.compare puts
     * NaN after every number and -0.0 before 0.0.
     */
    class BatDataVComparator_ASC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            // bigFlag stays 0 only if the try throws, for example when o1 or o2 is null, and then
            // the pair compares equal.
            int bigFlag = 0;
            try {
                float value1 = parseBatValue(o1.batV);
                float value2 = parseBatValue(o2.batV);
                // Example: "12.5" against "abc" compares 12.5f with NaN and gives -1, so the 12.5
                // row sorts first.
                bigFlag = Float.compare(value1, value2);
            } catch (Exception e) {
            }
            return bigFlag;
        }
    }

    /**
     * Swaps the arguments to Float.compare to get descending order. Unparseable values are read
     * as NaN and sort first.
     */
    class BatDataVComparator_DESC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            int bigFlag = 0;
            try {
                float value1 = parseBatValue(o1.batV);
                float value2 = parseBatValue(o2.batV);
                bigFlag = Float.compare(value2, value1);
            } catch (Exception e) {
            }
            return bigFlag;
        }
    }

    /**
     * Same parsing rule as the batV comparators, with unparseable values read as NaN, applied to batT.
     */
    class BatDataTComparator_ASC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            int bigFlag = 0;
            try {
                float value1 = parseBatValue(o1.batT);
                float value2 = parseBatValue(o2.batT);
                bigFlag = Float.compare(value1, value2);
            } catch (Exception e) {
            }
            return bigFlag;
        }
    }

    /**
     * Reverses BatDataTComparator_ASC: the largest batT comes first, and rows whose batT does not
     * parse lead the list, because Float.compare ranks NaN above every number.
     */
    class BatDataTComparator_DESC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            int bigFlag = 0;
            try {
                float value1 = parseBatValue(o1.batT);
                float value2 = parseBatValue(o2.batT);
                // Example: o1 "25" and o2 "" give Float.compare(NaN, 25f) = 1, so the empty value
                // sorts ahead.
                bigFlag = Float.compare(value2, value1);
            } catch (Exception e) {
            }
            return bigFlag;
        }
    }

    /**
     * Same parsing rule as the batV comparators, with unparseable values read as NaN, applied to batR.
     */
    class BatDataRComparator_ASC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            int bigFlag = 0;
            try {
                float value1 = parseBatValue(o1.batR);
                float value2 = parseBatValue(o2.batR);
                bigFlag = Float.compare(value1, value2);
            } catch (Exception e) {
            }
            return bigFlag;
        }
    }

    /**
     * Reverses BatDataRComparator_ASC: the largest batR comes first, and unparseable values lead.
     */
    class BatDataRComparator_DESC implements Comparator<BatDataItem> {
        @Override
        public int compare(BatDataItem o1, BatDataItem o2) {
            int bigFlag = 0;
            try {
                float value1 = parseBatValue(o1.batR);
                float value2 = parseBatValue(o2.batR);
                // Example: o1 "0.5" and o2 "1.5" give Float.compare(1.5f, 0.5f) = 1, so the 1.5
                // row sorts ahead.
                bigFlag = Float.compare(value2, value1);
            } catch (Exception e) {
            }
            return bigFlag;
        }
    }

}
