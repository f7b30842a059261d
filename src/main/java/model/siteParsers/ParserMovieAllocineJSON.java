/*
 * Reads one film's response from the Allociné v3 API. The constructor parses it through the
 * superclass and keeps the "movie" object. Each getter either applies a superclass helper to that
 * object or converts a raw field into the form shown on the film page. When a field is missing,
 * the getter returns a fixed French default.
 */
package model.siteParsers;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Lit la fiche d'un film de l'API Allociné v3 : {"movie":{...}}.
 */
public class ParserMovieAllocineJSON extends ParserResultAllocineJSON
{
	private JSONObject movie;

	public ParserMovieAllocineJSON(String json) throws Exception
	{
		super(json);
		// If parsing failed, racine is an empty object, so movie is null and the constructor
		// throws, as it also does for {"error":...}.
		movie = (JSONObject) racine.get("movie");
		if (movie == null)
		{
			throw new Exception("Aucun film dans la réponse");
		}
	}

	public String getTitle()
	{
		return getTitle(movie);
	}

	public String getOriginalTitle()
	{
		return getOriginalTitle(movie);
	}

	public String getReleaseDate()
	{
		return getReleaseDate(movie);
	}

	public String getRealisateur()
	{
		return getRealisateur(movie);
	}

	public String getActeurs()
	{
		return getActeurs(movie);
	}

	public String getAffiche()
	{
		return getAffiche(movie);
	}

	public String getPublicType()
	{
		return get("Tous publics", movie, "movieCertificate", "certificate", "$");
	}

	public String getSynopsis()
	{
		return get("Synopsis indisponible", movie, "synopsis");
	}

	// en secondes dans l'API, "2h28min" comme sur la page du film
	public String getDuree()
	{
		// A missing runtime gives the default text; any JSON number is accepted through Number.
		Object runtime = get(movie, "runtime");
		if (runtime == null)
		{
			return "Durée inconnue";
		}
		long secondes = ((Number) runtime).longValue();
		// Example: 8880 s gives 8880 / 3600 = 2 hours and 1680 / 60 = 28 minutes, so "2h28min".
		// Leftover seconds are dropped.
		return String.format("%dh%02dmin", secondes / 3600, secondes % 3600 / 60);
	}

	public String getGenre()
	{
		// A missing or empty array gives the default. Otherwise each entry's "$" value is joined
		// with ", ", and an entry without "$" adds an empty string.
		JSONArray genres = (JSONArray) get(movie, "genre");
		if (genres == null || genres.isEmpty())
		{
			return "Genre inconnu";
		}
		String genre = "";
		for (Object g : genres)
		{
			genre += (genre.isEmpty() ? "" : ", ") + get("", (JSONObject) g, "$");
		}
		return genre;
	}

	public String getNotePresse()
	{
		return getNote("pressRating");
	}

	public String getNoteSpec()
	{
		return getNote("userRating");
	}

	// notée sur 5 dans l'API, sur 10 comme sur la page du film
	private String getNote(String cle)
	{
		Object note = get(movie, "statistics", cle);
		// Example: 3.8 doubled is 7.6, giving "7.6 / 10". An integer 4 would give "8.0 / 10",
		// since the product is a double.
		return note == null ? "Pas de notes" : ((Number) note).doubleValue() * 2 + " / 10";
	}
}
