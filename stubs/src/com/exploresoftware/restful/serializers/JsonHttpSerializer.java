// Stands in for com.exploresoftware.restful's JsonHttpSerializer: bodies to and from plain Gson JSON.
package com.exploresoftware.restful.serializers;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonHttpSerializer {
	private final Gson gson = new Gson();

	public String serialize(Object data) {
		return gson.toJson(data);
	}

	/** Void answers carry nothing. */
	public Object deserialize(String text, Type type) {
		return type == Void.class ? null : gson.fromJson(text, type);
	}
}
