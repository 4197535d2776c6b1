/*
 * Drives the rows of a list that confirms medication doses, one row per reminder item, with a time
 * header shown at the start of each run of rows that share the same time. Each row shows the
 * medicine name, dose, unit and two checkboxes. The header checkbox sets the showImageView flag on
 * every row with that time, then posts the indices of all flagged rows to the handler. The row
 * checkbox updates the matching daily times in Constants.listFangAn and writes the new state to
 * the tiXing table through DatabaseManager. setType decides whether the clock icon and the row
 * checkbox are shown.
 */
package com.norrifen.adapter;

import android.content.ContentValues;
import android.content.Context;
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
import com.norrifen.utils.Constants;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.MedicineUtil;
import com.norrifen.utils.SMLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShouYeYongYaoQueRenAdapter extends AdapterBase {
	/**
	 * Holds the views of one row. getView builds a new Holder and inflates a new view on every
	 * call; it ignores convertView and never attaches the holder to the view.
	 */
	static class Holder {
		View view_top;
		View view_bottom;
		RelativeLayout relayout_shouye_yongyao_tixing_listview_item_top;
		ImageView iv_shouye_yongyao_tixing_listview_item_top_left_view;
		TextView tv_shouye_yongyao_tixing_listview_item_top_middle_view;
		CheckBox chx_shouye_yongyao_tixing_listview_item_top_right_view;
		ImageView iv_shouye_yongyao_tixing_listview_item_middle_left_view;
		TextView tv_shouye_yongyao_tixing_listview_item_middle_middle_view;
		CheckBox chx_shouye_yongyao_tixing_listview_item_middle_right_view;
		
		TextView tv_yong_yao_que_ren_dan_wei;
		TextView tv_yong_yao_que_ren_ji_liang_zhi;
		TextView tv_yong_yao_que_ren_x;
	}

	/**
	 * Receives message what 0 from the header checkbox, carrying the List<Integer> of row indices
	 * whose showImageView is 1.
	 */
	private Handler mHanlder;
	/**
	 * Decoded once, when the adapter is built, from the icon_gou drawable.
	 */
	private Bitmap mBitmapGou;

	public ShouYeYongYaoQueRenAdapter(Context context, List listMedicine, Handler handler) {
		super(context, listMedicine);
		this.mHanlder = handler;
		mBitmapGou = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_gou);
	}

	/**
	 * 0 shows the header clock icon and the row checkbox; any other value, including the default
	 * 1, hides both.
	 */
	private int type = 1;

	/**
	 * Only rows built by later getView calls use the new value, because the visibility is applied
	 * when each row is built.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final copy of the position so both checkbox listeners can read their own list item when
		// they fire later.
		final int index = position;
		Holder _Holder = new Holder();
		View view = LayoutInflater.from(getConetxt()).inflate(
				R.layout.layout_shouye_yongyao_queren_listview_item, null);
		_Holder.view_top = view.findViewById(R.id.view_top);
		_Holder.relayout_shouye_yongyao_tixing_listview_item_top = (RelativeLayout) view
				.findViewById(R.id.relayout_shouye_yongyao_tixing_listview_item_top);
		_Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view = (ImageView) view
				.findViewById(R.id.iv_shouye_yongyao_tixing_listview_item_top_left_view);
		_Holder.tv_shouye_yongyao_tixing_listview_item_top_middle_view = (TextView) view
				.findViewById(R.id.tv_shouye_yongyao_tixing_listview_item_top_middle_view);
		_Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view = (CheckBox) view
				.findViewById(R.id.chx_shouye_yongyao_tixing_listview_item_top_right_view);

		_Holder.iv_shouye_yongyao_tixing_listview_item_middle_left_view = (ImageView) view
				.findViewById(R.id.iv_shouye_yongyao_tixing_listview_item_middle_left_view);
		_Holder.tv_shouye_yongyao_tixing_listview_item_middle_middle_view = (TextView) view
				.findViewById(R.id.tv_shouye_yongyao_tixing_listview_item_middle_middle_view);
		_Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view = (CheckBox) view
				.findViewById(R.id.chx_shouye_yongyao_tixing_listview_item_middle_right_view);
		_Holder.tv_yong_yao_que_ren_dan_wei = (TextView) view.findViewById(R.id.tv_yong_yao_que_ren_dan_wei);
		_Holder.tv_yong_yao_que_ren_ji_liang_zhi = (TextView) view.findViewById(R.id.tv_yong_yao_que_ren_ji_liang_zhi);
		_Holder.tv_yong_yao_que_ren_x = (TextView) view.findViewById(R.id.tv_yong_yao_que_ren_x);
		_Holder.view_bottom = view.findViewById(R.id.view_bottom);
		
		// 与前一项时间相同则不显示顶部

		Boolean _IsShow = false;
		// Header and divider start hidden and are shown only for the first row of each time group.
		_Holder.view_top.setVisibility(View.GONE);
		_Holder.relayout_shouye_yongyao_tixing_listview_item_top.setVisibility(View.GONE);
		// 时间，药品名，药品名数量是否选中等
		ModelShouYeYongYaoTiXing mModelShouYeYongYaoTiXing = (ModelShouYeYongYaoTiXing) getList().get(position);
		// Rows are grouped by exact string equality of getMedicineDate with the row before. A null
		// date on the current row would throw here.
		if (position > 0) {
			// 产生前一个时间和当前的时间
			String beforeMedicineData = ((ModelShouYeYongYaoTiXing) getList().get(position - 1))
					.getMedicineDate();
			String CurMedicineData = ((ModelShouYeYongYaoTiXing) getList().get(position))
					.getMedicineDate();
			// For example, with dates "08:00", "08:00", "12:00", headers appear on rows 0 and 2,
			// and the divider appears only on row 2.
			_IsShow = !CurMedicineData.equals(beforeMedicineData);
		}
		if (_IsShow || position == 0) {
			_Holder.relayout_shouye_yongyao_tixing_listview_item_top.setVisibility(View.VISIBLE);
			// Compares the current time and the medicine time as strings, which keeps time order
			// only when both are zero-padded. For example, "09:15:00" against "08:00" gives a
			// positive result, so the lit clock is shown. When now is "08:00:30", the longer
			// string also compares as greater, so the lit clock is shown as well.
			String curDate = DateTools.getFormatDateTime(new Date(), "HH:mm:ss");
			String medicineDate = mModelShouYeYongYaoTiXing.getMedicineDate();
			int i = curDate.compareTo(medicineDate);
			if (i < 0) {
				_Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view
						.setImageResource(R.drawable.icon_clock_not_light);
				// The header checkbox is made invisible in both branches, so only the clock icon
				// differs between past and future times.
				_Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view.setVisibility(View.INVISIBLE);
			} else {
				_Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view
						.setImageResource(R.drawable.icon_clock_light);
				_Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view.setVisibility(View.INVISIBLE);
			}
			// No divider is drawn above the first row.
			if (position != 0) {
				_Holder.view_top.setVisibility(View.VISIBLE);
			}	
		} else {
			String curDate = DateTools.getFormatDateTime(new Date(), "HH:mm");
			String medicineDate = mModelShouYeYongYaoTiXing.getMedicineDate();
			curDate.compareTo(medicineDate);
		}
		
		if (1 == mModelShouYeYongYaoTiXing.getShowImageView()) {
			_Holder.iv_shouye_yongyao_tixing_listview_item_middle_left_view.setVisibility(View.GONE);
		} else {
			_Holder.iv_shouye_yongyao_tixing_listview_item_middle_left_view.setVisibility(View.GONE);
		}
		_Holder.tv_shouye_yongyao_tixing_listview_item_top_middle_view.setText(mModelShouYeYongYaoTiXing
				.getMedicineDate());
		// The stored flags use 1 for checked, and any other value for unchecked.
		_Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view.setChecked(mModelShouYeYongYaoTiXing
				.getChxOne() == 1 ? true : false);
		_Holder.tv_shouye_yongyao_tixing_listview_item_middle_middle_view
				.setText(mModelShouYeYongYaoTiXing.getMedicineName());
		_Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view.setChecked(mModelShouYeYongYaoTiXing
				.getChxTwo() == 1 ? true : false);
		// The unit is looked up from the medicine id, not from the name shown.
		String unit = MedicineUtil.getYaoPinUnit(mModelShouYeYongYaoTiXing.getYaoPinId());
		_Holder.tv_yong_yao_que_ren_dan_wei.setText(unit);
		_Holder.tv_yong_yao_que_ren_ji_liang_zhi.setText(mModelShouYeYongYaoTiXing.getJiLiang() + "");
		_Holder.tv_yong_yao_que_ren_x.setText("X");
		// Each listener is attached after setChecked has restored the saved state. This way,
		// filling a freshly inflated row does not fire the listener or trigger a database write.
		_Holder.chx_shouye_yongyao_tixing_listview_item_top_right_view
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// 改变当前数据源
						ModelShouYeYongYaoTiXing curModelShouYeYongYaoTiXing = (ModelShouYeYongYaoTiXing) getList().get(
								index);
						// The state is kept on the model, so the next getView for this position
						// restores it.
						curModelShouYeYongYaoTiXing.setChxOne(isChecked ? 1 : 0);//保存checkbox的状态
						List<ModelShouYeYongYaoTiXing> _List = getList();
						List<Integer> ls = new ArrayList<Integer>();
						// Every row with the same time gets the new flag. Then every row still
						// flagged, in any group, is collected. For example, rows 0 and 1 are at
						// 08:00, and row 2 at 12:00 was flagged earlier; checking row 0 yields [0,
						// 1, 2].
						for (int i = 0; i < _List.size(); i++) {
							ModelShouYeYongYaoTiXing _ModelShouYeYongYaoTiXing = _List.get(i);
							if (curModelShouYeYongYaoTiXing.getMedicineDate().equals(
									_ModelShouYeYongYaoTiXing.getMedicineDate())) {
								if (isChecked) {
									_ModelShouYeYongYaoTiXing.setShowImageView(1);
								} else {
									_ModelShouYeYongYaoTiXing.setShowImageView(0);
								}
							}
							if (_ModelShouYeYongYaoTiXing.getShowImageView() == 1) {
								ls.add(i);
							}
						}
						mHanlder.sendMessage(mHanlder.obtainMessage(0, ls));
					}
				});
		_Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ModelShouYeYongYaoTiXing curModelShouYeYongYaoTiXing = (ModelShouYeYongYaoTiXing) getList().get(
								index);
						// The row state is saved on the model before the plan and the database are
						// updated.
						curModelShouYeYongYaoTiXing.setChxTwo(isChecked ? 1 : 0);
						// 查找对应的用药方案及每日用药时间，更新当天的提醒开关
						ModelYongYaoFangAn curModel = null;
						String meiriyongyaoshijian = null;
						// A match needs both the daily time equal to this row's time and the
						// plan's medicine name equal to this row's name. Every match gets today's
						// reminder switch set. curModel and meiriyongyaoshijian keep only the last
						// match, and stay null when nothing matches.
						for (int i = 0; i < Constants.listFangAn.size(); i++) {
							ModelYongYaoFangAn modelYongYaoFangAn = Constants.listFangAn.get(i);
							List<ModelMeiRiYongYaoShiJian> list = modelYongYaoFangAn.getMeiRiYongYaoShiJianList();
							for (int j = 0; j < list.size(); j++) {
								ModelMeiRiYongYaoShiJian modelMeiRiYongYaoShiJian = list.get(j);
								if(curModelShouYeYongYaoTiXing.getMedicineDate().equals(modelMeiRiYongYaoShiJian.getMeiRiYongYaoShiJian())&&curModelShouYeYongYaoTiXing.getMedicineName().equals(modelYongYaoFangAn.getYaoPin())){
									modelMeiRiYongYaoShiJian.setTiXingKaiGuanToday(isChecked ? 1 : 0);
									curModel = modelYongYaoFangAn;
									meiriyongyaoshijian = modelMeiRiYongYaoShiJian.getMeiRiYongYaoShiJian();
								}
							}
						}
						
						// Final copies, needed because the anonymous QueryExecutor reads them when
						// it runs.
						final boolean checked = isChecked;
						final String shijian = meiriyongyaoshijian;
						final ModelYongYaoFangAn finalModel = curModel;
						DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
							@Override
							public void run(SQLiteDatabase db) {
								// When no plan matched, nothing is written to the database.
								if(finalModel != null){
									ContentValues values = new ContentValues();
									values.put("tiXingChxTwo", checked ? 1 : 0);
									//修改当前天的
									String whereClause = "tiXingMedicineId = ? AND " + "tiXingMeiRiYongYaoShiJian = ?";
									// The rows are chosen by the matched plan's medicine id and
									// the daily time. The number of rows updated is logged, and it
									// may be zero if the table has no such reminder.
									String[] whereArgs = new String[] { String.valueOf(finalModel.getYaoPinId()), String.valueOf(shijian) };
									int update = db.update("tiXing", values, whereClause, whereArgs);
									SMLog.i("修改提醒后,提醒表影响的个数: "+update);
								}
							}
						});
					}
				});

		//如果type等于0，则显示，否则隐藏
		if(type == 0){
			_Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view.setVisibility(View.VISIBLE);
			_Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view.setVisibility(View.VISIBLE);
		}else{
			// With type other than 0, users cannot toggle per-row confirmation, because the
			// checkbox is gone.
			_Holder.iv_shouye_yongyao_tixing_listview_item_top_left_view.setVisibility(View.GONE);
			_Holder.chx_shouye_yongyao_tixing_listview_item_middle_right_view.setVisibility(View.GONE);
		}
		
		// A newly inflated view is returned on every call.
		return view;
	}
}
