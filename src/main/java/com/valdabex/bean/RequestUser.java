/*
 * Request fields for user id, admin name, password, company id and company name, plus the
 * inherited error fields.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class RequestUser extends BaseBean {

	@Expose
	public String userId;
	
	@Expose
	public String adminName;
	
	@Expose
	public String password;
	
	@Expose
	public String companyId;
	
	@Expose
	public String companyName;
}
