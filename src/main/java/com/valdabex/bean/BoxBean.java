/*
 * Holds one box entry of a terminal cupboard: the smallNum, normalNum and bigNum strings, terminal
 * id, name, address, unit and cupboard numbers, and the box group code, box id and QR code. It is
 * a Serializable bean with plain getters and setters. The eight-argument constructor fills the
 * terminal and number fields, while the cupboard type, box group code, box id and QR code come
 * only through their setters.
 */
package com.valdabex.bean;

import java.io.Serializable;

public class BoxBean implements Serializable{
	/**
	 * Kept fixed so instances serialized earlier still deserialize; changing it makes those stored
	 * or sent objects unreadable.
	 */
	private static final long serialVersionUID = -9117604779131415770L;
	private String terminalCupboardType;
	private String smallNum;
	private String normalNum;
	private String bigNum;
	private String terminalId;
	private String terminalName;
	private String terminalAddr;
	private String terminalUnitNum;
	private String terminalCupboardNum;
	private String boxGroupCode;
	private String boxId;
	private String qrCode;
	/**
	 * Getters return the stored reference as is; no field is defaulted or validated anywhere in
	 * the class.
	 */
	public String getTerminalCupboardType() {
		return terminalCupboardType;
	}
	public void setTerminalCupboardType(String terminalCupboardType) {
		this.terminalCupboardType = terminalCupboardType;
	}
	public String getBoxGroupCode() {
		return boxGroupCode;
	}
	public void setBoxGroupCode(String boxGroupCode) {
		this.boxGroupCode = boxGroupCode;
	}
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public String getQrCode() {
		return qrCode;
	}
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	/**
	 * Leaves every field null; callers then fill what they need through the setters.
	 */
	public BoxBean()
	{
		super();
	}
	/**
	 * Takes the fields in declaration order, skipping terminalCupboardType; terminalCupboardType,
	 * boxGroupCode, boxId and qrCode stay null until their setters run.
	 */
	public BoxBean(String smallNum, String normalNum, String bigNum,
                   String terminalId, String terminalName, String terminalAddr,
                   String terminalUnitNum, String terminalCupboardNum) {
		super();
		this.smallNum = smallNum;
		this.normalNum = normalNum;
		this.bigNum = bigNum;
		this.terminalId = terminalId;
		this.terminalName = terminalName;
		this.terminalAddr = terminalAddr;
		this.terminalUnitNum=terminalUnitNum;
		this.terminalCupboardNum = terminalCupboardNum;
	}
	public String getSmallNum() {
		return smallNum;
	}
	public void setSmallNum(String smallNum) {
		this.smallNum = smallNum;
	}
	public String getNormalNum() {
		return normalNum;
	}
	public void setNormalNum(String normalNum) {
		this.normalNum = normalNum;
	}
	public String getBigNum() {
		return bigNum;
	}
	public void setBigNum(String bigNum) {
		this.bigNum = bigNum;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public String getTerminalName() {
		return terminalName;
	}
	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}
	public String getTerminalAddr() {
		return terminalAddr;
	}
	public void setTerminalAddr(String terminalAddr) {
		this.terminalAddr = terminalAddr;
	}
	public String getTerminalUnitNum() {
		return terminalUnitNum;
	}
	public void setTerminalUnitNum(String terminalUnitNum) {
		this.terminalUnitNum = terminalUnitNum;
	}
	public String getTerminalCupboardNum() {
		return terminalCupboardNum;
	}
	public void setTerminalCupboardNum(String terminalCupboardNum) {
		this.terminalCupboardNum = terminalCupboardNum;
	}
}
