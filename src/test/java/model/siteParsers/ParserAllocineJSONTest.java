/*
 * Checks that the JSON readers fall back to the same default texts as the page readers when values
 * are missing, and how answers that are not results are detected.
 */
package model.siteParsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ParserAllocineJSONTest
{
	@Test
	public void missingValuesGiveThePageReadersDefaults() throws Exception
	{
		// An empty genre array and a statistics object without ratings test present-but-empty
		// values, not only missing keys.
		ParserMovieAllocineJSON movie = new ParserMovieAllocineJSON("{\"movie\":{\"code\":1,\"genre\":[],\"statistics\":{}}}");
		assertEquals("Titre inconnu", movie.getTitle());
		assertEquals("-", movie.getOriginalTitle());
		assertEquals("Date de sortie inconnue", movie.getReleaseDate());
		assertEquals("Tous publics", movie.getPublicType());
		assertEquals("Durée inconnue", movie.getDuree());
		assertEquals("Genre inconnu", movie.getGenre());
		assertEquals("Réalisateur inconnu", movie.getRealisateur());
		assertEquals("Acteurs inconnus", movie.getActeurs());
		assertEquals("Synopsis indisponible", movie.getSynopsis());
		assertEquals("Pas de notes", movie.getNotePresse());
		assertEquals("Pas de notes", movie.getNoteSpec());
		assertNull(movie.getAffiche());
	}

	@Test
	public void answersThatAreNotResults()
	{
		// Non-JSON text gives -1, a feed without a movie array gives 0, and a response without a
		// movie makes the film constructor throw.
		assertEquals(-1, new ParserResultAllocineJSON("<html>Erreur</html>").getNbResults());
		assertEquals(0, new ParserResultAllocineJSON("{\"feed\":{\"page\":1,\"count\":0}}").getNbResults());
		assertThrows(Exception.class, () -> new ParserMovieAllocineJSON("{\"error\":\"No result\"}"));
	}
}
