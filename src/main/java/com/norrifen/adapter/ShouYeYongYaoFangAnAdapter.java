/*
 * Adapter that draws ModelYongYaoFangAn records as rows. Each row has a left icon picked from the
 * first character of the item's yaoPinId, the yaoPin text, a prescription-time line built from
 * chuFangRiQi and a fixed forward icon on the right. Views are cached in a Holder stored in the
 * row's tag, so recycled rows skip inflation and lookup. The row icon, text and right arrow are
 * reset on every bind, so recycled rows never keep stale content.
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
import com.norrifen.model.ModelYongYaoFangAn;

import java.util.List;

public class ShouYeYongYaoFangAnAdapter extends AdapterBase {
	
	public ShouYeYongYaoFangAnAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder = null;
		if (convertView == null) {
			_Holder = new Holder();
			convertView = LayoutInflater.from(getConetxt())
					.inflate(R.layout.layout_shouye_yongyao_fangan_listview_item, null);
			
			_Holder.iv_shouye_yongyao_fangan_listview_item_left = (ImageView)convertView.findViewById(R.id.iv_shouye_yongyao_fangan_listview_item_left);
			_Holder.tv_shouye_yongyao_fangan_listview_item_name = (TextView)convertView.findViewById(R.id.tv_shouye_yongyao_fangan_listview_item_name);
			_Holder.tv_shouye_yongyao_fangan_listview_item_chufang_data = (TextView)convertView.findViewById(R.id.tv_shouye_yongyao_fangan_listview_item_chufang_data);
			_Holder.iv_shouye_yongyao_fangan_listview_item_right = (ImageView)convertView.findViewById(R.id.iv_shouye_yongyao_fangan_listview_item_right);
			
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		ModelYongYaoFangAn modelShouYeYongYaoFangAn = (ModelYongYaoFangAn)getList().get(position);
		String yaoPinId = modelShouYeYongYaoFangAn.getYaoPinId();
		// This is the default icon for a null or empty id, or for one starting with anything other
		// than 2, 3 or 4. Prefix "1" picks the same icon explicitly. For example, "3021" gives
		// icon_jiangyayao and "5001" falls back to this default.
		int iconResId = R.drawable.icon_koufujiangtangyao;
		if(yaoPinId != null && !"".equals(yaoPinId))
		{
			// Only the first character is tested, so "1" and "19" both match here.
			if(yaoPinId.startsWith("1"))
			{
				iconResId = R.drawable.icon_koufujiangtangyao;
			}
			else if (yaoPinId.startsWith("2"))
			{
				iconResId = R.drawable.icon_zhushejiangtangyao;
			}
			else if (yaoPinId.startsWith("3"))
			{
				iconResId = R.drawable.icon_jiangyayao;
			}
			else if (yaoPinId.startsWith("4"))
			{
				iconResId = R.drawable.icon_jiangzhiyao;
			}
		}
		_Holder.iv_shouye_yongyao_fangan_listview_item_left.setImageResource(iconResId);
		_Holder.tv_shouye_yongyao_fangan_listview_item_name.setText(modelShouYeYongYaoFangAn.getYaoPin());
		// The date is joined to a fixed label. If getChuFangRiQi returns null, Java string joining
		// shows the text "null" after the label.
		_Holder.tv_shouye_yongyao_fangan_listview_item_chufang_data.setText("处方时间: " + modelShouYeYongYaoFangAn.getChuFangRiQi());
		_Holder.iv_shouye_yongyao_fangan_listview_item_right.setImageResource(R.drawable.icon_forward);
		return convertView;
	}
	
	static class Holder {
		ImageView iv_shouye_yongyao_fangan_listview_item_left;
		TextView tv_shouye_yongyao_fangan_listview_item_name;
		TextView tv_shouye_yongyao_fangan_listview_item_chufang_data;
		ImageView iv_shouye_yongyao_fangan_listview_item_right;
	}
}
