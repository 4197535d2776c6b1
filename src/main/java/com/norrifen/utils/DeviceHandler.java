/*
 * Relays device status codes to a second Handler, translating each incoming what code into the
 * number that handler expects. While a toast flag is set, it drops every message except two
 * timeout codes. setToastFlag sets the flag. SHOW_RESULT also schedules TEST_RESULT_SHOW_END after
 * TEST_RESULT_SHOW_TIME, which clears any flag, while WAIT_USER_OVERTIME clears only a flag of 1.
 * DeviceUtil feeds this handler the codes it derives from device status words. getToast resolves a
 * string resource id, falling back to an empty string.
 */
package com.norrifen.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class DeviceHandler extends Handler {

    public static final int HANDLER_DECREASE_VOLUME = 200;
    public static final int HANDLER_DECREASE_VOLUME_MORE = 201;
    public static final int HANDLER_DECREASE_VOLUME_VERY_MORE = 202;
    public static final int SHOW_RESULT = 2;
    /**
     * Package-private output codes sent to the owning handler, not codes this class receives as
     * its own states.
     */
    static final int NORMAL = 0;
    static final int WAIT_USER_INPUT = 1;
    /**
     * 识别到语音检测结果
     */
    public static final int VOICCHECK = 100;
    /**
     * 识别到血糖检测结果
     */
    public static final int XTYCHECK = 101;
    /**
     * 设备断开连接
     */
    public static final int DECCONECT = 102;
    /**
     * 试纸插入
     */
    public static final int INSERTPAPER = 103;
    public static final int BOOLTEST = 104;

    /**
     * 试纸检测中
     */
    public static final int TESTRUNING = 105;
    public static final int PASCHECK = 106;

    /**
     * 实体卡检验成功
     */
    public static final int RESULT_SUCCESS = 107;

    /**
     * 实体卡检验失败
     */
    public static final int RESULT_ERROR = 108;

    public static final int BATTERY_LOW = 110;

    public static final int TEST_RESULT_SHOW_END = 900;
    /**
     * Delay in milliseconds before setToastFlag(SHOW_RESULT) clears the flag through
     * TEST_RESULT_SHOW_END.
     */
    public static final int TEST_RESULT_SHOW_TIME = 5000;

    public static final int WAIT_USER_OVERTIME = 901;
    public static final int WAIT_USER_OVERTIME_TIME = 15000;

    public static final int HANDLER_WEIZHUCESHEBEI = 301;

    public static final int HANDLER_ZHUCEHUODENGLU = 304;

    public static final int HANDLER_YIBEIBIERENBANGDING = 302;

    public static final int HANDLER_WANGLUOCUOWU = 305;

    public static final int HANDLER_BANGDINGSHIBAI = 303;

    public static final int HANDLER_XTYLIANJIESHIBAI = 503;

    public static final int HANDLER_SHEBEIYICHANG = 504;

    public static final int HANDLER_LDODIDIANYICHANG = 513;

    public static final int HANDLER_QINGBACHUCHONGDIANQI = 512;

    public static final int HANDLER_DAIZHESHIZHICHARU = 511;

    public static final int HANDLER_SHIZHIYISHIXIAO = 509;

    public static final int HANDLER_WENDUCHAOBIAO = 510;

    public static final int HANDLER_GOCHARUSHEBEI = 508;

    public static final int HANDLER_CESHICHAOSHI = 501;

    /**
     * 0 lets messages through. Any nonzero value blocks every code except TEST_RESULT_SHOW_END and
     * WAIT_USER_OVERTIME.
     */
    int toastFlag = 0;

    /**
     * Receives every translated code, so it must be non-null before any mapped message arrives.
     */
    private Handler mHandle = null;

    Context c;

    public DeviceHandler(Handler handelr, Context c) {
        this.mHandle = handelr;
        this.c = c;
    }

    /**
     * Filtering here, rather than in handleMessage, lets a blocked message return before
     * super.dispatchMessage runs. It is then dropped, not deferred: no callback or handleMessage
     * sees it.
     */
    @Override
    public void dispatchMessage(Message msg) {
        // While a toast is pending only the timeout messages get through
        if (toastFlag != 0) {
            // Only these two codes can clear the flag, so they must pass even while it is set.
            switch (msg.what) {
                case TEST_RESULT_SHOW_END:
                case WAIT_USER_OVERTIME:
                    break;

                default:
                    return;
            }
        }

        // Device status codes are forwarded as the codes the owning handler expects
        switch (msg.what) {
            // Each case sends an empty message in the target handler's own numbering. Some outputs
            // reuse this class's constant names only for their values. For example,
            // HANDLER_XTYLIANJIESHIBAI (503) goes out as VOICCHECK (100), and BATTERY_LOW (110)
            // goes out as 4.
            case WAIT_USER_INPUT:
                mHandle.sendEmptyMessage(WAIT_USER_INPUT);
                break;
            // Code 9 is forwarded unchanged.
            case 9:
                mHandle.sendEmptyMessage(9);
                break;
            case VOICCHECK:
                mHandle.sendEmptyMessage(NORMAL);
                break;
            case XTYCHECK:
                mHandle.sendEmptyMessage(NORMAL);
                break;
            case DECCONECT:
                mHandle.sendEmptyMessage(7);
                break;
            case BATTERY_LOW:
                mHandle.sendEmptyMessage(4);
                break;
            case HANDLER_WENDUCHAOBIAO:
                mHandle.sendEmptyMessage(103);
                break;
            case HANDLER_WEIZHUCESHEBEI:
                mHandle.sendEmptyMessage(50);
                break;
            case HANDLER_YIBEIBIERENBANGDING:
                mHandle.sendEmptyMessage(51);
                break;
            case HANDLER_ZHUCEHUODENGLU:
                mHandle.sendEmptyMessage(53);
                break;
            case HANDLER_WANGLUOCUOWU:
                mHandle.sendEmptyMessage(54);
                break;
            case HANDLER_BANGDINGSHIBAI:
                mHandle.sendEmptyMessage(52);
                break;
            case HANDLER_XTYLIANJIESHIBAI:
                mHandle.sendEmptyMessage(VOICCHECK);
                break;
            case HANDLER_SHEBEIYICHANG:
                mHandle.sendEmptyMessage(6);
                break;
            case HANDLER_LDODIDIANYICHANG:
                mHandle.sendEmptyMessage(8);
                break;
            case HANDLER_QINGBACHUCHONGDIANQI:
                mHandle.sendEmptyMessage(105);
                break;
            case HANDLER_DAIZHESHIZHICHARU:
                mHandle.sendEmptyMessage(XTYCHECK);
                break;
            case HANDLER_SHIZHIYISHIXIAO:
                mHandle.sendEmptyMessage(DECCONECT);
                break;
            case HANDLER_GOCHARUSHEBEI:
                mHandle.sendEmptyMessage(NORMAL);
                break;
            case HANDLER_CESHICHAOSHI:
                mHandle.sendEmptyMessage(BOOLTEST);
                break;
            // Raw codes with no named constant. DeviceUtil sends 405, which reaches the target as
            // WAIT_USER_INPUT (1).
            case 402:
                mHandle.sendEmptyMessage(106);
                break;
            case 403:
                mHandle.sendEmptyMessage(1060);
                break;
            case 405:
                mHandle.sendEmptyMessage(WAIT_USER_INPUT);
                break;
            case 502:
                mHandle.sendEmptyMessage(NORMAL);
                break;
            case INSERTPAPER:
                mHandle.sendEmptyMessage(WAIT_USER_INPUT);
                break;
            case BOOLTEST:
                mHandle.sendEmptyMessage(SHOW_RESULT);
                break;
            case TESTRUNING:
                mHandle.sendEmptyMessage(3);
                break;
            // Clears any nonzero flag, including the SHOW_RESULT flag whose delayed message this
            // usually is.
            case TEST_RESULT_SHOW_END:
                if (toastFlag != 0) {
                    toastFlag = 0;
                }
                break;
            case WAIT_USER_OVERTIME:
                // Clears only a flag of 1. A flag of SHOW_RESULT (2) stays set until
                // TEST_RESULT_SHOW_END arrives.
                if (toastFlag == 1) {
                    toastFlag = 0;
                }
                break;

            // Unmapped codes send nothing onward but still reach super.dispatchMessage below.
            default:
                break;
        }
        super.dispatchMessage(msg);
    }

    /**
     * If the lookup throws, for example for an id with no string resource, it logs and returns "",
     * so callers always get a non-null string.
     */
    public String getToast(int id) {
        String title = "";
        try {
            title = c.getResources().getString(id);
        } catch (Exception e) {
            Logger.log("未知id");
        }
        return title;
    }

    /**
     * Only SHOW_RESULT schedules its own clearing message. Any other nonzero value stays set until
     * a timeout message clears it or setToastFlag(0) is called. Calling with SHOW_RESULT twice
     * queues two end messages, and the first one clears the flag.
     */
    public void setToastFlag(int flag) {
        toastFlag = flag;
        if (SHOW_RESULT == flag) {
            sendEmptyMessageDelayed(TEST_RESULT_SHOW_END,
                    TEST_RESULT_SHOW_TIME);
        }
    }
}
