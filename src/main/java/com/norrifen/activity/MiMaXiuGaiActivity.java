/*
 * Password-change screen. It checks the old, new and confirm fields, then sends MD5 hashes of the
 * old and new passwords, with the saved session id and user id, to management/updatePassword
 * through SMAsynchronousHttpClient.get. A true "success" saves the new hash in preferences and
 * opens MiMaXiuGaiActivity2 for a result; when that returns result code 1, this screen also
 * returns 1 and finishes. onResume and onPause report the page and its time to MobclickAgent.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class MiMaXiuGaiActivity extends FrameActivity {
	
	private ImageView iv_mi_ma_xiu_gai_title_back;
	private TextView tv_mi_ma_xiu_gai_confirm;
	private EditText et_old_code;
	private EditText et_new_code;
	private EditText et_new_code_confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mi_ma_xiu_gai);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables(){
		
	}
	private void initViews(){
		iv_mi_ma_xiu_gai_title_back = (ImageView) findViewById(R.id.iv_mi_ma_xiu_gai_title_back);
		tv_mi_ma_xiu_gai_confirm = (TextView) findViewById(R.id.tv_mi_ma_xiu_gai_confirm);
		
		et_old_code = (EditText) findViewById(R.id.et_old_code);
		et_new_code = (EditText) findViewById(R.id.et_new_code);
		et_new_code_confirm = (EditText) findViewById(R.id.et_new_code_confirm);
	}
	private void initListeners(){
		iv_mi_ma_xiu_gai_title_back.setOnClickListener(new CustomOnClickListener());
		tv_mi_ma_xiu_gai_confirm.setOnClickListener(new CustomOnClickListener());
		
	}
	private void bindData(){
		
	}
	
	private class CustomOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_mi_ma_xiu_gai_title_back:
				finish();
				break;
			case R.id.tv_mi_ma_xiu_gai_confirm:
				String old_code = et_old_code.getText().toString();
				String new_code = et_new_code.getText().toString();
				String new_code_confirm = et_new_code_confirm.getText().toString();
				// 验证
				if(old_code==null||"".equals(old_code)){
					Toast.makeText(MiMaXiuGaiActivity.this, "请输入旧密码再点确定", Toast.LENGTH_SHORT).show();
					return;
				}
				if(new_code==null||"".equals(new_code)){
					Toast.makeText(MiMaXiuGaiActivity.this, "请输入新密码再点确定", Toast.LENGTH_SHORT).show();
					return;
				}
				if(new_code_confirm==null||"".equals(new_code_confirm)){
					Toast.makeText(MiMaXiuGaiActivity.this, "请输入确认密码再点确定", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!new_code_confirm.equals(new_code)){
					Toast.makeText(MiMaXiuGaiActivity.this, "新密码和确认密码不相同", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 请求网络修改密码接口
				String url = ConstantDefine.basePath + "management/updatePassword";
				RequestParams params = new RequestParams();

				// sessionid and userid are the values LoginActivity's callback saved; only MD5
				// hashes of the passwords are sent.
				params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(MiMaXiuGaiActivity.this));
				params.put("userid", LxPreferenceCenter.getInstance().getUserId(MiMaXiuGaiActivity.this));
				params.put("oldPassword", MD5Utils.getMD5Str(old_code));
				params.put("newPassword", MD5Utils.getMD5Str(new_code));
				
				// Records the reset attempt as an analytics event before the request, whether or
				// not it later succeeds.
				MobclickAgent.onEvent(MiMaXiuGaiActivity.this, "Password_Reset");
				SMAsynchronousHttpClient.get(MiMaXiuGaiActivity.this, url, params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] arg1, String paramString) {
						try {
							JSONObject obj = new JSONObject(paramString);
							// getBoolean and getInt throw when their key is missing. That lands in
							// the catch and shows the network-anomaly toast, as a body that is not
							// JSON does.
							boolean success = obj.getBoolean("success");
							if(success){
								//  跳转到    密码修改成功界面
								LxPreferenceCenter.getInstance().updateUserPassword(MiMaXiuGaiActivity.this, MD5Utils.getMD5Str(et_new_code.getText().toString()));
								Intent intent = new Intent(MiMaXiuGaiActivity.this,MiMaXiuGaiActivity2.class);
								startActivityForResult(intent, 0);
								
							}else{
								int err = obj.getInt("error");
								// Codes 1 to 3 each get their own toast; any other error code
								// shows nothing.
								switch (err) {
								case 1:
									Toast.makeText(MiMaXiuGaiActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(MiMaXiuGaiActivity.this, "旧密码错误", Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(MiMaXiuGaiActivity.this, "新密码未空", Toast.LENGTH_SHORT).show();
									break;
								}
								
							}
							
						} catch (Exception e) {
							Toast.makeText(MiMaXiuGaiActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						Toast.makeText(MiMaXiuGaiActivity.this, getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
					}
				});
				break;
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the success screen started above; its result 1 is passed on to this
		// activity's caller with an empty intent.
		if(requestCode==0&&1==resultCode){
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Page name and time tracking come in pairs: onPageStart and onResume here, onPageEnd and
		// onPause in onPause.
		MobclickAgent.onPageStart("P_ChangePwd"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("P_ChangePwd"); 
	    MobclickAgent.onPause(this);
	}
	
}
