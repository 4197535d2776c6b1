/*
 * Lets the user enter a blood sugar reading by hand, by dragging a horizontal scale, and sends it
 * to XTUpdateService for saving. onCreate builds the scale row, resets the shared static
 * bloodsugarData and posts a one-off message that scrolls the scale to 7.0 once it has been laid
 * out. While the activity is resumed, a Timer posts a message every 300 ms; listenerHandler turns
 * the scroll offset into a value from 0 to 33 and updates the value, status, colours and
 * indicator. The radio group sets the time segment and the background image. viewHandler is handed
 * to XTUpdateService only between onResume and onPause, so it can open a notice screen or close
 * this one.
 */
package com.norrifen.beida;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.MyXueTangYiActivityFromGeRen;
import com.norrifen.activity.WenXinTiShiActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.service.XTUpdateService;
import com.norrifen.utils.GuideUtils;
import com.norrifen.utils.LxPreferenceCenter;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class ActivityAddTestResult extends FrameActivity {

	/**
	 * Scale image inside the scroll row; its drawable changes with the chosen segment through
	 * setBackImage.
	 */
	private ImageView backGroundImageView;
	
	private ImageView backGroundEndImageView;
	
	/**
	 * Full-width image stacked in frameLayout; setIndictorImage swaps its drawable to match the
	 * status level of the current value.
	 */
	private ImageView indictorImageView;
	
	private TextView segmentTextView;
	
	private TextView valueTextView;
	
	private TextView statusTextView;
	
	private LinearLayout layout;
	
	private HorizontalScrollView scrollView;
	
	private FrameLayout frameLayout;
	
	private ImageView mLeftButton;
	
	private LinearLayout mSave;
	
	private LinearLayout mRightButton;
	
	/**
	 * A cancelled Timer cannot be scheduled again, so onResume creates a new one each time and
	 * onPause cancels it.
	 */
	private Timer timer;
	

	/**
	 * One static record shared by every instance of this screen; onCreate resets only testSegment,
	 * while testResult keeps its last value until the first timer tick writes over it.
	 */
	public  static HistDataBloodsugar bloodsugarData = new HistDataBloodsugar();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_test_result);
		
		mLeftButton = (ImageView)findViewById(R.id.beida_test_main_cancle_iv);
		mSave = (LinearLayout)findViewById(R.id.llayout_beida_test_main_bottom);
		mRightButton = (LinearLayout)findViewById(R.id.llinear_main_graph);
		
		layout = (LinearLayout) findViewById(R.id.LinearLayout);
		frameLayout = (FrameLayout)findViewById(R.id.FrameLayout);
		scrollView = (HorizontalScrollView)findViewById(R.id.HorizontalScrollView);

		segmentTextView = (TextView)findViewById(R.id.test_segment_tv);
		valueTextView = (TextView)findViewById(R.id.test_value_tv);
		statusTextView = (TextView)findViewById(R.id.test_status_tv);
		
		View viewLeft = new View(this);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();

		backGroundImageView = new ImageView(this);
		backGroundImageView.setImageResource(R.drawable.add_test_random);
		backGroundEndImageView = new ImageView(this);
		backGroundEndImageView.setImageResource(R.drawable.add_test_end);
		// The view has not been laid out yet, so getHeight() returns 0 here and each spacer adds
		// only half a screen width of empty space before and after the scale.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width/2, backGroundImageView.getHeight());
		layout.addView(viewLeft,params1);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(backGroundImageView, params2);
		layout.addView(backGroundEndImageView, params2);
		View viewRight = new View(this);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width/2, backGroundImageView.getHeight());
		layout.addView(viewRight,params3);

		indictorImageView = new ImageView(this);
		indictorImageView.setImageResource(R.drawable.add_test_ultrahigh);
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(indictorImageView,params4);

		// Segment 0 means that no radio button has been picked; the save click refuses it, and the
		// status lookup uses segment 5 until a button is picked.
		bloodsugarData.testSegment = 0;
		this.setBackImage(5);
		initData();
		
		RadioGroup group = (RadioGroup)findViewById(R.id.radioGroup);
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				switch (radioButtonId) {
				case R.id.radioButton1:
					bloodsugarData.testSegment = 1;
					setBackImage(1);
					segmentTextView.setText(HistDataBloodsugar.nameForSegment(1));
					break;
				case R.id.radioButton2:
					bloodsugarData.testSegment = 2;
					setBackImage(2);
					segmentTextView.setText(HistDataBloodsugar.nameForSegment(2));
					break;
				case R.id.radioButton3:
					bloodsugarData.testSegment = 3;
					setBackImage(3);
					segmentTextView.setText(HistDataBloodsugar.nameForSegment(3));
					break;
				case R.id.radioButton4:
					bloodsugarData.testSegment = 4;
					setBackImage(4);
					segmentTextView.setText(HistDataBloodsugar.nameForSegment(4));
					break;
				case R.id.radioButton5:
					bloodsugarData.testSegment = 5;
					setBackImage(5);
					segmentTextView.setText(HistDataBloodsugar.nameForSegment(5));
					break;
				}
				
			}
		});
		mLeftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		mSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				GuideUtils.setUserGuideFlags(ActivityAddTestResult.this);
				
				String type = getIntent().getStringExtra("type");
				ModelMySheBeiLieBiao model = LxPreferenceCenter.getInstance().getDefaultSheBei(ActivityAddTestResult.this);
				// Saving needs a default meter from preferences, unless the screen was opened with
				// type "shiyongyixia", which also marks the upload as a trial below.
				if((model != null && !"".equals(model)) || (type != null && type.equals("shiyongyixia"))){
				    //血糖仪时段
					if (bloodsugarData.testSegment == 0) {
						// testSegment is still 0, so a toast asks for a segment and nothing is
						// sent.
						Toast.makeText(ActivityAddTestResult.this, "请选择时段!", Toast.LENGTH_SHORT).show();
					} else {
						// A hand-entered reading has no meter serial, so sn is blanked and the
						// time is stamped at the moment of saving, in epoch milliseconds.
						bloodsugarData.sn = "";

						bloodsugarData.testTime = new Date().getTime();
						// The service receives the segment as an int, and the result and time as
						// strings. isHistory is 0, and isTry is added only for a trial.
						Intent it = new Intent(ActivityAddTestResult.this,XTUpdateService.class);
						it.putExtra("index",bloodsugarData.testSegment);
						it.putExtra("result", String.valueOf(bloodsugarData.testResult));
						it.putExtra("sn", bloodsugarData.sn);
						it.putExtra("time", String.valueOf(bloodsugarData.testTime));
						it.putExtra("isHistory", 0);
						if (type != null && type.equals("shiyongyixia")) {
						    it.putExtra("isTry", true);
						}
						startService(it);
						
						//友盟统计
						MobclickAgent.onEvent(ActivityAddTestResult.this, "P_GIMeasure_Save");
					}
				}
				else {
					// With no default meter and no trial type, the toast points the user to
					// choosing a default meter before measuring.
					Toast.makeText(ActivityAddTestResult.this, "你还没有选择血糖仪设备，请回到首页点击左上角“个人”按钮，再点击‘我的血糖仪’，选择默认设备后进行测量。", Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		//打开我的血糖仪
		mRightButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(ActivityAddTestResult.this,MyXueTangYiActivityFromGeRen.class);
			    startActivity(it);
			}
			
		});
		
		// Starts the first-position loop in listenerHandler. It is repeated until the scroll view
		// has a width.
		listenerHandler.sendEmptyMessage(1);
		
       
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The service posts to this handler while the screen is in front. onPause clears it and
		// also cancels the timer, so ticks stop when the screen is hidden.
		XTUpdateService.testCallBackHandler = viewHandler;
		//定时器
		timer = new Timer();
		// The TimerTask runs on the timer's own thread, so it only posts message 0. All view
		// updates happen in listenerHandler on the main thread: the first after 600 ms, then one
		// every 300 ms.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				listenerHandler.sendEmptyMessage(0);
			}
		}, 600, 300);
		//友盟统计
		MobclickAgent.onPageStart("P_GIMeasure");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		XTUpdateService.testCallBackHandler = null;
		//定时器
		timer.cancel();
		
		//友盟统计
		MobclickAgent.onPageEnd("P_GIMeasure");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * Messages from XTUpdateService: 0 and 1 are passed as the type to WenXinTiShiActivity, 2
	 * closes this screen, and any other value is ignored.
	 */
	private Handler viewHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setDialog(msg.what);
				break;
			case 1:
				setDialog(msg.what);
			    break;
			case 2:
				finish();
			    break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Message 1 sets the starting scroll position once. Any other message, in practice the timer's
	 * 0, reads the position back as a value.
	 */
	private Handler listenerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				
				int total =0;
				// Scroll range is the right edge of the scroll view's last child minus the visible
				// width; it is 0 or less until layout has run.
				total = (scrollView.getChildAt(scrollView.getChildCount() - 1).getRight() - scrollView.getWidth());
				// Until the range is positive, the handler posts message 1 to itself again, so
				// positioning and the guide wait for a measured layout.
				if (total >0) {
					// Places the scale at 7.0 on the 0 to 33 range. For example, a range of 3300
					// px scrolls to 700, and 700 * 33 / 3300 = 7.0, which matches the "7.0" set by
					// initData.
					int positon = (int)(total*7.0/33.0);
					scrollView.scrollTo(positon, 0);
					
					//是否显示了
			        if (UserInfor.showGuide.get("testGuide") == 0) {
			        	// The guide starts at step 0 only when the "testGuide" flag is 0, and the
			        	// flag is then set to 1. It runs here because showZhiDao reads measured
			        	// heights.
			        	showZhiDao(0);
			        	UserInfor.showGuide.put("testGuide", 1);
					}
				} else {
					listenerHandler.sendEmptyMessage(1);
				}
				
			} else {
				
				int total = (scrollView.getChildAt(scrollView.getChildCount() - 1).getRight() - scrollView.getWidth());
				int current =  scrollView.getScrollX();
				
				// Same range as above. With a range of 3300 and scrollX 1650, the value is 16.5.
				float testValue = testValue(total, current);
				// Rounds to one decimal: 7.04 becomes 70.4, then 70, then 7.0.
				testValue = (float)Math.round(testValue*10)/10;
				// Clamps to 0 to 33, the ends of the scale, before the value is shown, stored in
				// bloodsugarData and used to pick the status.
				if (testValue < 0) {
					testValue = 0;
				}
				if (testValue > 33) {
					testValue = 33;
				}
				
				valueTextView.setText(String.valueOf(testValue));
				ActivityAddTestResult.bloodsugarData.testResult = testValue;
				if (bloodsugarData.testSegment == 0) {
					setIndictorImage(HistDataBloodsugar.statusForChinaStardard(5, testValue));
				} else {
					setIndictorImage(HistDataBloodsugar.statusForChinaStardard(bloodsugarData.testSegment, testValue));
				}
				
			}
		}

	};
	
	/**
	 * Level 1, 2, 3 or 7 gives the ultrahigh image in red, 4 or 6 the high image in yellow, and 5
	 * the normal image in blue. For any other level, only the status text changes, and the image
	 * and colours stay as they were.
	 */
	void setIndictorImage(int level) {
		
		statusTextView.setText(HistDataBloodsugar.nameForState(level));
		switch (level) {
		case 1:
		case 2:
		case 3:
		case 7:
			indictorImageView.setImageResource(R.drawable.add_test_ultrahigh);
			statusTextView.setTextColor(this.getResources().getColor(R.color.red_jilu));
			valueTextView.setTextColor(this.getResources().getColor(R.color.red_jilu));
			break;
		case 4:
		case 6:
			indictorImageView.setImageResource(R.drawable.add_test_high);
			statusTextView.setTextColor(this.getResources().getColor(R.color.yellow_jilu));
			valueTextView.setTextColor(this.getResources().getColor(R.color.yellow_jilu));
			break;
		case 5:
			indictorImageView.setImageResource(R.drawable.add_test_normal);
			statusTextView.setTextColor(this.getResources().getColor(R.color.blue_jilu));
			valueTextView.setTextColor(this.getResources().getColor(R.color.blue_jilu));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Segments 1 and 2 share the fasting image, 3 uses postprandial, 4 bedtime and 5 random. Any
	 * other value, 0 included, leaves the image as it was.
	 */
	private void setBackImage(int segment) {
		switch (segment) {
		case 1:
			backGroundImageView.setImageResource(R.drawable.add_test_fasting);
			break;
		case 2:
			backGroundImageView.setImageResource(R.drawable.add_test_fasting);
			break;
		case 3:
			backGroundImageView.setImageResource(R.drawable.add_test_postprandial);
			break;
		case 4:
			backGroundImageView.setImageResource(R.drawable.add_test_bedtime);
			break;
		case 5:
			backGroundImageView.setImageResource(R.drawable.add_test_random);
			break;

		default:
			break;
		}
		
	}
	
	//将滚动位置换算为0-33的血糖值
	private float testValue(int total, int pos) {
		
		// Linear map from pixels to value: pos 0 gives 0, and pos == total gives 33.
		return (float)pos*33/total;
	}
	
	/**
	 * Starts the display at 7.0 in the normal colours. This matches where message 1 scrolls the
	 * scale.
	 */
	private void initData() {
		
		valueTextView.setText("7.0");
		statusTextView.setTextColor(this.getResources().getColor(R.color.blue_jilu));
		valueTextView.setTextColor(this.getResources().getColor(R.color.blue_jilu));
		indictorImageView.setImageResource(R.drawable.add_test_normal);
		
	}
	/**
	 * Decodes a raw resource with 2-byte RGB_565 pixels and the purgeable and input-shareable
	 * options, and returns whatever BitmapFactory.decodeStream gives.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// The finally block closes the stream whether decoding returns or throws. A failure to
		// close is ignored.
		try {
			return BitmapFactory.decodeStream(is, null,opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing to do if closing fails
			}
		}
		    
	}
	/**
	 * Opens WenXinTiShiActivity with the viewHandler message number as its "type" extra.
	 */
	public void setDialog(int type) {  
        
		Intent it = new Intent(this,WenXinTiShiActivity.class);
		it.putExtra("type", type);
	    startActivity(it); 
	}  
	
	TextView showTimerContent;
	
	Dialog dialog = null;
	
	/**
	 * Shows the first-use guide overlay. Type 0 shows the segment hint panel, and type 1 the value
	 * hint panel.
	 */
	private void showZhiDao(int type) {
		RelativeLayout rlZhidao = (RelativeLayout)findViewById(R.id.zhidao_luruxuetang);
		rlZhidao.setVisibility(View.VISIBLE);
		// Setting a listener makes the overlay clickable, so touches on it are used up there and
		// do not reach the scale or buttons underneath.
		rlZhidao.setOnClickListener(null);
		LinearLayout llShiduan = (LinearLayout)findViewById(R.id.llayout_zhidao_shiduan);
		LinearLayout llXuetangzhi = (LinearLayout)findViewById(R.id.llayout_zhidao_xuetangzhi);
		// Pads the hint panels by the measured heights of the segment row and the save row, so the
		// hints line up with those areas. This needs a layout pass, which message 1 waits for.
		llShiduan.setPadding(0, ((View) segmentTextView.getParent()).getMeasuredHeight(), 0, 0);
		llXuetangzhi.setPadding(0, 0, 0, ((View) mSave.getParent()).getMeasuredHeight());
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		// Picking a segment in the guide's own radio group checks that button and moves the guide
		// to step 1. This group is not the one that sets testSegment.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				((RadioButton)ActivityAddTestResult.this.findViewById(checkedId)).setChecked(true);
				showZhiDao(1);
			}
		});
		
		// Tapping the value hint hides its parent, which ends the guide.
		llXuetangzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((View)v.getParent()).setVisibility(View.GONE);
			}
		});
		
		if (type == 0) {
			llShiduan.setVisibility(View.VISIBLE);
			llXuetangzhi.setVisibility(View.GONE);
		} else {
			llShiduan.setVisibility(View.GONE);
			llXuetangzhi.setVisibility(View.VISIBLE);
		}
	}
}
