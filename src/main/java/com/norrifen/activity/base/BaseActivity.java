/*
 * Shared base Activity with helpers for toasts, yes/no alert dialogs, reflective dialog-state
 * changes and showing or hiding the soft keyboard. Subclasses call these helpers from their own
 * code. The only state is the static isInsert flag, which is copied from
 * ConstantDefine.PHONE_DEVICE once, when the class loads.
 */
package com.norrifen.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.utils.ConstantDefine;

import java.lang.reflect.Field;

public class BaseActivity extends Activity {

	/**
	 * Static, so one value is shared by every activity. Later changes to ConstantDefine are not
	 * picked up after class load.
	 */
	public static boolean isInsert = ConstantDefine.PHONE_DEVICE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void showMessage(String pString)
	{
		Toast.makeText(this, pString, Toast.LENGTH_SHORT).show();
	}

	 /**
	  * Uses reflection to write pIsClose into the private "mShowing" field declared on the
	  * dialog's direct superclass. If that field is missing or cannot be set, the exception is
	  * printed and the dialog is left unchanged.
	  */
	 protected void setAlertDialogIsClose(DialogInterface pDialog,
	   boolean pIsClose)
	 {
	  try
	  {
	   Field _Field = pDialog.getClass().getSuperclass()
	     .getDeclaredField("mShowing");
	   _Field.setAccessible(true);
	   _Field.set(pDialog, pIsClose);
	  } catch(Exception e){
	   e.printStackTrace();
	  }
	 }
 
	 /**
	  * Turns the title resource into text, then hands off to the String overload.
	  */
	 protected AlertDialog showAlertDialog(int pTitleResID,String pMessage,final DialogInterface.OnClickListener listener)
	 {
	  String _Title = getResources().getString(pTitleResID);
	  return showAlertDialog(_Title,pMessage,listener);
	 }
	 /**
	  * Both buttons get the same listener, so it must tell them apart by its which argument
	  * (BUTTON_POSITIVE or BUTTON_NEGATIVE). The dialog is already showing when it is returned.
	  */
	 protected AlertDialog showAlertDialog(String pTitle,String pMessage,final DialogInterface.OnClickListener listener)
	 {
	  return new AlertDialog.Builder(this).setTitle(pTitle)
	    .setMessage(pMessage)
	    .setPositiveButton(getString(R.string.dialog_yes),listener)
	    .setNegativeButton(getString(R.string.dialog_no), listener).show();
	 }
 	/**
 	 * 显示提示文本
 	 * */
 	public void showToast(String txt)
 	{
 		// Null or empty text is ignored, so no blank toast appears.
 		if(txt==null||txt.equals(""))
 		{
 			return;
 		}
 		try 
 		{
 			Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
 		}
 		 catch (Exception e) 
 		{
 			e.printStackTrace();
 		}
 	}
 	/**
 	 * 显示提示语
 	 * */
 	public void showToast(int id)
 	{
 		// Id 0 is skipped because 0 is never a valid resource id. Unlike the String overload, this
 		// one uses the application context.
 		if(id!=0)
 		{
 			Toast.makeText(getApplicationContext(), getResources().getString(id), Toast.LENGTH_SHORT).show();
 		}
 	}
 	/**
 	 * 返回并且关闭当前 Activity
 	 * */
 	public void backCurrentActivity(Activity activity)
 	{
 		activity.finish();
 	}
 	/**
 	 * 隐藏或者关闭输入法软件
 	 * @param myEditText
 	 */
 	@SuppressLint("InlinedApi")
	public void hideSoftInput(EditText myEditText)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
        // Hides the keyboard for the window the given EditText is attached to. Flag 0 requests no
        // special hide behaviour.
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }
	/**
	 * 显示输入法键盘
	 * @param editText
	 */
 	public void openSoftInput(EditText editText)
 	{
 		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
 		// SHOW_FORCED keeps the keyboard up even if the user did not explicitly ask for it.
 		inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
 	}
}
