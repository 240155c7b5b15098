/*
 * Holds app-wide constants and lookup tables as public static fields. These include broadcast
 * action strings, request and result codes, role and type codes, the server base URL, storage
 * paths, and HashMaps that turn numeric codes or field names into Chinese display labels. Several
 * maps are empty at class load. All of the maps are plain HashMaps shared by every caller, not
 * final and not read-only, with no synchronisation.
 */
package com.valdabex.utils;

import android.os.Environment;

import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.Location;
import com.valdabex.bean.Ternimal;

import java.util.HashMap;
import java.util.Map;

public class Contants {

	/**
	 * Broadcast action strings; the sender and the receiver must use the same constant for an
	 * Intent to match.
	 */
	public static final String BROCAST_JPUSH_UI = "com.centerm.ctbox.jpush";

	public static final String BROCAST_UPDATE_EXPRESS = "com.centerm.ctbox.update_express";

	public static final String BROCAST_UPDATE_ZONEUSER = "com.valdabex.update.zoneuser";

	public static final String BROCAST_DELETE_ZONEUSER = "com.valdabex.delete.zoneuser";
	
	public static final String BROCAST_UPDATE_ALARM = "com.valdabex.update.alarm";
	
	public static final String BROCAST_DELETE_DEVICE = "com.valdabex.delete.device";
	
	public static final String BROCAST_UPDATE_ATTENTION = "com.valdabex.update.ATTENTION";
	
	public static final String BROCAST_UPDATE_CLOCK = "com.valdabex.update.CLOCK";

	public static final String BROCAST_UPDATE_CURRENT_EXPRESS = "com.centerm.ctbox.update_current_express";

	public static final String BROCAST_UPDATE_HISTORY_EXPRESS = "com.centerm.ctbox.update_history_express";

	public static final String BROCAST_UPDATE_OVERDUE_EXPRESS = "com.centerm.ctbox.update_overdue_express";

	public static final String BROCAST_KILL_ACTIVITY = "com.centerm.ctbox.kill_activity";

	public static final String ACTION_CURRENT_EXPRESS = "com.action.current.express";

	public static final String ACTION_HISTORY_EXPRESS = "com.action.history.express";

	public static final String ACTION_OVERDUE_EXPRESS = "com.action.overdue.express";

	public static final String FIRST_LAUNCHER = "FIRST_LAUNCHER";

	/**
	 * Message categories are strings, so compare them with equals rather than ==.
	 */
	public static final String USER_MESSAGE = "0";// 用户消息

	public static final String SYSTEM_MESSAGE = "1";// 系统消息

	/**
	 * In each of these arrays, element i holds i itself, or its two-digit or one-based string
	 * form, so an index and its value stay in step.
	 */
	public static final int[] MESSAGE_STATUS = { 0, 1, 2 };

	public static final int[] MESSAGE_TYPE = { 0, 1, 2 };

	public static final int[] MESSAGE_NUM_TYPE = { 0, 1, 2 };

	public static final String[] EXPRESS_INFO_TYPE = { "00", "01", "02" };

	public static final String[] EXPRESS_BOX_TYPE = { "1", "2", "3" };

	public static final String[] AD_TYPE = { "00", "01" };

	/**
	 * Role codes are two-character strings, so "01" and "1" are different codes.
	 */
	public static final String ROLES_ADMIN = "01";

	public static final String ROLES_USER = "00";

	public static final String ROLES_EXPRESS = "02";

	public static final int RESPONE_CODE = 2;
	public static final int REQUEST_ERROR_CODE = 3;
	public static final int REQUEST_CODE_CAMERA = 4;
	public static final int REQUEST_CODE_IMAGES = 5;

	public static final int REQUEST_CODE_UPDATE_USER_INFO = 6;
	public static final int RESPONE_CODE_UPDATE_USER_INFO = 7;
	
	public static final int REQUEST_CODE_ALARM = 8;
	public static final int RESPONE_CODE_UPDATE_ALARM_INFO = 9;


