/*
 * Tests TimeConverter's keyed byte transform for files, its hex form for passwords and its minute
 * splitting. The file tests write a ConfigStore's bytes with writeEncrypted and read them back as
 * lines with readEncrypted, so both sides need the same key. Applying convertFile twice restores
 * the input.
 */
package app.cloud;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimeConverterTest {
	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptedFileReadsBackAsTheStoreLines() throws IOException {
		ConfigStore s = new ConfigStore();
		// Non-ASCII text checks that the round trip keeps every character.
		s.writeString("Computer", "Name", "\u041f\u041a-1");
		s.writeInt("Computer", "Count", 15);
		s.writeBoolean("Other", "On", true);
		File f = tmp.newFile("data.tb");
		TimeConverter.writeEncrypted(f, s.toBytes(), TimeConverter.key);

		byte[] stored = Files.readAllBytes(f.toPath());
		// The transform keeps the length, so the file is exactly as long as the plain bytes.
		assertEquals(s.toBytes().length, stored.length);
		assertFalse(Arrays.equals(s.toBytes(), stored));
		assertEquals(s.toLines(), TimeConverter.readEncrypted(f, TimeConverter.key));
		// A key that is off by one must not read back the same lines.
		assertNotEquals(s.toLines(), TimeConverter.readEncrypted(f, (short) (TimeConverter.key + 1)));

		// the stream is shared with the computer program: a known answer for "[S]\r\n"
		TimeConverter.writeEncrypted(f, "[S]\r\n".getBytes("UTF-16LE"), TimeConverter.key);
		// Ten bytes, two for each of the five UTF-16LE characters; any change to the key or to the
		// stream breaks this.
		byte[] expected = {0x22, (byte) 0x99, 0x7B, (byte) 0xBD, (byte) 0xC6, (byte) 0xAA, 0x67, (byte) 0xAD, 0x43, 0x4C};
		assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void convertFileTwiceGivesTheOriginal() throws IOException {
		byte[] original = new byte[1000];
		for (int i = 0; i < original.length; i++) {
			// (byte)(i * 7) wraps past 127, so the input includes negative bytes.
			original[i] = (byte) (i * 7);
		}
		File in = tmp.newFile("in");
		File once = tmp.newFile("once");
		File twice = tmp.newFile("twice");
		Files.write(in.toPath(), original);
		TimeConverter.convertFile(in, once, TimeConverter.key);
		// Converting the converted file with the same key restores it, so one call serves both to
		// encrypt and to decrypt.
		TimeConverter.convertFile(once, twice, TimeConverter.key);
		assertFalse(Arrays.equals(original, Files.readAllBytes(once.toPath())));
		assertArrayEquals(original, Files.readAllBytes(twice.toPath()));
	}

	@Test
	public void passwordEncodeDecodeRoundTrip() {
		// Each byte becomes two upper-case hex digits, and the pairs are joined by dashes.
		assertEquals("61-62-63", TimeConverter.encode("abc"));
		String password = "P\u00e4ss \u043f\u0430\u0440\u043e\u043b\u044c \u20ac1";
		String encoded = TimeConverter.encode(password);
		assertTrue(encoded, encoded.matches("[0-9A-F]{2}(-[0-9A-F]{2})*"));
		assertEquals(password, TimeConverter.decode(encoded));
		assertEquals("", TimeConverter.encode(""));
		// Text that is not in that form, or that holds a bad pair, comes back from decode
		// unchanged.
		assertEquals("plain text", TimeConverter.decode("plain text"));
		assertEquals("61-zz", TimeConverter.decode("61-zz"));
	}

	@Test
	public void splitMinutesGivesHoursAndRest() {
		Value h = new Value(-1);
		Value m = new Value(-1);
		// 135 splits into 2 hours and 15 minutes, written into the Value holders over their -1
		// start values; 1440 gives 24 and does not wrap to 0.
		TimeConverter.splitMinutes(135, h, m);
		assertEquals(2, h.number);
		assertEquals(15, m.number);
		TimeConverter.splitMinutes(59, h, m);
		assertEquals(0, h.number);
		assertEquals(59, m.number);
		TimeConverter.splitMinutes(1440, h, m);
		assertEquals(24, h.number);
		assertEquals(0, m.number);
	}
}
