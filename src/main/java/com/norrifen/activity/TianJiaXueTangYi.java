/*
 * Lists the glucose meters a user can add, fetched from the device/getDevices endpoint, and routes
 * a tapped meter to verification or registration by its name prefix. onCreate runs setup in order,
 * then bindData fills the shared list that the adapter shows. Tapping an item with the first
 * prefix opens YanZhengXueTangYi directly. Tapping one with the second prefix, or any other name,
 * first calls device/addDevice and stores the returned device locally. Every screen launched for a
 * result uses request code 0, and onActivityResult removes the handled item and may move on to a
 * result-entry screen. One loading dialog is shared by all requests.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.model.ModelWoDeXueTangYi;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TianJiaXueTangYi extends FrameActivity {
	private ImageView iv_tian_jia_xue_tang_yi_left;
	
	/**
	 * Bottom bar that opens manual result entry; showZhiDao hides it while the guide overlay is
	 * shown.
	 */
	private LinearLayout llayout_shouye_yongyao_fangan_bottom;
	private ListView lv_xue_tang_yi;
	private XueTangYiAdapter xueTangYiAdapter;
	/**
	 * Held by the adapter as the same instance, so changes made in bindData and onActivityResult
	 * appear only after notifyDataSetChanged.
	 */
	private List<ModelWoDeXueTangYi> lists;
	
	/**
	 * Position of the last item sent to verification or to the generic registration branch.
	 */
	private int mSelectedPosition;
	
	/**
	 * A single dialog shared by every request: shows are guarded by !isShowing so overlapping
	 * requests don't stack it, and every cancel is guarded by isShowing.
	 */
	private Dialog mDialogLoading;
	
	/**
	 * Created as a field without a Looper argument, so it binds to the thread constructing the
	 * activity and handles messages there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by bindData on any successful reply, after the device list has been filled.
			case 1:
				// Runs 1000 ms after bindData queued it, so the dialog stays up that extra second
				// even when the reply held no devices.
				xueTangYiAdapter.notifyDataSetChanged();
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.cancel();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_jia_xue_tang_yi);
		// Order matters: initVariables creates the list and dialog that initView's adapter needs,
		// initListener needs views found by the first two, and bindData uses the dialog and list.
		initVariables();
		initView();
		initListener();
		bindData();
	}
	
	private void initVariables() {
		lists = new ArrayList<ModelWoDeXueTangYi>();
		llayout_shouye_yongyao_fangan_bottom = (LinearLayout) findViewById(R.id.llayout_shouye_yongyao_fangan_bottom);
		// Built once here and reused for every request, with its loading text taken from
		// resources.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));
	}
	
	private void initView() {
		iv_tian_jia_xue_tang_yi_left = (ImageView) findViewById(R.id.iv_tian_jia_xue_tang_yi_left);
		
		// Passing lists itself, not a copy, is what lets later clear, add and remove calls reach
		// the screen.
		xueTangYiAdapter = new XueTangYiAdapter(this, lists);
		lv_xue_tang_yi = (ListView) findViewById(R.id.lv_xue_tang_yi);
		lv_xue_tang_yi.setAdapter(xueTangYiAdapter);
		lv_xue_tang_yi.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			    // Every branch needs the network; without it only the toast in the else branch
			    // below is shown.
			    if(NetWorkUtil.checkNetAvailable(TianJiaXueTangYi.this)){
	                ModelWoDeXueTangYi model = lists.get(position);
	                String name = model.getName();
	                // Items with the first name prefix skip registration: the verification screen
	                // gets only type and name, and its result returns through onActivityResult
	                // with request code 0.
	                if (name!=null && name.startsWith("罗氏")) {
	                    Intent intentYanZhengXueTangYi = new Intent(TianJiaXueTangYi.this,YanZhengXueTangYi.class);
	                    ModelWoDeXueTangYi mm = lists.get(position);
	                    intentYanZhengXueTangYi.putExtra("type", mm.getType());
	                    intentYanZhengXueTangYi.putExtra("name", mm.getName());

	                    mSelectedPosition = position;
	                    startActivityForResult(intentYanZhengXueTangYi, 0);
	                }
	                else if(name!=null &&name.startsWith("深敏")){//血糖检测服务
	                    
	                    if(NetWorkUtil.checkNetAvailable(TianJiaXueTangYi.this)){//有网络
	                        if (mDialogLoading!=null && !mDialogLoading.isShowing()) {
	                            mDialogLoading.show();
	                        }   
	                        // Registers the device with an empty serial and needVerify false; the
	                        // server's reply supplies deviceId and deviceSN.
	                        String url = ConstantDefine.basePath + "device/addDevice";
	                        
	                        RequestParams params = new RequestParams();
	                        params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(TianJiaXueTangYi.this));
	                        params.put("userid", LxPreferenceCenter.getInstance().getUserId(TianJiaXueTangYi.this));
	                        // This branch always sends type 0, whatever type the tapped item
	                        // carries.
	                        params.put("deviceType", 0);
	                        params.put("deviceSN", "");
	                        params.put("needVerify", false);
	                        SMAsynchronousHttpClient.get(TianJiaXueTangYi.this,url, params, new TextHttpResponseHandler(){
	                            @Override
	                            public void onSuccess(int statusCode,
	                                    Header[] arg1, String responseBody) {
	                                
	                                // Closed before parsing so the dialog goes away whichever way
	                                // the reply turns out.
	                                if (mDialogLoading!=null && mDialogLoading.isShowing()) {
	                                    mDialogLoading.cancel();
	                                }
	                                
	                                try {
	                                    JSONObject object = new JSONObject(responseBody);
	                                    // When success is false nothing more happens and no toast
	                                    // appears; a missing key throws and lands in the catch
	                                    // below.
	                                    if(object.getBoolean("success")){//关联设备成功
	                                        
	                                        LxPreferenceCenter.getInstance().saveMyDevices(TianJiaXueTangYi.this, true);
	                                        //关联血糖仪
	                                        ModelMySheBeiLieBiao model = LxPreferenceCenter.getInstance().getDefaultSheBei(TianJiaXueTangYi.this);
	                                        // Only fills in a default device when none is stored;
	                                        // an existing default is kept, and the new one gets
	                                        // type 0, the server's id and serial, and -1 in the
	                                        // last three fields.
	                                        if (model==null || "".equals(model)) {
	                                            LxPreferenceCenter.getInstance().saveDefaultSheBei(TianJiaXueTangYi.this, new ModelMySheBeiLieBiao(0,"深敏血糖仪",object.getString("deviceId"), object.getString("deviceSN"), "", false, -1L, -1, -1));
	                                        }
	                                        //手动录入
	                                        if (LxPreferenceCenter.getInstance().getMyServices(TianJiaXueTangYi.this)) {//已服务
	                                            Intent shoudongIntent = new Intent(TianJiaXueTangYi.this, ActivityTestMain.class);
	                                            startActivity(shoudongIntent);
	                                            finish();
	                                        } else {//添加服务
	                                            Intent shenMinIntent = new Intent(TianJiaXueTangYi.this, TianJiaFuWu.class);
	                                            shenMinIntent.putExtra("name", "深敏血糖仪");
	                                            shenMinIntent.putExtra("sn", object.getString("deviceSN"));
                                                // Its result comes back to onActivityResult with
                                                // request code 0, where resultCode and the forward
                                                // extra decide what follows.
                                                startActivityForResult(shenMinIntent, 0);
	                                        }
	                                    }
	                                }catch (Exception e) {
	                                    
	                                    // Reached on unparsable JSON or a missing deviceId or
	                                    // deviceSN; the dialog was normally already closed at the
	                                    // top of onSuccess.
	                                    if (mDialogLoading!=null && mDialogLoading.isShowing()) {
	                                        mDialogLoading.cancel();
	                                    }
	                                    Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
	                                }
	                            }
	                            
	                            @Override
	                            public void onFailure(int arg0, Header[] arg1,
	                                    String arg2, Throwable arg3) {
	                                // Covers HTTP error statuses and connection failures alike
	                                // with the same toast.
	                                if (mDialogLoading!=null && mDialogLoading.isShowing()) {
	                                    mDialogLoading.cancel();
	                                }
	                                Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
	                            }
	                        });
	                    } else {
	                        Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
	                    }
	                }else {
	                    // Items whose name matches neither prefix, including a null name, take
	                    // this generic registration path.
	                    if (mDialogLoading!=null && !mDialogLoading.isShowing()) {
	                        mDialogLoading.show();
	                    }
	                    String url = ConstantDefine.basePath + "device/addDevice";
	                    
	                    mSelectedPosition = position;
	                    // Final so the response callback can read the tapped item's name.
	                    final ModelWoDeXueTangYi mm = lists.get(position);
	                    RequestParams params = new RequestParams();
	                    params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(TianJiaXueTangYi.this));
	                    params.put("userid", LxPreferenceCenter.getInstance().getUserId(TianJiaXueTangYi.this));
	                    // Unlike the second-prefix branch, the item's own type is sent here.
	                    params.put("deviceType", mm.getType());
	                    params.put("deviceSN", "");
	                    params.put("needVerify", false);
	                    SMAsynchronousHttpClient.get(TianJiaXueTangYi.this,url, params, new TextHttpResponseHandler(){
	                        @Override
	                        public void onSuccess(int statusCode,
	                                Header[] arg1, String responseBody) {
	                            
	                            if (mDialogLoading!=null && mDialogLoading.isShowing()) {
	                                mDialogLoading.cancel();
	                            }
	                            
	                            try {
	                                JSONObject object = new JSONObject(responseBody);
	                                if(object.getBoolean("success")){
	                                    
	                                    LxPreferenceCenter.getInstance().saveMyDevices(TianJiaXueTangYi.this, true);
	                                    // Overwrites any stored default device with this one,
	                                    // using type 5 and zeros in the last three fields.
	                                    LxPreferenceCenter.getInstance().saveDefaultSheBei(TianJiaXueTangYi.this, 
	                                            new ModelMySheBeiLieBiao(5, 
	                                                                     mm.getName(), 
	                                                                     object.getString("deviceId"), 
	                                                                     object.getString("deviceSN"), 
	                                                                     "", 
	                                                                     false, 
	                                                                     0L,
	                                                                     0,
	                                                                     0));
	                                    // The verification screen always gets type 5 and the
	                                    // server-assigned serial, whatever type the item had.
	                                    Intent intentYanZhengXueTangYi = new Intent(TianJiaXueTangYi.this,YanZhengXueTangYi.class);
	                                    intentYanZhengXueTangYi.putExtra("sn", object.getString("deviceSN"));
	                                    intentYanZhengXueTangYi.putExtra("name", mm.getName());
	                                    intentYanZhengXueTangYi.putExtra("type", 5);
	                                    startActivityForResult(intentYanZhengXueTangYi, 0); 
	                                }
	                            }catch (Exception e) {
	                                // No cancel is needed here because onSuccess already closed
	                                // the dialog before parsing.
	                                Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
	                            }
	                        }
	                        
	                        @Override
	                        public void onFailure(int arg0, Header[] arg1,
	                                String arg2, Throwable arg3) {
	                            if (mDialogLoading!=null && mDialogLoading.isShowing()) {
	                                mDialogLoading.cancel();
	                            }
	                            Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
	                        }
	                    });
	                }
            } else {
                Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
            }
			}
		});
	}
	
	private void initListener() {
		// Both views share one listener class that switches on view id.
		llayout_shouye_yongyao_fangan_bottom.setOnClickListener(new CustomOnClickListener());
		
		iv_tian_jia_xue_tang_yi_left.setOnClickListener(new CustomOnClickListener());
	}
	
	private void bindData() {
		// The device request only starts with a network; the guide check at the end runs either
		// way.
		if(NetWorkUtil.checkNetAvailable(this)){

		    //显示加载框
	        if (mDialogLoading!=null && !mDialogLoading.isShowing()) {
	            mDialogLoading.show();
	        }	
			String url = ConstantDefine.basePath + "device/getDevices";
			RequestParams params = new RequestParams();
			// This request sends the session under "sessionId", while the addDevice requests use
			// "sessionid".
			params.put("sessionId",LxPreferenceCenter.getInstance().getUserAssion(this));
			params.put("userid", LxPreferenceCenter.getInstance().getUserId(this));
			SMAsynchronousHttpClient.get(this,url, params, new TextHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode,
						Header[] arg1, String responseBody) {
					try {
						JSONObject object = new JSONObject(responseBody);
						if (object.getBoolean("success")) {//获取成功
							JSONArray array = object.getJSONArray("devices");
							// Queued before the list is rebuilt; the delayed message both
							// refreshes the adapter and closes the dialog for every successful
							// reply.
							mHandler.sendEmptyMessageDelayed(1, 1000);
							// An empty array leaves the current list untouched, while a missing
							// "devices" key throws and is handled by the catch.
							if(array!=null && array.length()>0){
								lists.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject o = array.getJSONObject(i);
									// Entries with the excluded name are skipped; a missing type,
									// name or imgUrl throws mid-loop, leaving a partly rebuilt
									// list with the refresh already queued.
									if (!"试用".equals(o.getString("name"))) {
									    ModelWoDeXueTangYi model = new ModelWoDeXueTangYi(o.getInt("type"), o.getString("name"), o.getString("imgUrl"));
									    lists.add(model);
									}
								}
							}							
							
						} else {
							if (mDialogLoading != null && mDialogLoading.isShowing()) {
								mDialogLoading.cancel();
							}
							// Error code 1 gets a fixed message; other codes get the
							// network-anomaly text, and a missing "error" key throws into the
							// catch.
							if (1 == object.getInt("error")) {//用户未注册
								
							    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                                    mDialogLoading.cancel();
                                }
								Toast.makeText(TianJiaXueTangYi.this, "该用户未注册", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						//加载结束
                        if (mDialogLoading != null && mDialogLoading.isShowing()) {
                            mDialogLoading.cancel();
                        }
						Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
					}   
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1,
						String arg2, Throwable arg3) {
					//加载结束
				    if (mDialogLoading != null && mDialogLoading.isShowing()) {
                        mDialogLoading.cancel();
                    }
					Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(TianJiaXueTangYi.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
		
		// Shows the guide overlay when the "deviceGuide" entry is 0; the map must hold a value for
		// that key, since a null would fail on unboxing.
		if (UserInfor.showGuide.get("deviceGuide")==0) {
	        showZhiDao();
        }
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three launches from this screen use request code 0, so this block handles each of
        // them.
        if (requestCode == 0) {
            // Only resultCode 1 is acted on; any other code leaves the screen unchanged, and data
            // must be non-null in this case.
            if (1 == resultCode) {
                String name = data.getStringExtra("name");
                if (name!=null) {
                    // Removes only the first item with a matching name and stops, so later
                    // duplicates stay in the list.
                    for(int i=0;i<lists.size();i++){
                        ModelWoDeXueTangYi model = lists.get(i);
                        if(name.equals(model.getName())){
                            lists.remove(i);
                            break;
                        }
                    }  
                    xueTangYiAdapter.notifyDataSetChanged();
                }
                // forward 1 picks a result-entry screen by name prefix, 2 keeps this screen open,
                // and anything else, including a missing extra (-1), opens ActivityAddTestResult.
                int forward = data.getIntExtra("forward", -1);
                if (1 == forward) { //手动录入
                    // With forward 1 and no name returned, nothing further happens.
                    if (name!=null) {
                        if (name.startsWith("深敏")) {
                            Intent shoudongIntent = new Intent(TianJiaXueTangYi.this, ActivityTestMain.class);
                            startActivity(shoudongIntent);
                            finish();
                        } else {
                            Intent shoudongIntent = new Intent(TianJiaXueTangYi.this, ActivityAddTestResult.class);
                            startActivity(shoudongIntent);
                            finish();
                        }
                    }
                }else if (2 != forward) { //完成, 手动录入
                    Intent shoudongIntent = new Intent(TianJiaXueTangYi.this, ActivityAddTestResult.class);
                    startActivity(shoudongIntent);
                    finish();
                }
                
            } 
        }
    }
    
    public void showZhiDao(){
        // Any exception while setting up the overlay, such as a missing view, is swallowed and the
        // guide simply isn't shown.
        try {
            // The bottom bar is hidden while the guide shows and is not restored when the guide is
            // dismissed.
            llayout_shouye_yongyao_fangan_bottom.setVisibility(View.GONE);
            RelativeLayout rlZhidao = (RelativeLayout)findViewById(R.id.zhidao_tianjiaxuetangyi);
            rlZhidao.setVisibility(View.VISIBLE);
            // Setting a listener, even null, makes the overlay clickable, so taps on it don't
            // reach the list beneath.
            rlZhidao.setOnClickListener(null);
            ImageView ivIKonw = (ImageView)findViewById(R.id.iv_zhidao_ikonw);
            // Hides the button's direct parent, which closes the guide only when the button sits
            // directly inside the overlay layout.
            ivIKonw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((View)v.getParent()).setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            
        }
    }
	
	private class CustomOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llayout_shouye_yongyao_fangan_bottom:
				Intent shouDongIntent = new Intent(TianJiaXueTangYi.this,ActivityAddTestResult.class);
				// Here "type" is passed as a string, while the verification screen receives it as
				// an int.
				shouDongIntent.putExtra("type", "shiyongyixia");
				startActivity(shouDongIntent);
				break;
				
			case R.id.iv_tian_jia_xue_tang_yi_left:
			    // Returns result code 0 with an empty intent to whichever screen started this one.
			    setResult(0, new Intent());
				finish();
				break;
			}
		}
	}
	

}
