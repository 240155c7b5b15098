/*
 * A message for notifyUserSn with relatedSn, title, time, content, type, readTime and status,
 * stored in table DeviceMessage keyed by sn.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;
import com.landicorp.android.actsoul.annotation.DBTableInfo;

import java.io.Serializable;

@DBTableInfo(name = "DeviceMessage", primaryKey = "sn")
public class DeviceMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	@Expose
	public int sn;
	
	@Expose
	public int notifyUserSn;
	
	@Expose
	public int relatedSn;
	
	@Expose
	public String messagesTitle;
	
	@Expose
	public String messagesTime;
	
	/**
	 * messagesContent, readTime and status start as empty strings, so on a new instance they read
	 * "" rather than null.
	 */
	@Expose
	public String messagesContent = "";
	
	@Expose
	public int messagesType;
	
	@Expose
	public String readTime = "";
	
	@Expose
	public String status = "";
}
