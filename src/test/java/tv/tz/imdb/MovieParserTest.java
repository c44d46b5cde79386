/*
 * Runs MovieParser's main on a plain list and on a zipped one while System.out is swapped for a
 * buffer, checking that only rejected rows are printed, each with its reason. Single rows are also
 * parsed through the constructor to check the title, year, season, episode, subtitle and type
 * taken from them.
 */
package tv.tz.imdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 28: MovieParser reads a movies list and prints the rows it rejects. */
class MovieParserTest {

	@Test
	void printsOnlyTheRejectedRows(@TempDir Path dir) throws Exception {
		Path list = dir.resolve("movies.list");
		// One good row, one with no parenthesised flag, and one whose quoted title is empty.
		Files.write(list, List.of("The Matrix (1999)\t\t\t1999", "No flag here\t\t2001", "\"\" (2004)\t2004"));

		// The old stream is put back in finally, so a failing parse cannot leave later tests
		// writing into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			MovieParser.main(new String[] { list.toString() });
		} finally {
			System.setOut(old);
		}
		String out = buf.toString(StandardCharsets.UTF_8);
		assertFalse(out.contains("Matrix"), out);
		assertTrue(out.contains("Wrong Line (No flags found): No flag here"), out);
		assertTrue(out.contains("Wrong Line (Title is empty)"), out);
	}

	@Test
	void episodeRowGivesSeasonAndEpisode() throws Exception {
		// The "#2.5" marker gives season 2 and episode 5, and the year comes from the "(1994)"
		// flag rather than the tab field; the subtitle keeps its trailing space.
		MovieParser p = new MovieParser("\"Friends\" (1994) {The One Where (#2.5)}\t1995");
		assertEquals("Friends", p.getTitle());
		assertEquals(1994, p.getYear());
		assertEquals(2, p.getSeason());
		assertEquals(5, p.getSer());
		assertEquals("The One Where ", p.getSubTitle());
	}

	@Test
	void readsTheListFromAZip(@TempDir Path dir) throws Exception {
		Path zip = dir.resolve("movies.list.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("movies.list"));
			// The entry is written in ISO-8859-1, and main is given the path of the zip itself.
			out.write("The Matrix (1999)\t1999\nNo flag here\t2001\n".getBytes(StandardCharsets.ISO_8859_1));
			out.closeEntry();
		}

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			MovieParser.main(new String[] { zip.toString() });
		} finally {
			System.setOut(old);
		}
		// After trimming, the whole output equals the one rejected row with its tab and year,
		// which shows that the Matrix row printed nothing.
		assertEquals("Wrong Line (No flags found): No flag here\t2001", buf.toString(StandardCharsets.UTF_8).trim());
	}

	@Test
	void shortFlagIsTheTypeAndTheYearComesFromTheTabField() throws Exception {
		// The year flag "(2001)" is not used: the short "(16)" becomes the type and 2002 comes
		// from after the tab.
		MovieParser p = new MovieParser("Kino (2001) (16)\t2002");
		assertEquals("16", p.getType());
		assertEquals("Kino", p.getTitle());
		assertEquals(2002, p.getYear());
	}
}
