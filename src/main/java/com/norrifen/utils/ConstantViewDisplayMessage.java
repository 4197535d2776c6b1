/*
 * Holds integer codes that select which message or state a screen shows, named as Handler message
 * codes. The codes fall into loose ranges: 0 to 10 for main-screen steps, 50 to 54 for binding and
 * network results, 100 to 129 for device error cases, 200 and 201 for strip-status display, and
 * 300 to 310 for result and upload events. Separate codes sit at 402, 1060, 15000 and 15001.
 */
package com.norrifen.utils;

/**
 * 界面显示信息常量存储
 */

public class ConstantViewDisplayMessage {

	/**
	 * Shares the value 0 with MAIN_HANDLER_GOCHARUSHEBEI, so a receiver handling both cannot tell
	 * them apart by value.
	 */
	public static final int DEVICE_HANDLER=0;
	//插入设备去测试
	public static final int MAIN_HANDLER_GOCHARUSHEBEI=0;
	//插入试纸去测试
	public static final int MAIN_HANDLER_GOCHARUSHIZHI=1;
	//滴入血液测试
	public static final int MAIN_HANDLER_GODIXUE=2;
	//测试中 请等待
	public static final int MAIN_HANDLER_GOCESHIZHONG=3;
	//滴加点提示
	public static final int MAIN_HANDLER_GODIDIANTISHI=4;
	//有测试记录
	public static final int MAIN_HANDLER_HASCESHIJILU=5;
	//设备异常
	public static final int MAIN_HANDLER_SHEBEIYICHANG=6;
	//设备连接中
	public static final int MAIN_HANDLER_SHEBEILIANJIEZHONG=7;
	//滴加点异常
	public static final int MAIN_HANDLER_LDODIDIANYICHANG=8;
	//查看测试结果
	public static final int MAIN_HANDLER_GOCESHIRESULT=9;
	//查看历史测试结果
	public static final int MAIN_HANDLER_GOHISTCESHIRESULT=10;
	//显示然后刷新界面
	public static final int SHOW_TEST_NOT_SAVE=300;
	//显示测试之后的结果
	public static final int SHOW_CURRENT_TEST_RESULT=301;
	//显示设备的异常  网络异常  血糖试纸异常
	public static final int SHOW_CURRENT_DEVICE=302;
	//定时器停止/开始
	public static final int TEST_STOP_TIMER=15001;
	/**
	 * Start is 15000 and stop is 15001, the reverse of their declaration order.
	 */
	public static final int TEST_START_TIMER=15000;
	//测试完成 试纸转出
	public static final int TEST_COMPLETE_PUTOUT_PAPER=303;
	/**
	 * Continues the 300 range after 304; 310 below leaves 306 to 309 unused.
	 */
	public static final int UPLOAD_VEDIO_FILE=304;
	public static final int MAIN_HANDLER_NONET_DIFF_SN = 305;
	public static final int MAIN_HANDLER_ABNORMAL = 310;
	public static final int MAIN_HANDLER_XTYLIANJIESHIBAI=100;
	public static final int MAIN_HANDLER_DAIZHESHIZHICHARU=101;
	public static final int MAIN_HANDLER_SHIZHIYISHIXIAO=102;
	public static final int MAIN_HANDLER_WENDUCHAOBIAO=103;
	public static final int MAIN_HANDLER_CESHICHAOSHI=104;
	public static final int MAIN_HANDLER_QINGBACHUCHONGDIANQI=105;
	public static final int MAIN_HANDLER_SHEBEICHUSHIHUASHIBAI=106;
	public static final int MAIN_HANDLER_CHECKSUMSHIBAI=107;
	public static final int MAIN_HANDLER_JIGUOTAIGAO=108;
	public static final int MAIN_HANDLER_JIEGUOTAIDI=109;
	public static final int MAIN_HANDLER_MCUSHUTDOWN=110;
	public static final int MAIN_HANDLER_UNKNOWN=111;
	/**
	 * 127 to 129 sit apart from 100 to 111, and this code is distinct from
	 * MAIN_HANDLER_CHECKSUMSHIBAI at 107.
	 */
	public static final int MAIN_HANDLER_CHECKSUMERROR=127;
	public static final int MAIN_HANDLER_JIEGUOGUOGAO=128;
	public static final int MAIN_HANDLER_JIEGUOGUODI=129;
	public static final int MAIN_HANDLER_POWEROFF=402;
	//音频通信失败
	public static final int MAIN_HANDLER_YINPINTONGXINSHIBAI=1060;
	
	//未注册设备
	public static final int MAIN_HANDLER_WEIZHUCESHEBEI=50;
	
	//已被别人绑定
	public static final int MAIN_HANDLER_YIBEIBIERENBANGDING=51;
	
	//绑定失败
	public static final int MAIN_HANDLER_BANGDINGSHIBAI=52;
	
	//注册或登录
	public static final int MAIN_HANDLER_ZHUCEHUODENGLU=53;
	
	//网络错误
	public static final int MAIN_HANDLER_WANGLUOCUOWU=54;

	//测试结果根据范围不同，图标不同，显示不同的标签结果包括（正常、异常、超标）
	public static final int MAIN_HANDLER_JIANCESHIZHIZHUANGTAI=200;
	/**
	 * One above 200, so a receiver switching on the exact value can tell the two strip-status
	 * displays apart.
	 */
	public static final int MAIN_HANDLER_JIANCESHIZHIZHUANGTAI_AFTERHISTORY=201;

}
