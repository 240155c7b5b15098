/*
 * Pairs an int count with an expressInfo string; count is 0 and expressInfo null until set.
 */
package com.valdabex.bean;

public class ExpressRespneBean {
    private int count;
    private String expressInfo;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getExpressInfo() {
        return expressInfo;
    }

    public void setExpressInfo(String expressInfo) {
        this.expressInfo = expressInfo;
    }
}
