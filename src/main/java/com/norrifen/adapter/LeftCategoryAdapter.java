/*
 * Adapter for a menu list in which each ModelMenuFragment item supplies a drawable resource id and
 * a name for its row. New rows are inflated and their two views cached in a Holder stored as the
 * view's tag. Recycled rows take the Holder back from the tag and are only rebound, which avoids
 * repeated findViewById calls while scrolling.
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
import com.norrifen.entities.ModelMenuFragment;

import java.util.List;

public class LeftCategoryAdapter extends AdapterBase {
	
	public LeftCategoryAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder _Holder = null;
		// Every row made here gets a Holder tag, so the cast in the else branch holds only while
		// this adapter alone supplies these rows.
		if(convertView==null){
			convertView = LayoutInflater.from(getConetxt()).inflate(R.layout.menu_fragment_listview_item, null);
			_Holder = new Holder();
			_Holder.iv_menu_fragment_listview_item = (ImageView)convertView.findViewById(R.id.iv_menu_fragment_listview_item);
			_Holder.tv_menu_fragment_listview_item = (TextView)convertView.findViewById(R.id.tv_menu_fragment_listview_item);
			convertView.setTag(_Holder);
		}else{
			_Holder = (Holder) convertView.getTag();
		}
		
		// getIcon must return a drawable resource id. The item is fetched and cast separately for
		// the icon and for the name.
		_Holder.iv_menu_fragment_listview_item.setImageResource(((ModelMenuFragment)getList().get(position)).getIcon());
		_Holder.tv_menu_fragment_listview_item.setText(((ModelMenuFragment)getList().get(position)).getName());
		return convertView;
	}
	
	/**
	 * Not static, so each Holder keeps a reference to its enclosing adapter.
	 */
	class Holder
	{
		ImageView iv_menu_fragment_listview_item;
		TextView tv_menu_fragment_listview_item;
	}
}
