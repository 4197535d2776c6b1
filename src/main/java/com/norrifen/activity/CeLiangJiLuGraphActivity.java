/*
 * Displays the readings in CeLiangJiLuActivity.mRecordsList in two switchable panels. The table
 * panel has a doughnut chart in its sticky list header and a per-day table below it. The curve
 * panel has a line chart. Both charts are web pages driven through WebViewController. An
 * onPageFinished callback pushes each chart's first data set, and later date picks, period buttons
 * and the time-slot dropdown rebuild the JSON arrays and push them again. The yyyy-MM-dd text of
 * the date TextViews is the only range state, and every recompute parses it, so onCreate must fill
 * those labels before the first bind.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolio.dropdownmenu.DropDownMenu;
import com.mivolio.dropdownmenu.OnMenuSelectedListener;
import com.makeramen.segmented.SegmentedRadioGroup;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.CeLiangJiLuGraphAdapter;
import com.norrifen.controller.WebViewController;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistRecordsRsp.HistRecordsItem;
import com.norrifen.model.ModelTestRecordPerDay;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.DateTools;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CeLiangJiLuGraphActivity extends FrameActivity {

    /**
     * The table of per-day rows fed by graphAdapter; its header view is the inflated
     * celiangjilu_graph_head layout, which also holds the doughnut WebView and the target link.
     */
    private StickyListHeadersListView stickyList;
    private RelativeLayout stickyListHead;

    /**
     * Containers for the two panels; the tv_quxian and tv_tubiao click handlers each show one and
     * hide the other.
     */
    private RelativeLayout rl_tubiao, rl_quxian;
    private TextView tv_quxian, tv_tubiao;
    /**
     * Each label holds a yyyy-MM-dd date that is parsed again on every recompute, so its text must
     * stay in that format.
     */
    private TextView tv_quxian_time, tv_tubiao_start_time, tv_tubiao_stop_time;
    private ImageView iv_cancel;
    private LinearLayout ll_celiang_graph_mubiao;

    private String[] headers = {"全部时段"};
    /**
     * Row indexes here are passed straight through as indexSegment and compared with
     * record.status. Index 0 means no filter, and indexes 1 to 5 line up with the status codes 1
     * to 5 that countData maps to its five value slots.
     */
    private String[] segments = {"全部时段", "空腹", "餐前", "餐后", "睡前", "随机"};
    SegmentedRadioGroup segmentText;
    DropDownMenu mDropDownMenu;
    private WebView webViewDoughnut;
    /**
     * Assigned at the end of onCreate, after its WebView already has its page-finished client.
     */
    private WebViewController doughnutController;
    private WebView webViewLine;
    /**
     * Created lazily on the first tap of tv_quxian and stays null until then.
     */
    private WebViewController lineController;

    private CeLiangJiLuGraphAdapter graphAdapter;

    /**
     * Holds a dropdown row index from 0 to 5, reused as the status filter by every getLineData
     * call.
     */
    int indexSegment = 0;// 当前选中的时段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_celiangjilu_graph);

        // Order matters: initVariables binds the views, initViews writes the default dates,
        // initListeners wires the handlers, and bindData parses those dates. Run before initViews,
        // bindData would read only whatever text the layout supplies.
        initVariables();
        initViews();
        initListeners();
        bindData();

        webViewDoughnut.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                doughnutController.loadDoughnutData(getDoughnutData(tv_tubiao_start_time.getText().toString(),
                        tv_tubiao_stop_time.getText().toString()));
            }
        });

        // The first line chart always uses today's date, the day-type span and the current slot
        // filter, whatever tv_quxian_time shows; later redraws come from the listeners and
        // onActivityResult.
        webViewLine.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                lineController.loadLineData(getLineData(WebViewController.TimeType.day.ordinal() + 1,
                        DateTools.getCurrentDate(), indexSegment), WebViewController.TimeType.day.ordinal() + 1,
                        DateTools.getDateTomorrow(DateTools.getCurrentDate()));
            }
        });

        doughnutController = new WebViewController(webViewDoughnut, WebViewController.ChartType.doughnut);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Binds every view, styles the dropdown and sizes the line chart; no date text is read here.
     */
    private void initVariables() {
        graphAdapter = new CeLiangJiLuGraphAdapter(this);
        stickyList = (StickyListHeadersListView) findViewById(R.id.lv_celiang_graph_tubiao);
        // Inflated without a parent and added as a list header, so the doughnut WebView and target
        // link scroll with the table.
        stickyListHead = (android.widget.RelativeLayout) getLayoutInflater().inflate(R.layout.celiangjilu_graph_head,
                null);
        stickyList.addHeaderView(stickyListHead);
        stickyList.setDrawingListUnderStickyHeader(true);
        // With sticky headers the section header stays pinned, and setDrawingListUnderStickyHeader
        // lets the rows draw beneath it.
        stickyList.setAreHeadersSticky(true);// 设置悬浮
        stickyList.setAdapter(graphAdapter);
        ll_celiang_graph_mubiao = (LinearLayout) stickyListHead.findViewById(R.id.ll_celiang_graph_mubiao);
        ll_celiang_graph_mubiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent shoucang = new Intent(CeLiangJiLuGraphActivity.this, ActivityJSWebview.class);
                // Opens the in-app web page for the target view, built from the shared H5 base
                // path.
                shoucang.putExtra("url", ConstantDefine.H5basePath + "index.html#@myTarget");
                startActivity(shoucang);
            }
        });

        webViewDoughnut = (WebView) stickyListHead.findViewById(R.id.wv_celiang_graph_huan_tu);

        rl_tubiao = (RelativeLayout) findViewById(R.id.relayout_celiang_graph_tubiao_middle_and_bottom);
        rl_quxian = (RelativeLayout) findViewById(R.id.relayout_celiang_graph_quxian_middle_and_bottom);

        tv_tubiao = (TextView) findViewById(R.id.tv_celiang_graph_tubiao);
        tv_quxian = (TextView) findViewById(R.id.tv_celiang_graph_quxian);

        tv_tubiao_start_time = (TextView) findViewById(R.id.tv_celiang_start_time);
        tv_tubiao_stop_time = (TextView) findViewById(R.id.tv_celiang_end_time);
        tv_quxian_time = (TextView) findViewById(R.id.tv_celiang_time);

        iv_cancel = (ImageView) findViewById(R.id.iv_celiang_graph_top_left);
        segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_text);

        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

        // One menu column whose six rows come from segments; its title starts as headers[0].
        mDropDownMenu.setmMenuCount(1);
        mDropDownMenu.setmShowCount(6);
        mDropDownMenu.setShowCheck(true);
        mDropDownMenu.setmMenuTitleTextSize(16);
        mDropDownMenu.setmMenuTitleTextColor(Color.parseColor("#ff4077af"));
        mDropDownMenu.setmMenuListTextSize(16);
        mDropDownMenu.setmMenuListTextColor(Color.BLACK);
        mDropDownMenu.setmMenuBackColor(Color.parseColor("#fff4f4f4"));
        mDropDownMenu.setmMenuPressedBackColor(Color.WHITE);
        mDropDownMenu.setmMenuPressedTitleTextColor(Color.parseColor("#ff4077af"));
        mDropDownMenu.setmCheckIcon(R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_checked);
        mDropDownMenu.setMunCheckIcon(R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_not_checked);
        mDropDownMenu.setmUpArrow(R.drawable.arrow_up);
        mDropDownMenu.setmDownArrow(R.drawable.arrow_down);
        mDropDownMenu.setDefaultMenuTitle(headers);
        mDropDownMenu.setShowDivider(true);
        mDropDownMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        mDropDownMenu.setmMenuListSelectorRes(R.color.white);
        mDropDownMenu.setmArrowMarginTitle(20);

        List<String[]> items = new ArrayList<String[]>();
        items.add(segments);
        mDropDownMenu.setmMenuItems(items);
        mDropDownMenu.setIsDebug(false);

        // The line WebView lives in the curve panel, unlike the doughnut one, which sits in the
        // list header.
        webViewLine = (WebView) rl_quxian.findViewById(R.id.wv_celiang_graph_quxian);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Fallback status-bar height in pixels, kept if the reflective lookup below throws.
        int sbar = 50;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection, then
            // resolves that id to pixels for this device.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The line chart height is the screen height minus 150 dp converted to pixels, minus the
        // status bar, truncated to an int. For example, height 1920, density 2.0 and sbar 50 give
        // (int)(1920 − 300.5 − 50) = 1569.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                (int) (height - (150.0F * metrics.density + 0.5) - sbar));
        webViewLine.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the table rows from the start and end labels and refreshes the list; it runs at
     * startup and after each accepted change of either date.
     */
    private void bindData() {
        graphAdapter.records = countData(tv_tubiao_start_time.getText().toString(), tv_tubiao_stop_time.getText()
                .toString());
        graphAdapter.notifyDataSetChanged();
    }

    private void initListeners() {

        // Switches to the curve panel. The line controller is created only here, on the first tap,
        // and its page-finished callback then draws the first chart.
        tv_quxian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 友盟统计
                MobclickAgent.onEvent(CeLiangJiLuGraphActivity.this, "GIChart_Pie");

                rl_quxian.setVisibility(View.VISIBLE);
                rl_tubiao.setVisibility(View.GONE);

                tv_quxian.setBackgroundResource(R.drawable.icon_shouye_yongyao_tixing_sel);
                tv_quxian.setTextColor(getResources().getColor(R.color.blue_four));
                tv_tubiao.setBackgroundResource(R.drawable.icon_shouye_yongyao_fangan_not_sel);
                tv_tubiao.setTextColor(getResources().getColor(R.color.white));
                if (lineController == null) {
                    lineController = new WebViewController(webViewLine, WebViewController.ChartType.line);
                }
            }
        });

        // Switches back to the table panel without recomputing, because the table and the doughnut
        // already follow the date labels.
        tv_tubiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 友盟统计
                MobclickAgent.onEvent(CeLiangJiLuGraphActivity.this, "GIChart_Line");

                rl_quxian.setVisibility(View.GONE);
                rl_tubiao.setVisibility(View.VISIBLE);

                tv_tubiao.setBackgroundResource(R.drawable.icon_shouye_yongyao_fangan_sel);
                tv_tubiao.setTextColor(getResources().getColor(R.color.blue_four));
                tv_quxian.setBackgroundResource(R.drawable.icon_shouye_yongyao_tixing_not_sel);
                tv_quxian.setTextColor(getResources().getColor(R.color.white));
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Request codes 1, 2 and 3 tell onActivityResult which label receives the picked date.
        // Each picker opens on today rather than on the label's current value.
        tv_tubiao_start_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CeLiangJiLuGraphActivity.this, SelectCalendarTimeActivity.class);
                intent.putExtra("initTime", DateTools.getFormatDateTime(new Date(), "yyyy-MM-dd"));
                startActivityForResult(intent, 1);
            }
        });

        tv_tubiao_stop_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CeLiangJiLuGraphActivity.this, SelectCalendarTimeActivity.class);
                intent.putExtra("initTime", DateTools.getFormatDateTime(new Date(), "yyyy-MM-dd"));
                startActivityForResult(intent, 2);
            }
        });

        tv_quxian_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CeLiangJiLuGraphActivity.this, SelectCalendarTimeActivity.class);
                intent.putExtra("initTime", DateTools.getFormatDateTime(new Date(), "yyyy-MM-dd"));
                startActivityForResult(intent, 3);
            }
        });

        // Stores the chosen row as the slot filter, then redraws the line chart for the span of
        // whichever period button is checked. With no button checked, only indexSegment changes.
        mDropDownMenu.setMenuSelectedListener(new OnMenuSelectedListener() {

            @Override
            public void onSelected(View listview, int RowIndex, int ColumnIndex) {
                indexSegment = RowIndex;
                if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_one) {
                    lineController.loadLineData(
                            getLineData(WebViewController.TimeType.day.ordinal() + 1, tv_quxian_time.getText()
                                    .toString(), indexSegment), WebViewController.TimeType.day.ordinal() + 1,
                            DateTools.getDateTomorrow(tv_quxian_time.getText().toString()));
                } else if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_seven) {
                    lineController.loadLineData(getLineData(WebViewController.TimeType.seven.ordinal() + 1,
                            tv_quxian_time.getText().toString(), indexSegment),
                            WebViewController.TimeType.seven.ordinal() + 1, DateTools.getDateTomorrow(tv_quxian_time
                                    .getText().toString()));
                } else if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_thirty) {
                    lineController.loadLineData(getLineData(WebViewController.TimeType.month.ordinal() + 1,
                            tv_quxian_time.getText().toString(), indexSegment),
                            WebViewController.TimeType.month.ordinal() + 1, DateTools.getDateTomorrow(tv_quxian_time
                                    .getText().toString()));
                }
            }
        });

        // Redraws the line chart when the period button changes, keeping the current end date and
        // slot filter. Each button id maps to a TimeType whose ordinal plus one selects the span
        // case in getLineData.
        segmentText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int i) {
                if (i == R.id.celiang_button_one) {
                    lineController
                            .loadLineData(
                                    getLineData(WebViewController.TimeType.day.ordinal() + 1, tv_quxian_time.getText()
                                            .toString(), indexSegment), WebViewController.TimeType.day.ordinal() + 1,
                                    DateTools.getDateTomorrow(tv_quxian_time.getText().toString()));
                } else if (i == R.id.celiang_button_seven) {
                    lineController.loadLineData(
                            getLineData(WebViewController.TimeType.seven.ordinal() + 1, tv_quxian_time.getText()
                                    .toString(), indexSegment), WebViewController.TimeType.seven.ordinal() + 1,
                            DateTools.getDateTomorrow(tv_quxian_time.getText().toString()));
                } else if (i == R.id.celiang_button_thirty) {
                    lineController.loadLineData(
                            getLineData(WebViewController.TimeType.month.ordinal() + 1, tv_quxian_time.getText()
                                    .toString(), indexSegment), WebViewController.TimeType.month.ordinal() + 1,
                            DateTools.getDateTomorrow(tv_quxian_time.getText().toString()));
                }
            }
        });

    }

    private void initViews() {
        // The table range defaults to seven days before today through today.
        tv_tubiao_start_time.setText(DateTools.getFormatDateAdd(new Date(), -7, "yyyy-MM-dd"));
        tv_tubiao_stop_time.setText(DateTools.getCurrentDate());
        // The curve chart's end date defaults to today.
        tv_quxian_time.setText(DateTools.getCurrentDate());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent, as when the picker returns nothing, leaves every label unchanged;
        // resultCode is not checked.
        if (data == null) {
            return;
        } else {
            String selectTime = data.getExtras().getString("selectTime");

            // The picked day's midnight must be earlier than now, so today is accepted and any
            // later day is rejected with a toast.
            if (new Date().getTime() > DateTools.transferStringDateToLong("yyyy-MM-dd", selectTime)) {
                switch (requestCode) {
                    case 1:// 起始时间
                        // The start must be strictly before the end, so picking the same day as
                        // the end date is rejected too.
                        if (DateTools.transferStringDateToLong("yyyy-MM-dd", selectTime) >= DateTools
                                .transferStringDateToLong("yyyy-MM-dd", tv_tubiao_stop_time.getText().toString())) {
                            Toast.makeText(this, "开始时间必须小于结束时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tv_tubiao_start_time.setText(selectTime);
                        // Both the doughnut and the table are refreshed for the new range; the
                        // label is set first because bindData reads it back.
                        doughnutController.loadDoughnutData(getDoughnutData(selectTime, tv_tubiao_stop_time.getText()
                                .toString()));
                        bindData();
                        break;
                    case 2:// 结束时间
                        // The same strict check from the other side: an end date equal to the
                        // start date is rejected.
                        if (DateTools.transferStringDateToLong("yyyy-MM-dd", tv_tubiao_start_time.getText().toString()) >= DateTools
                                .transferStringDateToLong("yyyy-MM-dd", selectTime)) {
                            Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tv_tubiao_stop_time.setText(selectTime);
                        doughnutController.loadDoughnutData(getDoughnutData(tv_tubiao_start_time.getText().toString(),
                                selectTime));
                        bindData();
                        break;
                    case 3:// 曲线图时间
                        // The curve label is updated even when no period button is checked, in
                        // which case the chart itself is not redrawn.
                        tv_quxian_time.setText(selectTime);
                        if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_one) {
                            lineController.loadLineData(getLineData(WebViewController.TimeType.day.ordinal() + 1,
                                    selectTime, indexSegment), WebViewController.TimeType.day.ordinal() + 1,
                                    DateTools.getDateTomorrow(selectTime));
                        } else if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_seven) {
                            lineController.loadLineData(getLineData(WebViewController.TimeType.seven.ordinal() + 1,
                                    selectTime, indexSegment), WebViewController.TimeType.seven.ordinal() + 1,
                                    DateTools.getDateTomorrow(selectTime));
                        } else if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_thirty) {
                            lineController.loadLineData(getLineData(WebViewController.TimeType.month.ordinal() + 1,
                                    selectTime, indexSegment), WebViewController.TimeType.month.ordinal() + 1,
                                    DateTools.getDateTomorrow(selectTime));
                        }
                        break;
                }
            } else {
                // Rejected future dates leave all labels and charts as they were.
                Toast.makeText(this, "选择时间不能大于当前日期", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * 统计参数对应的百分比
     */
    public JSONArray getDoughnutData() {
        long hight = 0;// 很高很低
        long normal = 0;// 正常
        long low = 0;// 偏高偏低
        // Buckets every record, with no date window, by the code statusForChinaStardard returns:
        // 1, 2, 3 and 7 count as hight, 4 and 6 as normal, and 5 as low. Any other code is left
        // out of all three counts and of total.
        for (int i = 0; i < CeLiangJiLuActivity.mRecordsList.size(); i++) {
            HistRecordsItem record = CeLiangJiLuActivity.mRecordsList.get(i);
            switch (HistDataBloodsugar.statusForChinaStardard(record.status, record.result)) {
                case 7:
                case 2:
                case 3:
                case 1:
                    hight++;
                    break;
                case 4:
                case 6:
                    normal++;
                    break;
                case 5:
                    low++;
                    break;
            }
        }
        long total = hight + normal + low;

        JSONArray data = new JSONArray();
        // No counted records yields an empty array, which also avoids the division by total below.
        if (total == 0) {
            return data;
        }
        // Always emits three objects in the order hight, normal, low. Each name holds a
        // backslash-n sequence in the string, not a newline character. For example, counts 1, 2
        // and 1 give total 4 and labels with 25.0%, 50.0% and 25.0%.
        for (int i = 0; i < 3; i++) {
            JSONObject jo = new JSONObject();
            if (i == 0) {
                try {
                    jo.put("value", hight);
                    jo.put("name", "很高/很低\\n" + hight + "次\\n" + fourshe5ru(100.0 * hight / total) + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (i == 1) {
                try {
                    jo.put("value", normal);
                    jo.put("name", "正常\\n" + normal + "次\\n" + fourshe5ru(100.0 * normal / total) + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (i == 2) {
                try {
                    jo.put("value", low);
                    jo.put("name", "偏高/偏低\\n" + low + "次\\n" + fourshe5ru(100.0 * low / total) + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data.put(jo);
        }
        return data;
    }

    /**
     * 统计参数对应的百分比
     */
    public JSONArray getDoughnutData(String startTime, String endTime) {
        long hight = 0;// 很高很低
        long normal = 0;// 正常
        long low = 0;// 偏高偏低
        // Uses the same inclusive window formula as countData, so the doughnut and the table count
        // the same readings for one pair of labels.
        for (int i = 0; i < CeLiangJiLuActivity.mRecordsList.size(); i++) {
            HistRecordsItem record = CeLiangJiLuActivity.mRecordsList.get(i);
            // Same inclusive window as the table: start-date midnight through end-date midnight
            // plus one day in milliseconds. 5 (达标) counts as normal, 4 (超标) and 6 (低血糖临界) as
            // slightly high/low, as every other screen colours them.
            if (record.time <= DateTools.transferStringDateToLong("yyyy-MM-dd", endTime) + 60 * 60 * 24 * 1000
                    && record.time >= DateTools.transferStringDateToLong("yyyy-MM-dd", startTime)) {
                switch (HistDataBloodsugar.statusForChinaStardard(record.status, record.result)) {
                    case 7:
                    case 2:
                    case 3:
                    case 1:
                        hight++;
                        break;
                    case 4:
                    case 6:
                        low++;
                        break;
                    case 5:
                        normal++;
                        break;
                }
            }
        }
        long total = hight + normal + low;

        JSONArray data = new JSONArray();
        // An empty window returns an empty array instead of dividing by a zero total.
        if (total == 0) {
            return data;
        }
        // Slice order is fixed as hight, normal, low. Each percentage is rounded on its own, so
        // they need not add up to 100: counts 1, 1 and 1 give 33.3% each.
        for (int i = 0; i < 3; i++) {
            JSONObject jo = new JSONObject();
            if (i == 0) {
                try {
                    jo.put("value", hight);
                    jo.put("name", "很高/很低\\n" + hight + "次\\n" + fourshe5ru(100.0 * hight / total) + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (i == 1) {
                try {
                    jo.put("value", normal);
                    jo.put("name", "正常\\n" + normal + "次\\n" + fourshe5ru(100.0 * normal / total) + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (i == 2) {
                try {
                    jo.put("value", low);
                    jo.put("name", "偏高/偏低\\n" + low + "次\\n" + fourshe5ru(100.0 * low / total) + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data.put(jo);
        }
        return data;
    }

    /**
     * 四舍伍入函数
     */
    private double fourshe5ru(double f) {
        // new BigDecimal(double) keeps the exact binary value, which is then rounded HALF_UP to
        // one decimal. For example, 100.0 * 2 / 3 = 66.666… becomes 66.7 and 100.0 * 1 / 3 becomes
        // 33.3.
        BigDecimal b = new BigDecimal(f);
        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return f1;
    }

    /**
     * Builds line points [yyyy-MM-dd HH:mm:ss, result] for records from a start day derived from
     * type through the end of the day named by time. Unless segment is 0, only records whose
     * status equals segment are kept.
     */
    public JSONArray getLineData(int type, String time, int segment) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // If time cannot be parsed, the error is printed and date stays at the current moment, so
        // startTime for types 2 to 4 is counted back from today.
        try {
            date = sdf.parse(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        String startTime = null;
        // Type 1 covers only the given day, type 2 three days, type 3 seven days and type 4 thirty
        // days, each ending on time. For type 3 and day D, startTime is D − 6, so days D − 6
        // through D are covered. Any other type leaves startTime null.
        switch (type) {
            case 1:
                startTime = time;
                break;
            case 2:
                startTime = DateTools.getFormatDateAdd(date, -2, "yyyy-MM-dd");
                break;
            case 3:
                startTime = DateTools.getFormatDateAdd(date, -6, "yyyy-MM-dd");
                break;
            case 4:
                startTime = DateTools.getFormatDateAdd(date, -29, "yyyy-MM-dd");
                break;
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < CeLiangJiLuActivity.mRecordsList.size(); i++) {
            HistRecordsItem record = CeLiangJiLuActivity.mRecordsList.get(i);
            // The upper bound is the end day's midnight plus 86,400,000 ms and is inclusive, so a
            // reading stamped exactly at the next midnight is also kept.
            if (record.time <= DateTools.transferStringDateToLong("yyyy-MM-dd", time) + 60 * 60 * 24 * 1000
                    && record.time >= DateTools.transferStringDateToLong("yyyy-MM-dd", startTime)) {
                // A segment of 0 is the dropdown's first row; any other value must equal the
                // record's status code.
                if (segment == 0 || record.status == segment) {
                    JSONArray item = new JSONArray();
                    try {
                        item.put(DateTools.transferLongToDate("yyyy-MM-dd HH:mm:ss", record.time)).put(record.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.put(item);
                }
            }
        }
        return data;
    }

    /**
     * 趋势曲线折线点数据
     */
    public JSONArray getLineData() {
        // Uses the same point format as the windowed version, but over every record with no date
        // or slot filter.
        JSONArray data = new JSONArray();
        for (int i = 0; i < CeLiangJiLuActivity.mRecordsList.size(); i++) {
            HistRecordsItem record = CeLiangJiLuActivity.mRecordsList.get(i);
            JSONArray item = new JSONArray();
            try {
                item.put(DateTools.transferLongToDate("yyyy-MM-dd HH:mm:ss", record.time)).put(record.result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.put(item);
        }
        return data;
    }

    /**
     * Turns the in-window records into one table row per MM-dd label, with one value slot for each
     * status code from 1 to 5.
     */
    private ArrayList<ModelTestRecordPerDay> countData(String startTime, String endTime) {
        ModelTestRecordPerDay testRecordPerDay = null;
        // Empty strings mark unfilled slots, and each new row starts with all five blank.
        String valueKongfu = "", valueCanqian = "", valueCanhou = "", valueShuiqian = "", valueSuiji = "";
        ArrayList<ModelTestRecordPerDay> records = new ArrayList<ModelTestRecordPerDay>();
        HistRecordsItem prerecord = null;
        for (int i = 0; i < CeLiangJiLuActivity.mRecordsList.size(); i++) {
            HistRecordsItem record = CeLiangJiLuActivity.mRecordsList.get(i);
            if (record.time <= DateTools.transferStringDateToLong("yyyy-MM-dd", endTime) + 60 * 60 * 24 * 1000
                    && record.time >= DateTools.transferStringDateToLong("yyyy-MM-dd", startTime)) {
                String time = DateTools.transferLongToDate("MM-dd", record.time);
                // A new row begins whenever a record's MM-dd differs from that of the record that
                // opened the current row, so only consecutive same-day records merge. The year is
                // never compared, and the list must be grouped by day to get one row per day.
                if (prerecord == null || !time.equals(DateTools.transferLongToDate("MM-dd", prerecord.time))) {
                    prerecord = record;
                    testRecordPerDay = new ModelTestRecordPerDay(time, valueKongfu, valueCanqian, valueCanhou,
                            valueShuiqian, valueSuiji);
                    // The day's first record fills its own slot; a status outside 1 to 5 fills
                    // nothing but still opens the row.
                    switch (record.status) {
                        case 1:
                            testRecordPerDay.setValueKongfu(String.valueOf(record.result));
                            break;
                        case 2:
                            testRecordPerDay.setValueCanqian(String.valueOf(record.result));
                            break;
                        case 3:
                            testRecordPerDay.setValueCanhou(String.valueOf(record.result));
                            break;
                        case 4:
                            testRecordPerDay.setValueShuiqian(String.valueOf(record.result));
                            break;
                        case 5:
                            testRecordPerDay.setValueSuiji(String.valueOf(record.result));
                            break;
                    }
                    records.add(testRecordPerDay);
                } else {
                    // Later records of the same day fill a slot only while it is still blank, so
                    // the first reading seen for each slot is kept. For example, 5.6 then 6.1,
                    // both with status 1, leave valueKongfu at 5.6.
                    switch (record.status) {
                        case 1:
                            if (testRecordPerDay.getValueKongfu().equals("")) {
                                testRecordPerDay.setValueKongfu(String.valueOf(record.result));
                            }
                            break;
                        case 2:
                            if (testRecordPerDay.getValueCanqian().equals("")) {
                                testRecordPerDay.setValueCanqian(String.valueOf(record.result));
                            }
                            break;
                        case 3:
                            if (testRecordPerDay.getValueCanhou().equals("")) {
                                testRecordPerDay.setValueCanhou(String.valueOf(record.result));
                            }
                            break;
                        case 4:
                            if (testRecordPerDay.getValueShuiqian().equals("")) {
                                testRecordPerDay.setValueShuiqian(String.valueOf(record.result));
                            }
                            break;
                        case 5:
                            if (testRecordPerDay.getValueSuiji().equals("")) {
                                testRecordPerDay.setValueSuiji(String.valueOf(record.result));
                            }
                            break;
                    }
                }
            }
        }
        return records;
    }

    /**
     * Applies the same per-day grouping to every record with no date window, and uses "--" as the
     * blank marker instead of an empty string.
     */
    private ArrayList<ModelTestRecordPerDay> countData() {
        ModelTestRecordPerDay testRecordPerDay = null;
        String valueKongfu = "--", valueCanqian = "--", valueCanhou = "--", valueShuiqian = "--", valueSuiji = "--";
        ArrayList<ModelTestRecordPerDay> records = new ArrayList<ModelTestRecordPerDay>();
        HistRecordsItem prerecord = null;
        for (int i = 0; i < CeLiangJiLuActivity.mRecordsList.size(); i++) {
            HistRecordsItem record = CeLiangJiLuActivity.mRecordsList.get(i);
            String time = DateTools.transferLongToDate("MM-dd", record.time);
            if (prerecord == null || !time.equals(DateTools.transferLongToDate("MM-dd", prerecord.time))) {
                prerecord = record;
                testRecordPerDay = new ModelTestRecordPerDay(time, valueKongfu, valueCanqian, valueCanhou,
                        valueShuiqian, valueSuiji);
                switch (record.status) {
                    case 1:
                        testRecordPerDay.setValueKongfu(String.valueOf(record.result));
                        break;
                    case 2:
                        testRecordPerDay.setValueCanqian(String.valueOf(record.result));
                        break;
                    case 3:
                        testRecordPerDay.setValueCanhou(String.valueOf(record.result));
                        break;
                    case 4:
                        testRecordPerDay.setValueShuiqian(String.valueOf(record.result));
                        break;
                    case 5:
                        testRecordPerDay.setValueSuiji(String.valueOf(record.result));
                        break;
                }
                records.add(testRecordPerDay);
            } else {
                switch (record.status) {
                    case 1:
                        // A slot counts as blank while its text starts with "-", which the "--"
                        // placeholder does.
                        if (testRecordPerDay.getValueKongfu().startsWith("-")) {
                            testRecordPerDay.setValueKongfu(String.valueOf(record.result));
                        }
                        break;
                    case 2:
                        if (testRecordPerDay.getValueCanqian().startsWith("-")) {
                            testRecordPerDay.setValueCanqian(String.valueOf(record.result));
                        }
                        break;
                    case 3:
                        if (testRecordPerDay.getValueCanhou().startsWith("-")) {
                            testRecordPerDay.setValueCanhou(String.valueOf(record.result));
                        }
                        break;
                    case 4:
                        if (testRecordPerDay.getValueShuiqian().startsWith("-")) {
                            testRecordPerDay.setValueShuiqian(String.valueOf(record.result));
                        }
                        break;
                    case 5:
                        if (testRecordPerDay.getValueSuiji().startsWith("-")) {
                            testRecordPerDay.setValueSuiji(String.valueOf(record.result));
                        }
                        break;
                }
            }
        }
        return records;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking for P_GIChart; onPageStart here is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("P_GIChart");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page span opened in onResume before the session pause is recorded.
        MobclickAgent.onPageEnd("P_GIChart");
        MobclickAgent.onPause(this);
    }
}
