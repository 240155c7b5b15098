package com.valdabex.utils;

public class test {
	
	
	public static void main(String[] args) {
		int dd=1000000;
		byte[] kk=DataConverter.numberToByte(dd, 4);
		String aa=new String(kk );
		// parseInt throws NumberFormatException unless the decoded text is a plain decimal number.
		int cc=Integer.parseInt(aa);
		System.out.print(cc+"");
	}

}
