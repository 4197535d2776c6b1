/*
 * Adapts a list of ModelMeiRiYongYaoShiJian items into rows showing each item's time text and a
 * checkbox mirroring its TiXingKaiGuan flag. Toggling the checkbox writes 1 or 0 straight back
 * into the item in the list.
 */
package com.norrifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.adapter.base.AdapterBase;
import com.norrifen.model.ModelMeiRiYongYaoShiJian;

import java.util.List;

public class MeiRiYongYaoShiJianAdapter extends AdapterBase
{

	public MeiRiYongYaoShiJianAdapter(Context conetxt, List llist)
	{
		super(conetxt, llist);
	}

	public View getView(final int index, View view, ViewGroup parent) {
		// Each call inflates a new row, ignoring any recycled view passed in.
		view = LayoutInflater.from(getConetxt()).inflate(R.layout.layout_mei_ri_yong_yao_shi_jian_listview_item, null);
		TextView tv_mei_ri_yong_yao_shi_jian_value = (TextView)view.findViewById(R.id.tv_mei_ri_yong_yao_shi_jian_value);
		CheckBox chx_mei_ri_yong_yao_shi_jian = (CheckBox)view.findViewById(R.id.chx_mei_ri_yong_yao_shi_jian);
		ModelMeiRiYongYaoShiJian modelMeiTianYongYaoShiJian = ((ModelMeiRiYongYaoShiJian)(getList().get(index)));
		tv_mei_ri_yong_yao_shi_jian_value.setText(modelMeiTianYongYaoShiJian.getMeiRiYongYaoShiJian());
		// Any nonzero flag shows as checked; a stored 2 displays checked and becomes 1 if toggled
		// off then on.
		chx_mei_ri_yong_yao_shi_jian.setChecked(modelMeiTianYongYaoShiJian.getTiXingKaiGuan() == 0 ? false : true);
		// Attached after setChecked, so setting the initial state does not fire this listener and
		// write back.
		chx_mei_ri_yong_yao_shi_jian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
			{
				// Uses the captured index to update the list item in place.
				if(flag)
					((ModelMeiRiYongYaoShiJian)getList().get(index)).setTiXingKaiGuan(1);
				else
					((ModelMeiRiYongYaoShiJian)getList().get(index)).setTiXingKaiGuan(0);
			}
		}
);
		return view;
	}
}
