/*
 * Lists the signed-in user's unused authorization codes fetched from the server, lets the user
 * pick one (or type one in a dialog) and binds it through a second request. getUnUsedShouQuanMa
 * posts the query and hands results to mHandler, which builds the selection map and the adapter on
 * the main thread. The adapter's checkbox clicks keep beSelectedData at zero or one item and show
 * the confirm button only when one is picked. bindProductService posts the chosen code and on
 * success opens a follow-up screen with request code 0; that screen's result 1 is passed back to
 * this screen's caller. Back navigation returns result 1 with the incoming sn and name.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norrifen.model.ModelShouQuanMa;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.SettingProgressBarDialog;
import com.norrifen.view.CustomDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TianJiaFuWuFromWoDeXueTangYi extends FrameActivity {
	
	private ImageView iv_yan_zheng_xue_tang_yi_left;
	private LinearLayout llinear_shou_quan_ma_list; // listview 外层的 整个布局
	private List<ModelShouQuanMa> mList;
	private LinearLayout llinear_shou_quan_ma;
	private ListView lv_tian_jia_fu_wu;
	private TextView tv_tian_jia_fu_wu_title_confirm;
	private ShouQuanMaAdapter shouQuanMaAdapter;
	private Dialog mDialogLoading;
	private TextView tv_name;
	private ImageView iv_feed_back;
	private TextView tv_feed_back;
	private RelativeLayout relayout_tv_feed_back;
	/**
	 * Holds the picked code model; the checkbox handler clears it before adding, so it has at most
	 * one item, and the confirm button reads from it.
	 */
	private List beSelectedData;
	/**
	 * Checked state per list position. mHandler fills every position with false before the adapter
	 * is set, because getView and the click handler unbox get(position) and a missing key would
	 * throw.
	 */
	private Map<Integer, Boolean> isSelected;
	/**
	 * sn and name come from the starting intent; they are handed back on back navigation and
	 * forwarded to the follow-up screen.
	 */
	private String sn;
	private String name;
	private LinearLayout llayout_tian_jia_fu_wu_bottom;
	private LinearLayout llayout_shouye_yongyao_fangan_bottom_hu_lue;
	private LinearLayout llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_jia_fu_wu_from_wo_de_xue_tang_yi);
		
		initVariables();
		
		initView();
		
		initListener();
		bindData();
	}

	private void initVariables() {
		sn = getIntent().getStringExtra("sn");
		name = getIntent().getStringExtra("name");
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));
		beSelectedData = new ArrayList();
		if(beSelectedData.size() > 0){
			beSelectedData.clear();
		}
	}
	
	private void initView() {
		iv_yan_zheng_xue_tang_yi_left = (ImageView) findViewById(R.id.iv_yan_zheng_xue_tang_yi_left);
		llinear_shou_quan_ma_list = (LinearLayout) findViewById(R.id.llinear_shou_quan_ma_list);
		mList = new ArrayList();
		llinear_shou_quan_ma = (LinearLayout) findViewById(R.id.llinear_shou_quan_ma);
		lv_tian_jia_fu_wu = (ListView) findViewById(R.id.lv_tian_jia_fu_wu);
		
		tv_tian_jia_fu_wu_title_confirm = (TextView) findViewById(R.id.tv_tian_jia_fu_wu_title_confirm);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_feed_back = (ImageView) findViewById(R.id.iv_feed_back);
		tv_feed_back = (TextView) findViewById(R.id.tv_feed_back);
		relayout_tv_feed_back = (RelativeLayout) findViewById(R.id.relayout_tv_feed_back);
		llayout_tian_jia_fu_wu_bottom = (LinearLayout) findViewById(R.id.llayout_tian_jia_fu_wu_bottom);
		// The bottom bar is hidden once the saved my-services flag is true; bindProductService
		// sets that flag after a successful bind.
		if(LxPreferenceCenter.getInstance().getMyServices(TianJiaFuWuFromWoDeXueTangYi.this)){
			llayout_tian_jia_fu_wu_bottom.setVisibility(View.GONE);
		}
		tv_tian_jia_fu_wu_title_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With one selected item the loop leaves str as that item's code, and with none
				// str stays empty; the null dialog tells bindProductService there is nothing to
				// dismiss.
				String str = "";
				for (int i = 0; i < beSelectedData.size(); i++) {
					ModelShouQuanMa m = (ModelShouQuanMa) beSelectedData.get(i);
					str = m.getCode();
				}
				bindProductService(null,str);
			}
		});
	}

	private void initListener() {
		
		llinear_shou_quan_ma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new CustomDialog2.Builder(TianJiaFuWuFromWoDeXueTangYi.this)
				.setTitle("授权码")
				.setPositiveButton(getString(R.string.positive), new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The network is checked before the typed code is read; an empty entry
						// only shows a toast and sends no request.
						if (NetWorkUtil.checkNetAvailable(TianJiaFuWuFromWoDeXueTangYi.this)) {
							EditText et = (EditText) ((CustomDialog2)dialog).findViewById(R.id.et_sn);
							String etStr = et.getText().toString();
							if (etStr != null && !etStr.equals("")) {
								bindProductService(dialog,etStr);//联网   
								MobclickAgent.onEvent(TianJiaFuWuFromWoDeXueTangYi.this, "ServiceCode_Activate");
							}else{
								Toast.makeText(TianJiaFuWuFromWoDeXueTangYi.this, "请输入授权码", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(TianJiaFuWuFromWoDeXueTangYi.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(getString(R.string.negative),new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
					
				})
				.setCancleDialogButton(new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		
		// Both bottom actions finish this screen after starting the next one, so going back from
		// there skips this screen.
		llayout_shouye_yongyao_fangan_bottom_hu_lue = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_hu_lue);
		llayout_shouye_yongyao_fangan_bottom_hu_lue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shoudongIntent = new Intent(TianJiaFuWuFromWoDeXueTangYi.this,com.norrifen.beida.ActivityAddTestResult.class);
				startActivity(shoudongIntent);
				finish();
			}
		});
		llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai);
		llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shangcheng = new Intent(TianJiaFuWuFromWoDeXueTangYi.this, ActivityJSWebview.class);
				shangcheng.putExtra("url", ConstantDefine.H5basePath+"index.html#@shopPage");
				startActivity(shangcheng);
				finish();
			}
		});
		// Same result as the hardware back key in onKeyUp: result 1 carrying the unchanged sn and
		// name.
		iv_yan_zheng_xue_tang_yi_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sn",sn);
				intent.putExtra("name", name);
				setResult(1,intent);
				finish();
			}
		});
		
	}
	private void bindData(){
		getUnUsedShouQuanMa();
	}
	
	/**
	 * Asks for page 1 with page size 10000 so all unused codes come in one response; every path
	 * that does not yield a non-empty list ends in message 0, which hides the list and dismisses
	 * the loading dialog.
	 */
	private void getUnUsedShouQuanMa() {
		if (NetWorkUtil.checkNetAvailable(TianJiaFuWuFromWoDeXueTangYi.this)) {
			if (mDialogLoading != null && !mDialogLoading.isShowing()) {
				mDialogLoading.show();
			}
			String url = Constants.GetMyProductServiceNoUse;
			RequestParams params = new RequestParams();
			params.put("UserId", LxPreferenceCenter.getInstance().getUserId(TianJiaFuWuFromWoDeXueTangYi.this));
			params.put("CustomerId","0");
			params.put("PageIndex", 1);
			params.put("PageSize", 10000);
			SMAsynchronousHttpClient.post(TianJiaFuWuFromWoDeXueTangYi.this, url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int stausCode, Header[] headers, String responseBody) {
					try {
						JSONObject object = new JSONObject(responseBody);
						if (1 == object.getInt("Code")) {
							String str = object.getString("Result");
							// A literal null Result counts as no codes; the list attached here is
							// ignored by message 0.
							if (str == null || "null".equals(str)) {
								List<ModelShouQuanMa> temp = new ArrayList<ModelShouQuanMa>();
								mHandler.sendMessage(mHandler.obtainMessage(0, temp));
								return;
							}
							JSONArray array = object.getJSONArray("Result");
							// Each element must carry Code and DateValue; a missing key throws, is
							// logged below, and falls through to message 0.
							if (array != null && array.length() > 0) {
								List<ModelShouQuanMa> temp = new ArrayList<ModelShouQuanMa>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject o = array.getJSONObject(i);
									String code = o.getString("Code");
									int dateValue = o.getInt("DateValue");
									temp.add(new ModelShouQuanMa(code, dateValue));
								}
								mHandler.sendMessage(mHandler.obtainMessage(1, temp));
								return;
							}
						}
					} catch (Exception e) {
						SMLog.i("获取我购买的授权码，但是未使用，罗列在绑定授权码界面的" + " 错误: " + e.toString());
					}
					// Reached when Code is not 1, the array is empty, or parsing failed.
					mHandler.sendEmptyMessage(0);
				}

				@Override
				public void onFailure(int stausCode, Header[] arg, String arg2, Throwable throwable) {
					mHandler.sendEmptyMessage(0);
				}
			});
		} else {
			// Without network the loading dialog was never shown, but message 0 still hides the
			// list and the confirm button.
			mHandler.sendEmptyMessage(0);
			Toast.makeText(TianJiaFuWuFromWoDeXueTangYi.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Created on the main thread, so the UI changes requested from the HTTP callbacks run there;
	 * what 0 means empty or failed, what 1 carries a non-empty List of ModelShouQuanMa.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				llinear_shou_quan_ma_list.setVisibility(View.GONE);
				beSelectedData.clear();
				tv_tian_jia_fu_wu_title_confirm.setVisibility(View.GONE);
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.cancel();
				}
				break;
			case 1:
				llinear_shou_quan_ma_list.setVisibility(View.VISIBLE);
				mList = (ArrayList)msg.obj;
				// A new map is built for each fetch so positions from an earlier list don't carry
				// over; every row starts unchecked, and the selection and confirm button are reset
				// to match.
				isSelected = new HashMap<Integer, Boolean>();
				for (int i = 0; i < mList.size(); i++) {
					isSelected.put(i, false);
				}
				beSelectedData.clear();
				tv_tian_jia_fu_wu_title_confirm.setVisibility(View.GONE);
				shouQuanMaAdapter = new ShouQuanMaAdapter(TianJiaFuWuFromWoDeXueTangYi.this, mList);
				lv_tian_jia_fu_wu.setAdapter(shouQuanMaAdapter);
				// Called after setAdapter because it reads the adapter back from the list view.
				setListViewHeightBasedOnChildren(lv_tian_jia_fu_wu);
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.cancel();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Sets the list view's height to fit all rows, measuring each row view unconstrained and
	 * adding one divider between each pair of rows. Example: three rows of 120 px with 2 px
	 * dividers give 360 + 2*2 = 364 px. It is only called from message 1, where the list has at
	 * least one item, so the divider count is not negative.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ShouQuanMaAdapter listAdapter = (ShouQuanMaAdapter) listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	/**
	 * Binds the code list to rows and keeps single selection by rewriting the outer isSelected map
	 * on each checkbox click.
	 */
	public class ShouQuanMaAdapter extends BaseAdapter{
		
		private Context context;
		private List list;
		
		public ShouQuanMaAdapter(Context context, List list) {
			super();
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
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_shou_quan_ma, null);
				holder.tv_shou_quan_ma_DateValue = (TextView) convertView.findViewById(R.id.tv_shou_quan_ma_DateValue);
				holder.tv_shou_quan_ma_code = (TextView) convertView.findViewById(R.id.tv_shou_quan_ma_code);
				holder.chx_xan_zhong = (CheckBox) convertView.findViewById(R.id.chx_xan_zhong);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The listener is set on every bind, replacing the one left on a recycled row, so
			// position refers to the row currently shown.
			holder.chx_xan_zhong.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean selected ;
					// Toggle this row, then clear all others. Example: row 1 checked, tap row 2:
					// all set false, row 2 true, beSelectedData becomes [item 2], confirm shows;
					// tap row 2 again: all false, beSelectedData empty, confirm hides.
					if(isSelected.get(position)){//如果这个条目是被选中，把它变为未选中
						selected = false;
					} else {
						selected = true;
					}
					for(Integer p: isSelected.keySet()){
						isSelected.put(p, false);
					}
					isSelected.put(position, selected);
					// Redraws the rows so the other checkboxes show as unchecked.
					ShouQuanMaAdapter.this.notifyDataSetChanged();
					beSelectedData.clear();
					if(selected){//如果条目是被选中，通知主界面有条目被选中了
						beSelectedData.add(list.get(position));
					}
					if(null != beSelectedData) {
						if(beSelectedData.size() > 0) {
							tv_tian_jia_fu_wu_title_confirm.setVisibility(View.VISIBLE);
						} else {
							tv_tian_jia_fu_wu_title_confirm.setVisibility(View.GONE);
						}
					} else {
						tv_tian_jia_fu_wu_title_confirm.setVisibility(View.GONE);
					}
				}
			});
			
			ModelShouQuanMa model = (ModelShouQuanMa) list.get(position);
			// DateValue is shown as the number of months in the service package label.
			holder.tv_shou_quan_ma_DateValue.setText("安康" +model.getDateValue() + "个月服务包");
			holder.tv_shou_quan_ma_code.setText(model.getCode());
			// Checked state comes from isSelected rather than from the recycled view, so reused
			// rows don't keep an old tick.
			holder.chx_xan_zhong.setChecked(isSelected.get(position));
			return convertView;
		}
		class Holder{
			TextView tv_shou_quan_ma_DateValue;
			TextView tv_shou_quan_ma_code;
			CheckBox chx_xan_zhong;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("sn",sn);
			intent.putExtra("name", name);
			setResult(1,intent);
			finish();
		} else { 
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the follow-up screen started by bindProductService; only its result 1
		// is passed on, copying forward (-1 if absent) and name to this screen's caller before
		// this screen closes.
		if(requestCode == 0 && 1 == resultCode){
			int forward = data.getIntExtra("forward", -1);
			String name = data.getStringExtra("name");
			Intent intent = new Intent();
			intent.putExtra("forward",forward);
			intent.putExtra("name", name);
			setResult(1,intent);
			finish();
		}
	}
	
	
	/**
	 * Posts the code with an empty Sn. Server Code 1 saves the my-services flag and opens the
	 * follow-up screen with the returned Code and Months; Code 0 shows a wrong-code toast; other
	 * codes do nothing. A given dialog is dismissed once the body parses, whatever the Code; on a
	 * parse error or HTTP failure the error is only logged and the dialog stays open.
	 */
	private void bindProductService(final DialogInterface dialog, String code){
		String url = Constants.BindProductService;
		RequestParams params = new RequestParams();
		params.put("UserId", LxPreferenceCenter.getInstance().getUserId(TianJiaFuWuFromWoDeXueTangYi.this));
		params.put("Sn", "");
		params.put("Code", code);
		SMAsynchronousHttpClient.post(TianJiaFuWuFromWoDeXueTangYi.this, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int stausCode, Header[] arg1, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					if(dialog != null){
						dialog.dismiss();
					}
					if (object.getInt("Code") == 1) {
						LxPreferenceCenter.getInstance().saveMyServices(TianJiaFuWuFromWoDeXueTangYi.this, true);
						JSONObject o = object.getJSONObject("Result");
						
						Intent intent = new Intent(TianJiaFuWuFromWoDeXueTangYi.this,TianJiaFuWuQueDingFromGeRen.class);
						intent.putExtra("sn", sn);
						intent.putExtra("Code", o.getString("Code"));
						intent.putExtra("Months", o.getInt("Months"));
						intent.putExtra("name",name);
						startActivityForResult(intent, 0);
						
					} else if(object.getInt("Code") == 0) {
						Toast.makeText(TianJiaFuWuFromWoDeXueTangYi.this, "授权码输入错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					SMLog.i("responseBody e: " + e.toString());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable throwable) {
				SMLog.i("responseBody onFailure: " + throwable.toString());
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd pairs with onPageStart in onResume under the same page name so the analytics
		// page timing matches.
		MobclickAgent.onPageEnd("P_UseServiceCode");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so codes bound elsewhere drop out of the list; on first start
		// this follows the fetch from onCreate, and the isShowing check keeps an already visible
		// loading dialog from being shown again.
		bindData();
		MobclickAgent.onPageStart("P_UseServiceCode");
		MobclickAgent.onResume(this);
	}
	
	
}
