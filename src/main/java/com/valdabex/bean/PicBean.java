/*
 * Pairs an image file path with a Bitmap; with the empty constructor both stay null until set.
 */
package com.valdabex.bean;

import android.graphics.Bitmap;

public class PicBean {
    private String filePath;
    private Bitmap picData;

    public PicBean() {
    }

    /**
     * Stores the given Bitmap reference as is, so recycling that Bitmap elsewhere also affects
     * this bean.
     */
    public PicBean(String filePath, Bitmap picData) {
        this.filePath = filePath;
        this.picData = picData;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Bitmap getPicData() {
        return picData;
    }

    public void setPicData(Bitmap picData) {
        this.picData = picData;
    }


}
