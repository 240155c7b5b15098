/*
 * Uploads one local file as a multipart POST and returns the server's text reply as bytes.
 */
package com.valdabex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadFile {
	public static byte[] upFiles(String actionURL, String filePath) throws Exception {
		// 将Multipart表单数据请求封装到HttpClient

		HttpClient httpClient = new DefaultHttpClient();
		
		HttpPost httppost = new HttpPost(actionURL);

		// 添加表单数据部分

		MultipartEntity formparts = new MultipartEntity();
		File file = new File(filePath);

		FileBody fb = new FileBody(file);
		// The whole file goes in a single part named "pics".
		formparts.addPart("pics", fb);// 上传文件

		httppost.setEntity(formparts);

		// Execute and get the response.

		try {
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			try {
				StringBuffer sb = new StringBuffer();
				// Lines are joined without their line breaks, so a reply of "a\nb" comes back as
				// "ab"; decoding and getBytes both use the platform default charset.
				while (true) {
					String temp = reader.readLine();
					if (temp == null) {
						break;
					} else {
						sb.append(temp);
					}
				}
				System.out.println(sb.toString());
				return sb.toString().getBytes();
			} finally {
				reader.close();
			}
		} finally {
			// The connection manager is shut down on every exit, including when execute or reading
			// throws; the caller receives that failure.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
