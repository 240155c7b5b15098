// Stands in for the app's frame service at /iot-server/v1/terminal: the encrypted frames of utils/HttpSender.java (GA01, GA04, GA09) and the update apk download.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A request {data, secData, version}: secData is the RSA-encrypted "FF", 4 random, the 16-byte 3DES key and its check value;
 * data the 3DES-encrypted frame (2-byte length, type, auth code, fields, CRC16). The answer {respCode, respCodeMsg, data}:
 * respCode "00000" when the frame was read, data then the answer frame (2-byte length, fields, CRC16) under the same key.
 * GA01 sends a 6-digit code to a known user's phone through the SMS gateway; GA04 answers that user's e-mail for the phone
 * and its latest code; GA09 the newest loaded "updates" entry {version, desc, file} above the app's version, its file served
 * by GET at /iot-server/v1/terminal/update/<file name>. Answer codes: "00000" done, "00001" no such user, "00002" wrong code.
 */
public class FrameHandler implements HttpHandler {
	private static final String KEY_FILE = "stubs/server/stubserver/privkey.pk8";
	private static final String UPDATE = "/iot-server/v1/terminal/update/";
	private final StubServer server;
	private final PrivateKey privateKey;
	private final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public FrameHandler(StubServer server) throws Exception {
		this.server = server;
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(KEY_FILE))));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("GET")) {
			download(ex);
			return;
		}
		String code = "00000", msg = "success", data = "";
		try {
			JsonObject in = JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] s = rsa.doFinal(Base64.getDecoder().decode(in.get("secData").getAsString()));
			byte[] key = Arrays.copyOfRange(s, 6, 22);
			byte[] d = des3(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(in.get("data").getAsString()));
			int n = (d[0] & 0xFF) << 8 | d[1] & 0xFF;
			byte[] p = Arrays.copyOfRange(d, 2, 2 + n);
			byte[] a;
			if (!new String(s, 0, 2, StandardCharsets.US_ASCII).equals("FF")
					|| !Arrays.equals(Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, key, "00000000".getBytes(StandardCharsets.US_ASCII)), 4), Arrays.copyOfRange(s, 22, 26))) {
				code = "00011";
				msg = "key check failed";
			} else if (n < 22 || !Arrays.equals(crc(p, n - 2), Arrays.copyOfRange(p, n - 2, n))) {
				code = "00012";
				msg = "CRC check failed";
			} else if ((a = answer(text(p, 0, 4), p, ex.getRequestHeaders().getFirst("Host"))) == null) {
				code = "00013";
				msg = "unknown message type " + text(p, 0, 4);
			} else {
				byte[] r = new byte[(a.length + 4 + 7) / 8 * 8];
				r[0] = (byte) ((a.length + 2) >> 8);
				r[1] = (byte) (a.length + 2);
				System.arraycopy(a, 0, r, 2, a.length);
				System.arraycopy(crc(a, a.length), 0, r, 2 + a.length, 2);
				data = Base64.getEncoder().encodeToString(des3(Cipher.ENCRYPT_MODE, key, r));
			}
		} catch (Exception e) {
			code = "00010";
			msg = "bad frame: " + e.getClass().getSimpleName();
		}
		JsonObject out = new JsonObject();
		out.addProperty("respCode", code);
		out.addProperty("respCodeMsg", msg);
		out.addProperty("data", data);
		send(ex, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The answer's fields for a frame of the given type, null for a type not served. */
	private byte[] answer(String type, byte[] p, String host) throws Exception {
		if (type.equals("GA01")) { // type(2) phone(15) imsi(20) imei(20)
			String phone = text(p, 22, 15);
			if (user(phone) == null)
				return slot("00001", 5);
			String c = String.format("%06d", random.nextInt(1000000));
			synchronized (codes) {
				codes.put(phone, c);
			}
			server.sms.send(phone, "您的验证码是" + c + "，用于找回密码。");
			return slot("00000", 5);
		}
		if (type.equals("GA04")) { // findType(1) phone(40) code(6)
			String phone = text(p, 21, 40);
			JsonObject u = user(phone);
			synchronized (codes) {
				if (u == null || !text(p, 61, 6).equals(codes.get(phone)))
					return slot("00002", 5);
				codes.remove(phone);
			}
			return join(slot("00000", 5), slot(str(u, "email"), 40));
		}
		if (type.equals("GA09")) { // appType(2) version(32)
			JsonObject newest = null;
			for (JsonObject u : server.list("updates"))
				if (compare(str(u, "version"), newest == null ? text(p, 22, 32) : str(newest, "version")) > 0)
					newest = u;
			if (newest == null)
				return slot("000000", 6);
			File f = new File(str(newest, "file"));
			String url = "http://" + host + UPDATE + f.getName();
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())))
				md5.append(String.format("%02x", b));
			return join(slot("000001", 6), slot(str(newest, "version"), 32), slot(url, 256), slot(str(newest, "desc"), 256), slot(md5.toString(), 32));
		}
		return null;
	}

	private void download(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), name = path.startsWith(UPDATE) ? path.substring(UPDATE.length()) : "";
		for (JsonObject u : server.list("updates")) {
			File f = new File(str(u, "file"));
			if (f.getName().equals(name) && f.isFile()) {
				send(ex, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
				return;
			}
		}
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	private JsonObject user(String phone) {
		for (JsonObject u : server.users())
			if (!phone.isEmpty() && phone.equals(str(u, "phone")))
				return u;
		return null;
	}

	/** Dotted versions compared number by number ("1.10" > "1.9"); a missing or non-numeric part counts as 0. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] v, int i) {
		return i < v.length && v[i].trim().matches("\\d{1,9}") ? Integer.parseInt(v[i].trim()) : 0;
	}

	private static byte[] des3(int mode, byte[] key, byte[] data) throws Exception {
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(k, "DESede"));
		return c.doFinal(data);
	}

	/** CRC-16/XMODEM of the first n bytes, high byte first. */
	private static byte[] crc(byte[] b, int n) {
		int c = 0;
		for (int i = 0; i < n; i++) {
			c ^= (b[i] & 0xFF) << 8;
			for (int j = 0; j < 8; j++)
				c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
		}
		return new byte[] { (byte) (c >> 8), (byte) c };
	}

	/** A space-padded UTF-8 text slot, read trimmed. */
	private static String text(byte[] p, int off, int n) {
		return new String(p, off, n, StandardCharsets.UTF_8).trim();
	}

	/** The text as a UTF-8 slot of n bytes, padded with spaces (cut when longer). */
	private static byte[] slot(String s, int n) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8), b = Arrays.copyOf(t, n);
		Arrays.fill(b, Math.min(t.length, n), n, (byte) ' ');
		return b;
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts)
			b.write(p, 0, p.length);
		return b.toByteArray();
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
	}

	private static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}
}
