/*
 * Backs a list of weight records in which each ModelTiZhongXianShi row is drawn with one of two
 * layouts chosen by its getType value. Type 0 inflates the gray layout and shows getData, and type
 * 1 inflates the white layout and shows getWeight with a kg suffix. getView asks getItemViewType
 * for the type, then either builds a holder and tags it on the new row or reads it back from a
 * recycled row, and finally fills the one text view that type owns.
 */
package com.norrifen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.model.ModelTiZhongXianShi;

import java.util.List;

public class TiZhongAdaptaer extends BaseAdapter {
	private Context mContext;
	/**
	 * Every adapter method reads this raw list and casts each element to ModelTiZhongXianShi, so
	 * it must hold only that type.
	 */
	private List mList;

	public TiZhongAdaptaer(Context pContext, List pList) {
		this.mContext = pContext;
		this.mList = pList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ModelTiZhongXianShi model = (ModelTiZhongXianShi) mList.get(position);
		return model.getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderOne _HolderOne = null;
		HolderTwo _HolderTwo = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				_HolderOne = new HolderOne();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ti_zhong_gray_activity, null);
				_HolderOne.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
				convertView.setTag(_HolderOne);
				break;
			case 1:
				_HolderTwo = new HolderTwo();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_ti_zhong_white_activity, null);
				_HolderTwo.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
				convertView.setTag(_HolderTwo);
				break;
			}
		} else {
			switch (type) {
			case 0:
				_HolderOne = (HolderOne) convertView.getTag();
				break;
			case 1:
				_HolderTwo = (HolderTwo) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0:
			ModelTiZhongXianShi modelOne = (ModelTiZhongXianShi) mList.get(position);
			_HolderOne.tv_data.setText(modelOne.getData());
			break;
		case 1:
			ModelTiZhongXianShi modelTwo = (ModelTiZhongXianShi) mList.get(position);
			// String concatenation appends the unit, so a weight of 65.5 becomes the text 65.5kg.
			_HolderTwo.tv_weight.setText(modelTwo.getWeight() + "kg");
			break;
		}
		return convertView;
	}

	static class HolderOne {
		TextView tv_data;// 日期
		TextView tv_weight;// 体重
		int type;
	}

	static class HolderTwo {
		TextView tv_data;// 日期
		TextView tv_weight;// 体重
		int type;
	}
}
