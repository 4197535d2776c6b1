/*
 * Registers a device by serial number, then either closes with result 1 or hands off to
 * TianJiaFuWu. onCreate reads type and name from the launching intent, and type 5 skips SN entry.
 * For other types, tapping tv_sn opens a CustomDialog2. Its positive button validates the SN,
 * checks the network and sends device/addDevice with session, user, type and SN. A success
 * response stores the device through LxPreferenceCenter, and getMyServices then chooses between
 * closing and opening TianJiaFuWu. TianJiaFuWu's answer comes back through onActivityResult, which
 * passes result 1 and its forward, sn and name extras up to this screen's caller.
 */
package com.norrifen.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SettingProgressBarDialog;
import com.norrifen.utils.StringTools;
import com.norrifen.view.CustomDialog2;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 验证血糖仪
 */
public class YanZhengXueTangYi extends FrameActivity {
    private ImageView iv_feed_back;
    private RelativeLayout relayout_tv_feed_back;
    private TextView tv_sn;
    private TextView tv_name;
    /**
     * Device type from the intent's "type" extra, or -1 when it is absent. 5 triggers the shortcut
     * in initVariables, and any value, -1 included, is sent unchanged as deviceType.
     */
    private int type;
    /**
     * Name from the intent's "name" extra, possibly null. It is shown in tv_name (blank when
     * null), stored in the default device record and passed to TianJiaFuWu as its "name" extra.
     */
    private String name;
    /**
     * One progress dialog, created in initVariables and reused for every request. It is shown
     * before a request and cancelled in both callbacks, with isShowing checks so repeat taps or
     * late callbacks never show or cancel it twice.
     */
    private Dialog mDialogLoading;
    private ImageView iv_yan_zheng_xue_tang_yi_left;

