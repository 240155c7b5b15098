/*
 * Gives access to app settings: the service URL from SystemUtil, the installed version name, the
 * phone's subscriber and device ids, and fixed constants for the certificate asset path and the
 * auth code. getInstance builds a new object on every call. Each object holds only the application
 * context, so no activity is retained.
 */
package com.valdabex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 应用配置：服务地址、版本号、设备标识、证书路径、授权码
 */
public class Config {

	/** 公钥证书（assets下的路径） */
	private static final String CERT_PATH = "cer/pubkey.cer";
	/** 报文授权码 */
	private static final String AUTH_CODE = "X01_CENTERM";

	private Context context;

	private Config(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Config getInstance(Context context) {
		return new Config(context);
	}

	public String getUrl() {
		return SystemUtil.serviceUrl();
	}

	public String getVersion() {
		try {
			// Returns an empty string if the package manager cannot find this app's own package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 取不到时为空串 */
	public String getImsi() {
		String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		return imsi == null ? "" : imsi;
	}

	/** 取不到时为空串 */
	public String getImei() {
		String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return imei == null ? "" : imei;
	}

	public static String getCertPath() {
		return CERT_PATH;
	}

	public static String getAuthCode() {
		return AUTH_CODE;
	}
}
