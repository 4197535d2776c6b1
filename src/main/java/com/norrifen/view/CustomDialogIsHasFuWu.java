/*
 * Builds a dialog from the customer_dialog_ishasfuwu layout that asks one question and offers two
 * tappable answers. The Builder stores a title and two text/listener pairs. create() writes the
 * title into the hint view and sets up the yes and no TextViews. Unlike the numbered dialogs, this
 * one uses the mydialog style and keeps Dialog's default cancelable behaviour.
 */
package com.norrifen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.R;

/**
 * 自定义dialog,分别对应标题和正文
 */
public class CustomDialogIsHasFuWu extends Dialog {

	public CustomDialogIsHasFuWu(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialogIsHasFuWu(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		/**
		 * Used only to resolve string resources and to get the LayoutInflater in create().
		 */
		private Context context;
		private String title, positiveButtonText, negativeButtonText;
		/**
		 * These are DialogInterface listeners, inherited through Dialog. A null value leaves the
		 * matching answer visible but unresponsive.
		 */
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		/**
		 * Constructor using a context for this builder and the
		 * <code>CustomDialogIsHasFuWu</code> it creates.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			// Resolves the resource immediately. Calling the String overload afterwards overwrites
			// the result.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Stores the text and listener together. Calling again with different values replaces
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
			// Uses the builder's Context, so switching between resource ids and plain strings
			// works the same way.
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

		/**
		 * Create the custom dialog
		 */
		public CustomDialogIsHasFuWu create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialogIsHasFuWu dialog = new CustomDialogIsHasFuWu(context,
					R.style.mydialog);
			// Inflated without a parent, so its size comes from the WRAP_CONTENT params passed to
			// addContentView.
			View layout = inflater.inflate(R.layout.customer_dialog_ishasfuwu, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.tv_ishasfuwu_hint))
					.setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.tv_ishasfuwu_yes)).setText(positiveButtonText);
				// The yes answer is a plain TextView. Without a listener, tapping it does nothing.
				if (positiveButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.tv_ishasfuwu_yes))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// BUTTON_POSITIVE is inherited from DialogInterface. The
									// listener receives the final dialog captured here.
									positiveButtonClickListener.onClick(dialog,
											BUTTON_POSITIVE);
								}

							});
				}
			} else {
				// Removes the yes view entirely when no text was given.
				layout.findViewById(R.id.tv_ishasfuwu_yes).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.tv_ishasfuwu_no)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((TextView) layout.findViewById(R.id.tv_ishasfuwu_no))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Reports BUTTON_NEGATIVE so one listener can tell the two
									// answers apart.
									negativeButtonClickListener.onClick(dialog,
											BUTTON_NEGATIVE);
								}

							});
				}
			} else {
				// Removes the no view entirely when no text was given.
				layout.findViewById(R.id.tv_ishasfuwu_no).setVisibility(View.GONE);
			}
			// The dialog is returned unshown; the caller calls show().
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
