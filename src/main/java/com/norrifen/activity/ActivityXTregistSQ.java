/*
 * Collects a mobile number and asks the server to send an SMS validation code, in one of three
 * modes chosen in initData from the "register_from" extra: registration, password recovery or
 * changing the bound phone. onClick checks the input through filtrate, which also stores the
 * number in userMobile, then fills that mode's request object and runs it in an HttpLoadDataTask.
 * The matching IUpdateData callback parses the reply and appends the returned code to the codes
 * saved for that number under a key for the mode. It then starts ActivityXTregistSQ2 with the
 * number and code. initView must run before initData, because initData uses the views that
 * initView looks up.
 */
package com.norrifen.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.request.FindPasswordRequest;
import com.norrifen.request.GetAuthKeyRequest;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.request.UpdateMobileRequest;
import com.norrifen.response.AuthkeyRespone;
import com.norrifen.response.UpdateMobileResponse;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.StringTools;

import java.util.ArrayList;

public class ActivityXTregistSQ extends FrameActivity implements View.OnClickListener
{

    private Button regist_Bt = null;

    /**
     * Registration request, created only when neither of the other mode flags is set; it stays
     * null in the other two modes.
     */
    private GetAuthKeyRequest registrquest = null;

    /**
     * Created only in password-recovery mode, and onClick reads it only under the same flag. The
     * flags change only in initData, so it is not read while null.
     */
    private FindPasswordRequest findPasswordRequest = null;

    private UpdateMobileRequest updateMobileRequest = null;

    boolean IS_PHONE_DEVICE = ConstantDefine.PHONE_DEVICE;

    /**
     * Both flags stay false when there are no extras or "register_from" has any other value, and
     * that selects registration mode.
     */
    private boolean mIsFindPassWord = false;

    private boolean mIsChangeBindPhone = false;

    private String comeFrom = "";

    private Context mContext;

    private String mobile = "";

    private EditText userMobile_et;

    private Button mCleanButton = null;

    /**
     * Extra keys under which ActivityXTregistSQ2 receives the number and the code returned by the
     * server.
     */
    public static final String PHONE_NUMBER = "phone_number";

