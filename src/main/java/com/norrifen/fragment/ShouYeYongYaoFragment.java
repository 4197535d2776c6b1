/*
 * Shows the home-page card for the latest medicine records, refreshed from the server each time
 * the fragment resumes. getCeLiangAndYongYaoJilu sends a GET request, parses the "lastMedicine"
 * object into a ModelZuiJinCeShiYongYaoQingKuang and posts it to viewHandler. The handler rebuilds
 * the middle list, the date and time labels and the two counters. When Constants.listFangAn holds
 * plans, it may also call buLuYongYaoTanChuKuang, which shows at most one catch-up dialog per day,
 * tracked through a date in LxPreferenceCenter. The dialog buttons call the supplementMedicineTake
 * endpoint or open YongYaoActivity.
 */
package com.norrifen.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.YongYaoActivity;
import com.norrifen.model.ModelZuiJinCeShiYongYaoQingKuang;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.view.CustomDialog4;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShouYeYongYaoFragment extends Fragment {

	/**
	 * Inflated once and reused across view re-creations, so every view field below stays bound to
	 * this same tree.
	 */
	private View rootView;

	private LinearLayout llinear_viewpager2_top_geren_celiang, llinear_viewpager2_top_yyjl;
	/**
	 * Container whose children are replaced on each update: one row per medicine name, or the
	 * single layout_shouye_yongyao_middle2 view when there are none.
	 */
	private LinearLayout mRelayoutViewpager2Middle;
	
	private TextView tv_viewpager2_bottom_right_yyfa_value;
	private TextView tv_viewpager2_bottom_left_jryytx_value;
	
	private TextView tv_viewpager2_top_date;
	private TextView tv_viewpager2_top_xuetang_type;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SMLog.i("ShouYeYongYaoFragment onCreateView");

		// Views are looked up and listeners attached only on first creation; later calls return
		// the cached tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_shouye_yongyao_fragment, null);

			llinear_viewpager2_top_geren_celiang = (LinearLayout) rootView.findViewById(R.id.llinear_viewpager2_top_geren_celiang);
			llinear_viewpager2_top_geren_celiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast is guarded, so the click does nothing when the fragment sits in any
					// other activity.
					if (getActivity() instanceof MainTabActivity) {
						((MainTabActivity) getActivity()).slidingMenuToggle();
					}
				}
			});

			llinear_viewpager2_top_yyjl = (LinearLayout) rootView.findViewById(R.id.llinear_viewpager2_top_yyjl);
			llinear_viewpager2_top_yyjl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), YongYaoActivity.class);
					intent.putExtra("visiable", 2);
					startActivity(intent);
				}
			});			
			
			tv_viewpager2_top_date = (TextView) rootView.findViewById(R.id.tv_viewpager2_top_date);
			tv_viewpager2_top_xuetang_type = (TextView) rootView.findViewById(R.id.tv_viewpager2_top_xuetang_type);
			
			mRelayoutViewpager2Middle = (LinearLayout) rootView.findViewById(R.id.relayout_viewpager2_middle);

			tv_viewpager2_bottom_left_jryytx_value = (TextView) rootView.findViewById(R.id.tv_viewpager2_bottom_left_jryytx_value);
			tv_viewpager2_bottom_right_yyfa_value = (TextView) rootView.findViewById(R.id.tv_viewpager2_bottom_right_yyfa_value);
		}

		// A cached view may still be attached to the container of an earlier view creation;
		// Android throws if a view that already has a parent is added again, so it is detached
		// first.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so the card refreshes whenever the user comes back to this page.
		getCeLiangAndYongYaoJilu();
		
		SMLog.i("ShouYeYongYaoFragment onResume");
		MobclickAgent.onEvent(getActivity(), "Main_Hslide");
	}

	// 最近测试用药情况view获取UI
	private View getShouYeYongYaoMiddleView(String medicineName) {
		// Inflated with a null parent; the caller adds it to mRelayoutViewpager2Middle with
		// WRAP_CONTENT params.
		View viewMiddle = LayoutInflater.from(getActivity()).inflate(R.layout.layout_shouye_yongyao_middle, null);
		TextView tvName = (TextView) viewMiddle.findViewById(R.id.tv_viewpager2_recorde);
		tvName.setText(medicineName);
		return viewMiddle;
	}	

	// 最近测试用药情况view获取UI
	private View getShouYeYongYaoMiddleView2() {
		View viewMiddle = LayoutInflater.from(getActivity()).inflate(R.layout.layout_shouye_yongyao_middle2, null);
		return viewMiddle;
	}
	
	// 最近测量指标数据和最近用药记录
	private void getCeLiangAndYongYaoJilu() {
		// Called with userid and sessionid from preferences; the response is expected to be a JSON
		// object with a boolean "success" and a "lastMedicine" object.
		String url = ConstantDefine.basePath + "user/getLastTestAndMedicine";
		
		RequestParams params = new RequestParams();
        params.put("userid", LxPreferenceCenter.getInstance().getUserId(getActivity()));
        params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(getActivity()));
        
		SMAsynchronousHttpClient.get(getActivity(), url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					if (object.getBoolean("success")) {
						// Test-related values are not read from this response, so the model
						// receives -100 for each of them.
						double lastTestResult = -100;
						int lastTestStatus = -100;
						int testTimesOfWeek = -100;
						double lowLimitNormal = -100;
						double highLimitNormal = -100;
						double lowLimitMy = -100;
						double highLimitMy = -100;
	
						JSONObject json2 = object.getJSONObject("lastMedicine");
						
						//最近一次用药记录时间
						long lastMedicineTime = json2.getLong("lastMedicineTime");
						
						// Any missing key or wrong type throws JSONException, which is caught
						// below and only logged, so the card keeps its previous contents.
						JSONArray lastMedicines = json2.getJSONArray("lastMedicines");
						ArrayList<String> lists = new ArrayList<String>();
						for (int i = 0; i < lastMedicines.length(); i++) {
							lists.add(lastMedicines.getString(i));
						}
						
						int numOfMedicineAlert = json2.getInt("numOfMedicineAlert");
						int numOfMedicinePlan = json2.getInt("numOfMedicinePlan");
						
						ModelZuiJinCeShiYongYaoQingKuang model = new ModelZuiJinCeShiYongYaoQingKuang(lastMedicineTime, lastTestStatus, lastTestResult, lowLimitNormal, highLimitNormal, lowLimitMy, highLimitMy, testTimesOfWeek, lastMedicineTime, lists, numOfMedicineAlert, numOfMedicinePlan);
						// Hands the model to the handler with what = 1 instead of touching views
						// from this callback.
						viewHandler.sendMessage(viewHandler.obtainMessage(1, model));
					} else {
						SMLog.i("getCeLiangAndYongYaoJilu 服务器返回错误");
					}
				} catch (Exception e) {
					SMLog.i("getCeLiangAndYongYaoJilu Exception");
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				SMLog.i("getCeLiangAndYongYaoJilu onFailure");
			}
		});
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; what = 0 resets the card to its
	 * empty state, and what = 1 fills it from a model in msg.obj.
	 */
	private Handler viewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				// 清除首页"最近测试用药"一栏的内容
				case 0:
					// Case 0 is sent only from the catch in case 1, so any error while filling the
					// card falls back to the empty layout with both counters at "0".
					tv_viewpager2_top_date.setVisibility(View.INVISIBLE);
					tv_viewpager2_top_xuetang_type.setVisibility(View.INVISIBLE);
					
					mRelayoutViewpager2Middle.removeAllViews();
					LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					mRelayoutViewpager2Middle.addView(getShouYeYongYaoMiddleView2(), lParams2);

					tv_viewpager2_bottom_left_jryytx_value.setText("0");
					tv_viewpager2_bottom_right_yyfa_value.setText("0");
					
					break;
	
				case 1:
					try {
						ModelZuiJinCeShiYongYaoQingKuang model = (ModelZuiJinCeShiYongYaoQingKuang) msg.obj;
						
						tv_viewpager2_top_date.setVisibility(View.VISIBLE);
						tv_viewpager2_top_xuetang_type.setVisibility(View.VISIBLE);
	
						//最近一次用药记录
						ArrayList<String> lists = model.getLists();
						// An empty or null list shows the placeholder view and hides the date and
						// time again, undoing the VISIBLE set just above.
						if(lists==null || lists.size()==0){
							mRelayoutViewpager2Middle.removeAllViews();
							LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							mRelayoutViewpager2Middle.addView(getShouYeYongYaoMiddleView2(), lParams3);
							
							tv_viewpager2_top_date.setVisibility(View.INVISIBLE);
							tv_viewpager2_top_xuetang_type.setVisibility(View.INVISIBLE);
						}
						else{
							mRelayoutViewpager2Middle.removeAllViews();
							for (int i = 0; i < lists.size(); i++) {
								LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								mRelayoutViewpager2Middle.addView(getShouYeYongYaoMiddleView(lists.get(i)), lParams);
							}
							
							// Formats as yyyy.MM.dd and then turns the dots into dashes, giving
							// yyyy-MM-dd; the next line shows only HH:mm of the same timestamp.
							tv_viewpager2_top_date.setText(DateTools.transferLongToDate("yyyy.MM.dd", model.getLastMedicineTime()).replace(".", "-"));
							tv_viewpager2_top_xuetang_type.setText(DateTools.transferLongToDate("HH:mm", model.getLastMedicineTime()));
							// Sent only when at least one medicine name is shown, with action
							// "notify" and extra tag = 1.
							getActivity().sendBroadcast(new Intent().setAction("notify").putExtra("tag", 1));
						}
	
						// The left counter comes from a locally stored value, while the right one
						// comes from the server's numOfMedicinePlan.
						tv_viewpager2_bottom_left_jryytx_value.setText(LxPreferenceCenter.getInstance().getJinRiTiXingGeShu(getActivity()) + "");
						tv_viewpager2_bottom_right_yyfa_value.setText(model.getNumOfMedicinePlan() + "");
						
						//最近一次用药日期
						String strLastMedicineTime = DateTools.transferLongToDate("yyyy.MM.dd", model.getLastMedicineTime()).replace(".", "-");
						//获取日期差值
						long days = DateTools.getIntervalDays(strLastMedicineTime, DateTools.getCurrentDate());
						
						// 如果登录用户有治疗方案，那么提示补录，否则不提示
						if (Constants.listFangAn != null && Constants.listFangAn.size() > 0) {
	
							// 无用药记录
							if(0 == model.getLastMedicineTime()){
								// 取方案中开始记录日期最小值
								String kaiShiJiLuRiQi = getFangAnZhongZuiZaoDeKaiShiJiLuShiJina();
								
								// An empty string means no plan start date was found, and then no
								// dialog is shown.
								if(!"".equals(kaiShiJiLuRiQi)){
									// 方案开始记录距离今天之间的差值
									long intervalDays = DateTools.getIntervalDays(kaiShiJiLuRiQi.replace(".", "-"), DateTools.getCurrentDate());
									// With no record, the gap is counted from the earliest plan
									// start date; for example, an interval of 10 gives nums = 9
									// inside the dialog method.
									buLuYongYaoTanChuKuang(intervalDays);
								}
							}
							//有用药记录
							else{
								buLuYongYaoTanChuKuang(days);
							}
						}					
					} catch (Exception e) {
						// Also catches a null getActivity() if the fragment is detached when the
						// message arrives.
						viewHandler.sendEmptyMessage(0);
					}
					break;
					
				default:
					break;
			}
		};
	};

	// 补录记录弹出框
	private void buLuYongYaoTanChuKuang(long intervalDays){
		// One day is taken off the interval, and the dialog appears only when at least two days
		// remain; an interval of 2 gives nums = 1 and shows nothing, while an interval of 3 gives
		// nums = 2 and prompts.
		long nums = intervalDays - 1;
		if (nums >= 2) {
			// The stored date is normalised to dashes so that it compares equal to
			// DateTools.getCurrentDate() when it was saved today.
			String tanChuKuang = LxPreferenceCenter.getInstance().getBuluYongYao(getActivity()).replace(".", "-");
			String todayStr = DateTools.getCurrentDate();

			// 今天尚未弹出过 弹出框 补录用药
			if(!(tanChuKuang.equals(todayStr))){
				// 一个月内的未录入数据
				if (nums < 30) {
					// Saved before the dialog is built, so the date check above sees it on any
					// later resume the same day, whatever button is pressed.
					LxPreferenceCenter.getInstance().saveBuluYongYao(getActivity());
					// The long count is turned into an int through its string form for the format
					// argument of the title resource.
					new CustomDialog4.Builder(getActivity()).setTitle(getString(R.string.thirty_days_nei_not_have_yong_yao_ji_lu, Integer.parseInt(String.valueOf(nums))))
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The positive choice first posts the catch-up request and opens
							// YongYaoActivity only after the server answers successfully.
							String url = ConstantDefine.basePath + "medicine/supplementMedicineTake";
				
							RequestParams params = new RequestParams();
							params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(getActivity()));
							params.put("userid", LxPreferenceCenter.getInstance().getUserId(getActivity()));
				
							SMAsynchronousHttpClient.get(getActivity(), url, params, new TextHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseBody) {
									SMLog.i("");
									Intent intent = new Intent(getActivity(), YongYaoActivity.class);
									intent.putExtra("visiable", 2);
									startActivity(intent);
								}
				
								@Override
								public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
									SMLog.i("");
									// Returns early because the fragment may have been detached
									// while the request was pending.
									if (getActivity() == null) {
										return;
									}
									// 0 is Toast.LENGTH_SHORT.
									Toast.makeText(getActivity(), getActivity().getString(R.string.network_anomaly), 0).show();
								}
							});
						}
					})
					.setNegativeButton(getString(R.string.thirty_days_nei_not_have_yong_yao_ji_lu_no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The negative choice skips the server call and opens YongYaoActivity
							// directly with "visiable" = 2 and "dialog" = true.
							Intent intent = new Intent(getActivity(), YongYaoActivity.class);
							intent.putExtra("visiable", 2);
							intent.putExtra("dialog", true);
							startActivity(intent);
							dialog.dismiss();
						}
					}).create().show();
				}
	
				// 一个月外的未录入数据
				else {
					// Same once-per-day marker as the short-gap branch, stored before the dialog
					// is shown.
					LxPreferenceCenter.getInstance().saveBuluYongYao(getActivity());
					new CustomDialog4.Builder(getActivity()).setTitle(getString(R.string.thirty_days_wai_not_have_yong_yao_ji_lu, Integer.parseInt(String.valueOf(nums))))
					.setPositiveButton(getString(R.string.yes_select), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// In this branch the positive button only opens YongYaoActivity, here
							// with "visiable" = 0 and "dialog" = true.
							Intent intent = new Intent(getActivity(), YongYaoActivity.class);
							intent.putExtra("visiable", 0);
							intent.putExtra("dialog", true);
							startActivity(intent);
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.no_select), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Here the negative button posts the catch-up request and dismisses at
							// once, without waiting for the server's reply.
							String url = ConstantDefine.basePath + "medicine/supplementMedicineTake";
				
							RequestParams params = new RequestParams();
							params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(getActivity()));
							params.put("userid", LxPreferenceCenter.getInstance().getUserId(getActivity()));
							SMAsynchronousHttpClient.get(getActivity(), url, params, new TextHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseBody) {
									SMLog.i("");
								}
				
								@Override
								public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
									SMLog.i("");
									if (getActivity() == null) {
										return;
									}
									Toast.makeText(getActivity(), getActivity().getString(R.string.network_anomaly), 0).show();
								}
							});
							dialog.dismiss();
						}
					}).create().show();
				}

			}
		}
	}	
	
	// 取方案中开始记录日期最小值
	private String getFangAnZhongZuiZaoDeKaiShiJiLuShiJina() {
		// Returns "" when there are no plans, and the caller treats that as no start date.
		String firstTime = "";
		if (Constants.listFangAn != null && Constants.listFangAn.size() != 0) {
			firstTime = Constants.listFangAn.get(0).getKaiShiJiLuRiQi();
			for (int i = 0; i < Constants.listFangAn.size(); i++) {
				String temp = Constants.listFangAn.get(i).getKaiShiJiLuRiQi();
				// Uses plain string comparison, so the smallest value is the earliest date only
				// when every date shares one zero-padded, year-first format.
				if (temp.compareTo(firstTime) < 0) {
					firstTime = temp;
				}
			}
		}
		return firstTime;
	}	
	
}
