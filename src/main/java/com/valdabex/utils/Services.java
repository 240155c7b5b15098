/*
 * Builds fixed-layout binary request frames for a remote service and reads the return code out of
 * replies. Each pack method follows the same path. It turns a four-character message type, a
 * 16-byte auth code and the caller's fields into byte arrays. It copies them in a fixed order into
 * an array sized by the summed slot widths. It then computes a CRC-16 over all but the last two
 * bytes and writes it at the end. Text passwords are encrypted with a certificate read from the
 * app's assets through SecurityKit before packing. Apart from the charset constant the class keeps
 * no state, and uploadZipFile is the only method that sends anything, posting a file through an
 * HttpSender.
 */
package com.valdabex.utils;

import com.valdabex.R;
import com.valdabex.ValdaBexApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Services {

	/**
	 * Every String-to-byte conversion, in both directions, uses this charset. Slot widths are
	 * therefore counts of UTF-8 bytes: an ASCII character takes one byte, while a character
	 * outside ASCII takes two to four. Naming the charset by string is why the methods declare
	 * UnsupportedEncodingException.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * Packs a GA01 request with a two-character type plus phone, IMSI and IMEI into 79 bytes: type
	 * code 0-3, auth code 4-19, type 20-21, phone 22-36, IMSI 37-56, IMEI 57-76, CRC 77-78.
	 */
	public static byte[] packGetSmsAuthCode(String type, String phoneNumber,
			String imsi, String imei) throws UnsupportedEncodingException {
		// The four-character type code always fills bytes 0-3 and is the only thing telling the
		// requests apart at the start of a frame.
		byte[] msgType_b = ("GA01").getBytes(CHARSET);
		// The auth code is the constant X01_CENTERM run through addSpaceRight with width 16. The
		// offsets below assume the result encodes to exactly 16 bytes, since rightStart advances
		// by the encoded length rather than by the slot width.
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] type_b = (DataConverter.addSpaceRight(type, 2))
				.getBytes(CHARSET);
		byte[] phoneNumber_b = (DataConverter.addSpaceRight(phoneNumber, 15))
				.getBytes(CHARSET);
		byte[] imsi_b = (DataConverter.addSpaceRight(imsi, 20))
				.getBytes(CHARSET);
		byte[] imei_b = (DataConverter.addSpaceRight(imei, 20))
				.getBytes(CHARSET);
		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 20 + 20 + 2;
		// The new array is zero-filled, so any slot a field does not reach keeps zero bytes. Its
		// length is the sum of the slot widths, while the copies advance by each field's real byte
		// length. The two agree only when every field encodes to exactly its slot width.
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		// Fields are copied back to back in wire order, with rightStart as the running write
		// offset. When all fields fit, it ends at 77, leaving the last two bytes for the checksum.
		// A field whose bytes run past the array end makes System.arraycopy throw
		// IndexOutOfBoundsException.
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(type_b, 0, message, rightStart, type_b.length);
		rightStart += type_b.length;
		System.arraycopy(phoneNumber_b, 0, message, rightStart,
				phoneNumber_b.length);
		rightStart += phoneNumber_b.length;
		System.arraycopy(imsi_b, 0, message, rightStart, imsi_b.length);
		rightStart += imsi_b.length;
		System.arraycopy(imei_b, 0, message, rightStart, imei_b.length);
		rightStart += imei_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		// The checksum covers bytes 0-76, so it must be computed after every field is in place; a
		// field copied after this step would not be covered. It is written at rightStart, which
		// equals message.length - 2 only when every field filled its slot exactly.
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Reads only the return code from a reply: the first five bytes, decoded as UTF-8 and stored
	 * under the key retCode. A reply shorter than five bytes makes System.arraycopy throw
	 * IndexOutOfBoundsException, and a null reply throws NullPointerException. Bytes after the
	 * fifth, including any trailing checksum, are neither read nor checked.
	 */
	public static Map<String, Object> parseGetSmsAuthCode(byte[] resultMsg)
			throws UnsupportedEncodingException {
		Map<String, Object> map = new HashMap<String, Object>();
		int copyStart = 0;
		byte[] retCode_b = new byte[5];
		System.arraycopy(resultMsg, copyStart, retCode_b, 0, retCode_b.length);
		copyStart += retCode_b.length;
		// The code stays a String, so callers compare text; any padding inside the five bytes
		// remains part of the value.
		String retCode = new String(retCode_b, CHARSET);
		map.put("retCode", retCode);

		return map;
	}

	/**
	 * Same GA01 type code without the type slot, giving 77 bytes: phone 20-34, IMSI 35-54, IMEI
	 * 55-74, CRC 75-76. The two overloads begin with identical bytes 0-19 and differ in total
	 * length.
	 */
	public static byte[] packGetSmsAuthCode(String phoneNumber, String imsi,
			String imei) throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA01").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] phoneNumber_b = (DataConverter.addSpaceRight(phoneNumber, 15))
				.getBytes(CHARSET);
		byte[] imsi_b = (DataConverter.addSpaceRight(imsi, 20))
				.getBytes(CHARSET);
		byte[] imei_b = (DataConverter.addSpaceRight(imei, 20))
				.getBytes(CHARSET);
		// set the message`s length
		int messageLen = 4 + 16 + 15 + 20 + 20 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(phoneNumber_b, 0, message, rightStart,
				phoneNumber_b.length);
		rightStart += phoneNumber_b.length;
		System.arraycopy(imsi_b, 0, message, rightStart, imsi_b.length);
		rightStart += imsi_b.length;
		System.arraycopy(imei_b, 0, message, rightStart, imei_b.length);
		rightStart += imei_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		// The checksum covers bytes 0-74 and lands at 75-76, directly after the IMEI slot.
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Packs a GA02 request into 354 bytes: verification code 20-25, phone 26-40, user name 41-55,
	 * e-mail 56-95, encrypted password 96-351, CRC 352-353. It declares Exception because opening
	 * the asset and encrypting can fail, as well as encoding.
	 */
	public static byte[] packRegister(String verificationCode,
			String phoneNumber, String userName, String emailAddress,
			String password) throws Exception {
		byte[] msgType_b = ("GA02").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] verificationCode_b = (DataConverter.addSpaceRight(
				verificationCode, 6)).getBytes(CHARSET);
		byte[] phoneNumber_b = (DataConverter.addSpaceRight(phoneNumber, 15))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] emailAddress_b = (DataConverter.addSpaceRight(emailAddress, 40))
				.getBytes(CHARSET);

		// rsa
		SecurityKit securityKit = new SecurityKit();
		String pubCertPath = Config.getCertPath();
		// The certificate is read from the application's assets, at the path Config.getCertPath()
		// returns, through the context of the ValdaBexApplication instance. The method therefore
		// depends on that instance and its context being available when it is called.
		InputStream cerIn = ValdaBexApplication.getInstance().getContext()
				.getAssets().open(Config.getCertPath());
		// Only the ciphertext goes on the wire. Its slot is 256 bytes, the output size of RSA with
		// a 2048-bit modulus, so the frame keeps its layout only when encryptByPublicKey returns
		// exactly that many bytes.
		byte[] password_b = securityKit.encryptByPublicKey(
				password.getBytes(CHARSET), cerIn);
		// cer close
		cerIn.close();
		// set the message`s length
		int messageLen = 4 + 16 + 6 + 15 + 15 + 40 + 256 + 2;
		// If the ciphertext is shorter than 256 bytes, the rest of its slot stays zero and the
		// checksum lands before the final two bytes. If it is longer, the checksum copy runs past
		// the end and throws.
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(verificationCode_b, 0, message, rightStart,
				verificationCode_b.length);
		rightStart += verificationCode_b.length;
		System.arraycopy(phoneNumber_b, 0, message, rightStart,
				phoneNumber_b.length);
		rightStart += phoneNumber_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(emailAddress_b, 0, message, rightStart,
				emailAddress_b.length);
		rightStart += emailAddress_b.length;
		System.arraycopy(password_b, 0, message, rightStart, password_b.length);
		rightStart += password_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Same reading as parseGetSmsAuthCode: the five UTF-8 bytes at the start of the reply go under
	 * retCode, with the same exceptions on a short or null reply.
	 */
	public static Map<String, Object> parseRegister(byte[] resultMsg)
			throws UnsupportedEncodingException {
		Map<String, Object> map = new HashMap<String, Object>();
		int copyStart = 0;
		byte[] retCode_b = new byte[5];
		System.arraycopy(resultMsg, copyStart, retCode_b, 0, retCode_b.length);
		copyStart += retCode_b.length;
		String retCode = new String(retCode_b, CHARSET);
		map.put("retCode", retCode);

		return map;
	}

	/**
	 * Packs a 319-byte GA03 login frame for a password the caller has already turned into bytes:
	 * login type at 20, user name 21-60, password 61-316, CRC 317-318. The password array is
	 * copied as is, so it must be exactly 256 bytes for the checksum to end the frame.
	 */
	public static byte[] packLogin(String userName, byte[] password, int type)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA03").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);

		// The login type comes from the shape of the user name: 2 for the e-mail form, otherwise 3
		// for the mobile-number form, otherwise 1. The two patterns cannot both match one name,
		// because the phone pattern admits no @.
		String encodeType = "1";
		// The e-mail pattern needs the whole name to be a run of letters, digits, underscores or
		// hyphens, then an @, one such label, and at least one dot followed by another label. A
		// name with a dot before the @ does not match and falls back to type 1 or 3.
		Pattern patternEmail = Pattern
				.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
		Matcher matchEmail = patternEmail.matcher(userName);
		// The phone pattern needs exactly 11 characters: a prefix from 130-139, from 150-159
		// except 154, or 180 or 185-189, then eight digits. An 11-digit name starting 139 gives
		// type 3, while one starting 154 or 181 gives type 1.
		Pattern patternPhone = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher matchPhone = patternPhone.matcher(userName);
		if (matchEmail.matches()) {
			encodeType = "2";
		} else if (matchPhone.matches()) {
			encodeType = "3";
		}
		// The chosen type is a single ASCII digit, so it fills its one-byte slot exactly.
		byte[] loginType_b = (encodeType).getBytes(CHARSET);
		// User names get a 40-byte slot in both login frames, wider than the 15 bytes they get in
		// the register, list and message frames; an e-mail-form name needs the extra room.
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 40))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 1 + 40 + 256 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(loginType_b, 0, message, rightStart,
				loginType_b.length);
		rightStart += loginType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(password, 0, message, rightStart, password.length);
		rightStart += password.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		// The checksum covers bytes 0-316; it ends the frame only if the caller's password was
		// exactly 256 bytes.
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Packs a GA04 frame of 69 bytes: one-character find type at 20, e-mail 21-60, six-character
	 * verification code 61-66, CRC 67-68.
	 */
	public static byte[] packFindPassword(String findType,
			String emailAddress, String verificationCode)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA04").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] findType_b = (DataConverter.addSpaceRight(findType, 1))
				.getBytes(CHARSET);
		byte[] emailAddress_b = (DataConverter.addSpaceRight(emailAddress, 40))
				.getBytes(CHARSET);
		byte[] verificationCode_b = (DataConverter.addSpaceRight(
				verificationCode, 6)).getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 1 + 40 + 6 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(findType_b, 0, message, rightStart, findType_b.length);
		rightStart += findType_b.length;
		System.arraycopy(emailAddress_b, 0, message, rightStart,
				emailAddress_b.length);
		rightStart += emailAddress_b.length;
		System.arraycopy(verificationCode_b, 0, message, rightStart,
				verificationCode_b.length);
		rightStart += verificationCode_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Packs a GA05 frame of 80 bytes: eight-character get code 20-27, bar code 28-77, CRC 78-79.
	 */
	public static byte[] packGet(String getCode, String barCode)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA05").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] getCode_b = (DataConverter.addSpaceRight(getCode, 8))
				.getBytes(CHARSET);
		byte[] barCode_b = (DataConverter.addSpaceRight(barCode, 50))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 8 + 50 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(getCode_b, 0, message, rightStart, getCode_b.length);
		rightStart += getCode_b.length;
		System.arraycopy(barCode_b, 0, message, rightStart, barCode_b.length);
		rightStart += barCode_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA06 paged list request of 44 bytes: user type 20-21, user name 22-36, page number
	 * 37-39, page size 40-41, CRC 42-43. GA33, GA23 and GA35 below use this same layout and differ
	 * only in the type code.
	 */
	public static byte[] packUnGetList(String userName, String type,
			int curentPage, int pageSize) throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA06").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(type, 2))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		// The layout reserves exactly 3 bytes for the page number and 2 for the page size, so
		// numberToByte must return arrays of those lengths for the later offsets and the checksum
		// position to hold.
		byte[] curentPage_b = DataConverter.numberToByte(curentPage, 3);
		byte[] pageSize_b = DataConverter.numberToByte(pageSize, 2);

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 3 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(curentPage_b, 0, message, rightStart,
				curentPage_b.length);
		rightStart += curentPage_b.length;
		System.arraycopy(pageSize_b, 0, message, rightStart, pageSize_b.length);
		rightStart += pageSize_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		// The checksum covers bytes 0-41 and fills 42-43.
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Same 44-byte layout as packUnGetList, tagged GA33; the only difference in the output is
	 * bytes 2-3 of the type code.
	 */
	public static byte[] packUnGetListNum(String userName, String type,
			int curentPage, int pageSize) throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA33").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(type, 2))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] curentPage_b = DataConverter.numberToByte(curentPage, 3);
		byte[] pageSize_b = DataConverter.numberToByte(pageSize, 2);

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 3 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(curentPage_b, 0, message, rightStart,
				curentPage_b.length);
		rightStart += curentPage_b.length;
		System.arraycopy(pageSize_b, 0, message, rightStart, pageSize_b.length);
		rightStart += pageSize_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Same 44-byte layout as packUnGetList, tagged GA23. packHistoryList is the builder whose
	 * frame adds two eight-byte date slots.
	 */
	public static byte[] packOverdueList(String userName, String type,
			String startDay, String endDay, int curentPage, int pageSize)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA23").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(type, 2))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] curentPage_b = DataConverter.numberToByte(curentPage, 3);
		byte[] pageSize_b = DataConverter.numberToByte(pageSize, 2);

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 3 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;

		System.arraycopy(curentPage_b, 0, message, rightStart,
				curentPage_b.length);
		rightStart += curentPage_b.length;
		System.arraycopy(pageSize_b, 0, message, rightStart, pageSize_b.length);
		rightStart += pageSize_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Same 44-byte layout as packUnGetList, tagged GA35.
	 */
	public static byte[] packOverdueListNum(String userName, String type,
			String startDay, String endDay, int curentPage, int pageSize)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA35").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(type, 2))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] curentPage_b = DataConverter.numberToByte(curentPage, 3);
		byte[] pageSize_b = DataConverter.numberToByte(pageSize, 2);

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 3 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;

		System.arraycopy(curentPage_b, 0, message, rightStart,
				curentPage_b.length);
		rightStart += curentPage_b.length;
		System.arraycopy(pageSize_b, 0, message, rightStart, pageSize_b.length);
		rightStart += pageSize_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA22 frame of 60 bytes: user type 20-21, user name 22-36, start day 37-44, end day
	 * 45-52, page 53-55, page size 56-57, CRC 58-59.
	 */
	public static byte[] packHistoryList(String userName, String type,
			String startDay, String endDay, int curentPage, int pageSize)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA22").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(type, 2))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		// Dates travel as eight-byte text slots, so the caller's date strings must encode to eight
		// bytes to keep the page fields at 53 and 56.
		byte[] startDay_b = (DataConverter.addSpaceRight(startDay, 8))
				.getBytes(CHARSET);
		byte[] endDay_b = (DataConverter.addSpaceRight(endDay, 8))
				.getBytes(CHARSET);
		byte[] curentPage_b = DataConverter.numberToByte(curentPage, 3);
		byte[] pageSize_b = DataConverter.numberToByte(pageSize, 2);

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 8 + 8 + 3 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(startDay_b, 0, message, rightStart, startDay_b.length);
		rightStart += startDay_b.length;
		System.arraycopy(endDay_b, 0, message, rightStart, endDay_b.length);
		rightStart += endDay_b.length;
		System.arraycopy(curentPage_b, 0, message, rightStart,
				curentPage_b.length);
		rightStart += curentPage_b.length;
		System.arraycopy(pageSize_b, 0, message, rightStart, pageSize_b.length);
		rightStart += pageSize_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Same 60-byte layout as packHistoryList, tagged GA34.
	 */
	public static byte[] packHistoryListNum(String userName, String type,
			String startDay, String endDay, int curentPage, int pageSize)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA34").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(type, 2))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] startDay_b = (DataConverter.addSpaceRight(startDay, 8))
				.getBytes(CHARSET);
		byte[] endDay_b = (DataConverter.addSpaceRight(endDay, 8))
				.getBytes(CHARSET);
		byte[] curentPage_b = DataConverter.numberToByte(curentPage, 3);
		byte[] pageSize_b = DataConverter.numberToByte(pageSize, 2);

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 8 + 8 + 3 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(startDay_b, 0, message, rightStart, startDay_b.length);
		rightStart += startDay_b.length;
		System.arraycopy(endDay_b, 0, message, rightStart, endDay_b.length);
		rightStart += endDay_b.length;
		System.arraycopy(curentPage_b, 0, message, rightStart,
				curentPage_b.length);
		rightStart += curentPage_b.length;
		System.arraycopy(pageSize_b, 0, message, rightStart, pageSize_b.length);
		rightStart += pageSize_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA15 frame of 38 bytes: user name 20-34, a one-byte message type from numberToByte
	 * at 35, CRC 36-37.
	 */
	public static byte[] packGetMessageNum(String userName, int type)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA15").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] messageType_b = DataConverter.numberToByte(type, 1);

		// set the message`s length
		int messageLen = 4 + 16 + 15 + 1 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(messageType_b, 0, message, rightStart,
				messageType_b.length);
		rightStart += messageType_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA16 frame of 46 bytes: user name 20-34, user type 35-36, status 37, message type
	 * 38, page 39-41, page size 42-43, CRC 44-45.
	 */
	public static byte[] packGetMessageList(String userName, String userType,
			int status, int type, int curentPage, int pageSize)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA16").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(userType, 2))
				.getBytes(CHARSET);
		byte[] messageStatus_b = DataConverter.numberToByte(status, 1);
		byte[] messageType_b = DataConverter.numberToByte(type, 1);
		byte[] curentPage_b = DataConverter.numberToByte(curentPage, 3);
		byte[] pageSize_b = DataConverter.numberToByte(pageSize, 2);

		// set the message`s length
		int messageLen = 4 + 16 + 15 + 2 + 1 + 1 + 3 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		// Here the user name comes before the user type, the reverse of the GA06 family, so the
		// two orders must not be swapped when editing either builder.
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(messageStatus_b, 0, message, rightStart,
				messageStatus_b.length);
		rightStart += messageStatus_b.length;
		System.arraycopy(messageType_b, 0, message, rightStart,
				messageType_b.length);
		rightStart += messageType_b.length;
		System.arraycopy(curentPage_b, 0, message, rightStart,
				curentPage_b.length);
		rightStart += curentPage_b.length;
		System.arraycopy(pageSize_b, 0, message, rightStart, pageSize_b.length);
		rightStart += pageSize_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA07 frame of 37 bytes: user name 20-34 and CRC 35-36.
	 */
	public static byte[] packUnBind(String userName)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA07").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 15 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Packs a GA09 frame of 56 bytes: a two-character app type from the userType argument at
	 * 20-21, a 32-character version string at 22-53, CRC 54-55.
	 */
	public static byte[] packCheckUdate(String userType, String version)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA09").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] appType_b = (DataConverter.addSpaceRight(userType, 2))
				.getBytes(CHARSET);
		byte[] appVersion_b = (DataConverter.addSpaceRight(version, 32))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 32 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(appType_b, 0, message, rightStart, appType_b.length);
		rightStart += appType_b.length;
		System.arraycopy(appVersion_b, 0, message, rightStart,
				appVersion_b.length);
		rightStart += appVersion_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA11 frame of 54 bytes: a 32-character box id at 20-51 and CRC 52-53.
	 */
	public static byte[] packGetExpressBoxfo(String expressBoxId)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA11").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] expressBoxId_b = (DataConverter.addSpaceRight(expressBoxId, 32))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 32 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(expressBoxId_b, 0, message, rightStart,
				expressBoxId_b.length);
		rightStart += expressBoxId_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA13 frame of 55 bytes: box id 20-51, a one-character unit id at 52, CRC 53-54.
	 */
	public static byte[] packGetExpressUnitInfo(String expressBoxId,
			String expressUnitId) throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA13").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] expressBoxId_b = (DataConverter.addSpaceRight(expressBoxId, 32))
				.getBytes(CHARSET);
		byte[] expressUnitId_b = (DataConverter.addSpaceRight(expressUnitId, 1))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 32 + 1 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(expressBoxId_b, 0, message, rightStart,
				expressBoxId_b.length);
		rightStart += expressBoxId_b.length;
		System.arraycopy(expressUnitId_b, 0, message, rightStart,
				expressUnitId_b.length);
		rightStart += expressUnitId_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA12 frame of 148 bytes: box id 20-51, unit address 52, unit id 53, unit type 54-55,
	 * LED panel id 56-71, cupboard id 72, cupboard panel id 73-92, cupboard norm 93, cupboard type
	 * 94-95, QR code 96-145, CRC 146-147.
	 */
	public static byte[] packBindExpressBoxCupboardByQR(String expressBoxId,
			String expressBoxUnitAddr, String expressBoxUnitId,
			String expressBoxUnitType, String expressBoxUnitLedPanelId,
			String expressBoxCupboardId, String expressBoxCupboardPanelId,
			String expressBoxCupboardNorm, String expressBoxCupboardType,
			String expressBoxCupboardQR) throws UnsupportedEncodingException {
		// The arguments are logged before any parsing, so the log line is written even when a
		// numeric field then fails to parse.
		SystemUtil
				.logger("expressBoxId:" + expressBoxId + " expressBoxUnitAddr:"
						+ expressBoxUnitAddr + " expressBoxUnitId:"
						+ expressBoxUnitId + " expressBoxUnitType:"
						+ expressBoxUnitType + " expressBoxUnitLedPanelId:"
						+ expressBoxUnitLedPanelId + " expressBoxCupboardId:"
						+ expressBoxCupboardId + " expressBoxCupboardNorm:"
						+ expressBoxCupboardNorm + " expressBoxCupboardType:"
						+ expressBoxCupboardType + " expressBoxCupboardQR:"
						+ expressBoxCupboardQR);

		byte[] msgType_b = ("GA12").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] expressBoxId_b = (DataConverter.addSpaceRight(expressBoxId, 32))
				.getBytes(CHARSET);
		// The unit address and cupboard id arrive as text but travel as one-byte numbers:
		// Integer.parseInt turns "7" into 7 before numberToByte packs it. Text that is not a
		// decimal integer throws NumberFormatException, which is unchecked and so absent from the
		// throws clause.
		byte[] expressBoxUnitAddr_b = DataConverter.numberToByte(
				Integer.parseInt(expressBoxUnitAddr), 1);
		byte[] expressBoxUnitId_b = (DataConverter.addSpaceRight(
				expressBoxUnitId, 1)).getBytes(CHARSET);
		byte[] expressBoxUnitType_b = (DataConverter.addSpaceRight(
				expressBoxUnitType, 2)).getBytes(CHARSET);
		byte[] expressBoxUnitLedPanelId_b = (DataConverter.addSpaceRight(
				expressBoxUnitLedPanelId, 16)).getBytes(CHARSET);
		byte[] expressBoxCupboardId_b = DataConverter.numberToByte(
				Integer.parseInt(expressBoxCupboardId), 1);
		byte[] expressBoxCupboardPanelId_b = (DataConverter.addSpaceRight(
				expressBoxCupboardPanelId, 20)).getBytes(CHARSET);
		byte[] expressBoxCupboardNorm_b = (DataConverter.addSpaceRight(
				expressBoxCupboardNorm, 1)).getBytes(CHARSET);
		byte[] expressBoxCupboardType_b = (DataConverter.addSpaceRight(
				expressBoxCupboardType, 2)).getBytes(CHARSET);
		byte[] expressBoxCupboardQR_b = (DataConverter.addSpaceRight(
				expressBoxCupboardQR, 50)).getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 32 + 1 + 1 + 2 + 16 + 1 + 20 + 1 + 2 + 50
				+ 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(expressBoxId_b, 0, message, rightStart,
				expressBoxId_b.length);
		rightStart += expressBoxId_b.length;
		System.arraycopy(expressBoxUnitAddr_b, 0, message, rightStart,
				expressBoxUnitAddr_b.length);
		rightStart += expressBoxUnitAddr_b.length;
		System.arraycopy(expressBoxUnitId_b, 0, message, rightStart,
				expressBoxUnitId_b.length);
		rightStart += expressBoxUnitId_b.length;
		System.arraycopy(expressBoxUnitType_b, 0, message, rightStart,
				expressBoxUnitType_b.length);
		rightStart += expressBoxUnitType_b.length;
		System.arraycopy(expressBoxUnitLedPanelId_b, 0, message, rightStart,
				expressBoxUnitLedPanelId_b.length);
		rightStart += expressBoxUnitLedPanelId_b.length;
		System.arraycopy(expressBoxCupboardId_b, 0, message, rightStart,
				expressBoxCupboardId_b.length);
		rightStart += expressBoxCupboardId_b.length;
		System.arraycopy(expressBoxCupboardPanelId_b, 0, message, rightStart,
				expressBoxCupboardPanelId_b.length);
		rightStart += expressBoxCupboardPanelId_b.length;
		System.arraycopy(expressBoxCupboardNorm_b, 0, message, rightStart,
				expressBoxCupboardNorm_b.length);
		rightStart += expressBoxCupboardNorm_b.length;
		System.arraycopy(expressBoxCupboardType_b, 0, message, rightStart,
				expressBoxCupboardType_b.length);
		rightStart += expressBoxCupboardType_b.length;
		System.arraycopy(expressBoxCupboardQR_b, 0, message, rightStart,
				expressBoxCupboardQR_b.length);
		rightStart += expressBoxCupboardQR_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Second GA03 builder, 321 bytes, for a plain-text password it encrypts itself: user type
	 * 20-21, login type 22, user name 23-62, encrypted password 63-318, CRC 319-320. Unlike the
	 * byte-array overload, it takes the auth code from Config.getAuthCode() and places a user type
	 * slot before the login type.
	 */
	public static byte[] packLogin(String userName, String password,
			String userType) throws Exception {
		byte[] msgType_b = ("GA03").getBytes(CHARSET);
		// The auth code comes from Config rather than the X01_CENTERM constant that every other
		// builder uses, and it must still encode to 16 bytes to keep later offsets fixed.
		byte[] authCode_b = (DataConverter.addSpaceRight(
				Config.getAuthCode(), 16)).getBytes(CHARSET);
		Pattern patternEmail = Pattern
				.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
		patternEmail.matcher(userName);
		Pattern patternPhone = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		patternPhone.matcher(userName);
		// always sent as login type 3
		String encodeType = "3";
		byte[] loginType_b = (encodeType).getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 40))
				.getBytes(CHARSET);

		byte[] userType_b = (DataConverter.addSpaceRight(userType, 2))
				.getBytes(CHARSET);
		// rsa
		SecurityKit securityKit = new SecurityKit();
		String pubCertPath = Config.getCertPath();
		InputStream cerIn = ValdaBexApplication.getInstance().getContext()
				.getAssets().open(Config.getCertPath());
		// As in packRegister, the password is encrypted with the certificate asset at
		// Config.getCertPath(), and the ciphertext must be exactly 256 bytes to fill 63-318.
		byte[] password_b = securityKit.encryptByPublicKey(
				password.getBytes(CHARSET), cerIn);
		// cer close
		cerIn.close();
		// set the message`s length
		int messageLen = 4 + 16 + 2 + 1 + 40 + 256 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(loginType_b, 0, message, rightStart,
				loginType_b.length);
		rightStart += loginType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(password_b, 0, message, rightStart, password_b.length);
		rightStart += password_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		// The checksum covers bytes 0-318 and fills 319-320.
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Packs a GA14 frame of 82 bytes: corporation code 20-39, express code 40-79, CRC 80-81. The
	 * wire order is the reverse of the parameter order.
	 */
	public static byte[] packGetExpressQueryInfo(String expressCode,
			String corporationCode) throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA14").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] corporationCode_b = (DataConverter.addSpaceRight(
				corporationCode, 20)).getBytes(CHARSET);
		byte[] expressCode_b = (DataConverter.addSpaceRight(expressCode, 40))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 20 + 40 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(corporationCode_b, 0, message, rightStart,
				corporationCode_b.length);
		rightStart += corporationCode_b.length;
		System.arraycopy(expressCode_b, 0, message, rightStart,
				expressCode_b.length);
		rightStart += expressCode_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA25 frame of 72 bytes: a 50-character QR code at 20-69 and CRC 70-71.
	 * packGetExpressBoxStatus builds the same layout under GA27.
	 */
	public static byte[] packGetExpressCupboardInfo(String qrCode)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA25").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] qrCode_b = (DataConverter.addSpaceRight(qrCode, 50))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 50 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(qrCode_b, 0, message, rightStart, qrCode_b.length);
		rightStart += qrCode_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA26 frame of 70 bytes: terminal id 20-51, user id 52-66, one-character box type 67,
	 * CRC 68-69.
	 */
	public static byte[] packGetExpressNo(String treminalId, String boxType,
			String userId) throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA26").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] uerId_b = (DataConverter.addSpaceRight(userId, 15))
				.getBytes(CHARSET);
		byte[] treminalId_b = (DataConverter.addSpaceRight(treminalId, 32))
				.getBytes(CHARSET);
		byte[] boxType_b = (DataConverter.addSpaceRight(boxType, 1))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 32 + 15 + 1 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;

		// The wire order here, terminal id before user id, differs from both the parameter order
		// and the order the byte arrays were built in.
		System.arraycopy(treminalId_b, 0, message, rightStart,
				treminalId_b.length);
		rightStart += treminalId_b.length;
		System.arraycopy(uerId_b, 0, message, rightStart, uerId_b.length);
		rightStart += uerId_b.length;
		System.arraycopy(boxType_b, 0, message, rightStart, boxType_b.length);
		rightStart += boxType_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Same 72-byte layout as packGetExpressCupboardInfo, tagged GA27.
	 */
	public static byte[] packGetExpressBoxStatus(String qrCode)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA27").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] qrCode_b = (DataConverter.addSpaceRight(qrCode, 50))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 50 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(qrCode_b, 0, message, rightStart, qrCode_b.length);
		rightStart += qrCode_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA28 frame of 142 bytes: express number 20-59, user phone 60-74, express phone
	 * 75-89, box QR code 90-139, CRC 140-141.
	 */
	public static byte[] packSaveExpress(String boxQrCode, String expressNo,
			String userPhone, String expressPhone)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA28").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] boxQrCode_b = (DataConverter.addSpaceRight(boxQrCode, 50))
				.getBytes(CHARSET);
		byte[] expressNo_b = (DataConverter.addSpaceRight(expressNo, 40))
				.getBytes(CHARSET);
		byte[] userPhone_b = (DataConverter.addSpaceRight(userPhone, 15))
				.getBytes(CHARSET);
		byte[] expressPhone_b = (DataConverter.addSpaceRight(expressPhone, 15))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 50 + 40 + 15 + 15 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(expressNo_b, 0, message, rightStart,
				expressNo_b.length);
		rightStart += expressNo_b.length;
		System.arraycopy(userPhone_b, 0, message, rightStart,
				userPhone_b.length);
		rightStart += userPhone_b.length;
		System.arraycopy(expressPhone_b, 0, message, rightStart,
				expressPhone_b.length);
		rightStart += expressPhone_b.length;
		// The QR code is the first parameter but the last field copied, so it sits at 90-139, just
		// before the checksum.
		System.arraycopy(boxQrCode_b, 0, message, rightStart,
				boxQrCode_b.length);
		rightStart += boxQrCode_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA29 frame of 77 bytes: express number 20-59, express phone 60-74, CRC 75-76.
	 */
	public static byte[] packCancleExpress(String expressNo, String expressPhone)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA29").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] expressNo_b = (DataConverter.addSpaceRight(expressNo, 40))
				.getBytes(CHARSET);
		byte[] expressPhone_b = (DataConverter.addSpaceRight(expressPhone, 15))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 40 + 15 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(expressNo_b, 0, message, rightStart,
				expressNo_b.length);
		rightStart += expressNo_b.length;
		System.arraycopy(expressPhone_b, 0, message, rightStart,
				expressPhone_b.length);
		rightStart += expressPhone_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA18 frame of 37 bytes: the user phone at 20-34 and CRC 35-36.
	 */
	public static byte[] packGetUserInfo(String userPhone)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA18").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] expressPhone_b = (DataConverter.addSpaceRight(userPhone, 15))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 15 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(expressPhone_b, 0, message, rightStart,
				expressPhone_b.length);
		rightStart += expressPhone_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA19 frame of 153 bytes: phone 20-34, user name 35-49, nickname 50-89, gender 90,
	 * birthday 91-98, qq 99-110, wechat 111-150, CRC 151-152.
	 */
	public static byte[] packUpdateUserInfo(String userPhone, String userName,
			String nickName, int gender, String birthady, String qq,
			String wechat) throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA19").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] expressPhone_b = (DataConverter.addSpaceRight(userPhone, 15))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		byte[] nickName_b = (DataConverter.addSpaceRight(nickName, 40))
				.getBytes(CHARSET);
		// Gender is the only numeric slot in this frame, one byte from numberToByte; every other
		// field is text.
		byte[] gender_b = DataConverter.numberToByte(gender, 1);
		byte[] birthady_b = (DataConverter.addSpaceRight(birthady, 8))
				.getBytes(CHARSET);
		byte[] qq_b = (DataConverter.addSpaceRight(qq, 12)).getBytes(CHARSET);
		byte[] wechat_b = (DataConverter.addSpaceRight(wechat, 40))
				.getBytes(CHARSET);

		// set the message`s length
		int messageLen = 4 + 16 + 15 + 15 + 40 + 1 + 8 + 12 + 40 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(expressPhone_b, 0, message, rightStart,
				expressPhone_b.length);
		rightStart += expressPhone_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(nickName_b, 0, message, rightStart, nickName_b.length);
		rightStart += nickName_b.length;
		System.arraycopy(gender_b, 0, message, rightStart, gender_b.length);
		rightStart += gender_b.length;
		System.arraycopy(birthady_b, 0, message, rightStart, birthady_b.length);
		rightStart += birthady_b.length;
		System.arraycopy(qq_b, 0, message, rightStart, qq_b.length);
		rightStart += qq_b.length;
		System.arraycopy(wechat_b, 0, message, rightStart, wechat_b.length);
		rightStart += wechat_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;
		return message;
	}

	/**
	 * Packs a GA21 frame of 26 bytes: user type 20-21, ad type 22-23, CRC 24-25.
	 */
	public static byte[] packGetAd(String userType, String adType)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA21").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(userType, 2))
				.getBytes(CHARSET);
		byte[] adType_b = (DataConverter.addSpaceRight(adType, 2))
				.getBytes(CHARSET);
		// set the message`s length
		int messageLen = 4 + 16 + 2 + 2 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(adType_b, 0, message, rightStart, adType_b.length);
		rightStart += adType_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Uploads a file through HttpSender.upFiles and returns the response bytes, or null when the
	 * file does not exist or the upload throws. No frame is packed here; the request details
	 * travel in the URL query string.
	 */
	public static byte[] uploadZipFile(HttpSender sender, String userPhone,
			String zipPath) {
		String md5 = "";
		byte[] result = null;
		File zipFile = new File(zipPath);
		if (zipFile.exists()) {
			try {
				// If hashing fails, the error is printed and md5 stays empty, and the upload still
				// goes ahead with an empty md5 value.
				md5 = FileMD5.getFileMD5String(zipPath);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The URL joins the service root, the upload path from the string resource
			// R.string.upload, and a query with the fixed auth code, the id from
			// SystemUtil.getUserId() as userPhone, and the md5. Only the part from the id onward
			// is trimmed and stripped of all spaces, so a space inside the id is dropped rather
			// than encoded.
			String url = SystemUtil.serviceRoot()
					+ ValdaBexApplication.getInstance().getContext()
							.getResources().getString(R.string.upload)
					+ "?authCode=X01_CENTERM&" + "userPhone="
					+ (SystemUtil.getUserId() + "&md5=" + md5).trim()
							.replace(" ", "");

			try {
				// Exceptions from the transfer are printed and swallowed, leaving result null, so
				// callers see a failure only as a null return.
				result = sender.upFiles(null, zipFile, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Packs a GA31 frame of 551 bytes: user type 20-21, user name 22-36, old-password ciphertext
	 * 37-292, new-password ciphertext 293-548, CRC 549-550.
	 */
	public static byte[] packChpw(String userType, String userName,
			String oldPassword, String newPassword) throws Exception {
		byte[] msgType_b = ("GA31").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(userType, 2))
				.getBytes(CHARSET);
		byte[] userName_b = (DataConverter.addSpaceRight(userName, 15))
				.getBytes(CHARSET);
		// rsa
		SecurityKit securityKit = new SecurityKit();
		Config.getCertPath();
		// Each password is encrypted with its own freshly opened certificate stream, because the
		// first stream is closed before the second encryption runs. Both use the same asset path
		// and the same SecurityKit instance.
		InputStream cerIn = ValdaBexApplication.getInstance().getContext()
				.getAssets().open(Config.getCertPath());
		byte[] oldPassword_b = securityKit.encryptByPublicKey(
				oldPassword.getBytes(CHARSET), cerIn);
		// cer close
		cerIn.close();

		// rsa
		InputStream newCerIn = ValdaBexApplication.getInstance().getContext()
				.getAssets().open(Config.getCertPath());
		byte[] newPassword_b = securityKit.encryptByPublicKey(
				newPassword.getBytes(CHARSET), newCerIn);
		// cer close
		newCerIn.close();

		// set the message`s length
		int messageLen = 4 + 16 + 2 + 15 + 256 + 256 + 2;
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userName_b, 0, message, rightStart, userName_b.length);
		rightStart += userName_b.length;
		System.arraycopy(oldPassword_b, 0, message, rightStart,
				oldPassword_b.length);
		rightStart += oldPassword_b.length;
		System.arraycopy(newPassword_b, 0, message, rightStart,
				newPassword_b.length);
		rightStart += newPassword_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		// The checksum covers bytes 0-548; both ciphertexts must be 256 bytes for it to land at
		// 549-550.
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

	/**
	 * Packs the only variable-length frame, GA30: 43 fixed bytes plus the content's UTF-8 length.
	 * Ten ASCII characters give 53 bytes: user type 20-21, phone 22-36, length field 37-40,
	 * content 41-50, CRC 51-52.
	 */
	public static byte[] packGetContact(String userType, String userPhone,
			String contentLength, String content)
			throws UnsupportedEncodingException {
		byte[] msgType_b = ("GA30").getBytes(CHARSET);
		byte[] authCode_b = (DataConverter.addSpaceRight("X01_CENTERM", 16))
				.getBytes(CHARSET);
		byte[] userType_b = (DataConverter.addSpaceRight(userType, 2))
				.getBytes(CHARSET);
		byte[] userPhone_b = (DataConverter.addSpaceRight(userPhone, 15))
				.getBytes(CHARSET);
		// The length field is the caller's text, not derived from the content. The caller must
		// pass a value that matches the encoded content and fits four bytes, counting each
		// non-ASCII character as two or more bytes.
		byte[] contentLength_b = (DataConverter.addSpaceRight(contentLength, 4))
				.getBytes(CHARSET);
		// The content is not padded; its full encoded length sets the frame size, and the checksum
		// follows right after it.
		byte[] content_b = (content).getBytes(CHARSET);

		// set the message`s length
		int messageLen = (4 + 16 + 2 + 15 + 4 + content_b.length + 2);
		byte[] message = new byte[messageLen];
		// set the message
		int rightStart = 0;
		System.arraycopy(msgType_b, 0, message, rightStart, msgType_b.length);
		rightStart += msgType_b.length;
		System.arraycopy(authCode_b, 0, message, rightStart, authCode_b.length);
		rightStart += authCode_b.length;
		System.arraycopy(userType_b, 0, message, rightStart, userType_b.length);
		rightStart += userType_b.length;
		System.arraycopy(userPhone_b, 0, message, rightStart,
				userPhone_b.length);
		rightStart += userPhone_b.length;
		System.arraycopy(contentLength_b, 0, message, rightStart,
				contentLength_b.length);
		rightStart += contentLength_b.length;
		System.arraycopy(content_b, 0, message, rightStart, content_b.length);
		rightStart += content_b.length;

		// cal the check crc16
		byte[] check_b = CRC16.cal_crc16(message, message.length - 2);
		System.arraycopy(check_b, 0, message, rightStart, check_b.length);
		rightStart += check_b.length;

		return message;
	}

}
