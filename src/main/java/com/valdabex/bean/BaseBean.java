/*
 * Supplies errorCode and errorMsg, which ApiKey and RequestUser inherit by extending it.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class BaseBean {

	@Expose
	public String errorCode;
	
	@Expose
	public String errorMsg;
}
