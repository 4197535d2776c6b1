/*
 * Shows one blood sugar reading held in the static bloodsugarData: its value in a digital font,
 * its segment name and a status coloured by level. The user can send it to XTUpdateService with
 * the save button. The segment radio buttons are disabled unless the reading's segment is 5. When
 * they are enabled, a new choice is written back into the record, and bindData redraws the screen.
 */
package com.norrifen.beida;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.service.XTUpdateService;

public class ActivityBeidaResult extends FrameActivity {

	private ImageView mLeftButton;
	private LinearLayout mSave;
	private TextView mState;
	private TextView mSegment;
	private TextView mResult;
	
	/**
	 * Stays null until a caller sets it. bindData, the save click and the segment listener skip
	 * null.
	 */
	public  static HistDataBloodsugar bloodsugarData = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beida_result);
		// Views must be looked up before the listeners and bindData use them.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	private void initVariables(){
		
	}
	
	private void initViews(){
		mLeftButton = (ImageView)findViewById(R.id.beida_test_main_cancle_iv);
		mSave = (LinearLayout)findViewById(R.id.llayout_beida_test_main_bottom);
		
		mResult = (TextView)findViewById(R.id.beida_test_result_tv);
		mState = (TextView)findViewById(R.id.beida_test_state_tv);
		mSegment = (TextView)findViewById(R.id.beida_test_segment_tv);
		
		Typeface typeface= Typeface.createFromAsset(getAssets(), "Fonts/DS-DIGIB.TTF");
		mResult.setTypeface(typeface);
	}
	
	private void initListeners(){
		mLeftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Sends the same extras as the hand-entry screen but without isTry, and the record's own
		// sn and testTime are used as they are.
		mSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (bloodsugarData == null) {
					return;
				}
				Intent it = new Intent(ActivityBeidaResult.this,XTUpdateService.class);
				it.putExtra("index",bloodsugarData.testSegment);
				it.putExtra("result", String.valueOf(bloodsugarData.testResult));
				it.putExtra("sn", bloodsugarData.sn);
				it.putExtra("time", String.valueOf(bloodsugarData.testTime));
				it.putExtra("isHistory", 0);
				startService(it);
			}
			
		});
		
		RadioGroup group = (RadioGroup)findViewById(R.id.radioGroup);
		// Only a reading with segment 5 can have its segment changed, so for any other segment the
		// group and all five buttons are disabled. With no record, they stay enabled.
		if (bloodsugarData != null && bloodsugarData.testSegment != 5){
			group.setEnabled(false);
			RadioButton button1 = (RadioButton)findViewById(R.id.radioButton1);
			button1.setEnabled(false);
			RadioButton button2 = (RadioButton)findViewById(R.id.radioButton2);
			button2.setEnabled(false);
			RadioButton button3 = (RadioButton)findViewById(R.id.radioButton3);
			button3.setEnabled(false);
			RadioButton button4 = (RadioButton)findViewById(R.id.radioButton4);
			button4.setEnabled(false);
			RadioButton button5 = (RadioButton)findViewById(R.id.radioButton5);
			button5.setEnabled(false);
		}
		
		// Writes the chosen segment into the shared record and calls bindData, so the status is
		// recalculated for the new segment.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (bloodsugarData == null) {
					return;
				}
				int radioButtonId = group.getCheckedRadioButtonId();
				switch (radioButtonId) {
				case R.id.radioButton1:
					bloodsugarData.testSegment = 1;
					break;
				case R.id.radioButton2:
					bloodsugarData.testSegment = 2;
					break;
				case R.id.radioButton3:
					bloodsugarData.testSegment = 3;
					break;
				case R.id.radioButton4:
					bloodsugarData.testSegment = 4;
					break;
				case R.id.radioButton5:
					bloodsugarData.testSegment = 5;
					break;
				}
				bindData();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The status level is computed from segment and result, then used both for the state text and
	 * for the colours.
	 */
	private void bindData(){
		if(bloodsugarData != null){
			mResult.setText(String.valueOf(bloodsugarData.testResult));
			mSegment.setText(HistDataBloodsugar.nameForSegment(bloodsugarData.testSegment));
			mState.setText(HistDataBloodsugar.nameForState(HistDataBloodsugar.statusForChinaStardard(bloodsugarData.testSegment, bloodsugarData.testResult)));
			setIndictorImage(HistDataBloodsugar.statusForChinaStardard(bloodsugarData.testSegment, bloodsugarData.testResult));
		}
	}
	
	/**
	 * Sets only the text colours of the result and the state: red for levels 1, 2, 3 and 7, yellow
	 * for 4 and 6, and blue for 5. Other levels keep their current colours.
	 */
	void setIndictorImage(int level) {
		switch (level) {
		case 1:
		case 2:
		case 3:
		case 7:
			mResult.setTextColor(this.getResources().getColor(R.color.red_jilu));
			mState.setTextColor(this.getResources().getColor(R.color.red_jilu));
			break;
		case 4:
		case 6:
			mResult.setTextColor(this.getResources().getColor(R.color.yellow_jilu));
			mState.setTextColor(this.getResources().getColor(R.color.yellow_jilu));
			break;
		case 5:
			mResult.setTextColor(this.getResources().getColor(R.color.blue_jilu));
			mState.setTextColor(this.getResources().getColor(R.color.blue_jilu));
			break;
		default:
			break;
		}
	}
}
