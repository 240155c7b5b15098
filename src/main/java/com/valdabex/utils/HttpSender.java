/*
 * Wraps a plaintext message in a length prefix, encrypts it with 3DES under a random 16-character
 * session key, and encrypts that key with a public key read from the app assets. It posts both as
 * JSON over HTTP(S) and decodes the reply. The reply always becomes a 50-byte header holding the
 * GBK code and message. When the code is "00000", the 3DES-decrypted, CRC16-checked payload
 * follows the header. upFiles sends a multipart file instead and decodes its reply with the same
 * steps.
 */
package com.valdabex.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdabex.bean.ResponeBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * @Description: 协议组包，解包，数据测试
 * 
 */
public class HttpSender {
	/**
	 * This context is used for configuration and for opening the certificate asset during
	 * sendData.
	 */
	private Context context;
	// 定义网络请求超时时间
	public int timeout = 60;
	// 网络通信编码
	private static final String CHARSET = "GBK";
	private static final String TAG = "HttpRequest";
	private SecurityKit securityKit = new SecurityKit();
	private String url;
	private String version;
	private String certPath;

	/**
	 * The server URL, version and certificate path are read once here, so later Config changes do
	 * not reach an existing sender.
	 */
	public HttpSender(Context context) {
		this.context = context;
		this.url = Config.getInstance(context).getUrl();
		this.version = Config.getInstance(context).getVersion();
		Config config = Config.getInstance(context);
		this.certPath = config.getCertPath();
	}

	/***
	 * 
	 * @param msgData
	 *            原始的请求明文报文 封装成协议格式
	 * @return 返回加密的消息数据
	 */
	public byte[] sendData(byte[] msgData) throws Exception {
		SystemUtil.logger("请求明文:"+DataConverter.bytesToHexString(msgData));
		byte[] bs = DataConverter.addLength(msgData);
		SecurityUtil.getInstance();
		// 1. 加密密钥
		String key = getCharacterAndNumber(16);

		// 2.用密钥加密固定值，取结果的前4个字节作为校验值
		byte[] temp = SecurityUtil.encrypt3Des(key.getBytes(), "00000000".getBytes());
		byte[] checkValue = new byte[4];
		System.arraycopy(temp, 0, checkValue, 0, 4);

		// 3.数据加密（补齐到8字节的整数倍）
		int curlen = bs.length;
		int enclen;
		// The length is rounded up to a multiple of 8 for 3DES, with zero padding, so 13 bytes
		// become 16 and 16 stay 16.
		if (curlen % 8 == 0) {
			enclen = (curlen / 8 + 0) * 8;
		} else {
			enclen = (curlen / 8 + 1) * 8;
		}
		byte[] encryptData = new byte[enclen];
		System.arraycopy(bs, 0, encryptData, 0, bs.length);
		byte[] endData = SecurityUtil.encrypt3Des(key.getBytes(), encryptData);
		
		Log.d(TAG, "加密后的数据:" + DataConverter.bytesToHexString(endData));
		Log.d(TAG, "字节长度:" + endData.length);
		String data = Base64.encodeToString(endData, Base64.NO_WRAP);
		Log.d(TAG, "Base64编码后:" + data);

		// 2. 加密密钥key 和 摘要值信息
		byte[] secData_byte = new byte[26];
		int complete = 0;
		System.arraycopy("FF".getBytes(), 0, secData_byte, complete, 2);
		complete = complete + 2;

		byte[] random4 = getCharacterAndNumber(4).getBytes();
		System.arraycopy(random4, 0, secData_byte, complete, random4.length);
		complete = complete + random4.length;

		System.arraycopy(key.getBytes(), 0, secData_byte, complete, 16);
		complete = complete + 16;

		System.arraycopy(checkValue, 0, secData_byte, complete, checkValue.length);
		complete = complete + checkValue.length;

		// The asset stream is closed only after encryption succeeds; an exception leaves it open.
		InputStream cerIn = context.getAssets().open("cer/pubkey.cer");
		secData_byte = securityKit.encryptByPublicKey(secData_byte, cerIn);
		cerIn.close();

		Log.d(TAG, "公钥加密后:" + DataConverter.bytesToHexString(secData_byte));

		String secData = Base64.encodeToString(secData_byte, Base64.NO_WRAP);
		ResponeBean responeBean = new ResponeBean();
		responeBean.data = data;
		responeBean.secData = secData;
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		String json = gson.toJson(responeBean);

		String result = postJson(json);

		JSONObject retJson = new JSONObject(result);
		String respCode = retJson.getString("respCode");
		String retData = retJson.getString("data");
		String respCodeMsg = retJson.getString("respCodeMsg").toString().trim();

		byte[] resopneCode = respCode.getBytes(CHARSET);
		byte[] resopneMsg = respCodeMsg.getBytes(CHARSET);
		// The header is laid out as the code from offset 0, then the message cut to the space
		// left, so a 5-byte code allows 45 message bytes; a code longer than 50 bytes makes
		// arraycopy throw.
		byte[] respone_header = new byte[50];
		SystemUtil.logger(new String(respone_header,CHARSET));
		complete = 0;
		System.arraycopy(resopneCode, complete, respone_header, complete, resopneCode.length);
		complete += resopneCode.length;
		System.arraycopy(resopneMsg, 0, respone_header, complete, Math.min(resopneMsg.length, respone_header.length - complete));
		SystemUtil.logger("+++++++++++++++"+new String(respone_header,CHARSET));
		// For any other code, only the 50-byte header is returned, so callers can tell the two
		// cases apart by length.
		if ("00000".equals(respCode)) {
			byte[] retData_byte = Base64.decode(retData, Base64.DEFAULT);
			retData_byte = SecurityUtil.decrypt3Des(key.getBytes(), retData_byte);

			complete = 0;
			byte[] len_ret = new byte[2];
			System.arraycopy(retData_byte, complete, len_ret, 0, len_ret.length);
			complete += len_ret.length;
			// The decrypted layout is a 2-byte length L, then L-2 payload bytes, then a 2-byte
			// CRC; for example, L=10 puts the payload at bytes 2 to 9 and the CRC at bytes 10 and
			// 11. An L below 2 makes the array size negative and throws.
			byte[] data_ret = new byte[DataConverter.bytesToIntWhereByteLengthEquals2(len_ret) - 2];
			byte[] checkData_b = new byte[2];
			System.arraycopy(retData_byte, complete, data_ret, 0, data_ret.length);

			complete += data_ret.length;
			System.arraycopy(retData_byte, complete, checkData_b, 0, checkData_b.length);
			complete += checkData_b.length;

			byte[] toCheck_b = CRC16.cal_crc16(data_ret, data_ret.length);
			byte[] responeData = new byte[retData_byte.length - 2];
			System.arraycopy(retData_byte, 2, responeData, 0, responeData.length);

			String checkData = DataConverter.bytesToHexString(checkData_b);
			String toCheck = DataConverter.bytesToHexString(toCheck_b);
			// 检验数据完整性
			if (!checkData.equals(toCheck)) {
				Log.e(TAG, "数据校验失败！废弃报文!");
				throw new Exception("数据校验失败！");
			}
			// The success result is the 50-byte header followed directly by the payload.
			byte[] resopne_byte = new byte[respone_header.length + data_ret.length];
			complete = 0;
			System.arraycopy(respone_header, complete, resopne_byte, complete, respone_header.length);
			complete += respone_header.length;
			System.arraycopy(data_ret, 0, resopne_byte, complete, data_ret.length);

			String retData1 = new String(resopne_byte, CHARSET);
			Log.i(TAG, "响应明文:" + retData1);
			SystemUtil.logger("----------------------------------------------------------------------------------------------------");
			respone_header = resopne_byte;
		}
		return respone_header;
	}

