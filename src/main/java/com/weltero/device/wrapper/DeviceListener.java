/*
 * Receives each DeviceResult that DeviceServer.setResult hands out.
 */
package com.weltero.device.wrapper;

public abstract class DeviceListener {

	public abstract void setResult(DeviceResult result);

}
