/*
 * Checked exception carrying an integer error code, which the no-argument constructor leaves at
 * zero.
 */
package com.weltero.device.wrapper.exception;

public class DeviceWrapperException extends Exception{

	private static final long serialVersionUID = 4707695643457128558L;
	
	private int error;
	public static int ERROR_DEVICE_NOT_SUPPORT = 1;
	
	public DeviceWrapperException()
	{
		super();
	}
	
	public DeviceWrapperException(int error) {
		this.error = error;
	}
	
	public int getError() {
		return error;
	}
	
}
