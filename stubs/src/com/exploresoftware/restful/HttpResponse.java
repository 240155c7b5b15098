// Stands in for com.exploresoftware.restful's HttpResponse: the status and body text of an answer.
package com.exploresoftware.restful;

public class HttpResponse {
	private final int status;
	private final String body;

	HttpResponse(int status, String body) {
		this.status = status;
		this.body = body;
	}

	@Override
	public String toString() {
		return status + " " + body;
	}
}
