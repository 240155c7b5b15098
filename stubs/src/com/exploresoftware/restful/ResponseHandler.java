// Stands in for com.exploresoftware.restful's ResponseHandler: the callbacks of one request, T being the answer's type.
package com.exploresoftware.restful;

public abstract class ResponseHandler<T> {
	public void success(T data, HttpResponse response) {
	}

	public void error(String message, HttpResponse response) {
	}

	public void failure(NetworkError error) {
	}

	public void complete() {
	}
}
