/*
 * Shows each ModelYongYaoFangAn from the base class list as a row with the medicine name, the dose
 * and the unit that MedicineUtil.getYaoPinUnit returns for the medicine id, with the check box
 * ticked. It inflates the same item layout as TianJiaJiLuChangYongYaoWuAdapter but leaves iv_view
 * untouched. Every getView call inflates a fresh view and ignores convertView.
 */
package com.norrifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.adapter.base.AdapterBase;
import com.norrifen.model.ModelYongYaoFangAn;
import com.norrifen.utils.MedicineUtil;

import java.util.List;

public class TianJiaJiLuLinShiYaoWuAdapter extends AdapterBase{
	public TianJiaJiLuLinShiYaoWuAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(getConetxt()).inflate(R.layout.layout_tian_jia_ji_lu_lin_shi_yao_wu_listview_item, null);
		CheckBox chx_tianjiajilu = (CheckBox) view.findViewById(R.id.chx_tianjiajilu);
		TextView tv_tianjiajilu_medicine_name = (TextView) view.findViewById(R.id.tv_tianjiajilu_medicine_name);
		TextView tv_tianjiajilu_quantity = (TextView) view.findViewById(R.id.tv_tianjiajilu_quantity);
		TextView tv_tianjiajilu_unit = (TextView) view.findViewById(R.id.tv_tianjiajilu_unit);
		ImageView iv_view = (ImageView) view.findViewById(R.id.iv_view);
		ModelYongYaoFangAn modelYongYaoFangAn = (ModelYongYaoFangAn) getList().get(position);
		tv_tianjiajilu_medicine_name.setText(modelYongYaoFangAn.getYaoPin());
		tv_tianjiajilu_quantity.setText(modelYongYaoFangAn.getJiLiang()+"");
		tv_tianjiajilu_unit.setText(MedicineUtil.getYaoPinUnit(modelYongYaoFangAn.getYaoPinId()));
		// Set on every call because each row is newly inflated, so every row in this list starts
		// out ticked.
		chx_tianjiajilu.setChecked(true);
		return view;
	}

}
