package app.cloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conversions shared with the computer program: the cipher of the cloud files, the encoding of the
 * stored password, and minutes split into hours and minutes.
 */
public class TimeConverter {
	/**
	 * Key of the settings files exchanged through the cloud.
	 */
	public static final short key = 1511;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset UTF16 = Charset.forName("UTF-16LE");

	/**
	 * XORs each byte with a stream seeded by the key. Applying it twice gives the input back.
	 */
	static byte[] cipher(byte[] bytes, short key) {
		byte[] result = new byte[bytes.length];
		int state = key & 0xFFFF;
		for (int i = 0; i < bytes.length; i++) {
			state = state * 1103515245 + 12345;
			result[i] = (byte) (bytes[i] ^ (state >>> 16));
		}
		return result;
	}

	static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Util.copyStream(in, out);
		return out.toByteArray();
	}

	public static void writeEncrypted(File file, byte[] bytes, short key) throws IOException {
		Util.writeBytes(file.getPath(), cipher(bytes, key));
	}

	/**
	 * Deciphers the file and splits its UTF-16LE text into lines.
	 */
	public static List<String> readEncrypted(File file, short key) throws IOException {
		String text = new String(cipher(readBytes(file), key), UTF16);
		return new ArrayList<String>(Arrays.asList(text.split("\r?\n")));
	}

	/**
	 * Writes the converted bytes of in to out; converting twice gives the original file.
	 */
	public static void convertFile(File in, File out, short key) throws IOException {
		Util.writeBytes(out.getPath(), cipher(readBytes(in), key));
	}

	/**
	 * The text's UTF-8 bytes as dash-separated upper-case hex, e.g. "61-62" for "ab".
	 */
	public static String encode(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(UTF8)) {
			if (sb.length() > 0) {
				sb.append('-');
			}
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Inverse of encode. Text with a part that is not a hex number comes back unchanged.
	 */
	public static String decode(String text) {
		String[] parts = text.split("-");
		byte[] bytes = new byte[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				bytes[i] = (byte) Integer.parseInt(parts[i], 16);
			}
		} catch (NumberFormatException e) {
			return text;
		}
		return new String(bytes, UTF8);
	}

	public static void splitHoursMinutes(int minutes, Value hours, Value rest) {
		hours.number = minutes / 60;
		rest.number = minutes % 60;
	}

	public static void splitMinutes(int minutes, Value hours, Value rest) {
		splitHoursMinutes(minutes, hours, rest);
	}
}
