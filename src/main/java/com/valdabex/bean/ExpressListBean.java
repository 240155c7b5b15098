/*
 * Wraps a list of ExpressBean so the whole list travels as one Serializable object.
 */
package com.valdabex.bean;

import java.io.Serializable;
import java.util.List;

public class ExpressListBean implements Serializable {
    private static final long serialVersionUID = 6483377773395252182L;
    /**
     * getExpressBeans returns null, not an empty list, until setExpressBeans runs.
     */
    private List<ExpressBean> expressBeans;

    public List<ExpressBean> getExpressBeans() {
        return expressBeans;
    }

    public void setExpressBeans(List<ExpressBean> expressBeans) {
        this.expressBeans = expressBeans;
    }
}
