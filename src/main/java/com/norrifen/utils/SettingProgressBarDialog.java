/*
 * Holds one shared Dialog that shows a titled progress layout. Callers get the instance from
 * getInstance and build the dialog with createProgressDialog. showDialog and cancelDialog then act
 * on whichever dialog was built last.
 */
package com.norrifen.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.R;

public class SettingProgressBarDialog {
	public static SettingProgressBarDialog mySelfDialog = null;
	public Dialog dialog = null;
	public TextView  progress_percentage;
	public ProgressBar progressBar;
	public ProgressBar showbar = null;
	public TextView  upload_sum;
	public static boolean isProgressBar = false;
	public TextView title_txt;

	/**
	 * Creates the shared instance on first use; later calls return the same object.
	 */
	public static SettingProgressBarDialog getInstance() {
		if (mySelfDialog==null) {
			mySelfDialog = new SettingProgressBarDialog();
		}
		return mySelfDialog;
	}
	
	/**
	 * 根据提示，显示一个动画方格
	 * */
	public Dialog createProgressDialog(Context context,String pString){
		
		//渲染动作
		View view = View.inflate(context, R.layout.settingprogressbardailog, null);
		
		// Each call replaces the stored dialog without cancelling the previous one, so show and
		// cancel reach only the newest.
		dialog = new Dialog(context);
		
		dialog.setContentView(view);
		
		title_txt = (TextView) view.findViewById(R.id.title_txt_setting);
		
		title_txt.setText(pString);
		
		// A transparent window background lets the inflated layout define the visible shape.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}
	
	/**
	 * 显示对话框
	 * */
	public void showDialog(){
		// Before createProgressDialog has run this does nothing.
		if (null != dialog) {
			dialog.show();
		}
	}
	
	/**
	 * 取消显示对话框
	 * */
    public void cancelDialog(){
		if (null != dialog) {
			dialog.cancel();
		}
	}
}
