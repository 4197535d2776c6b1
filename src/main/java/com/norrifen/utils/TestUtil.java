/*
 * Corrects blood-sugar test timestamps against a stored server time and the phone clock, and
 * grades a reading against fixed thresholds. checkTestTime picks a corrected time for a new
 * reading. checkFutureTimeToRight and checkFutureTime move one record to server time and shift
 * later records earlier. Each changed record is re-saved through HistDatabaseImpl and uploaded via
 * updateDataToServer or uploadTestResult. The time fields are static scratch values shared by all
 * these methods and overwritten on each call.
 */
package com.norrifen.utils;

import android.content.Context;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistDatabaseImpl;
import com.norrifen.history.HistRecordsUpdateTestStatusReq;
import com.norrifen.history.HistRecordsUpdateTestStatusRsp;
import com.norrifen.request.ICallBackRequst;

import java.util.ArrayList;

public class TestUtil {
	private static long serverTime=0;//服务器时间
	private static long oldPhoneTime=0;//旧机器时间
	private static long currentTestTime=0;//测试时间
	private static long currentPhoneTime=0;//当前机器时间
	private static long operationTime=0;//服务器时间+（测试时间-旧机器时间）
	private static long rightTime=0;//正确的时间
	private static long theLastTime=0;
	private static long averageMillisecond=0;//间隔时间
	/**
	 * 1,800,000 ms, the tolerance used in every clock comparison here.
	 */
	public  static long halfHourToMillisecond=30*60*1000;//半小时的毫秒数
	public static int LOW_BLOOD =70;
	public static int HI_BLOOD=130;
	public static int HI_BLOOD_MEAL=180;
	String LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	/**
	 * 获得正确的测试时间的数据
	 * @param context
	 * @param testTime 测试时间
	 * @return
	 */
	public  static long checkTestTime(Context context, String testTime) {
		
		serverTime = Long.valueOf(LxPreferenceCenter.getInstance().getServerTime(context));
		
		oldPhoneTime = Long.valueOf(LxPreferenceCenter.getInstance().getPhoneTime(context));
		
		currentTestTime = Long.valueOf(testTime);
		

		HistDataBloodsugar theLastData = HistDatabaseImpl.getInstance(context).getLatestBloodsugar(UserInfor.userid);
		
		if (theLastData!=null) {
			
			theLastTime = theLastData.testTime;
			
		}else{
			
			theLastTime = 0;
		}
		
		
		// Projects the test onto the server clock: the server time plus the phone time elapsed
		// since the stored phone time.
		operationTime=serverTime+(currentTestTime-oldPhoneTime);
		
		// The projection and the raw test time both lie at least half an hour from the server
		// time, so the latest of test, server and last stored time is taken.
		if (Math.abs(operationTime - serverTime) >= halfHourToMillisecond && Math.abs(serverTime - currentTestTime) >= halfHourToMillisecond) {
			
			rightTime = Math.max(currentTestTime, serverTime);
			
			rightTime = Math.max(rightTime, theLastTime);
			
			if (Math.abs(operationTime - currentTestTime) > halfHourToMillisecond) {
				
				rightTime = rightTime > operationTime ? rightTime : operationTime;
			}
			
		} else {
			
			// Example: server 10,000,000, old phone 5,000,000, test 6,000,000 and no stored record
			// give operationTime 11,000,000. That is within half an hour of the server time, so
			// this branch starts from 6,000,000. The projection is 5,000,000 away from the test,
			// so 11,000,000 wins.
			rightTime = currentTestTime > theLastTime ? currentTestTime : theLastTime;
			
			if (Math.abs(operationTime - currentTestTime) > halfHourToMillisecond) {
				
				rightTime = rightTime > operationTime ? rightTime : operationTime;
			}
		}
		
		// A result equal to the server time or to the latest record's time is moved half an hour
		// later.
		if (rightTime == serverTime || rightTime == theLastTime) {
			
			rightTime = rightTime + halfHourToMillisecond;
		}
		
		return rightTime;
	}
	
