package com.norrifen.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.model.ModelWoDeXueTangYi;
import com.norrifen.adapter.base.AdapterBase;
import com.norrifen.utils.DensityUtil;
import com.norrifen.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Rows of addable meters: the meter picture (loaded from its address) and its name. The rows are
 * built in code.
 */
public class XueTangYiAdapter extends AdapterBase {
	public XueTangYiAdapter(Context pContext, List<ModelWoDeXueTangYi> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			int pad = DensityUtil.dp2px(getConetxt(), 12);
			LinearLayout row = new LinearLayout(getConetxt());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder.iv_image = new ImageView(getConetxt());
			holder.iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.addView(holder.iv_image, new LinearLayout.LayoutParams(DensityUtil.dp2px(getConetxt(), 56), DensityUtil.dp2px(getConetxt(), 56)));
			holder.tv_name = new TextView(getConetxt());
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
		ModelWoDeXueTangYi model = (ModelWoDeXueTangYi) getItem(position);
		holder.tv_name.setText(model.getName());
		holder.iv_image.setImageDrawable(null);
		String url = model.getImgUrl();
		if (url != null && !"".equals(url)) {
			ImageLoaderUtil.initImageLoader(getConetxt()).displayImage(url, holder.iv_image);
		}
		return convertView;
	}

	static class Holder {
		ImageView iv_image;
		TextView tv_name;
	}
}
