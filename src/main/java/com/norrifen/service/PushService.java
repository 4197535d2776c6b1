/*
 * Checks the server when started and shows the results in the UI through static handlers and views
 * and a status-bar notification. An intent carrying reloadnewmessage equal to 1 runs only the
 * new-attention check; any other start, including a null intent, runs getDateFromServer, which
 * fires the attention request and the today-tasks request independently. A successful task
 * response with entries shows the task view and posts notification id 2, and the raw JSON is saved
 * to preferences. Failed requests and JSON errors are silently ignored. The notification text is
 * pre-wrapped by initContent, using measurements from an inflated copy of the notification layout.
 */
package com.norrifen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.fragment.FragmentPage1;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {

	/**
	 * Obtained in onCreate and used only to post notifications.
	 */
	private NotificationManager notificationManager;
	Context serviceContext;
	private TextView contentTxt;
	private LinearLayout linearLayout;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set on every start before any request, because the requests, callbacks and notification
		// code all read it.
		serviceContext = this;
		if (intent!=null && intent.getIntExtra("reloadnewmessage", 0) ==1) {
			getnewmessageInfo();
		}else {
			getDateFromServer();//get data
		}
		// Returns the default start mode chosen by Service.
		return super.onStartCommand(intent, flags, startId);
	}
	
	// 已关注的人是否有新加的数据(参数 userid, sessionid)
	private void getnewmessageInfo() {
		// Sends the stored user id and session id; the result arrives later on the callback.
		String url = ConstantDefine.basePath + "communicate/hasNewAttention";
		RequestParams params = new RequestParams();
		params.put("userid",LxPreferenceCenter.getInstance().getUserId(serviceContext));
		params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(serviceContext));
		SMAsynchronousHttpClient.get(serviceContext, url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg) {
				try {
					JSONObject json = new JSONObject(arg);
					// A false success or newAttention sends 1; a missing key or malformed body
					// throws, and the empty catch means no message is sent at all.
					if(json.getBoolean("success") && json.getBoolean("newAttention")){
						MainTabActivity.mHandler.sendEmptyMessage(0);//显示N
					}else{
						MainTabActivity.mHandler.sendEmptyMessage(1);//不显示N
					}
				} catch (Exception e) {
				}
			}
		});
	}
	/**
     * 获取今日任务(服务器数据)
     */
    private void getTodytask() {
		// A non-empty task list shows the task view and posts the notification, an empty one hides
		// it, and the JSON is saved only when success is true.
		String url = ConstantDefine.basePath +"tool/getTasks";
		RequestParams params = new RequestParams();
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(serviceContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(serviceContext));
		SMAsynchronousHttpClient.get(serviceContext, url,params,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (success) {
						JSONArray jsonArr = json.getJSONArray("tasks");
						if (jsonArr.length() > 0) {
							FragmentPage1.tv_jin_ri_ren_wu.setVisibility(View.VISIBLE);
							pushMessageShowRedDot(serviceContext, "您有一个新的问卷调查", 2);
						}else {
							FragmentPage1.tv_jin_ri_ren_wu.setVisibility(View.GONE);
						}
						//保存json
						LxPreferenceCenter.getInstance().saveJinRiRenWu(serviceContext, result);
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * 从服务器获取新关注数据和今日任务
	 */
    private void getDateFromServer() {
    	// The two requests below are independent, so their callbacks can finish in either order.
    	SMLog.i("PushService getDateFromServer");
		String url = ConstantDefine.basePath + "communicate/hasNewAttention";
		RequestParams params = new RequestParams();
		params.put("userid",LxPreferenceCenter.getInstance().getUserId(serviceContext));
		params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(serviceContext));
		SMAsynchronousHttpClient.get(serviceContext, url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg) {
				try {
					JSONObject json = new JSONObject(arg);
					if(json.getBoolean("success") && json.getBoolean("newAttention")){
						MainTabActivity.mHandler.sendEmptyMessage(0);//显示N
					}else{
						MainTabActivity.mHandler.sendEmptyMessage(1);//不显示N
					}
				} catch (Exception e) {
				}
			}
		});
		
		// 获取今日任务(服务器数据)
		String url1 = ConstantDefine.basePath +"tool/getTasks";
		RequestParams params1 = new RequestParams();
		params1.put("userid", LxPreferenceCenter.getInstance().getUserId(serviceContext));
		params1.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(serviceContext));
		SMAsynchronousHttpClient.get(serviceContext, url1,params1,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (success) {
						JSONArray jsonArr = json.getJSONArray("tasks");
						if (jsonArr.length() > 0) {
							// The static view is null until the page exists; in that case only the
							// notification and the save happen.
							if (FragmentPage1.tv_jin_ri_ren_wu != null)
								FragmentPage1.tv_jin_ri_ren_wu.setVisibility(View.VISIBLE);
							pushMessageShowRedDot(serviceContext, "您有一个新的问卷调查", 2);
						}else if (FragmentPage1.tv_jin_ri_ren_wu != null) {
							FragmentPage1.tv_jin_ri_ren_wu.setVisibility(View.GONE);
						}
						//保存json
						LxPreferenceCenter.getInstance().saveJinRiRenWu(serviceContext, result);
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
		});
	}
    
	
	private void pushMessageShowRedDot(Context context,String pString, int type) {

		// Uses the legacy Notification fields with a custom RemoteViews layout rather than a
		// builder.
		Notification notification = new Notification();
		String contentTitle = getString(R.string.notification_title);
		String contentText = pString;
		long when = System.currentTimeMillis();

		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = contentText;
		notification.when = when;
		// Auto-cancel removes the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034112");
		
		// A real view of the same layout is inflated only to read padding, margins and text size
		// for initContent, which relies on these two fields being set first; the RemoteViews below
		// is what is actually displayed.
		View view = View.inflate(serviceContext, R.layout.mynotification, null);
		// 声明布局
		 linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		 contentTxt = (TextView) view.findViewById(R.id.notifi_content);
		RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.mynotification);
		notificationView.setTextViewText(R.id.notifi_title, contentTitle);
		notificationView.setTextViewText(R.id.notifi_content, initContent(contentText));
		notification.contentView = notificationView;

		Intent notificationIntent = new Intent(serviceContext, MainTabActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Using the time as the request code gives each notification its own PendingIntent;
		// FLAG_CANCEL_CURRENT replaces any matching one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) when, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = contentIntent;
		// The type is the notification id, so a newer task notification (always 2) replaces the
		// older one.
		notificationManager.notify(type, notification);

	}
	/**
	 * Inserts a newline before any character that would bring the line within half a text size of
	 * the available width. That width is the screen width minus 70, minus the container's padding
	 * and margins, minus the text view's padding.
	 */
	private String initContent(String contentText2) {
		char[] chars = contentText2.toCharArray();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double screenW = dm.widthPixels - 70;
		float paddingLeft = linearLayout.getPaddingLeft();
		float paddingRight = linearLayout.getPaddingRight();
		LinearLayout.LayoutParams linearLayoutLayoutParams = (LinearLayout.LayoutParams) linearLayout
				.getLayoutParams();
		float marginLeft = linearLayoutLayoutParams.leftMargin;
		float marginRight = linearLayoutLayoutParams.rightMargin;
		screenW = screenW - paddingLeft - paddingRight - marginLeft
				- marginRight;
		double textSize = Math.floor(contentTxt.getTextSize());
		// Rounds the text size down to a whole number for the Paint used in measuring.
		int textSizeofInteger = Integer.valueOf(new DecimalFormat("0").format(textSize));
		double contentTextViewPaddingLeft = contentTxt.getPaddingLeft();
		double contentTextViewPaddingRight = contentTxt
				.getPaddingRight();
		double textScaleX = contentTxt.getTextScaleX();
		screenW = screenW - contentTextViewPaddingLeft
				- contentTextViewPaddingRight;
		new DecimalFormat("0").format(textSize);
		Paint pa = new Paint();
		pa.setTextSize(textSizeofInteger);
		pa.setAntiAlias(true);
		float count = 0;
		String resStr = "";
		// 按可用宽度逐字换行
		for (int i = 0; i < chars.length; i++) {
			// Each character adds its measured width plus textScaleX as extra spacing. Example:
			// with 300 px available and text size 40, a character stays on the line while 300 -
			// count > 20; one that brings count to 280 or more starts a new line.
			count += pa.measureText(chars, i, 1) + textScaleX;
			if (screenW - count > (textSize / 2)) {
				resStr = resStr + chars[i];
			} else {
				// The new line's running width restarts with just this character.
				count = pa.measureText(chars, i, 1) + (float) textScaleX;
				resStr = resStr + "\n" + chars[i];
			}
		}
		return resStr;
	}

}
