/*
 * Tests ConfigStore's file round trip, line parsing and typed reads. A store filled by every typed
 * writer is saved and loaded into a new store, then compared for content, order, typed values and
 * exact bytes; setLines gets stray lines; missing or malformed values must give the default; a
 * failing load or save must leave memory as it was.
 */
package app.cloud;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigStoreTest {
	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void saveThenLoadKeepsSectionsKeysTypedValuesAndBytes() throws IOException {
		String text = "\u00dcnic\u00f8de \u041f\u0451\u0442\u0440 \u2713";
		Date when = Dates.at(2024, 6, 12, 13, 45, 30);
		ConfigStore s = new ConfigStore();
		// Zeta is written before Alpha, so the order check further down shows insertion order is
		// kept, not sorted order.
		s.writeString("Zeta", "Name", text);
		s.writeInt("Zeta", "Count", -42);
		s.writeBoolean("Zeta", "On", true);
		s.writeBoolean("Zeta", "Off", false);
		s.writeDate("Alpha", "When", when);
		// 2^40 = 1099511627776 is past int range, so this checks that writeLong keeps every digit.
		s.writeLong("Alpha", "Big", 1L << 40);
		// The value comes back whole because loading splits only at the first '='.
		s.writeString("Alpha", "Eq", "a=b");
		File f = tmp.newFile("cfg.ini");
		s.path = f.getPath();
		s.save();

		ConfigStore r = new ConfigStore();
		r.path = f.getPath();
		r.load();
		assertEquals(s.data, r.data);
		assertEquals(Arrays.asList("Zeta", "Alpha"), new ArrayList<String>(r.data.keySet()));
		assertEquals(Arrays.asList("Name", "Count", "On", "Off"), new ArrayList<String>(r.data.get("Zeta").keySet()));
		assertEquals(text, r.readString("Zeta", "Name", null));
		assertEquals(-42, r.readInt("Zeta", "Count", 0));
		assertEquals("1", r.readString("Zeta", "On", null));
		assertTrue(r.readBoolean("Zeta", "On", false));
		assertFalse(r.readBoolean("Zeta", "Off", true));
		assertEquals("2024-06-12 13:45:30", r.readString("Alpha", "When", null));
		assertEquals(when, r.readDate("Alpha", "When", null));
		assertEquals(String.valueOf(1L << 40), r.readString("Alpha", "Big", null));
		assertEquals("a=b", r.readString("Alpha", "Eq", null));

		// The first 26 bytes of the file are the 13 characters of "[Zeta]\r\nName=" at two bytes
		// each.
		byte[] file = Files.readAllBytes(f.toPath());
		assertArrayEquals(file, s.toBytes());
		assertArrayEquals(file, r.toBytes());
		// UTF-16LE without a byte order mark, lines ended by CR LF
		assertArrayEquals("[Zeta]\r\nName=".getBytes("UTF-16LE"), Arrays.copyOf(file, 26));
	}

	@Test
	public void setLinesSkipsStrayLinesAndSplitsAtTheFirstEquals() {
		ConfigStore s = new ConfigStore();
		s.writeString("Old", "k", "v");
		// Traced: "before=1" comes before any section and is dropped; "  [A]  " is trimmed to
		// section A; "no equals" and "=novalue" (its '=' sits at index 0) are dropped; "k=v=w"
		// gives "v=w"; "x=" gives an empty value; the second "[A]" reopens A, so k2 joins it. The
		// earlier Old section is cleared.
		s.setLines(Arrays.asList("before=1", "  [A]  ", "no equals", "=novalue", "k=v=w", "[B]", "x=", "[A]", "k2=2"));
		assertEquals(Arrays.asList("A", "B"), new ArrayList<String>(s.data.keySet()));
		assertEquals(Arrays.asList("k", "k2"), new ArrayList<String>(s.data.get("A").keySet()));
		assertEquals("v=w", s.readString("A", "k", null));
		assertEquals("2", s.readString("A", "k2", null));
		assertEquals("", s.readString("B", "x", null));
		assertNull(s.readString("A", "before", null));
	}

	@Test
	public void missingOrUnreadableValuesGiveTheDefault() {
		ConfigStore s = new ConfigStore();
		// setLines trims only the whole line, so "spaced= 7 " keeps the value " 7", which readInt
		// trims; "12x" does not parse, and "true" is neither 1 nor 0.
		s.setLines(Arrays.asList("[S]", "int=12x", "spaced= 7 ", "bool=true", "zero=0",
				"date=not a date", "good=2024-06-12 08:30:00"));
		Date def = new Date(123456789L);

		assertEquals("d", s.readString("Nope", "int", "d"));
		assertEquals("d", s.readString("S", "nope", "d"));
		assertEquals(5, s.readInt("Nope", "int", 5));
		assertEquals(5, s.readInt("S", "nope", 5));
		assertEquals(5, s.readInt("S", "int", 5));
		assertEquals(7, s.readInt("S", "spaced", 5));

		assertTrue(s.readBoolean("S", "nope", true));
		assertFalse(s.readBoolean("S", "bool", false));
		assertTrue(s.readBoolean("S", "bool", true));
		assertFalse(s.readBoolean("S", "zero", true));

		// assertSame checks that the default object itself comes back.
		assertSame(def, s.readDate("Nope", "date", def));
		assertSame(def, s.readDate("S", "nope", def));
		assertSame(def, s.readDate("S", "date", def));
		assertEquals(Dates.at(2024, 6, 12, 8, 30), s.readDate("S", "good", def));
	}

	@Test
	public void unusableFileFailsLoadAndSaveKeepsTheDataInMemory() throws IOException {
		ConfigStore s = new ConfigStore();
		s.writeInt("S", "k", 1);
		s.path = new File(tmp.getRoot(), "missing.ini").getPath();
		try {
			// The read fails before setLines can clear the map, so the earlier value survives.
			s.load();
			fail("load of a missing file must throw");
		} catch (IOException expected) {
			// expected
		}
		assertEquals(1, s.readInt("S", "k", 0));

		// A folder as the path makes the write fail; save swallows the error and the data stays
		// readable.
		s.path = tmp.newFolder("dir").getPath();
		s.save();
		assertEquals(1, s.readInt("S", "k", 0));
	}
}
