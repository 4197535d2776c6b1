/*
 * Adapter that draws each Medicine in the AdapterBase list as a row with its name and a dimmed
 * forward arrow. getView reuses recycled rows through a Holder kept in the view's tag, so
 * findViewById runs only when a row is first inflated. Recycled rows are then only rebound with
 * new data.
 */
package com.norrifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.adapter.base.AdapterBase;
import com.norrifen.entities.Medicine;

import java.util.List;

public class AddNewMedicineAdapter extends AdapterBase {
	
	public AddNewMedicineAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder = null;
		// A null convertView means no recycled row is available. Otherwise its tag already holds
		// the Holder created here.
		if (convertView == null) {
			_Holder = new Holder();
			convertView = LayoutInflater.from(getConetxt())
					.inflate(R.layout.layout_add_new_medicine_listview_item, null);
			
			_Holder.iv_forward = (ImageView)convertView.findViewById(R.id.iv_forward);
			_Holder.tv_add_new_medicine_item_name = (TextView)convertView.findViewById(R.id.tv_add_new_medicine_item_name);
			
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		// The list must hold Medicine objects. Any other type throws ClassCastException here.
		Medicine medicine = (Medicine)getList().get(position);
		_Holder.tv_add_new_medicine_item_name.setText(medicine.name);
		// setAlpha(int) takes 0 to 255, so 100 makes the arrow about 39% opaque.
		_Holder.iv_forward.setAlpha(100);
		return convertView;
	}
	
	static class Holder {
		ImageView iv_forward;
		TextView tv_add_new_medicine_item_name;
	}
}
