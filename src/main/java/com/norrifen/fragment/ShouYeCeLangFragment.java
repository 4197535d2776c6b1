/*
 * Shows the user's most recent blood sugar test on a home card and refreshes it each time the
 * fragment resumes. The request callback turns the server JSON into a
 * ModelZuiJinCeShiYongYaoQingKuang and posts it to viewHandler as message 1. The handler then
 * either shows an empty state (null obj) or fills the date, segment name, value, state and ranges.
 * The root view and its child references are built once and reused when the view is recreated, so
 * every handler update writes into that same view tree.
 */
package com.norrifen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.CeLiangJiLuActivity;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.model.ModelZuiJinCeShiYongYaoQingKuang;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShouYeCeLangFragment extends Fragment {
	private View rootView;

	private TextView timer_txt;
	private LinearLayout mLlinearViewpager1TopGeren;
	private LinearLayout mTVViewpager1TopCljl;
	private TextView tv_viewpager1_top_date;
	private TextView tv_viewpager1_top_xuetang_type;
	private RelativeLayout relayout_circle_data;
	private TextView tv_viewpager1_middle_xuetang_value;
	private TextView tv_viewpager1_middle_xuetang_danwei;
	private TextView tv_viewpager1_middle_xuetang_type;
	private TextView tv_zan_wu_ji_lu;
	private LinearLayout llinear_kongtangmubiao;
	private TextView tv_kongtangmubiao_value;
	private TextView tv_viewpager1_bottom_left_zcfw_value;
	private TextView tv_viewpager1_bottom_right_clcs_value;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SMLog.i("ShouYeCeLangFragment onCreateView");
		// Inflation and all findViewById lookups run only while rootView is null, so the view
		// fields keep pointing at the first inflated tree for the fragment's lifetime.
		if(rootView==null){
		rootView = inflater.inflate(R.layout.layout_shouye_celang_fragment, null);
			
		mLlinearViewpager1TopGeren = (LinearLayout) rootView.findViewById(R.id.llinear_viewpager1_top_geren_celiang);
		mLlinearViewpager1TopGeren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header tap toggles the sliding menu only when the host is MainTabActivity;
				// under any other host it does nothing.
				if(ShouYeCeLangFragment.this.getActivity()instanceof MainTabActivity){
					((MainTabActivity)ShouYeCeLangFragment.this.getActivity()).slidingMenuToggle();
				}
			}
		});
		mTVViewpager1TopCljl = (LinearLayout) rootView.findViewById(R.id.llinear_viewpager1_top_cljl);
		mTVViewpager1TopCljl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShouYeCeLangFragment.this.getActivity(),CeLiangJiLuActivity.class);
				startActivity(intent);
			}
		});
		
		
		tv_viewpager1_top_date = (TextView) rootView.findViewById(R.id.tv_viewpager1_top_date);
		tv_viewpager1_top_xuetang_type = (TextView) rootView.findViewById(R.id.tv_viewpager1_top_xuetang_type);

		relayout_circle_data = (RelativeLayout) rootView.findViewById(R.id.relayout_circle_data);
		tv_viewpager1_middle_xuetang_value = (TextView) rootView.findViewById(R.id.tv_viewpager1_middle_xuetang_value);
		tv_viewpager1_middle_xuetang_danwei = (TextView) rootView.findViewById(R.id.tv_viewpager1_middle_xuetang_danwei);
		tv_viewpager1_middle_xuetang_type = (TextView) rootView.findViewById(R.id.tv_viewpager1_middle_xuetang_type);

		tv_zan_wu_ji_lu = (TextView) rootView.findViewById(R.id.tv_zan_wu_ji_lu);

		llinear_kongtangmubiao = (LinearLayout) rootView.findViewById(R.id.llinear_kongtangmubiao);
		tv_kongtangmubiao_value = (TextView) rootView.findViewById(R.id.tv_kongtangmubiao_value);

		tv_viewpager1_bottom_left_zcfw_value = (TextView) rootView.findViewById(R.id.tv_viewpager1_bottom_left_zcfw_value);
		tv_viewpager1_bottom_right_clcs_value = (TextView) rootView.findViewById(R.id.tv_viewpager1_bottom_right_clcs_value);
		}
		// The cached rootView may still be attached to the container of a previous view creation,
		// and returning a view that already has a parent would make the framework's addView throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means that coming back from CeLiangJiLuActivity, or any other
		// screen, re-queries the latest test.
		getCeLiangAndYongYaoJilu();
		MobclickAgent.onEvent(getActivity(), "Main_Hslide");
	}


	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that constructs the fragment; all view writes happen here.
	 */
	private Handler viewHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 15000:
				timer_txt.setText(msg.obj.toString());
				break;
			case 1:
			

				try {
					// A null obj is what the request callback sends when the server's lastTest is
					// null, so the card switches to the "no record" text and shows a weekly count
					// of 0.
					if(msg.obj==null){
						tv_viewpager1_top_date.setVisibility(View.INVISIBLE);
						tv_viewpager1_top_xuetang_type.setVisibility(View.INVISIBLE);
						relayout_circle_data.setVisibility(View.GONE);
						tv_zan_wu_ji_lu.setVisibility(View.VISIBLE);
						llinear_kongtangmubiao.setVisibility(View.INVISIBLE);
						tv_viewpager1_bottom_left_zcfw_value.setText("");
						tv_viewpager1_bottom_right_clcs_value.setText("0");
						
					}else{
						relayout_circle_data.setVisibility(View.VISIBLE);
						tv_zan_wu_ji_lu.setVisibility(View.GONE);
						llinear_kongtangmubiao.setVisibility(View.VISIBLE);
						tv_kongtangmubiao_value.setVisibility(View.VISIBLE);
						tv_viewpager1_bottom_left_zcfw_value.setVisibility(View.VISIBLE);
						tv_viewpager1_bottom_right_clcs_value.setVisibility(View.VISIBLE);
						
						ModelZuiJinCeShiYongYaoQingKuang model = (ModelZuiJinCeShiYongYaoQingKuang) msg.obj;
						
						tv_viewpager1_top_date.setVisibility(View.VISIBLE);
						tv_viewpager1_top_xuetang_type.setVisibility(View.VISIBLE);
						
						
						// The time is converted through Long.valueOf, formatted as year.month.day
						// and then every dot is replaced, giving year-month-day.
						tv_viewpager1_top_date.setText(DateTools.transferLongToDate("yyyy.MM.dd", Long.valueOf(model.getLastTestTime())).replace(".", "-"));
						// The segment code maps to a name, and the 血糖 (blood sugar) suffix is
						// appended to it.
						tv_viewpager1_top_xuetang_type.setText(HistDataBloodsugar.nameForSegment(model.getLastTestStatus())+"血糖");
						// Appending an empty string formats the value with Java's default
						// number-to-string rules.
						tv_viewpager1_middle_xuetang_value.setText(model.getLastTestResult()+"");
						// The state label depends on both the segment code and the value, and the
						// value is narrowed to float for the classification call.
						String state = HistDataBloodsugar.nameForState(HistDataBloodsugar
								.statusForChinaStardard(
										model.getLastTestStatus(),
										(float)(model.getLastTestResult())));
						tv_viewpager1_middle_xuetang_type.setText(state);
						// Both the personal and the standard ranges are shown as low-high, joined
						// with a plain hyphen.
						tv_kongtangmubiao_value.setText(model.getLowLimitMy()+"-"+model.getHighLimitMy());
						tv_viewpager1_bottom_left_zcfw_value.setText(model.getLowLimitNormal()+"-"+model.getHighLimitNormal());
						tv_viewpager1_bottom_right_clcs_value.setText(model.getTestTimesOfWeek()+"");
						
					}
						
				} catch (Exception e) {
					viewHandler.sendEmptyMessage(0);
				}finally{
					// Runs whether or not the display update threw, so the "notify" broadcast with
					// tag 0 goes out once per message 1 while the fragment is attached.
					if (ShouYeCeLangFragment.this.getActivity() != null) {
						ShouYeCeLangFragment.this.getActivity().sendBroadcast(
								new Intent().setAction("notify").putExtra("tag", 0));
					}
				}
				break;
			}
		};
	};
	
	/**
	 * 最近测血糖和用药
	 */
	private void getCeLiangAndYongYaoJilu() {
		
		// One GET to this endpoint returns the last test plus the standard and personal blood
		// glucose targets.
		String url = ConstantDefine.basePath+"user/getLastTestAndMedicine";
		RequestParams params = new RequestParams();
		// The user id and session id come from stored preferences and identify the request; no
		// other parameters are sent.
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(getActivity()));
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(getActivity()));
		SMAsynchronousHttpClient.get(getActivity(), url, params, new TextHttpResponseHandler() {

			// Failures are ignored, so the card keeps whatever it last showed and no notify
			// broadcast is sent.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				
				try {
					JSONObject jObject = new JSONObject(arg2);
					// Only a true success flag leads to a message; a false flag leaves the card
					// unchanged and skips the broadcast.
					if (jObject.getBoolean("success")) { // 成功
						
						String lastTest = jObject.getString("lastTest");
						
						double lastTestResult;//测量值 
						int lastTestStatus;
						long lastTestTime;
						int testTimesOfWeek;
						double lowLimitNormal;
						double highLimitNormal;
						double lowLimitMy;
						double highLimitMy;
						
						
						// Android's org.json getString returns the text "null" for a JSON null, so
						// this check catches the no-record case. A missing lastTest key instead
						// throws and lands in the empty catch below.
						if(lastTest==null||lastTest.equals("null")){
							viewHandler.sendMessage(viewHandler.obtainMessage(1, null));
						}else{
						// The lastTest, standardBgTarget and myBgTarget objects and all their
						// numeric fields are required. Any one missing throws JSONException, which
						// is swallowed, so no message is posted.
						JSONObject lastTestObject = jObject.getJSONObject("lastTest");
						lastTestResult = lastTestObject.getDouble("lastTestResult");//测量值 
						lastTestStatus = lastTestObject.getInt("lastTestStatus");
						lastTestTime = lastTestObject.getLong("lastTestTime");
						testTimesOfWeek = lastTestObject.getInt("testTimesOfWeek");
						
						JSONObject standardBgTargetObject = jObject.getJSONObject("standardBgTarget");
						
						lowLimitNormal = standardBgTargetObject.getDouble("lowLimit");
						highLimitNormal = standardBgTargetObject.getDouble("highLimit");
						
						JSONObject myBgTargetObject = jObject.getJSONObject("myBgTarget");
						lowLimitMy = myBgTargetObject.getDouble("lowLimit");
						highLimitMy = myBgTargetObject.getDouble("highLimit");
						
						// The zeros and the empty list fill the constructor's remaining
						// parameters; the handler reads only the test, target and weekly-count
						// values.
						ModelZuiJinCeShiYongYaoQingKuang modelZuiJinCeShiYongYaoQingKuang = new ModelZuiJinCeShiYongYaoQingKuang(lastTestTime,
								lastTestStatus, lastTestResult, lowLimitNormal, highLimitNormal, 
								lowLimitMy, highLimitMy, testTimesOfWeek,0L,new ArrayList<String>(),0,0);
						
						// Handing the model to viewHandler keeps every view change inside
						// handleMessage, where the null and non-null cases are both handled.
						viewHandler.sendMessage(viewHandler.obtainMessage(1, modelZuiJinCeShiYongYaoQingKuang));
						}
						
					}
				} catch (Exception e) {
				}

			}
		});
		
	}

}
