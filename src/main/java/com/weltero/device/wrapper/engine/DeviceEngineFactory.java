/*
 * Maps a device type code to an engine: 0 returns an AudioDeviceEngine bound to the given context,
 * and any other type returns null.
 */
package com.weltero.device.wrapper.engine;

import android.content.Context;

import com.weltero.device.wrapper.engine.audio.AudioDeviceEngine;

public class DeviceEngineFactory {

    public static DeviceEngine getDeviceEngine(Context context, int deviceType){
        DeviceEngine engine = null;
        switch (deviceType){
            case 0:
                engine = new AudioDeviceEngine(context);
            default:
        }
        return engine;
    }
}