	/**
	 * 检测测量时间是否在当前手机时间之前
	 * @param testTime 当前测试时间
	 */
	public static void  checkFutureTimeToRight(Context context,long serverTime,long testTime,String itemId){
		
		currentPhoneTime = System.currentTimeMillis();
		
		// A gap of over half an hour between the server time and either the phone clock or the
		// test time retimes the record.
		if (Math.abs(serverTime - currentPhoneTime) > halfHourToMillisecond
				|| Math.abs(serverTime - testTime) > halfHourToMillisecond) {
			
		HistDataBloodsugar data = HistDatabaseImpl.getInstance(context).getBloodsugarForItemId(UserInfor.userid, itemId);
		
		// Publishes the looked-up record, possibly null, through ConstantDefine.data.
		ConstantDefine.data = data;
			
			if (data != null) {//如果有数据把测试时间改为服务器时间
					
					// The chained assignment also replaces the local testTime, so the rebasing and
					// upload below use the server time.
					data.testTime = testTime = serverTime;
					
					data.isUpload = 0;
					
					HistDatabaseImpl.getInstance(context).deleteBloodsugarForItemId(data);
					
					HistDatabaseImpl.getInstance(context).updateBloodsugar(data);
					
					
					updateDataToServer(context, data);//更新数据到服务器
					
			}
		}
		
		//将该时间以后的所有数据向前错开，本地存储修改
		doWithPassServerTime(context, testTime);
		
		// Then records not yet uploaded with times below the base are sent; the base is passed as
		// text.
		uploadDataByNotUploadAndLessServerTime(context,testTime+"");
		
	}

	/**
	 * 根据给定时间，将以后的历史数据向前调整
	 * @param context
	 * @param serverTime 调整的基准时间
	 */
	public  static void doWithPassServerTime(Context context,long serverTime) {
		
		//获得该时间以后所有的数据
		ArrayList<HistDataBloodsugar> allDataAfterServerTime=HistDatabaseImpl.getInstance(context).getBloodsugarListAfterTime(UserInfor.userid, serverTime);
		
		//该时间之前的最新数据
		HistDataBloodsugar lastDataLessThanServerTime=HistDatabaseImpl.getInstance(context).getLateTimeLessServerTime(UserInfor.userid, serverTime+"");
		
		//将上一次的和当前的测试时间，分配均匀
		if (lastDataLessThanServerTime!=null) {
			
			theLastTime = lastDataLessThanServerTime.testTime;
			
		} else {
			
			// With no earlier record, the stored server time becomes the lower bound of the
			// spread.
			theLastTime = Long.valueOf(LxPreferenceCenter.getInstance().getServerTime(context));
		}
		
		// A null list counts as empty, so the divisor is at least 1.
		int historyShizu=allDataAfterServerTime==null?0:allDataAfterServerTime.size();
		
		// Example: with a base of 10,000,000, a previous record at 7,000,000 and three later
		// records, the step is 3,000,000 / 4 = 750,000. The items then get 9,250,000, 8,500,000
		// and 7,750,000 in list order.
		averageMillisecond=(serverTime-theLastTime)/(historyShizu+1);
		
		if (allDataAfterServerTime!=null&&historyShizu>0) {
			
			currentTestTime = 0;
			
			for (int i = 0; i < historyShizu; i++) {
				
				HistDataBloodsugar item = allDataAfterServerTime.get(i);
				
				currentTestTime = item.getTestTime();
				
				// The old row is removed before testTime changes, and the item is stored again
				// under its new time with isUpload reset to 0.
				HistDatabaseImpl.getInstance(context).deleteBloodsugar(item);
				
				item.testTime = serverTime - averageMillisecond * (i + 1);
				
				item.isUpload = 0;
				
				// Items with itemId "0" are saved with the plain add and uploaded through
				// uploadTestResult; all others are saved by item id and sent with
				// updateDataToServer.
				if (item.itemId.equals("0")) {
				// 再存储
					HistDatabaseImpl.getInstance(context).addHistDataBloodsugar(item);
					
					HistDatabaseImpl.getInstance(context).uploadTestResult(context, item.isHistory, item);
					
				} else {
					
					HistDatabaseImpl.getInstance(context).addHistDataBloodsugarForItemId(item);
					
					updateDataToServer(context, item);//更新测试结果到服务器
				}
			}
			
		}

	}
	
	
	/**
	 * 将未上传并且试下时间小于服务器时间的数据的测试数据上传到服务器
	 * @param context
	 * @param serverTime
	 */
	public static void uploadDataByNotUploadAndLessServerTime(Context context,String serverTime){
		
		// A null result uploads nothing.
		ArrayList<HistDataBloodsugar> bloodList=HistDatabaseImpl.getInstance(context).getBloodSugarByNoUploadAndLessServerTime(serverTime);
		
		if (bloodList!=null) {

			for(HistDataBloodsugar histDataBloodsugar : bloodList){
							
				HistDatabaseImpl.getInstance(context).uploadTestResult(context, histDataBloodsugar.isHistory, histDataBloodsugar);
					
			}
			
		}
	}
	
