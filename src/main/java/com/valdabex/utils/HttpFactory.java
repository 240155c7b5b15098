/*
 * Builds a new Http object on every call, regardless of the context passed.
 */
package com.valdabex.utils;

import android.content.Context;

import com.exploresoftware.restful.Http;

public class HttpFactory {

	/**
	 * 每次请求一个新的Http
	 */
	public static Http create(Context context) {
		return new Http();
	}
}
