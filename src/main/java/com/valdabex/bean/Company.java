/*
 * Company record with serial, company name, admin name, phone and password, all exposed.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class Company {

	@Expose
	public int companySn;
	
	@Expose
	public String companyName;
	
	@Expose
	public String adminName;
	
	@Expose
	public String phone;
	
	@Expose
	public String password;
}