	/**
	 * 检测测量时间是否在当前手机时间之前
	 * @param serviceTime 服务器时间
	 * @param testTime 当前测试时间
	 */
	public static void checkFutureTime(Context context,long serviceTime,long testTime,String itemId){
		
		// A test more than half an hour after the server time, or (in the else branch) more than
		// half an hour before it, triggers the same correction. Within half an hour nothing
		// changes.
		if(testTime - serviceTime > halfHourToMillisecond){
			
			HistDataBloodsugar data=HistDatabaseImpl.getInstance(context).getBloodsugarForItemId(UserInfor.userid, itemId);
			
			if (data != null) {//如果有数据把测试时间改为服务器时间
					
				data.testTime = serviceTime;
				
				data.isUpload = 0;
				
				HistDatabaseImpl.getInstance(context).deleteBloodsugarForItemId(data);
				
				HistDatabaseImpl.getInstance(context).addHistDataBloodsugarForItemId(data);
			    
				updateDataToServer(context, data);//更新数据到服务器
			}
			
			//服务器时间不变，将服务器时间以后的所有数据依次向前错开1分钟，本地存储修改
			ArrayList<HistDataBloodsugar> allDataAfterServerTime=HistDatabaseImpl.getInstance(context).getBloodsugarListAfterTime(UserInfor.userid, serviceTime);
			
			if(allDataAfterServerTime!=null&&allDataAfterServerTime.size()>0){
				
				for(int i=0;i<allDataAfterServerTime.size();i++){
					
					HistDataBloodsugar item=allDataAfterServerTime.get(i);
					
					HistDatabaseImpl.getInstance(context).deleteBloodsugar(item);
					
					// Later records move to one-minute steps before the server time, in list
					// order: the first to serviceTime minus 60,000, the second minus 120,000, and
					// so on.
					item.testTime = serviceTime - (i+1)*60*1000;
					
					item.isUpload=0;
					
					if (item.itemId.equals("0")) {
						// 再存储
							HistDatabaseImpl.getInstance(context).addHistDataBloodsugar(item);
						
							HistDatabaseImpl.getInstance(context).uploadTestResult(context, item.isHistory, item);
						
						} else {
						
							HistDatabaseImpl.getInstance(context).addHistDataBloodsugarForItemId(item);
							
							updateDataToServer(context, item);//更新测试结果到服务器
						}
				
		     }
		    }
	    }else if(Math.abs(serviceTime - testTime) > halfHourToMillisecond){//只保证服务器时间与当前测试时间相差不到半小时
		// Same steps as the branch above, here for a test more than half an hour before the server
		// time.
		HistDataBloodsugar data=HistDatabaseImpl.getInstance(context).getBloodsugarForItemId(UserInfor.userid, itemId);
		
			if (data != null) {//如果有数据把测试时间改为服务器时间
					
					data.testTime = serviceTime;
					
					data.isUpload = 0;
					
					HistDatabaseImpl.getInstance(context).deleteBloodsugarForItemId(data);
					
					HistDatabaseImpl.getInstance(context).addHistDataBloodsugarForItemId(data);
				    
					updateDataToServer(context, data);//更新数据到服务器
				
			}
			
			//服务器时间不变，将服务器时间以后的所有数据依次向前错开1分钟，本地存储修改
			ArrayList<HistDataBloodsugar> allDataAfterServerTime = HistDatabaseImpl.getInstance(context).getBloodsugarListAfterTime(UserInfor.userid, serviceTime);
			
			if (allDataAfterServerTime != null && allDataAfterServerTime.size() > 0) {
					
				for (int i = 0; i < allDataAfterServerTime.size(); i++) {
					
					HistDataBloodsugar item = allDataAfterServerTime.get(i);
					
					HistDatabaseImpl.getInstance(context).deleteBloodsugar(item);
					
					item.testTime = serviceTime - (i + 1) * 60 * 1000;
					
					item.isUpload = 0;
					
					if (item.itemId.equals("0")) {
					// 再存储
						HistDatabaseImpl.getInstance(context).addHistDataBloodsugar(item);
					
						HistDatabaseImpl.getInstance(context).uploadTestResult(context, item.isHistory, item);
					
					} else {
						HistDatabaseImpl.getInstance(context).addHistDataBloodsugarForItemId(item);
						
						updateDataToServer(context, item);//更新测试结果到服务器
					}
				}
			}
		}
	}
		