	/***
	 * 
	 * @param jsonData
	 *            请求的JSON字符串
	 * @return 返回服务端的响应字符串
	 */
	public String postJson(String jsonData) throws Exception {
		Log.d(TAG,url);
		
		// 发送请求
		Log.i(TAG, "发送请求:" + jsonData);
		URL urlobj = new URL(url);
		HttpPost request = new HttpPost(url);
		// timeout is in seconds and converted to milliseconds, so the default 60 becomes 60000.
		// URL.getPort returns -1 when the URL has no explicit port.
		HttpClient client = HttpsUtil.getHttpClient(HttpsUtil.getHttpScheme(urlobj.getPort()), null, timeout * 1000);
		StringEntity entity = new StringEntity(jsonData, CHARSET);
		request.setEntity(entity);
		HttpResponse response;
			try
			{
				response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, "http请求返回response状态:" + statusCode);
				// Any status other than 200 is raised as an exception, logged in the catch block
				// and rethrown unchanged to the caller.
				if (statusCode != HttpStatus.SC_OK) 
				{
					throw new Exception("HTTP返回错误状态,状态码[" + statusCode + "]");
				}
				HttpEntity resEntity = response.getEntity();
				// The body is read into a string before the finally block shuts down the
				// connection manager, because after that the stream can no longer be read.
				String result = EntityUtils.toString(resEntity);
				Log.i(TAG, "接收响应:" + result);
		        return result;
			}
			catch(Exception e)
			{
				Log.e(TAG, e.toString());
				throw e;
			}
			finally
			{
				// Every call builds its own client and shuts it down here, so no connections are
				// reused between requests.
				request.abort();
				client.getConnectionManager().closeExpiredConnections();
				client.getConnectionManager().shutdown();
			}
	}

	/**
	 * 功能描述：随机产生指定长度的字母和数字组成的字符串。
	 * 
	 * @return 随机的字母数字串
	 */
	public String getCharacterAndNumber(int length) {
		String val = "";
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			// 输出字母还是数字
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			// 字符串
			if ("char".equalsIgnoreCase(charOrNum)) {
				// 取得大写字母还是小写字母
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) // 数字
			{
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

	/***
	 * 
	 * @param params
	 *            请求参数
	 * @param zipFile
	 *            上传的文件
	 * @param url
	 *            上传的路径
	 * @return 返回响应头与解密之后的数据
	 */
	public byte[] upFiles(Map<String, String> params, File zipFile, String url) throws Exception {

		SystemUtil.logger(url);
		SecurityUtil.getInstance();
		// 1. 加密密钥
		String key = getCharacterAndNumber(16);
		// 组包
		MultipartEntity mpEntity = new MultipartEntity();
		// 要上传的文件
		FileBody fileBody = new FileBody(zipFile);
		// The file is sent as the multipart part named "pics", and params is not added to the
		// request.
		mpEntity.addPart("pics", fileBody);
		URL urlobj = new URL(url);
		HttpPost request = new HttpPost(url);
		HttpClient client = HttpsUtil.getHttpClient(HttpsUtil.getHttpScheme(urlobj.getPort()), null, timeout * 1000);
		request.setEntity(mpEntity);
		String result;
		try
		{
			 HttpResponse response = client.execute(request);
			 int statusCode = response.getStatusLine().getStatusCode();
	         Log.d(TAG, "http请求返回response状态:" + statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("HTTP返回错误状态,状态码[" + statusCode + "]");
			}
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
			Log.i(TAG, "接收响应:" + result);
		}
		catch(Exception e)
		{
			SystemUtil.logger(e.toString());
			throw e;
		}
		finally
		{
			request.abort();
			client.getConnectionManager().closeExpiredConnections();
			client.getConnectionManager().shutdown();
		}
		// From here on, the reply decoding matches sendData: a 50-byte header, then the
		// 3DES-decrypted payload after a CRC16 check when respCode is "00000".
		JSONObject retJson = new JSONObject(result);
		String respCode = retJson.getString("respCode");
		String retData = retJson.getString("data");
		String respCodeMsg = retJson.getString("respCodeMsg").toString().trim();

		byte[] resopneCode = respCode.getBytes(CHARSET);
		byte[] resopneMsg = respCodeMsg.getBytes(CHARSET);
		byte[] respone_header = new byte[50];
		SystemUtil.logger(new String(respone_header,CHARSET));
		int complete = 0;
		System.arraycopy(resopneCode, complete, respone_header, complete, resopneCode.length);
		complete += resopneCode.length;
		System.arraycopy(resopneMsg, 0, respone_header, complete, Math.min(resopneMsg.length, respone_header.length - complete));
		SystemUtil.logger("+++++++++++++++"+new String(respone_header,CHARSET));
		if ("00000".equals(respCode)) {
			byte[] retData_byte = Base64.decode(retData, Base64.DEFAULT);
			// The key used here is generated inside this method.
			retData_byte = SecurityUtil.decrypt3Des(key.getBytes(), retData_byte);

			complete = 0;
			byte[] len_ret = new byte[2];
			System.arraycopy(retData_byte, complete, len_ret, 0, len_ret.length);
			complete += len_ret.length;
			byte[] data_ret = new byte[DataConverter.bytesToIntWhereByteLengthEquals2(len_ret) - 2];
			byte[] checkData_b = new byte[2];
			System.arraycopy(retData_byte, complete, data_ret, 0, data_ret.length);

			complete += data_ret.length;
			System.arraycopy(retData_byte, complete, checkData_b, 0, checkData_b.length);
			complete += checkData_b.length;

			byte[] toCheck_b = CRC16.cal_crc16(data_ret, data_ret.length);
			byte[] responeData = new byte[retData_byte.length - 2];
			System.arraycopy(retData_byte, 2, responeData, 0, responeData.length);

			String checkData = DataConverter.bytesToHexString(checkData_b);
			String toCheck = DataConverter.bytesToHexString(toCheck_b);
			// 检验数据完整性
			if (!checkData.equals(toCheck)) {
				Log.e(TAG, "数据校验失败！废弃报文!");
				throw new Exception("数据校验失败！");
			}
			byte[] resopne_byte = new byte[respone_header.length + data_ret.length];
			complete = 0;
			System.arraycopy(respone_header, complete, resopne_byte, complete, respone_header.length);
			complete += respone_header.length;
			System.arraycopy(data_ret, 0, resopne_byte, complete, data_ret.length);

			String retData1 = new String(resopne_byte, CHARSET);
			Log.i(TAG, "响应明文:" + retData1);
			SystemUtil.logger("----------------------------------------------------------------------------------------------------");
			respone_header = resopne_byte;
		}
		// The return value is either the bare 50-byte header or the header followed by the
		// payload.
		return respone_header;
	}
}
