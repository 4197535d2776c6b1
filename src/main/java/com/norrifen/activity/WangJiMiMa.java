/*
 * Runs the forgot-password screen: the user enters a phone number, requests an SMS verification
 * code, then submits that code with a new password. Requesting a code validates the number, starts
 * a 60-second countdown on the resend button and sends the request; each code the server returns
 * is appended to a per-number list kept in LxPreferenceCenter under "validate_findpassword".
 * Submitting checks the typed code against that stored list before sending the reset, and a
 * successful reset removes the last received code from the list and closes the screen. The
 * userMobile field, refreshed by each validation, is the storage key shared by all these steps.
 */
package com.norrifen.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.request.FindPassword2Request;
import com.norrifen.request.FindPasswordRequest;
import com.norrifen.response.AuthkeyRespone;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WangJiMiMa extends FrameActivity {
    private Context context;
    private ImageView iv_back;
    private EditText userMobile_et, et_yan_zheng_ma, userpassword_et;
    /**
     * userMobile is set as a side effect of filtrate(); validate_code holds the most recent code
     * the server returned while this screen was open.
     */
    private String userMobile, validate_code, userpassword;
    private FindPasswordRequest findPasswordRequest = null;
    private FindPassword2Request mFindpasswordRequest = null;
    /**
     * The timer and the remaining-seconds counter are shared between the Timer thread that counts
     * down and the main-thread handler that updates the button.
     */
    private Timer resend_timer = null;
    private int totallong = 60;
    private TextView reSend, login_bt1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wang_ji_mi_ma_activity);
        initVariables();
        initViews();
        initListeners();
        bindData();
    }

    private void initVariables() {
        findPasswordRequest = new FindPasswordRequest();
        mFindpasswordRequest = new FindPassword2Request();
    }

    private void initViews() {
        context = this;
        iv_back = (ImageView) findViewById(R.id.iv_back);
        userMobile_et = (EditText) findViewById(R.id.userMobile_et);
        et_yan_zheng_ma = (EditText) findViewById(R.id.et_yan_zheng_ma);
        userpassword_et = (EditText) findViewById(R.id.userpassword_et);
        reSend = (TextView) findViewById(R.id.reSend);
        login_bt1 = (TextView) findViewById(R.id.login_bt1);
    }

    private void initListeners() {
        iv_back.setOnClickListener(new CustomOnClickListener());
        reSend.setOnClickListener(new CustomOnClickListener());
        login_bt1.setOnClickListener(new CustomOnClickListener());
    }

    private void bindData() {

    }

    private class CustomOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.login_bt1:
                    // The keyboard is hidden first so validation toasts are not covered.
                    hideSoftInput(userMobile_et);
                    hideSoftInput(userpassword_et);
                    if (filtrate2()) {
                        mFindpasswordRequest.mobileNmb = userMobile;
                        mFindpasswordRequest.validkey = et_yan_zheng_ma.getText().toString();
                        // The code is sent as typed, but the new password is sent as the
                        // MD5Utils.getMD5Str result of the typed text.
                        mFindpasswordRequest.newPassword = MD5Utils.getMD5Str(userpassword);
                        getFindPassword();
                    }
                    break;
                case R.id.reSend:
                    if (filtrate()) {
                        findPasswordRequest.mobileNmb = userMobile;
                        getFindPasswordAuthKey();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @return 过滤先输的值是否有效
     */
    public boolean filtrate() {
        // Empty input shows register_mobile_error; any other value failing isValidNumber shows
        // phone_number_invalid.
        boolean isTrue = false;
        userMobile = userMobile_et.getText().toString();
        if (StringTools.isNullOrEmpty(userMobile)) {
            showToast(getString(R.string.register_mobile_error));
        } else if (!isValidNumber(userMobile)) {
            showToast(getString(R.string.phone_number_invalid));
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * @return 过滤先输的值是否有效
     */
    public boolean filtrate2() {
        boolean isTrue = false;
        if (!filtrate()) {
            return false;
        }
        userpassword = userpassword_et.getText().toString();
        if (StringTools.isNullOrEmpty(userpassword)) {
            showToast(getString(R.string.register_password_error));
        } else if (userpassword.length() < 6) {
            showToast(getString(R.string.password_format_err));
        } else if (!CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_findpassword")).contains(et_yan_zheng_ma.getText().toString())) {
            showToast(getString(R.string.enter_correct_verification));
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * 判断输入的电话号码是否正确
     *
     * @param Str 输入的文本
     * @return 判断结果
     */
    public static boolean isValidNumber(String Str) {
        // Accepts exactly 11 characters that StringTools.isNumber accepts; a 10-digit number fails
        // the length test.
        return StringTools.isNumber(Str) && Str != null && Str.length() == 11;
    }

    /**
     * 获取找回密码验证码
     */
    private void getFindPasswordAuthKey() {
        // When offline only a toast is shown: no countdown starts and no request is sent.
        if (NetWorkUtil.checkNetAvailable(this)) {// 获取验证码
            MobclickAgent.onEvent(this, "UserAccount_Create");
            // The countdown starts when the request is sent, before any response, so the resend
            // button stays disabled even if the server rejects the request.
            resetTimer();
            new HttpLoadDataTask(this, new FindPassAuthkeyCallback(), true).execute(findPasswordRequest);

        } else {
            Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 获取验证码回调
     */
    private class FindPassAuthkeyCallback implements IUpdateData {
        @Override
        public void updateUi(Object jsonobjectString) {
            AuthkeyRespone respones = new AuthkeyRespone();
            respones.paseRespones(jsonobjectString.toString());
            // A code is stored only when success is true and error is 0.
            if (respones.success && respones.error == 0) {
                ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_findpassword"));
                if (codes != null) {
                    // The new code is appended to the existing list and written back; duplicates
                    // are not checked, and a null list skips saving.
                    codes.add(respones.validateCode);
                    LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, "validate_findpassword", CommonTools.getValidateCodesForString(codes));
                }
                validate_code = respones.validateCode;
            }
        }

        @Override
        public void handleErrorData(String jsonobjectString) {
            try {
                // The error payload is read as a plain integer; non-numeric text falls to the
                // catch block and, like any unlisted number, is shown to the user as is.
                int key = Integer.parseInt(jsonobjectString);
                switch (key) {
                    case 11:
                        showToast(getResources().getString(R.string.sms_send_error));
                        break;

                    case 10:
                        showToast(getResources().getString(R.string.send_too_many_sms));
                        break;

                    case 5:
                        showToast(getResources().getString(R.string.mobile_not_registered));
                        break;
                    default:
                        showToast(jsonobjectString);
                        break;
                }
            } catch (Exception e) {
                showToast(jsonobjectString);
            }
        }

    }

    /**
     * 倒计时
     */
    private void resetTimer() {
        // Any earlier timer is cancelled first so two countdowns never decrement the same counter.
        if (resend_timer != null) {
            resend_timer.cancel();
            resend_timer = null;
        }
        totallong = 60;
        resend_timer = new Timer();
        // With delay 0 and period 1000 ms, the first tick posts 60 at once; after 60 ticks (60
        // down to 1) the counter is 0 and the next tick, about 60 seconds in, posts message 2.
        resend_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it posts messages and leaves view changes to
                // the handler on the main thread.
                if (totallong > 0) {
                    Bundle b = new Bundle();
                    // Post-decrement sends the current value and then lowers the counter.
                    b.putInt("totallong", totallong--);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }, 0, 1 * 1000);
    }

    /**
     * 更新重发按钮的倒计时显示
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The button stays unclickable for the whole countdown and shows the seconds
                    // left before the get_verification text.
                    reSend.setClickable(false);
                    reSend.setText(msg.getData().getInt("totallong") + getString(R.string.get_verification));
                    break;
                case 2:
                    // Message 2 cancels the timer here, on the main thread, and restores the
                    // clickable request_verification text.
                    if (resend_timer != null) {
                        resend_timer.cancel();
                        resend_timer = null;
                    }
                    reSend.setText(getString(R.string.request_verification));
                    reSend.setClickable(true);
                    break;
            }
        }
    };

    /**
     * 密码修改
     */
    private void getFindPassword() {
        MobclickAgent.onEvent(this, "Password_Reset");
        new HttpLoadDataTask(context, new ResetPasswordCallback(), false).execute(mFindpasswordRequest);
    }

    private class ResetPasswordCallback implements IUpdateData {
        @Override
        public void updateUi(Object jsonobjectString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonobjectString.toString());
                // Only an explicit success of true acts; false, a missing key or unparsable text
                // leaves the screen open without any message.
                if (jsonObject.has("success")) {
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        showToast(getString(R.string.reset_pass_success));
                        // The used code is removed before finish() so it cannot be matched again.
                        deleteUserdCode("validate_findpassword");
                        finish();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void handleErrorData(String jsonobjectString) {
            showToast("密码修改失败");
        }
    }

    private void deleteUserdCode(String key) {
        // Only the first stored entry equal to validate_code is removed and saved; if no code
        // arrived while this screen was open, validate_code is null, nothing matches and nothing
        // is written.
        ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, key));
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            if (code.equals(validate_code)) {
                // Breaking right after the removal stops iteration over the list that was just
                // changed.
                codes.remove(code);
                LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, key, CommonTools.getValidateCodesForString(codes));
                break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is started here and ended in onPause, so each visible period is reported
        // once.
        MobclickAgent.onPageStart("P_ForgetPwd");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("P_ForgetPwd");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (resend_timer != null) {
            resend_timer.cancel();
            resend_timer = null;
        }
        // Cancelling the timer and clearing queued messages keeps countdown updates from reaching
        // views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
