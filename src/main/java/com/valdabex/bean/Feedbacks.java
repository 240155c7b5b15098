/*
 * One feedback entry: user serial and name, company name, context text and timeStamp.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class Feedbacks {

	@Expose
	public int userSN;
	
	@Expose
	public String userName;
	
	@Expose
	public String companyName;
	
	@Expose
	public String context;
	
	@Expose
	public String timeStamp;
}
