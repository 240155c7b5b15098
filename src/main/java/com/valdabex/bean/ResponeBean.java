/*
 * Response wrapper with data and secData strings; version defaults to V1.0.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class ResponeBean {

    @Expose
    public String data;

    @Expose
    public String secData;

    @Expose
    public String version = "V1.0";
}
