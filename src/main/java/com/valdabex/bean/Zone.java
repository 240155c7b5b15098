/*
 * Minimal exposed zone with only a serial number and a name.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Zone extends BaseBean implements Serializable {
			@Expose
			public int sn;
			@Expose
			public String name;
}
