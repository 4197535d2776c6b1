/*
 * Makes the UPLOADREQUEST body for one measurement. It holds the result, test type, time, segment,
 * exception flag, serial number, phone details and recheck flag, and a copy of the body without
 * the session id is logged.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUploadResult extends BaseRequest implements ICallBackRequst{

	public long phoneTime;			//u_int64	手机设备时间，以长整型方式标识
	public int isRecheck;			// 0=正常测量，1=复测测量
	public String userid;   //int	  用户id
	public String result;   //string 血糖测量结果
	public int testType;	//测量类型 1 血糖 2血压 3体温 4血氧 5心电
	public String time;      //string 测量结果产生的时间
	public String sessionid;    //用户登录是获取的session
	public String status; 		  //测量结果对应的测量类型(早餐前、早餐后、午餐前、午餐后、晚餐前、晚餐后、睡眠前、睡眠后)
	public String date;         //记录日期
	public String phoneType;
	public int exception;//异常
	public String sn;
	public int lastSectionId;

	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("userid", userid);
			js.put("result", result);
			js.put("testType", testType);
			js.put("time", time);
 			js.put("status", status);
			js.put("sessionid", sessionid);
			js.put("exception", exception);
			js.put("sn", sn);
			js.put("phoneType", phoneType);
			// phoneTime is sent as a JSON number, while time is sent as whatever string the caller
			// set.
			js.put("phoneTime", phoneTime);
			js.put("isRecheck", isRecheck);
			js.put("lastSectionId", lastSectionId);
			// log a copy without the session id
			JSONObject logged = new JSONObject(js.toString());
			logged.remove("sessionid");
			// The logging sits inside the try, so a JSONException from any earlier put skips this
			// log line as well.
			Logger.log(RequestUploadResult.class, logged.toString());
		} catch (JSONException e) {
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.UPLOADREQUEST;
	}

	@Override
	public String toString() {
		return "RequestUploadResult [userid=" + userid + ", result=" + result
				+ ", time=" + time + ", sessionid=" + sessionid + ", status="
				+ status + ", date=" + date + ", phoneType=" + phoneType
				+ ", exception=" + exception + ", sn=" + sn + ", phoneTime="
				+ phoneTime + ", isRecheck=" + isRecheck + ", lastSectionId="
				+ lastSectionId + "]";
	}

}
