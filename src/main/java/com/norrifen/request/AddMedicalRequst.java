/*
 * Turns the session fields and a list of medicines into the JSON body for the ADDMEDICAL call,
 * which getNetTag names.
 */
package com.norrifen.request;

import com.norrifen.entities.Medicine;
import com.norrifen.utils.Constants.FunctionTagTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicalRequst extends BaseRequest implements ICallBackRequst{

	public String userid;		// int		用户id
	public String sessionid;	// String	用户登录是获取的session
	public long time;			// long		时间戳
	/**
	 * Must be non-null when getInfor runs, because a null list throws a NullPointerException that
	 * the JSONException handler does not catch.
	 */
	public ArrayList<Medicine> medicineArray; 

	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("userid", userid);
			js.put("sessionid", sessionid);
			js.put("time", time);
			
			JSONArray jsonArray = new JSONArray();
			for(int i=0; i< medicineArray.size(); i++){
				Medicine medicine = medicineArray.get(i);
				JSONObject item = new JSONObject();
				// Each medicine becomes one object, with id sent as medicineId and name sent as
				// medicineName.
				item.put("medicineId", medicine.id);
				item.put("medicineName", medicine.name);
				item.put("shortName", medicine.shortName);
				item.put("dose", medicine.dose);
				item.put("unit", medicine.unit);
				jsonArray.put(item);
			}
			
			// The array is put in as its string form, so the receiver gets a JSON string holding
			// the array rather than a nested array.
			js.put("medicineArray", jsonArray.toString());

		} catch (JSONException e) {
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.ADDMEDICAL;
	}
	
}
