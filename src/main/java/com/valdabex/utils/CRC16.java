/*
 * Computes a bitwise 16-bit CRC over the first length bytes and returns it as two bytes, high byte
 * first.
 */
package com.valdabex.utils;

/**
 * CRC-16/XMODEM：多项式0x1021，初值0x0000，不反转，结果高字节在前
 */
public class CRC16 {

	public static byte[] cal_crc16(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int j = 0; j < 8; j++) {
				// Bits above 15 are never masked off, but they only move upward, so the two
				// returned bytes are unaffected.
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return new byte[] { (byte) (crc >> 8), (byte) crc };
	}
}
