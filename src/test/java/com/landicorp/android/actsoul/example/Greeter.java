package com.landicorp.android.actsoul.example;

/**
 * What HelloActivity asks its controller through an @Interface proxy.
 */
public interface Greeter {
	String greet(String who);
}
