/*
 * Lists medication-taking records as a flat sequence of three row kinds chosen by each
 * ModelYongYaoJiLu's getType: 0 is a date header with weekday, 1 is a time line, and 2 is a
 * medicine line with icon, name, dose and unit. getView inflates a type-specific layout and tags
 * the matching holder on a new row, or reads that holder back from a recycled row, then fills only
 * the views of that type. Unlike YongYaoJiLuAdapter, which hides headers by comparing neighbouring
 * dates, here the header and time rows are separate list entries, and their order in the list sets
 * the grouping.
 */
package com.norrifen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.model.ModelYongYaoJiLu;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.MedicineUtil;

import java.util.List;

public class YongYaoJiLuAdapter2 extends BaseAdapter {
	private Context mContext;
	private List mList;
	private Bitmap mBitmapKFJTY;
	private Bitmap mBitmapZSJTY;
	private Bitmap mBitmapJYY;
	private Bitmap mBtimapJZY;

	public YongYaoJiLuAdapter2(Context pContext, List pList) {
		this.mContext = pContext;
		this.mList = pList;
		// Decoded once in the constructor, after mContext is assigned, and shared by every
		// medicine row.
		mBitmapKFJTY = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_koufujiangtangyao);
		mBitmapZSJTY = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_zhushejiangtangyao);
		mBitmapJYY = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_jiangyayao);
		mBtimapJZY = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_jiangzhiyao);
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
	public int getViewTypeCount() {
		// Must match the types getType can return, 0 to 2. The list keeps a separate recycle pool
		// per type, so a recycled convertView carries the holder class of its own type, which is
		// what makes the casts below hold. A type outside this range creates no holder and leaves
		// all three null.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return ((ModelYongYaoJiLu) mList.get(position)).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderOne _HolderOne = null;
		HolderTwo _HolderTwo = null;
		HolderThree _HolderThree = null;

		// Computed once and used by all three switches, so inflation, holder lookup and binding
		// agree on the layout.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				_HolderOne = new HolderOne();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_yong_yao_ji_lu_list_view_item1, null);
				_HolderOne.tv_yongyaojilu_top_date = (TextView) convertView.findViewById(R.id.tv_yongyaojilu_top_date);
				_HolderOne.tv_yongyaojilu_top_week = (TextView) convertView.findViewById(R.id.tv_yongyaojilu_top_week);
				convertView.setTag(_HolderOne);
				break;
			case 1:
				_HolderTwo = new HolderTwo();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_yong_yao_ji_lu_list_view_item2, null);
				_HolderTwo.tv_yongyaojilu_middle_time = (TextView) convertView.findViewById(R.id.tv_yongyaojilu_middle_time);
				convertView.setTag(_HolderTwo);
				break;
			case 2:
				_HolderThree = new HolderThree();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_yong_yao_ji_lu_list_view_item3, null);
				_HolderThree.iv_yongyaojilu_bottom = (ImageView) convertView.findViewById(R.id.iv_yongyaojilu_bottom);
				_HolderThree.tv_yongyaojilu_bottom_yao_min = (TextView) convertView.findViewById(R.id.tv_yongyaojilu_bottom_yao_min);
				_HolderThree.tv_yongyaojilu_bottom_yao_cha = (TextView) convertView.findViewById(R.id.tv_yongyaojilu_bottom_yao_cha);
				_HolderThree.iv_yongyaojilu_bottom_yao_quantity = (TextView) convertView.findViewById(R.id.iv_yongyaojilu_bottom_yao_quantity);
				_HolderThree.tv_yongyaojilu_bottom_yao_unit = (TextView) convertView.findViewById(R.id.tv_yongyaojilu_bottom_yao_unit);
				convertView.setTag(_HolderThree);
				break;
			}
		} else {
			// The cast relies on convertView coming from the same type's recycle pool; a view of
			// another type would carry a different holder class.
			switch (type) {
			case 0:
				_HolderOne = (HolderOne) convertView.getTag();
				break;
			case 1:
				_HolderTwo = (HolderTwo) convertView.getTag();
				break;
			case 2:
				_HolderThree = (HolderThree) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0:
			ModelYongYaoJiLu modelOne = (ModelYongYaoJiLu) mList.get(position);
			_HolderOne.tv_yongyaojilu_top_date.setText(modelOne.getYongYaoTakeDate());
			_HolderOne.tv_yongyaojilu_top_week.setText(DateTools.getChinaDayOfWeek2(modelOne.getYongYaoTakeDate()));
			break;
		case 1:
			ModelYongYaoJiLu modelTwo = (ModelYongYaoJiLu) mList.get(position);
			_HolderTwo.tv_yongyaojilu_middle_time.setText(modelTwo.getYongYaoTakeTime());
			break;
		case 2:
			ModelYongYaoJiLu modelThree = (ModelYongYaoJiLu) mList.get(position);
			String str = modelThree.getYongYaoMedicineId();
			// The icon is chosen by the first character of the medicine id, 1 to 4, so an id
			// starting with 3 shows mBitmapJYY. Other prefixes set nothing, so a recycled row
			// keeps its previous image.
			if (str.startsWith("1")) {
				_HolderThree.iv_yongyaojilu_bottom.setImageBitmap(mBitmapKFJTY);
			} else if (str.startsWith("2")) {
				_HolderThree.iv_yongyaojilu_bottom.setImageBitmap(mBitmapZSJTY);
			} else if (str.startsWith("3")) {
				_HolderThree.iv_yongyaojilu_bottom.setImageBitmap(mBitmapJYY);
			} else if (str.startsWith("4")) {
				_HolderThree.iv_yongyaojilu_bottom.setImageBitmap(mBtimapJZY);
			}
			_HolderThree.tv_yongyaojilu_bottom_yao_min.setText(modelThree.getYongYaoMedicineName());
			// The empty-string concatenation makes the dose a String for setText.
			_HolderThree.iv_yongyaojilu_bottom_yao_quantity.setText(modelThree.getYongYaoQuantity() + "");
			_HolderThree.tv_yongyaojilu_bottom_yao_unit.setText(MedicineUtil.getYaoPinUnit(modelThree.getYongYaoMedicineId()));
			break;
		}

		return convertView;
	}

	/**
	 * Each holder caches the views looked up once per inflated row, and each type's row carries
	 * only its own holder as its tag.
	 */
	static class HolderOne {
		TextView tv_yongyaojilu_top_date;// 日期
		TextView tv_yongyaojilu_top_week;// 星期
	}

	static class HolderTwo {
		TextView tv_yongyaojilu_middle_time;// 时间
	}

	static class HolderThree {
		ImageView iv_yongyaojilu_bottom;// 吃药情况图片
		TextView tv_yongyaojilu_bottom_yao_min;// 药名
		TextView iv_yongyaojilu_bottom_yao_quantity;// 剂量
		TextView tv_yongyaojilu_bottom_yao_cha;// ×
		TextView tv_yongyaojilu_bottom_yao_unit;// 单位
	}
}
