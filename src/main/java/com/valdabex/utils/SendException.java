/*
 * Checked exception whose message is passed straight to Exception.
 */
package com.valdabex.utils;

public class SendException extends Exception {

	public SendException(String msg) {
		super(msg); 
	}

}
