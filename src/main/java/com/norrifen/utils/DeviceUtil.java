/*
 * Decodes the status word from an audio-jack device into a yes or no for a test strip or card,
 * sending a DeviceHandler code for the first problem found. isPassOrTest and isTestPaper test bit
 * masks in a fixed order, so the earliest matching fault decides the message. Both share
 * Constants.powerLowCount, which reports low battery only on the third low reading. Both also read
 * BaseActivity.isInsert. Every outgoing code goes to the passed DeviceHandler, which translates it
 * for the screen's handler.
 */
package com.norrifen.utils;

import android.os.Handler;
import android.util.Log;

import com.sample.audiodevice.AudioDeviceInstance;
import com.norrifen.activity.base.BaseActivity;

public class DeviceUtil {
    public static final String TAG = DeviceUtil.class.getName();

    public static final boolean DEBUG = false;

    /**
     * 接口方法,是否是合法试纸
     */
    public static boolean isPassOrTest(AudioDeviceInstance mInstance,
            DeviceHandler ToastHandler, Handler actHandler,
            boolean isShowMessage, int historyStatus) {

        boolean isExcuted = false;

        // A status of 0x8000 (32768) or 0 skips every check, and the method returns false.
        if (historyStatus != 32768 && historyStatus != 0) {
            // 是否欠压
            if ((historyStatus & 0x6000) == 0) {
                Constants.powerLowCount++;
                if (Constants.powerLowCount > 2) {
                    ToastHandler.sendEmptyMessage(DeviceHandler.BATTERY_LOW);

                    Constants.powerLowCount = 0;

                    return false;
                }
            } else { // 电池电量正常

                // 是否设备异常
                if ((historyStatus & 0x1000) != 0) {

                    ToastHandler
                            .sendEmptyMessage(DeviceHandler.HANDLER_SHEBEIYICHANG);
                    return false;

                }
                // 是否温度超标
                if ((historyStatus & 0x200) != 0) {
                    ToastHandler
                            .sendEmptyMessage(DeviceHandler.HANDLER_WENDUCHAOBIAO);
                    return false;
                }
                if ((historyStatus & 0x40) != 0) {
                    ToastHandler
                            .sendEmptyMessage(DeviceHandler.HANDLER_LDODIDIANYICHANG);
                    return false;
                }
                if ((historyStatus & 0x80) != 0) {
                    ToastHandler
                            .sendEmptyMessage(DeviceHandler.HANDLER_DAIZHESHIZHICHARU);
                    return false;
                }
                // A clear 0x08 bit sends 405, which DeviceHandler forwards as WAIT_USER_INPUT.
                if ((historyStatus & 0x08) == 0) {
                    ToastHandler
                            .sendEmptyMessage(405);
                    return false;
                }
                // 试纸是否已失效
                if ((historyStatus & 0x100) != 0) {
                    ToastHandler
                            .sendEmptyMessage(DeviceHandler.HANDLER_SHIZHIYISHIXIAO);
                    return false;
                }
            }

            // Reached with normal voltage only when every check above passed, or on a low-voltage
            // reading below the count limit. Example: 0x6008 has voltage bits set, no fault bits,
            // and 0x08 set, so it returns true. Example: 0x0010 on a first low reading gives count
            // 1, is not valid because 0x08 is clear, and sends 405 only if isInsert and
            // isShowMessage are both true.
            if ((historyStatus & 0x1300) == 0 && (historyStatus & 0x18) == 0) {
                ToastHandler
                        .sendEmptyMessage(405);
            } else if ((historyStatus & 0x08) > 0 && (historyStatus & 0x1300) == 0) {
                // 试纸合法
                isExcuted = true;
            } else if (BaseActivity.isInsert & isShowMessage) {
                ToastHandler
                        .sendEmptyMessage(405);
            }

        }

        return isExcuted;

    }

    /**
     * 接口方法,是否是卡片
     */
    public static boolean isPassCard(AudioDeviceInstance mInstance,

    int historyStatus1

    ) {

        // True when bit 0x10 is set. For example, 0x6010 gives true and 0x6008 gives false.
        return (historyStatus1 & 0x10) > 0;

    }

    /**
     * 接口方法,用户是否插入
     */
    public static boolean isTestPaper(AudioDeviceInstance mInstance,
            DeviceHandler ToastHandler, Handler actHandler,
            boolean isShowMessage, int historyStatus2) {

        boolean isExcuted = false;
        // Without an inserted strip, the result is false and the status is not examined.
        if (!BaseActivity.isInsert) {
            isExcuted = false;
        } else {
            // Unlike isPassOrTest, 0x8000 and 0 count as a valid strip here.
            if (historyStatus2 == 32768 || historyStatus2 == 0) {

                isExcuted = true;
            } else {
                // The 0x100 and 0x200 branches send a message only when isShowMessage is set, and
                // they do not return. The final check then rejects them, because both bits are
                // inside the 0x1300 mask. The 0x80 branch always sends its message and returns
                // false.
                if ((historyStatus2 & 0x100) != 0) {
                    if (isShowMessage) {
                        ToastHandler.sendEmptyMessage(DeviceHandler.HANDLER_SHIZHIYISHIXIAO);
                    }

                } else if ((historyStatus2 & 0x200) != 0) {
                    if (isShowMessage) {
                        ToastHandler.sendEmptyMessage(DeviceHandler.HANDLER_WENDUCHAOBIAO);
                    }

                } else if ((historyStatus2 & 0x80) != 0) {
                    ToastHandler
                            .sendEmptyMessage(DeviceHandler.HANDLER_DAIZHESHIZHICHARU);
                    return false;
                } else {

                    // 是否欠压
                    if ((historyStatus2 & 0x6000) == 0) {

                        Constants.powerLowCount++;
                        Log.i(TAG, "===2===" + Constants.powerLowCount);
                        if (Constants.powerLowCount > 2) {
                            ToastHandler
                                    .sendEmptyMessage(DeviceHandler.BATTERY_LOW);
                            Constants.powerLowCount = 0;
                            return false;
                        }
                    } else {
                        // 是否异常

                        if ((historyStatus2 & 0x40) != 0) {
                            ToastHandler
                                    .sendEmptyMessage(DeviceHandler.HANDLER_LDODIDIANYICHANG);
                            return false;
                        }
                    }
                }

                // 0x1300 is 0x1000, 0x200 and 0x100 combined. So a strip is valid only with 0x08
                // set and none of those three fault bits set. For example, 0x6008 passes and
                // 0x6208 does not.
                if ((historyStatus2 & 0x08) > 0
                        && (historyStatus2 & 0x1300) == 0) {

                    // 试纸合法
                    isExcuted = true;

                } else if (BaseActivity.isInsert & isShowMessage) {
                    ToastHandler
                            .sendEmptyMessage(405);
                }
            }
        }

        return isExcuted;

    }

    /**
     * DEBUG is a false compile-time constant, so this prints nothing unless that constant is
     * changed.
     */
    public static void showlog(String loginfo) {
        if (DEBUG) {
            Log.i(TAG, loginfo);
        }
    }
}
