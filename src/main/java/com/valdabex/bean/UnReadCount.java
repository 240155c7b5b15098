/*
 * Wraps a single exposed int count, which is 0 until set or parsed.
 */
package com.valdabex.bean;

import com.google.gson.annotations.Expose;

public class UnReadCount {

	@Expose
	public int count;
}
