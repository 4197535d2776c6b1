package com.norrifen.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.model.ModelWoDeXueTangYi;
import com.norrifen.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Rows of addable meters: the meter picture (loaded from its address) and its name. The rows are
 * built in code.
 */
public class XueTangYiAdapter extends BaseAdapter {
	private Context mContext;
	private List<ModelWoDeXueTangYi> mList;

	public XueTangYiAdapter(Context pContext, List<ModelWoDeXueTangYi> pList) {
		this.mContext = pContext;
		this.mList = pList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			int pad = dp(12);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder.iv_image = new ImageView(mContext);
			holder.iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.addView(holder.iv_image, new LinearLayout.LayoutParams(dp(56), dp(56)));
			holder.tv_name = new TextView(mContext);
			holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = pad;
			row.addView(holder.tv_name, lp);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ModelWoDeXueTangYi model = mList.get(position);
		holder.tv_name.setText(model.getName());
		holder.iv_image.setImageDrawable(null);
		String url = model.getImgUrl();
		if (url != null && !"".equals(url)) {
			ImageLoaderUtil.initImageLoader(mContext).displayImage(url, holder.iv_image);
		}
		return convertView;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				mContext.getResources().getDisplayMetrics());
	}

	static class Holder {
		ImageView iv_image;
		TextView tv_name;
	}
}
