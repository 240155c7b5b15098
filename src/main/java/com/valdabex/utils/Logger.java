/*
 * Writes log lines to the Android log under one tag and to text files through Util, with the
 * current time in Util's default format prefixed to each line. logger(String) writes to a day file
 * named yyyyMMdd.txt on a new thread for each call, while loggerException appends to error.txt on
 * the caller's thread. The exception overloads turn a stack trace into text and send it down both
 * paths.
 */
package com.valdabex.utils;

import android.util.Log;

import com.valdabex.ValdaBexApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

	/**
	 * 日志的标签
	 */
	public static final String TAG = "com.valdabex";

	/**
	 * 记录错误信息
	 * @param msg
	 */
	public static void logger(String msg) {
	
			try {
				Log.i(TAG,Util.getDay(Util.defaultDayFormat)+"::"+msg);
				// Each message gets its own thread, so the file write does not block the caller.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Util.writeFileToSD(ValdaBexApplication
									.getInstance().getContext(),
									Util.getDay("yyyyMMdd")+".txt", Util.getDay(Util.defaultDayFormat)+"::"+msg+"\r\n");
						} catch (Exception e1) {
						}
						
					}
				}).start();
			} catch (Exception e2) { 
				e2.printStackTrace();
			}
			
	}
	
	/**
	 * 记录错误信息
	 * @param msg
	 */
	public static void loggerException(String msg) {
		
			Log.i(TAG,Util.getDay(Util.defaultDayFormat)+"::"+msg);
			Util.writeExceptionFileToSD(ValdaBexApplication.getInstance()
					.getContext(), "error.txt", Util.getDay(Util.defaultDayFormat)+"::"+msg+"\r\n");
	}

	public static void logger(Exception e) {
		// The trace goes to the day file and to error.txt, and is then printed to standard error
		// as well.
		String info = "----------Exception-----------\r\n"+getException(e);
		logger(info);
		loggerException(info);
		e.printStackTrace();
	}
	public static void logger(Throwable e) {
		String info = "-----------程序发生严重异常-----------\r\n"+getThrowableInfo(e);
		logger(info);
		loggerException(info);
		sendMsg(info);
		e.printStackTrace();
	}
	public static void sendMsg(String info){
	}
	private static String getThrowableInfo(Throwable ex){ 
		// Printing the trace into a PrintWriter over a StringWriter captures the whole trace,
		// including causes, as one string.
		StringWriter stringWriter = new StringWriter();
		try {
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			 
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		return stringWriter.toString(); 
		 } 
	private static String getException(Exception ex){ 
		StringWriter stringWriter = new StringWriter();
		try {
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			 
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		return stringWriter.toString(); 
		 } 
}
