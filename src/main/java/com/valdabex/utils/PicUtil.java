/*
 * Encodes a bitmap as JPEG at quality 100 into a byte array; transparency is lost because JPEG has
 * no alpha channel.
 */
package com.valdabex.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class PicUtil {

	// 图片转为JPEG字节
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
