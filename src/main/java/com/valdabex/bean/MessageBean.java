/*
 * Read-only message record holding date, title, content and type as strings; the class has no
 * setters.
 */
package com.valdabex.bean;

/**
 * 消息：日期、标题、内容、类型
 */
public class MessageBean {
	private String date;
	private String title;
	private String content;
	private String type;

	public String getDate() {
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}
}
