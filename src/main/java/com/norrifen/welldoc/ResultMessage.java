/*
 * Fills placeholder tokens in message HTML from static fields before the HTML is displayed.
 */
package com.norrifen.welldoc;

import com.norrifen.entities.UserInfor;
import com.norrifen.utils.Logger;

public class ResultMessage {
	/**这里是几个需要替换的成员变量*/
	public static String username = "";
	public static String dgree = "";
	public static String testStatus = "";
	public static String testSectionLow = "";
	/**
	 * Each token is replaced only when its field is non-empty, and $FN is filled from
	 * UserInfor.username. For example, with dgree "6.2", "level $BG" becomes "level 6.2". Any
	 * exception is logged, and the text as replaced so far is returned.
	 */
	public static String replaceContent(String messageContent){
		try {
			if(username!=null&&!username.equals("")){
				messageContent = messageContent.replace("$FN", UserInfor.username);
			}
			if(dgree!=null&&!dgree.equals("")){
				messageContent = messageContent.replace("$BG", dgree);
			}
			if(testSectionLow!=null&&!testSectionLow.equals("")){
				messageContent = messageContent.replace("$current_low", testSectionLow);
			}
			if(testStatus!=null&&!testStatus.equals("")){
				messageContent = messageContent.replace("$AT", testStatus);
			}
			messageContent.replace("$FN", UserInfor.username).replace("$BG",dgree+"").replace("$AT",testStatus).replace("$current_low",testSectionLow+"");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(ResultMessage.class, e.toString());
		}
		return messageContent;
	}
}
