/*
 * Stores app settings, login credentials, per-user profile values, device bindings and
 * interrupted-test data in Android SharedPreferences, with one small named file for each group of
 * settings. Callers reach every method through the single instance from getInstance and pass a
 * Context. The cookie methods are the exception: they use the static context field and do nothing,
 * or return an empty string, until it is set. Many file names are the saved user id plus a suffix,
 * so saveUserId must run first for values to land under the right account; other files are
 * prefixed with the static UserInfor.userid instead. Every write commits synchronously, and most
 * getters return a fixed default when the key is absent.
 */
package com.norrifen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrifen.activity.ActivityTestMain;
import com.norrifen.entities.Medicine;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.model.ModelTiZhongSaved;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds no per-instance state apart from the static context and instance fields, and every value
 * lives on disk, so a read right after a commit sees the new value whichever caller made it.
 */
public class LxPreferenceCenter {
	
	/**
	 * Key, inside the per-user _showGuide file, of the single string that holds the whole guide
	 * map.
	 */
	public static final String SHOW_GUIDE = "SHOW_GUIDE";
	/**
	 * These three public names can be passed as validateType to the validation-code methods, which
	 * gives each purpose its own file keyed by mobile number.
	 */
	public static final String VALIDATE_CHANGEMOBILE = "validate_changemobile";
	public static final String VALIDATE_FINDPASSWORD = "validate_findpassword";
	public static final String VALIDATE_REGISTER = "validate_register";
	