	/**
	 * Values in this block are not all distinct: 8 and 9 each appear under several names. A result
	 * code is therefore only meaningful together with the request that produced it.
	 */
	public static final int REQUEST_CODE = 1;
	public static final int RESPONE_ADD_ZONE = 9;
	public static final int RESPONE_DELETE_ZONE = 8;
	public static final int RESPONE_ADD_USER = 9;
	public static final int RESPONE_DELETE_USER = 8;
	public static final int RESPONE_CODE_COLCK = 10;
	
	/**
	 * Add and delete outcomes use 13 to 16, which are kept apart from the codes above.
	 */
	public static final int ADD_SUCESS = 13;
	public static final int ADD_FAILED = 14;
	
	public static final int DELETE_SUCESS = 15;
	public static final int DELETE_FAILED = 16;

	/**
	 * Base address for server calls; it ends with a slash so relative paths can be appended
	 * directly.
	 */
	public static final String ROOT_URL = "http://203.0.113.10:8080/valdabex-server/v1/";
	/**
	 * Evaluated once when the class loads, using the external storage directory at that moment.
	 */
	public static final String ROOT_PATH = Environment
			.getExternalStorageDirectory()
			+ "/valdabex";

	/**
	 * Ends with a slash so a file name can be appended.
	 */
	public static final String LOG_PATH = ROOT_PATH + "/log/";
	
	/**
	 * Double-brace initialisation: each filled map here is an anonymous HashMap subclass whose
	 * instance initialiser runs the put calls.
	 */
	public static Map<Integer,String> ROLE_MAG_SHOW = new HashMap<Integer,String>(){
		{
			// Display labels for four role levels: system administrator, enterprise administrator,
			// administrator, ordinary user.
			put(1, "系统管理员");
			put(2, "企业管理员");
			put(3, "管理员");
			put(4, "普通用户");
		}
	};
	
	//权限映射表
	public static Map<Integer,String> ROLE_MAG = new HashMap<Integer,String>(){
		{
			// Only two levels here, so key 1 means administrator and key 2 means ordinary user,
			// unlike ROLE_MAG_SHOW where 2 is enterprise administrator.
			put(1, "管理员");
			put(2, "普通用户");
		}
	};
	
	/**
	 * 设备类型
	 */
	public static Map<Integer,String> DEVICE_TYPE = new HashMap<Integer,String>();
	/**
	 * Both DEVICE_TYPE and this map are empty at class load; this one is keyed by name, while
	 * DEVICE_TYPE is keyed by number.
	 */
	public static Map<String,Integer> DEVICE_TYPE_MAP = new HashMap<String,Integer>();
	
	/**
	 * 告警等级映射表
	 */
	public static Map<Integer,String> ALARM_LEVEL = new HashMap<Integer,String>(){
		{
			// Alarm levels 1 to 3 are urgent, general and notice; any other level has no entry, so
			// get returns null.
			put(1, "紧急");
			put(2, "一般");
			put(3, "提示");
		}
	};
	/**
	 * 告警类型映射表
	 */
	public static Map<Integer,String> ALARM_TYPE = new HashMap<Integer,String>();
	/**
	 * 告警状态映射表
	 */
	public static Map<Integer,String> ALARM_STATUS = new HashMap<Integer,String>(){
		{
			// Alarm states: newly raised, recovered, confirmed.
			put(1, "新产生");
			put(2, "已恢复");
			put(3, "已确认");
		}
	};
	
	/**
	 * 分组映射表
	 */
	public static Map<Integer,String> ZONE_MAP = new HashMap<Integer,String>();
	
	//设备name转换
	public static Map<String,String> DEVICE_BEAN_MAP = new HashMap<String,String>(){
		{
			// Maps device bean field names to display labels, for example "sn" to the label for
			// device serial number.
			put("sn", "设备序列号");
			put("name", "设备名称");
			put("typeName", "设备类型");
			put("status", "设备状态");
			put("rtuName", "所属终端");
			put("zoneName", "所属分组");
			put("location", "设备位置");
		}
	};
	
