/*
 * Shows the history of one device attribute as a line chart over today, this week, this month or
 * this year. onCreate reads the device and attribute serials from the intent, and initData creates
 * the two shared lists, sets the chart up empty and loads the day range. Each range button
 * restyles the four buttons and calls getDeviceDate. That method builds a start and end timestamp,
 * fetches records through ValdabexDao and, on success, refills dateSet and xValues in the same
 * order. setData then turns them into chart entries, and handler message 2 resets the title and
 * redraws the chart.
 */
package com.valdabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.exploresoftware.restful.HttpResponse;
import com.exploresoftware.restful.NetworkError;
import com.exploresoftware.restful.ResponseHandler;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.valdabex.R;
import com.valdabex.bean.DeviceData;
import com.valdabex.bean.UserInfoBean;
import com.valdabex.dao.ValdabexDao;
import com.valdabex.utils.Logger;
import com.valdabex.utils.SystemLog;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.TimeUtil;
import com.valdabex.view.MyMarkerView;

import java.util.ArrayList;
import java.util.List;

public class DeviceReportActivity extends  BaseActivity implements View.OnClickListener,OnChartValueSelectedListener{
    private Button		btn_back,btn_ok;
    private TextView 	navTextView;
    private LineChart mChart;
    private Button hoursBtn;
    private Button  weeksBtn;
    private Button mouseBtn;
    private Button yearsBtn;
    private EditText edit_old_passwd;
    private EditText edit_new_passwd;
    private EditText edit_confirm_passwd;
    private UserInfoBean userInfoBean;
    /**
     * Serial of the device whose history is charted, read from the DEVICE_SN extra.
     */
    String deviceSn;
    String deviceName;
    String oldPass;
    String newPass;
    String confirmPass;
    /**
     * Attribute serial from the ATTR_SN extra, with every double quote removed before it is sent
     * in requests.
     */
    String attrSn;
    /**
     * Records of the latest successful response; index i matches the label at xValues index i.
     * Both lists are created in initData, and getDeviceDate's success callback clears and reuses
     * them, so initData must run before any load.
     */
    List<DeviceData> dateSet;
    List<String> xValues;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The launching intent must carry extras, and ATTR_SN must be present, because replace is
        // called on its value directly.
        deviceSn=getIntent().getExtras().getString("DEVICE_SN");
        attrSn=getIntent().getExtras().getString("ATTR_SN").replace("\"", "");

