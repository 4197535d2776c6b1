/*
 * Hosts a web page in a WebView and lets its JavaScript drive native features through a bridge
 * client, WVJBWebViewClient. The constructor enables JavaScript, installs the bridge client and
 * loads the page with user id, session id and version appended. Each registered bridge handler
 * only posts a numbered Message with the call's data to mHandler. The handler's switch then
 * performs the native action: tab bar visibility, side menu, sharing, payment, closing, opening
 * pages, a push refresh or an alarm reload. Payment results go back to the page by calling the
 * page's own "payHandler".
 */
package com.norrifen.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norrifen.activity.ActivityJSWebview;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.MyXueTangYiActivityFromGeRen;
import com.norrifen.lib.WVJBWebViewClient;
import com.norrifen.pay.PayController;
import com.norrifen.service.PushService;
import com.norrifen.utils.AlarmManagerUtil;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.ShareController;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class JsWebViewController {
	private WebView webView;

	/**
	 * Bridge client; it is also used after payment to call back into the page.
	 */
	private WVJBWebViewClient webViewClient;
	private Activity activity;

	public JsWebViewController(WebView webView, Activity activity, String url) {

		this.webView = webView;
		this.activity = activity;
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebChromeClient(new WebChromeClient());

		webViewClient = new MyWebViewClient(this.webView);
		webViewClient.enableLogging();

		webView.setWebViewClient(webViewClient);

		// Missing ids become empty strings, so the query always keeps all three keys. For example,
		// user "42" with no session gives url?userid=42&sessionid=&version=v2.
		String userid = LxPreferenceCenter.getInstance().getUserId(activity);
		if (userid == null)
			userid = "";
		String sessionid = LxPreferenceCenter.getInstance().getUserAssion(
				activity);
		if (sessionid == null)
			sessionid = "";
		String urlString = url + "?" + "userid=" + userid + "&" + "sessionid="
				+ sessionid + "&" + "version=" + "v2";

		webView.loadUrl(urlString);
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists when
	 * MyWebViewClient registers handlers that post to it. The what codes 0 to 8 are the contract
	 * between the bridge handlers and this switch.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 隐藏本地Tabhost
				// The tab host is a static field of MainTabActivity and may be null, in which case
				// the visibility change is skipped.
				if (MainTabActivity.mTabHost != null) {
					MainTabActivity.mTabHost.setVisibility(View.GONE);
				}
				break;
			case 1:// 显示本地Tabhost
				if (MainTabActivity.mTabHost != null) {
					MainTabActivity.mTabHost.setVisibility(View.VISIBLE);
				}
				break;
			case 2:// 显示侧边栏
				if (activity instanceof MainTabActivity) {
					((MainTabActivity) activity).slidingMenuToggle();
				}
				break;
			case 3:// 分享
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (jsonObject != null) {
					String title = null;
					String content = null;
					String image = null;
					// A missing key stops reading at that key. Earlier fields keep their values,
					// later ones stay null, and the share is still attempted.
					try {
						title = jsonObject.getString("title");
						content = jsonObject.getString("link");
						image = jsonObject.getString("imgUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ShareController s = new ShareController(activity);
					s.setShareContent(title, content, image);
				}
				break;
			case 4:// 支付
				JSONObject object = (JSONObject) msg.obj;
				if (object != null) {
					try {
						int payType = Integer.parseInt(object
								.getString("pay_type"));
						// A pay_type of 1 selects WeChat Pay by orderId and attach. Any other
						// number selects Alipay, which needs out_trade_no, attach, body and
						// total_fee.
						if (payType == 1) {
							String ordId = object.getString("orderId");
							String attach = object.getString("attach");
							PayController.getInstance().WeChatPay(ordId,
									attach, new PayController.PayCallBack() {

										@Override
										public void setDataToJS(Object object) {

											// Forwards the payment outcome to the page by invoking
											// its payHandler; the page's reply is ignored.
											webViewClient
													.callHandler(
															"payHandler",
															object,
															new WVJBWebViewClient.WVJBResponseCallback() {

																@Override
																public void callback(
																		Object data) {

																}
															});

										}
									}, activity);
						} else {
							String attach = object.getString("attach");
							String out_trade_no = object
									.getString("out_trade_no");
							String total_fee = object.getString("total_fee");
							String body = object.getString("body");

							PayController.getInstance().AliPay(out_trade_no,
									attach, new PayController.PayCallBack() {

										@Override
										public void setDataToJS(Object object) {
											webViewClient
													.callHandler(
															"payHandler",
															object,
															new WVJBWebViewClient.WVJBResponseCallback() {

																@Override
																public void callback(
																		Object data) {

																}
															});
										}
									}, body, total_fee, activity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 5:// 关闭
				// Only the web screen closes; a page inside a tab must not finish MainTabActivity.
				if (activity instanceof ActivityJSWebview)
					activity.finish();
				// PushService is started on every close, before the optional redirect.
				Intent intent = new Intent();
				intent.setClass(activity, PushService.class);
				activity.startService(intent);
				JSONObject jsonObject1 = (JSONObject) msg.obj;
				if (jsonObject1 != null) {
					try {
						String to = jsonObject1.getString("to");
						// Only the value "mydevice" redirects, to the device screen. A missing
						// "to" key is printed and nothing opens.
						if (to.equals("mydevice")) {
							Intent intentTo = new Intent();
							intentTo.setClass(activity,
									MyXueTangYiActivityFromGeRen.class);
							activity.startActivity(intentTo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 6:// 跳转到新页面
				JSONObject jsonObject2 = (JSONObject) msg.obj;
				if (jsonObject2 != null) {
					String url = null;
					try {
						url = jsonObject2.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent gongju = new Intent(activity,
							ActivityJSWebview.class);
					// The page supplies a path relative to ConstantDefine.H5basePath, which opens
					// in a new ActivityJSWebview.
					gongju.putExtra("url", ConstantDefine.H5basePath + url);
					activity.startActivity(gongju);
					// 友盟统计
					MobclickAgent.onEvent(activity, "P_Main_Article");
				}
				break;
			case 7:// 发送通知
				Intent intent2 = new Intent();
				intent2.setClass(activity, PushService.class);
				// The reloadnewmessage extra of 1 is what separates this start from the plain one
				// in case 5.
				intent2.putExtra("reloadnewmessage", 1);
				activity.startService(intent2);
				break;
			case 8:// 监测方案编辑
				if (activity != null) {
					AlarmManagerUtil
							.getXueTangJianCeFangAnNaoZhongList(activity);
				}
				break;
			default:
				break;
			}
		};
	};

	class MyWebViewClient extends WVJBWebViewClient {
		public MyWebViewClient(WebView webview) {
			// The default handler passed to the superclass ignores its data and never answers.
			super(webview, new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback callback) {

				}
			});
			this.enableLogging();
			this.registerHandler("shareHandler", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// 发送share 方法
					Message message = mHandler.obtainMessage();
					message.what = 3;
					message.obj = data;
					mHandler.sendMessage(message);
				}
			});
			this.registerHandler("sideslipHandler", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// web 页面调用手势拉出侧边栏
					callback.callback("ok");
					mHandler.sendEmptyMessage(2);
				}
			});

			this.registerHandler("payHandler", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// WEB 端 通知支付
					Message message = mHandler.obtainMessage();
					message.what = 4;
					message.obj = data;
					mHandler.sendMessage(message);
				}
			});

			this.registerHandler("closewebviewHandler", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// WEB 端 通知关闭本Activigty (the data carries "to" for the case 5 branch)
					mHandler.obtainMessage(5, data).sendToTarget();
				}
			});

			this.registerHandler("openwebviewHandler", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// WEB 端 通知打开一个新的地址连接
					Message message = mHandler.obtainMessage();
					message.what = 6;
					message.obj = data;
					mHandler.sendMessage(message);
				}
			});

			this.registerHandler("webviewlayoutHandler", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// WEB 端 调用关闭或者打开全屏
					JSONObject jsonObject = (JSONObject) data;
					// A missing or non-boolean fullScreen leaves state false, so the tab bar is
					// shown; true hides it.
					Boolean state = false;
					try {
						state = jsonObject.getBoolean("fullScreen");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (state) {
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}

				}
			});

			this.registerHandler("reloadnewmessageHandler", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// 调用此方法通知底层更新通知
					mHandler.sendEmptyMessage(7);
				}
			});

			this.registerHandler("monitoringProgramEditedHandler",
					new WVJBHandler() {
						@Override
						public void request(Object data,
								WVJBResponseCallback callback) {
							// 调用此方法 重新获取数据表
							mHandler.sendEmptyMessage(8);
						}
					});

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
