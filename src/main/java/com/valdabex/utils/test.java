/*
 * Runs a one-off check: turns 1000000 into a 4-byte array with DataConverter, builds a String from
 * it and prints the parsed int.
 */
package com.valdabex.utils;

public class test {
	
	
	public static void main(String[] args) {
		int number=1000000;
		byte[] bytes=DataConverter.numberToByte(number, 4);
		String text=new String(bytes );
		int parsed=Integer.parseInt(text);
		System.out.print(parsed+"");
	}

}
