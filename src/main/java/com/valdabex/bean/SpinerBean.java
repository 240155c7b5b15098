/*
 * Holds the text of one dropdown item, which SpinerPopDeviceListWindow reads back.
 */
package com.valdabex.bean;

/**
 * 下拉框的一项
 */
public class SpinerBean {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
