/*
 * Lists the user's unused service codes and binds one to the device whose serial arrives in the
 * "sn" extra, either by picking a row or by typing a code into a dialog. On create, a POST fetches
 * the unused codes, and its callback posts message 0 (none, error or offline) or message 1 (a
 * list) to mHandler. On the main thread, mHandler shows or hides the list, rebuilds the per-row
 * selection map and sizes the ListView to fit its rows. Row taps keep at most one code in
 * beSelectedData, and the confirm text sends that code to bindProductService; on success it opens
 * TianJiaFuWuQueDing with request 0. A result of 1 from that screen, or the skip or top-left back
 * button, finishes this screen with result 1 and hands sn and name back to the caller.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelShouQuanMa;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.GuideUtils;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.SettingProgressBarDialog;
import com.norrifen.view.CustomDialog2;
import com.norrifen.view.CustomDialogIsHasFuWu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TianJiaFuWu extends FrameActivity {

	private LinearLayout llinear_shou_quan_ma, llinear_shou_quan_ma_list;
	
	/**
	 * Replaced wholesale by the list carried in message 1; the adapter is built on that same list
	 * object.
	 */
	private List<ModelShouQuanMa> mList;			// 数据集合
	
	private ListView lv_tian_jia_fu_wu;
	
	private ShouQuanMaAdapter shouQuanMaAdapter;
	
	private String sn, name;						// activity之间传值
	
	private RelativeLayout relayout_tv_feed_back;

	private LinearLayout llayout_tian_jia_fu_wu_bottom;
	
	private TextView tv_tian_jia_fu_wu_title_confirm, tv_name;		// 确定+, 设备名
	
	/**
	 * Maps row position to checked state. It is rebuilt with every entry false when message 1
	 * arrives, and after any row tap at most one entry is true.
	 */
	private Map<Integer, Boolean> isSelected;		// 判断组件是否点击
	
	/**
	 * Holds zero or one ModelShouQuanMa, because each row tap clears it before adding.
	 */
	private List beSelectedData;					// 所有选中数据集合
	
	private LinearLayout llayout_shouye_yongyao_fangan_bottom_hu_lue, llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai; // 马上购买 跳过

	private ImageView iv_yan_zheng_xue_tang_yi_left, iv_feed_back; // 左上角返回

	private Dialog mDialogLoading;
	
	/**
	 * Only the value "我的血糖仪" matters here; it hides the device name text.
	 */
	private String enter;							// 判断跳转页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_jia_fu_wu);
		// Order matters: initVariables reads enter and name before initView uses them,
		// initListener needs views found in initView, and bindData runs last because the handler
		// it triggers touches those views.
		initVariables();
		initView();
		initListener();
		bindData();
	}
	
	private void initVariables() {
		enter = getIntent().getStringExtra("enter");
		sn = getIntent().getStringExtra("sn");
		name = getIntent().getStringExtra("name");
		// Built once and reused: shown before the code fetch and cancelled by mHandler when either
		// message arrives.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));// 加载提示框
		beSelectedData = new ArrayList();
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}
	}

	private void initView() {
		// 左上角返回
		iv_yan_zheng_xue_tang_yi_left = (ImageView) findViewById(R.id.iv_yan_zheng_xue_tang_yi_left);
		
		// 展现数据网络请求
		llinear_shou_quan_ma_list = (LinearLayout) findViewById(R.id.llinear_shou_quan_ma_list);
		
		mList = new ArrayList<ModelShouQuanMa>();
		
		llinear_shou_quan_ma = (LinearLayout) findViewById(R.id.llinear_shou_quan_ma);
		
		lv_tian_jia_fu_wu = (ListView) findViewById(R.id.lv_tian_jia_fu_wu);
		
		// 确定+
		tv_tian_jia_fu_wu_title_confirm = (TextView) findViewById(R.id.tv_tian_jia_fu_wu_title_confirm);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		// The next check covers the same case again and sets the visibility once more, so its
		// outcome is what shows.
		if (enter != null && enter.equals("我的血糖仪")) {
			tv_name.setVisibility(View.GONE);
		} else {
			tv_name.setVisibility(View.VISIBLE);
		}
		// Hidden when entered from 我的血糖仪 or for 深敏/其他 meters; shown otherwise.
		if ((enter != null && enter.equals("我的血糖仪")) || (name != null && (name.startsWith("深敏") || name.startsWith("其他")))) {
			tv_name.setVisibility(View.GONE);
		} else {
			tv_name.setVisibility(View.VISIBLE);
		}
		// 意见反馈
		iv_feed_back = (ImageView) findViewById(R.id.iv_feed_back);
		relayout_tv_feed_back = (RelativeLayout) findViewById(R.id.relayout_tv_feed_back);
		
		// 跳过 购买提示
		llayout_tian_jia_fu_wu_bottom = (LinearLayout) findViewById(R.id.llayout_tian_jia_fu_wu_bottom);
		// Once a bind has succeeded (saveMyServices(true) in bindProductService), the skip and buy
		// bar stays hidden on later visits.
		if (LxPreferenceCenter.getInstance().getMyServices(this)) {
			llayout_tian_jia_fu_wu_bottom.setVisibility(View.GONE);
		}
		// 点击  确定+ 界面跳转
		tv_tian_jia_fu_wu_title_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row taps leave at most one item, so the loop yields that item's code. With
				// nothing selected, str stays "" and is sent as the code. The null dialog means
				// there is nothing to dismiss when the reply arrives.
				String str = "";
				for (int i = 0; i < beSelectedData.size(); i++) {
					ModelShouQuanMa m = (ModelShouQuanMa)beSelectedData.get(i);
					str = m.getCode();
				}
				bindProductService(null, str);
			}
		});
	}

	private void initListener() {
		// 输入授权码
		llinear_shou_quan_ma.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				doShuRuOnClick();
			}
		});
		// 跳过
		llayout_shouye_yongyao_fangan_bottom_hu_lue = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_hu_lue);
		llayout_shouye_yongyao_fangan_bottom_hu_lue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skip returns result 1 with forward set to 1; the top-left back sends no forward,
				// so the caller can tell the two apart.
				Intent intent = new Intent();
				intent.putExtra("forward", 1);
				intent.putExtra("sn", sn);
				intent.putExtra("name", name);
				TianJiaFuWu.this.setResult(1, intent);
				finish();
			}
		});

		// 立即购买
		llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai  = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai);
		llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLiJiGouMaiOnClick();
			}
		});
		
		// 左上角返回
		iv_yan_zheng_xue_tang_yi_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sn", sn);
				intent.putExtra("name", name);
				TianJiaFuWu.this.setResult(1, intent);
				finish();
			}
		});
	}

	private void bindData() {
		
		getUnUsedShouQuanMa(); 		// 获取未使用的授权码
		
		// The guide shows only while the "deviceGuide" flag is 0, and showZhiDao sets it to 1
		// straight away, so it appears once.
		if (UserInfor.showGuide.get("deviceGuide") == 0) {
			showZhiDao();
		}
	}

	// 获取未使用的授权码
	private void getUnUsedShouQuanMa() {
		// The offline branch still posts message 0, so the list stays hidden and any loading
		// dialog is cancelled.
		if (NetWorkUtil.checkNetAvailable(this)) {
			// The check avoids calling show on a dialog that is already up.
			if (mDialogLoading!=null && !mDialogLoading.isShowing())
		    	mDialogLoading.show();
		String url = Constants.GetMyProductServiceNoUse;
		RequestParams params = new RequestParams();
		params.put("UserId", LxPreferenceCenter.getInstance().getUserId(this));												// 用户Id
		params.put("CustomerId", "0");		// 用户关联
		params.put("PageIndex", 1);				// 页码
		// Page 1 with size 10000 asks for every unused code in one page.
		params.put("PageSize", 10000);			// 页面大小
		SMAsynchronousHttpClient.post(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					if (1 == object.getInt("Code")) {
						String str = object.getString("Result");
						// A null or "null" Result posts message 0 with an empty list; case 0
						// ignores obj, so the effect is the same as no codes.
						if(str==null || "null".equals(str)){
							List<ModelShouQuanMa> temp = new ArrayList<ModelShouQuanMa>();
							mHandler.sendMessage(mHandler.obtainMessage(0, temp));
							return;
						}
						JSONArray array = object.getJSONArray("Result");
						// An empty array falls through to the message 0 below, as does a Code
						// other than 1.
						if (array != null && array.length() > 0) {
							List<ModelShouQuanMa> temp = new ArrayList<ModelShouQuanMa>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								String code = o.getString("Code"); 				// 授权码
								int dateValue = o.getInt("DateValue"); 			// 有效期
								// A missing Code or DateValue in any entry throws, so the whole
								// list is dropped and the catch leads to message 0.
								temp.add(new ModelShouQuanMa(code, dateValue));
							}
							mHandler.sendMessage(mHandler.obtainMessage(1, temp));
							return;
						}
					}
				} catch (Exception e) {
					SMLog.i("获取我购买的授权码，但是未使用，罗列在绑定授权码界面的 错误: " + e.toString());
				}
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable throwable) {
				mHandler.sendEmptyMessage(0);
			}
		});
		} else {
			mHandler.sendEmptyMessage(0);
		    Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created during field initialisation on the activity's main thread, so the HTTP callbacks'
	 * messages update the views on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:											// 0 获取未使用的授权码
				llinear_shou_quan_ma_list.setVisibility(View.GONE);
				if (mDialogLoading!=null && mDialogLoading.isShowing())
		    		mDialogLoading.cancel();
				break;
				
			case 1:	
				llinear_shou_quan_ma_list.setVisibility(View.VISIBLE);
				// The cast holds because both senders build an ArrayList.
				mList = (ArrayList<ModelShouQuanMa>)msg.obj;
			 	
			 	// This must be filled before the adapter is set. getView unboxes
			 	// isSelected.get(position), so a missing key would throw.
			 	isSelected = new HashMap<Integer, Boolean>();	// 初始化，默认不选中
			 	for(int i = 0; i < mList.size(); ++i){
			 	   isSelected.put(i, false);
			 	}
			 	
				shouQuanMaAdapter = new ShouQuanMaAdapter(TianJiaFuWu.this, mList);
				lv_tian_jia_fu_wu.setAdapter(shouQuanMaAdapter);
				// Sets the ListView's height to the sum of its rows so every row is laid out at
				// full height.
				setListViewHeightBasedOnChildren(lv_tian_jia_fu_wu);
				if (mDialogLoading!=null && mDialogLoading.isShowing())
		    		mDialogLoading.cancel();
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * Each row shows "深敏N个月服务包", built from DateValue, plus the code. The CheckBox acts as a
	 * single choice across all rows through the shared isSelected map.
	 */
	public class ShouQuanMaAdapter extends BaseAdapter {

		private Context context;

		private List list;

		public ShouQuanMaAdapter(Context context, List list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_shou_quan_ma, null);
				holder.tv_shou_quan_ma_DateValue = (TextView) convertView.findViewById(R.id.tv_shou_quan_ma_DateValue);// 深敏6个月服务包
				holder.tv_shou_quan_ma_code = (TextView) convertView.findViewById(R.id.tv_shou_quan_ma_code);
				holder.chx_xan_zhong = (CheckBox) convertView.findViewById(R.id.chx_xan_zhong);						// +图标
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The listener is reattached on every bind so that a recycled row captures its current
			// position.
			holder.chx_xan_zhong.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isChecked;  
					// Toggle, then clear all, then set one. Example with rows 0–2 and row 1
					// checked: tapping row 1 leaves all false; tapping row 2 clears row 1 and
					// checks row 2.
					if(isSelected.get(position)){  
						isChecked = false;  
					}else{  
						   isChecked = true;  
					}  
					for(Integer p : isSelected.keySet()){  
						isSelected.put(p, false);                 
					}  
					isSelected.put(position, isChecked);         
					ShouQuanMaAdapter.this.notifyDataSetChanged(); 
					beSelectedData.clear();
					if(isChecked){  
						beSelectedData.add(list.get(position));  
					}
					// beSelectedData is created in initVariables and never set to null, so the
					// confirm text's visibility simply follows whether one code is selected.
					if (beSelectedData != null) {
						if (beSelectedData.size() > 0) {
							tv_tian_jia_fu_wu_title_confirm.setVisibility(View.VISIBLE);
						} else {
							tv_tian_jia_fu_wu_title_confirm.setVisibility(View.GONE);
						}
					} else {
						tv_tian_jia_fu_wu_title_confirm.setVisibility(View.GONE);
					}
				}
			});
			
			ModelShouQuanMa model = (ModelShouQuanMa)list.get(position);
			holder.tv_shou_quan_ma_DateValue.setText("深敏" + model.getDateValue() +"个月服务包");
			holder.tv_shou_quan_ma_code.setText(model.getCode());
			// The check state is reapplied from the map on every bind, because a recycled view
			// keeps its previous state.
			holder.chx_xan_zhong.setChecked(isSelected.get(position));
			
			return convertView;
		}

		class Holder {
			TextView tv_shou_quan_ma_DateValue, tv_shou_quan_ma_code;
			CheckBox chx_xan_zhong;
		}

	}
	
	// 计算listview 的高度
	private void setListViewHeightBasedOnChildren(ListView listView) {   
		// Adds up each row's natural height (measure(0,0) passes unspecified specs) plus one
		// divider between neighbours. Example: 3 rows of 60px with 1px dividers give 180 + 2 =
		// 182px. This is only called from case 1, where the list is non-empty.
		ShouQuanMaAdapter listAdapter = (ShouQuanMaAdapter) listView.getAdapter();   
		if (listAdapter == null) {   
		      
		    return;   
		}   
		    
		int totalHeight = 0;   
		for (int i = 0; i < listAdapter.getCount(); i++) {   
		    View listItem = listAdapter.getView(i, null, listView);   
		        listItem.measure(0, 0);              
		        totalHeight += listItem.getMeasuredHeight();          
		}   
		    
		ViewGroup.LayoutParams params = listView.getLayoutParams();   
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
		listView.setLayoutParams(params);   
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the TianJiaFuWuQueDing screen started after a bind. Its result 1 passes
		// forward and name up to this screen's caller and closes this screen too.
		switch(requestCode ){
		case 0:
			if(1==resultCode){
				int forward = data.getIntExtra("forward", -1);
				String name = data.getStringExtra("name");
				Intent intent = new Intent();
				intent.putExtra("forward", forward);
				intent.putExtra("name", name);
				TianJiaFuWu.this.setResult(1, intent);
				finish();
			}
			break;
		}

	}

	// 绑定设备服务（绑定授权码）
	private void bindProductService(final DialogInterface dialog, String code) {
		// The dialog is the typed-code dialog, dismissed on any reply that parses as JSON. The
		// confirm path passes null.
		String url = Constants.BindProductService;
		RequestParams params = new RequestParams(); 
		params.put("UserId", LxPreferenceCenter.getInstance().getUserId(this));												// 用户Id
		params.put("Sn", sn);																// sn
		params.put("Code", code);															// code
		SMAsynchronousHttpClient.post(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int stausCode, Header[] headers, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					if (dialog != null) {
						dialog.dismiss();
					}
					// Code 1 opens the confirm screen with the Code and Months taken from Result.
					// Code 0 means a wrong code, and any other Code shows nothing.
					if (object.getInt("Code") == 1) {
						// Saves the flag that initView reads to hide the bottom bar.
						LxPreferenceCenter.getInstance().saveMyServices(TianJiaFuWu.this, true);
						JSONObject o = object.getJSONObject("Result");
						Intent intent = new Intent(TianJiaFuWu.this, TianJiaFuWuQueDing.class);
						intent.putExtra("sn", sn);
						intent.putExtra("Code", o.getString("Code"));
						intent.putExtra("Months", o.getInt("Months"));
						intent.putExtra("name", name);
						startActivityForResult(intent, 0);
					} else if (object.getInt("Code") == 0) {
						Toast.makeText(TianJiaFuWu.this, "授权码输入错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Parse errors, including missing Result fields, end here and show the network
					// anomaly toast.
					SMLog.i("responseBody e: " + e.toString());
					Toast.makeText(TianJiaFuWu.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				SMLog.i("responseBody onFailure: " + throwable.toString());
				Toast.makeText(TianJiaFuWu.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 返回拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key is consumed. The user leaves only via the top-left back, skip, or
		// a result from the confirm screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获返回键按下的事件
	        return true;
		}  else
		   return super.onKeyDown(keyCode, event); 
		
	}


	private RelativeLayout rlZhidao;
	
	private int dp2px(int dp) {
        // Converts dp to px with the display density; for example, 30dp at density 2.0 gives 60px,
        // and the cast truncates any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }
	
	private void showZhiDao() {
		
		// The flag is set as the guide starts, not when the user answers, so the guide will not
		// return even if the dialog is never answered.
		UserInfor.showGuide.put("deviceGuide", 1);
		GuideUtils.setUserGuideFlags(this);

		
		CustomDialogIsHasFuWu fuWuDialog;
		fuWuDialog = new CustomDialogIsHasFuWu.Builder(this)
		.setTitle(R.string.zhidao_fuwu)
        .setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // "是" (already has a service) shows the code-entry hint; "否" shows the purchase
                // hint instead.
                showZhiDaoFuCeng(1);
            }
        })
        .setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showZhiDaoFuCeng(0);
            }
        }).create();
		fuWuDialog.setCanceledOnTouchOutside(false);
		fuWuDialog.show();
        
		
		
	}


	private void showZhiDaoFuCeng(int isBuy) {
		rlZhidao = (RelativeLayout) findViewById(R.id.zhidao_tianjiafuwu);
		rlZhidao.setVisibility(View.VISIBLE);
		// setOnClickListener makes the overlay clickable, so taps on it are consumed rather than
		// reaching the views beneath.
		rlZhidao.setOnClickListener(null);
		RelativeLayout rlShuru = (RelativeLayout) findViewById(R.id.relayout_zhidao_shuru);
        LinearLayout llGoumai = (LinearLayout) findViewById(R.id.llayout_zhidao_goumai);
        // Pushes the entry hint down 30dp whenever tv_name is shown.
        if (tv_name.getVisibility() != View.GONE) {
        	rlShuru.setPadding(0, dp2px(30), 0, 0);
        }
        
        rlShuru.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doShuRuOnClick();
				// The overlay is hidden after the action, so the hint disappears once used.
				rlZhidao.setVisibility(View.GONE);
			}
		});
        llGoumai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLiJiGouMaiOnClick();
				rlZhidao.setVisibility(View.GONE);
			}
		});
        if (isBuy == 0) {
        	rlShuru.setVisibility(View.GONE);
            llGoumai.setVisibility(View.VISIBLE);
        } else {
        	rlShuru.setVisibility(View.VISIBLE);
            llGoumai.setVisibility(View.GONE);
        }
	}

	
	private void doShuRuOnClick() {
		
        new CustomDialog2.Builder(this)
        .setTitle("授权码")
              .setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Empty input only shows a toast. Non-empty input goes to
                    	// bindProductService together with the dialog, so the dialog closes once
                    	// the server answers with JSON.
                    	if(NetWorkUtil.checkNetAvailable(TianJiaFuWu.this)){
                    	   EditText et = (EditText) ((CustomDialog2)dialog).findViewById(R.id.et_sn);
                    	   String etStr = et.getText().toString();
                    	   if (etStr == null || etStr.equals("")) {
                    		   Toast.makeText(TianJiaFuWu.this, "请输入授权码", Toast.LENGTH_SHORT).show();
                    		   
                    	   } else {
                    		   bindProductService(dialog, etStr);
                    		   
                    	   }
                    	} else {
                    	  Toast.makeText(TianJiaFuWu.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
                    			  
                    	}
                    }
              }).setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
              }).setCancleDialogButton(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
      }).create().show();
		
	}


	private void doLiJiGouMaiOnClick() {
		Intent shangChengIntent = new Intent(this,ActivityJSWebview.class);
		// Opens the shop page of the H5 site in ActivityJSWebview. It is started without a result,
		// so this screen stays underneath.
		shangChengIntent.putExtra("url", ConstantDefine.H5basePath+"index.html#@shopPage");
		startActivity(shangChengIntent);	
	}
}