	/**
	 * 设备状态映射表
	 */
	public static Map<Integer,String> DEVICE_STATUS = new HashMap<Integer,String>(){
		{
			// Device states 0 to 2: normal, alarm, offline.
			put(0, "正常");
			put(1, "告警");
			put(2, "掉线");
		}
	};
	
	/**
	 * 设备属性映射表
	 */
	public static Map<Integer,String> DEVICE_ATTR = new HashMap<Integer,String>(){
		{
			// Holds the same three entries as DEVICE_STATUS.
			put(0, "正常");
			put(1, "告警");
			put(2, "掉线");
		}
	};
	
	/**
	 * Groups UPS reading names into four sections: input, output, battery and other. A reading
	 * name that is not listed returns null from get.
	 */
	public static Map<String,String> UpsDataGroupMap = new HashMap<String,String>(){
		// The only filled map in this class that declares serialVersionUID for its anonymous
		// subclass.
		private static final long serialVersionUID = 1L;

		{
			// Keys must match reading names exactly, including the phase suffix A, B or C.
			put("输入电压", "输入");
			put("输入电压A", "输入");
			put("输入电压B", "输入");
			put("输入电压C", "输入");
			
			put("输入负载A", "输入");
			put("输入负载B", "输入");
			put("输入负载C", "输入");
			
			put("输入频率", "输入");
			
			put("输出电压", "输出");
			put("输出电压A", "输出");
			put("输出电压B", "输出");
			put("输出电压C", "输出");
			
			
			put("输出负载", "输出");
			put("负载电流", "输出");
			put("输出负载A", "输出");
			put("输出负载B", "输出");
			put("输出负载C", "输出");
			put("输出频率", "输出");
			
			put("正电池电压", "电池");
			put("负电池电压", "电池");
			
			put("正电池电流", "电池");
			put("负电池电流", "电池");
			put("电池后备时间", "电池");
			put("电池容量率", "电池");
			
			put("机内温度", "其它");
			put("环境温度", "其它");
		}
	};

	
	/**
	 * 终端位置映射表
	 */
	public static Map<Integer,Location> RTU_LOCATION_MAP = new HashMap<Integer,Location>();
	/**
	 * 设备映射表
	 */
	public static Map<Integer,String> DEVICE_NAME_MAP = new HashMap<Integer,String>();
	/**
	 *  设备序列号映射表
	 */
	public static Map<Integer,Device> DEVICE_SN_MAP = new HashMap<Integer,Device>();
	/**
	 * 设备名称映射
	 */
	public static Map<String,Device> DEVICE_NA_MAP = new HashMap<String,Device>();
	
	/**
	 * 设备与终端映射表
	 */
	public static Map<Integer,Integer> DEVICE_RTU_MAP = new HashMap<Integer,Integer>();
	
	/**
	 * 设备与区域映射表
	 */
	public static Map<Integer,Integer> DEVICE_ZONE_MAP = new HashMap<Integer,Integer>();
	
	
	/**
	 * This map and the maps below it are empty at class load.
	 */
	public static Map<Integer,String> RTU_NAME = new HashMap<Integer,String>();
	
	public static Map<String,Integer> ZONE_NAME_SN = new HashMap<String,Integer>();

	public static Map<String,Integer> USER_SN_MAP = new HashMap<String,Integer>();
	public static Map<Integer,Integer> USER_SN_ROLE_MAP = new HashMap<Integer,Integer>();
	
	
	/**
	 * 	告警信息
	 */
	public static Map<Integer,DeviceAlarm> DEVICE_ALARM_MAP = new HashMap<Integer,DeviceAlarm>();
	
	/**
	 * 	时钟信息
	 */
	public static Map<Integer,Integer> DEVICE_CLOCK = new HashMap<Integer,Integer>();
	
	/**
	 * 	终端信息
	 */
	public static Map<Integer,Ternimal> RTU_MAP = new HashMap<Integer,Ternimal>();
	/**
	 * 	终端类型
	 */
	public static Map<Integer,String> RTU_TYPE = new HashMap<Integer,String>();
	/**
	 * 	终端名称类型
	 */
	public static Map<String,Integer> RTU_NAME_TYPE = new HashMap<String,Integer>();
	
}
