/*
 * Checks title-key derivation on a Unix path, a Windows path with doubled underscores and tags, a
 * bracket, a title that is itself a year, a name that is only an extension, and a link.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovieSearchTest
{
	private static MovieSearch search(String filename)
	{
		// A null node is enough here, since the key methods never touch the videotheque.
		return new MovieSearch(filename, null, 0, false);
	}

	@Test
	public void titleKeysFromAFileNameOrALink()
	{
		MovieSearch inception = search("/films/Inception.2010.720p.BluRay.mkv");
		assertEquals("Inception.2010.720p.BluRay", inception.getOriginalTitleKey());
		assertEquals("Inception 2010 720p BluRay", inception.getBasicFilteredTitleKey());
		assertEquals("Inception", inception.getAdvancedFilteredTitleKey());
		assertTrue(inception.isFilteringNeeded());
		assertFalse(inception.isDirectLink());

		// The doubled underscore collapses to one space, and the key is cut at the FRENCH tag.
		assertEquals("Le Fabuleux Destin", search("C:\\films\\Le_Fabuleux__Destin.FRENCH.DVDRip.XviD.avi").getAdvancedFilteredTitleKey());
		assertEquals("Alien", search("Alien [director's cut].avi").getAdvancedFilteredTitleKey());
		// The lazy group must keep at least one character, so the first "2012" stays and the cut
		// happens at 2009.
		assertEquals("2012", search("2012.2009.mkv").getAdvancedFilteredTitleKey());
		assertFalse(search("Inception.mkv").isFilteringNeeded());
		assertEquals("", search(".mkv").getOriginalTitleKey());

		MovieSearch link = search("http://www.allocine.fr/film/fichefilm_gen_cfilm=143692.html");
		assertTrue(link.isDirectLink());
		assertEquals("http://www.allocine.fr/film/fichefilm_gen_cfilm=143692.html", link.getURL());
		assertEquals("", link.getOriginalTitleKey());
	}
}
