/*
 * Callback that receives a test result, with setters for an Android Context and Handler.
 */
package com.norrifen.test;

import android.content.Context;
import android.os.Handler;

import com.sample.tools.TestResult;

public interface TestResultListener {

	public void onSetResult(TestResult testResult);
	public void setContext(Context c);
	public void setViewHandler(Handler h);
}
