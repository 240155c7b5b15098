/*
 * Exposed message record holding related and recipient identifiers, type, title, content, send
 * time, status and read time, with times and status kept as strings.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class UserMessageBean {
	@Expose
	public int sn;
	
	@Expose
	public String relatedSn;
	@Expose
	public String notifyUserSn;
	@Expose
	public int messagesType; 
	@Expose
	public String messagesTitle;
	@Expose
	public String messagesContent;
	@Expose
	public String messagesTime;
	@Expose
	public String status;
	@Expose
	public String readTime;
}
