/*
 * Process-wide session state for the signed-in user, kept in static fields so that any code reads
 * and writes one shared copy without an instance.
 */
package com.norrifen.entities;

import java.util.HashMap;
import java.util.Map;

public class UserInfor {
	
	public static String authKey = "";
	public static String username = "";
	public static String userid = "";
	public static String assionid = "";
	public static String role = "";//user:患者
	public static String imgUrl = "";
	public static String deviceid = "";
	public static String phoneNumber="";
	public static int uesrTypeId=4;//用户类型ID 默认为4
	public static Map<String,Integer> showGuide=new HashMap<String, Integer>();//判断是否显示蓝牙设备首次显示引导
    public static boolean tag=false;//判断测完血糖当前定时器是否结束
    public static String password;
	@Override
	public String toString() {
		// Prints the static values, so every instance shows the same text; the phone number, type
		// id, guide map, tag flag and password are left out.
		return "UserInfor [authKey=" + authKey + ", username=" + username
				+ ", userid=" + userid + ", assionid=" + assionid + ", role="
				+ role + ", imgUrl=" + imgUrl + ", deviceid=" + deviceid + "]";
	}
	
	
}
