// Stands in for com.exploresoftware.restful's NetworkError: a request that got no answer, with its cause.
package com.exploresoftware.restful;

public class NetworkError extends Exception {
	NetworkError(Throwable cause) {
		super(cause);
	}
}
