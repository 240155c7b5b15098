/*
 * Static helpers for an Android app that keep login, account, location and server-address values
 * as strings in private SharedPreferences, reached through the context of the ValdaBexApplication
 * singleton. Each setter writes one key to "LOGIN_SESSION" or "HISTORY_VIEW" and commits at once,
 * and the matching getter reads it back with a default. Date helpers format or parse the current
 * or a given time in fixed patterns and work out week and month boundaries. One static waiting
 * dialog is shared by the dialog methods, which have effect only after createDialog has stored
 * one. The class also builds server URLs from the stored or default IP and port, hashes a private
 * file with MD5, and sets or cancels a repeating alarm for each device that goes to AlarmReceiver.
 */
package com.valdabex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valdabex.R;
import com.valdabex.ValdaBexApplication;
import com.valdabex.bean.DeviceClock;
import com.valdabex.recevers.AlarmReceiver;
import com.valdabex.view.CustomProcessDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SystemUtil {
	public static final String TAG = "util";
	/**
	 * The single waiting dialog used by every dialog method. createDialog replaces it, stopDialog
	 * resets it to null, and the other dialog methods do nothing while it is null.
	 */
	public static CustomProcessDialog progressDialog;
	public static String LOG_SUCCESS = "1";
	/**
	 * Shared "yyyyMMdd" formatter used by getCurrentMonday, getPreviousSunday, getMinMonthDate and
	 * getMaxMonthDate. The other date methods build a new formatter on each call.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	public Context context;
	
	public static void logger(String msg){
			Log.i(TAG, msg);
	}
	public static void showMessage(String msg){
		Toast.makeText(ValdaBexApplication.getInstance().getContext(), msg, 500).show();
	}
	
	public static void systemLog(String msg) {
	}
	
	/**
	 * 保存历史提醒条数
	 */
	public static void saveHistoryNumber(String number){
		// Kept in its own "HISTORY_VIEW" file rather than "LOGIN_SESSION". getHistoryNumber reads
		// the same file and key.
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences("HISTORY_VIEW", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("VIEW_NUMBER", number);//存储键值对
		// commit writes to storage on the calling thread before it returns. Every setter in this
		// class follows the same edit-put-commit pattern.
		editor.commit();//提交到文件中
	}
	/**
	 * 获取历史提醒条数
	 * @return
	 */
	public static String getHistoryNumber() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences("HISTORY_VIEW", Context.MODE_PRIVATE);
		// Returns "10" when nothing has been saved. The count is stored as text, so callers must
		// parse it themselves.
		String number = userPreferences.getString("VIEW_NUMBER", "10"); 
		return number;
	}
	/**
	 * 保存登录后用户的ID到系统SharedPreferences
	 * 
	 * @param userId
	 */
	public static void saveUserId(String userId) {
		// All account, location and server values below share the private "LOGIN_SESSION" file.
		// Each setter opens a fresh editor and commits straight away, so values saved by different
		// setters do not depend on one another.
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("USER_ID", userId);//存储键值对
		editor.putString("LOGIN_DATE", userId);//存储键值对
		editor.commit();//提交到文件中
	}
	/**
	 * 保存登录后用户的身份到系统SharedPreferences
	 * 
	 * @param role
	 */
	public static void saveUserRole(String role) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("USER_ROLE", role);//存储键值对
		editor.commit();//提交到文件中
	}
	/**
	 * 设置登录后用户的归属公司到系统SharedPreferences
	 * 
	 * @param companyId
	 */
	public static void setCompanyId(String companyId) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("COMPANY_ID", companyId);//存储键值对
		editor.commit();//提交到文件中
	}
	/**
	 * 保存自动登录信息
	 */
	public static void saveAutoLogin(String autoLogin) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("AUTO_LOGIN", autoLogin);//存储键值对
		editor.commit();//提交到文件中
	}
	/**
	 * 保存记住密码信息
	 */
	public static void saveRememberPass(String rememberPass) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("REMEMBER_PASS", rememberPass);//存储键值对
		editor.commit();//提交到文件中
	}
	public static void saveLoginState(String state) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("LOGIN_STATE", state);//存储键值对
		editor.commit();//提交到文件中
		
	}
	public static boolean isAutoLogin(){
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String autoLogin = userPreferences.getString("AUTO_LOGIN", "NO"); 
		// Only the exact text "YES", as written by saveAutoLogin, gives true. A missing key falls
		// back to "NO" and gives false, and so does any other text such as "yes".
		if (autoLogin!=null&&!autoLogin.isEmpty()&&autoLogin.equals("YES")) {
			return true;
		}
		return false;
	}
	
	public static String getLoginState() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		// Returns an empty string when no state has ever been saved.
		String login_state = userPreferences.getString("LOGIN_STATE", ""); 
		return login_state;
	}
	
	/**
	 * 保存用户密码到系统SharedPreferences
	 * 
	 * @param pass
	 */
	public static void savePass(String pass) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("LOGIN_PASS", pass);//存储键值对
		editor.commit();//提交到文件中
	}
	
	public static String getPass() {
		SharedPreferences userPreferences  = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_pass = userPreferences.getString("LOGIN_PASS", "");
		return login_pass;
	}
	
	/**
	 * 保存用户名到系统SharedPreferences
	 * 
	 * @param userName
	 */
	public static void saveUserName(String userName) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("USER_NAME", userName);//存储键值对
		editor.commit();//提交到文件中
	}
	
	public static String getUserName() {
		SharedPreferences userPreferences  = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_pass = userPreferences.getString("USER_NAME", "");
		return login_pass;
	}
	
	
	public static boolean isRememberPass() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String rememberPass = userPreferences.getString("REMEMBER_PASS", "NO"); 
		// Follows the same rule as isAutoLogin: only the exact "YES" saved by saveRememberPass
		// returns true.
		if (rememberPass!=null&&!rememberPass.isEmpty()&&rememberPass.equals("YES")) {
			return true;
		}
		return false;
	}
	
	public static String getCompanyId() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_userId = userPreferences.getString("COMPANY_ID", ""); 
		return login_userId;
	}
	
	public static String getUserId() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_userId = userPreferences.getString("USER_ID", ""); 
		return login_userId;
	}
	public static String getUserRole() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_userId = userPreferences.getString("USER_ROLE", "");
		return login_userId;
	}
	
	public static void setUserType(String userType) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("USER_TYPE", userType);//存储键值对
		editor.commit();//提交到文件中
	}
	
	public static String getUserType() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		// When the key is missing, this getter returns "00" instead of the empty string the other
		// account getters use.
		String login_usertype = userPreferences.getString("USER_TYPE", "00"); 
		return login_usertype;
	}
	

	public static void setLatitude(String latitude) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("LOCATION_Latitude", latitude);//存储键值对
		editor.commit();//提交到文件中
	}
	
	public static String getLatitude() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		// Coordinates are stored and returned as text. An empty string means none has been
		// recorded.
		String login_usertype = userPreferences.getString("LOCATION_Latitude", ""); 
		return login_usertype;
	}
	
	public static void setLongitude(String Longitude) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor .putString("LOCATION_Longitude", Longitude);//存储键值对
		editor .commit();//提交到文件中
	}
	
	public static String getLongitude() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences(
				"LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_usertype = userPreferences.getString("LOCATION_Longitude", "");
		return login_usertype;
	}

	public static String getDate() {
		
		// Builds a new formatter on each call, so the result is today's date as eight digits:
		// year, then month, then day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		long daysecond = System.currentTimeMillis();
		Date date = new Date(daysecond);
		String dateStr = dateFormat.format(date);
		return dateStr;
	}

	// 格式您传过来的时间格式也行
	public static String getDate(String format) {
		// The pattern goes straight to SimpleDateFormat, so an invalid pattern throws
		// IllegalArgumentException here.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		long daysecond = System.currentTimeMillis();
		Date date = new Date(daysecond);
		String dateStr = dateFormat.format(date);
		return dateStr;
	}

	public static String getYear() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		long daysecond = System.currentTimeMillis();
		Date date = new Date(daysecond);
		String dateStr = dateFormat.format(date);
		return dateStr;
	}

	/**
	 * yyyyMMdd 转成日期的格式
	 * 
	 * @param days
	 * @return
	 */
	public static Date stringToDate(String days) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			// If the text does not parse as yyyyMMdd, the stack trace is printed and null is
			// returned, so callers must check for null.
			date = sdf.parse(days);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * yyyy-MM-dd HH:mm:ss转成日期的格式
	 * @param days
	 * @return
	 */
	public static Date string2Date(String days) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Returns null on failure in the same way. startPolling parses a clock's startTime
			// with this pattern.
			date = sdf.parse(days);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getDateYYYYMMDD() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String dateStr = dateFormat.format(date);
		return dateStr;
	}

	public static String getDateYYYYMMDD(int day, long startTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The 24L makes the product a long, so a large day count cannot overflow int. For day = 2
		// the offset is 2 × 86,400,000 = 172,800,000 ms added to startTime, and a negative day
		// moves the result earlier.
		long daysecond = day * 24L * 60 * 60 * 1000 + startTime;
		Date date = new Date(daysecond);
		String dateStr = dateFormat.format(date);
		return dateStr;
	}
	public static String getDateStr(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}
	public static String getDateUriStr(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(date);
	}
	public static String getDateMinUriStr(Date date) {
		// Digits are not pattern letters in SimpleDateFormat, so "000000" is copied as it stands.
		// The result is the yyyyMMdd day followed by 000000, the first second of that day in
		// 14-digit yyyyMMddHHmmss form.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd000000");
		return dateFormat.format(date);
	}
	public static String getDateMaxUriStr(Date date) {
		// Appends 235959 in the same way, giving the last second of the day. Together with
		// getDateMinUriStr it bounds a whole day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd235959");
		return dateFormat.format(date);
	}

	public static Date getDateLastMonthToday() {
 
        Calendar calendar = Calendar.getInstance();
 
        // Calendar.add clamps the day to the length of the target month. On day 31, if the
        // previous month has 30 days, the result is day 30 of that month.
        calendar.add(Calendar.MONTH, -1);
     
        return calendar.getTime();  // 返回日期
    }
	
	public static int getCurrentMonthLastDay() {
 
        Calendar calendar = Calendar.getInstance();
 
        // Setting day 1 first means the roll that follows stays inside the current month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);    // M月置1
 
        // roll changes only DAY_OF_MONTH and wraps around without changing the month. Going back
        // one from day 1 therefore lands on the month's last day, for example 30 in a 30-day
        // month.
        calendar.roll(Calendar.DAY_OF_MONTH, -1); // 日减一
     
        int maxDate = calendar.get(Calendar.DAY_OF_MONTH);  // 得到月末
     
        return maxDate;  // 返回日期
    }
	// 获得本周一与当前日期相差的天数
	private static int getMondayPlus() {
		Calendar cd = Calendar.getInstance();
		// 获得今天是一周的第几天，星期天是第一天，星期一是第二天......
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		// 按礼拜一作为一周的第一天，星期天属于本周的最后一天
		if (dayOfWeek == 1) {
			// Calendar numbers Sunday as 1. Going back six days from a Sunday reaches the Monday
			// of the same Monday-based week.
			return -6;
		} else {
			// Monday (2) gives 0, Wednesday (4) gives 2 - 4 = -2, and Saturday (7) gives -5.
			return 2 - dayOfWeek;
		}
	}
	// 获得当前周- 周一的日期
	public static String getCurrentMonday() {
		int mondayPlus = getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// Adding a negative day count through the calendar carries correctly across month and year
		// boundaries.
		currentDate.add(GregorianCalendar.DATE, mondayPlus);
		Date monday = currentDate.getTime();
		DateFormat df = DateFormat.getDateInstance();
		// The result is formatted with the shared yyyyMMdd field.
		String preMonday = dateFormat.format(monday);
		return preMonday;
	}
	// 获得当前周- 周日的日期
	public static String getPreviousSunday() {
		int mondayPlus = getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// Six days after that Monday is the Sunday that ends the week. On a Sunday, mondayPlus is
		// -6, so the offset is 0 and the result is today.
		currentDate.add(GregorianCalendar.DATE, mondayPlus + 6);
		Date monday = currentDate.getTime();
		DateFormat df = DateFormat.getDateInstance();
		String preMonday = dateFormat.format(monday);
		return preMonday;
	}
	
	public static String getMinMonthDate(String date){
        String datetime=null;
        
        Calendar calendar=Calendar.getInstance();
        try {
            // The input must be in yyyyMMdd form. On a parse failure the stack trace is printed
            // and null is returned.
            calendar.setTime(dateFormat.parse(date));
            // getActualMinimum of the day field is 1 in the Gregorian calendar, so the result is
            // the first day of the input's month, in yyyyMMdd form.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            datetime = dateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return datetime;
    } 

    public static String getMaxMonthDate(String date){
        String datetime=null;
        
        Calendar calendar=Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(date));
            // getActualMaximum follows the month and year of the parsed date, so February gives 28
            // or 29 and a 31-day month gives 31.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            datetime = dateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return datetime;
    } 
    
    /**
     * 获取指定年月的最后一日.
     * @param year
     * @param month
     * @return
     */
    public static int getMonthLastDay(int year, int month){
 
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The month argument counts from 1, but Calendar months count from 0, so month 12 becomes
        // 11.
        calendar.set(Calendar.MONTH, month-1);
 
        // Calendar.set takes effect only when fields are next computed. Fixing the day at 1 before
        // that keeps a current day such as 31 from spilling into the next month when the chosen
        // month is shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 1);  // M月份置1
 
        // Going back one from day 1 wraps to the last day of the chosen month, so month 4 gives
        // 30.
        calendar.roll(Calendar.DAY_OF_MONTH, -1); // 日份减一
     
        int maxDate = calendar.get(Calendar.DAY_OF_MONTH);  // 得到月末的日期
     
        return maxDate;  // 返回日期
    }
    public static String  getOverDate(int day){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Subtracts whole 24-hour spans from the current time. For day = 1 this is now minus
		// 86,400,000 ms, formatted as yyyyMMddHHmmss.
		long daysecond = System.currentTimeMillis()-day * 24L * 60 * 60 * 1000 ;
		Date date = new Date(daysecond);
		String dateStr = dateFormat.format(date);
		return dateStr;
    	
    }
    
    
    public static String  getFutureDate(int day){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Mirror of getOverDate: adds the same per-day offset to the current time instead of
		// subtracting it.
		long daysecond = System.currentTimeMillis()+day * 24L * 60 * 60 * 1000 ;
		Date date = new Date(daysecond);
		String dateStr = dateFormat.format(date);
		return dateStr;
    	
    }
    
    
    public static String  getDateYYYYMMDDHHMMSS(){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		long daysecond = System.currentTimeMillis();
		Date date = new Date(daysecond);
		String dateStr = dateFormat.format(date);
		return dateStr;
    	
    }
    
    public static String  getDate(long day, String format){
    	SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// The long argument is read as milliseconds since the epoch, as the Date(long) constructor
		// expects.
		Date date = new Date(day);
		String dateStr = dateFormat.format(date);
		return dateStr;
    	
    }
    public static String getDateYYYYMMDD_HHmmss(long day){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Also takes epoch milliseconds and gives the same layout that string2Date parses.
		Date date = new Date(day);
		String dateStr = dateFormat.format(date);
		return dateStr;
    }
    
    
    
    public static  String getToday() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String dateStr = dateFormat.format(date);
		return dateStr;
	}
    
	
	public static int getScreenWidth(Context context){
		// Pixel width taken from the display metrics of the given context's resources.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	/**
	 * 创建等待框
	 */
	public static void createDialog(Context context,String msg) {
		// Only one dialog is held at a time. Any earlier dialog is dismissed and dropped before
		// the new one takes the static field.
		if (progressDialog != null) {
			progressDialog.dismiess();
			progressDialog=null;
		}
		progressDialog = new CustomProcessDialog(context, msg);
		progressDialog.isCancle = false;
		
	}
	/**
	 * 设置等待框信息
	 * @param msg
	 */
	public static void setDialogMsg(String msg) {
		if (progressDialog != null) {
			progressDialog.setTitle(msg);
		}
	}
	/**
	 * 显示等待框
	 * @param msg
	 */
	public static void showDialog(String msg) {
		if (progressDialog != null) {
			// Shows the dialog first and then sets its title to msg. If createDialog has not been
			// called, nothing happens.
			progressDialog.show();
			setDialogMsg(msg);
		}
	}
	/**
	 * 获取等待框
	 */
	public static CustomProcessDialog getDialog() {
		// Returns null before any createDialog call and after stopDialog.
		if (progressDialog != null) {
			return progressDialog;
		}
		return null;
	}
	/**
	 * 关闭等待框
	 */
	public static void dismiessDialog() {
		if (progressDialog != null) {
			// Hides the dialog but keeps the instance, so showDialog can display it again.
			// stopDialog also dismisses it but then drops the reference.
			progressDialog.dismiess();
		}
	}
	/**
	 * 关闭并释放等待框
	 */
	public static void stopDialog() {
		if (progressDialog != null) {
			progressDialog.dismiess();
			progressDialog = null;
		}
	}
	/**
	 * 计算文件MD5
	 * 
	 * @return
	 */
	public static String getMd5ByFile(String file) {
		String value = null;
		FileInputStream in = null;
		try {
			in =  ValdaBexApplication.getInstance().getContext().openFileInput(file);
			// openFileInput and getFileStreamPath both resolve the name inside the app's private
			// files directory. The file's length sizes a read-only mapping of the whole file,
			// which is passed to the digest in a single update.
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, ValdaBexApplication.getInstance().getContext().getFileStreamPath(file).length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 turns the 16-byte digest into a non-negative number. The %032x format pads
			// with leading zeros, so the hex text is always 32 characters long.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns uppercase hex, or null if hashing failed.
		return value == null ? null : value.toUpperCase();
	}
	
	public static String serviceUrl(){
		String url = "http://";
		if (SystemUtil.getIp() != null && !SystemUtil.getIp().isEmpty() && SystemUtil.getPort() != null && !SystemUtil.getPort().isEmpty()) {
			url += SystemUtil.getIp() + ":" + SystemUtil.getPort()+ValdaBexApplication.getInstance().getContext().getString(R.string.service_root_path)+ValdaBexApplication.getInstance().getContext().getString(R.string.service_url);
		}else{
			url += ValdaBexApplication.getInstance().getContext().getString(R.string.ip)
					+":"+ValdaBexApplication.getInstance().getContext().getString(R.string.port)+ValdaBexApplication.getInstance().getContext().getString(R.string.service_root_path)
					+ValdaBexApplication.getInstance().getContext().getString(R.string.service_url);
		}
		return url;
	}
	public static String serviceRoot(){
		// Chooses the host and port the same way as serviceUrl but stops after service_root_path.
		String url = "http://";
		if (SystemUtil.getIp() != null && !SystemUtil.getIp().isEmpty() && SystemUtil.getPort() != null && !SystemUtil.getPort().isEmpty()) {
			url += SystemUtil.getIp() + ":" + SystemUtil.getPort()+ValdaBexApplication.getInstance().getContext().getString(R.string.service_root_path);
		}else{
			url += ValdaBexApplication.getInstance().getContext().getString(R.string.ip)
					+":"+ValdaBexApplication.getInstance().getContext().getString(R.string.port)+ValdaBexApplication.getInstance().getContext().getString(R.string.service_root_path);
		}
		return url;
	}
	public static String getService(){
		// Returns only the scheme, host and port, with no path.
		String url = "http://";
		if (SystemUtil.getIp() != null && !SystemUtil.getIp().isEmpty() && SystemUtil.getPort() != null && !SystemUtil.getPort().isEmpty()) {
			url += SystemUtil.getIp() + ":" + SystemUtil.getPort();
		}else{
			url += ValdaBexApplication.getInstance().getContext().getString(R.string.ip)
					+":"+ValdaBexApplication.getInstance().getContext().getString(R.string.port);
		}
		return url;
	}
	
	public static void setIp(String ip) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences("LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("IP", ip);//存储键值对
		editor.commit();//提交到文件中
	}
	
	public static String getIp() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences("LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_usertype = userPreferences.getString("IP", "");
		// A missing or empty stored value falls back to the ip resource string, so setIp("")
		// restores the default.
		if (login_usertype == null || login_usertype.isEmpty()) {
			login_usertype = ValdaBexApplication.getInstance().getContext().getResources().getString(R.string.ip);
		}
		return login_usertype;
	}
	public static void setPort(String port) {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences("LOGIN_SESSION", Context.MODE_PRIVATE);//获取系统SharedPreferences句柄
		SharedPreferences.Editor editor = userPreferences.edit();//取得编辑器
		editor.putString("PORT", port);//存储键值对
		editor.commit();//提交到文件中
	}
	
	public static String getPort() {
		SharedPreferences userPreferences = ValdaBexApplication.getInstance().getContext().getSharedPreferences("LOGIN_SESSION", Context.MODE_PRIVATE);
		String login_usertype = userPreferences.getString("PORT", "");
		// Falls back to the port resource string in the same way, so setPort("") restores the
		// default.
		if (login_usertype == null || login_usertype.isEmpty()) {
			login_usertype = ValdaBexApplication.getInstance().getContext().getResources().getString(R.string.port);
		}
		return login_usertype;
	}
	public static void startPolling(Context context,DeviceClock deviceClock) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.valdabex.activity.DeviceClock");// 在Intent中添加自定义数据，随闹钟传给AlarmReceiver
		// The action, type and component set here must match those in stopPolling, because they
		// and the request code decide which pending alarm is found later.
		intent.setType("clock");
		// The receiver gets the serial both as a plain extra and inside the serialized DeviceClock
		// stored under "CLOCK". The period is sent as text under "TIME".
		intent.putExtra("SN", deviceClock.deviceSn);
		intent.putExtra("TIME", deviceClock.period+"");
		Bundle bundle = new Bundle();  
		bundle.putSerializable("CLOCK", deviceClock);  
		intent.putExtras(bundle);  
		intent.setClass(context, AlarmReceiver.class);
		//首次触发时间：开始时间加上重复间隔天数
		long date = SystemUtil.string2Date(getDateYYYYMMDD(deviceClock.repeatTime, SystemUtil.string2Date(deviceClock.startTime).getTime())).getTime();
		//创建PendingIntent，以设备sn为requestCode区分是哪一个闹钟（附加数据不能区分PendingIntent）
		PendingIntent pi = PendingIntent.getBroadcast(context, deviceClock.deviceSn, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//获取AlarmManager系统服务
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//设置闹钟，AlarmManager.RTC_WAKEUP 级别：表示在什么时间；PendingIntentId 就是上面创建的pi
		am.setRepeating(AlarmManager.RTC_WAKEUP,date, deviceClock.repeatTime*24L*60*60*1000 , pi);
	}
	public static void stopPolling(Context context,DeviceClock deviceClock) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.valdabex.activity.DeviceClock");
		intent.setType("clock");
		intent.putExtra("SN", deviceClock.deviceSn);
		intent.putExtra("TIME", deviceClock.period+"");
		Bundle bundle = new Bundle();  
		bundle.putSerializable("CLOCK", deviceClock);  
		intent.putExtras(bundle);  
		// 设备sn代表取消闹钟所传递的PendingIntent的requstCode，与startPolling相同
		PendingIntent pi = PendingIntent.getBroadcast(context, deviceClock.deviceSn, intent, 0);
		AlarmManager am1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am1.cancel(pi);
	}
	
}
