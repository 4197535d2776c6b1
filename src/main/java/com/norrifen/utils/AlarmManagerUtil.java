/*
 * Schedules one-shot RTC_WAKEUP alarms for later today from two static time lists on Constants:
 * reminder models carrying a time and a name, and test-plan times taken from a server response.
 * Each start method first cancels the PendingIntents it recorded on its previous run, then keeps
 * only times that have not yet passed today. It passes those times to a private creator, which
 * builds one broadcast PendingIntent per time and records it for the next cancel. The server fetch
 * rebuilds the test-plan time list and then calls the test-plan start method. clearExistAlarm
 * cancels both recorded sets but leaves the time lists untouched.
 */
package com.norrifen.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.model.ModelShouYeYongYaoTiXing;
import com.norrifen.receiver.NaoZhongReceiver;
import com.norrifen.receiver.XueTangJianCeFangAnNaoZhongReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AlarmManagerUtil {
	
	/**
	 * 开启提醒闹钟服务
	 * @param context
	 */
	public static void startAlarmList(Context context){
		// Old alarms must be cancelled through the recorded PendingIntents. A new broadcast with a
		// matching request code only replaces an alarm at that same time, so times dropped from
		// the list would otherwise still fire.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//先取消原来创建的闹钟服务
		if(null != Constants.mTiXingNaoZhongPendingList && Constants.mTiXingNaoZhongPendingList.size()>0){
			for(int i=0;i<Constants.mTiXingNaoZhongPendingList.size();i++){
				am.cancel(Constants.mTiXingNaoZhongPendingList.get(i));
			}
			Constants.mTiXingNaoZhongPendingList.clear();
		}
		
		//再创建新的闹钟服务
		if(null != Constants.mTiXingNaoZhongList && Constants.mTiXingNaoZhongList.size()>0){
			//取出大于等于当前时间的提醒列表
			SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm:ss");      // 设置日期格式
			// The times are compared as text, so the stored times must use the same zero-padded
			// HH:mm:ss form. For example, at "08:30:00" a reminder at "08:30:00" is kept
			// (compareTo is 0) and one at "08:15:00" is dropped.
			String curTime = dateformat1.format(new Date()); // new Date()为获取当前系统时间
			List<ModelShouYeYongYaoTiXing> lists = new ArrayList<ModelShouYeYongYaoTiXing>();
			for(int i=0;i<Constants.mTiXingNaoZhongList.size();i++){
				ModelShouYeYongYaoTiXing model = Constants.mTiXingNaoZhongList.get(i);
				// Only reminders whose getChxTwo() is 1 are scheduled. Any other value is skipped
				// even if its time is still ahead.
				if(curTime.compareTo(model.getMedicineDate()) <= 0 && 1 == model.getChxTwo()){
					lists.add(model);
				}
			}
			
			//然后再对具有相同时间的提醒，合并显示
			Map<String, String> map = new HashMap<String, String>(); 
			if(null != lists && lists.size()>0){
				for(int i=0;i<lists.size();i++){
					ModelShouYeYongYaoTiXing s = lists.get(i);
					// Reminders that share a time collapse into one alarm. For example, names A
					// and B both at "08:30:00" become the single entry "08:30:00" -> "A,B".
					if(null == map.get(s.getMedicineDate())){
						map.put(s.getMedicineDate(), s.getMedicineName());
					}else{
						String names = map.get(s.getMedicineDate())+","+s.getMedicineName();
						map.put(s.getMedicineDate(), names);
					}
				}

				SMLog.i("需要提示的闹钟集合--------------------------------------------");
				// This loop only logs. HashMap iteration order is unspecified, so neither the log
				// nor scheduling follows list order.
				Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator(); 
				while (iter.hasNext()) { 
				    Map.Entry<String, String> entry = iter.next(); 
				    Object key = entry.getKey(); 
				    Object val = entry.getValue(); 
				    SMLog.i("key: "+key + " val: " + val); 
				} 
			}else{
				SMLog.i("需要提示的闹钟集合1(没有数据)--------------------------------------------");
			}
			
			//开始创建
			creatNaoZhong(context,map);
		}else{
			// The cancel above has already removed every old reminder alarm, so an empty list
			// clears the reminders and resets the stored daily count to 0.
			SMLog.i("需要提示的闹钟集合2(没有数据)--------------------------------------------");
			//保存一下当天提醒的个数
			LxPreferenceCenter.getInstance().saveJinRiTiXingGeShu(context, 0);
		}
	}
	
	
	/**
	 * Turns each map entry (time key, joined names) into an alarm for today. It also stores the
	 * entry count as the day's reminder count.
	 */
	private static void creatNaoZhong(Context context,Map<String, String> map){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int year = Integer.valueOf(DateTools.getCurrentYear());
		int month = Integer.valueOf(DateTools.getCurrentMonth());
		int day = Integer.valueOf(DateTools.getCurrentDay());

		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		
		//保存一下当天提醒的个数
		LxPreferenceCenter.getInstance().saveJinRiTiXingGeShu(context, map.size());
		
		while (iter.hasNext()) { 
		    // The try wraps each entry separately, so a malformed time is logged and the remaining
		    // entries are still scheduled.
		    try{
		    	Map.Entry<String, String> entry = iter.next();
		    	String time = entry.getKey(); 
			    String name = entry.getValue();
			    
			    // Only the hour and minute fields are used. Any seconds in the string are ignored,
			    // and a string without a colon throws here.
			    String[] times = time.split(":");
			    int i1 = Integer.valueOf(times[0]);
			    int i2 = Integer.valueOf(times[1]);
			    
				Calendar c1 = Calendar.getInstance();
				// The deprecated Date constructor takes years since 1900 and a 0-based month. The
				// alarm therefore fires today at second 2 of the given minute, e.g. "08:30:00"
				// fires at 08:30:02.
				Date date1 = new Date(year - 1900, month - 1, day, i1,i2, 2);
				c1.setTime(date1); // 从何时时间开始计时，
				// 传递闹钟的名字
				Intent intent = new Intent(context,NaoZhongReceiver.class);
				intent.putExtra("time", time);
				intent.putExtra("name", name);
				// The type is the time with its colons removed, read as an integer: "08:30:00"
				// becomes "083000", which is 83000.
				intent.putExtra("type", Integer.valueOf(time.replace(":", "")).intValue());
				
				// The same integer is the request code. Scheduling the same time again therefore
				// reuses the PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
				PendingIntent pi1 = PendingIntent.getBroadcast(context,Integer.valueOf(time.replace(":", "")), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP,c1.getTimeInMillis(), pi1);
				Constants.mTiXingNaoZhongPendingList.add(pi1);
		    }catch(Exception e){
		    	SMLog.i("创建闹钟服务出错: "+e.toString());
		    }
		} 
	}
	
	/**
	 * 获取血糖检测方案提醒列表
	 */
	public static void getXueTangJianCeFangAnNaoZhongList(final Context context){
		String url = ConstantDefine.basePath + "management/getMyTestPlanV2";
		RequestParams params = new RequestParams();
		
		params.put("sessionId", LxPreferenceCenter.getInstance().getUserAssion(context));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(context));
		SMAsynchronousHttpClient.get(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try{
					JSONObject object = new JSONObject(responseBody);
					if(object.getBoolean("success") == true){
						
						int benDiTestPlanType = LxPreferenceCenter.getInstance().getTestPlanType(context);//本地的检测方案类型
						int testPlanType = object.getInt("testPlanType");//服务器返回的检测方案类型
						
						LxPreferenceCenter.getInstance().saveTestPlanType(context, benDiTestPlanType);
						
						int needAlert = object.getInt("needAlert");//1-需要提示
						
						//方案类型未变化或不需要提示时，取消原来的血糖检测方案闹钟
						if(-1 != benDiTestPlanType && testPlanType == benDiTestPlanType || 1 != needAlert){
							if(null != Constants.mXueTangJianCeFangAnNaoZhongPendingList && Constants.mXueTangJianCeFangAnNaoZhongPendingList.size()>0){
								AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
								for(int i=0;i<Constants.mXueTangJianCeFangAnNaoZhongPendingList.size();i++){
									am.cancel(Constants.mXueTangJianCeFangAnNaoZhongPendingList.get(i));
								}
								Constants.mXueTangJianCeFangAnNaoZhongPendingList.clear();
							}
						}else{
							long startDate = object.getLong("startDate");//开始日期时间，long型  时间戳
							long time = Long.valueOf(startDate);  
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
							// zhouJi runs 1-7 for Sunday to Saturday and selects which weekday
							// array of the plan to read: today's, not the start date's.
							int zhouJi = DateTools.getDayOfWeek(sdf.format(new Date()));//1-7 周日-周六
							
							JSONArray testPlanResps = object.getJSONArray("testPlanResps");
							// The week position chooses which plan entry applies; the code expects
							// values 1 to 4.
							int position = DateTools.getWeek(startDate);
							
							//根据开始日期所在的周选取对应的方案
							int index = 0;
							// Index selection works as follows. With one plan, index is 0. With
							// two, positions 1 and 3 give 0 and positions 2 and 4 give 1. With
							// four, index is position minus 1, so position 3 gives 2. Any other
							// length, or an unexpected position, falls back to 0.
							if(testPlanResps.length() == 1 ){
								index = 0;
							}else if(testPlanResps.length() == 2){
								if(position == 1 || position == 3){
									index = 0;
								}else if(position == 2 || position == 4){
									index = 1;
								}
							}else if(testPlanResps.length() == 4){
								index = position - 1;
							}
							JSONObject o = (JSONObject) testPlanResps.get(index);
							// Slots left unset stay 0 and produce no alarm. A day array longer
							// than seven entries throws, and the catch below logs it.
							int[] values = new int[7];
							
							switch(zhouJi){
							case 1:
								JSONArray array  = o.getJSONArray("sunday");
								for(int i=0;i<array.length();i++){
									values[i] = array.getInt(i);
								}
								break;
							case 2:
								array  = o.getJSONArray("monday");
								for(int i=0;i<array.length();i++){
									values[i] = array.getInt(i);
								}
								break;
							case 3:
								array  = o.getJSONArray("tuesday");
								for(int i=0;i<array.length();i++){
									values[i] = array.getInt(i);
								}
								break;
							case 4:
								array  = o.getJSONArray("wednesday");
								for(int i=0;i<array.length();i++){
									values[i] = array.getInt(i);
								}
								break;
							case 5:
								array  = o.getJSONArray("thursday");
								for(int i=0;i<array.length();i++){
									values[i] = array.getInt(i);
								}
								break;
							case 6:
								array  = o.getJSONArray("friday");
								for(int i=0;i<array.length();i++){
									values[i] = array.getInt(i);
								}
								break;
							case 7:
								array  = o.getJSONArray("saturday");
								for(int i=0;i<array.length();i++){
									values[i] = array.getInt(i);
								}
								break;
							}
							
							if(null != values && values.length==7){
								// The list is rebuilt from scratch. Slot i that is set to 1 pulls
								// key alertTime(i+1) from the same plan, e.g. slot 0 reads
								// alertTime1.
								Constants.mXueTangJianCeFangAnNaoZhongList.clear();
								for(int i=0;i<values.length;i++){
									int check = values[i];
									if(1 == check){
										String alertTime = getAlertTime(o,i);
										// Slots whose alertTime key is missing come back as ""
										// from getAlertTime and are skipped.
										if(!"".equals(alertTime)){
											Constants.mXueTangJianCeFangAnNaoZhongList.add(alertTime);
										}
									}
								}
							}
							//正常创建血糖检测方案闹钟
							AlarmManagerUtil.startXueTangJianCeFangAnAlarmList(context);
						}
					}
				}catch(Exception e){
					// Any missing JSON key or bad value ends up here. No alarm is then cancelled
					// or created, and the earlier saveTestPlanType has already run.
					SMLog.e("获取血糖检测方案提醒列表错误1: "+e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				// A network or HTTP failure only logs; the existing alarms stay in place.
				SMLog.e("获取血糖检测方案提醒列表错误2: "+throwable.toString());
			}
		});
	}
	
	/**
	 * 开启血糖检测方案闹钟
	 * @param context
	 */
	public static void startXueTangJianCeFangAnAlarmList(Context context){
		//先取消原来创建的血糖检测方案闹钟服务
		if(null != Constants.mXueTangJianCeFangAnNaoZhongPendingList && Constants.mXueTangJianCeFangAnNaoZhongPendingList.size()>0){
			// Each run replaces the previous run's test-plan alarms rather than adding to them.
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			for(int i=0;i<Constants.mXueTangJianCeFangAnNaoZhongPendingList.size();i++){
				am.cancel(Constants.mXueTangJianCeFangAnNaoZhongPendingList.get(i));
			}
			Constants.mXueTangJianCeFangAnNaoZhongPendingList.clear();
		}
		
		//再创建新的血糖检测方案闹钟服务
		if(null != Constants.mXueTangJianCeFangAnNaoZhongList && Constants.mXueTangJianCeFangAnNaoZhongList.size()>0){
			//取出大于等于当前时间的提醒列表
			SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm:ss");      // 设置日期格式
			String curTime = dateformat1.format(new Date()); // new Date()为获取当前系统时间
			List<String> lists = new ArrayList<String>();
			for(int i=0;i<Constants.mXueTangJianCeFangAnNaoZhongList.size();i++){
				String str = Constants.mXueTangJianCeFangAnNaoZhongList.get(i);
				// The filter uses the same text comparison of HH:mm:ss strings as the reminder
				// list. A time equal to the current second is still kept.
				if(curTime.compareTo(str) <= 0){
					lists.add(str);
				}
			}
			
			//开始创建
			createXueTangJianCeFangAnNaoZhong(context,lists);
		}
	}
	
	/**
	 * Builds one alarm per test-plan time for today and records each PendingIntent. An empty or
	 * null list schedules nothing.
	 */
	private static void createXueTangJianCeFangAnNaoZhong(Context context,List<String> mList){
		if(null != mList && mList.size()>0){
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			int year = Integer.valueOf(DateTools.getCurrentYear());
			int month = Integer.valueOf(DateTools.getCurrentMonth());
			int day = Integer.valueOf(DateTools.getCurrentDay());
			for(int i=0;i<mList.size();i++){
				try{
					String time = mList.get(i);
					String[] times = time.split(":");
				    int i1 = Integer.valueOf(times[0]);
				    int i2 = Integer.valueOf(times[1]);
				    
					Calendar c1 = Calendar.getInstance();
					// The alarm fires at second 2 of the given hour and minute today, matching the
					// reminder alarms.
					Date date1 = new Date(year - 1900, month - 1, day, i1,i2, 2);
					c1.setTime(date1); // 从何时时间开始计时，
					// 传递闹钟的名字
					Intent intent = new Intent(context,XueTangJianCeFangAnNaoZhongReceiver.class);
					intent.putExtra("time", time);
					intent.putExtra("name", "嘿，到时间测血糖咯，坚持就能看见进步哦！");
					// The type is the colon-free time times ten, so "07:00:00" gives 70000 * 10 =
					// 700000. This keeps it distinct from a reminder's type for the same time.
					intent.putExtra("type", Integer.valueOf(time.replace(":", ""))*10);
					
					// The request code is the plain value 70000. It can equal a reminder's code,
					// but the intents target different receiver classes, so they do not replace
					// each other.
					PendingIntent pi1 = PendingIntent.getBroadcast(context,Integer.valueOf(time.replace(":", "")), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					am.set(AlarmManager.RTC_WAKEUP,c1.getTimeInMillis(), pi1);
					Constants.mXueTangJianCeFangAnNaoZhongPendingList.add(pi1);
				}catch(Exception e){
					SMLog.e(" 创建血糖检测方案闹钟错误: "+e.toString());
				}
			}
		}
	}
	
	/** 
	 * 通过周一到周日 ,获取对应时间点 
	 * @param o
	 * @param position
	 * @return
	 */
	private static String getAlertTime(JSONObject o ,int position){
		// Maps slot 0 to 6 onto keys alertTime1 to alertTime7. A missing key or a position outside
		// 0-6 returns "".
		String returnStr = "";
		switch(position){
		case 0:
			try{
				returnStr = o.getString("alertTime1");
			}catch(Exception e){
				
			}
			break;
		case 1:
			try{
				returnStr = o.getString("alertTime2");
			}catch(Exception e){
				
			}
			break;
		case 2:
			try{
				returnStr = o.getString("alertTime3");
			}catch(Exception e){
				
			}
			break;
		case 3:
			try{
				returnStr = o.getString("alertTime4");
			}catch(Exception e){
				
			}
			break;
		case 4:
			try{
				returnStr = o.getString("alertTime5");
			}catch(Exception e){
				
			}
			break;
		case 5:
			try{
				returnStr = o.getString("alertTime6");
			}catch(Exception e){
				
			}
			break;
		case 6:
			try{
				returnStr = o.getString("alertTime7");
			}catch(Exception e){
				
			}
			break;
		}
		
		return returnStr;
	}
	
	/**
	 * 清除已经存在的闹钟服务
	 */
	public static void clearExistAlarm(Context context){
		// Cancels both recorded alarm sets and empties them. The time lists are kept, so a later
		// start call can reschedule from them.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//先取消原来创建的闹钟服务
		if(null != Constants.mTiXingNaoZhongPendingList && Constants.mTiXingNaoZhongPendingList.size()>0){
			for(int i=0;i<Constants.mTiXingNaoZhongPendingList.size();i++){
				am.cancel(Constants.mTiXingNaoZhongPendingList.get(i));
			}
			Constants.mTiXingNaoZhongPendingList.clear();
		}
		
		//先取消原来创建的血糖检测方案闹钟服务
		if(null != Constants.mXueTangJianCeFangAnNaoZhongPendingList && Constants.mXueTangJianCeFangAnNaoZhongPendingList.size()>0){
			for(int i=0;i<Constants.mXueTangJianCeFangAnNaoZhongPendingList.size();i++){
				am.cancel(Constants.mXueTangJianCeFangAnNaoZhongPendingList.get(i));
			}
			Constants.mXueTangJianCeFangAnNaoZhongPendingList.clear();
		}
	}
}
