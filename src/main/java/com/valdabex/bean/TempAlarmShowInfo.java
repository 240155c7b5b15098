/*
 * Plain holder for one alarm event's time, detail text and type tag. All three are strings, so tag
 * codes compare as text.
 */
package com.valdabex.bean;

/**
 * 告警过程中的一个事件：时间、说明、类型（1产生 2恢复 3确认）
 */
public class TempAlarmShowInfo {
	private String time;
	private String detail;
	private String tag;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
