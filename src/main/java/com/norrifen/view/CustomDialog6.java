/*
 * Builds a dialog from the customer_dialog6 layout, themed with mydialog2, that cannot be
 * cancelled. The Builder collects a top line, a title, and the texts and listeners for the two
 * buttons. create() then binds them in one pass. A button whose text was never set is hidden, and
 * a button tap calls its listener with this dialog and the matching DialogInterface button
 * constant.
 */
package com.norrifen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrifen.R;

public class CustomDialog6 extends Dialog {

	public CustomDialog6(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog6(Context context) {
		super(context);
	}

	/**
	 * Each create() call inflates a new layout and builds a new dialog from the current field
	 * values. One builder can therefore produce several dialogs.
	 */
	public static class Builder {
		private Context context;
		private String title, titleTop, positiveButtonText, negativeButtonText;
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// getText reads the resource at call time, so the Context passed to the Builder must
			// already be usable.
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setTitleTop(String titleTop) {
			this.titleTop = titleTop;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			// A null text here causes create() to hide the OK button, even if a listener was
			// given.
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog6 create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog6 dialog = new CustomDialog6(context,
					R.style.mydialog2);
			// The dialog cannot be cancelled, so only the caller's listener code can close it, for
			// example by calling dismiss() on the dialog it receives.
			dialog.setCancelable(false);
			View layout = inflater.inflate(R.layout.customer_dialog6, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.dialog_title_tv_top)).setText(titleTop);
			((TextView) layout.findViewById(R.id.dialog_title_tv)).setText(title);
			
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.dialog_ok_btn))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.dialog_ok_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Captures the final dialog, so the listener gets the same
									// instance that create() returns.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}

							});
				}
			} else {
				// Without positive text the OK button is removed completely rather than left
				// blank.
				layout.findViewById(R.id.dialog_ok_btn).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.dialog_cancel_btn))
						.setText(negativeButtonText);
				// Gets the same handling as the OK button, but reports BUTTON_NEGATIVE.
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.dialog_cancel_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}

							});
				}
			} else {
				layout.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
			}
			// Makes the layout, with all texts and listeners already bound, the dialog's content.
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