	/**
	 * 更新方案数据到服务器
	 * @param context
	 * @param data 要更新的数据
	 */
	public static void updateDataToServer(final Context context,final HistDataBloodsugar data){
		
		// The request carries the session, the item id, the test segment as status, and the
		// possibly corrected test time.
		HistRecordsUpdateTestStatusReq histRecordsUpdateTestStatusReq = new HistRecordsUpdateTestStatusReq();
		
		histRecordsUpdateTestStatusReq.userid = UserInfor.userid;
		histRecordsUpdateTestStatusReq.sessionid = UserInfor.assionid;
		histRecordsUpdateTestStatusReq.itemId = data.itemId;
		histRecordsUpdateTestStatusReq.status = data.testSegment;
		histRecordsUpdateTestStatusReq.testTime = data.testTime;

		HttpLoadDataTask task = new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object object) {
				
				final HistRecordsUpdateTestStatusRsp histRecordsUpdateTestStatusRsp =  new HistRecordsUpdateTestStatusRsp();

				// Only a successful response re-saves a copy rebuilt from data, keyed by item id;
				// error callbacks are ignored.
				histRecordsUpdateTestStatusRsp.paseRespones(object.toString());
				
				if (histRecordsUpdateTestStatusRsp.success) {
					
					HistDataBloodsugar item = new HistDataBloodsugar(data.itemId, data.userId, data.testResult,
							data.testSegment, data.testTime,  data.isHistory, data.gps, 1,data.sn,0,0);
					
					HistDatabaseImpl.getInstance(context).addHistDataBloodsugarForItemId(item);
					
				}
			}
			
			@Override
			public void handleErrorData(String errorString) {
				
			}
		}, false);
		
		task.execute(new ICallBackRequst[] {histRecordsUpdateTestStatusReq });
	}
	
	//0:高；1:正常；2:低
	public  static int getTestLevel(int val,int index){
		// Readings below 70 are low at any index. Index 3 uses the 180 upper limit and every other
		// index uses 130, and readings equal to a limit count as normal. Example: 150 gives 1 at
		// index 3 and 0 at index 0.
		int level=1;
		if (val<LOW_BLOOD) {//低于正常范围
			level=2;
		}else if (index==3) {//如果是餐后
			
			if (val>HI_BLOOD_MEAL) { //餐后血糖超正常范围
				
				level=0;
				
			}
		}else {
			if (val>HI_BLOOD) {
				 level=0;
			}
		}
		
		return level;
	}
}