    public static final String VALIDATE_CODE = "validate_code";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: initData calls methods on regist_Bt, userMobile_et and mCleanButton,
        // which stay null until initView assigns them.
        initView();
        initData();
    }

    /**
     * Set by filtrate on each click and read later by the response callbacks. The callbacks
     * therefore use the number that was sent, even if the field has changed since.
     */
    private String userMobile;

    public void initData()
    {
        mContext = this;
        regist_Bt.setOnClickListener(this);
        Bundle login = getIntent().getExtras();

        if (login != null)
        {
            comeFrom = login.getString("register_from");
            mobile = login.getString("mobile");
            // A non-empty "mobile" extra fills the field and shows the clear button; otherwise the
            // button starts hidden.
            if (mobile != null && !"".equals(mobile))
            {
                userMobile_et.setText(mobile);
                mCleanButton.setVisibility(View.VISIBLE);
            }
            else
            {
                mCleanButton.setVisibility(View.INVISIBLE);
            }

            // Putting the literal first makes a missing "register_from" (null) match neither mode
            // instead of throwing.
            if ("changebindphone".equals(comeFrom))
            {
                mIsChangeBindPhone = true;
            }
            else if ("password".equals(comeFrom))
            {
                mIsFindPassWord = true;
            }
        }
        // Builds exactly one request object, for the same mode that onClick will branch on.
        if (mIsFindPassWord)
        {
            findPasswordRequest = new FindPasswordRequest();
        }
        else if (mIsChangeBindPhone)
        {
            updateMobileRequest = new UpdateMobileRequest();
        }
        else
        {
            registrquest = new GetAuthKeyRequest();
        }
        // Clearing the text fires the TextWatcher, which then hides this button again.
        mCleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                userMobile_et.requestFocus();
                userMobile_et.setText("");
            }
        });
    }

    public void initView()
    {
        setContentView(R.layout.activity_regist);
        userMobile_et = (EditText) findViewById(R.id.regist_mobile_et);
        regist_Bt = (Button) findViewById(R.id.login_bt);
        mCleanButton = (Button) findViewById(R.id.button_clear);
        userMobile_et.addTextChangedListener(mTextWatcher);

    }

    @Override
    public void onClick(View v)
    {
        // filtrate shows its own toast on failure, so an invalid number sends nothing.
        if (filtrate())
        {
            hideSoftInput(userMobile_et);
            if (mIsFindPassWord)
            {
                // When the device flag is set and the input equals this fixed string, this clears
                // the field and opens the system Settings screen instead of sending a recovery
                // request.
                if (ConstantDefine.PHONE_DEVICE && userMobile.equals("46867388464"))
                {
                    Intent mIntent = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings",
                            "com.android.settings.Settings");
                    userMobile_et.setText("");
                    mIntent.setComponent(comp);
                    /** Jumps the setting interface */
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
                else
                {
                    findPasswordRequest.mobileNmb = userMobile;
                    getFindPasswordAuthKey();
                }
            }
            else if (mIsChangeBindPhone)
            {
                String oldMobile = LxPreferenceCenter.getInstance().getUserMobile(mContext);
                // Binding the same number that is already stored only shows a toast; no request is
                // made.
                if (userMobile.equals(oldMobile))
                {
                    showToast(getString(R.string.manager_user_bind_phone_same));
                }
                else
                {
                    // The stored session id and the old and new numbers all go into one request.
                    updateMobileRequest.sessionid = LxPreferenceCenter.getInstance().getUserAssion(
                            mContext);
                    updateMobileRequest.oldMobile = oldMobile;
                    updateMobileRequest.newMobile = userMobile;
                    getUpdateMobileKey();
                }
            }
            else
            {
                registrquest.mobile = userMobile;
                getAuthKey();
            }
        }
    }

    /***
     * 判断手机号码输入是否为空或合法
     */
    public boolean filtrate()
    {
        // Side effect: this refreshes userMobile, which the callbacks read later.
        userMobile = userMobile_et.getText().toString();
        boolean isCorrect = false;
        // An empty field and a number rejected by isValidNumber show different toasts; true is
        // returned only when both checks pass.
        if (StringTools.isNullOrEmpty(userMobile))
        {
            showToast(getString(R.string.register_mobile_error));
        }
        else if (!StringTools.isValidNumber(userMobile))
        {
            showToast(getString(R.string.phone_number_invalid));
        }
        else
        {
            isCorrect = true;
        }
        return isCorrect;
    }

    /***
     * 获取验证码
     */
    private void getAuthKey()
    {
        // With no connection the request is never started, and the user gets a toast asking them
        // to connect first.
        if (checkNetAvailable())
            new HttpLoadDataTask(mContext, new getAuthkeyCallback(), true)
                    .execute(new ICallBackRequst[]{ registrquest });
        else
        {
            showToast("当前无网络，请先连接网络后再重试!");
        }
    }

    /***
     * 修改手机号码需要短信验证码
     */
    private void getUpdateMobileKey()
    {
        if (checkNetAvailable())
            new HttpLoadDataTask(mContext, new UpdateMobileCallBack(), true)
                    .execute(new ICallBackRequst[]{ updateMobileRequest });
        else
        {
            showToast("当前无网络，请先连接网络后再重试!");
        }
    }

    private void getFindPasswordAuthKey()
    {
        if (checkNetAvailable())
            new HttpLoadDataTask(mContext, new FindPassAuthkeyCallback(), true)
                    .execute(new ICallBackRequst[]{ findPasswordRequest });
        else
        {
            showToast("当前无网络，请先连接网络后再重试!");
        }
    }

    /**
     * 检查网络是否可用
     * 
     * @return 可用返回true,不可用返回false
     */
    public boolean checkNetAvailable()
    {
        boolean result = false;
        try
        {
            ConnectivityManager connectManger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null; the resulting exception
            // is caught and result stays false.
            result = connectManger.getActiveNetworkInfo().isConnected();
        }
        catch (Exception e)
        { /* 没有网络连接 */
        }
        return result;
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Shows the clear button only while the field holds text, keeping it in step with both
            // typing and the clear action.
            if (userMobile_et.getText().toString() == null
                    || userMobile_et.getText().toString().equals(""))
            {
                mCleanButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                mCleanButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles the reply to a change-bound-phone request; a new instance is created for each
     * request.
     */
    private class UpdateMobileCallBack implements IUpdateData
    {

        @Override
        public void updateUi(Object data)
        {
            UpdateMobileResponse updateMobileRespones = new UpdateMobileResponse();
            updateMobileRespones.paseRespones(data.toString());
            // Needs both error == 0 and success; any other reply does nothing here.
            if (updateMobileRespones.error == 0 && updateMobileRespones.success)
            {
                // Reads the codes stored for this number under "validate_changemobile", turns them
                // into a list, adds the new code and saves the list back.
                ArrayList<String> arrayList = CommonTools
                        .getValidateCodesForArray(LxPreferenceCenter.getInstance()
                                .getValidateCodes(mContext, userMobile,
                                        "validate_changemobile"));
                // If the conversion gives null, the code is not stored, but the next screen still
                // opens with it.
                if (arrayList != null)
                {
                    arrayList.add(updateMobileRespones.validateCode);
                    LxPreferenceCenter.getInstance().saveValidateCodes(mContext,
                            userMobile, "validate_changemobile",
                            CommonTools.getValidateCodesForString(arrayList));
                }
                Intent activeReg = new Intent(mContext, ActivityXTregistSQ2.class);

                activeReg.putExtra(PHONE_NUMBER, userMobile);
                activeReg.putExtra(VALIDATE_CODE, updateMobileRespones.validateCode);
                // Passes the mode on, so the next screen continues the change-bound-phone flow.
                activeReg.putExtra("register_from", "changebindphone");
                startActivity(activeReg);
                backCurrentActivity(ActivityXTregistSQ.this);
            }
        }

        @Override
        public void handleErrorData(String error)
        {
            try
            {
                // Treats the error as a numeric code: "2" shows new_number_has_used. Any other
                // number shows the raw string, and text that is not a number throws here and is
                // also shown as is from the catch.
                int code = Integer.parseInt(error);
                switch (code)
                {
                case 2:
                    showToast(getResources().getString(R.string.new_number_has_used));
                    break;
                default:
                    showToast(error);
                    break;
                }
            }
            catch (Exception e)
            {
                showToast(error);
            }
        }

    }

    private class FindPassAuthkeyCallback implements IUpdateData
    {

        @Override
        public void handleErrorData(String error)
        {
            try
            {
                // Codes 5, 10 and 11 map to the not-registered, too-many-SMS and send-failure
                // messages; anything else, numeric or not, is shown unchanged.
                int code = Integer.parseInt(error);
                switch (code)
                {
                case 5:
                    showToast(getResources().getString(R.string.mobile_not_registered));
                    break;
                case 10:
                    showToast(getResources().getString(R.string.send_too_many_sms));
                    break;
                case 11:
                    showToast(getResources().getString(R.string.sms_send_error));
                    break;
                default:
                    showToast(error);
                    break;
                }
            }
            catch (Exception e)
            {
                showToast(error);
            }

        }

        @Override
        public void updateUi(Object data)
        {
            AuthkeyRespone authkeyRespones = new AuthkeyRespone();
            authkeyRespones.paseRespones(data.toString());
            // On success the code is stored under "validate_findpassword" in the same
            // read-append-save way as the other two callbacks.
            if (authkeyRespones.success && authkeyRespones.error == 0)
            {
                ArrayList<String> arrayList = CommonTools
                        .getValidateCodesForArray(LxPreferenceCenter.getInstance()
                                .getValidateCodes(mContext, userMobile,
                                        "validate_findpassword"));
                if (arrayList != null)
                {
                    arrayList.add(authkeyRespones.validateCode);
                    LxPreferenceCenter.getInstance().saveValidateCodes(mContext,
                            userMobile, "validate_findpassword",
                            CommonTools.getValidateCodesForString(arrayList));
                }

                Intent activeReg = new Intent(mContext, ActivityXTregistSQ2.class);

                activeReg.putExtra(PHONE_NUMBER, userMobile);
                activeReg.putExtra(VALIDATE_CODE, authkeyRespones.validateCode);
                // This callback is created only from getFindPasswordAuthKey, which onClick calls
                // only when mIsFindPassWord is true, so this branch runs on every successful
                // reply.
                if (mIsFindPassWord)
                {

                    activeReg.putExtra("register_from", "password");
                    startActivity(activeReg);
                    backCurrentActivity(ActivityXTregistSQ.this);
                }
            }
        }
    }

    private class getAuthkeyCallback implements IUpdateData
    {
        /**
         * Becomes true once this instance sees error 4 in a reply. After that, handleErrorData
         * stops showing toasts, so the user sees only the already-registered message.
         */
        boolean isRegistered = false;

        @Override
        public void handleErrorData(String error)
        {
            if (!isRegistered)
            {
                showToast(error);
            }
        }

        @Override
        public void updateUi(Object data)
        {
            AuthkeyRespone authkeyRespones = new AuthkeyRespone();
            authkeyRespones.paseRespones(data.toString());
            // A failed reply is toasted only for codes 4, 10 and 11; other codes pass silently.
            if (!authkeyRespones.success)
            {
                switch (authkeyRespones.error)
                {
                case 4:

                    isRegistered = true;
                    showToast(getString(R.string.mobile_already_registered));
                    break;
                case 10:
                    showToast(getString(R.string.message_send_too_many));
                    break;
                case 11:
                    showToast(getString(R.string.message_fail_again));
                    break;
                }
            }
            else if (authkeyRespones.success && authkeyRespones.error == 0)
            {
                // Stores the new code under "validate_register" for this number before the next
                // screen opens; a null list skips the save.
                ArrayList<String> arrayList = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(mContext,userMobile, "validate_register"));
                if(arrayList!=null){
                    arrayList.add(authkeyRespones.validateCode);
                    LxPreferenceCenter.getInstance().saveValidateCodes(mContext,userMobile, "validate_register",CommonTools.getValidateCodesForString(arrayList));
                }
                Intent activeReg = new Intent(mContext, ActivityXTregistSQ2.class);

                activeReg.putExtra(PHONE_NUMBER, userMobile);
                activeReg.putExtra(VALIDATE_CODE, authkeyRespones.validateCode);
                // Marks the next screen as part of the registration flow.
                activeReg.putExtra("register_from", "register");
                startActivity(activeReg);
                backCurrentActivity(ActivityXTregistSQ.this);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Passes key events to the base class unchanged.
        return super.onKeyDown(keyCode, event);
    }

}
