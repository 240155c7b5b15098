/*
 * Holds one express delivery entry: station number, name and address, chest and box numbers, order
 * number and object code, the couriers, corporation and phone fields, a QR code and a type. It is
 * a plain Serializable bean that ExpressListBean carries in lists. The eleven-argument constructor
 * fills most fields, while addr and qrCode are set only through their setters.
 */
package com.valdabex.bean;

import java.io.Serializable;

public class ExpressBean implements Serializable {
    /**
     * Keep this value unchanged while the fields stay compatible, so instances stored or sent
     * earlier still deserialize.
     */
    private static final long serialVersionUID = 5251699169728420399L;
    private String stationNo; //站点编号
    private String stationName;//站点名字
    private String chestNo; //快递柜编号
    private String boxNo; //快递箱编号
    private String orderNo; //订单号
    private String objectCode; //物品的编号
    private String couriers; //取货密码
    private String corporation; //快递公司
    private String couriersPhone; //快递物流联系方式
    private String pickupPhone; //取货员电话
    private String addr;//站点地址
    private String qrCode;
    private String type;

    /**
     * Returns null unless the constructor or setType supplied a value.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * qrCode is reached only through these accessors; no constructor sets it, and addr is the
     * same.
     */
    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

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
     * Leaves every field null, for setter-based filling.
     */
    public ExpressBean() {
    }

    /**
     * Parameter order differs from field order, because corporation comes before couriers and type
     * is last. For example, passing "A" then "B" in the seventh and eighth positions gives
     * corporation "A" and couriers "B". addr and qrCode are not parameters and stay null.
     */
    public ExpressBean(String stationNo, String stationName, String chestNo,
                       String boxNo, String orderNo, String objectCode,
                       String corporation,
                       String couriers, String couriersPhone, String pickupPhone, String type) {
        this.stationNo = stationNo;
        this.stationName = stationName;
        this.chestNo = chestNo;
        this.boxNo = boxNo;
        this.orderNo = orderNo;
        this.objectCode = objectCode;
        this.couriers = couriers;
        this.corporation = corporation;
        this.couriersPhone = couriersPhone;
        this.pickupPhone = pickupPhone;
        this.type = type;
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


}
