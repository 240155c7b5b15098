/*
 * Callback pair for a device-authorisation request: a list of UserDeviceAuth results, or an error
 * message.
 */
package com.valdabex.listeners;

import com.valdabex.bean.UserDeviceAuth;

import java.util.List;

public interface DeviceAuthListener {
	/**
	 * 成功
	 */
	public void successs(List<UserDeviceAuth> userDeviceAuths);

	/**
	 * 失败
	 */
	public void error(String message);

}
