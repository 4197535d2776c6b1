/*
 * Shows the device entries the server offers for adding, leaving out entries named "试用" and any
 * whose name matches a device already passed in through the launching intent. onCreate links the
 * shared lists collection to the adapter, and bindData fills it from device/getDevices, then a
 * message to mHandler hides the loading dialog and refreshes the list. Tapping an entry takes one
 * of three paths chosen by its name prefix: it opens YanZhengXueTangYiFromGeRen directly, or it
 * first registers the device through device/addDevice. Each of these starts uses request code 0,
 * and a result of 1 from that screen is passed on to this screen's caller before it closes.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.XueTangYiAdapter;
import com.norrifen.beida.ActivityAddTestResult;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.model.ModelWoDeXueTangYi;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SettingProgressBarDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TianJiaXueTangYiFromGeRen extends FrameActivity{
	private ImageView iv_tian_jia_xue_tang_yi_left;
	/**
	 * The adapter holds this same list object, so bindData clears and refills it in place, and the
	 * rows change only after notifyDataSetChanged runs in mHandler.
	 */
	private List<ModelWoDeXueTangYi> lists;
	private ListView lv_xue_tang_yi;
	private XueTangYiAdapter xueTangYiAdapter;
	private Dialog mDialogLoading;
	private RelativeLayout relayout_tian_jia_xue_tang_yi_bottom;
	private LinearLayout llayout_shouye_yongyao_fangan_bottom;
	private int mSelectedPosition;
	private RelativeLayout relayout_mei_you_xue_tang_yi;
	/**
	 * Devices the user already has, read from the intent extra sheBieList and possibly null. It
	 * sets whether the bottom bar shows and filters the entries in bindData.
	 */
	private ArrayList<ModelMySheBeiLieBiao> mSheBeiLieBiaoList;
	/**
	 * This Handler is built without a Looper argument during activity construction, so it runs
	 * handleMessage on the main thread. That lets the network callback hand off the dialog and
	 * list updates through message 1.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(mDialogLoading!=null&&mDialogLoading.isShowing()){
					mDialogLoading.cancel();
				}
				
				// Must follow the in-place edits to lists in bindData, or the ListView keeps
				// showing the old rows.
				xueTangYiAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_jia_xue_tang_yi_from_ge_ren);
		// Order matters: lists and the dialog must exist before initView builds the adapter and
		// bindData shows the dialog, and the views must be found before initListener attaches to
		// them.
		initVariables();
		initView();
		initListener();
		bindData();
	}
	
	private void initVariables() {
		// Null when the extra is absent, which the checks below and in bindData treat the same as
		// an empty list.
		mSheBeiLieBiaoList=(ArrayList<ModelMySheBeiLieBiao>) getIntent().getSerializableExtra("sheBieList");
		lists = new ArrayList<ModelWoDeXueTangYi>();
		relayout_tian_jia_xue_tang_yi_bottom = (RelativeLayout) findViewById(R.id.relayout_tian_jia_xue_tang_yi_bottom);
		// The bottom bar is hidden when at least one owned device was passed in, and shown when
		// the list is null or empty.
		if(mSheBeiLieBiaoList!=null&&mSheBeiLieBiaoList.size()>0){
			relayout_tian_jia_xue_tang_yi_bottom.setVisibility(View.GONE);	
		}else{
			relayout_tian_jia_xue_tang_yi_bottom.setVisibility(View.VISIBLE);
		}
    	llayout_shouye_yongyao_fangan_bottom = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom);
    	// One dialog is created here and reused by every request. Each caller checks isShowing
    	// before showing or cancelling it, so overlapping calls neither stack nor fail.
    	mDialogLoading=SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));
	}

	private void initView() {
		relayout_mei_you_xue_tang_yi=(RelativeLayout) findViewById(R.id.relayout_mei_you_xue_tang_yi);
		iv_tian_jia_xue_tang_yi_left = (ImageView) findViewById(R.id.iv_tian_jia_xue_tang_yi_left);
		xueTangYiAdapter = new XueTangYiAdapter(this, lists);
		lv_xue_tang_yi = (ListView) findViewById(R.id.lv_xue_tang_yi);
		// The empty view stays visible while lists is empty, which includes the time before the
		// first load completes.
		lv_xue_tang_yi.setEmptyView(relayout_mei_you_xue_tang_yi);
		lv_xue_tang_yi.setAdapter(xueTangYiAdapter);
		
		lv_xue_tang_yi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a network the tap only shows a toast, and no entry is read.
				if(NetWorkUtil.checkNetAvailable(TianJiaXueTangYiFromGeRen.this)){
					ModelWoDeXueTangYi model=lists.get(position);
					final String name=model.getName();
					// The name prefix picks the path. "罗氏" goes straight to verification with no
					// server call, "深敏" registers with a fixed type 0, and any other name,
					// including null, registers with the entry's own type.
					if(name!=null&&name.startsWith("罗氏")){
						Intent intentYanZhengXueTangYi=new Intent(TianJiaXueTangYiFromGeRen.this,YanZhengXueTangYiFromGeRen.class);
						ModelWoDeXueTangYi mm=lists.get(position);
						// Here the verification screen gets the entry's own type and name. It gets
						// no sn extra, unlike the two registering paths.
						intentYanZhengXueTangYi.putExtra("type", mm.getType());
						intentYanZhengXueTangYi.putExtra("name", mm.getName());
						mSelectedPosition = position;
						startActivityForResult(intentYanZhengXueTangYi,0);
					}else if(name!=null&&name.startsWith("深敏")){
						if(NetWorkUtil.checkNetAvailable(TianJiaXueTangYiFromGeRen.this)){
							if(mDialogLoading!=null&&!mDialogLoading.isShowing()){
								mDialogLoading.show();
							}
							String url=ConstantDefine.basePath+"device/addDevice";
							RequestParams params=new RequestParams();
				        	params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(TianJiaXueTangYiFromGeRen.this));
				        	params.put("userid",LxPreferenceCenter.getInstance().getUserId(TianJiaXueTangYiFromGeRen.this));
				        	// On this path deviceType is always 0 and the SN is empty, whatever
				        	// the tapped entry holds. The reply supplies the deviceId and deviceSN
				        	// used below.
				        	params.put("deviceType",0);
				        	params.put("deviceSN","");
				        	params.put("needVerify",false);
				        	SMAsynchronousHttpClient.get(TianJiaXueTangYiFromGeRen.this, url, params,
									new TextHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers,
												String string) {
											if(mDialogLoading!=null&&mDialogLoading.isShowing()){
												mDialogLoading.cancel();
											}
											try {
												JSONObject object=new JSONObject(string);
												if(object.getBoolean("success")){
													LxPreferenceCenter.getInstance().saveMyDevices(TianJiaXueTangYiFromGeRen.this, true);
													// A new default device is stored only when none is
													// saved yet. It is built from the reply's deviceId
													// and deviceSN with a fixed name and placeholder
													// values.
													ModelMySheBeiLieBiao model=LxPreferenceCenter.getInstance().getDefaultSheBei(TianJiaXueTangYiFromGeRen.this);
													if(model==null||"".equals(model)){
														LxPreferenceCenter.getInstance().saveDefaultSheBei(TianJiaXueTangYiFromGeRen.this, new ModelMySheBeiLieBiao(0, "深敏血糖仪", object.getString("deviceId"), object.getString("deviceSN"),"",false,-1,-1,-1));
													}
													// When getMyServices is true the add is complete and
													// the screen closes. Otherwise the verification
													// screen opens with type 0, the tapped name and the
													// server's SN, and its result arrives in onActivityResult.
													if(LxPreferenceCenter.getInstance().getMyServices(TianJiaXueTangYiFromGeRen.this)){
														Toast.makeText(TianJiaXueTangYiFromGeRen.this, "添加血糖仪成功", Toast.LENGTH_SHORT).show();		
														finish();
													}else{
														Intent intentYanZhengXueTangYi=new Intent(TianJiaXueTangYiFromGeRen.this,YanZhengXueTangYiFromGeRen.class);
														intentYanZhengXueTangYi.putExtra("type", 0);
														// Uses the tapped entry's name captured above as
														// final, so the callback still has it after the
														// click returns.
														intentYanZhengXueTangYi.putExtra("name", name);
														intentYanZhengXueTangYi.putExtra("sn", object.getString("deviceSN"));
														startActivityForResult(intentYanZhengXueTangYi,0);
													}
												}else{
													if(mDialogLoading!=null&&mDialogLoading.isShowing()){
														mDialogLoading.cancel();
													}
													// A reply with success false shows the generic
													// network message, and nothing is saved.
													Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												if(mDialogLoading!=null&&mDialogLoading.isShowing()){
													mDialogLoading.cancel();
												}
												Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(int statusCode, Header[] headers,
												String responseString, Throwable throwable) {
											if(mDialogLoading!=null&&mDialogLoading.isShowing()){
												mDialogLoading.cancel();
											}
											Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();;
										}
									});
						}else{
							Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
						}
					}else{
						// The dialog is shown before the request and cancelled first thing in each
						// callback.
						if(mDialogLoading!=null&&!mDialogLoading.isShowing()){
							mDialogLoading.show();
						}
						String url = ConstantDefine.basePath + "device/addDevice";
						mSelectedPosition = position;
						// Captured as final because the success callback reads its name after the
						// click handler has returned.
						final ModelWoDeXueTangYi mm = lists.get(position);
						RequestParams params=new RequestParams();
						params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(TianJiaXueTangYiFromGeRen.this));
						params.put("userid",LxPreferenceCenter.getInstance().getUserId(TianJiaXueTangYiFromGeRen.this));
						// Unlike the "深敏" path, this sends the entry's own type. For example, an
						// entry of type 3 named X is registered as type 3.
						params.put("deviceType", mm.getType());
						params.put("deviceSN","");
						params.put("needVerify",false);
						SMAsynchronousHttpClient.get(TianJiaXueTangYiFromGeRen.this, url,
								params, new TextHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											String string) {
										if(mDialogLoading!=null&&mDialogLoading.isShowing()){
											mDialogLoading.cancel();
										}
										try {
											JSONObject object=new JSONObject(string);
											if(object.getBoolean("success")){
												LxPreferenceCenter.getInstance().saveMyDevices(TianJiaXueTangYiFromGeRen.this, true);
												Intent intentYanZhengXueTangYi=new Intent(TianJiaXueTangYiFromGeRen.this,YanZhengXueTangYiFromGeRen.class);
												intentYanZhengXueTangYi.putExtra("sn", object.getString("deviceSN"));
												intentYanZhengXueTangYi.putExtra("name", mm.getName());
												// The verification screen always gets type 5 here,
												// whatever type was registered. In the example above
												// it opens with type 5, name X and the SN from the
												// reply.
												intentYanZhengXueTangYi.putExtra("type", 5);
												startActivityForResult(intentYanZhengXueTangYi,0);
											}else{
												Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly),Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
											if(mDialogLoading!=null&&mDialogLoading.isShowing()){
												mDialogLoading.cancel();
											}
											Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly),Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											String responseString, Throwable throwable) {
										if(mDialogLoading!=null&&mDialogLoading.isShowing()){
											mDialogLoading.cancel();
										}
										Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly),Toast.LENGTH_SHORT).show();
									}
								});
					}
				}else{
					// Without a network, no request is sent and the list stays unchanged.
					Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initListener() {
		// Both views share one listener class, which switches on the clicked view's id.
		llayout_shouye_yongyao_fangan_bottom.setOnClickListener(new CustomOnClickListener());
		iv_tian_jia_xue_tang_yi_left.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData() {
		if(NetWorkUtil.checkNetAvailable(TianJiaXueTangYiFromGeRen.this)){
			if(mDialogLoading!=null&&!mDialogLoading.isShowing()){
				mDialogLoading.show();
			}
			// Fetches the full catalogue of addable devices for this session and user. The
			// filtering happens on the client side in the loop below.
			String url = ConstantDefine.basePath + "device/getDevices";
			RequestParams params = new RequestParams();
			params.put("sessionId", LxPreferenceCenter.getInstance().getUserAssion(TianJiaXueTangYiFromGeRen.this));
			params.put("userid",LxPreferenceCenter.getInstance().getUserId(TianJiaXueTangYiFromGeRen.this));
			SMAsynchronousHttpClient.get(TianJiaXueTangYiFromGeRen.this, url,
					params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String string) {
							try {
								JSONObject object=new JSONObject(string);
								if(object.getBoolean("success")){
									JSONArray array=object.getJSONArray("devices");
									// An empty array leaves lists as it was, but message 1 is
									// still sent, so the dialog closes and the empty view shows on
									// a first load.
									if(array!=null&&array.length()>0){
										lists.clear();
										for(int i=0;i<array.length();i++){
											JSONObject o=array.getJSONObject(i);
											// Entries named exactly "试用" are never listed.
											if(!"试用".equals(o.getString("name"))){
												// skip devices the user already owns
												if(mSheBeiLieBiaoList!=null&&mSheBeiLieBiaoList.size()>0){
													String name=o.getString("name");
													boolean isExits=false;
													// Linear scan by name. For example, if the server
													// returns A, 试用 and B and the owned list holds B,
													// lists ends up as [A].
													for(int j=0;j<mSheBeiLieBiaoList.size();j++){
														if(name.equals(mSheBeiLieBiaoList.get(j).getName())){
															isExits=true;
															break;
														}
													}
													if(!isExits){
														ModelWoDeXueTangYi model=new ModelWoDeXueTangYi(o.getInt("type"), o.getString("name"), o.getString("imgUrl"));
														lists.add(model);
													}
												}else{
													ModelWoDeXueTangYi model=new ModelWoDeXueTangYi(o.getInt("type"), o.getString("name"), o.getString("imgUrl"));
													lists.add(model);
												}
											}
										}
									}
									// The dialog is not cancelled in this branch. The handler does
									// it on the main thread along with the list refresh.
									mHandler.sendEmptyMessage(1);
								}else{
									// Only error code 1 gets its own message; any other error code
									// shows the generic network message.
									if(1==object.getInt("error")){
										if(mDialogLoading!=null&&mDialogLoading.isShowing()){
											mDialogLoading.cancel();
										}
										Toast.makeText(TianJiaXueTangYiFromGeRen.this, "该用户未注册", Toast.LENGTH_SHORT).show();
									}else{
										if(mDialogLoading!=null&&mDialogLoading.isShowing()){
											mDialogLoading.cancel();
										}
										Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
									}
								}
							} catch (Exception e) {
								if(mDialogLoading!=null&&mDialogLoading.isShowing()){
									mDialogLoading.cancel();
								}
								Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							if(mDialogLoading!=null&&mDialogLoading.isShowing()){
								mDialogLoading.cancel();
							}
							Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}
			});
		}else{
			Toast.makeText(TianJiaXueTangYiFromGeRen.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
	}
	
	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llayout_shouye_yongyao_fangan_bottom:
				Intent shouDongIntent=new Intent(TianJiaXueTangYiFromGeRen.this,ActivityAddTestResult.class);
				// Opens ActivityAddTestResult with the type extra set to the string shiyongyixia.
				// This screen is not finished, so it remains underneath.
				shouDongIntent.putExtra("type", "shiyongyixia");
				TianJiaXueTangYiFromGeRen.this.startActivity(shouDongIntent);
				break;
			case R.id.iv_tian_jia_xue_tang_yi_left:
				// Result 0 tells the caller nothing was added, unlike result 1 from
				// onActivityResult.
				setResult(0, new Intent());
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three start calls use request code 0, so any of them can end here. Other result
		// codes leave this screen open.
		if(requestCode==0&&1==resultCode){
			// Defaults to -1 when the verification screen sets no forward extra. The value is
			// passed on unchanged with result 1.
			int forward=data.getIntExtra("forward", -1);
			Intent intent=new Intent();
			intent.putExtra("forward", forward);
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name here matches the one in onPause, so each visit is recorded as one page
		// view for the analytics library.
		MobclickAgent.onPageStart("P_AddGlucometer");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page started in onResume, and uses the same name so the two calls pair up.
		MobclickAgent.onPageEnd("P_AddGlucometer");
		MobclickAgent.onPause(this);
	}
}
