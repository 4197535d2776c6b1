/*
 * Gathers app-wide settings and mutable shared state as public static fields. Server URLs are
 * chosen once at class load from Constants.debug and passed through Constants.onServer. The image
 * and chat paths are built from basePath at that moment, so later changes to basePath do not reach
 * them. Many fields are non-final and act as globals between components: ConfigInfoParser writes
 * isTeleControl, and the timer, service, receiver, cookie and measurement fields hold values that
 * other code sets and reads, so each holds whatever was written last.
 */
package com.norrifen.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;

import com.norrifen.entities.MessageInfo;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.service.MyTimerService2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.cookie.Cookie;

/**
 * Every member is static, so values are read and written through the class name.
 */
public class ConstantDefine {
	//操作系统类型
	public static final String OS="android";
	 /**
	  * Evaluated once when the class loads; Constants.debug picks which of the two base URLs is
	  * used, for this field and the next.
	  */
	 public static  String basePath=Constants.onServer(Constants.debug?"http://203.0.113.1:8080/frontend/":"https://203.0.113.2:8443/frontend/");
	 public static  String H5basePath=Constants.onServer(Constants.debug?"http://203.0.113.1:8080/tang/":"http://203.0.113.2:8080/tang/");
	//发送图片前,upLoadFile的参数
	public static final String imagePath=basePath+"user/image";
	/**
	 * Like imagePath above, built by concatenation at class load, so both keep the basePath of
	 * that moment even if basePath is reassigned.
	 */
	public static final String chatSendPath=basePath+"communicate/sendMessage";
	public static final String VOICEFORMAT = ".amr";
	/**
	 * Resolved at class load from the external storage directory, FileTools.separator and a fixed
	 * folder name.
	 */
	public static final String LOACLPATH =Environment.getExternalStorageDirectory().getAbsolutePath()+FileTools.separator+"xty";
	//租机预约
	public static final int TOORDERPAGE=1;
	//支付宝支付
	public static final int ALI_PAY=2;
	//是否开启远程控制  true 开启    false 关闭
	public static   boolean isTeleControl =false;

	//push推送 添加标签
	public static final String TNB_MANNAGER="1";
	//添加标签
	public static final String TNB_INFRO="1";
	//绑定设备
	public static final String BIND_DEVICE="management/bindDevice";
	
	//主界面商机虚拟码
	public static final String FISH_CHATACTIVITY="com.weltero.fish";
	//插入设备虚拟码
	public static final String FISH_INSERT="com.weltero.insert";
	//query after  login  ok
	public static final String QUERY_AFTER_LOGIN_OK="com.weltero.start_query";
	//刷新沟通界面
	public static final String REFLASH_COMMNICATE="com.weltero.refresh";
	//刷新管理界面
	public static final String REFLASH_MANAGER="com.weltero.manager_refresh";
	//general(管理员)rid
	public static final String ROLE_ADMIN="0";
	//doctor（医生）rid
	public static final String ROLE_DOCTOR="1";
	//patient(病人)rid
	public static final String ROLE_PATIENT="2";
	//family(家人)rid
	public static final String ROLE_FAMILY="3";
	//guest(游客)rid
	public static final String ROLE_GUEST="4";
	//对设备的标记
	public static int GSMPOWER=0;
	//桌面后台运行
	public static final String CHANGE_SCREEN_BRING="com.weltero.briess";
	//插入到设备可以的标记
	public static final String insertDec="yes";
	public static final String notInsertDec="no";
	//客服的联系的电话
	public static final String KEFU_NUM="4000000000";
	/**
	 * The four contact codes are distinct, so each value maps to one contact kind.
	 */
	public static final int KEFU_CONTACT=0;
	public static final int YISHEGN_CONTACT=1;
	public static final int BINGREN_CONTACT=1000;
	public static final int FRIEND_CONTACT=2;
	//ChatMessage 与 ChatMessageBean转化中的 标记 (自己的消息)
	public static final int ME=0;
	//ChatMessage 与 ChatMessageBean转化中的 标记 (对方的消息)
	public static final int HE=1;
	
	//chatdapter 中区分 text  只有文字
	public static final int CHAT_TEXT=0;
	//chatdapter 中区分 xaudio 只有音频
	public static final int CHAT_VOICE=1;
	
