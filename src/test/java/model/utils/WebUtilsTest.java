/*
 * Tests WebUtils' network helpers through the stub proxy set up by WebStubTestBase: finding an
 * Allociné code through Google, fetching an IMDb page, extracting trailer links from film pages,
 * reading a Google video page, and downloading a file.
 */
package model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

import controller.WebStubTestBase;

public class WebUtilsTest extends WebStubTestBase
{
	@Test
	public void allocineCodeFoundThroughGoogleWhenTheApiFindsNothing()
	{
		// Both static fields are set first because static state persists across tests in the same
		// JVM.
		WebUtils.googleBotBlocked = false;
		WebUtils.timestampGoogle = 0;
		assertEquals("143692", WebUtils.getAllocineCodeOf("Inception Nolan", new Random()));
	}

	@Test
	public void imdbPageOfAFilm()
	{
		assertTrue(WebUtils.getImdbComPageOf("Amélie Poulain", new Random()).contains("<title>Le Fabuleux Destin d'Amélie Poulain (2001) - IMDb</title>"));
	}

	@Test
	public void trailerLinksOfAllocineAndImdbPages()
	{
		assertEquals("http://www.allocine.fr/video/player_gen_cmedia=143692&cfilm=143692.html",
				WebUtils.getAllocineTrailerFrom("http://www.allocine.fr/film/fichefilm_gen_cfilm=143692.html"));
		assertEquals("http://www.imdb.com/video/imdb/vi1375666/", WebUtils.getIMDbComTrailerFrom("http://www.imdb.com/title/tt1375666/"));
		// A film code that the stub has no trailer for gives "".
		assertEquals("", WebUtils.getAllocineTrailerFrom("http://www.allocine.fr/film/fichefilm_gen_cfilm=1.html"));
	}

	@Test
	public void googleVideoPageLinksTheTrailers()
	{
		String page = WebUtils.getGoogleVideoPageOf("Dark Knight");
		assertTrue(page.contains("http://www.allocine.fr/video/player_gen_cmedia=115362&cfilm=115362.html"));
		assertTrue(page.contains("http://www.allocine.fr/video/player_gen_cmedia=132874&cfilm=132874.html"));
	}

	@Test
	public void saveFileDownloadsThePoster() throws Exception
	{
		File poster = File.createTempFile("poster", ".jpg");
		// saveFile returns the destination path. The stored poster keeps its width of 300, while a
		// search resizes its poster to 240.
		assertEquals(poster.getPath(), WebUtils.saveFile("http://images.allocine.fr/poster/10126.jpg", poster.getPath()));
		assertEquals(300, ImageIO.read(poster).getWidth());
	}
}
