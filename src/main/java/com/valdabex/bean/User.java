/*
 * Gson-exposed user record carrying a login name, current, old and new password fields, contact
 * details and a role code; it extends BaseBean and is serializable.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class User extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public int userSn;
	@Expose
	public String username;
	@Expose
	public String pass;
	@Expose
	public String oldPass;
	@Expose
	public String newPass;
	@Expose
	public String email;
	@Expose
	public String phone;
	@Expose
	public int role;
}