        context=this;
        initNav();
        initView();
    }

    private void initView(){
        hoursBtn=(Button) findViewById(R.id.device_hours_text);
        // The hours button starts out highlighted to match the first load, which initData requests
        // with type 0.
        hoursBtn.setBackgroundResource(R.drawable.recly_press);
        weeksBtn=(Button) findViewById(R.id.device_weeks_text);
        mouseBtn=(Button) findViewById(R.id.device_mounes_text);
        yearsBtn=(Button) findViewById(R.id.device_years_text);
        hoursBtn.setOnClickListener(this);
        weeksBtn.setOnClickListener(this);
        mouseBtn.setOnClickListener(this);
        yearsBtn.setOnClickListener(this);

    }
    private void initNav(){
        btn_back=(Button) findViewById(R.id.titleBtn_left);
        navTextView=(TextView) findViewById(R.id.titleText);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setBackgroundResource(R.drawable.nav_back);
        navTextView.setText("设备历史数据");
        btn_back.setOnClickListener(this);
        btn_ok=(Button) findViewById(R.id.titleBtn_right);
        // The right title button is hidden, so its text, background and listener have no visible
        // effect here.
        btn_ok.setVisibility(View.GONE);
        btn_ok.setText("保存");
        btn_ok.setBackgroundResource(R.drawable.nav_ok);
        btn_ok.setOnClickListener(this);
    }



    /**
     * Message 0 toasts the text in msg.obj, message 1 toasts a fixed text and closes the activity,
     * and message 2 is sent after new chart data is set, to restore the title and redraw the
     * chart.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:

                    SystemLog.toastMsg(context,msg.obj.toString(),1000);
                    break;
                case 1:
                    SystemLog.toastMsg(context,"密码修改成功！",1000);
                    ((Activity) context).finish();
                    break;
                case 2:
                    navTextView.setText("设备历史数据");
                    mChart.invalidate();

                    break;
            }

        };

    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.titleBtn_left:
                finish();
                break;
            // Each range button marks itself pressed, resets the other three and loads with its
            // own type: hours 0, weeks 1, months 2, years 3.
            case R.id.device_hours_text:
                hoursBtn.setBackgroundResource(R.drawable.recly_press);
                weeksBtn.setBackgroundResource(R.drawable.recly_normal);
                mouseBtn.setBackgroundResource(R.drawable.recly_normal);
                yearsBtn.setBackgroundResource(R.drawable.recly_normal);
                getDeviceDate(deviceSn,attrSn,0);
                break;
            case R.id.device_weeks_text:
                getDeviceDate(deviceSn,attrSn,1);
                hoursBtn.setBackgroundResource(R.drawable.recly_normal);
                weeksBtn.setBackgroundResource(R.drawable.recly_press);
                mouseBtn.setBackgroundResource(R.drawable.recly_normal);
                yearsBtn.setBackgroundResource(R.drawable.recly_normal);
                break;
            case R.id.device_mounes_text:

                hoursBtn.setBackgroundResource(R.drawable.recly_normal);
                weeksBtn.setBackgroundResource(R.drawable.recly_normal);
                mouseBtn.setBackgroundResource(R.drawable.recly_press);
                yearsBtn.setBackgroundResource(R.drawable.recly_normal);
                getDeviceDate(deviceSn,attrSn,2);
                break;
            case R.id.device_years_text:

                hoursBtn.setBackgroundResource(R.drawable.recly_normal);
                weeksBtn.setBackgroundResource(R.drawable.recly_normal);
                mouseBtn.setBackgroundResource(R.drawable.recly_normal);
                yearsBtn.setBackgroundResource(R.drawable.recly_press);
                getDeviceDate(deviceSn,attrSn,3);
                break;
        }
    }


    /**
     * Configures the chart for touch, drag, scaling and pinch zoom, with a marker view, no right
     * axis, the X axis at the bottom and left labels outside the chart. It must run after initData
     * has created xValues and dateSet, because setData reads them; while they are still empty,
     * that call clears the chart.
     */
    public void initReport() {
        mChart = (LineChart) findViewById(R.id.chart1);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        // no description text
        mChart.setDescription("");
        // enable touch gestures
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);
        // set the marker to the chart
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mChart.setMarkerView(mv);
        // disable highlight indicators (the lines that indicate the
        // highlighted Entry)
        mChart.setHighlightIndicatorEnabled(false);
        setData(xValues, dateSet, "24小时实时");
        mChart.getLegend();

        // The Y values animate in over 1500 ms.
        mChart.animateY(1500);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xl = mChart.getXAxis();
        // Keeps the first and last X labels from being clipped at the chart edges, which matters
        // because labels are month-day-hour-minute strings.
        xl.setAvoidFirstLastClipping(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Builds one Entry per record, with x equal to its position, so entry i is labelled by
     * xVals.get(i). xVals and dateSet must therefore have the same order and length. An empty list
     * clears the chart's previous data.
     */
    private void setData(List<String> xVals, List<DeviceData> dateSet,String title) {
        // The outer size check means the null test inside never changes the result.
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        if (dateSet.size() > 0) {
            Logger.logger(title);
            if (dateSet != null && dateSet.size() > 0) {
                for (int i = 0; i < dateSet.size(); i++) {
                    try {
                        // The value is turned into text and parsed as a float. Text that does not
                        // parse is plotted as 0 rather than skipped, so entry positions stay
                        // aligned with xVals. For example, values "3.5", "abc", "7" give entries
                        // (3.5, 0), (0, 1), (7, 2).
                        yVals.add(new Entry(Float.parseFloat(new StringBuilder().append(dateSet.get(i).value).toString()), i));
                    } catch (Exception e) {
                        yVals.add(new Entry(0f, i));
                    }
                }
            }
            LineDataSet set1 = new LineDataSet(yVals, title);
            set1.setLineWidth(1.5f);
            set1.setCircleSize(3f);
            // LineData pairs the labels with the entries by position.
            LineData data = new LineData(xVals, set1);
            // set data
            mChart.setData(data);
        } else {
            // Clearing removes the previous range's data, so an empty response leaves a blank
            // chart instead of stale points.
            mChart.clear();
        }
    }

    /**
     * Builds the time window for type, shows a loading dialog and requests the records. Times are
     * date text followed by six digits of hour, minute and second. With a day string D, type 0
     * asks for D000000 to D235959. Type 3 appends month, day and time to the year, covering
     * 0101000000 to 1231235959. Any other type keeps both times empty, and the success callback
     * then sets no data.
     */
    public void getDeviceDate(final String deviceSn,String attributeSn,final int type) {
        String startTime="";
        String endTime="";
        if (type==0){
            startTime=new StringBuilder().append(SystemUtil.getToday()).append("000000").toString();
            endTime=new StringBuilder().append(SystemUtil.getToday()).append("235959").toString();
        }else if (type==1){
            startTime=new StringBuilder().append(SystemUtil.getCurrentMonday()).append("000000").toString();
            endTime=new StringBuilder().append(SystemUtil.getPreviousSunday()).append("235959").toString();
        }else if (type==2){
            // The month range runs from the first to the last day of the month that holds the
            // current date.
            startTime=new StringBuilder().append(SystemUtil.getMinMonthDate(SystemUtil.getDate())).append("000000").toString();
            endTime=new StringBuilder().append(SystemUtil.getMaxMonthDate(SystemUtil.getDate())).append("235959").toString();
        }else if(type==3){
            startTime=new StringBuilder().append(SystemUtil.getYear()).append("0101000000").toString();
            endTime=new StringBuilder().append(SystemUtil.getYear()).append("1231235959").toString();
        }
        SystemUtil.createDialog(context, "数据加载中");
        ValdabexDao.getDeviceDataHistory(deviceSn, attributeSn, startTime, endTime, new ResponseHandler<DeviceData[]>() {
            @Override
            public void error(String message, HttpResponse response) {
                // Both failure paths only log and dismiss the dialog, so the chart keeps whatever
                // it last showed.
                super.error(message, response);
                Logger.logger(message);
                SystemUtil.dismiessDialog();
            }

            @Override
            public void failure(NetworkError error) {
                super.failure(error);
                Logger.logger(error.toString());
                SystemUtil.dismiessDialog();
            }

            @Override
            public void success(DeviceData[] data, HttpResponse response) {
                super.success(data, response);
                SystemUtil.dismiessDialog();
                // Both lists are cleared before refilling, so one range's records never mix with
                // another's.
                dateSet.clear();
                xValues.clear();
                for (DeviceData deviceData:data){
                    dateSet.add(deviceData);
                  // Each label is the record's timeStamp parsed to a date and reformatted, added
                  // in the same order as the record so labels line up with entries.
                  String date=TimeUtil.getMdHm(TimeUtil.StringToDate(deviceData.timeStamp).getTime());
                    xValues.add(date);
                }
                // The type captured by the callback picks the chart title, so the title always
                // matches the range that was requested.
                if (type==0){
                    setData(xValues,dateSet,"24小时实时");
                }else  if (type==1){

                    setData(xValues,dateSet,"本周数据");
                }else if (type==2){

                    setData(xValues,dateSet,"本月数据");
                }else if(type==3){
                    setData(xValues,dateSet,"本年数据");
                }
                // The redraw goes through the handler so it runs after setData, on the handler's
                // thread.
                handler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    public void initData() {

        // The lists are created here, not in onCreate, so they exist before initReport and the
        // first day-range load use them.
        dateSet=new ArrayList<>();
        xValues=new ArrayList<>();
        initReport();
        getDeviceDate(deviceSn,attrSn,0);



    }



}
