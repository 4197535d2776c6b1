/*
 * Shows a single shared progress dialog that displays a title, a horizontal bar, a percentage and
 * a count text. getInstance() lazily creates the shared object. progressDialog() inflates and
 * shows the dialog and caches its child views. setProgressDialog() updates those views.
 * cancelProgressBarDialog() closes the dialog, clears the cached views and resets the static flag
 * so the next progressDialog() call can show it again.
 */
package com.norrifen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.utils.Logger;

/**
 * 进度条对话框
 */
public class MyProgressBarDialog {

	public ProgressBar showbar = null;

	public Dialog dialog = null;
	

	/**
	 * MyProgressBarDialog的唯一实例
	 */
	public static MyProgressBarDialog mySelfDialog = null;

	// 标识进度条对话框是否正在显示 true 有 false 没有
	public static boolean isProgressBar = false;

	public static MyProgressBarDialog getInstance() {
		if (mySelfDialog == null) {
			mySelfDialog = new MyProgressBarDialog();
		}
		return mySelfDialog;
	}

	public TextView title_txt;
	public ProgressBar progressBar;
	public TextView progress_percentage;
	public TextView upload_sum;

	/**
	 * 进度条对话框
	 * 
	 * @param context
	 */
	public void progressDialog(Context context) {

		// While the static flag is true, further calls do nothing, even if they pass a different
		// Context.
		if (!isProgressBar) {
			isProgressBar = true;
			// Any dialog left over is dismissed before a new one replaces it.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			View dialogView = View.inflate(context,
					R.layout.myprogressbardailog, null);
			dialog = new Dialog(context);
			dialog.setContentView(dialogView);
			title_txt = (TextView) dialogView.findViewById(R.id.title_txt);
			progressBar = (ProgressBar) dialogView
					.findViewById(R.id.progress_horizontal);
			progress_percentage = (TextView) dialogView
					.findViewById(R.id.progress_percentage);
			upload_sum = (TextView) dialogView
					.findViewById(R.id.uplaodpage_pagesum);
			// Colour 0 is fully transparent, so only the inflated layout's own background is
			// drawn.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * progressDialog() must have run first, and cancelProgressBarDialog() not since; otherwise
	 * these view fields are null.
	 */
	public void setProgressDialog(String percentage,
			String uploadAndSum, int progressInt) {
		Logger.log(MyProgressBarDialog.class, percentage + "==="
				+ uploadAndSum + "-----" + progressInt);
		// Throws if called before progressDialog() or after cancelProgressBarDialog(), because
		// these fields are null then.
		progressBar.setProgress(progressInt);
		progress_percentage.setText(percentage);
		upload_sum.setText(uploadAndSum);
	}

	public void cancelProgressBarDialog() {
		// Only an existing dialog resets the flag. Calling this twice is harmless.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
			title_txt = null;
			progressBar = null;
			progress_percentage = null;
			upload_sum = null;
			isProgressBar = false;
		}
	}

}
