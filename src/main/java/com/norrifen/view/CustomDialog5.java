/*
 * Builds a dialog from the customer_dialog5 layout that shows two text lines and up to two
 * buttons, and cannot be cancelled. The Builder setters only store strings and DialogInterface
 * listeners. Nothing touches a view until create(), which inflates the layout, writes both texts,
 * shows or removes each button depending on whether its text was set, and connects taps to the
 * stored listeners.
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

/**
 * Adds nothing to Dialog; Builder.create() builds it with the mydialog2 theme.
 */
public class CustomDialog5 extends Dialog {

	public CustomDialog5(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog5(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title, titleTop, positiveButtonText, negativeButtonText;
		/**
		 * These are package-private so the anonymous click handlers in create() can read them. If
		 * a button has text but a null listener, the button stays visible but has no click
		 * handler.
		 */
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// Looks up the resource through the builder's Context right away. A later call to
			// either setTitle overload overwrites it.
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

		/**
		 * Stores the text and the listener as a pair, so calling either overload again replaces
		 * both.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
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

		public CustomDialog5 create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog5 dialog = new CustomDialog5(context,
					R.style.mydialog2);
			// The back key cannot close this dialog. The button handlers only forward to the
			// listeners, so closing it is the listener's job.
			dialog.setCancelable(false);
			View layout = inflater.inflate(R.layout.customer_dialog5, null);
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
									// Hands over the final dialog captured from create(), with
									// BUTTON_POSITIVE as the button id; the tapped View is
									// ignored.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}

							});
				}
			} else {
				// GONE removes the button from the layout, so it takes up no space.
				layout.findViewById(R.id.dialog_ok_btn).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.dialog_cancel_btn))
						.setText(negativeButtonText);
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
			// The dialog is returned without being shown; the caller must call show().
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
