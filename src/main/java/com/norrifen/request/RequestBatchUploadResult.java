/*
 * Serializes every record in the shared ConstantDefine.recordsList into a JSON array for the
 * BATCHUPLOADREQUEST call, stamping each entry with this request's isRecheck and lastSectionId.
 * The list is read at the moment getInfor runs, so it must be filled beforehand.
 */
package com.norrifen.request;

import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants.FunctionTagTable;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBatchUploadResult extends BaseRequest implements ICallBackRequst{
	
	public int lastSectionId;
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

	/**
	 * Formats each result with at least one integer digit and exactly one decimal, so 5.67 becomes
	 * "5.7" and 6 becomes "6.0".
	 */
	DecimalFormat df = new DecimalFormat("#####0.0");

	@Override
	public String getInfor() {
		
		JSONArray results = new JSONArray();
		// An empty list gives no entries, so the array text is "[]".
		for (int i = 0; i < ConstantDefine.recordsList.size(); i++) {
			JSONObject js = new JSONObject();
			HistDataBloodsugar suger = ConstantDefine.recordsList.get(i);
			try {
				js.put("result", df.format(suger.testResult));
				// Concatenating with "" sends the time and the segment as JSON strings, whatever
				// their type.
				js.put("time", suger.testTime+"");
				js.put("status", suger.testSegment+"");
				js.put("isRecheck", isRecheck);
				js.put("lastSectionId", lastSectionId);
			} catch (JSONException e) {
			}
			// An entry is appended even when one of its puts failed, so the array always holds one
			// object per record.
			results.put(js);
		}
		
		JSONObject j = new JSONObject();
		try {
			j.put("testType", testType);
			j.put("userid", userid);
			j.put("sessionid", sessionid);
			j.put("testResults", results);
		} catch (JSONException e) {
		}
		
		return results.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.BATCHUPLOADREQUEST;
	}

	@Override
	public String toString() {
		return "RequestBatchUploadResult [userid=" + userid + ", result="
				+ result + ", time=" + time + ", sessionid=" + sessionid
				+ ", status=" + status + ", date=" + date + ", phoneType="
				+ phoneType + ", exception=" + exception + ", sn=" + sn
				+ ", phoneTime=" + phoneTime + ", isRecheck=" + isRecheck
				+ ", lastSectionId=" + lastSectionId + "]";
	}

}
