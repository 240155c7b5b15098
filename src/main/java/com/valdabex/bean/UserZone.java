/*
 * Serializable user-to-zone link with owning and zone companies, an auth level and admin and owner
 * flags, all exposed to Gson except the local isopen flag.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserZone extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public int sn;
	@Expose
	public String name;
	@Expose
	public int classType;
	@Expose
	public int belongZoneSn;
	@Expose
	public int ownerUserSn;
	@Expose
	public int userCompanySn;
	@Expose
	public String userCompanyName;
	@Expose
	public int userSn;
	@Expose
	public String userName;
	@Expose
	public int zoneSn;
	@Expose
	public String zoneName;
	@Expose
	public int zoneCompanySn;
	@Expose
	public int auth;
	@Expose
	public int isAdmin;
	@Expose
	public int isOwner;
	public boolean isopen=false;
}
