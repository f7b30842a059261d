/*
 * Checks the extraction of a four-digit year and the search for a free file name. The path comes
 * back unchanged while it is free. With 143692.jpg and 143692_1.jpg already taken, the result is
 * 143692_2.jpg.
 */
package model.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilsTest
{
	@Test
	public void yearAndFreeFileName() throws Exception
	{
		assertEquals("2010", GlobalUtils.getFilmYear("21 juillet 2010"));
		assertEquals("", GlobalUtils.getFilmYear("Date de sortie inconnue"));

		File folder = Files.createTempDirectory("img").toFile();
		String poster = folder + "/143692.jpg";
		assertEquals(poster, FileUtils.incrementSuffixIfNecessary(poster));
		new File(poster).createNewFile();
		new File(folder, "143692_1.jpg").createNewFile();
		assertEquals(folder + "/143692_2.jpg", FileUtils.incrementSuffixIfNecessary(poster));
	}
}
