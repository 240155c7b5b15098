package com.valdabex.bean;

/**
 * 版本更新实体
 *
 */
public class UpdateBean {
    /**
     * 软件下载地址
     */
    public String url;
    /**
     * 更新描述
     */
    public String desc;
    /**
     * 版本号
     */

    public String version;

    /**
     * 更新标识
     */
    public String flag;


}
