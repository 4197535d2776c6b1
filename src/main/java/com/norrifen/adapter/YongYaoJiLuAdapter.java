/*
 * Lists medication-taking records (ModelYongYaoJiLu) with one recycled layout per row, which holds
 * three parts: a date header with weekday, the time, and a medicine line with an icon, name, dose
 * and unit. getView reuses the Holder tagged on recycled rows and fills every part from the
 * record. It then hides the header unless the row starts a new date compared with the item above
 * it. The icon is picked by the first character of the medicine id from four bitmaps decoded once
 * per adapter instance.
 */
package com.norrifen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.adapter.base.AdapterBase;
import com.norrifen.model.ModelYongYaoJiLu;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.MedicineUtil;

import java.util.List;

public class YongYaoJiLuAdapter extends AdapterBase {
	/**
	 * Decoded in field initializers, which Java runs after super(context, list) returns, so
	 * getConetxt() is called only after the base constructor has run; the four bitmaps are shared
	 * by every row.
	 */
	private Bitmap mBitmapKFJTY = BitmapFactory.decodeResource(
			getConetxt().getResources(), R.drawable.icon_koufujiangtangyao);
	private Bitmap mBitmapZSJTY = BitmapFactory.decodeResource(getConetxt()
			.getResources(), R.drawable.icon_zhushejiangtangyao);
	private Bitmap mBitmapJYY = BitmapFactory.decodeResource(getConetxt()
			.getResources(), R.drawable.icon_jiangyayao);
	private Bitmap mBtimapJZY = BitmapFactory.decodeResource(getConetxt()
			.getResources(), R.drawable.icon_jiangzhiyao);

	public YongYaoJiLuAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			_Holder = new Holder();
			convertView = LayoutInflater.from(getConetxt()).inflate(
					R.layout.layout_yong_yao_ji_lu_list_view_item, null);
			_Holder.relayout_yongyaojilu_top = (RelativeLayout) convertView
					.findViewById(R.id.relayout_yongyaojilu_top);
			_Holder.tv_yongyaojilu_top_date = (TextView) convertView
					.findViewById(R.id.tv_yongyaojilu_top_date);
			_Holder.tv_yongyaojilu_top_week = (TextView) convertView
					.findViewById(R.id.tv_yongyaojilu_top_week);
			_Holder.relayout_yongyaojilu_middle = (RelativeLayout) convertView
					.findViewById(R.id.relayout_yongyaojilu_middle);
			_Holder.tv_yongyaojilu_middle_time = (TextView) convertView
					.findViewById(R.id.tv_yongyaojilu_middle_time);
			_Holder.iv_yongyaojilu_bottom = (ImageView) convertView
					.findViewById(R.id.iv_yongyaojilu_bottom);
			_Holder.tv_yongyaojilu_bottom_yao_min = (TextView) convertView
					.findViewById(R.id.tv_yongyaojilu_bottom_yao_min);
			_Holder.iv_yongyaojilu_bottom_yao_quantity = (TextView) convertView
					.findViewById(R.id.iv_yongyaojilu_bottom_yao_quantity);
			_Holder.tv_yongyaojilu_bottom_yao_unit = (TextView) convertView
					.findViewById(R.id.tv_yongyaojilu_bottom_yao_unit);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		ModelYongYaoJiLu modelYongYaoJiLu = (ModelYongYaoJiLu) getList().get(
				position);
		_Holder.tv_yongyaojilu_top_date.setText(modelYongYaoJiLu
				.getYongYaoTakeDate());
		_Holder.tv_yongyaojilu_top_week.setText(DateTools
				.getChinaDayOfWeek(modelYongYaoJiLu.getYongYaoTakeDate()));
		_Holder.tv_yongyaojilu_middle_time.setText(modelYongYaoJiLu
				.getYongYaoTakeTime());
		String str = modelYongYaoJiLu.getYongYaoMedicineId();
		// Only ids starting with 1 to 4 set a bitmap, so an id starting with 2 shows mBitmapZSJTY.
		// Any other prefix, including an empty id, sets none, so a recycled row keeps the image it
		// showed before.
		if (str.startsWith("1")) {
			_Holder.iv_yongyaojilu_bottom.setImageBitmap(mBitmapKFJTY);
		} else if (str.startsWith("2")) {
			_Holder.iv_yongyaojilu_bottom.setImageBitmap(mBitmapZSJTY);
		} else if (str.startsWith("3")) {
			_Holder.iv_yongyaojilu_bottom.setImageBitmap(mBitmapJYY);
		} else if (str.startsWith("4")) {
			_Holder.iv_yongyaojilu_bottom.setImageBitmap(mBtimapJZY);
		}
		_Holder.tv_yongyaojilu_bottom_yao_min.setText(modelYongYaoJiLu
				.getYongYaoMedicineName());
		_Holder.iv_yongyaojilu_bottom_yao_quantity.setText(modelYongYaoJiLu
				.getYongYaoQuantity() + "");
		_Holder.tv_yongyaojilu_bottom_yao_unit.setText(MedicineUtil
				.getYaoPinUnit(modelYongYaoJiLu.getYongYaoMedicineId()));
		// The header is reset to GONE first because the row may be recycled from one that showed
		// it.
		_Holder.relayout_yongyaojilu_top.setVisibility(View.GONE);
		String _TakeDate = modelYongYaoJiLu.getYongYaoTakeDate();
		Boolean _IsShow = false;
		if (position > 0) {
			ModelYongYaoJiLu preModelYongYaoJiLu = (ModelYongYaoJiLu) getItem(position - 1);
			String takeDateLast = preModelYongYaoJiLu.getYongYaoTakeDate();
			_IsShow = !_TakeDate.equals(takeDateLast);
		}
		// The header shows on the first row and wherever the date differs from the previous
		// item's: dates A, A, B give headers at positions 0 and 2 only. The list must therefore be
		// grouped by date for each date to get a single header.
		if (_IsShow || position == 0) {
			_Holder.relayout_yongyaojilu_top.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the views found once at inflation, so recycled rows skip findViewById.
	 */
	static class Holder {
		RelativeLayout relayout_yongyaojilu_top;
		TextView tv_yongyaojilu_top_date;// 日期
		TextView tv_yongyaojilu_top_week;// 星期

		RelativeLayout relayout_yongyaojilu_middle;
		TextView tv_yongyaojilu_middle_time;// 时间

		ImageView iv_yongyaojilu_bottom;// 吃药情况图片
		TextView tv_yongyaojilu_bottom_yao_min;// 药名
		TextView iv_yongyaojilu_bottom_yao_quantity;// 剂量
		TextView tv_yongyaojilu_bottom_yao_unit;// 单位
	}
}
