/*
 * Carries an API key and its expire value, plus internal userSn and role ints.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class ApiKey extends BaseBean {

	@Expose
	public String apiKey;
	
	@Expose
	public String expire;
	
	// 以下属于内部使用
	public int userSn;
	
	public int role;
}
