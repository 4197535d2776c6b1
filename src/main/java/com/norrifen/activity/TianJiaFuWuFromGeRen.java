/*
 * Lets the user bind a service code to the device whose serial arrives in the "sn" intent extra.
 * On create it asks the server for the user's unused codes, then hands the parsed list to
 * mHandler. With message 0 the handler hides the code section; with message 1 it fills a ListView
 * whose height is fixed to fit every row. Rows share the isSelected map and the beSelectedData
 * list so that at most one code is selected, and the title confirm button shows only while one is.
 * Confirming, or typing a code into the dialog, posts a bind request; on success it opens
 * TianJiaFuWuQueDingFromGeRen for a result and relays that result to this activity's caller.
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
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TianJiaFuWuFromGeRen extends FrameActivity {

	// 验证血糖仪的左边按钮
	private ImageView iv_yan_zheng_xue_tang_yi_left;

	// 底部Linearlayout，忽略，立即购买
	private LinearLayout llayout_shouye_yongyao_fangan_bottom_hu_lue;
	private LinearLayout llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai;

	// 授权码的Linearlayout
	private LinearLayout llinear_shou_quan_ma_list;

	// 授权码Listview的list
	private List<ModelShouQuanMa> mList;
	private LinearLayout llinear_shou_quan_ma;
	private ListView lv_tian_jia_fu_wu;
	/** 当前确定按钮，当选中某一项授权码的时候显示 **/
	private TextView tv_tian_jia_fu_wu_title_confirm;
	private TextView tv_name;

    private ImageView iv_feed_back;
    private TextView tv_feed_back;
    private RelativeLayout relayout_tv_feed_back;

	// 适配器
	private ShouQuanMaAdapter shouQuanMaAdapter;

	/**
	 * Maps each row position to its checked state. It is rebuilt with every position false
	 * whenever a list arrives, and getView unboxes it for each row, so it must be filled before
	 * the adapter draws.
	 */
	private Map<Integer, Boolean> isSelected;

	private TextView tv_name2;

	/**
	 * Device serial from the launching intent, sent as "Sn" in the bind request and returned in
	 * the skip and back results.
	 */
	private String sn;
	private String name;

	/**
	 * Holds at most one ModelShouQuanMa, the current selection. Row clicks clear and refill it,
	 * and the confirm button reads it.
	 */
	private List beSelectedData;
	
	private LinearLayout llayout_tian_jia_fu_wu_bottom;


	private Dialog mDialogLoading;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_tian_jia_fu_wu_from_ge_ren);
		// initVariables must run first because initView reads name for tv_name2. bindData runs
		// last because the handler it triggers writes into views found in initView.
		initVariables();
		initView();
		initListener();
		bindData();
	}

	/**
	 * Name : initVariables
	 * <p/>
	 * Description : 【初始化界面所用到的变量数据】
	 */
	private void initVariables() {
		sn = getIntent().getStringExtra("sn");
		name = getIntent().getStringExtra("name");
		mDialogLoading =	SettingProgressBarDialog.getInstance().createProgressDialog(this,getResources().getString(R.string.data_loading));
		beSelectedData = new ArrayList();
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}
		// Sets the "deviceGuide" entry of the shared UserInfor.showGuide map to 1 before handing
		// this activity to GuideUtils.setUserGuideFlags.
		UserInfor.showGuide.put("deviceGuide", 1);
		GuideUtils.setUserGuideFlags(this);
	}

	/**
	 * Name : initView
	 * <p/>
	 * Description : 【初始化界面所用到的控件资源】
	 */
	private void initView() {
		iv_yan_zheng_xue_tang_yi_left = (ImageView) findViewById(R.id.iv_yan_zheng_xue_tang_yi_left);

		llinear_shou_quan_ma_list = (LinearLayout) findViewById(R.id.llinear_shou_quan_ma_list);
		mList = new ArrayList<ModelShouQuanMa>();

		llinear_shou_quan_ma = (LinearLayout) findViewById(R.id.llinear_shou_quan_ma);
		lv_tian_jia_fu_wu = (ListView) findViewById(R.id.lv_tian_jia_fu_wu);
		tv_tian_jia_fu_wu_title_confirm = (TextView) findViewById(R.id.tv_tian_jia_fu_wu_title_confirm);
		tv_name = (TextView)findViewById(R.id.tv_name);
        iv_feed_back=(ImageView)findViewById(R.id.iv_feed_back);
        tv_feed_back=(TextView)findViewById(R.id.tv_feed_back);
        relayout_tv_feed_back=(RelativeLayout)findViewById(R.id.relayout_tv_feed_back);
        // 已绑定过服务时隐藏底部栏
        llayout_tian_jia_fu_wu_bottom=(LinearLayout)findViewById(R.id.llayout_tian_jia_fu_wu_bottom);
        // The preference is saved as true after a successful bind below, so once a service is
        // bound the bottom skip and buy bar stays hidden.
        if (LxPreferenceCenter.getInstance().getMyServices(this)) {
        	llayout_tian_jia_fu_wu_bottom.setVisibility(View.GONE);
		}

		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		// tv_name2 is hidden only when name is non-null and starts with one of the two fixed
		// prefixes; a null name or any other name shows it.
		if (name!=null) {
			if(name.startsWith("深敏")||name.startsWith("其他")){
				tv_name2.setVisibility(View.GONE);
			} else {
				tv_name2.setVisibility(View.VISIBLE);
			}
		} else {
			tv_name2.setVisibility(View.VISIBLE);
		}

		tv_tian_jia_fu_wu_title_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The loop keeps the code of the last entry, and row clicks keep beSelectedData at
				// one item at most, so this is the selected code. With no selection an empty code
				// would be sent.
				String shouQuanMa = "";
				// 当前选中的授权码
				for (int i = 0; i < beSelectedData.size(); i++) {
					ModelShouQuanMa model = (ModelShouQuanMa) beSelectedData.get(i);
					shouQuanMa = model.getCode();
				}

				// A null dialog tells bindProductService that there is nothing to dismiss.
				bindProductService(null, shouQuanMa);

			}
		});
	}

	/**
	 * Name : initListener
	 * <p/>
	 * Description : 【初始化界面所用到的Listener】
	 */
	private void initListener() {
		llinear_shou_quan_ma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog2.Builder builder2 = new CustomDialog2.Builder(TianJiaFuWuFromGeRen.this);
				builder2.setTitle("授权码");

				builder2.setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// When offline, the handler shows a toast and the dialog stays open; the
						// field is read only with a network connection.
						if (NetWorkUtil.checkNetAvailable(TianJiaFuWuFromGeRen.this)) {
							
							EditText et = (EditText) ((CustomDialog2) dialog).findViewById(R.id.et_sn);
							String etStr = et.getText().toString();
							// An empty entry only shows a toast and keeps the dialog open. A
							// non-empty code is sent together with the dialog, so the dialog
							// closes once the server's reply parses.
							if(etStr==null||etStr.equals("")) {
								Toast.makeText(TianJiaFuWuFromGeRen.this, "请输入授权码", Toast.LENGTH_SHORT).show();
							} else {
								bindProductService(dialog, etStr);
							}
						} else {
							Toast.makeText(TianJiaFuWuFromGeRen.this,
									getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder2.setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				builder2.setCancleDialogButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder2.create().show();
			}
		});

		llayout_shouye_yongyao_fangan_bottom_hu_lue = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_hu_lue);
		llayout_shouye_yongyao_fangan_bottom_hu_lue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Skip returns result 1 with forward 0, sn and name. The back icon below returns
				// the same but without forward, so a caller reading forward with a default gets
				// that default.
				intent.putExtra("forward", 0);
				intent.putExtra("sn", sn);
				intent.putExtra("name", name);
				setResult(1, intent);
				finish();
			}
		});

		llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai);
		llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shangcheng = new Intent(TianJiaFuWuFromGeRen.this, ActivityJSWebview.class);
				// Opens the shop page of the H5 site without finishing, so returning from it lands
				// back here.
				shangcheng.putExtra("url", ConstantDefine.H5basePath + "index.html#@shopPage");
				startActivity(shangcheng);
			}
		});

		iv_yan_zheng_xue_tang_yi_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sn", sn);
				intent.putExtra("name", name);
				setResult(1, intent);
				finish();
			}
		});

	}

	/**
	 * Name : bindData
	 * <p/>
	 * Description : 【初始化界面所用到的数据显示赋值】
	 */
	private void bindData() {
		getUnUsedShouQuanMa();
	}

	/**
	 * 取得我购买的授权码，但是未使用，列表在绑定授权码界面进行的页面接口：(GetMyProductServiceNoUse)
	 */
	private void getUnUsedShouQuanMa() {

		// The offline branch still sends message 0, which hides the code section.
		if (NetWorkUtil.checkNetAvailable(this)) {

			if (mDialogLoading != null) {
				if (!mDialogLoading.isShowing()) {
					mDialogLoading.show();
				}
			}

			String url = Constants.GetMyProductServiceNoUse;
			RequestParams params = new RequestParams();
			params.put("UserId", LxPreferenceCenter.getInstance().getUserId(TianJiaFuWuFromGeRen.this));
			params.put("CustomerId", "0");
			// Page 1 with a page size of 10000 fetches all unused codes in a single call;
			// CustomerId is always "0".
			params.put("PageIndex", 1);
			params.put("PageSize", 10000);
			SMAsynchronousHttpClient.post(TianJiaFuWuFromGeRen.this, url, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					try {
						JSONObject object = new JSONObject(responseBody);
						int code = object.getInt("Code");
						if (1 == code) {
							String str = object.getString("Result");

							// A JSON null Result reads back as the string "null" through
							// getString, so it is treated as having no codes. The empty list
							// attached to message 0 is not used by the handler.
							if (str == null || "null".equals(str)) {
								List<ModelShouQuanMa> temp = new ArrayList<ModelShouQuanMa>();
								mHandler.sendMessage(mHandler.obtainMessage(0, temp));
							} else {
								JSONArray array = object.getJSONArray("Result");
								// 数组为空时不显示列表
								if (array != null && array.length() > 0) {
									List<ModelShouQuanMa> temp = new ArrayList<ModelShouQuanMa>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										String Code = o.getString("Code");
										int DateValue = o.getInt("DateValue");
										ModelShouQuanMa model = new ModelShouQuanMa(Code, DateValue);
										temp.add(model);
									}
									mHandler.sendMessage(mHandler.obtainMessage(1, temp));
								} else {
									mHandler.sendEmptyMessage(0);
								}
							}
						} else {
							mHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						// Any parse failure, such as bad JSON, a missing key or a wrong type,
						// falls back to message 0, so the loading dialog is still closed.
						SMLog.i("获取我购买的授权码，但是未使用，罗列在绑定授权码界面的 错误: " + e.toString());

						mHandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					mHandler.sendEmptyMessage(0);
				}

			});
		} else {
			mHandler.sendEmptyMessage(0);
			Toast.makeText(TianJiaFuWuFromGeRen.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both message kinds close the loading dialog if it is showing. Message 0 hides the code
	 * section; message 1 replaces mList and rebuilds the selection state and the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				llinear_shou_quan_ma_list.setVisibility(View.GONE);
				if (mDialogLoading != null) {
					if (mDialogLoading.isShowing()) {
						mDialogLoading.cancel();
					}
				}
				break;
			case 1:
				llinear_shou_quan_ma_list.setVisibility(View.VISIBLE);
				// For message 1 the sender always attaches an ArrayList of ModelShouQuanMa, so
				// this cast holds.
				mList = (ArrayList<ModelShouQuanMa>) msg.obj;

				// Keys run from 0 to n-1, all false; for example, three codes give {0:false,
				// 1:false, 2:false}.
				isSelected = new HashMap<Integer, Boolean>();
				for (int i = 0; i < mList.size(); i++) {
					isSelected.put(i, false);
				}

				shouQuanMaAdapter = new ShouQuanMaAdapter(TianJiaFuWuFromGeRen.this, mList);
				lv_tian_jia_fu_wu.setAdapter(shouQuanMaAdapter);
				// Called after setAdapter because the height calculation reads the adapter back
				// from the list view.
				setListViewHeightBasedOnChildren(lv_tian_jia_fu_wu);

				if (mDialogLoading != null) {
					if (mDialogLoading.isShowing()) {
						mDialogLoading.cancel();
					}
				}
				break;
			}
		}
	};
	
	

	/**
	 * Name : setListViewHeightBasedOnChildren Parameters : ListView listView
	 * Description : 【根据子项计算ListView的高度】
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ShouQuanMaAdapter listAdapter = (ShouQuanMaAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is inflated fresh, and measure(0, 0) passes UNSPECIFIED specs, so every row
		// reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers are counted only between rows. For example, three rows of 60px with a 2px
		// divider give 180 + 2 * 2 = 184. It is reached only from message 1, which always carries
		// at least one code.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the hardware back key, so this screen is left only through the
		// skip button, the back icon or a relayed result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0, the confirm screen, with result 1 is relayed. forward (-1 when absent)
		// and name are copied, and this activity finishes with result 1.
		if (requestCode == 0 && 1 == resultCode) {
			int forward = data.getIntExtra("forward", -1);
			String name = data.getStringExtra("name");
			Intent intent = new Intent();
			intent.putExtra("forward", forward);
			intent.putExtra("name", name);
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * Posts the user id, the device sn and the code. dialog may be null when the call comes from
	 * the confirm button.
	 */
	private void bindProductService(final DialogInterface dialog, String code) {
		String url = Constants.BindProductService;
		RequestParams params = new RequestParams();
		params.put("UserId", LxPreferenceCenter.getInstance().getUserId(TianJiaFuWuFromGeRen.this));
		params.put("Sn", sn);
		params.put("Code", code);
		SMAsynchronousHttpClient.post(TianJiaFuWuFromGeRen.this, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);

					// 使用完毕之后，就消失了
					if (dialog != null) {
						dialog.dismiss();
					}

					int code = object.getInt("Code");
					// The flag is saved before Result is read, so it stays set even if Result is
					// missing. Result's Code and Months go to the confirm screen, which is started
					// with request 0 to match onActivityResult.
					if (code == 1) {
						
						// 记录已绑定服务
						LxPreferenceCenter.getInstance().saveMyServices(TianJiaFuWuFromGeRen.this, true);
						JSONObject o = object.getJSONObject("Result");

						Intent intent = new Intent(TianJiaFuWuFromGeRen.this, TianJiaFuWuQueDingFromGeRen.class);
						intent.putExtra("sn", sn);
						String Code = o.getString("Code");
						intent.putExtra("Code", Code);

						int Months = o.getInt("Months");
						intent.putExtra("Months", Months);

						intent.putExtra("name", name);
						startActivityForResult(intent, 0);

					} else if (code == 0) {

						// Any other Code value, a parse error or a network failure is only logged,
						// with nothing shown to the user.
						Toast.makeText(TianJiaFuWuFromGeRen.this, "授权码输入错误", Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {

					SMLog.i("responseBody e: " + e.toString());

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				SMLog.i("responseBody onFailure: " + throwable.toString());
			}

		});
	}

	/**
	 * 授权码的适配器
	 */
	public class ShouQuanMaAdapter extends BaseAdapter {
		// 上下文对象
		private Context context;
		// 列表数据集合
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
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_shou_quan_ma, null);

				holder.tv_shou_quan_ma_DateValue = (TextView) convertView.findViewById(R.id.tv_shou_quan_ma_DateValue);
				holder.tv_shou_quan_ma_code = (TextView) convertView.findViewById(R.id.tv_shou_quan_ma_code);
				holder.chx_xan_zhong = (CheckBox) convertView.findViewById(R.id.chx_xan_zhong);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The listener is replaced on every call because a recycled view may have been drawn
			// for another position; each closure captures this row's position.
			holder.chx_xan_zhong.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The new state is the opposite of the stored one. All rows are then cleared
					// and only this row is set, so at most one is true. With row 1 checked,
					// tapping row 2 checks only row 2; tapping row 2 again clears every row.
					boolean selected = isSelected.get(position) ? false : true;

					for (Integer p : isSelected.keySet()) {
						isSelected.put(p, false);
					}

					isSelected.put(position, selected);

					ShouQuanMaAdapter.this.notifyDataSetChanged();

					// beSelectedData follows isSelected: it holds the tapped model when the row is
					// selected and is empty otherwise, and the confirm button's visibility follows
					// its size.
					beSelectedData.clear();
					if (selected) {
						beSelectedData.add(list.get(position));
					}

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

			ModelShouQuanMa model = (ModelShouQuanMa) list.get(position);
			// The label shows the DateValue number as a count of months inside a fixed-text
			// template.
			holder.tv_shou_quan_ma_DateValue.setText("深敏" + model.getDateValue() + "个月服务包");
			holder.tv_shou_quan_ma_code.setText(model.getCode());
			// The check state comes from isSelected and not from the recycled view, so rows reused
			// while scrolling show their own state.
			holder.chx_xan_zhong.setChecked(isSelected.get(position));
			return convertView;
		}

		/**
		 * Caches a row's child views in the row's tag, so reused rows skip findViewById.
		 */
		class Holder {
			TextView tv_shou_quan_ma_DateValue;
			TextView tv_shou_quan_ma_code;
			CheckBox chx_xan_zhong;
		}
	}
}
