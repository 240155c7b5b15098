// Stands in for the Baidu map SDK's BitmapDescriptor: a marker icon (the stand-in draws none; it keeps the words the icon shows).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final String text;

	BitmapDescriptor(String text) {
		this.text = text;
	}

	/** The words the icon shows, for a run to print. */
	public String getText() {
		return text;
	}
}
