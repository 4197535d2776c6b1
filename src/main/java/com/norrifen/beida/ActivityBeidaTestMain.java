/*
 * Runs the blood-sugar meter test start screen. Tapping the bottom bar opens the loading activity
 * for a result, and the returned result code decides whether the first record goes to the result
 * screen or a hint is shown. Records pass through static fields rather than the intent:
 * recordsList is filled before RESULT_READ comes back, then copied into ConstantDefine, and its
 * first entry goes to ActivityBeidaResult.
 */
package com.norrifen.beida;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.utils.ConstantDefine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityBeidaTestMain extends FrameActivity{
	
	private ImageView mLeftButton;
	private LinearLayout mCeliang;
	private TextView tv_hint;
	/**
	 * Set true when the first record's test time is at most five minutes before the result
	 * arrives.
	 */
	public static boolean intfiveMinut=false;
	public static ArrayList<HistDataBloodsugar> recordsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beida_testmain);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		
		tv_hint = (TextView) findViewById(R.id.chat_content);

	}

	private void initViews() {
		
		mLeftButton = (ImageView) findViewById(R.id.beida_test_main_cancle_iv);
		mCeliang = (LinearLayout) findViewById(R.id.llayout_beida_test_main_bottom);
	}

	private void initListeners() {

		mLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCeliang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//点测量 - > 转到loading界面
				Intent intent = new Intent(ActivityBeidaTestMain.this, ActivityBeidaLoading.class);
				// Request code 1 is never checked on return; only the result code is used.
				startActivityForResult(intent, 1);
				
				
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Nothing is done when no intent comes back, whatever the result code.
		if (data==null) {
			
		}
		else
		{
			switch (resultCode) {
			case ActivityBeidaLoading.RESULT_READ:
				if (ActivityBeidaTestMain.recordsList==null||ActivityBeidaTestMain.recordsList.size()==0) {
					// The shared copy is cleared too, so ConstantDefine does not keep records from
					// an earlier read.
					ConstantDefine.recordsList = null;
					tv_hint.setText("您的血糖仪中没有有效测糖数据，请先断开连接线，重新测试后再次进行连接操作");
				} else {
					// 去结果页面
					ActivityBeidaResult.bloodsugarData = ActivityBeidaTestMain.recordsList.get(0);
					ConstantDefine.recordsList = ActivityBeidaTestMain.recordsList;
					Intent intent = new Intent(ActivityBeidaTestMain.this, ActivityBeidaResult.class);
					startActivity(intent);
					Date systime=new Date();
					// testTime is compared as epoch milliseconds. For example, a test 4 minutes
					// ago gives 240000, which is not over 300000, so the flag becomes true.
					if((systime.getTime()-ActivityBeidaResult.bloodsugarData.testTime)>(5*60*1000))
					{ActivityBeidaTestMain.intfiveMinut=false;}///5分钟
					else
					{ActivityBeidaTestMain.intfiveMinut=true;}
				}

				break;
			case ActivityBeidaLoading.RESULT_NO_DEVICE:
				tv_hint.setText("我们暂未检测到您的血糖仪，请您使用专用连接线连接并点击\"测量\"");
				break;
			default:
					break;
						}
					}
				}
	
	 
	/**
	 * Returns whole hours from time2 to time1, truncated toward zero and negative when time1 is
	 * earlier. For example, 10:30:00 and 08:45:00 on one day give 6300000 ms, which is 1. If
	 * either string fails to parse, 0 is returned.
	 */
	public static int getDiffHour(String time1, String time2) {

		long diff = 0;

		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {

		Date date1 = ft.parse(time1);

		Date date2 = ft.parse(time2);

		diff = date1.getTime() - date2.getTime();

		diff = diff / (1000*60*60);

		} catch (ParseException e) {

		e.printStackTrace();

		}

		return new Long(diff).intValue();

}
	
	

	private void bindData() {
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