    /**
     * The order of the init calls matters. initView reads name, which initVariables sets, and
     * initListener attaches a listener to tv_sn, which initView looks up, so swapping them would
     * leave a null field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yan_zheng_xue_tang_yi);
        initVariables();
        initView();
        initListener();
        bindData();
    }

    private void initVariables() {
        type = getIntent().getIntExtra("type", -1);
        name = getIntent().getStringExtra("name");
        mDialogLoading = SettingProgressBarDialog.getInstance()
                .createProgressDialog(this,
                        getResources().getString(R.string.data_loading));
        // Type 5 skips SN entry. The screen either closes at once with result 1 or goes straight
        // to TianJiaFuWu with the SN the caller got from the server.
        if (5 == type) {
            if (LxPreferenceCenter.getInstance().getMyServices(this)) {
                Intent intent = new Intent();
                setResult(1, intent);
                // finish() only schedules closing, so onCreate still goes on to run initView and
                // initListener, and the toast is shown from the finishing activity.
                finish();
                Toast.makeText(this, "血糖仪添加成功", Toast.LENGTH_SHORT).show();
            } else {
                Intent intentTianJiaFuWu = new Intent(this,
                        TianJiaFuWu.class);
                intentTianJiaFuWu.putExtra("sn", getIntent().getStringExtra("sn"));
                intentTianJiaFuWu.putExtra("name",name);
                // Request code 0 is the one onActivityResult checks for, so TianJiaFuWu's answer
                // is forwarded to this screen's caller.
                startActivityForResult(intentTianJiaFuWu, 0);
            }
        }
    }

    private void initView() {
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        tv_name = (TextView) findViewById(R.id.tv_name);
        if (name != null) {
            tv_name.setText(name);
        } else {
            tv_name.setText("");
        }
    }

    private void initListener() {
        iv_feed_back = (ImageView) findViewById(R.id.iv_feed_back);
        relayout_tv_feed_back = (RelativeLayout) findViewById(R.id.relayout_tv_feed_back);
        LxPreferenceCenter.getInstance().getMyDevices(this);
        // Each tap builds and shows a new SN dialog; nothing is sent until its positive button
        // passes the checks below.
        tv_sn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new CustomDialog2.Builder(YanZhengXueTangYi.this)
                        .setTitle("SN号")
                        .setPositiveButton(
                                YanZhengXueTangYi.this.getString(R.string.positive),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Connectivity is checked before the input is read, so
                                        // when offline only the not-connected toast appears,
                                        // whatever was typed.
                                        if (NetWorkUtil
                                                .checkNetAvailable(YanZhengXueTangYi.this)) {
                                            CustomDialog2 customDialog2 = (CustomDialog2) dialog;
                                            // et_sn is looked up inside the dialog's own view, not
                                            // the activity layout, which is why the
                                            // DialogInterface is cast to CustomDialog2.
                                            EditText et = (EditText) customDialog2
                                                    .findViewById(R.id.et_sn);
                                            final String etStr = et.getText()
                                                    .toString();
                                            // An empty entry goes to the else branch at the bottom
                                            // and gets the same invalid-SN toast as input that
                                            // StringTools.isNumberAndCharacter rejects; neither
                                            // case sends a request.
                                            if (etStr != null
                                                    && !etStr.equals("")) {
                                                if (!StringTools
                                                        .isNumberAndCharacter(etStr)) {
                                                    Toast.makeText(
                                                            YanZhengXueTangYi.this,
                                                            "输入的SN号不合法",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {

                                                    // The dialog is dismissed only once the SN has
                                                    // passed both checks, so on rejected input this code
                                                    // leaves it open for correction.
                                                    dialog.dismiss();

                                                    if (mDialogLoading != null
                                                            && !mDialogLoading
                                                                    .isShowing()) {
                                                        mDialogLoading.show();
                                                    }
                                                    // The path segment is joined directly to
                                                    // ConstantDefine.basePath with no separator added.
                                                    String url = ConstantDefine.basePath
                                                            + "device/addDevice";
                                                    RequestParams params = new RequestParams();
                                                    // Session and user id are read from
                                                    // LxPreferenceCenter at send time; needVerify is
                                                    // always false, and deviceSN is the text exactly as
                                                    // typed, with no trimming.
                                                    params.put(
                                                            "sessionid",
                                                            LxPreferenceCenter
                                                                    .getInstance()
                                                                    .getUserAssion(
                                                                            YanZhengXueTangYi.this));
                                                    params.put(
                                                            "userid",
                                                            LxPreferenceCenter
                                                                    .getInstance().getUserId(YanZhengXueTangYi.this));
                                                    params.put("deviceType", type);
                                                    params.put("deviceSN", etStr);
                                                    params.put("needVerify", false);
                                                    // The response handler is created in this click
                                                    // callback on the UI thread, and loopj delivers
                                                    // callbacks to the looper of the thread that created
                                                    // the handler, so the toasts, finish and
                                                    // startActivityForResult inside run on the UI
                                                    // thread.
                                                    SMAsynchronousHttpClient.get(
                                                            YanZhengXueTangYi.this, url, params,
                                                            new TextHttpResponseHandler() {

                                                                @Override
                                                                public void onSuccess(
                                                                        int statusCode,
                                                                        Header[] arg1,
                                                                        String json) {
                                                                    try {

                                                                        // The loading dialog is cancelled before parsing, so
                                                                        // it closes even when parsing throws and the catch
                                                                        // below shows the network anomaly toast.
                                                                        if (mDialogLoading != null
                                                                                && mDialogLoading
                                                                                        .isShowing()) {
                                                                            mDialogLoading.cancel();
                                                                        }

                                                                        // Any JSONException lands in the catch: a body that
                                                                        // is not JSON, a missing "success" or, on failure, a
                                                                        // missing "error" all show the network anomaly toast
                                                                        // instead of a specific message.
                                                                        JSONObject jsonObject = new JSONObject(
                                                                                json);
                                                                        boolean success = jsonObject
                                                                                .getBoolean("success");
                                                                        if (success) {

                                                                            // saveMyDevices(true) runs before deviceId and
                                                                            // deviceSN are read below. If either field is
                                                                            // missing, the flag is already saved but the default
                                                                            // device is not, and the catch shows the anomaly
                                                                            // toast.
                                                                            LxPreferenceCenter.getInstance()
															                .saveMyDevices(YanZhengXueTangYi.this, true);

                                                                                // Every successful add here replaces the stored
                                                                                // default device. It is built from type, name and
                                                                                // the response's deviceId and deviceSN, with the
                                                                                // remaining constructor fields at fixed values.
                                                                                LxPreferenceCenter
                                                                                        .getInstance()
                                                                                        .saveDefaultSheBei(
                                                                                                YanZhengXueTangYi.this,
                                                                                                new ModelMySheBeiLieBiao(
                                                                                                        type,
                                                                                                        name,
                                                                                                        jsonObject
                                                                                                                .getString("deviceId"),
                                                                                                        jsonObject
                                                                                                                .getString("deviceSN"),
                                                                                                        "",
                                                                                                        false,
                                                                                                        -1,
                                                                                                        -1,
                                                                                                        -1));

                                                                            // This is the same choice as the type-5 shortcut in
                                                                            // initVariables. When getMyServices returns true,
                                                                            // the screen closes with result 1; otherwise
                                                                            // TianJiaFuWu opens, and its answer comes back
                                                                            // through onActivityResult.
                                                                            if (LxPreferenceCenter
                                                                                    .getInstance()
                                                                                    .getMyServices(
                                                                                            YanZhengXueTangYi.this)) {
                                                                                // Result 1 is this screen's success code, not
                                                                                // Activity.RESULT_OK (-1), so callers must compare
                                                                                // with 1. This intent carries no forward, sn or name
                                                                                // extras.
                                                                                Intent intent = new Intent();
                                                                                setResult(1,
                                                                                        intent);
                                                                                finish();
                                                                                Toast.makeText(
                                                                                                YanZhengXueTangYi.this,
                                                                                                "血糖仪添加成功",
                                                                                                Toast.LENGTH_SHORT)
                                                                                        .show();
                                                                            } else {
                                                                                Intent intentTianJiaFuWu = new Intent(
                                                                                        YanZhengXueTangYi.this,
                                                                                        TianJiaFuWu.class);
                                                                                // The SN passed on is the deviceSN read from the
                                                                                // response, not etStr.
                                                                                intentTianJiaFuWu
                                                                                        .putExtra("sn",
                                                                                                jsonObject
                                                                                                        .getString("deviceSN"));
                                                                                intentTianJiaFuWu
                                                                                        .putExtra("name",
                                                                                                name);
                                                                                startActivityForResult(
                                                                                        intentTianJiaFuWu,
                                                                                        0);
                                                                            }
                                                                        } else if (1 == jsonObject
                                                                                .getInt("error")) {
                                                                            // Error codes 1 and 2 both show the same SN-in-use
                                                                            // toast and keep the screen open; any other error
                                                                            // value shows nothing, and the user can tap tv_sn to
                                                                            // try again.
                                                                            Toast.makeText(
                                                                                    YanZhengXueTangYi.this,
                                                                                    "该SN号已被使用",
                                                                                    Toast.LENGTH_LONG)
                                                                                    .show();
                                                                        } else if (2 == jsonObject
                                                                                .getInt("error")) {
                                                                            Toast.makeText(
                                                                                    YanZhengXueTangYi.this,
                                                                                    "该SN号已被使用",
                                                                                    Toast.LENGTH_LONG)
                                                                                    .show();
                                                                        }

                                                                    } catch (Exception e) {
                                                                        Toast.makeText(
                                                                                YanZhengXueTangYi.this,
                                                                                getResources()
                                                                                        .getString(
                                                                                                R.string.network_anomaly),
                                                                                Toast.LENGTH_SHORT)
                                                                                .show();
                                                                    }

                                                                }

                                                                // loopj calls this for transport errors and non-2xx
                                                                // statuses. It cancels the loading dialog the same
                                                                // way onSuccess does, shows only the network anomaly
                                                                // toast and leaves the screen open.
                                                                @Override
                                                                public void onFailure(
                                                                        int arg0,
                                                                        Header[] arg1,
                                                                        String arg2,
                                                                        Throwable arg3) {
                                                                    if (mDialogLoading != null
                                                                            && mDialogLoading
                                                                                    .isShowing()) {
                                                                        mDialogLoading
                                                                                .cancel();
                                                                    }

                                                                    Toast.makeText(
                                                                            YanZhengXueTangYi.this,
                                                                            getResources()
                                                                                    .getString(
                                                                                            R.string.network_anomaly),
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();

                                                                }
                                                            });
                                                }
                                            } else {
                                                Toast.makeText(YanZhengXueTangYi.this,
                                                        "输入的SN号不合法", Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(
                                                    YanZhengXueTangYi.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.network_not_connected),
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                })
                        .setNegativeButton(
                                YanZhengXueTangYi.this.getString(R.string.negative),
                                new DialogInterface.OnClickListener() {

                                    // The negative button's listener does nothing itself; this
                                    // code does not dismiss the dialog there.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                })
                        .setCancleDialogButton(
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The separate cancel control dismisses the dialog
                                        // explicitly without sending anything.
                                        dialog.dismiss();
                                    }
                                }).create().show();

            }
        });
        /* 左侧的箭头 */
        iv_yan_zheng_xue_tang_yi_left = (ImageView) findViewById(R.id.iv_yan_zheng_xue_tang_yi_left);
        iv_yan_zheng_xue_tang_yi_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow reports result 0, which equals Activity.RESULT_CANCELED, so the
                // caller sees the same code as for a system back press.
                YanZhengXueTangYi.this.setResult(0, new Intent());
                YanZhengXueTangYi.this.finish();

            }
        });
    }

    private void bindData() {

    }

    
    /* 添加成功后的回调函数（到《添加服务》激活血糖仪的页面） */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, the TianJiaFuWu launch, is handled; other request codes are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // On result 1, forward (-1 if absent), sn and name are copied from TianJiaFuWu's data
            // into a new intent, and this screen closes so its caller receives them with result 1.
            if (1 == resultCode) {
                int forward = data.getIntExtra("forward", -1);
                String sn = data.getStringExtra("sn");
                String name = data.getStringExtra("name");
                Intent intent = new Intent();
                intent.putExtra("forward", forward);
                intent.putExtra("sn", sn);
                intent.putExtra("name", name);
                setResult(1, intent);
                finish();
            } else if (resultCode == 0) {
                Intent intent = new Intent();
                setResult(0, intent);
            }
        }
    }
}
