/*
 * Collects a user's profile into the SAVEUSERINFO body. Most text fields start as "", so an unset
 * value is still sent as an empty string instead of the key being dropped.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveUserInfoRequest extends BaseRequest implements ICallBackRequst{

	public String userid;	//int	  用户id
	public String sessionid;	//用户登录是获取的session
	public String name="";
	public String nickName="";
	public String sex="";
	/**
	 * Weight and height are 0 unless set, and they are sent as JSON numbers rather than strings.
	 */
	public float weight;
	public int height;
	public String birth="";       
	public String phone="";   		
	public String address="";
	public String bloodfat="";    
	public String heartrate="";
	public String bloodpressureL="";
	public String bloodpressureH="";
	public String xueZhi="";
	public String imageUrl="";   
	public String imagepath=".....";
	public String medicare="";

	public int  yinjiu;// 是否饮酒 1是，0否
	public int   xiyan; //是否吸烟 1是，0否
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("userid", userid);   
			js.put("sessionid", sessionid);     
			js.put("name", name);            
			js.put("nickName", nickName);     
			js.put("sex", sex);                
			js.put("birthday", birth);              
			js.put("phone", phone);               
			js.put("address", address); 
			js.put("imageUrl", imageUrl);      
			js.put("bloodfat", bloodfat);         
			js.put("heartrate", heartrate);       
			js.put("bloodpressureL", bloodpressureL);
			js.put("bloodpressureH", bloodpressureH); 
			js.put("xueZhi", xueZhi);         
			// A NaN weight makes put throw; the exception is logged, and height, smoke and drink
			// are then missing from the body.
			js.put("weight", weight);   
			js.put("height", height); 
			// The keys differ from the field names: xiyan is sent as smoke, yinjiu as drink and
			// birth as birthday.
			js.put("smoke", xiyan); 
			js.put("drink", yinjiu); 
	
			
		} catch (JSONException e) {
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.SAVEUSERINFO;
	}

}