	private static final String TEST_TAB = "TEST";
	private static final String TEST_KEY = "TEST_KEY";
	/**
	 * File for arbitrary result keys; clearLastResult and clearLastReslut both wipe it completely.
	 */
	private static final String SaveLastResult_TAB="SaveLastResult_TAB";
	private static final String LOCATION_TAB = "LOCATION_TAB";
	private static final String KEY_LOCATE_LONGITUDE = "LOCATE_LONGITUDE";
	private static final String KEY_LOCATE_LATITUDE = "LOCATE_LATITUDE";
	/**
	 * Only saveUserCookies and getUserCookies read this field, and it has to be assigned before
	 * they do anything: while it is null they skip the write or return an empty string.
	 */
	static public Context context=null;
	/**
	 * Turns the map into one string of entries shaped key=K,value=V, joined by semicolons, in the
	 * map's iteration order, and stores it in the current user's file. For example, {home=1,
	 * menu=0} becomes key=home,value=1;key=menu,value=0. An empty map stores an empty string.
	 */
	public void saveShowGuide(Context context,Map<String, Integer> showGuide) {
		// With no saved user id this is an empty string, so the file name becomes just _showGuide.
		String userId=getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId+"_showGuide",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		StringBuilder sb = new StringBuilder();
		for(Entry<String, Integer> entry : showGuide.entrySet())
		{
			sb.append("key="+entry.getKey()+",value="+entry.getValue()+";");
		}
		// The guard skips deleteCharAt on an empty builder, which would throw for index -1.
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length()-1);
		editor.putString(SHOW_GUIDE, sb.toString());
		editor.commit();
	}
	
	/**
	 * Reverses saveShowGuide by splitting on semicolons and parsing each entry. Entries that fail
	 * to parse are skipped, so a missing or empty stored string yields an empty map.
	 */
	public Map<String, Integer> getShowGuide(Context c) {
		String userId=getInstance().getUserId(c);
		SharedPreferences sp = c.getSharedPreferences(userId+"_showGuide", Context.MODE_PRIVATE);
		Map<String, Integer> showGuide=new HashMap<String, Integer>();
		String strData=sp.getString(SHOW_GUIDE, "");
		String[] trgs = strData.split(";");
		for(String trg : trgs)
		{
			try
			{
				
				// Offset 4 skips the four characters of key=, and the first comma ends the key, so
				// a key that contains a comma is cut short there. For key=home,value=1 this takes
				// characters 4 up to 8, giving home.
				String key = trg.substring(4, trg.indexOf(","));
				// Only the last character of the entry is parsed, so a value reads back unchanged
				// only when it is a single digit from 0 to 9; value=12 yields 2. For an empty
				// entry, substring throws first and the catch skips it.
				int value = Integer.parseInt(String.valueOf(trg.charAt(trg.length()-1)));
				showGuide.put(key, value);
			} 
			catch (Exception e) 
			{
				// 格式不正确的条目直接跳过
			}
		}
		
		return showGuide;
	}
	private static final String INIT_VOLUME = "init_volume";
	/**
	 * Keeps one int in the init_app_volume file; getInitVolume returns 0 until this has run.
	 */
	public void saveInitVolume(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences("init_app_volume",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(INIT_VOLUME, value);
		editor.commit();
	}

	public int getInitVolume(Context c) {
		SharedPreferences sp = c.getSharedPreferences("init_app_volume",
				Context.MODE_PRIVATE);
		int value = sp.getInt(INIT_VOLUME, 0);
		return value;
	}

	private static final String HISTORY_REFRESH_PRE = "history_refresh_pre";
	private static final String HISTORY_LAST_REFRESH_TIME = "history_last_refresh_time";
	/**
	 * Keeps the time as a long in its own file; getLastHistoryRefreshTime returns 0 until this has
	 * run.
	 */
	public void saveLastHistoryRefreshTime(Context context, long value) {
		SharedPreferences sp = context.getSharedPreferences(HISTORY_REFRESH_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(HISTORY_LAST_REFRESH_TIME, value);
		editor.commit();
	}

	public long getLastHistoryRefreshTime(Context c) {
		SharedPreferences sp = c.getSharedPreferences(HISTORY_REFRESH_PRE,
				Context.MODE_PRIVATE);
		long value = sp.getLong(HISTORY_LAST_REFRESH_TIME, 0l);
		return value;
	}

	private static final String DEFAULT_PORTRAIT_PRE = "default_portrait_pre";
	private static final String DEFAULT_LAST_PORTRAIT = "default_last_portrait";

	/**
	 * The portrait value and the ceshimode value of saveCurrentMode share the DEFAULT_PORTRAIT_PRE
	 * file under different keys, and both getters default to 0.
	 */
	public void saveDefaultPortrait(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				DEFAULT_PORTRAIT_PRE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(DEFAULT_LAST_PORTRAIT, value);
		editor.commit();
	}

	public int getLastDefaultPortrait(Context c) {
		SharedPreferences sp = c.getSharedPreferences(
				DEFAULT_PORTRAIT_PRE, Context.MODE_PRIVATE);
		int value = sp.getInt(DEFAULT_LAST_PORTRAIT, 0);
		return value;
	}
	public void saveCurrentMode(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences(
				DEFAULT_PORTRAIT_PRE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("ceshimode", value);
		editor.commit();
	}

	public int getCurrentMode(Context c) {
		SharedPreferences sp = c.getSharedPreferences(
				DEFAULT_PORTRAIT_PRE, Context.MODE_PRIVATE);
		int value = sp.getInt("ceshimode", 0);
		return value;
	}
	/**
	 * Overwrites the single TEST_KEY string; getTestResult returns an empty string while nothing
	 * is stored.
	 */
	public void saveTestResult(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(TEST_TAB,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(TEST_KEY, value);
		editor.commit();
	}
	/**
	 * Writes mobile, password and session id to the user_info file in one commit. It copies the
	 * mobile into UserInfor.phoneNumber before committing. getUserNameAndPwd reads all three back.
	 */
	public void saveUserNameAndPwd(Context context, String strName,
			String strPassword, String sessionid) {
		SharedPreferences sp = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("moble", strName);
		// A password shorter than 32 characters is hashed with MD5Utils.getMD5Str first. Null and
		// strings of 32 or more characters are stored as given, so a value of that length is never
		// hashed again. Storing null through putString removes the key, and the getter then
		// returns an empty string.
		if(strPassword != null && strPassword.length() < 32)
			editor.putString("password", MD5Utils.getMD5Str(strPassword));
		else
			editor.putString("password", strPassword);
		editor.putString("sessionid", sessionid);
		UserInfor.phoneNumber = strName;
		editor.commit();
	}

	/**
	 * Returns nothing. It loads the three user_info values into static UserInfor fields, each an
	 * empty string when absent.
	 */
	public void getUserNameAndPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		UserInfor.phoneNumber = sp.getString("moble", "");
		UserInfor.password = sp.getString("password", "");
		UserInfor.assionid = sp.getString("sessionid", "");
	}
	
	/**
	 * Changes only the mobile entry and the static phone number; password and session id stay as
	 * they are.
	 */
	public void updateUserName(Context context,  String strName) {
		SharedPreferences sp = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("moble", strName);
		UserInfor.phoneNumber = strName;
		editor.commit();
	}
	/**
	 * Unlike saveUserNameAndPwd, this stores the password exactly as given, with no hashing, and
	 * sets UserInfor.password to the same value.
	 */
	public void updateUserPassword(Context context,String password) {
		SharedPreferences sp = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("password", password);
		UserInfor.password = password;
		editor.commit();
	}
	public String getTestResult(Context c) {
		SharedPreferences sp = c.getSharedPreferences(TEST_TAB,
				Context.MODE_PRIVATE);
		String value = sp.getString(TEST_KEY, "");
		return value;
	}
	
	/**
	 * Each resultKey is its own entry, so saving a new key adds to the file and leaves other keys
	 * alone.
	 */
	public void saveLastResult(Context context, String resultKey,String Resultvalue) {
		SharedPreferences sp = context.getSharedPreferences(SaveLastResult_TAB,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(resultKey,Resultvalue);
		editor.commit();
	}
	
	/**
	 * Removes every key in the result file, not only one.
	 */
	public void clearLastResult(Context c) {
		SharedPreferences sp = c.getSharedPreferences(SaveLastResult_TAB,
				Context.MODE_PRIVATE);
	    sp.edit().clear().commit();
	}
	
	/**
	 * Returns an empty string for a key never saved, or one removed by a clear.
	 */
	public String getLastResult(Context c,String key) {
		SharedPreferences sp = c.getSharedPreferences(SaveLastResult_TAB,
				Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		return value;
	}
	
	/**
	 * Coordinates are kept as strings in whatever format the caller passes. Longitude and latitude
	 * are separate commits, and both getters return empty strings until saved.
	 */
	public void saveLoationLong(Context context, String longitude) {
		SharedPreferences sp = context.getSharedPreferences(LOCATION_TAB,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_LOCATE_LONGITUDE, longitude);
		editor.commit();
	}

	public void saveLoationlat(Context context, String latitude) {
		SharedPreferences sp = context.getSharedPreferences(LOCATION_TAB,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(KEY_LOCATE_LATITUDE, latitude);
		editor.commit();
	}

	public String getLocationlong(Context c) {
		SharedPreferences sp = c.getSharedPreferences(LOCATION_TAB,
				Context.MODE_PRIVATE);
		String value = sp.getString(KEY_LOCATE_LONGITUDE, "");
		return value;
	}

	public String getLocationlat(Context c) {
		SharedPreferences sp = c.getSharedPreferences(LOCATION_TAB,
				Context.MODE_PRIVATE);
		String value = sp.getString(KEY_LOCATE_LATITUDE, "");
		return value;
	}
	/**
	 * Created on the first getInstance call and reused afterward; the private constructor leaves
	 * getInstance as the only way to obtain it.
	 */
	private static LxPreferenceCenter instance = null;

	private LxPreferenceCenter() {
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static LxPreferenceCenter getInstance() {
		if (instance == null) {
			instance = new LxPreferenceCenter();
		}
		return instance;
	}

	private static final String FIRST_CHECK_PRE = "first_check";
	private static final String FIRST_CHECKWORKSTATUS = "first_checkworkstatus";
	private static final String FIRST_OPENAPP_STATUS = "first_openapp_status";
	private static final String FIRST_OPENAPP_PRE = "first_open_pre";

	/**
	 * The getter defaults to true, so a check is reported as needed until false is stored here.
	 */
	public void saveIsNeedCheckWorking(Context context, boolean firstcheck) {
		SharedPreferences sp = context.getSharedPreferences(FIRST_CHECK_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(FIRST_CHECKWORKSTATUS, firstcheck);
		editor.commit();
	}

	public boolean getIsNeedCheckWorking(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FIRST_CHECK_PRE,
				Context.MODE_PRIVATE);
		boolean value = sp.getBoolean(FIRST_CHECKWORKSTATUS, true);
		return value;
	}

	/**
	 * The file name uses the static UserInfor.userid, not the saved id. If that field is null,
	 * string concatenation makes the name start with null. getFirstOpenApp defaults to 0.
	 */
	public void saveFirstOpenApp(Context context, int firstOpen) {
		SharedPreferences sp = context.getSharedPreferences(UserInfor.userid
				+ FIRST_OPENAPP_PRE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(FIRST_OPENAPP_STATUS, firstOpen);
		editor.commit();
	}

	public int getFirstOpenApp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UserInfor.userid
				+ FIRST_OPENAPP_PRE, Context.MODE_PRIVATE);
		int value = sp.getInt(FIRST_OPENAPP_STATUS, 0);
		return value;
	}
	/**
	 * Always stores true, and nothing in this class writes false back. The getter reports false
	 * only before the first call.
	 */
	public void saveIsFristGuide(Context context) {
		SharedPreferences sp = context.getSharedPreferences("isGuide",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("fristopenguide", true);
		editor.commit();
	}

	public boolean getIsFristGuide(Context context) {
		SharedPreferences sp = context.getSharedPreferences("isGuide",
				Context.MODE_PRIVATE);
		boolean value = sp.getBoolean("fristopenguide", false);
		return value;
	}
	

	/**
	 * The getter defaults to true, so isNotCopyData reads as true until false is saved.
	 */
	public void saveIsNotCopyData(Context context, boolean firstOpen) {
		SharedPreferences sp = context.getSharedPreferences("isNotCopyData",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("isNotCopyData", firstOpen);
		editor.commit();
	}
	
	public boolean getIsNotCopyData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("isNotCopyData",
				Context.MODE_PRIVATE);
		boolean value = sp.getBoolean("isNotCopyData", true);
		return value;
	}

	

	/**
	 * Most of these are keys in the shared USER_PRE file; BIND_DEVICEID and User_DEVICEID belong
	 * to per-user files instead.
	 */
	private static final String USER_UERID = "USER_UERID";
	private static final String USER_UERNAME = "USER_UERNAME";
	private static final String USER_ASSION = "USER_ASSION";
	private static final String USER_ROLE = "USER_ROLE";
	private static final String USER_IMAGE = "USER_IMAGE";
	private static final String USER_MOBILE = "USER_MOBILE";
	private static final String USER_PHOTOISUPLOAD = "USER_PHOTOISUPLOAD";
	private static final String USER_LAST_GET_FANG_AN_TIME = "USER_LAST_GET_FANG_AN_TIME";
	private static final String USER_COOKIES = "USER_COOKIES";
	private static final String User_DEVICEID = "deviceid";
	private static final String BIND_DEVICEID = "bind_deviceid";

	/**
	 * Name of the shared account file. It also holds cookies, login count, test times, the sn
	 * flag, xinLv, XueYa, XueYaH, XueZhi, imagepath and PhoneTime, all of which clearSsion removes
	 * except the mobile.
	 */
	private static final String USER_PRE = "USER_PRE";

	/**
	 * The saved id prefixes most per-user file names in this class, so changing it switches which
	 * files later calls read and write.
	 */
	public void saveUserId(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(USER_UERID, userid);
		editor.commit();
	}

	/**
	 * Returns an empty string before any id is saved or after clearSsion. Per-user file names then
	 * shrink to their bare suffix, such as _username.
	 */
	public String getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString(USER_UERID, "");
		return value;
	}
	
	/**
	 * The file is named by validateType and the key is the mobile number, so codes for different
	 * numbers or purposes do not overwrite each other. Saving again for the same pair replaces the
	 * code.
	 */
	public void saveValidateCodes(Context context,String mobile,String validateType, String validateCodes){
		SharedPreferences sp = context.getSharedPreferences(validateType,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(mobile, validateCodes);
		editor.commit();
	}
	
	/**
	 * Returns an empty string when no code is stored for that mobile and type.
	 */
	public String getValidateCodes(Context context,String mobile,String validateType){
		SharedPreferences sp = context.getSharedPreferences(validateType,
				Context.MODE_PRIVATE);
		String value = sp.getString(mobile, "");
		return value;
	}
	
	/**
	 * Removes only this mobile's code and leaves other numbers in the same file.
	 */
	public void deleteValidateCodes(Context context,String mobile,String validateType){
		SharedPreferences sp = context.getSharedPreferences(validateType,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(mobile);
		editor.commit();
	}
	/**
	 * 保存设备的设备ID
	 * 
	 * @param context
	 * @param deviceid
	 */
	public void saveDeviceID(Context context, String deviceid) {
		// The file name depends on the saved user id, so each account keeps its own device id, and
		// getDeviceID returns an empty string until one is saved.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp_deviceid = context.getSharedPreferences(
				userId + "_DeviceID", Context.MODE_PRIVATE);
		Editor editor = sp_deviceid.edit();
		editor.putString(User_DEVICEID, deviceid);
		editor.commit();

	}

	/**
	 * 查询设备的ID
	 * 
	 * @param context
	 * @return
	 */
	public String getDeviceID(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp_deviceid = context.getSharedPreferences(
				userId + "_DeviceID", Context.MODE_PRIVATE);
		String value = sp_deviceid.getString(User_DEVICEID, "");
		return value;
	}

	/**
	 * 保存设备绑定的deviceId
	 * 
	 * @param context
	 * @param userId
	 * @param deviceid
	 */
	public void saveBindDeviceID(Context context,String userId, String deviceid) {
		// Takes the user id as an argument instead of reading it. The file is that id followed by
		// USER_PRE, which is separate from the shared USER_PRE file that clearSsion clears.
		SharedPreferences sp_deviceid = context.getSharedPreferences(
		        userId+USER_PRE, Context.MODE_PRIVATE);
		Editor editor = sp_deviceid.edit();
		editor.putString(BIND_DEVICEID, deviceid);
		editor.commit();

	}
	
	/**
	 * Returns an empty string when the given user has no bound device.
	 */
	public String getBindDeviceID(Context context,String userId){
		SharedPreferences sp_deviceid = context.getSharedPreferences(
		        userId+USER_PRE, Context.MODE_PRIVATE);
		String value = sp_deviceid.getString(BIND_DEVICEID, "");
		return value;
	}
	
	/**
	 * 保存用户姓名
	 * 
	 * @param context
	 * @param userName
	 */
	public void saveUserName(Context context, String userName) {
		// Kept in the per-user _username file, apart from the values of saveXingMing and
		// saveNiCheng, which each have their own files.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp_username = context.getSharedPreferences(
				userId + "_username", Context.MODE_PRIVATE);
		Editor editor = sp_username.edit();
		editor.putString(USER_UERNAME, userName);
		editor.commit();
	}

	/**
	 * 查询用户姓名
	 * 
	 * @param context
	 * @return
	 */
	public String getUserName(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp_username = context.getSharedPreferences(
				userId + "_username", Context.MODE_PRIVATE);
		String value = sp_username.getString(USER_UERNAME, "");
		return value;
	}

	/**
	 * 保存头像地址
	 * 
	 * @param context
	 * @param userPhotoUrl
	 */
	public void saveUserPhotoUrl(Context context, String userPhotoUrl) {
		// Per-user URL string, kept apart from the USER_IMAGE entry in USER_PRE and from the
		// _usericon file.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp_userPhotoUrl = context.getSharedPreferences(
				userId + "_userPhotoUrl", Context.MODE_PRIVATE);
		Editor editor = sp_userPhotoUrl.edit();
		editor.putString("userPhotoUrl", userPhotoUrl);
		editor.commit();
	}

	/**
	 * 查询头像地址
	 * 
	 * @param context
	 * @return
	 */
	public String getUserPhotoUrl(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp_userPhotoUrl = context.getSharedPreferences(
				userId + "_userPhotoUrl", Context.MODE_PRIVATE);
		String value = sp_userPhotoUrl.getString("userPhotoUrl", "");
		return value;
	}

	/**
	 * 保存头像是否上传成功的标识
	 * 
	 * @param context
	 * @param flag
	 */
	public void saveIsUploadPhotoUrl(Context context, String flag) {
		// Unlike the photo URL, this flag sits in the shared USER_PRE file, so it is not per user
		// and clearSsion resets it; the getter then returns the string 0.
		SharedPreferences sp_userPhotoUrl = context.getSharedPreferences(
				USER_PRE, Context.MODE_PRIVATE);
		Editor editor = sp_userPhotoUrl.edit();
		editor.putString(USER_PHOTOISUPLOAD, flag);
		editor.commit();
	}

	/**
	 * 查询否上传成功
	 * 
	 * @param context
	 * @return
	 */
	public String getIsUploadPhotoUrl(Context context) {
		SharedPreferences sp_userPhotoUrl = context.getSharedPreferences(
				USER_PRE, Context.MODE_PRIVATE);
		String value = sp_userPhotoUrl.getString(USER_PHOTOISUPLOAD, "0");
		return value;
	}

	/**
	 * Stores the given value under USER_ASSION. updateLocalUserSession passes the session id here,
	 * and getUserAssion reads it back.
	 */
	public void saveUserAssion(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(USER_ASSION, userid);
		editor.commit();
	}

	/**
	 * Kept as a string; getLastGetFangAnDate returns the string 0 when nothing is saved or after
	 * clearSsion.
	 */
	public void saveLastGetFangAnDate(Context context, String date) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(USER_LAST_GET_FANG_AN_TIME, date);
		editor.commit();
	}

	public String getLastGetFangAnDate(Context context) {
		SharedPreferences sp = context
				.getSharedPreferences(USER_PRE, Context.MODE_PRIVATE);
		String value = sp.getString(USER_LAST_GET_FANG_AN_TIME, "0");
		return value;
	}

	public void saveUserRole(Context context, String role) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(USER_ROLE, role);
		editor.commit();
	}

	/**
	 * Uses the static context field instead of a parameter; while that field is null the cookies
	 * are not stored and no error is raised.
	 */
	public void saveUserCookies(String cookies){
		if(this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(USER_PRE,Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString(USER_COOKIES, cookies);
			editor.commit();
		}
	}
	
	/**
	 * Returns an empty string both when no cookie was saved and when the static context is still
	 * null, so a caller cannot tell the two cases apart.
	 */
	public String getUserCookies(){
		if(this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(USER_PRE,Context.MODE_PRIVATE);
			String value = sp.getString(USER_COOKIES, "");
			return value;
		}else{
			return "";
		}
	}
	
	public void saveUserImage(Context context, String image) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(USER_IMAGE, image);
		editor.commit();
	}

	/**
	 * Logs a fixed tag on every call, then returns the stored value, or an empty string.
	 */
	public String getUserAssion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString(USER_ASSION, "");
		Logger.log("getUSERASSION");
		return value;
	}

	/**
	 * Role and image both come from USER_PRE and default to empty strings, so they are blank after
	 * clearSsion.
	 */
	public String getUserRole(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString(USER_ROLE, "");
		return value;
	}

	public String getUserImage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString(USER_IMAGE, "");
		return value;
	}
	/**
	 * Local logout: only the login mobile survives in USER_PRE. The user_info file and per-user
	 * files are untouched. The static UserInfor session, id, name, role and image fields are
	 * reset, but phoneNumber and password are not.
	 */
	public void clearSsion(Context c) {
		SharedPreferences sp = c.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		// The mobile is read before the clear; reading it afterward would return an empty string
		// and lose the number.
		String userMobile=sp.getString(USER_MOBILE, "");
		sp.edit().clear().commit();
		// A second commit writes the saved mobile back into the freshly emptied file.
		sp.edit().putString(USER_MOBILE,userMobile).commit();
		UserInfor.assionid = "";
		UserInfor.userid = "";
		UserInfor.username = "";
		UserInfor.role = "";
		UserInfor.imgUrl = "";
	}
	
	/**
	 * The mobile kept here is the one clearSsion preserves. It is separate from the moble entry in
	 * user_info and from the per-user _userPhone file.
	 */
	public void saveUserMobile(Context context, String mobile) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(USER_MOBILE, mobile);
		editor.commit();
	}
	
	public String getUserMobile(Context c) {
		SharedPreferences sp = c.getSharedPreferences(USER_PRE,Context.MODE_PRIVATE);
		String userMobile=sp.getString(USER_MOBILE, "");
		return userMobile;
	}

	private static final String VERSION_KEY = "VERSION";
	private static final String VERSION_TAB = "VERSION_TAB";

	/**
	 * The second argument is stored as the version string in VERSION_TAB; getVersion returns an
	 * empty string until it is set.
	 */
	public void saveVersion(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(VERSION_TAB,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(VERSION_KEY, userid);
		editor.commit();
	}

	public String getVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(VERSION_TAB,
				Context.MODE_PRIVATE);
		String value = sp.getString(VERSION_KEY, "");
		return value;
	}

	private static final String LOGIN_TIMES = "LOGIN_TIMES";

	/**
	 * The login count lives in USER_PRE, so clearSsion resets it and getLoginTime then returns 0.
	 */
	public void saveLoginTime(Context context, int times) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(LOGIN_TIMES, times);
		editor.commit();
	}

	public int getLoginTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		int value = sp.getInt(LOGIN_TIMES, 0);
		return value;
	}

	private static final String TEST_TIME = "TEST_TIME";

	/**
	 * Kept in USER_PRE, so clearSsion removes it; getTestTime then returns an empty string.
	 */
	public void saveTestTime(Context context, String timeStr) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(TEST_TIME, timeStr);
		editor.commit();

	}

	public String getTestTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString(TEST_TIME, "");
		return value;
	}

	private static final String TEST_TIME_FORMAT = "TEST_TIME_FORMAT";
	private static final String TEST_TIME_STATUS = "TEST_TIME_STATUS";

	/**
	 * Needs at least two values: the first becomes the formatted time and the second the status,
	 * written in one commit. With fewer, an ArrayIndexOutOfBoundsException is thrown before
	 * commit, so nothing is saved. Extra values are ignored.
	 */
	public void saveTestTimeFormatted(Context context, String... values) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(TEST_TIME_FORMAT, values[0]);
		editor.putString(TEST_TIME_STATUS, values[1]);
		editor.commit();

	}

	/**
	 * As well as returning the formatted time, this parses the stored status into
	 * ActivityTestMain.mTestTimeIndex, using 0 when none is saved. A status that is not numeric
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public String getTestTimeFormatted(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString(TEST_TIME_FORMAT, "");
		ActivityTestMain.mTestTimeIndex = Integer.parseInt(sp.getString(
				TEST_TIME_STATUS, "0"));
		return value;
	}

	/**
	 * setSnReported only ever writes true. Only clearSsion, by emptying USER_PRE, brings
	 * getSnReported back to false.
	 */
	private static final String sn_reported = "sn_reported";

	public void setSnReported(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putBoolean(sn_reported, true);
		edt.commit();
	}

	public boolean getSnReported(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		boolean value = sp.getBoolean(sn_reported, false);
		return value;
	}

	/**
	 * 保存性别
	 * 
	 * @param context
	 * @param userSexuality
	 */
	public void saveSexuality(Context context, String userSexuality) {
		// Kept as a string in its own per-user file, separate from the int kept by saveXingBie, so
		// neither getter sees the other's value.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserSexuality = context.getSharedPreferences(
				userId + "_userSexuality", Context.MODE_PRIVATE);
		Editor editor = spUserSexuality.edit();
		editor.putString("userSexuality", userSexuality);
		editor.commit();
	}

	/**
	 * 获取性别
	 * 
	 * @param context
	 * @return
	 */
	public String getSexuality(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserSexuality = context.getSharedPreferences(
				userId + "_userSexuality", Context.MODE_PRIVATE);
		String value = spUserSexuality.getString("userSexuality", "");
		return value;
	}

	/**
	 * 保存饮酒
	 * 
	 * @param context
	 * @param yinJiu
	 */
	public void saveYinJiu(Context context, int yinJiu) {
		// Stored as an int. getYinJiu and getXiYan return -1 when nothing is saved, which keeps an
		// unset value apart from 0.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spYinJiu = context.getSharedPreferences(userId
				+ "_userYinJiu", Context.MODE_PRIVATE);
		Editor editor = spYinJiu.edit();
		editor.putInt("yinJiu", yinJiu);
		editor.commit();
	}

	/**
	 * 获取饮酒
	 * 
	 * @param context
	 * @return
	 */
	public int getYinJiu(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spYinJiu = context.getSharedPreferences(userId
				+ "_userYinJiu", Context.MODE_PRIVATE);
		int value = spYinJiu.getInt("yinJiu", -1);
		return value;
	}

	/**
	 * 获取吸烟
	 * 
	 * @param context
	 * @return
	 */
	public int getXiYan(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spXiYan = context.getSharedPreferences(userId
				+ "_userXiYan", Context.MODE_PRIVATE);
		int value = spXiYan.getInt("xiYan", -1);
		return value;
	}

	/**
	 * 保存吸烟
	 * 
	 * @param context
	 * @param xiYan
	 */
	public void saveXiYan(Context context, int xiYan) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spXiYan = context.getSharedPreferences(userId
				+ "_userXiYan", Context.MODE_PRIVATE);
		Editor editor = spXiYan.edit();
		editor.putInt("xiYan", xiYan);
		editor.commit();
	}

	/**
	 * 保存出生日期
	 * 
	 * @param context
	 * @param userBirth
	 */
	public void saveBirth(Context context, String userBirth) {
		// saveBirth and saveShengRi use separate files, so a value written by one is not returned
		// by the other's getter.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserBirth = context.getSharedPreferences(userId
				+ "_userBirth", Context.MODE_PRIVATE);
		Editor editor = spUserBirth.edit();
		editor.putString("userBirth", userBirth);
		editor.commit();
	}

	/**
	 * 获取出生日期
	 * 
	 * @param context
	 * @return
	 */
	public String getBirth(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserBirth = context.getSharedPreferences(userId
				+ "_userBirth", Context.MODE_PRIVATE);
		String value = spUserBirth.getString("userBirth", "");
		return value;
	}

	/**
	 * 保存是否接受推送消息
	 * 
	 * @param context
	 * @param jieShouTuiSongXiaoXi
	 */
	public void saveJieShouTuiSongXiaoXi(Context context,
			boolean jieShouTuiSongXiaoXi) {
		// The getter defaults to true, so the flag reads as enabled until false is saved for this
		// user.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spJieShouTuiSongXiaoXi = context.getSharedPreferences(
				userId + "_jieShouTuiSongXiaoXi", Context.MODE_PRIVATE);
		Editor editor = spJieShouTuiSongXiaoXi.edit();
		editor.putBoolean("jieShouTuiSongXiaoXi", jieShouTuiSongXiaoXi);
		editor.commit();
	}

	/**
	 * 获取是否接受推送消息
	 * 
	 * @param context
	 * @return
	 */
	public boolean getJieShouTuiSongXiaoXi(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spJieShouTuiSongXiaoXi = context.getSharedPreferences(
				userId + "_jieShouTuiSongXiaoXi", Context.MODE_PRIVATE);
		boolean value = spJieShouTuiSongXiaoXi.getBoolean(
				"jieShouTuiSongXiaoXi", true);
		return value;
	}

	/**
	 * 保存手机
	 * 
	 * @param context
	 * @param userPhone
	 */
	public void savePhone(Context context, String userPhone) {
		// A per-user copy of the phone number, separate from USER_MOBILE in USER_PRE and from the
		// moble entry in user_info.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserPhone = context.getSharedPreferences(
				userId + "_userPhone", Context.MODE_PRIVATE);
		Editor editor = spUserPhone.edit();
		editor.putString("userPhone", userPhone);
		editor.commit();
	}

	/**
	 * 获取手机
	 * 
	 * @param context
	 * @return
	 */
	public String getPhone(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserPhone = context.getSharedPreferences(
				userId + "_userPhone", Context.MODE_PRIVATE);
		String value = spUserPhone.getString("userPhone", "");
		return value;
	}

	/**
	 * 保存地址
	 * 
	 * @param context
	 * @param userAddress
	 */
	public void saveAddress(Context context, String userAddress) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserAddress = context.getSharedPreferences(userId
				+ "_userAddress", Context.MODE_PRIVATE);
		Editor editor = spUserAddress.edit();
		editor.putString("userAddress", userAddress);
		editor.commit();
	}

	/**
	 * 获取地址
	 * 
	 * @param context
	 * @return
	 */
	public String getAddress(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spUserAddress = context.getSharedPreferences(userId
				+ "_userAddress", Context.MODE_PRIVATE);
		String value = spUserAddress.getString("userAddress", "");
		return value;
	}

	/**
	 * 获取app安装名称
	 * 
	 * @param context
	 * @return
	 */
	public String getAppInstallName(Context context) {
		// Returns an empty string until saveAppInstallName runs for the current user.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spAppInstallName = context.getSharedPreferences(
				userId + "_AppInstallName", Context.MODE_PRIVATE);
		String value = spAppInstallName.getString("appInstallName", "");
		return value;
	}

	/**
	 * 保存app安装名称
	 * 
	 * @param context
	 * @param appInstallName
	 */
	public void saveAppInstallName(Context context, String appInstallName) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spAppInstallName = context.getSharedPreferences(
				userId + "_AppInstallName", Context.MODE_PRIVATE);
		Editor editor = spAppInstallName.edit();
		editor.putString("appInstallName", appInstallName);
		editor.commit();
	}

	/**
	 * 保存检测方案
	 * 
	 * @param context
	 * @param testPlanType
	 */
	public void saveTestPlanType(Context context, int testPlanType) {
		// getTestPlanType returns -1 when nothing is saved, which keeps an unset value apart from
		// a plan numbered 0.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spTestPlanType = context.getSharedPreferences(userId
				+ "_testPlanType", Context.MODE_PRIVATE);
		Editor editor = spTestPlanType.edit();
		editor.putInt("testPlanType", testPlanType);
		editor.commit();
	}

	/**
	 * 返回检测方案
	 * 
	 * @param context
	 * @return
	 */
	public int getTestPlanType(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spTestPlanType = context.getSharedPreferences(userId
				+ "_testPlanType", Context.MODE_PRIVATE);
		int value = spTestPlanType.getInt("testPlanType", -1);
		return value;
	}

	/**
	 * 保存补录用药时的时间
	 * 
	 * @param context
	 */
	public void saveBuluYongYao(Context context) {
		// Stores today's date, formatted by DateTools with pattern yyyy.MM.dd, instead of a passed
		// value. A caller can compare getBuluYongYao with today's date in that pattern to tell
		// whether this already ran today.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spBuluYongYao = context.getSharedPreferences(userId
				+ "_buluYongYao", Context.MODE_PRIVATE);
		Editor editor = spBuluYongYao.edit();
		editor.putString("buluYongYao", DateTools.getFormatDate("yyyy.MM.dd"));
		editor.commit();
	}

	/**
	 * 获取补录用药时的时间
	 * 
	 * @param context
	 * @return
	 */
	public String getBuluYongYao(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spBuluYongYao = context.getSharedPreferences(userId
				+ "_buluYongYao", Context.MODE_PRIVATE);
		String value = spBuluYongYao.getString("buluYongYao", "");
		return value;
	}

	/**
	 * 保存今天是否已经点击过确认用药
	 * 
	 * @param context
	 */
	public void saveTodayPressedQueRenYongYao(Context context) {
		// Same scheme as saveBuluYongYao: the stored value is today's date in yyyy.MM.dd, so an
		// older date or an empty string from the getter means it has not run today.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsTodayPressedQueRenYongYao = context
				.getSharedPreferences(userId + "_isTodayPressedQueRenYongYao",
						Context.MODE_PRIVATE);
		Editor editor = spIsTodayPressedQueRenYongYao.edit();
		editor.putString("isTodayPressedQueRenYongYao",
				DateTools.getFormatDate("yyyy.MM.dd"));
		editor.commit();
	}

	/**
	 * 获取今天是否已经点击过确认用药
	 * 
	 * @param context
	 * @return
	 */
	public String getIsTodayPressedQueRenYongYao(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsTodayPressedQueRenYongYao = context
				.getSharedPreferences(userId + "_isTodayPressedQueRenYongYao",
						Context.MODE_PRIVATE);
		String value = spIsTodayPressedQueRenYongYao.getString(
				"isTodayPressedQueRenYongYao", "");
		return value;
	}

	/**
	 * 保存是否点击过自动记录检测数据checkbox
	 * 
	 * @param context
	 * @param autoCommit
	 */
	public void saveZiDongJiLuCheckBox(Context context, int autoCommit) {
		// getZiDongJiLuCheckBox defaults to 1, not 0, when nothing has been saved.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spAutoCommit = context.getSharedPreferences(userId
				+ "_autoCommit", Context.MODE_PRIVATE);
		Editor editor = spAutoCommit.edit();
		editor.putInt("autoCommit", autoCommit);
		editor.commit();
	}

	/**
	 * 获取是否点击过自动记录检测数据checkbox
	 * 
	 * @param context
	 * @return
	 */
	public int getZiDongJiLuCheckBox(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spAutoCommit = context.getSharedPreferences(userId
				+ "_autoCommit", Context.MODE_PRIVATE);
		int value = spAutoCommit.getInt("autoCommit", 1);
		return value;
	}

	/**
	 * 保存是否加载过sidemenu中的我的设备数据
	 * 
	 * @param context
	 * @param myDevices
	 */
	public void saveMyDevices(Context context, boolean myDevices) {
		// Both the devices and services flags default to false and are kept in separate per-user
		// files.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spMyDevices = context.getSharedPreferences(userId
				+ "_myDevices", Context.MODE_PRIVATE);
		Editor editor = spMyDevices.edit();
		editor.putBoolean("myDevices", myDevices);
		editor.commit();
	}

	public boolean getMyDevices(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spMyDevices = context.getSharedPreferences(userId
				+ "_myDevices", Context.MODE_PRIVATE);
		boolean value = spMyDevices.getBoolean("myDevices", false);
		return value;
	}

	/**
	 * 获取是否加载过sidemenu中的我的服务数据
	 * 
	 * @param context
	 * @return
	 */
	public boolean getMyServices(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spMyServices = context.getSharedPreferences(userId
				+ "_myServices", Context.MODE_PRIVATE);
		boolean value = spMyServices.getBoolean("myServices", false);
		return value;
	}

	public void saveMyServices(Context context, boolean myServices) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spMyServices = context.getSharedPreferences(userId
				+ "_myServices", Context.MODE_PRIVATE);
		Editor editor = spMyServices.edit();
		editor.putBoolean("myServices", myServices);
		editor.commit();
	}

	/**
	 * 保存今日截至目前的提醒个数
	 * 
	 * @param context
	 * @param jinRiTiXingGeShu
	 */
	public void saveJinRiTiXingGeShu(Context context, int jinRiTiXingGeShu) {
		// The count is overwritten, not added to; getJinRiTiXingGeShu returns 0 when unset.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spJinRiTiXingGeShu = context.getSharedPreferences(
				userId + "_jinRiTiXingGeShu", Context.MODE_PRIVATE);
		Editor editor = spJinRiTiXingGeShu.edit();
		editor.putInt("jinRiTiXingGeShu", jinRiTiXingGeShu);
		editor.commit();
	}

	/**
	 * 获取今日截至目前的提醒个数
	 * 
	 * @param context
	 * @return
	 */
	public int getJinRiTiXingGeShu(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spJinRiTiXingGeShu = context.getSharedPreferences(
				userId + "_jinRiTiXingGeShu", Context.MODE_PRIVATE);
		int value = spJinRiTiXingGeShu.getInt("jinRiTiXingGeShu", 0);
		return value;
	}

	/**
	 * 保存今日任务
	 * 
	 * @param context
	 * @param jinRiRenWu
	 */
	public void saveJinRiRenWu(Context context, String jinRiRenWu) {
		// Overwrites the whole stored string; getJinRiRenWu returns an empty string when unset.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spJinRiRenWu = context.getSharedPreferences(userId
				+ "_jinRiRenWu", Context.MODE_PRIVATE);
		Editor editor = spJinRiRenWu.edit();
		editor.putString("jinRiRenWu", jinRiRenWu);
		editor.commit();
	}

	/**
	 * 查询今日任务
	 * 
	 * @param context
	 * @return
	 */
	public String getJinRiRenWu(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spJinRiRenWu = context.getSharedPreferences(userId
				+ "_jinRiRenWu", Context.MODE_PRIVATE);
		String value = spJinRiRenWu.getString("jinRiRenWu", "");
		return value;
	}

	/**
	 * 保存身高
	 * 
	 * @param context
	 * @param shenGao
	 */
	public void saveShenGao(Context context, String shenGao) {
		// saveShenGao and saveHeight use different files, so each value is read back only through
		// its own getter.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spShenGao = context.getSharedPreferences(userId
				+ "_shenGao", Context.MODE_PRIVATE);
		Editor editor = spShenGao.edit();
		editor.putString("shenGao", shenGao);
		editor.commit();
	}

	/**
	 * 获取身高
	 * 
	 * @param context
	 * @return
	 */
	public String getShenGao(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spShenGao = context.getSharedPreferences(userId
				+ "_shenGao", Context.MODE_PRIVATE);
		String value = spShenGao.getString("shenGao", "");
		return value;
	}

	/**
	 * 保存生日
	 * 
	 * @param context
	 * @param shengRi
	 */
	public void saveShengRi(Context context, String shengRi) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spShengRi = context.getSharedPreferences(userId
				+ "_shengRi", Context.MODE_PRIVATE);
		Editor editor = spShengRi.edit();
		editor.putString("shengRi", shengRi);
		editor.commit();
	}

	/**
	 * 获取生日
	 * 
	 * @param context
	 * @return
	 */
	public String getShengRi(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spShengRi = context.getSharedPreferences(userId
				+ "_shengRi", Context.MODE_PRIVATE);
		String value = spShengRi.getString("shengRi", "");
		return value;
	}

	/**
	 * 保存性别
	 * 
	 * @param context
	 * @param xingBie
	 */
	public void saveXingBie(Context context, int xingBie) {
		// Stored as an int in the per-user _xingBie file; getXingBie returns -1 while unset.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spXingBie = context.getSharedPreferences(userId
				+ "_xingBie", Context.MODE_PRIVATE);
		Editor editor = spXingBie.edit();
		editor.putInt("xingBie", xingBie);
		editor.commit();
	}

	/**
	 * 获取性别
	 * 
	 * @param context
	 * @return 未保存时为-1
	 */
	public int getXingBie(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spXingBie = context.getSharedPreferences(userId
				+ "_xingBie", Context.MODE_PRIVATE);
		int value = spXingBie.getInt("xingBie", -1);
		return value;
	}

	/**
	 * 保存姓名
	 * 
	 * @param context
	 * @param xingMing
	 */
	public void saveXingMing(Context context, String xingMing) {
		// Kept in its own per-user file, apart from saveUserName and saveNiCheng.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spXingMing = context.getSharedPreferences(userId
				+ "_xingMing", Context.MODE_PRIVATE);
		Editor editor = spXingMing.edit();
		editor.putString("xingMing", xingMing);
		editor.commit();
	}

	/**
	 * 获取姓名
	 * 
	 * @param context
	 * @return
	 */
	public String getXingMing(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spXingMing = context.getSharedPreferences(userId
				+ "_xingMing", Context.MODE_PRIVATE);
		String value = spXingMing.getString("xingMing", "");
		return value;
	}

	/**
	 * 保存昵称
	 * 
	 * @param context
	 * @param niCheng
	 */
	public void saveNiCheng(Context context, String niCheng) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spNiCheng = context.getSharedPreferences(userId
				+ "_niCheng", Context.MODE_PRIVATE);
		Editor editor = spNiCheng.edit();
		editor.putString("niCheng", niCheng);
		editor.commit();
	}

	/**
	 * 获取昵称
	 * 
	 * @param context
	 * @return
	 */
	public String getNiCheng(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spNiCheng = context.getSharedPreferences(userId
				+ "_niCheng", Context.MODE_PRIVATE);
		String value = spNiCheng.getString("niCheng", "");
		return value;
	}

	/**
	 * 保存当前设备信息
	 * 
	 * @param context
	 * @param modelMySheBeiLieBiao
	 */
	public void saveDefaultSheBei(Context context,
			ModelMySheBeiLieBiao modelMySheBeiLieBiao) {
		// Serializes the whole model to JSON with Gson and stores it under one key;
		// getDefaultSheBei rebuilds it from that string.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spModelMySheBeiLieBiao = context
				.getSharedPreferences(userId + "_modelMySheBeiLieBiao",
						Context.MODE_PRIVATE);
		Editor editor = spModelMySheBeiLieBiao.edit();
		// 使用json来保存得到的记录
		Gson gson = new Gson();
		editor.putString("_modelMySheBeiLieBiao", gson
				.toJson(modelMySheBeiLieBiao));
		editor.commit();
	}

	/**
	 * 获取当前设备信息
	 * 
	 * @param context
	 * @return
	 */
	public ModelMySheBeiLieBiao getDefaultSheBei(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spModelMySheBeiLieBiao = context
				.getSharedPreferences(userId + "_modelMySheBeiLieBiao",
						Context.MODE_PRIVATE);
		String jsonStr = spModelMySheBeiLieBiao.getString(
				"_modelMySheBeiLieBiao", "");
		ModelMySheBeiLieBiao modelMySheBeiLieBiao = null;
		// A missing or empty string leaves the result null, so callers get null when no device has
		// been saved.
		if (jsonStr != null && !"".equals(jsonStr)) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass carries the target type to Gson.
			modelMySheBeiLieBiao = gson.fromJson(jsonStr,
					new TypeToken<ModelMySheBeiLieBiao>() {
					}.getType());
		}
		return modelMySheBeiLieBiao;
	}

	/**
	 * 保存临时体重
	 * 
	 * @param context
	 * @param tempTiZhong
	 */
	public void saveTempTiZhong(Context context, String tempTiZhong) {
		// Kept as a single string, apart from the _tiZhong list and the _userWeight value.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spTempTiZhong = context.getSharedPreferences(userId
				+ "_tempTiZhong", Context.MODE_PRIVATE);
		Editor editor = spTempTiZhong.edit();
		editor.putString("_tempTiZhong", tempTiZhong);
		editor.commit();
	}

	/**
	 * 获得临时体重
	 * 
	 * @param context
	 * @return
	 */
	public String getTempTiZhong(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spTempTiZhong = context.getSharedPreferences(userId
				+ "_tempTiZhong", Context.MODE_PRIVATE);
		String value = spTempTiZhong.getString("_tempTiZhong", "");
		return value;
	}

	/**
	 * 保存体重
	 * 
	 * @param context
	 * @param pList
	 *            使用json来保存
	 */
	public void saveTiZhong(Context context, List<ModelTiZhongSaved> pList) {
		// Each call replaces the whole stored list with the JSON of pList, so the full list has to
		// be passed, not only new entries.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spTiZhong = context.getSharedPreferences(userId
				+ "_tiZhong", Context.MODE_PRIVATE);
		Editor editor = spTiZhong.edit();
		// 使用json来保存得到的记录
		Gson gson = new Gson();
		editor.putString("_tiZhong", gson.toJson(pList));
		editor.commit();
	}

	/**
	 * 获得体重列表
	 * 
	 * @param context
	 * @return
	 */
	public List<ModelTiZhongSaved> getTiZhong(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spTiZhong = context.getSharedPreferences(userId
				+ "_tiZhong", Context.MODE_PRIVATE);
		String jsonStr = spTiZhong.getString("_tiZhong", "");
		// Starts as an empty list, so a read with nothing saved returns an empty list instead of
		// null.
		List<ModelTiZhongSaved> pList = new ArrayList<ModelTiZhongSaved>();
		if (!"".equals(jsonStr)) {
			Gson gson = new Gson();
			pList = gson
					.fromJson(jsonStr,
							new TypeToken<List<ModelTiZhongSaved>>() {
							}.getType());
			// 排序列表
			Collections.sort(pList, new Comparator<ModelTiZhongSaved>() {

				@Override
				public int compare(ModelTiZhongSaved arg0,
						ModelTiZhongSaved arg1) {
					return arg1.getData().compareTo(arg0.getData());
				}
			});
		}
		return pList;
	}

	/**
	 * 保存我的信息中的体重选项是否被修改过
	 * 
	 * @param context
	 * @param isModified
	 */
	public void savaIsTiZhongModified(Context context, boolean isModified) {
		// This flag and the two below, for XinXi and TouXiang, each use their own per-user file,
		// and their getters default to false.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(userId
						+ "_isWoDeXinXiTiZhongModified", Context.MODE_PRIVATE);
		Editor editor = spIsWoDeXinXiTiZhongModified.edit();
		editor.putBoolean("_isWoDeXinXiTiZhongModified", isModified);
		editor.commit();
	}

	/**
	 * 获得我的信息中的体重选项是否被修改过
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsTiZhongModified(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(userId
						+ "_isWoDeXinXiTiZhongModified", Context.MODE_PRIVATE);
		boolean value = spIsWoDeXinXiTiZhongModified.getBoolean(
				"_isWoDeXinXiTiZhongModified", false);
		return value;
	}

	/**
	 * 保存我的信息是否被修改过
	 * 
	 * @param context
	 * @param isModified
	 */
	public void savaIsXinXiModified(Context context, boolean isModified) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiModified = context.getSharedPreferences(
				userId + "_isWoDeXinXiModified", Context.MODE_PRIVATE);
		Editor editor = spIsWoDeXinXiModified.edit();
		editor.putBoolean("_isWoDeXinXiModified", isModified);
		editor.commit();
	}

	/**
	 * 获得我的信息是否被修改过
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsXinXiModified(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiModified = context.getSharedPreferences(
				userId + "_isWoDeXinXiModified", Context.MODE_PRIVATE);
		boolean value = spIsWoDeXinXiModified.getBoolean(
				"_isWoDeXinXiModified", false);
		return value;
	}

	/**
	 * 保存我的信息中头像是否被修改过
	 * 
	 * @param context
	 * @param isModified
	 */
	public void savaIsTouXiangModified(Context context, boolean isModified) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTouXiangModified = context
				.getSharedPreferences(userId
						+ "_isWoDeXinXiTouXiangModified", Context.MODE_PRIVATE);
		Editor editor = spIsWoDeXinXiTouXiangModified.edit();
		editor.putBoolean("_isWoDeXinXiTouXiangModified", isModified);
		editor.commit();
	}

	/**
	 * 获得我的信息中的头像是否被修改过
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsTouXiangModified(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTouXiangModified = context
				.getSharedPreferences(userId
						+ "_isWoDeXinXiTouXiangModified", Context.MODE_PRIVATE);
		boolean value = spIsWoDeXinXiTouXiangModified.getBoolean(
				"_isWoDeXinXiTouXiangModified", false);
		return value;
	}

	/**
	 * 保存是否第一次进入APP
	 * 
	 * @param context
	 * @param isFirstIntoApp
	 */
	public void saveIsFirstIntoAPP(Context context, boolean isFirstIntoApp) {
		// Not per user: the file name is fixed, and getIsFirstIntoAPP returns true until false is
		// saved.
		SharedPreferences spIsFirstIntoApp = context.getSharedPreferences(
				"isFirstIntoApp", Context.MODE_PRIVATE);
		Editor editor = spIsFirstIntoApp.edit();
		editor.putBoolean("isFirstIntoApp", isFirstIntoApp);
		editor.commit();
	}

	/**
	 * 获取是否第一次进入APP的标识
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsFirstIntoAPP(Context context) {
		SharedPreferences spIsFirstIntoApp = context.getSharedPreferences(
				"isFirstIntoApp", Context.MODE_PRIVATE);
		boolean isFirstIntoApp = spIsFirstIntoApp.getBoolean("isFirstIntoApp",
				true);
		return isFirstIntoApp;
	}

	/**
	 * 保存是否退出登录使用标识
	 * 
	 * @param context
	 * @param isTuiChuDengLu
	 */
	public void saveIsTuiChuDengLu(Context context, boolean isTuiChuDengLu) {
		// Fixed file name shared by all accounts; getIsTuiChuDengLu returns false until true is
		// saved.
		SharedPreferences spIsFirstIntoApp = context.getSharedPreferences(
				"isTuiChuDengLu", Context.MODE_PRIVATE);
		Editor editor = spIsFirstIntoApp.edit();
		editor.putBoolean("isTuiChuDengLu", isTuiChuDengLu);
		editor.commit();
	}

	/**
	 * 获取是否退出登录使用标识
	 * 
	 * @param context
	 * @return
	 */
	public boolean getIsTuiChuDengLu(Context context) {
		SharedPreferences spIsFirstIntoApp = context.getSharedPreferences(
				"isTuiChuDengLu", Context.MODE_PRIVATE);
		boolean isFirstIntoApp = spIsFirstIntoApp.getBoolean("isTuiChuDengLu",
				false);
		return isFirstIntoApp;
	}

	/**
	 * The second argument is stored under xinLv in the shared USER_PRE file, so clearSsion removes
	 * it. XueYa, XueYaH and XueZhi below follow the same pattern with their own keys.
	 */
	public void saveXinLv(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("xinLv", userid);
		editor.commit();
	}

	public String getXinLv(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString("xinLv", "");
		return value;
	}

	public void saveXueYa(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("XueYa", userid);
		editor.commit();
	}

	public String getXueYa(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString("XueYa", "");
		return value;
	}

	/**
	 * 保存高压值
	 * 
	 * @param context
	 * @param userid
	 */
	public void saveXueYaH(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("XueYaH", userid);
		editor.commit();
	}

	public String getXueYaH(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString("XueYaH", "");
		return value;
	}

	public void saveXueZhi(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("XueZhi", userid);
		editor.commit();
	}

	public String getXueZhi(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString("XueZhi", "");
		return value;
	}

	/**
	 * 保存体重
	 * 
	 * @param context
	 * @param userWeight
	 */
	public void saveWeight(Context context, String userWeight) {
		// Per-user weight string, separate from the _tiZhong list and the _tempTiZhong value.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_userWeight", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userWeight", userWeight);
		editor.commit();
	}

	/**
	 * 获取用户体重
	 * 
	 * @param context
	 * @return
	 */
	public String getWeight(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_userWeight", Context.MODE_PRIVATE);
		String value = sp.getString("userWeight", "");
		return value;
	}

	/**
	 * 保存身高
	 * 
	 * @param context
	 * @param userHeight
	 */
	public void saveHeight(Context context, String userHeight) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_userHeight", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userHeight", userHeight);
		editor.commit();
	}

	/**
	 * @param context
	 * @return
	 */
	public String getHeight(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_userHeight", Context.MODE_PRIVATE);
		String value = sp.getString("userHeight", "");
		return value;
	}

	/**
	 * The second argument is stored under imagepath in USER_PRE, a different key from USER_IMAGE;
	 * clearSsion removes both.
	 */
	public void saveImagepath(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("imagepath", userid);
		editor.commit();
	}

	public String getImagepath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		String value = sp.getString("imagepath", "");
		return value;
	}

	/**
	 * 保存当前正在同步数据的record数据值
	 * 
	 * @param context
	 * @param recordNum
	 */
	public void saveCurrSyncRecordNum(Context context, int recordNum) {
		// Per-user int; getCurrSyncRecordNum returns 0 until a value is saved.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(
				userId + "_recordNum", Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt("recordNum", recordNum);
		edt.commit();
	}

	/**
	 * 当前正在同步数据的record数据值
	 * 
	 * @param context
	 * @return
	 */
	public int getCurrSyncRecordNum(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(
				userId + "_recordNum", Context.MODE_PRIVATE);
		int num = sp.getInt("recordNum", 0);
		return num;
	}

	/**
	 * 保存是否更新检测记录的状态值
	 * 
	 * @param context
	 * @param status
	 */
	public void saveIsNotUpdateTestRecord(Context context, int status) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		// Logs the user id so the file in use can be traced. The file name is the id followed by
		// update, with no separator.
		Logger.log(LxPreferenceCenter.class, "==save==" + userId);
		SharedPreferences sp = context.getSharedPreferences(userId + "update",
				Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt("status", status);
		edt.commit();
	}

	/**
	 * 得到 saveIsNotUpdateTestRecord中保存的状态值
	 * 
	 * @param context
	 * @return
	 */
	public int getIsNotUpdateTestRecord(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		Logger.log(LxPreferenceCenter.class, "==get==" + userId);
		SharedPreferences sp = context.getSharedPreferences(userId + "update",
				Context.MODE_PRIVATE);
		int num = sp.getInt("status", 0);
		return num;
	}

	public void saveLastUpdateTime(long time, Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		// The file is named by the user id alone, and the time is stored as its decimal string.
		SharedPreferences ferences = context.getSharedPreferences(userId,
				Context.MODE_PRIVATE);
		Editor editor = ferences.edit();
		editor.putString("LastUpdateTime", time + "");
		editor.commit();
	}

	public String getLastUpdateTime(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences ferences = context.getSharedPreferences(userId,
				Context.MODE_PRIVATE);
		// With nothing saved, this returns the current time in milliseconds as a string, not 0, so
		// a first read looks like an update that just happened.
		String tag = ferences.getString("LastUpdateTime",
				System.currentTimeMillis() + "");
		return tag;
	}

	public void saveFiveNormalMedicine(ArrayList<Medicine> list,
			Context context) {
	}

	public ArrayList<Medicine> getFiveNormalMedicine(Context context) {
		return null;
	}

	/**
	 * 保存服务器时间
	 * 
	 * @param context
	 * @param serverTime
	 */
	public void saveServerTime(Context context, long serverTime) {
		// Kept in a file named USER_PRE plus ServerTime rather than in USER_PRE itself, so
		// clearSsion leaves it in place; getServerTime returns 0 while unset.
		SharedPreferences sp = context.getSharedPreferences(USER_PRE
				+ "ServerTime", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("serverTime", serverTime);
		editor.commit();
	}

	/**
	 * 得到服务器时间
	 * 
	 * @param context
	 * @return
	 */
	public long getServerTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE
				+ "ServerTime", Context.MODE_PRIVATE);
		long value = sp.getLong("serverTime", 0);
		return value;
	}

	/**
	 * 更新本地时间跟服务器的时间差值
	 * 
	 * @param context
	 * @param phoneTime
	 */
	public void savePhoneTime(Context context, long phoneTime) {
		// Unlike the server time, this sits in USER_PRE and is reset by clearSsion; getPhoneTime
		// then returns 0.
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("PhoneTime", phoneTime);
		editor.commit();
	}

	/**
	 * 获取时间差值
	 * 
	 * @param context
	 * @return
	 */
	public long getPhoneTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_PRE,
				Context.MODE_PRIVATE);
		long value = sp.getLong("PhoneTime", 0);
		return value;
	}

	/**
	 * Has the same effect as clearLastResult and also writes a log line before clearing.
	 */
	public void clearLastReslut(Context c) {
		Logger.log("clear-------------");
		SharedPreferences sp = c.getSharedPreferences(SaveLastResult_TAB, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * 保存是否有错误数据和错误下标
	 * 
	 * @param context
	 * @param isInsert
	 * @param index
	 */
	public void saveIsInsertAndErrorIndex(Context context, boolean isInsert,
			int index) {
		// Stores both values in one commit. ISINSERT_ERRORINDEX is declared lower in the class,
		// which Java allows for a static constant used inside a method body.
		SharedPreferences sp = context.getSharedPreferences(
				ISINSERT_ERRORINDEX, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("isInsert", isInsert);
		editor.putInt("errorIndex", index);
		editor.commit();
	}

	/**
	 * 查看是否有错误数据
	 * 
	 * @param context
	 * @return
	 */
	public SharedPreferences getIsInsertAndErrorIndex(Context context) {
		// Returns the preferences object itself, so callers read isInsert and errorIndex with
		// defaults of their own choosing.
		return context.getSharedPreferences(ISINSERT_ERRORINDEX,
				Context.MODE_PRIVATE);
	}

	/**
	 * 保存血糖测量列表有没有被点击过
	 * 
	 * @param context
	 * @param bloodSugarFlag
	 */
	public void saveBloodSugarIsNotClick(Context context, int bloodSugarFlag) {
		// One fixed file serves all users, and the key is prefixed with the static
		// UserInfor.userid to keep accounts apart; the getter returns 0 for an account with no
		// entry.
		SharedPreferences sp = context.getSharedPreferences("BloodSugarflag",
				Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt(UserInfor.userid + "bloodSugarFlag", bloodSugarFlag);
		edt.commit();
	}

	/**
	 * 获取是否点击过血糖测量列表
	 * 
	 * @param context
	 * @return
	 */
	public int getBloodSugarIsNotClick(Context context) {
		SharedPreferences sp = context.getSharedPreferences("BloodSugarflag",
				Context.MODE_PRIVATE);
		int num = sp.getInt(UserInfor.userid + "bloodSugarFlag", 0);
		return num;
	}

	/**
	 * 保存药物干扰检测项列表有没有被点击过
	 * 
	 * @param context
	 * @param medicineFlag
	 */
	public void saveMedicineIsNotClick(Context context, int medicineFlag) {
		// Same layout as the blood sugar flag: a shared file, keys prefixed with UserInfor.userid,
		// and a default of 0.
		SharedPreferences sp = context.getSharedPreferences("medicineFlag",
				Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt(UserInfor.userid + "medicineFlag", medicineFlag);
		edt.commit();
	}

	/**
	 * 获取是否有过药物干扰检测项列表
	 * 
	 * @param context
	 * @return
	 */
	public int getMedicineIsNotClick(Context context) {
		SharedPreferences sp = context.getSharedPreferences("medicineFlag",
				Context.MODE_PRIVATE);
		int num = sp.getInt(UserInfor.userid + "medicineFlag", 0);
		return num;
	}

	/**
	 * 秤的检测记录条数 key="_recordCount"
	 */
	public void saveRecordCount(Context context, int recordCount) {
		// Per-user int overwritten on each call; getRecordCount returns 0 until set.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_recordCount", Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt("recordCount", recordCount);
		edt.commit();
	}

	/**
	 * 获取秤的检测记录条数 key="_recordCount"
	 * 
	 * @param context
	 * @return
	 */
	public int getRecordCount(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_recordCount", Context.MODE_PRIVATE);
		int num = sp.getInt("recordCount", 0);
		return num;
	}

	/**
	 * 保存当前计时器的时间 key="_timerMillisecond"
	 * 
	 * @param context
	 * @param millisecond
	 */
	public void saveTimerMillisecond(Context context, long millisecond) {
		// The value is a long under the key timermillisecond in the per-user _timerMillisecond
		// file; getTimerMillisecond returns 0 until it is set.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_timerMillisecond", Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putLong("timermillisecond", millisecond);
		edt.commit();
	}

	/**
	 * 获取保存的计时器的当前时间 key="_timerMillisecond"
	 * 
	 * @param context
	 * @return
	 */
	public long getTimerMillisecond(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_timerMillisecond", Context.MODE_PRIVATE);
		return sp.getLong("timermillisecond", 0);
	}

	/**
	 * 保存计时器的显示格式
	 * 
	 * @param context
	 * @param simpledateformat
	 */
	public void saveTimerSimpleDateFormat(Context context, String simpledateformat) {
		// Stores whatever pattern string is passed, with no check that it is a valid format.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_timerdateformat", Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putString("timerdateformat", simpledateformat);
		edt.commit();
	}

	/**
	 * 获取当前计时器的格式
	 * 
	 * @param context
	 * @return 未保存时为mm:ss
	 */
	public String getTimerSimpleDateFormat(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_timerdateformat", Context.MODE_PRIVATE);
		return sp.getString("timerdateformat", "mm:ss");
	}

	/**
	 * 保存用户头像 key="_usericon"
	 * 
	 * @param context
	 * @param usericon
	 */
	public void saveUserIcon(Context context, String usericon) {
		// Per-user icon string, separate from getUserPhotoUrl and from USER_IMAGE in USER_PRE.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences preferences = context.getSharedPreferences(userId
				+ "_usericon", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("usericon", usericon);
		editor.commit();

	}

	/**
	 * 获取用户头像 key="_usericon"
	 * 
	 * @param context
	 * @return
	 */
	public String getUserIcon(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences preferences = context.getSharedPreferences(userId
				+ "_usericon", Context.MODE_PRIVATE);
		return preferences.getString("usericon", "");
	}

	/**
	 * 保存测试中断后的数据到sharedpreferences key="_testandnosave"
	 * 
	 * @param context
	 * @param data
	 *            class=HistDataBloodsugar
	 */
	public void saveTestAndNotSaveDB(Context context, HistDataBloodsugar data) {
		// Writes each field of the interrupted reading as its own primitive entry in one commit.
		// The userid entry comes from the static UserInfor.userid, although the file is named
		// after the saved id.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences testPreferences = context.getSharedPreferences(userId
				+ "_testandnosave", Context.MODE_PRIVATE);
		Editor editor = testPreferences.edit();
		editor.putString("userid", UserInfor.userid);
		editor.putInt("level", data.level);
		editor.putFloat("testResult", data.testResult);
		editor.putInt("testResult2", data.testResult2);
		editor.putInt("testSegment", data.testSegment);
		editor.putLong("testTime", data.testTime);
		editor.putInt("isHistory", data.isHistory);
		editor.putString("sn", data.sn);
		editor.commit();
	}

	/**
	 * 从sharedpreferences中得到测试中断后的数据对象 key="_testandnosave"
	 * 
	 * @param context
	 * @return class=HistDataBloodsugar
	 */
	public HistDataBloodsugar getTestAndNotSaveDB(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences testPreferences = context.getSharedPreferences(userId
				+ "_testandnosave", Context.MODE_PRIVATE);
		// The object is filled field by field. The stored userid entry is never read back;
		// UserInfor.userid is used instead.
		HistDataBloodsugar data = new HistDataBloodsugar();
		try {
			data.userId = UserInfor.userid;
			data.testResult = testPreferences.getFloat("testResult", 0);
			data.testResult2 = testPreferences.getInt("testResult2", 0);
			data.testTime = testPreferences.getLong("testTime", 0);
			data.sn = testPreferences.getString("sn", "");
			// The record counts as absent when testResult, testTime or sn still holds its default,
			// which is what a missing or cleared file gives. A saved testResult of exactly 0
			// therefore also reads back as null.
			if (data.testResult == 0 || data.testTime == 0 || "".equals(data.sn)) {
				data = null;
			} else {
				// The remaining fields are read only once the record has passed the check above.
				data.testSegment = testPreferences.getInt("testSegment", 0);
				data.level = testPreferences.getInt("level", 0);
				data.isHistory = testPreferences.getInt("isHistory", 0);
			}
		} catch (Exception e) {
			// If a read throws, for example because a key holds a value of a different type, the
			// stack trace is printed and the object built so far is returned.
			e.printStackTrace();
		}
		
		return data;
	}

	/**
	 * 更新测试中断中的segment标识 key="_testandnosave"
	 * 
	 * @param context
	 * @param testResult
	 */
	public void updateTestAndNotSaveDB(Context context, int testResult) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences testPreferences = context.getSharedPreferences(userId
				+ "_testandnosave", Context.MODE_PRIVATE);
		Editor editor = testPreferences.edit();
		// Overwrites only testSegment and leaves the other stored fields as they were, so the next
		// getTestAndNotSaveDB returns them with the new segment.
		editor.putInt("testSegment", testResult);
		editor.commit();
	}

	/**
	 * 清除sharedpreferences中保存的测试中断数据
	 * 
	 * @param context
	 */
	public void clearTestAndNotSaveDB(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences testPreferences = context.getSharedPreferences(userId
				+ "_testandnosave", Context.MODE_PRIVATE);
		// After this, getTestAndNotSaveDB returns null, because every field reads back as its
		// default.
		testPreferences.edit().clear().commit();
	}
	
	public void saveFriendLastUpdateTime(long time, Context context,String friendId) {
		LxPreferenceCenter.getInstance().getUserId(context);
		// One file serves all accounts, keyed by friendId, with the time stored as its decimal
		// string; the getter returns an empty string for a friend never saved.
		SharedPreferences ferences = context.getSharedPreferences("friendhistorylastupdatetimelist",
				Context.MODE_PRIVATE);
		Editor editor = ferences.edit();
		editor.putString(friendId, time + "");
		editor.commit();
	}

	public String getFriendLastUpdateTime(Context context,String friendId) {
		LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences ferences = context.getSharedPreferences("friendhistorylastupdatetimelist",
				Context.MODE_PRIVATE);
		String tag = ferences.getString(friendId,"");
		return tag;
	}
	
	/**
	 * 保存用户信息是否被更新过
	 * @param context
	 * @param flag
	 */
	public void saveIsUpdateUserInfo(Context context,boolean flag){
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(userId
						+ "_IsUpdateUserInfo", Context.MODE_PRIVATE);
		Editor editor = spIsWoDeXinXiTiZhongModified.edit();
		editor.putBoolean("isUpdateUserInfo", flag);
		editor.commit();
	}
	
	public boolean getIsUpdateUserInfo(Context context){
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(userId
						+ "_IsUpdateUserInfo", Context.MODE_PRIVATE);
		boolean tag = spIsWoDeXinXiTiZhongModified.getBoolean("isUpdateUserInfo", false);
		return tag;
	}
	
	/**
	 * 保存用户头像是否被更新过
	 * @param context
	 * @param flag
	 */
	public void saveIsUpdateUserPhoto(Context context,boolean flag){
		// Shares the _IsUpdateUserInfo file with saveIsUpdateUserInfo but uses its own key, so the
		// two flags change independently.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(userId
						+ "_IsUpdateUserInfo", Context.MODE_PRIVATE);
		Editor editor = spIsWoDeXinXiTiZhongModified.edit();
		editor.putBoolean("isUpdateUserPhoto", flag);
		editor.commit();
	}
	
	public boolean getIsUpdateUserPhoto(Context context){
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(userId
						+ "_IsUpdateUserInfo", Context.MODE_PRIVATE);
		boolean tag = spIsWoDeXinXiTiZhongModified.getBoolean("isUpdateUserPhoto", false);
		return tag;
	}
	
	/**
	 * 保存开始测试的开始时间
	 * @param context
	 * @param startTimerOfTime
	 */
	public void saveTestStartTimerOfTime(Context context,long startTimerOfTime){
		// Fixed file name, so this start time is shared by all accounts; getTestStartTimerOfTime
		// returns 0 until it is set.
		SharedPreferences preferences = context.getSharedPreferences("saveTestStartTimerOfTime",
				Context.MODE_PRIVATE);
		Editor edt = preferences.edit();
		edt.putLong("saveTestStartTimerOfTime", startTimerOfTime);
		edt.commit();
	}
	
	/**
	 * 得到开始测试的开始时间
	 * @param context
	 * @return
	 */
	public long getTestStartTimerOfTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences("saveTestStartTimerOfTime",
				Context.MODE_PRIVATE);
		long tag = preferences.getLong("saveTestStartTimerOfTime", 0l);
		return tag;
	}
	
	/**
	 * @param context
	 * @param gotFlag
	 *            点击获取结果保存的flag
	 */
	public void saveResultGotFlag(Context context, int gotFlag) {
		// Fixed file not tied to a user; getResultGotFlag returns 0 when nothing is saved.
		SharedPreferences preferences = context.getSharedPreferences(
				"resultGot", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("resultGot", gotFlag);
		editor.commit();
	}

	/**
	 * @param context
	 * @return 点击获取结果保存的flag
	 */
	public int getResultGotFlag(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"resultGot", Context.MODE_PRIVATE);
		int resultGot = preferences.getInt("resultGot", 0);
		return resultGot;
	}
	
	/**
	 * 确认临时数据的标识
	 * @param context
	 * @param confirmFlag
	 */
	public void saveResultConfirmedFlag(Context context, int confirmFlag) {
		// Kept in its own fixed file apart from resultGot; getResultConfirmedFlag defaults to 0.
		SharedPreferences preferences = context.getSharedPreferences(
				"resultConfirmed", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("resultConfirmed", confirmFlag);
		editor.commit();
	}

	/**
	 * 得到确认临时数据的标识
	 * @param context
	 * @return 
	 */
	public int getResultConfirmedFlag(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"resultConfirmed", Context.MODE_PRIVATE);
		int resultGot = preferences.getInt("resultConfirmed", 0);
		return resultGot;
	}
	
	/**
	 * 保存好友列表的更新时间
	 * @param context
	 * @param lastUpdateTime
	 */
	public void saveFriendListLastUpdateTime(Context context,long lastUpdateTime){
		// The file is named by the static UserInfor.userid, not the saved id, so that field has to
		// hold the current user before either method is called.
		SharedPreferences preferences = context.getSharedPreferences(UserInfor.userid+"_friendlistlastupdate", Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putLong("friendlistlastupdate", lastUpdateTime);
		editor.commit();
	}
	
	/**
	 * 得到好友列表的更新时间，未保存时为-1
	 * @param context
	 * @return
	 */
	public long getFriendListLastUpdateTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(UserInfor.userid+"_friendlistlastupdate", Context.MODE_PRIVATE);
		return preferences.getLong("friendlistlastupdate", -1l);
	}
	
	/**
	 * 保存APP退出的标识
	 * @param context
	 * @param flag
	 */
	public void saveIsExitApp(Context context,boolean flag){
		// The file is named from UserInfor.userid; getIsExitApp returns false for an account that
		// has never saved the flag.
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(UserInfor.userid
						+ "_isExitapp", Context.MODE_PRIVATE);
		Editor editor = spIsWoDeXinXiTiZhongModified.edit();
		editor.putBoolean("isexitapp", flag);
		editor.commit();
	}
	
	/**
	 * 获取APP是否退出的标识
	 * @param context
	 * @return
	 */
	public boolean getIsExitApp(Context context){
		SharedPreferences spIsWoDeXinXiTiZhongModified = context
				.getSharedPreferences(UserInfor.userid
						+ "_isExitapp", Context.MODE_PRIVATE);
		return spIsWoDeXinXiTiZhongModified.getBoolean("isexitapp", false);
	}
	/**
	 * 保存血糖测试模式
	 * @param context 
	 * @param mode -血糖测试模式
	 */
	public void saveTestMode(Context context,int mode) {
		 // Per account through UserInfor.userid; getTestMode returns 0 when no mode is saved.
		 SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
					+ "_testMode", Context.MODE_PRIVATE);
			Editor editor = sp_device.edit();
			editor.putInt("testMode", mode);
			editor.commit();
	}
	/**
	 * 获取血糖测试模式
	 * @param context 
	 */
	public int getTestMode(Context context){
		SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
				+ "_testMode", Context.MODE_PRIVATE);
		return sp_device.getInt("testMode", 0);
		
	}
	/**
	 * 保存是否最近一次取试纸失败的标志
	 * @param context 
	 */
	public void saveLastTestPaperAbnormal(Context context,int error){
		// Both abnormal flags, for paper and device, use separate UserInfor.userid files, and
		// their getters default to 0.
		SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
				+ "_lastTestPaperAbnormal", Context.MODE_PRIVATE);
		Editor editor = sp_device.edit();
		editor.putInt("LastTestPaperAbnormal", error);
		editor.commit();
	}
	/**
	 * 获取最近一次取试纸标志
	 * @param context
	 * @return
	 */
	public int getLastTestPaperAbnormal(Context context){
		SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
				+ "_lastTestPaperAbnormal", Context.MODE_PRIVATE);
				return sp_device.getInt("LastTestPaperAbnormal", 0);
	}
	
	/**
	 * 保存是否最近一次插拔试纸失败的标志
	 * @param context 
	 */
	public void saveLastTestDeviceAbnormal(Context context,int error){
		SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
				+ "_lastTestDeviceAbnormal", Context.MODE_PRIVATE);
		Editor editor = sp_device.edit();
		editor.putInt("LastTestDeviceAbnormal", error);
		editor.commit();
	}
	/**
	 * 获取最近一次插拔试纸标志
	 * @param context
	 * @return
	 */
	public int getLastTestDeviceAbnormal(Context context){
		SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
				+ "_lastTestDeviceAbnormal", Context.MODE_PRIVATE);
				return sp_device.getInt("LastTestDeviceAbnormal", 0);
	}
	
	/**
	 * 更新本地缓存的用户会话，包含手机号、密码、sessionid
	 * @param context
	 * @param userName
	 * @param password
	 * @param sessionid
	 */
	public void updateLocalUserSession(Context context,String userName,String password,String sessionid){
		// Writes the session id to USER_PRE first, then to user_info together with mobile and
		// password, which saveUserNameAndPwd hashes when shorter than 32 characters. Both files
		// end up holding the same session id.
		LxPreferenceCenter.getInstance().saveUserAssion(context, sessionid);
		LxPreferenceCenter.getInstance().saveUserNameAndPwd(context, userName, password, sessionid);
	}
	/**
	 * 保存音频检测结果
	 * @param context
	 * @param flag
	 */
	public void saveAudioAdapterResult(Context context,boolean flag){
		// getAudioTestResult reads this key back from the same UserInfor.userid file and returns
		// false when it is absent.
		SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
				+ "_audioadapter", Context.MODE_PRIVATE);
		Editor editor = sp_device.edit();
		editor.putBoolean("audioadapter", flag);
		editor.commit();
	}
	/**
	 * 音频检测结果
	 * @param context
	 * @return
	 */
	public boolean getAudioTestResult(Context context){
		SharedPreferences sp_device = context.getSharedPreferences(UserInfor.userid
				+ "_audioadapter", Context.MODE_PRIVATE);
			return sp_device.getBoolean("audioadapter", false);
	}
	
	/**
	 * 保存正计时的当前时间 key="_startTimerMillisecond"
	 * 
	 * @param context
	 * @param millisecond
	 */
	public void saveStartTimerMillisecond(Context context, long millisecond) {
		// Separate from saveTimerMillisecond: its own file and key, and getStartTimerMillisecond
		// returns 0 while unset.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_startTimerMillisecond", Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putLong("startTimermillisecond", millisecond);
		edt.commit();
	}
	
	/**
	 * 获取正计时的当前时间 key="_startTimerMillisecond"
	 * 
	 * @param context
	 * @return
	 */
	public long getStartTimerMillisecond(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_startTimerMillisecond", Context.MODE_PRIVATE);
		return sp.getLong("startTimermillisecond", 0);
	}
	
	/**
	 * 保存计时器的类型倒记时和正计时
	 * 
	 * @param context
	 * @param timeType
	 */
	public void saveTimerType(Context context, int timeType) {
		// getTimerType returns 0 when no type has been saved for the current user.
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_saveTimerType", Context.MODE_PRIVATE);
		Editor edt = sp.edit();
		edt.putInt("saveTimerType", timeType);
		edt.commit();
	}

	/**
	 * 获取当前计时器的类型
	 * 
	 * @param context
	 */
	public int getTimerType(Context context) {
		String userId = LxPreferenceCenter.getInstance().getUserId(context);
		SharedPreferences sp = context.getSharedPreferences(userId
				+ "_saveTimerType", Context.MODE_PRIVATE);
		return sp.getInt("saveTimerType", 0);
	}
	/**
	 * OTG_PATH and BD_TEST_TIME each serve as both the file name and the key inside it.
	 */
	private static final String ISINSERT_ERRORINDEX = "ISINSERT_ERRORINDEX";
	private static final String OTG_PATH = "OTG_PATH";
	private static final String BD_TEST_TIME = "BD_TEST_TIME";
	
	public void saveOtgPath(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(OTG_PATH, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(OTG_PATH, value);
		editor.commit();
	}

	public String getOtgPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(OTG_PATH, Context.MODE_PRIVATE);
		// Defaults to the string 0, not an empty string, when nothing is stored.
		String value = sp.getString(OTG_PATH, "0");
		return value;
	}
	
	public void saveBeiDaTestTime(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences(BD_TEST_TIME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(BD_TEST_TIME, value);
		editor.commit();
	}

	public String getBeiDaTestTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BD_TEST_TIME, Context.MODE_PRIVATE);
		// Like getOtgPath, this returns the string 0 when no value has been saved.
		String value = sp.getString(BD_TEST_TIME, "0");
		return value;
	}
}
