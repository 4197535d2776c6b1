/*
 * Renders the home-screen medication reminder rows, putting a time header above a row only when
 * its time string differs from the row before it. Rows with equal times must therefore sit next to
 * each other to share one header. Each row has two checkboxes. The header checkbox sets the image
 * flag on every row with that time and posts the flagged row indices to the handler. The row
 * checkbox marks the dose, recolours the row, and updates the matching plan in
 * Constants.listFangAn and the tiXing table. It then rebuilds the shared
 * Constants.mTiXingNaoZhongList from that table and restarts the alarms through AlarmManagerUtil.
 */
package com.norrifen.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.concurrent.util.DatabaseManager;
import com.pelmetro.concurrent.util.QueryExecutor;
import com.norrifen.R;
import com.norrifen.adapter.base.AdapterBase;
import com.norrifen.model.ModelMeiRiYongYaoShiJian;
import com.norrifen.model.ModelShouYeYongYaoTiXing;
import com.norrifen.model.ModelYongYaoFangAn;
import com.norrifen.utils.AlarmManagerUtil;
import com.norrifen.utils.Constants;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.MedicineUtil;
import com.norrifen.utils.SMLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShouYeYongYaoTiXingAdapter extends AdapterBase {
    @SuppressWarnings("unused")
    private Bitmap mBitmapGou;
    /**
     * Receives message what 0 from the header checkbox listener, with an ArrayList<Integer> of
     * every row index whose showImageView is 1 after the change.
     */
    private Handler mHanlder;

    // 0: 显示顶部时钟图标和下面的checkbox, 其他: 隐藏
    private int type = 0;

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        // Only stores the value; getView reads it at the end of each call, so a change shows on
        // rows only when they are next built.
        this.type = type;
    }

    public ShouYeYongYaoTiXingAdapter(Context context, List list, Handler
            pHandler) {
        // The list given here is what getList() returns in getView and in both listeners, so the
        // models are changed in place.
        super(context, list);
        this.mHanlder = pHandler;
        mBitmapGou = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_gou);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both listeners look up the model at this index in getList() when they fire, not when the
        // row is built, so the list must not be reordered under a visible row.
        final int index = position;
        Holder _Holder = new Holder();
        View _View = LayoutInflater.from(getConetxt()).inflate(
                R.layout.layout_shouye_yongyao_tixing_listview_item, null);
        _Holder.view_top = _View.findViewById(R.id.view_top);
        _Holder.relayout_shouye_yongyao_tixing_listview_item_top = (RelativeLayout)
                _View.findViewById(R.id.relayout_shouye_yongyao_tixing_listview_item_top);
        _Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view =
                (ImageView) _View.findViewById
                (R.id.iv_shouye_yongyao_tixing_listview_item_top_left_view);
        _Holder.tv_shouye_yongyao_tixing_listview_item_top_middle_view =
                (TextView) _View.findViewById
                (R.id.tv_shouye_yongyao_tixing_listview_item_top_middle_view);
        _Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view =
                (CheckBox) _View.findViewById
                (R.id.chx_shouye_yongyao_tixing_listview_item_top_right_view);
        _Holder.iv_shouye_yongyao_tixing_listview_item_middle_left_view =
                (ImageView) _View.findViewById
                (R.id.iv_shouye_yongyao_tixing_listview_item_middle_left_view);
        _Holder.tv_shouye_yongyao_tixing_listview_item_middle_middle_view =
                (TextView) _View.findViewById
                (R.id.tv_shouye_yongyao_tixing_listview_item_middle_middle_view);

        //剂量值
        _Holder.tv_ji_liang_zhi = (TextView) _View.findViewById(R.id.tv_ji_liang_zhi);
        //剂量单位
        _Holder.tv_ji_dan_wei = (TextView) _View.findViewById(R.id.tv_ji_dan_wei);
        _Holder.tv_x = (TextView) _View.findViewById(R.id.tv_x);

        _Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view =
                (CheckBox) _View.findViewById
                        (R.id.chx_shouye_yongyao_tixing_listview_item_middle_right_view);
        _Holder.view_bottom = _View.findViewById(R.id.view_bottom);

        // Stays false for position 0; the first row gets its header from the explicit position
        // check below.
        Boolean _IsShow = false;

        // Both header pieces start hidden; only the first row of a time group makes them visible.
        _Holder.view_top.setVisibility(View.GONE);
        _Holder.relayout_shouye_yongyao_tixing_listview_item_top.setVisibility(View.GONE);

        ModelShouYeYongYaoTiXing _ModelShouYeYongYaoTiXing = (
                ModelShouYeYongYaoTiXing) getList().get(position);
        // Each time is compared with the time of the previous row. For example, with times
        // "08:00", "08:00", "12:00", rows 0 and 2 get a header and row 1 does not.
        if (position > 0) {
            String beforeMedicineData = ((ModelShouYeYongYaoTiXing)
                    (getList().get(position - 1))).getMedicineDate();
            String CurMedicineData = ((ModelShouYeYongYaoTiXing) (getList().get
                    (position))).getMedicineDate();
            if (!CurMedicineData.equals(beforeMedicineData)) {
                _IsShow = true;
            } else {
                _IsShow = false;
            }
        }

        if (_IsShow || position == 0) {
            _Holder.relayout_shouye_yongyao_tixing_listview_item_top.setVisibility(View.VISIBLE);
            // The current time is formatted as "HH:mm" and compared with the row time as a string,
            // not as a parsed time.
            String curDate = DateTools.getFormatDateTime(new Date(), "HH:mm");
            String medicineDate = _ModelShouYeYongYaoTiXing.getMedicineDate();

            // A negative result means the row time is still ahead, which gives the unlit clock.
            // For example, now "09:30" against "12:00" is negative, while "13:05" against "12:00",
            // or equal times, take the lit-clock branch. String order matches clock order only for
            // zero-padded times of equal width.
            if (curDate.compareTo(medicineDate) < 0) {
                _Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view.setImageResource
                        (R.drawable.icon_clock_not_light);
                // INVISIBLE keeps the header checkbox's space in the layout, so the time text does
                // not shift.
                _Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view.setVisibility
                        (View.INVISIBLE);
                // Taken rows (chxTwo 1) use the balck colour and all others use gray_third, for
                // the name, dose, unit and "X".
                _Holder.tv_shouye_yongyao_tixing_listview_item_middle_middle_view
                        .setTextColor(_ModelShouYeYongYaoTiXing.getChxTwo() == 1 ?
                                getConetxt().getResources().getColor(R.color.balck) : getConetxt()
                                .getResources().getColor(R.color.gray_third));
                _Holder.tv_ji_liang_zhi.setTextColor(_ModelShouYeYongYaoTiXing.
                        getChxTwo() == 1 ? getConetxt().getResources().getColor(R
                        .color.balck) : getConetxt().getResources().getColor(R.color
                        .gray_third));
                _Holder.tv_ji_dan_wei.setTextColor(_ModelShouYeYongYaoTiXing.
                        getChxTwo() == 1 ? getConetxt().getResources().getColor(R
                        .color.balck) : getConetxt().getResources().getColor(R.color
                        .gray_third));
                _Holder.tv_x.setTextColor(_ModelShouYeYongYaoTiXing.
                        getChxTwo() == 1 ? getConetxt().getResources().getColor(R
                        .color.balck) : getConetxt().getResources().getColor(R.color
                        .gray_third));
                _Holder.tv_shouye_yongyao_tixing_listview_item_top_middle_view.setTextColor
                        (getConetxt().getResources().getColor(R.color.balck));
            } else {
                // This branch differs from the one above only in the clock icon; the checkbox and
                // colour rules are the same.
                _Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view.setImageResource
                        (R.drawable.icon_clock_light);
                _Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view.setVisibility
                        (View.INVISIBLE);
                _Holder.tv_shouye_yongyao_tixing_listview_item_middle_middle_view
                        .setTextColor(_ModelShouYeYongYaoTiXing.getChxTwo() == 1 ?
                                getConetxt().getResources().getColor(R.color.balck) : getConetxt()
                                .getResources().getColor(R.color.gray_third));
                _Holder.tv_ji_liang_zhi.setTextColor(_ModelShouYeYongYaoTiXing.
                        getChxTwo() == 1 ? getConetxt().getResources().getColor(R
                        .color.balck) : getConetxt().getResources().getColor(R.color
                        .gray_third));
                _Holder.tv_ji_dan_wei.setTextColor(_ModelShouYeYongYaoTiXing.
                        getChxTwo() == 1 ? getConetxt().getResources().getColor(R
                        .color.balck) : getConetxt().getResources().getColor(R.color
                        .gray_third));
                _Holder.tv_x.setTextColor(_ModelShouYeYongYaoTiXing.
                        getChxTwo() == 1 ? getConetxt().getResources().getColor(R
                        .color.balck) : getConetxt().getResources().getColor(R.color
                        .gray_third));
                _Holder.tv_shouye_yongyao_tixing_listview_item_top_middle_view.setTextColor
                        (getConetxt().getResources().getColor(R.color.balck));
            }

            // The thin divider above a header is shown for every group except the first, so the
            // list does not open with a gap.
            if (position != 0) {
                _Holder.view_top.setVisibility(View.VISIBLE);
            }
        } else {
            String curDate = DateTools.getFormatDateTime(new Date(), "HH:mm");
            String medicineDate = _ModelShouYeYongYaoTiXing.getMedicineDate();
            // Rows inside a group get the same colour rule as a group's first row, with no clock
            // icon involved.
            _Holder.tv_shouye_yongyao_tixing_listview_item_middle_middle_view
                    .setTextColor(_ModelShouYeYongYaoTiXing.getChxTwo() == 1 ?
                            getConetxt().getResources().getColor(R.color.balck) : getConetxt()
                            .getResources().getColor(R.color.gray_third));
            _Holder.tv_ji_liang_zhi.setTextColor(_ModelShouYeYongYaoTiXing.getChxTwo() == 1 ?
                    getConetxt().getResources().getColor(R.color.balck) : getConetxt()
                    .getResources().getColor(R.color.gray_third));
            _Holder.tv_ji_dan_wei.setTextColor(_ModelShouYeYongYaoTiXing.getChxTwo() == 1 ?
                    getConetxt().getResources().getColor(R.color.balck) : getConetxt()
                    .getResources().getColor(R.color.gray_third));
            _Holder.tv_x.setTextColor(_ModelShouYeYongYaoTiXing.getChxTwo() == 1 ? getConetxt()
                    .getResources().getColor(R.color.balck) : getConetxt().getResources()
                    .getColor(R.color.gray_third));
            _Holder.tv_shouye_yongyao_tixing_listview_item_top_middle_view.setTextColor
                    (getConetxt().getResources().getColor(R.color.balck));
        }

        // A showImageView of 1 shows the left image. Any other value makes it INVISIBLE, so the
        // medicine name stays aligned across rows.
        if (1 == (_ModelShouYeYongYaoTiXing.getShowImageView())) {
            _Holder.iv_shouye_yongyao_tixing_listview_item_middle_left_view.setVisibility
                    (View.VISIBLE);
        } else {
            _Holder.iv_shouye_yongyao_tixing_listview_item_middle_left_view.setVisibility
                    (View.INVISIBLE);
        }

        _Holder.tv_shouye_yongyao_tixing_listview_item_top_middle_view.setText
                (_ModelShouYeYongYaoTiXing.getMedicineDate());

        // Both checkboxes are set before their listeners are attached below, and the view is
        // freshly inflated, so binding never fires a listener.
        _Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view.setChecked
                (_ModelShouYeYongYaoTiXing.getChxOne() == 1);
        _Holder.tv_shouye_yongyao_tixing_listview_item_middle_middle_view.setText
                (_ModelShouYeYongYaoTiXing.getMedicineName());

        // Appending "" gives setText a String. An int passed straight to setText would be read as
        // a string resource id.
        _Holder.tv_ji_liang_zhi.setText(_ModelShouYeYongYaoTiXing.getJiLiang() + "");
        // The unit text is looked up by the drug id through MedicineUtil.
        _Holder.tv_ji_dan_wei.setText(MedicineUtil.getYaoPinUnit(_ModelShouYeYongYaoTiXing
                .getYaoPinId()) + "");
        _Holder.tv_x.setText("X");

        _Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view.setChecked
                (_ModelShouYeYongYaoTiXing.getChxTwo() == 1);

        // 上面checkbox修改: 同一时间的条目一起显示或隐藏图标
        _Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Header checkbox: stores chxOne on this row, then sets showImageView to 1 or
                    // 0 on every row whose time equals this row's time.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ModelShouYeYongYaoTiXing curModelShouYeYongYaoTiXing = (
                                ModelShouYeYongYaoTiXing) getList().get(index);
                        curModelShouYeYongYaoTiXing.setChxOne(isChecked ? 1 : 0);

                        List<ModelShouYeYongYaoTiXing> _List = getList();
                        List<Integer> ls = new ArrayList<Integer>();
                        // The loop runs over the whole list, so ls collects flagged rows from all
                        // time groups, not just this one. For example, with rows 0 and 1 at 08:00
                        // and row 2 at 12:00 already flagged, checking row 0's header gives [0, 1,
                        // 2].
                        for (int i = 0; i < _List.size(); i++) {
                            ModelShouYeYongYaoTiXing _ModelShouYeYongYaoTiXing = (
                                    ModelShouYeYongYaoTiXing) _List
                                    .get(i);
                            if (curModelShouYeYongYaoTiXing.getMedicineDate().equals
                                    (_ModelShouYeYongYaoTiXing
                                            .getMedicineDate())) {
                                if (isChecked) {
                                    _ModelShouYeYongYaoTiXing.setShowImageView(1);
                                } else {
                                    _ModelShouYeYongYaoTiXing.setShowImageView(0);
                                }
                            }
                            if (_ModelShouYeYongYaoTiXing
                                    .getShowImageView() == 1) {
                                ls.add(i);
                            }
                        }
                        // The adapter does not redraw itself here; any refresh is left to the
                        // handler's receiver.
                        mHanlder.sendMessage(mHanlder.obtainMessage(0,
                                ls));
                    }
                });

        // A final copy lets the listener below recolour this row's own views when its checkbox
        // changes.
        final Holder temp = _Holder;

        // 下面checkbox修改
        _Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Row checkbox: marks the dose taken or not, recolours the row, updates
                    // matching plans in memory and the tiXing table, and rebuilds the alarm list.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        ModelShouYeYongYaoTiXing curModelShouYeYongYaoTiXing = (
                                ModelShouYeYongYaoTiXing) getList().get(index);
                        // chxTwo is written before the colour expressions below, so they read the
                        // new state.
                        curModelShouYeYongYaoTiXing.setChxTwo(isChecked ? 1 : 0);
                        temp.tv_shouye_yongyao_tixing_listview_item_middle_middle_view
                                .setTextColor
                                        (curModelShouYeYongYaoTiXing.getChxTwo() ==
                                                1 ? getConetxt().getResources
                                                ().getColor(R.color.balck) : getConetxt()
                                                .getResources().getColor(R.color.gray_third));
                        temp.tv_ji_liang_zhi.setTextColor(curModelShouYeYongYaoTiXing.getChxTwo()
                                == 1 ? getConetxt().getResources().getColor(R.color.balck) :
                                getConetxt().getResources().getColor(R.color.gray_third));
                        temp.tv_ji_dan_wei.setTextColor(curModelShouYeYongYaoTiXing.getChxTwo() ==
                                1 ? getConetxt().getResources().getColor(R.color.balck) :
                                getConetxt().getResources().getColor(R.color.gray_third));

                        temp.tv_x.setTextColor(curModelShouYeYongYaoTiXing.getChxTwo() == 1 ?
                                getConetxt().getResources() .getColor(R.color.balck) : getConetxt()
                                .getResources().getColor(R.color.gray_third));

                        // Both stay null when no plan matches, and the database block is then
                        // skipped. When several entries match, each gets the today switch set, but
                        // only the last match is used for the table update.
                        ModelYongYaoFangAn mm = null;
                        String meiriyongyaoshijian = null;
                        ModelYongYaoFangAn yy;
                        // A plan entry matches when one of its daily times equals the row time and
                        // its drug name equals the row's medicine name.
                        for (int i = 0; i < (Constants.listFangAn).size(); i++) {
                            yy = Constants.listFangAn.get(i);
                            List<ModelMeiRiYongYaoShiJian> list2 = yy
                                    .getMeiRiYongYaoShiJianList();
                            for (int j = 0; j < list2.size(); j++) {
                                ModelMeiRiYongYaoShiJian mrys = list2.get(j);
                                if (curModelShouYeYongYaoTiXing.getMedicineDate().equals
                                        (mrys.getMeiRiYongYaoShiJian())
                                        && curModelShouYeYongYaoTiXing.getMedicineName()
                                        .equals(yy.getYaoPin())) {
                                    // The today-only reminder switch is changed in the shared plan
                                    // objects, so other readers of Constants.listFangAn see it at
                                    // once.
                                    mrys.setTiXingKaiGuanToday(isChecked ? 1 : 0);
                                    mm = yy;
                                    meiriyongyaoshijian = mrys.getMeiRiYongYaoShiJian();
                                }
                            }
                        }
                        // 同时修改提醒表的数据和提醒列闹钟表
                        final ModelYongYaoFangAn curModel = mm;
                        // Final copies are needed for capture by the QueryExecutor passed to
                        // DatabaseManager.executeQuery.
                        final String curMeiRiYongYaoShiJian = meiriyongyaoshijian;
                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            @Override
                            public void run(SQLiteDatabase db) {
                                // curModel and curMeiRiYongYaoShiJian are always assigned
                                // together, so a non-null curModel also means the time value is
                                // set.
                                if (curModel != null) {
                                    ContentValues updateValues = new ContentValues();
                                    // Writes the checkbox state to tiXingChxTwo for the rows with
                                    // this plan's drug id at the matched daily time.
                                    updateValues.put("tiXingChxTwo", isChecked ? 1 : 0);
                                    String whereClause = "tiXingMedicineId = ? AND tiXingMeiRiYongYaoShiJian = ?";
                                    String[] whereArgs = new String[] {
                                            String.valueOf(curModel.getYaoPinId()),
                                            String.valueOf(curMeiRiYongYaoShiJian) };
                                    // update returns the number of changed rows, which is only
                                    // logged. A count of zero still leads to the rebuild below.
                                    int count = db.update("tiXing", updateValues, whereClause, whereArgs);
                                    SMLog.i("修改提醒后,提醒表影响的个数: " + count);
                                    // 更新数据库后,修改提醒闹钟列表数据

                                    Cursor c2 = db.query("tiXing",
                                            null, "tiXingJiLuShiJian"
                                                    + " <= '" + DateTools.getFormatDateTime(new
                                                    Date(), "yyyy.MM.dd") + "' and " +
                                                    "tiXingTiJiao" + " = '0'",
                                            null, null, null, null);
                                    // The query picks rows whose record date is on or before
                                    // today, compared as "yyyy.MM.dd" strings, and whose
                                    // tiXingTiJiao is '0'. The shared list is cleared and refilled
                                    // only when rows come back. Zero rows clear it, and a null
                                    // cursor leaves it unchanged.
                                    if (null != c2 && c2.getCount() > 0) {
                                        // Clearing before the refill makes the global alarm list
                                        // mirror this query alone, dropping entries added earlier.
                                        Constants.mTiXingNaoZhongList.clear();
                                        while (c2.moveToNext()) {
                                            String tiXingMedicinePlanId = c2.getString
                                                    (c2.getColumnIndex("tiXingMedicinePlanId"));
                                            String yaoPinId = c2.getString(c2.getColumnIndex
                                                    ("tiXingMedicineId"));
                                            String medicineName = c2.getString
                                                    (c2.getColumnIndex("tiXingMedicineName"));
                                            int jiLiang = c2.getInt(c2.getColumnIndex
                                                    ("tiXingJiLiang"));
                                            int chxOne = c2.getInt(c2.getColumnIndex
                                                    ("tiXingChxOne"));
                                            int showImageView = c2.getInt(c2.getColumnIndex
                                                    ("tiXingShowImageView"));
                                            int chxTwo = c2.getInt(c2.getColumnIndex
                                                    ("tiXingChxTwo"));
                                            String fuJiaXinXi = c2.getString(c2.getColumnIndex
                                                    ("tiXingFuJiaXinXi"));
                                            String chongFuZhouQi = c2.getString(c2.getColumnIndex
                                                    ("tiXingChongFuZhouQi"));
                                            String meiRiYongYaoShiJian = c2.getString(c2
                                                    .getColumnIndex("tiXingMeiRiYongYaoShiJian"));
                                            String kaishiJiLuShiJian = c2.getString(c2
                                                    .getColumnIndex("tiXingJiLuShiJian"));
                                            int tiJiao = c2.getInt(c2.getColumnIndex
                                                    ("tiXingTiJiao"));
                                            List<String> chongFuZhouQiList = new ArrayList<String>
                                                    ();
                                            // The repeat cycle is a comma-separated string of
                                            // per-day flags, one per weekday.
                                            // todayIsContainChongFuZhouQi reads it by Calendar day
                                            // of week.
                                            String[] ss = chongFuZhouQi.split("\\,");
                                            for (int j = 0; j < ss.length; j++) {
                                                chongFuZhouQiList.add(ss[j]);
                                            }
                                            // A row is kept only if today's flag in its repeat
                                            // cycle is "1". For example, on a Monday, DAY_OF_WEEK
                                            // 2 reads the second entry.
                                            if (tiJiao == 0 && todayIsContainChongFuZhouQi
                                                    (chongFuZhouQiList)) {
                                                Constants.mTiXingNaoZhongList
                                                        .add(new ModelShouYeYongYaoTiXing
                                                                (tiXingMedicinePlanId, yaoPinId,
                                                                        jiLiang,
                                                                        chongFuZhouQiList,
                                                                        kaishiJiLuShiJian,
                                                                        fuJiaXinXi,
                                                                        meiRiYongYaoShiJian,
                                                                        chxOne,
                                                                        showImageView, medicineName,
                                                                        chxTwo));
                                            }
                                        }
                                        // Sorting by the time string puts the alarm list in time
                                        // order before the alarms are restarted.
                                        sortTiXingsList(Constants.mTiXingNaoZhongList);
                                    } else if (null != c2 && c2.getCount() == 0) {
                                        Constants.mTiXingNaoZhongList.clear();
                                    }
                                    // The cursor is closed before the alarms restart.
                                    // AlarmManagerUtil.startAlarmList then runs whether or not any
                                    // rows were found.
                                    if (c2 != null) {
                                        c2.close();
                                    }
                                    //根据列表刷新定时器
                                    AlarmManagerUtil.startAlarmList(getConetxt());
                                }
                            }
                        });
                    }
                });
        // Type 0 shows the header clock icon and the row checkbox. Any other type uses GONE, which
        // removes their space from the layout. This runs last, so it overrides the clock icon
        // visibility set earlier.
        if (type == 0) {
            _Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view.setVisibility(View
                    .VISIBLE);
            _Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view.setVisibility(View
                    .VISIBLE);
        } else {
            _Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view.setVisibility(View
                    .GONE);
            _Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view.setVisibility(View
                    .GONE);
        }
        return _View;
    }

    /** 今天是否包含在重复周期列表里面 */
    private boolean todayIsContainChongFuZhouQi(List<String> pList) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so list index 0 is
        // Sunday. For example, a Wednesday gives 4 and reads pList.get(3).
        try {
            boolean containsToday = false;
            Calendar cal = Calendar.getInstance();
            Date now = new Date();
            cal.setTime(now);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Only the exact string "1" counts as a repeat day; any other value, such as "0" or "
            // 1", gives false.
            containsToday = (pList.get(dayOfWeek - 1).equals("1"));
            return containsToday;
        } catch (Exception e) {

        }
        // Any exception, such as a list shorter than the day index, lands here and returns false,
        // so that reminder is left out of today's alarms.
        return false;

    }

    /** 给定一个对象集合，然后按用药时间对集合进行排序 */
    private void sortTiXingsList(List<ModelShouYeYongYaoTiXing> pList) {
        // Sorts in place with a plain string compare of the time values. For example, "08:00"
        // sorts before "12:00", but an unpadded "9:00" would sort after "12:00". Collections.sort
        // is stable, so rows with equal times keep their query order.
        Collections.sort(pList, new Comparator<ModelShouYeYongYaoTiXing>() {

            @Override
            public int compare(ModelShouYeYongYaoTiXing first, ModelShouYeYongYaoTiXing second) {
                return first.getMedicineDate().compareTo(second.getMedicineDate());
            }
        });
    }

    /**
     * Holds the view references for one row. A new Holder is built in each getView call and is not
     * stored on the view.
     */
    static class Holder {
        View view_top;
        RelativeLayout relayout_shouye_yongyao_tixing_listview_item_top;
        ImageView iv_shouye_yongyao_tixing_listview_item_top_left_view;
        TextView tv_shouye_yongyao_tixing_listview_item_top_middle_view;
        CheckBox chx_shouye_yongyao_tixing_listview_item_top_right_view;

        ImageView iv_shouye_yongyao_tixing_listview_item_middle_left_view;
        TextView tv_shouye_yongyao_tixing_listview_item_middle_middle_view;
        TextView tv_ji_liang_zhi;
        TextView tv_ji_dan_wei;
        TextView tv_x;
        CheckBox chx_shouye_yongyao_tixing_listview_item_middle_right_view;
        View view_bottom;

    }
}
