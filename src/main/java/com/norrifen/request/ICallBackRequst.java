/*
 * Each request supplies its JSON body text through getInfor, and its FunctionTagTable call tag
 * through getNetTag.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

public interface ICallBackRequst {

	public String getInfor();
	
	public FunctionTagTable getNetTag();
	
}
