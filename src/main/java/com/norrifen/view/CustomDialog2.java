package com.norrifen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.R;

/**
 * Entry dialog (SN号 / 授权码) built only through Builder.create(). Its layout is built in code: a
 * title with a close mark (×), the EditText R.id.et_sn, and Cancel / OK buttons.
 * OK only forwards the click (the listener checks the entry and dismisses); Cancel forwards and
 * then dismisses; the close mark forwards to the setCancleDialogButton listener.
 */
public class CustomDialog2 extends Dialog {

	public CustomDialog2(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog2(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title, positiveButtonText, negativeButtonText;
		OnClickListener positiveButtonClickListener, negativeButtonClickListener,
				cancleDialogClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setCancleDialogButton(OnClickListener listener) {
			this.cancleDialogClickListener = listener;
			return this;
		}

		public CustomDialog2 create() {
			final CustomDialog2 dialog = new CustomDialog2(context, R.style.mydialog2);
			int pad = dp(16);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			layout.setPadding(pad, pad / 2, pad, pad);

			// title with the close mark on its right
			FrameLayout top = new FrameLayout(context);
			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tvTitle.setGravity(Gravity.CENTER);
			top.addView(tvTitle, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
			TextView tvClose = new TextView(context);
			tvClose.setText("×");
			tvClose.setTextColor(Color.GRAY);
			tvClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			tvClose.setGravity(Gravity.CENTER);
			top.addView(tvClose, new FrameLayout.LayoutParams(dp(44), dp(44),
					Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			tvClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (cancleDialogClickListener != null) {
						cancleDialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					} else {
						dialog.dismiss();
					}
				}
			});
			layout.addView(top, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			EditText etSn = new EditText(context);
			etSn.setId(R.id.et_sn);
			etSn.setSingleLine(true);
			etSn.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if (title != null) {
				etSn.setHint(title);
			}
			LinearLayout.LayoutParams etLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			etLp.topMargin = pad / 2;
			etLp.bottomMargin = pad;
			layout.addView(etSn, etLp);

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			if (negativeButtonText != null) {
				Button btCancel = new Button(context);
				btCancel.setText(negativeButtonText);
				btCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
					}
				});
				buttons.addView(btCancel, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveButtonText != null) {
				Button btOk = new Button(context);
				btOk.setText(positiveButtonText);
				btOk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only forwarded: the listener dismisses once the entry is accepted.
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
				buttons.addView(btOk, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(buttons, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private int dp(float v) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
					context.getResources().getDisplayMetrics());
		}
	}
}
