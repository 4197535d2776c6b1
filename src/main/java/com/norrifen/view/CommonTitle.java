package com.norrifen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.R;

/**
 * A title bar with a centred title text, built in code.
 */
public class CommonTitle extends RelativeLayout {

	/** Receives a tap on the title's left side. */
	public interface OnLeftClick {
		void setOnclickLeft(View v);
	}

	private TextView centerText;

	public CommonTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(context.getResources().getColor(R.color.title_background_color));
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		centerText = new TextView(context);
		centerText.setTextColor(Color.WHITE);
		centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		centerText.setGravity(Gravity.CENTER);
		centerText.setSingleLine(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(centerText, lp);
	}

	public void setCenterText(String text) {
		centerText.setText(text);
	}
}
