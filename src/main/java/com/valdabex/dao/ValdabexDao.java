/*
 * Wraps each server REST endpoint in a static method that builds the URL from baseUrl() plus path
 * segments and query values, attaches an "apiKey" header, optionally attaches a request object as
 * the body, and hands the caller's ResponseHandler to the request before send(). Each request
 * method returns void, so results reach callers only through the handler they pass in. All methods
 * share the static context, which is used to create the Http object and to look up the key. The
 * two key-fetching calls send no header; every other call sends whatever Util.getApiKey returns
 * for "ApiKey". converUTF is the only encoding step, and only getApiKey uses it.
 */
package com.valdabex.dao;

import android.content.Context;

import com.exploresoftware.restful.Http;
import com.exploresoftware.restful.ResponseHandler;
import com.valdabex.ValdaBexApplication;
import com.valdabex.bean.AttentionDevice;
import com.valdabex.bean.Company;
import com.valdabex.bean.Device;
import com.valdabex.bean.DeviceAlarm;
import com.valdabex.bean.DeviceClock;
import com.valdabex.bean.DeviceConfig;
import com.valdabex.bean.Feedbacks;
import com.valdabex.bean.GroupName;
import com.valdabex.bean.Location;
import com.valdabex.bean.Ternimal;
import com.valdabex.bean.UpdateZoneInfo;
import com.valdabex.bean.User;
import com.valdabex.bean.UserDeviceAuth;
import com.valdabex.bean.UserZone;
import com.valdabex.bean.Vendors;
import com.valdabex.utils.HttpFactory;
import com.valdabex.utils.Logger;
import com.valdabex.utils.MD5;
import com.valdabex.utils.SystemUtil;
import com.valdabex.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ValdabexDao {
	/**
	 * Recomputed on every call rather than cached, so each request uses whatever
	 * SystemUtil.serviceRoot() returns at that moment; a root R yields R + "/v1", and every
	 * endpoint path below is appended to that.
	 */
	private static String baseUrl() {
		return SystemUtil.serviceRoot() + "/v1";
	}

	/**
	 * Resolved once when the class is first loaded, so the application instance must already exist
	 * before any method here is touched; the same context feeds HttpFactory.create and
	 * Util.getApiKey in every call.
	 */
	public static Context context = ValdaBexApplication.getInstance()
			.getContext();

	/**
	 * 用户登录
	 * 
	 * @param userName
	 * @param company
	 * @param pass
	 * @param responseHandler
	 */
	public static void getApiKey(String userName, String company, String pass,
			ResponseHandler responseHandler) {
		// Login request, sent without an apiKey header because this is the call that obtains one.
		Http http = HttpFactory.create(context);
		// User name and company are URL-encoded, and the password is encoded before it is hashed,
		// so the MD5 is taken over the encoded form; a space in the password becomes "+" first and
		// the hash covers "+", not the space. If converUTF returned null, the concatenation would
		// insert the text "null".
		String url = baseUrl() + "/userKey" + "?username="
				+ converUTF(userName) + "&pass=" + MD5.getMD5(converUTF(pass))
				+ "&company=" + converUTF(company);
		// The response, which carries the key, goes only to the handler; nothing in this method
		// stores it.
		http.get(url).handler(responseHandler).send();
	}

	/**
	 * 测试登录
	 * 
	 * @param responseHandler
	 */
	public static void getTestApiKey(ResponseHandler responseHandler) {
		// Trial login: a fixed GET with no parameters and no apiKey header.
		Http http = HttpFactory.create(context);
		String url = baseUrl() + "/userTestKey";
		http.get(url).handler(responseHandler).send();
	}

	/**
	 * 用户登出
	 * 
	 * @param responseHandler
	 */
	public static void logout(ResponseHandler responseHandler) {
		// Sends the current key in a header so the server knows which session to end; the locally
		// held key is left untouched here.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/logout")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 更新apiKey
	 * 
	 * @param responseHandler
	 */
	public static void userKeyUpdate(ResponseHandler responseHandler) {
		// Presents the current key and asks the server to refresh it; the new key arrives only in
		// the handler's response.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/userKeyUpdate")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 注册用户
	 * 
	 * @param user
	 * @param responseHandler
	 */
	public static void addUser(User user, ResponseHandler responseHandler) {
		// Creates a user by POSTing the whole User object as the body to the collection path; no
		// identifier goes in the URL.
		Http http = HttpFactory.create(context);
		http.post(baseUrl() + "/users")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey")).data(user)
				.handler(responseHandler).send();
	}

	/**
	 * 注册厂商
	 * 
	 * @param company
	 * @param responseHandler
	 */
	public static void addCompany(Company company,
			ResponseHandler responseHandler) {
		// Same POST-to-collection shape as addUser, with a Company body.
		Http http = HttpFactory.create(context);
		http.post(baseUrl() + "/companies")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(company).handler(responseHandler).send();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @param responseHandler
	 */
	public static void getUser(String userId, ResponseHandler responseHandler) {
		// userId is appended as given with no encoding, so it must already be a valid path
		// segment.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/users/"
						+ userId)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 删除用户
	 * 
	 * @param userId
	 * @param responseHandler
	 */
	public static void deleteUser(String userId, ResponseHandler responseHandler) {
		// DELETE on the same path that getUser reads; no body is sent.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/users/"
						+ userId)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 更新用户
	 * 
	 * @param user
	 * @param responseHandler
	 */
	public static void updateUser(User user, ResponseHandler responseHandler) {
		// The path comes from user.userSn and the body is the same object, so a null user throws
		// NullPointerException before any request is built.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/users/"
						+ user.userSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey")).data(user)
				.handler(responseHandler).send();

	}

	/**
	 * 修改密码
	 * 
	 * @param user
	 * @param responseHandler
	 */
	public static void updateUserPass(User user, ResponseHandler responseHandler) {

		// Uses the "/pass" sub-path but still sends the full User object as the body, so the
		// server must pick the password fields out of it.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/users/"
						+ user.userSn + "/pass")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey")).data(user)
				.handler(responseHandler).send();
	}

	/**
	 * 分页获取存在用户信息
	 * 
	 * @param responseHandler
	 * @param page
	 * @param pageSize
	 */
	public static void getUsers(ResponseHandler responseHandler, int page,
			int pageSize) {
		// Paging values go into the query as decimal text; getUsers(h, 2, 20) requests
		// "/users?page=2&pagesize=20". The handler comes first in this signature, unlike most
		// methods here.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/users"
						+ "?page=" + page + "&pagesize=" + pageSize)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 分段获取消息列表
	 * 
	 * @param startSn
	 * @param count
	 * @param type
	 * @param responseHandler
	 */
	public static void getMessages(int startSn, int count, String type,
			ResponseHandler responseHandler) {
		// Segmented fetch keyed by a starting serial and a count; for startSn 0, count 20, type
		// "t" the URL ends "/messages/page?startSn=0&count=20&type=t". type is concatenated as
		// given, so characters such as "&" would change the query.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/messages" + "/page"
				+ "?startSn=" + startSn + "&count=" + count + "&type="
				+ type)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取消息类型列表
	 * 
	 * @param responseHandler
	 */
	public static void getMessagetypes(ResponseHandler responseHandler) {
		// Fixed GET for the list of message categories, presumably the values getMessages accepts
		// as type.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/messages" + "/type")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询厂商
	 * 
	 * @param deviceTypeSn
	 * @param responseHandler
	 */
	public static void getVendors(String deviceTypeSn,
			ResponseHandler responseHandler) {
		// Filters vendors by device type through a query value concatenated without encoding.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/deviceModel"
						+ "/vendors" + "?deviceTypeSn="
						+ deviceTypeSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询设备型号列表
	 * 
	 * @param deviceTypeSn
	 * @param vendorSn
	 * @param responseHandler
	 */
	public static void getModels(String deviceTypeSn, String vendorSn,
			ResponseHandler responseHandler) {
		// Both filters go into the query in fixed order; a null argument becomes the text "null"
		// in the URL.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/deviceModel"
						+ "/models" + "?deviceTypeSn="
						+ deviceTypeSn + "&vendorSn=" + vendorSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 更新设备厂商信息
	 * 
	 * @param vendors
	 * @param responseHandler
	 */
	public static void updateDevice(Vendors vendors,
			ResponseHandler responseHandler) {

		// PUT to "/devices/{deviceSn}" with a Vendors body; updateDevicepruductName and
		// updateDeviceName target the same path with a Device body, so the body type decides which
		// fields change.
		Http http = HttpFactory.create(context);
		http.put(baseUrl() + "/devices/"
				+ vendors.deviceSn)
				.data(vendors)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 更新设备产品名字
	 * 
	 * @param device
	 * @param responseHandler
	 */
	public static void updateDevicepruductName(Device device,
			ResponseHandler responseHandler) {

		// The path segment comes from device.sn, whereas updateDeviceName takes the serial as a
		// separate argument.
		Http http = HttpFactory.create(context);
		http.put(baseUrl() + "/devices/"
				+ device.sn)
				.data(device)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 获取用户设备列表
	 * 
	 * @param userId
	 * @param responseHandler
	 */
	public static void getUserDevices(String userId,
			ResponseHandler responseHandler) {
		// Uses the singular "/user/" prefix, as do the other per-user sub-resource calls, unlike
		// the "/users/" account paths above.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/user/"
						+ userId + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取用户渠道列表
	 * 
	 * @param userId
	 * @param responseHandler
	 */
	public static void getUserDevicesZones(String userId,
			ResponseHandler responseHandler) {

		// Builds exactly the same URL as getUserZones.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/user/"
						+ userId + "/zones")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 更新用户设备授权
	 * 
	 * @param userId
	 * @param userDeviceAuth
	 * @param responseHandler
	 */
	public static void updateUserDevicesAuth(String userId,
			UserDeviceAuth[] userDeviceAuth, ResponseHandler responseHandler) {

		// The whole array is the body of one PUT, so all authorisations for the user are sent in a
		// single request.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/user/"
						+ userId + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(userDeviceAuth).handler(responseHandler).send();
	}

	/**
	 * 更新用户渠道授权
	 * 
	 * @param userId
	 * @param userDeviceAuth
	 * @param responseHandler
	 */
	public static void updateUserDeviceAuthZone(String userId,
			UpdateZoneInfo[] userDeviceAuth, ResponseHandler responseHandler) {
		// Same one-request array PUT as updateUserDevicesAuth, but with UpdateZoneInfo elements on
		// the "/zones" sub-path.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/user/"
						+ userId + "/zones")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(userDeviceAuth).handler(responseHandler).send();

	}

	/**
	 * 删除用户设备授权信息
	 * 
	 * @param userId
	 * @param deviceSn
	 * @param responseHandler
	 */
	public static void deleteUserDevicesAuth(String userId, String deviceSn,
			ResponseHandler responseHandler) {
		// Removes a single device authorisation, with both identifiers placed in the path and no
		// body.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/user/"
						+ userId + "/devices/" + deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询渠道列表
	 * 
	 * @param responseHandler
	 */
	public static void getZones(ResponseHandler responseHandler) {
		// Builds the same URL as getZone.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/zones")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 查询用户渠道列表
	 * 
	 * @param userId
	 * @param responseHandler
	 */
	public static void getUserZones(String userId,
			ResponseHandler responseHandler) {

		// Same URL as getUserDevicesZones.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/user/"
						+ userId + "/zones")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 查询用户管理的渠道列表
	 * 
	 * @param userId
	 * @param responseHandler
	 */
	public static void getUserAdminZones(String userId,
			ResponseHandler responseHandler) {

		// Adds "/admin" to the user-zones path, limiting the result to zones the user administers.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/user/"
						+ userId + "/zones" + "/admin")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 查询渠道用户列表
	 * 
	 * @param zoneSn
	 * @param responseHandler
	 */
	public static void getZoneUsers(String zoneSn,
			ResponseHandler<UserZone[]> responseHandler) {
		// The only read here whose handler is typed, so the response is expected to deserialise as
		// a UserZone array.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/zone/"
						+ zoneSn + "/users")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 按用户名给渠道添加用户
	 * 
	 * @param zoneSn
	 * @param userName
	 * @param responseHandler
	 */
	public static void addZoneUserName(int zoneSn, String userName,
			ResponseHandler<Map<String, Object>> responseHandler) {
		// Only userName is set on the body object; the server is left to resolve the name, unlike
		// addZoneUser, which puts a numeric user serial in the path.
		UserZone userZone = new UserZone();
		userZone.userName = userName;
		Http http = HttpFactory.create(context);
		http.post(
				baseUrl() + "/zone/"
						+ zoneSn + "/users")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(userZone).handler(responseHandler).send();
	}

	/**
	 * 查询设备类型列表
	 * 
	 * @param responseHandler
	 */
	public static void getDevicesList(ResponseHandler responseHandler) {
		// Builds the same URL as getDeviceTypeList.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/device"
						+ "/type")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 删除用户设备
	 * 
	 * @param deviceSn
	 * @param responseHandler
	 */
	public static void deleteDevice(int deviceSn,
			ResponseHandler responseHandler) {
		// An int serial concatenates as plain decimal, so 42 gives "/devices/42".
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/devices/"
						+ deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 添加终端
	 * 
	 * @param ternimalInfo
	 * @param responseHandler
	 */
	public static void addTernimal(Ternimal ternimalInfo,
			ResponseHandler<Map<String, Object>> responseHandler) {
		// The new terminal is POSTed as the body to "/rtus"; the handler is typed to receive a
		// map-shaped response.
		Http http = HttpFactory.create(context);
		http.post(baseUrl() + "/rtus")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(ternimalInfo).handler(responseHandler).send();
	}

	/**
	 * 删除终端
	 * 
	 * @param rtuSn
	 * @param responseHandler
	 */
	public static void deleteTernimal(String rtuSn,
			ResponseHandler responseHandler) {
		// Terminal paths use the plural "/rtus/" for the terminal itself and the singular "/rtu/"
		// for its sub-resources, as in getTernimalDevicesList.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/rtus/"
						+ rtuSn).header("apiKey",
								Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 更新终端
	 * 
	 * @param ternimalInfo
	 * @param responseHandler
	 */
	public static void updateTernimal(Ternimal ternimalInfo,
			ResponseHandler responseHandler) {
		// Path segment is ternimalInfo.sn, and the same object is the body, so it must be
		// non-null.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/rtus/"
						+ ternimalInfo.sn).header("apiKey",
								Util.getApiKey(context, "ApiKey"))
				.data(ternimalInfo).handler(responseHandler).send();
	}

	/**
	 * 更新告警数值
	 * 
	 * @param deviceAlarm
	 * @param responseHandler
	 */
	public static void updateDeviceAlarm(DeviceAlarm deviceAlarm,
			ResponseHandler responseHandler) {
		// PUT and GET on "/alarm/data/{sn}" share a path; this one writes the threshold values
		// held in deviceAlarm, and getSingleDeviceAlarm reads them.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/alarm"
						+ "/data/" + deviceAlarm.sn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(deviceAlarm).handler(responseHandler).send();
	}

	/**
	 * 查询终端列表
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param responseHandler
	 */
	public static void getTernimalList(int pageIndex, int pageSize,
			ResponseHandler responseHandler) {
		// Plain GET on the terminal collection with no query string.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/rtus")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询终端类型列表
	 * 
	 * @param responseHandler
	 */
	public static void getTernimalType(ResponseHandler responseHandler) {
		// Fixed GET for the catalogue of terminal kinds.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/rtu"
						+ "/type")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询终端信息
	 * 
	 * @param sn
	 * @param responseHandler
	 */
	public static void getTernimalInfo(String sn, ResponseHandler responseHandler) {
		// Reads a single terminal by serial using the plural "/rtus/" path.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/rtus/" + sn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询终端下的设备列表
	 * 
	 * @param rtuSn
	 * @param responseHandler
	 */
	public static void getTernimalDevicesList(String rtuSn,
			ResponseHandler responseHandler) {
		// Lists the devices that sit under one terminal.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/rtu/"
						+ rtuSn + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询设备类型列表
	 * 
	 * @param responseHandler
	 */
	public static void getDeviceTypeList(ResponseHandler responseHandler) {
		// Identical URL to getDevicesList; both return the device-type catalogue.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/device"
						+ "/type")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询用户的设备列表
	 * 
	 * @param page
	 * @param pageSize
	 * @param responseHandler
	 */
	public static void getDeviceList(int page, int pageSize,
			ResponseHandler responseHandler) {
		// Plain GET on the device collection with no query string.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询设备的单个详细信息
	 * 
	 * @param devicesn
	 * @param responseHandler
	 */
	public static void getDeviceInfo(String devicesn,
			ResponseHandler responseHandler) {
		// Reads one device record from the same path that deleteDevice and the update methods use.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/devices/"
						+ devicesn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询单个设备属性
	 * 
	 * @param rtusn
	 * @param devicesn
	 * @param responseHandler
	 */
	public static void getDeviceAttribute(String rtusn, String devicesn,
			ResponseHandler responseHandler) {
		// The only attribute lookup here that nests the device under its terminal in the path.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/rtu/"
						+ rtusn + "/devices/" + devicesn
						+ "/attribute")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询单个设备属性和配置的实时值
	 * 
	 * @param devicesn
	 * @param responseHandler
	 */
	public static void getDeviceData(String devicesn,
			ResponseHandler responseHandler) {
		// Fetches the live values of one device.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/device/"
						+ devicesn + "/data")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询单个设备属性和配置的实时值
	 * 
	 * @param devicesn
	 * @param responseHandler
	 */
	public static void getDeviceData2(String devicesn,
			ResponseHandler responseHandler) {
		// Same as getDeviceData except for the "/data2" path segment; the two responses may differ
		// in shape.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/device/"
						+ devicesn + "/data2")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询单个设备属性历史值
	 * 
	 * @param devicesn
	 * @param attributeSn
	 * @param startTime
	 * @param endTime
	 * @param responseHandler
	 */
	public static void getDeviceDataHistory(String devicesn,
			String attributeSn, String startTime, String endTime,
			ResponseHandler responseHandler) {
		// Time bounds go into the query exactly as passed, so the caller decides their format; the
		// path nests the attribute under the device, as in
		// ".../device/7/data/3/history?start=a&end=b".
		Http http = HttpFactory.create(context);
		String url = baseUrl() + "/device/"
				+ devicesn + "/data/" + attributeSn
				+ "/history" + "?" + "start" + "="
				+ startTime + "&" + "end" + "=" + endTime;
		// Logs the complete URL before sending; it holds no key, because the key travels in the
		// header.
		Logger.logger(url);
		http.get(url).header("apiKey",
				Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询单个设备的配置参数
	 * 
	 * @param devicesn
	 * @param responseHandler
	 */
	public static void getDeviceConfig(String devicesn,
			ResponseHandler responseHandler) {
		// Reads all configuration parameters for one device.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/device/"
						+ devicesn + "/config")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 更新设备配置参数
	 * 
	 * @param devicesn
	 * @param deviceConfig
	 * @param responseHandler
	 */
	public static void updateDeviceConfig(String devicesn,
			DeviceConfig deviceConfig, ResponseHandler responseHandler) {
		// The device serial comes from the argument while the parameter serial comes from
		// deviceConfig.sn, so the config object must carry its own serial; the whole object is
		// also sent as the body.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/device/"
						+ devicesn + "/config/" + deviceConfig.sn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(deviceConfig).handler(responseHandler).send();
	}

	/**
	 * 设备控制
	 * 
	 * @param rtusn
	 * @param devicesn
	 * @param responseHandler
	 */
	public static void controlDevice(String rtusn, String devicesn,
			ResponseHandler responseHandler) {
		// POST to "/configcontrol" with no body.
		Http http = HttpFactory.create(context);
		http.post(
				baseUrl() + "/device/"
						+ devicesn + "/configcontrol")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取告警级别列表
	 * 
	 * @param responseHandler
	 */
	public static void getDeviceAlarmLevel(ResponseHandler responseHandler) {
		// Fixed lookup of the alarm-level list.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/level")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取告警类型列表
	 * 
	 * @param responseHandler
	 */
	public static void getDeviceAlarmType(ResponseHandler responseHandler) {
		// Fixed lookup of the alarm-type list.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/type")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取告警状态列表
	 * 
	 * @param responseHandler
	 */
	public static void getDeviceAlarmStatus(ResponseHandler responseHandler) {
		// Fixed lookup of the alarm-status list.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/status")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取告警列表
	 * 
	 * @param page
	 * @param pageSize
	 * @param responseHandler
	 */
	public static void getDeviceAlarmList(int page, int pageSize,
			ResponseHandler responseHandler) {
		// Latest alarms, paged; page 1 with size 10 ends "/alarm/last?page=1&pagesize=10".
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/last" + "?" + "page" + "=" + page
						+ "&" + "pagesize" + "=" + pageSize)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询所有未消除的告警列表
	 * 
	 * @param responseHandler
	 */
	public static void getAlarmNotEliminateList(ResponseHandler responseHandler) {
		// Uncleared alarms across all devices; adding a device query narrows this to one device,
		// which is what the next method does.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/last" + "/notEliminate")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询单个设备所有未消除告警列表
	 * 
	 * @param deviceSn
	 * @param responseHandler
	 */
	public static void getDeviceAlarmNotEliminateList(String deviceSn,
			ResponseHandler responseHandler) {
		// Same path as getAlarmNotEliminateList plus "?device=" and the serial, concatenated
		// without encoding.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/last" + "/notEliminate" + "?"
						+ "device" + "=" + deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();

	}

	/**
	 * 查询单个设备时间段内的告警历史记录
	 * 
	 * @param deviceSn
	 * @param startTime
	 * @param endTime
	 * @param responseHandler
	 */
	public static void getDeviceAlarmInfo(String deviceSn, String startTime,
			String endTime, ResponseHandler responseHandler) {
		// Shares "/alarm/history" with getAlarmHistory and getDeviceAlarmHistory; the three differ
		// only in which query filters are appended, here start, end and device in that order.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/history" + "?" + "start" + "="
						+ startTime + "&" + "end" + "=" + endTime
						+ "&" + "device" + "=" + deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询时间段内的告警历史记录
	 * 
	 * @param startTime
	 * @param endTime
	 * @param responseHandler
	 */
	public static void getAlarmHistory(String startTime, String endTime,
			ResponseHandler responseHandler) {
		// Time-bounded history with no device filter, so it covers everything the key can see.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/history" + "?" + "start" + "="
						+ startTime + "&" + "end" + "=" + endTime)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 分段查询告警历史记录
	 * 
	 * @param startSn
	 * @param count
	 * @param responseHandler
	 */
	public static void getAlarmHistory2(int startSn, int count,
			ResponseHandler responseHandler) {
		// Serial-based paging on the separate "/history2" path, mirroring getMessages: startSn
		// 100, count 20 gives "?startSn=100&count=20".
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/history2" + "?" + "startSn" + "="
						+ startSn + "&" + "count" + "=" + count)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询单个设备所有告警历史记录
	 * 
	 * @param rtuSn
	 * @param deviceSn
	 * @param startTimestamp
	 * @param endTimestamp
	 * @param responseHandler
	 */
	public static void getDeviceAlarmHistory(String rtuSn, String deviceSn,
			String startTimestamp, String endTimestamp,
			ResponseHandler responseHandler) {
		// Adds both rtu and device filters to the time window, in the order start, end, rtu,
		// device.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/history" + "?" + "start" + "="
						+ startTimestamp + "&" + "end" + "="
						+ endTimestamp + "&" + "rtu" + "=" + rtuSn
						+ "&" + "device" + "=" + deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取告警统计信息
	 * 
	 * @param responseHandler
	 */
	public static void getCountInfo(ResponseHandler responseHandler) {
		// Fixed GET for alarm totals.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/alarm" + "/count")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取消息列表
	 * 
	 * @param responseHandler
	 */
	public static void getAllMessages(ResponseHandler responseHandler) {
		// Fetches every message in one request, unlike the segmented getMessages.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/messages"
						+ "/all")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取未读消息统计
	 * 
	 * @param responseHandler
	 */
	public static void getUnReadCount(ResponseHandler responseHandler) {
		// Returns only a count of unread messages.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/messages"
						+ "/unread" + "/count")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 更新消息为已读
	 * 
	 * @param responseHandler
	 */
	public static void getUpdateReaded(ResponseHandler responseHandler) {
		// PUT with no body; the path alone tells the server to mark every message as read.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/messages"
						+ "/all" + "/readed")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询渠道列表
	 * 
	 * @param responseHandler
	 */
	public static void getZone(ResponseHandler responseHandler) {
		// Builds the same URL as getZones.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/zones")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 添加渠道
	 * 
	 * @param zone
	 * @param responseHandler
	 */
	public static void addZone(GroupName zone, ResponseHandler responseHandler) {
		// The new zone is sent as a GroupName body to the zone collection.
		Http http = HttpFactory.create(context);
		http.post(baseUrl() + "/zones")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey")).data(zone)
				.handler(responseHandler).send();
	}

	/**
	 * 更新位置
	 * 
	 * @param deviceSn
	 * @param location
	 * @param responseHandler
	 */
	public static void PutLocal(String deviceSn, Location location,
			ResponseHandler responseHandler) {
		// Location update goes to the "/local" sub-path of the plural device path, with the
		// Location object as the body.
		Http http = HttpFactory.create(context);
		http.put(
				baseUrl() + "/devices/"
						+ deviceSn + "/local")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(location).handler(responseHandler).send();
	}

	/**
	 * 删除渠道
	 * 
	 * @param zoneSn
	 * @param responseHandler
	 */
	public static void deleteZone(int zoneSn, ResponseHandler responseHandler) {
		// int serial concatenated as decimal, on the plural "/zones/" path that addZone and
		// getZones also use.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/zones/"
						+ zoneSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询渠道下的设备
	 * 
	 * @param zoneSn
	 * @param responseHandler
	 */
	public static void queryZoneDeviceList(String zoneSn,
			ResponseHandler responseHandler) {
		// Zone sub-resources use the singular "/zone/" prefix.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/zone/"
						+ zoneSn + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 给渠道添加设备
	 * 
	 * @param zoneSn
	 * @param device
	 * @param responseHandler
	 */
	public static void addZoneDevice(String zoneSn, AttentionDevice[] device,
			ResponseHandler responseHandler) {
		// Adds every device in the array with a single POST; the same path with DELETE removes
		// them.
		Http http = HttpFactory.create(context);
		http.post(
				baseUrl() + "/zone/"
						+ zoneSn + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey")).data(device)
				.handler(responseHandler).send();
	}

	/**
	 * 删除全部渠道设备
	 * 
	 * @param zoneSn
	 * @param responseHandler
	 */
	public static void deleteZoneDevice(String zoneSn,
			ResponseHandler responseHandler) {
		// Clears the zone's device list in one request, with no body and no per-device selection.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/zone/"
						+ zoneSn + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 删除渠道关联用户
	 * 
	 * @param userZone
	 * @param responseHandler
	 */
	public static void deleteUserZone(UserZone userZone,
			ResponseHandler responseHandler) {
		// Both path segments are read from the UserZone object, so its zoneSn and userSn must be
		// set; the object itself is not sent as a body.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/zone/"
						+ userZone.zoneSn + "/users/" + userZone.userSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 添加渠道关联用户
	 * 
	 * @param zoneSn
	 * @param userSn
	 * @param responseHandler
	 */
	public static void addZoneUser(int zoneSn, int userSn,
			ResponseHandler responseHandler) {
		// String.valueOf yields the same decimal text that plain concatenation would; no body is
		// sent because both identifiers are in the path.
		Http http = HttpFactory.create(context);
		http.post(
				baseUrl() + "/zone/"
						+ String.valueOf(zoneSn) + "/users/"
						+ String.valueOf(userSn))
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 添加渠道关联用户为管理员
	 * 
	 * @param zoneSn
	 * @param userSn
	 * @param responseHandler
	 */
	public static void addZoneUserAdmin(int zoneSn, int userSn,
			ResponseHandler responseHandler) {
		// POST to the "/admin" leaf of the zone-user path grants the admin role;
		// deleteZoneUserAdmin uses DELETE on the same URL to remove it.
		Http http = HttpFactory.create(context);
		http.post(
				baseUrl() + "/zone/"
						+ String.valueOf(zoneSn) + "/users/"
						+ String.valueOf(userSn) + "/admin")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 取消渠道关联用户的管理员身份
	 * 
	 * @param zoneSn
	 * @param userSn
	 * @param responseHandler
	 */
	public static void deleteZoneUserAdmin(int zoneSn, int userSn,
			ResponseHandler responseHandler) {
		// Same URL as addZoneUserAdmin, using DELETE to revoke.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/zone/"
						+ String.valueOf(zoneSn) + "/users/"
						+ String.valueOf(userSn) + "/admin")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 查询用户的关注设备
	 * 
	 * @param userSn
	 * @param responseHandler
	 */
	public static void getAttentionDeviceList(String userSn,
			ResponseHandler responseHandler) {
		// Followed devices live under "/user/{userSn}/follow/devices"; add and delete use the same
		// path.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/user/"
						+ userSn + "/follow" + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 添加用户的关注设备
	 * 
	 * @param userSn
	 * @param devices
	 * @param responseHandler
	 */
	public static void addAttentionDevice(String userSn,
			AttentionDevice[] devices, ResponseHandler responseHandler) {
		// The whole array is POSTed in one request.
		Http http = HttpFactory.create(context);
		http.post(
				baseUrl() + "/user/"
						+ userSn + "/follow" + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(devices).handler(responseHandler).send();
	}

	/**
	 * 删除用户的关注设备
	 * 
	 * @param userSn
	 * @param attentionDevice
	 * @param responseHandler
	 */
	public static void deleteAttentionDeviceList(String userSn,
			AttentionDevice[] attentionDevice, ResponseHandler responseHandler) {
		// DELETE with the array as a body, so the selection of devices to unfollow travels in the
		// body rather than in the path.
		Http http = HttpFactory.create(context);
		http.delete(
				baseUrl() + "/user/"
						+ userSn + "/follow" + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(attentionDevice).handler(responseHandler).send();
	}

	/**
	 * 查询用户的建议以及反馈信息
	 * 
	 * @param userSn
	 * @param responseHandler
	 */
	public static void getfeedBacks(String userSn,
			ResponseHandler responseHandler) {
		// GET on "/feedbacks" with no per-user segment; the user is identified only by the key
		// header.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/feedbacks")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 添加意见反馈信息
	 * 
	 * @param feedbacks
	 * @param responseHandler
	 */
	public static void addFeedBacks(Feedbacks feedbacks,
			ResponseHandler responseHandler) {
		// POSTs the feedback object to the same path that getfeedBacks reads.
		Http http = HttpFactory.create(context);
		http.post(baseUrl() + "/feedbacks")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(feedbacks).handler(responseHandler).send();
	}

	/**
	 * 添加设备维护时钟
	 * 
	 * @param deviceClock
	 * @param responseHandler
	 */
	public static void addDeviceClock(DeviceClock deviceClock,
			ResponseHandler responseHandler) {
		// Maintenance clocks live under "/assignment/service/devices"; creation POSTs to the
		// collection and the body carries the device serial.
		Http http = HttpFactory.create(context);
		http.post(baseUrl() + "/assignment"
				+ "/service" + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(deviceClock).handler(responseHandler).send();
	}

	/**
	 * 获取设备维护时钟列表
	 * 
	 * @param responseHandler
	 */
	public static void getDeviceClockList(ResponseHandler responseHandler) {
		// Lists all maintenance clocks the key can see.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/assignment"
				+ "/service" + "/devices")
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 获取单个设备维护时钟
	 * 
	 * @param deviceSn
	 * @param responseHandler
	 */
	public static void getDeviceClockInfo(String deviceSn,
			ResponseHandler responseHandler) {
		// Per-device clock, addressed by serial in the path.
		Http http = HttpFactory.create(context);
		http.get(baseUrl() + "/assignment"
				+ "/service" + "/devices/"
				+ deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}

	/**
	 * 修改设备维护时钟
	 * 
	 * @param deviceClock
	 * @param responseHandler
	 */
	public static void updateDeviceClockInfo(DeviceClock deviceClock,
			ResponseHandler responseHandler) {
		// Path serial is taken from deviceClock.deviceSn, so the object both addresses and carries
		// the update.
		Http http = HttpFactory.create(context);
		http.put(baseUrl() + "/assignment"
				+ "/service" + "/devices/"
				+ deviceClock.deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.data(deviceClock).handler(responseHandler).send();
	}

	/**
	 * 删除设备维护时钟
	 * 
	 * @param deviceSn
	 * @param responseHandler
	 */
	public static void deleteDeviceClockInfo(String deviceSn,
			ResponseHandler responseHandler) {
		// Removes one device's clock; no body.
		Http http = HttpFactory.create(context);
		http.delete(baseUrl() + "/assignment"
				+ "/service" + "/devices/"
				+ deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}
	
	/**
	 * 查询单条告警数据
	 * @param sn
	 * @param responseHandler
	 */
	public static void getSingleDeviceAlarm(String sn,
			ResponseHandler responseHandler) {
		// Read counterpart of updateDeviceAlarm on the same "/alarm/data/{sn}" path.
		Http http = HttpFactory.create(context);
		http.get(
				baseUrl() + "/alarm"
						+ "/data/" + sn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey"))
				.handler(responseHandler).send();
	}
	
	/**
	 * 更新设备名称
	 * @param deviceSn
	 * @param device
	 * @param responseHandler
	 */
	public static void updateDeviceName(String deviceSn,Device device,
			ResponseHandler responseHandler) {
		// Unlike updateDevicepruductName, the path serial is passed separately from the Device
		// body, so the two can differ.
		Http http = HttpFactory.create(context);
		http.put(baseUrl() + "/devices/" + deviceSn)
				.header("apiKey",
						Util.getApiKey(context, "ApiKey")).data(device)
				.handler(responseHandler).send();
	}
		

	/**
	 * URL-encodes a string as UTF-8 for use in a query; used only by getApiKey.
	 */
	public static String converUTF(String str) {
		// Stays null if encoding fails, and that null is what the caller receives.
		String respone = null;
		try {
			// URLEncoder applies form encoding: a space becomes "+", reserved characters such as
			// "&" become percent escapes, and letters and digits pass through unchanged.
			respone = URLEncoder.encode(str, "UTF-8");// 转码
		} catch (UnsupportedEncodingException e) {
			// The failure is only printed, not rethrown, so callers must cope with a null result.
			e.printStackTrace();
		}

		// Either the encoded text or null; getApiKey would place a null into its URL as the text
		// "null".
		return respone;
	}

}
