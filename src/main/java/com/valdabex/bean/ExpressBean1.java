/*
 * Holds the same express fields as ExpressBean without qrCode and type, and makes them Parcelable
 * so Android can pass instances between components. writeToParcel flattens the eleven strings in a
 * fixed sequence, and CREATOR.createFromParcel reads them back into a fresh instance through the
 * setters, so those two sequences must change together. describeContents reports no special
 * contents.
 */
package com.valdabex.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpressBean1 implements Parcelable {

	/**
	 * Parcelable requires this public static field; the framework finds it by the name CREATOR
	 * when unparcelling.
	 */
	public static final Creator<ExpressBean1> CREATOR = new Creator<ExpressBean1>() {
		@Override
		public ExpressBean1 createFromParcel(Parcel source) {
			ExpressBean1 bean_info = new ExpressBean1();
			// Reads follow the write order exactly; swapping any two lines would silently move
			// values, for example addr would receive the pickupPhone string.
			bean_info.setStationNo(source.readString());
			bean_info.setStationName(source.readString());
			bean_info.setChestNo(source.readString());
			bean_info.setBoxNo(source.readString());
			bean_info.setOrderNo(source.readString());
			bean_info.setObjectCode(source.readString());
			bean_info.setAddr(source.readString());
			bean_info.setPickupPhone(source.readString());
			bean_info.setCouriers(source.readString());
			bean_info.setCorporation(source.readString());
			bean_info.setCouriersPhone(source.readString());
			return bean_info;
		}

		@Override
		public ExpressBean1[] newArray(int size) {
			return new ExpressBean1[size];
		}
	};
	private String stationNo;
	private String stationName;
	private String chestNo;
	private String boxNo;
	private String orderNo;
	private String objectCode;
	private String couriers;
	private String corporation;
	private String couriersPhone;
	private String addr;
	private String pickupPhone;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPickupPhone() {
		return pickupPhone;
	}

	public void setPickupPhone(String pickupPhone) {
		this.pickupPhone = pickupPhone;
	}

	public String getCouriersPhone() {
		return couriersPhone;
	}

	public void setCouriersPhone(String couriersPhone) {
		this.couriersPhone = couriersPhone;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public String getCouriers() {
		return couriers;
	}

	public void setCouriers(String couriers) {
		this.couriers = couriers;
	}

	/**
	 * createFromParcel uses this no-argument constructor before it fills the fields through the
	 * setters.
	 */
	public ExpressBean1() {
		super();
	}

	/**
	 * Parameters run couriers, couriersPhone, corporation, addr, pickupPhone, which differs from
	 * both field order and parcel order; the eighth argument becomes couriersPhone and the ninth
	 * becomes corporation.
	 */
	public ExpressBean1(String stationNo, String stationName, String chestNo,
						String boxNo, String orderNo, String objectCode,
						String couriers, String couriersPhone, String corporation,
						String addr, String pickupPhone) {
		super();
		this.stationNo = stationNo;
		this.stationName = stationName;
		this.chestNo = chestNo;
		this.boxNo = boxNo;
		this.orderNo = orderNo;
		this.objectCode = objectCode;
		this.couriers = couriers;
		this.corporation = corporation;
		this.couriersPhone = couriersPhone;
		this.addr = addr;
		this.pickupPhone = pickupPhone;
	}

	public String getStationNo() {
		return stationNo;
	}

	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getChestNo() {
		return chestNo;
	}

	public void setChestNo(String chestNo) {
		this.chestNo = chestNo;
	}

	public String getBoxNo() {
		return boxNo;
	}

	public void setBoxNo(String boxNo) {
		this.boxNo = boxNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getObjectCode() {
		return objectCode;
	}

	public void setObjectCode(String objectCode) {
		this.objectCode = objectCode;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * flags is ignored; writeString also records null strings, so they read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All eleven fields are written, in the order createFromParcel reads them.
		dest.writeString(this.stationNo);
		dest.writeString(this.stationName);
		dest.writeString(this.chestNo);
		dest.writeString(this.boxNo);
		dest.writeString(this.orderNo);
		dest.writeString(this.objectCode);
		dest.writeString(this.addr);
		dest.writeString(this.pickupPhone);
		dest.writeString(this.couriers);
		dest.writeString(this.corporation);
		dest.writeString(this.couriersPhone);
	}
}
