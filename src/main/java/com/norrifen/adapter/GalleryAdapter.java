package com.norrifen.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.entities.ImageContent;
import com.norrifen.adapter.base.AdapterBase;
import com.norrifen.utils.DensityUtil;
import com.norrifen.utils.ImageLoaderUtil;

import java.util.List;

/**
 * Cells of a message's picture grid: the picture (loaded from its path) and its caption. The
 * cells are built in code.
 */
public class GalleryAdapter extends AdapterBase {
	public GalleryAdapter(Context pContext, List<ImageContent> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			int pad = DensityUtil.dp2px(getConetxt(), 4);
			LinearLayout cell = new LinearLayout(getConetxt());
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(pad, pad, pad, pad);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder.iv_image = new ImageView(getConetxt());
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.iv_image, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getConetxt(), 120)));
			holder.tv_desc = new TextView(getConetxt());
			holder.tv_desc.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.addView(holder.tv_desc, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageContent image = (ImageContent) getItem(position);
		String desc = image.getImageDesc();
		holder.tv_desc.setText(desc == null ? "" : desc);
		holder.tv_desc.setVisibility(desc == null || "".equals(desc) ? View.GONE : View.VISIBLE);
		holder.iv_image.setImageDrawable(null);
		String path = image.getImagePath();
		if (path != null && !"".equals(path)) {
			ImageLoaderUtil.initImageLoader(getConetxt()).displayImage(path, holder.iv_image);
		}
		return convertView;
	}

	static class Holder {
		ImageView iv_image;
		TextView tv_desc;
	}
}
