/*
 * Plain holder for one configuration row, with a getter and setter for each column: an int id,
 * plus host, port, app version and app info as strings. The port is text here, so any numeric use
 * must parse it first.
 */
package com.valdabex.bean;

/**
 * 系统配置表SystemConfig的一行
 */
public class SystemConfigBean {
	private int _id;
	private String _host;
	private String _port;
	private String _appVersion;
	private String _appInfo;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_host() {
		return _host;
	}

	public void set_host(String _host) {
		this._host = _host;
	}

	public String get_port() {
		return _port;
	}

	public void set_port(String _port) {
		this._port = _port;
	}

	public String get_appVersion() {
		return _appVersion;
	}

	public void set_appVersion(String _appVersion) {
		this._appVersion = _appVersion;
	}

	public String get_appInfo() {
		return _appInfo;
	}

	public void set_appInfo(String _appInfo) {
		this._appInfo = _appInfo;
	}
}
