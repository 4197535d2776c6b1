/*
 * Shows a row of five state buttons, with the selected one highlighted red and the rest gray.
 * Clicks and setCurrentBt both update the highlight. A click also reports the button's position in
 * bt_all to an optional listener. Callers can relabel the buttons in order or enable and disable
 * all of them together.
 */
package com.norrifen.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrifen.R;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Logger;
import com.norrifen.utils.StringTools;

public class XTStateTitleView extends LinearLayout {

	private View CurrentView;

	private OnclickCurrentView onclick;

	Button bt_state;
	Button bt_morning;
	Button bt_beforEating;
	Button bt_afterEating;
	Button bt_beforSleep;
	private Context context;
	private View view;

	public XTStateTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		view = CommonTools.getView(context, R.layout.xtstatelistview, this);
		initView();
	}

	private void initView() {

		bt_state = (Button) view.findViewById(R.id.all_state);
		bt_morning = (Button) view.findViewById(R.id.morning);
		bt_beforEating = (Button) view.findViewById(R.id.beforeat);
		bt_afterEating = (Button) view.findViewById(R.id.aftereat);
		bt_beforSleep = (Button) view.findViewById(R.id.beforsleep);

		// This order defines the positions passed to the listener, the index setCurrentBt takes
		// and the entry of setTitleText's array each button gets.
		bt_all = new Button[] { bt_state, bt_morning, bt_beforEating,
				bt_afterEating, bt_beforSleep };
		OnclickEvent onclickEvent = new OnclickEvent();

		bt_state.setOnClickListener(onclickEvent);
		bt_morning.setOnClickListener(onclickEvent);
		bt_beforEating.setOnClickListener(onclickEvent);
		bt_afterEating.setOnClickListener(onclickEvent);
		bt_beforSleep.setOnClickListener(onclickEvent);

	}

	private void chanageColor() {

		for (int i = 0; i < bt_all.length; i++) {
			bt_all[i].setBackgroundColor(Color.GRAY);
		}
		CurrentView.setBackgroundColor(Color.RED);
	}

	/**
	 * indext must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void setCurrentBt(int indext) {

		CurrentView = bt_all[indext];
		chanageColor();
	}

	private class OnclickEvent implements OnClickListener {

		@Override
		public void onClick(View v) {

			// The highlight changes even when no listener is set; position stays -1 only for a
			// view not in bt_all.
			CurrentView = v;
			chanageColor();
			if (onclick == null) {
				return;
			}
			int temp = -1;
			for (int i = 0; i < bt_all.length; i++) {
				if (v == bt_all[i]) {
					temp = i;
				}
			}
			onclick.setOnlick(v, temp);
		}
	}

	public void setOnclickCurrentView(OnclickCurrentView onclick) {
		this.onclick = onclick;
	}

	public interface OnclickCurrentView {
		public void setOnlick(View v, int position);
	}

	private Button[] bt_all;

	public void setTitleText(String[] str) {

		// If str has fewer than five entries, the buttons before the missing index get new text,
		// the exception is logged, and the rest keep their old text.
		try {
			for (int i = 0; i < bt_all.length; i++) {
				bt_all[i].setText(StringTools.toTrim(str[i]));
			}
		} catch (Exception e) {
			Logger.log("bt数组越界==" + e.getLocalizedMessage());
		}

	}

	public void setEnableBts(boolean bool) {
		for (int i = 0; i < bt_all.length; i++) {
			bt_all[i].setEnabled(bool);
		}
	}
}
