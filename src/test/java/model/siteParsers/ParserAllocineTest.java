/*
 * Tests ParserAllocine's page readers on a hand-built page fragment, and on a page without those
 * parts, where each reader returns its default text.
 */
package model.siteParsers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParserAllocineTest
{
	/**
	 * Fragments joined into one string, each holding the markup one reader looks for; the
	 * data-entity cref feeds the film link.
	 */
	private static final String PAGE = "<spanclass=\"tt_r26 j_entity\"data-entity='{ \"entity\" : \"movie\", \"cref\" : 143692 }'>Inception</span>"
			+ "<div class=\"poster\"><img src='http://images.allocine.fr/poster/143692.jpg' alt='Inception' /></div>"
			+ "<th>Titre original</th><td>Inception</td>"
			+ "<span itemprop=\"datePublished\" content=\"2010-07-21\">21 juillet 2010</span>"
			+ "<span itemprop=\"duration\" content=\"PT148M\">2h 28min</span>"
			+ "<span class=\"insist\"><span class=\"acLnk\">Interdit aux moins de 12 ans</span></span>"
			+ "<span itemprop=\"genre\">Science fiction</span>, <span itemprop=\"genre\">Thriller</span>"
			+ "<span itemprop=\"director\" itemscope><span itemprop=\"name\">Christopher Nolan</span></span>"
			+ "<span itemprop=\"actors\" itemscope><span itemprop=\"name\">Leonardo DiCaprio</span></span>, "
			+ "<span itemprop=\"actors\" itemscope><span itemprop=\"name\">Marion Cotillard</span></span>"
			+ "<p itemprop=\"description\">Dom Cobb est un <b>voleur</b> expérimenté.</p>"
			+ "<div><span class=\"film_info fl\">Presse</span><span class=\"note\">3,8</span></div>"
			+ "<div><span class=\"film_info fl\">Spectateurs</span><span class=\"note\">4,4</span></div>";

	/**
	 * A null controller is enough here: only the readers are called, and the thread is never
	 * started.
	 */
	private final ParserAllocine parser = new ParserAllocine(null);

	@Test
	public void readersOfAnAllocinePage()
	{
		assertEquals("Inception", parser.getTitreFilm(PAGE));
		// The link is rebuilt from cref 143692.
		assertEquals("http://www.allocine.fr/film/fichefilm_gen_cfilm=143692.html", parser.getLien(PAGE));
		assertEquals("http://images.allocine.fr/poster/143692.jpg", parser.getLienImage(PAGE));
		assertEquals("Inception", parser.getTitreOriginal(PAGE));
		assertEquals("21 juillet 2010", parser.getDateDeSortie(PAGE));
		// The page text "2h 28min" comes back without the space.
		assertEquals("2h28min", parser.getDuree(PAGE));
		assertEquals("Interdit aux moins de 12 ans", parser.getPublicType(PAGE));
		// Only the first genre is returned here, whereas the JSON parser joins all of them.
		assertEquals("Science fiction", parser.getGenre(PAGE));
		assertEquals("Christopher Nolan", parser.getRealisateur(PAGE));
		assertEquals("Leonardo DiCaprio, Marion Cotillard", parser.getActeurs(PAGE));
		// The inner <b> tags are stripped from the description.
		assertEquals("Dom Cobb est un voleur expérimenté.", parser.getSynopsis(PAGE));
		// The French decimal "3,8" is read as 3.8 and doubled to 7.6.
		assertEquals("7.6 / 10", parser.getNotePresse(PAGE));
		assertEquals("8.8 / 10", parser.getNoteSpec(PAGE));
	}

	@Test
	public void defaultsOnAPageWithoutThoseParts()
	{
		// An empty insist span gives the "Tous publics" default.
		String page = "<html><span class=\"insist\"></span></html>";
		assertEquals("-", parser.getTitreOriginal(page));
		assertEquals("Date de sortie inconnue", parser.getDateDeSortie(page));
		assertEquals("Durée inconnue", parser.getDuree(page));
		assertEquals("Tous publics", parser.getPublicType(page));
		assertEquals("Genre inconnu", parser.getGenre(page));
		assertEquals("Réalisateur inconnu", parser.getRealisateur(page));
		assertEquals("Acteurs inconnus", parser.getActeurs(page));
		assertEquals("Synopsis indisponible", parser.getSynopsis(page));
		assertEquals("Pas de notes", parser.getNotePresse(page));
		assertEquals("Pas de notes", parser.getNoteSpec(page));
	}
}