	//页面位置标记
	public static final String FOOTTOP="top";
	public static final String FOOTMIDDLE="middle";
	public static final String FOOTFOOT="foot";
	
	//手动测试
	public static final int TEST_ABNORMAL_CASES=0;
	//早晨
	public static final int TEST_MORNING=1;
	//餐前
	public static final int TEST_BEFORE_MEAL=2;
	//餐后
	public static final int TEST_AFTER_MEAL=3;
	//睡前
	public static final int TEST_BEFORE_SLEEP=4;

	/* 异常 ********************************************************/
	//其他
	public static final int TEST_ABNORMAL_1=1;
	/**
	 * Abnormal codes 1 to 5 overlap the TEST_ values above, so a number alone does not show which
	 * group it belongs to.
	 */
	public static final int TEST_ABNORMAL_2=2;
	public static final int TEST_ABNORMAL_3=3;
	public static final int TEST_ABNORMAL_4=4;
	public static final int TEST_ABNORMAL_5=5;
	//KEY
	public static final String aesStr="AES_KEY_PLACEHOLDER";
	
	 /**
	  * Starts as null, so readers must expect null until some other code assigns a list.
	  */
	 public static  ArrayList<HistDataBloodsugar> recordsList;
	 //检测结果
	 public static HistDataBloodsugar data=null;
	 /**
	  * These flags and counters are plain static fields with no locking, so they are shared by
	  * every caller in the process.
	  */
	 public static boolean isNotChangeStatus=false;
	 //当第一次同步到离线数据时 ，按照最新的数据 进行显示
	 public static boolean isNotFirstSyncData=true;
	 //标记进入数值界面 开启一个定时器
	 public static int isNotStartTimer=2;
	 //标记 激活时间戳
	 public static long startTimerOfTime=0;
	//标记 时间长度
	 public static long longTimeOfTimer=0;
	 /**
	  * Null until assigned.
	  */
	 public static MessageInfo messageInfo=null;
	 //用来标记 重测才进行离线数据的同步
	 public static int isNotReCheck=0;
	 //定时器
	 //15分钟 对应的毫秒值
	 public static long fifteenMinutesToMilliseconds=900000;
	 //45分钟 对应的毫秒值
	 public static long fortyFiveMinutesToMilliseconds=2700000;
	 //3小时 对应的毫秒值
	 public static long ThreeHoursToMilliseconds=10800000;
	//3小时30分钟 对应的毫秒值
	public static long ThreeHoursAndThirtyMinutesToMilliseconds=12600000;
		//一天的毫秒值
	public static long dayToMilliseconds=86400000;
	
	//-8小时+1分钟 对应的毫秒值
	public static long fristMilliseconds=(-8*60*60*1000+60*1000);
	//定时器的当前时间戳
	public static long timerCurrentmillisecond =0;
	/**
	 * Pattern strings only; dateFormate1 and dateFormate2 hold the same value.
	 */
	public static String dateFormate1 = "HH:mm:ss";
	public static String dateFormate2 ="HH:mm:ss";
	/**
	 * SimpleDateFormat keeps internal state while formatting, so this one shared instance should
	 * be used from one thread at a time.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat dateFormate3 = new SimpleDateFormat("HH:mm");
	//定时器的广播
	public static Handler broadcastHandler =null;
	/**
	 * This receiver and the Intent below start as null until other code assigns them.
	 */
	public static BroadcastReceiver broadcastTimer =null;
	public static Intent intent=null;
	//定时服务
	public static MyTimerService2 myTimerService2=null;
	/**
	 * Null until assigned, like myTimerService2 above.
	 */
	public static ServiceConnection conn= null;
	//cookie
	@SuppressWarnings("deprecation")
	public static Cookie cookie=null;
	
	//设备状态 及  设备数据的读取 在同一时刻仅有一个线程在工作
	public static boolean isStartDeviceThread=false;
	/**
	 * Starts false until other code sets it.
	 */
	public static  boolean PHONE_DEVICE=false;
	
	//factoryType厂商的类型
	public static int  factoryType=1;//APP_DL(dongle) = 1;
	//订单连接
	public static String order_url="http://shop.example/v2/goods/item?from=groupmessage&isappinstalled=0";
	//微信的APP_ID
	public static String APP_ID="WECHAT_APP_ID_PLACEHOLDER";
}
