/*
 * Uploads a blood-sugar test result delivered through the intent passed to onStart, then reacts to
 * the server's reply. uploadResult derives a recheck flag and a last section id from static
 * ConstantDefine state, builds one of two request types and runs it through HttpLoadDataTask. The
 * reply goes through a callbackFor wrapper into the shared callback, which stores a local record,
 * saves server and phone times, and either signals testCallBackHandler or opens a message activity
 * through showMessageContent. showMessageContent in turn updates ConstantDefine.messageInfo and
 * the timer flags that the next uploadResult reads, so state is carried between uploads through
 * those statics.
 */
package com.norrifen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.entities.MessageInfo;
import com.norrifen.entities.TestSection;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistDatabaseImpl;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.request.RequestBatchUploadResult;
import com.norrifen.request.RequestUploadResult;
import com.norrifen.response.UploadResultResponse;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.TestUtil;
import com.norrifen.welldoc.ActivityMessageLayout1;
import com.norrifen.welldoc.ActivityMessageLayout3;
import com.norrifen.welldoc.ActivityMessageLayout4;
import com.norrifen.welldoc.ActivityMessageLayout5;
import com.norrifen.welldoc.ResultMessage;

import java.text.DecimalFormat;

public class XTUpdateService extends Service {


	/**
	 * The simple class name, the text after the last dot: "com.norrifen.service.XTUpdateService"
	 * gives "XTUpdateService"; getClass() makes a subclass log under its own name.
	 */
	String LOG_TAG = getClass().getName().substring(
			getClass().getName().lastIndexOf(".") + 1);
	boolean isAbnormal = false;
	int index;
	float result;
	String sn;
	public String time;
	String date;
	String desc;
	/**
	 * When true, the sent time comes from TestUtil.checkTestTime and is compared with the stored
	 * server time to set isFutureTime; when false, the raw time string is sent and isFutureTime is
	 * left as it was.
	 */
	public static boolean isCheckTime = true;
	boolean isHistory=false;
	boolean isFutureTime = false;
	/**
	 * Formats to one decimal place with at least one integer digit, so 7 becomes "7.0" and 6.96
	 * becomes "7.0".
	 */
	public static DecimalFormat df = new DecimalFormat("#####0.0");
	/**
	 * Receives empty messages: 0 when the guide upper limit is reached, 1 when the response has no
	 * service, and 2 on every upload error; nothing is sent while it is null.
	 */
	public static Handler testCallBackHandler = null;
	/**
	 * Set to 1 by onStart and raised by each abnormlcallback reply, which bounds the abnormal
	 * retries.
	 */
	public static int count = 0;
	long testTime=0;
	long phoneTime=0;
	boolean isTry = false;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Per-start state is reset before the extras are read, so flags from an earlier start do
		// not carry over when an extra is missing.
		count = 1;
		isAbnormal = false;
		isTry = false;
		if (null != intent) {
			if (null != intent) {
				// Any nonzero "abnormal" extra selects the abnormal path; a missing extra reads as
				// 0 and takes the normal path.
				isAbnormal = intent.getIntExtra("abnormal", 0) == 0 ? false : true;
			}
			if (!isAbnormal) {
				index = intent.getIntExtra("index", 0);
				// A missing "result" extra makes Float.parseFloat throw NullPointerException, and
				// a non-numeric one throws NumberFormatException; either leaves onStart before
				// anything is uploaded.
				result = Float.parseFloat(intent.getStringExtra("result"));
				
				time = intent.getStringExtra("time");
				
				date = intent.getStringExtra("date");
				sn = intent.getStringExtra("sn");
				isHistory=intent.getBooleanExtra("isHistory", false);
				isTry = intent.getBooleanExtra("isTry", false);
				uploadResult();
			} else {
				// On the abnormal path index holds the "error" code instead of a test status.
				index = intent.getIntExtra("error", 0);
				desc = intent.getStringExtra("desc");
				sn = intent.getStringExtra("sn");
				time = intent.getStringExtra("time");
				uploadAbnormal();
			}
		}
	}
	
	public void uploadResult(){
		// This local, not the field of the same name, is what the request sends as phoneTime.
		long phoneTime = System.currentTimeMillis();
		if(time==null || time.trim().equals("")){
			testTime = phoneTime;
		}

		
		long startTimerOfTime = ConstantDefine.startTimerOfTime;
		
		if(ConstantDefine.isNotStartTimer == 2){
			ConstantDefine.isNotReCheck = 0;
		}else{	
			// Java binds && before ||, so isRecheck becomes 0 when the timer has run over forty-five
			// minutes on a fifteen-minute interval, or over three hours thirty minutes on any
			// interval.
			if(startTimerOfTime > ConstantDefine.fortyFiveMinutesToMilliseconds && 
					ConstantDefine.longTimeOfTimer == ConstantDefine.fifteenMinutesToMilliseconds ||
					startTimerOfTime > ConstantDefine.ThreeHoursAndThirtyMinutesToMilliseconds){
				ConstantDefine.isNotReCheck = 0;
			}else{
				ConstantDefine.isNotReCheck = 1;
			}
		}

		if(ConstantDefine.isNotStartTimer == 2){
			ConstantDefine.isNotReCheck = 0;
		}
		
		// ConstantDefine.messageInfo is the message kept by an earlier showMessageContent; its
		// section status becomes lastSectionId, and 0 is used when no message or no section is
		// stored.
		TestSection testSection;
		if(ConstantDefine.messageInfo != null){
			testSection = ConstantDefine.messageInfo.getTestSection();
		}else{
			testSection = null;
		}
		
		int lastSectionId;	
		if(testSection == null){
			lastSectionId = 0;
		}else{
			lastSectionId = testSection.getSectionStatus();
		}

		// The batch request carries no status, result or sn, and this branch writes no local
		// record before the upload.
		if(Constants.beida){
			RequestBatchUploadResult request = new RequestBatchUploadResult();
			request.testType = 1;
			request.userid = LxPreferenceCenter.getInstance().getUserId(this);
			/**
			 * 测试时间为空或为0时，使用当前时间
			 * */
			if(time ==null || time.trim().equals("") || time.trim().equals("0")){
				request.time = System.currentTimeMillis()+"";
			}else{
				request.time = time+"";
			}

			// Both outcomes of this test replace request.time, so the value sent is either
			// checkTestTime's result or the raw time field.
			if(isCheckTime){
				request.time = TestUtil.checkTestTime(this, time)+"";
				long serverTime = Long.valueOf(LxPreferenceCenter.getInstance().getServerTime(this));
				// With stored server time S, a checked time of S plus half an hour minus 1 ms
				// gives false, and S plus half an hour or later gives true.
				if(Long.parseLong(request.time)< TestUtil.halfHourToMillisecond+serverTime){
					isFutureTime = false;
				}else{
					isFutureTime = true;
				}
				
			}else{
				request.time = time;
			}
			request.sessionid = UserInfor.assionid;
			request.phoneTime = phoneTime;
			request.isRecheck = ConstantDefine.isNotReCheck;
			request.lastSectionId = lastSectionId;
			if(isHistory){
				request.exception=1;
			}else{
				request.exception=0;
			}
			Logger.log_i(LOG_TAG, "upload test result " + request.status
					+ " " + request.result+" time:"+request.time);
			// callbackFor captures the raw time field, not request.time, along with result, index,
			// sn and isFutureTime.
			HttpLoadDataTask task = new HttpLoadDataTask(this, callbackFor(result, index, time, sn, isFutureTime), true);
			ICallBackRequst[] params = new ICallBackRequst[1];
			params[0] = request;
			task.execute(params);
		}else{
			RequestUploadResult request = new RequestUploadResult();
			// The default device's type and serial are used when one is saved; otherwise type 1
			// and the sn from the intent.
			ModelMySheBeiLieBiao devLiebiao = LxPreferenceCenter.getInstance().getDefaultSheBei(this);
			if(devLiebiao != null){
				request.testType = devLiebiao.type;
				request.sn = devLiebiao.deviceSN;
			}else{
				request.testType = 1;
				request.sn =sn;
			}
			
			// A trial test overrides the device's type with 6.
			if(isTry){
				request.testType = 6;
			}
			
			request.userid = LxPreferenceCenter.getInstance().getUserId(this);
			/**
			 * 测试时间为空或为0时，使用当前时间
			 * */
			if(time ==null || time.trim().equals("") || time.trim().equals("0")){
				request.time = System.currentTimeMillis()+"";
			}else{
				request.time = time+"";
			}

			if(isCheckTime){
				request.time = TestUtil.checkTestTime(this, time)+"";
				long serverTime = Long.valueOf(LxPreferenceCenter.getInstance().getServerTime(this));
				if(Long.parseLong(request.time)< TestUtil.halfHourToMillisecond+serverTime){
					isFutureTime = false;
				}else{
					isFutureTime = true;
				}
			}else{
				request.time = time;
			}
			request.sessionid = UserInfor.assionid;
			request.status = index + "";
			request.result = result+"";
			request.phoneTime = phoneTime;
			request.isRecheck = ConstantDefine.isNotReCheck;
			request.lastSectionId = lastSectionId;
			if(isHistory){
				request.exception=1;
			}else{
				request.exception=0;
			}
			Logger.log_i(LOG_TAG, "upload test result " + request.status
					+ " " + request.result+" time:"+request.time);

			// A local record with uploaded 0 and item id "0" is written before the network call;
			// saveDatabase also makes that record ConstantDefine.data, which the next line depends
			// on.
			saveDatabase(0, "0", result, index, request.time, sn);
			
			// Long.valueOf throws here when request.time is not numeric, which also means
			// saveDatabase skipped the record.
			ConstantDefine.data.testTime = Long.valueOf(request.time);
			
			HttpLoadDataTask task = new HttpLoadDataTask(this, callbackFor(result, index, time, sn, isFutureTime), true);
			ICallBackRequst[] params = new ICallBackRequst[1];
			params[0] = request;
			task.execute(params);
		}

	}
	
	/**
	 * The success path reads result, index, time and sn from the fields; callbackFor sets them
	 * back to the values of the request being answered before calling this.
	 */
	IUpdateData callback = new IUpdateData() {
		
		// Only a response that parses with success true changes anything; a false success is
		// ignored, and any exception, including a bad serverTime, is logged and swallowed.
		@Override
		public void updateUi(Object response) {
			try {
				UploadResultResponse resp = new UploadResultResponse();
				resp.paseRespones(response.toString());
				if (resp.success) {
					Logger.log_i(LOG_TAG, "upload result success, itemid = "
							+ resp.itemId);
					
					// A second record is written with uploaded 1 and the server's item id, using
					// the raw time field rather than the adjusted upload time.
					saveDatabase(1, resp.itemId, result, index, time, sn);
		
					// The saved server time is what the next uploadResult reads to decide
					// isFutureTime.
					LxPreferenceCenter.getInstance().saveServerTime(XTUpdateService.this, Long.valueOf(resp.serverTime));
					LxPreferenceCenter.getInstance().savePhoneTime(XTUpdateService.this, System.currentTimeMillis());
					
					// Only the non-beida path corrects a future-dated record, but the flag is
					// cleared on both paths.
					if(isCheckTime && isFutureTime){
						if(!Constants.beida){
							TestUtil.checkFutureTimeToRight(XTUpdateService.this, Long.valueOf(resp.serverTime), Long.valueOf(time), resp.itemId);
						}
						isFutureTime = false;
					}
					
					// Non-beida outcome: with service and limit reached, handler message 0; with
					// service below the limit, the message is shown; without service, handler
					// message 1. The beida path always shows the message.
					if (!Constants.beida) {
							if (resp.hasService) {
								if (resp.reachGuideUpperLimit) {
									if (null != testCallBackHandler) {
										testCallBackHandler.sendEmptyMessage(0);
									}
								} else {
									showMessageContent(resp.messageInfo);
								}
							} else {
								if (null != testCallBackHandler) {
									testCallBackHandler.sendEmptyMessage(1);
								}
							}
							
						} else {
							showMessageContent(resp.messageInfo);
						}
				}
			} catch (Exception e) {
				Logger.log_e(LOG_TAG, e.toString());
			}
		}
		
		@Override
		public void handleErrorData(String resultDesc) {
			// The toast appears only for that exact description, while handler message 2 is sent
			// for every error.
			if (null != resultDesc
					&& "网络还未连接成功".equals(resultDesc)) {
				Toast.makeText(getApplicationContext(), "没有可用网络，请您检查网络",
						Toast.LENGTH_SHORT).show();
			}
			
			if (null != testCallBackHandler) {
				testCallBackHandler.sendEmptyMessage(2);
			}

		}
	};

	/**
	 * Restores the values of the request it was made for before handing the response on.
	 */
	private IUpdateData callbackFor(final float reqResult, final int reqIndex,
			final String reqTime, final String reqSn, final boolean reqFuture) {
		return new IUpdateData() {
			@Override
			public void updateUi(Object response) {
				// The shared callback and saveDatabase read these fields, so they are set back to
				// this request's values before delegating; the error path needs none of them.
				result = reqResult;
				index = reqIndex;
				time = reqTime;
				sn = reqSn;
				isFutureTime = reqFuture;
				callback.updateUi(response);
			}

			@Override
			public void handleErrorData(String resultDesc) {
				callback.handleErrorData(resultDesc);
			}
		};
	}

	public void showMessageContent(MessageInfo messageInfo) {
		// Check the message info.
		if (null != messageInfo) {

			Logger.log_i(LOG_TAG, "Message info is not null!");
			ResultMessage.username = UserInfor.username;
			// These static ResultMessage fields are filled before the replaceContent calls below.
			ResultMessage.dgree = df.format(result);
			ResultMessage.testStatus = index + "";
			TestSection sectionLow = messageInfo.getTestSection();
			if (null != sectionLow) {
				double messageSectionLow = sectionLow
						.getTestSectionLow();
				// The section's low bound is divided by 18 before formatting, so 126 becomes
				// "7.0".
				ResultMessage.testSectionLow = df
						.format(messageSectionLow / 18);
			}
			TestSection section = messageInfo.getTestSection();
			
			// A first message is always kept; after that, sections 1, 2, 7 and 8 are kept, and any
			// other status clears the stored message, sets isNotStartTimer to 2 and isNotReCheck
			// to 1, stops MyTimerService2 and resets the saved start time to 0.
			if(ConstantDefine.messageInfo == null){
				ConstantDefine.messageInfo = messageInfo;
			}else{
				if(ConstantDefine.isNotReCheck == 2){
					ConstantDefine.messageInfo = messageInfo;
				}else{
					if(section.getSectionStatus() == 1 || section.getSectionStatus() == 2 ||
							section.getSectionStatus() == 7 || section.getSectionStatus() == 8){
						ConstantDefine.messageInfo = messageInfo;//保存复测信息
					}else{
						ConstantDefine.messageInfo = null;
						ConstantDefine.isNotStartTimer = 2;
						ConstantDefine.isNotReCheck = 1;
						Intent intent = new Intent(this, MyTimerService2.class);
						this.stopService(intent);
						
						LxPreferenceCenter.getInstance().saveStartTimerMillisecond(this, 0L);
					}
				}
			}

			String messageEnglishContent = messageInfo
					.getMessageEnglishContent();
			String messageContent = messageInfo.getMessageContent();
			if (messageEnglishContent != null) {
				messageEnglishContent = ResultMessage
						.replaceContent(messageEnglishContent);
				// The rewritten texts are stored back into messageInfo so the activity receives
				// them through the bundle.
				messageInfo.setMessageEnglishContent(messageEnglishContent);
			}
			if (messageContent != null) {
				messageContent = ResultMessage.replaceContent(messageContent);
				messageInfo.setMessageContent(messageContent);
			}

			Class classObj = null;
			Intent intent = null;
			// Sections 1 and 2 open layout 3 for message id 178 and layout 1 otherwise; sections 3
			// to 6 open layout 3 for type 0 and layout 5 for type 1; sections 7 and 8 open layout
			// 4 for type 0 and layout 5 for type 1.
			switch (section.getSectionStatus()) {
			case 1:
			case 2:
				if(messageInfo.getMessageId() == 178){
					classObj = ActivityMessageLayout3.class;
					intent = new Intent(this, classObj);
				}else{
					classObj = ActivityMessageLayout1.class;
					intent = new Intent(this, classObj);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				if(messageInfo.getMessageType() == 0){
					classObj = ActivityMessageLayout3.class;
					intent = new Intent(this, classObj);
				}else if(messageInfo.getMessageType() == 1){
					classObj = ActivityMessageLayout5.class;
					intent = new Intent(this, classObj);
				}
				
				break;
			case 7:
			case 8:
				if(messageInfo.getMessageType() == 0){
					classObj = ActivityMessageLayout4.class;
					intent = new Intent(this, classObj);
				}else if(messageInfo.getMessageType() == 1){
					classObj = ActivityMessageLayout5.class;
					intent = new Intent(this, classObj);
				}
				
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("messageInfo", messageInfo);
			intent.putExtras(bundle);
			
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
			// context rather than an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Logger.log_w(LOG_TAG, "Message info is null!");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	/**
	 * A test time that cannot be parsed as a long, including null, returns without saving and
	 * leaves ConstantDefine.data unchanged; otherwise the new record becomes ConstantDefine.data
	 * and is stored under the current UserInfor.userid.
	 */
	private void saveDatabase(int uploaded, String itemid, float result,
			int status, String testTime, String deviceSn) {
		long time;
		try{
			time = Long.valueOf(testTime);
		} catch (Exception e) {
			return;
		}
		HistDataBloodsugar data = new HistDataBloodsugar(itemid,
				UserInfor.userid, result, status, time, 0, null, uploaded,
				deviceSn,0, 0);
		ConstantDefine.data = data;
		HistDatabaseImpl.getInstance(this).addHistDataBloodsugar(data);
	}
	
	/**
	 * Same record and parse rule as saveDatabase, but ConstantDefine.data is not updated.
	 */
	private void saveBatchDatabase(int uploaded, String itemid, float result,
			int status, String testTime, String deviceSn) {
		long time;
		try{
			time = Long.valueOf(testTime);
		} catch (Exception e) {
			return;
		}
		HistDataBloodsugar data = new HistDataBloodsugar(itemid,
				UserInfor.userid, result, status, time, 0, null, uploaded,
				deviceSn,0, 0);
		HistDatabaseImpl.getInstance(this).addHistDataBloodsugar(data);
	}

	public void uploadAbnormal() {
		if(index != 1 && index != 2){
			String deviceSn = sn;
		}
	}

	/**
	 * Since onStart sets count to 1, the first error raises it to 2 and retries, the second to 3
	 * and retries, and the third to 4 and stops, so there are at most two retries per start.
	 */
	IUpdateData abnormlcallback = new IUpdateData() {

		@Override
		public void updateUi(Object response) {

			count++;
			
		}
		
		@Override
		public void handleErrorData(String resultDesc) {
			count++;
			if(count <= 3){
				uploadAbnormal();
			}
		}
	};
	/**
	 * Parses a fixed response text through the same UploadResultResponse parser the upload
	 * callback uses and returns its message info.
	 */
	private MessageInfo simulateXiaoCeYan(){
		String myJson=
		//小测验
			"{\"msg\":\"\",\"error\":0,\"itemId\":\"1508121600050415\",\"serverTime\":1439368160023,\"testcaseResult\":{\"sectionId\":76,\"sectionStatus\":4,\"messageBeans\":[{\"messageId\":26,\"messageTitleId\":0,\"messageTitle\":\"小测验\",\"messageEnglishTitle\":\"Quick Quiz\",\"messageSubTitle\":\"null\",\"messageEnglishSubTitle\":null,\"messageContent\":\"<p>血糖值7.0很好！我们为你感到高兴。问您个问题吧。什么能帮助医生判断你的降糖药是否适合你？</p> \",\"messageEnglishContent\":null,\"imageList\":[],\"quizInfoList\":[{\"quiz_id\":598,\"message_id\":26,\"option_id\":1,\"option_text\":\"A) 给他们你的保险信息，哈哈哈啊啊乐山大佛萨芬据了解立刻集散地法\",\"option_text_english\":\"A) Giving them your insurance information\",\"response_text\":\" 正确答案是B)成对血糖检测。\r\n这是餐前和餐后血糖检测的组合。能看出你的药物效果如何。在你的日志中记录两个检测结果。回头再聊！\",\"response_text_english\":\"The correct answer is <e1>B) Pair checking.</e1><p>This is the combination of your pre-meal and after meal BG checks. It shows how well your medications are working. Record both checks in your logbook. Bye for now!</p>\"},{\"quiz_id\":599,\"message_id\":26,\"option_id\":2,\"option_text\":\"B) 配对检测\",\"option_text_english\":\"B) Pair checking\",\"response_text\":\"正确！\r\n这是你餐前和餐后检测的结合。它提示了你的用药效果如何。把两个数据都记录在日志里哦。下次再聊！\",\"response_text_english\":\"<e1>Correct!</e1><p>This is the combination of your pre-meal and after meal BG checks. It shows how well your medications are working. Record both checks in your logbook. Bye for now!</p>\"},{\"quiz_id\":600,\"message_id\":26,\"option_id\":3,\"option_text\":\"C) 检查你的胆固醇\",\"option_text_english\":\"C) Getting your cholesterol tested\",\"response_text\":\"正确答案是B）成对血糖检测。\r\n这是你餐前餐后血糖检测的组合。这显示了你用药的效果。在你的日志里记下这两个数据。下次再聊！\",\"response_text_english\":\"The correct answer is <e1>B) Pair checking.</e1><p>This is the combination of both your pre-meal and after meal BG checks. It shows how well your medications are working. Record both in your logbook. Bye for now!</p>\"},{\"quiz_id\":601,\"message_id\":26,\"option_id\":4,\"option_text\":\"D) 做足部检查\r\n\",\"option_text_english\":\"D) Getting a foot examination\",\"response_text\":\"正确答案是B）成对检测。\r\n\r\n这是您餐前和餐后血糖检查的组合。它反映你的服药效果。请把两个数据都记录在你的日志里。拜拜！\",\"response_text_english\":\"The correct answer is <e1>B) Pair checking.</e1><p>This is the combination of both your pre-meal and after meal BG checks. It shows how well your medications are working. Record both in your logbook. Bye for now!</p>\"}],\"messageType\":1}]},\"success\":true}";
			UploadResultResponse resp = new UploadResultResponse();
			resp.paseRespones(myJson.toString());
			return resp.messageInfo;
	}
}
