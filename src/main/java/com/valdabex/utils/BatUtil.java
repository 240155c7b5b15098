package com.valdabex.utils;

public class BatUtil {

	/**
	 * 获取电池组号
	 * 
	 * @param batBlT
	 * @return
	 */
	public static String getBatGroupNum(int batBlT) {

		return batBlT + " 组";
	}

	/**
	 * 获取电池组号
	 * 
	 * @param batBlT
	 * @return
	 */
	public static String getBatGroupNum(String batBlT) {

		return  batBlT + " 组";
	}

	/**
	 * 获取电池编号
	 * 
	 * @param batBlT
	 * @return
	 */
	public static String getBatNum(int batBlT, int batQuantity) {

		// Group 2, index 5 gives "2-5", the part that getBatNumFromName reads before "#".
		return batBlT + "-" + batQuantity;
	}

	/**
	 * 获取电池编号
	 * 
	 * @param batBlT
	 * @return
	 */
	public static String getBatNum(String batBlT, String batQuantity) {

		return batBlT + "-" + batQuantity;
	}
	
	/**
	 * 根据电池名称 电池组-电池#序号
	 * 获取电池编号
	 * 
	 * @param batName
	 * @return
	 */
	public static int getBatNumFromName(String batName) {
		// Reads the text between the first "-" and the first "#", so "2-15#3" gives 15; a missing
		// "#", a null name or non-numeric text yields 0.
		int batNum = 0;
		try {
			String batNumStr = batName.substring(batName.indexOf("-")+1, batName.indexOf("#"));
			batNum = Integer.parseInt(batNumStr);
		} catch (Exception e) {
		}
		return batNum;
		
	}
	
	
}
