/*
 * Runs the same SN registration flow as YanZhengXueTangYi, with its own layout, and hands off to
 * TianJiaFuWuFromGeRen. Type 5 or type 0 skips SN entry. A successful device/addDevice response
 * saves the new device as default only when getMyDevices returns false, then calls
 * saveMyDevices(true). getMyServices then decides between closing with result 1 and opening
 * TianJiaFuWuFromGeRen, whose answer onActivityResult forwards to the caller.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SettingProgressBarDialog;
import com.norrifen.utils.StringTools;
import com.norrifen.view.CustomDialog2;

import org.apache.http.Header;
import org.json.JSONObject;

public class YanZhengXueTangYiFromGeRen extends FrameActivity {
	private ImageView iv_feed_back;
	private RelativeLayout relayout_tv_feed_back;
	private TextView tv_sn;
	private TextView tv_name;
	/**
	 * Type from the intent's "type" extra, -1 when it is absent. 5 and 0 take the shortcut in
	 * initVariables; any value is sent unchanged as deviceType.
	 */
	private int type;
	private String name;
	private Dialog mDialogLoading;
	private ImageView iv_yan_zheng_xue_tang_yi_left;

	/**
	 * initView needs name from initVariables, and initListener needs tv_sn from initView, so this
	 * order must be kept.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yan_zheng_xue_tang_yi_from_ge_ren);
		initVariables();
		initView();
		initListener();
		bindData();
	}

	private void initVariables() {
		type = getIntent().getIntExtra("type", -1);
		name = getIntent().getStringExtra("name");
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(this,
						getResources().getString(R.string.data_loading));
		// Types 5 and 0 skip SN entry. They either close with result 1 or go straight to
		// TianJiaFuWuFromGeRen with the SN the caller got from the server.
		if (5 == type || type == 0) {
			if (LxPreferenceCenter.getInstance().getMyServices(this)) {
				Intent intent = new Intent();
				setResult(1, intent);
				// finish() only schedules closing, so the rest of onCreate still runs after it.
				finish();
				Toast.makeText(this, "血糖仪添加成功", Toast.LENGTH_SHORT).show();
			} else {
				Intent intentTianJiaFuWu = new Intent(this,
						TianJiaFuWuFromGeRen.class);
				intentTianJiaFuWu.putExtra("sn", getIntent().getStringExtra("sn"));
				intentTianJiaFuWu.putExtra("name", name);
				// Request code 0 matches the check in onActivityResult.
				startActivityForResult(intentTianJiaFuWu, 0);
			}

		}
	}

	private void initView() {
		tv_sn = (TextView) findViewById(R.id.tv_sn);
		tv_name = (TextView) findViewById(R.id.tv_name);
		if (name != null) {
			tv_name.setText(name);
		} else {
			tv_name.setText("");
		}
	}

	private void initListener() {
		iv_feed_back = (ImageView) findViewById(R.id.iv_feed_back);
		relayout_tv_feed_back = (RelativeLayout) findViewById(R.id.relayout_tv_feed_back);
		LxPreferenceCenter.getInstance().getMyDevices(this);
		tv_sn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomDialog2.Builder(YanZhengXueTangYiFromGeRen.this)
						.setTitle("SN号")
						.setPositiveButton(
								YanZhengXueTangYiFromGeRen.this
										.getString(R.string.positive),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Connectivity is checked before the input is read, so
										// offline taps only show the not-connected toast.
										if (NetWorkUtil
												.checkNetAvailable(YanZhengXueTangYiFromGeRen.this)) {
											CustomDialog2 customDialog2 = (CustomDialog2) dialog;
											EditText et = (EditText) customDialog2
													.findViewById(R.id.et_sn);
											final String etStr = et.getText()
													.toString();
											// Empty input and input rejected by
											// StringTools.isNumberAndCharacter both get the
											// invalid-SN toast and send nothing.
											if (etStr != null
													&& !etStr.equals("")) {
												if (!StringTools
														.isNumberAndCharacter(etStr)) {
													Toast.makeText(
															YanZhengXueTangYiFromGeRen.this,
															"输入的SN号不合法",
															Toast.LENGTH_LONG)
															.show();
												} else {
													// The dialog is dismissed only after both checks
													// pass; rejected input leaves it open in this code.
													dialog.dismiss();

													if (mDialogLoading != null
															&& !mDialogLoading
																	.isShowing()) {
														mDialogLoading.show();
													}
													String url = ConstantDefine.basePath
															+ "device/addDevice";
													RequestParams params = new RequestParams();
													params.put(
															"sessionid",
															LxPreferenceCenter
																	.getInstance()
																	.getUserAssion(
																			YanZhengXueTangYiFromGeRen.this));
													params.put(
															"userid",
															LxPreferenceCenter
																	.getInstance()
																	.getUserId(
																			YanZhengXueTangYiFromGeRen.this));
													params.put("deviceType",
															type);
													// The SN is sent exactly as typed, untrimmed;
													// needVerify is always false.
													params.put("deviceSN",
															etStr);
													params.put("needVerify",
															false);
													// The handler is created on the UI thread, where
													// loopj posts its callbacks, so UI calls inside are
													// made on that thread.
													SMAsynchronousHttpClient
															.get(YanZhengXueTangYiFromGeRen.this,
																	url,
																	params,
																	new TextHttpResponseHandler() {

																		@Override
																		public void onSuccess(
																				int statusCode,
																				Header[] arg1,
																				String json) {
																			try {

																				if (mDialogLoading != null
																						&& mDialogLoading
																								.isShowing()) {
																					mDialogLoading
																							.cancel();
																				}

																				// Malformed JSON or a missing "success", "error",
																				// "deviceId" or "deviceSN" throws into the catch,
																				// which shows the network anomaly toast.
																				JSONObject jsonObject = new JSONObject(
																						json);
																				boolean success = jsonObject
																						.getBoolean("success");
																				if (success) {

																					// saveDefaultSheBei runs only when getMyDevices
																					// returns false, and this check comes before
																					// saveMyDevices(true) below. A missing deviceId or
																					// deviceSN throws here, before the flag is saved.
																					if (!LxPreferenceCenter
																							.getInstance()
																							.getMyDevices(
																									YanZhengXueTangYiFromGeRen.this)) {
																						LxPreferenceCenter
																								.getInstance()
																								.saveDefaultSheBei(
																										YanZhengXueTangYiFromGeRen.this,
																										new ModelMySheBeiLieBiao(
																												type,
																												name,
																												jsonObject
																														.getString("deviceId"),
																												jsonObject
																														.getString("deviceSN"),
																												"",
																												false,
																												-1,
																												-1,
																												-1));
																					}
																					LxPreferenceCenter.getInstance()
																							.saveMyDevices(YanZhengXueTangYiFromGeRen.this, true);

																					if (LxPreferenceCenter
																							.getInstance()
																							.getMyServices(
																									YanZhengXueTangYiFromGeRen.this)) {
																						Intent intent = new Intent();
																						// Result 1 is the success code here, not
																						// Activity.RESULT_OK (-1), and this intent carries
																						// no extras.
																						setResult(1,
																								intent);
																						finish();
																						Toast.makeText(
																								YanZhengXueTangYiFromGeRen.this,
																								"血糖仪添加成功",
																								Toast.LENGTH_SHORT)
																								.show();
																					} else {
																						Intent intentTianJiaFuWu = new Intent(
																								YanZhengXueTangYiFromGeRen.this,
																								TianJiaFuWuFromGeRen.class);
																						// The SN forwarded is the one read from the
																						// response, not etStr.
																						intentTianJiaFuWu
																								.putExtra(
																										"sn",
																										jsonObject
																												.getString("deviceSN"));
																						intentTianJiaFuWu
																								.putExtra(
																										"name",
																										name);
																						startActivityForResult(
																								intentTianJiaFuWu,
																								0);
																					}
																				} else if (1 == jsonObject
																						.getInt("error")) {
																					// Error codes 1 and 2 both show the SN-in-use toast;
																					// any other error value shows nothing and keeps the
																					// screen open.
																					Toast.makeText(
																							YanZhengXueTangYiFromGeRen.this,
																							"该SN号已被使用",
																							Toast.LENGTH_LONG)
																							.show();
																				} else if (2 == jsonObject
																						.getInt("error")) {
																					Toast.makeText(
																							YanZhengXueTangYiFromGeRen.this,
																							"该SN号已被使用",
																							Toast.LENGTH_LONG)
																							.show();
																				}

																			} catch (Exception e) {
																				Toast.makeText(
																						YanZhengXueTangYiFromGeRen.this,
																						getResources()
																								.getString(
																										R.string.network_anomaly),
																						Toast.LENGTH_SHORT)
																						.show();
																			}

																		}

																		// loopj calls this for transport errors and non-2xx
																		// statuses; it only cancels the loading dialog and
																		// shows the anomaly toast.
																		@Override
																		public void onFailure(
																				int arg0,
																				Header[] arg1,
																				String arg2,
																				Throwable arg3) {
																			if (mDialogLoading != null
																					&& mDialogLoading
																							.isShowing()) {
																				mDialogLoading
																						.cancel();
																			}

																			Toast.makeText(
																					YanZhengXueTangYiFromGeRen.this,
																					getResources()
																							.getString(
																									R.string.network_anomaly),
																					Toast.LENGTH_SHORT)
																					.show();

																		}
																	});
												}
											} else {
												Toast.makeText(
														YanZhengXueTangYiFromGeRen.this,
														"输入的SN号不合法",
														Toast.LENGTH_LONG)
														.show();
											}
										} else {
											Toast.makeText(
													YanZhengXueTangYiFromGeRen.this,
													getResources()
															.getString(
																	R.string.network_not_connected),
													Toast.LENGTH_SHORT).show();
										}

									}
								})
						.setNegativeButton(
								YanZhengXueTangYiFromGeRen.this
										.getString(R.string.negative),
								new DialogInterface.OnClickListener() {

									// This listener is empty and does not dismiss the dialog
									// itself.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setCancleDialogButton(
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

			}
		});
		/* 页面左侧的箭头 */
		iv_yan_zheng_xue_tang_yi_left = (ImageView) findViewById(R.id.iv_yan_zheng_xue_tang_yi_left);
		iv_yan_zheng_xue_tang_yi_left
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Result 0 equals Activity.RESULT_CANCELED, the same code a system back
						// press gives.
						YanZhengXueTangYiFromGeRen.this.setResult(0, new Intent());
						YanZhengXueTangYiFromGeRen.this.finish();

					}
				});
	}

	private void bindData() {

	}

	/* 血糖仪激活成功后的返回动作 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the TianJiaFuWuFromGeRen launch, request code 0, is handled.
		if (requestCode == 0) {
			if (1 == resultCode) {
				// On result 1, forward (-1 if absent), sn and name are passed on with result 1 and
				// this screen closes.
				int forward = data.getIntExtra("forward", -1);
				String sn = data.getStringExtra("sn");
				String name = data.getStringExtra("name");
				Intent intent = new Intent();
				intent.putExtra("forward", forward);
				intent.putExtra("sn", sn);
				intent.putExtra("name", name);
				setResult(1, intent);
				finish();
			} else if (resultCode == 0) {
				Intent intent = new Intent();
				setResult(0, intent);
			}
		}
	}
}
