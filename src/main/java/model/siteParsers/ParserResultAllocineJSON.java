/*
 * Wraps a parsed JSON response and offers lookups along paths of keys that fall back to defaults.
 * A parse failure leaves an empty root, so every lookup then yields its default. Search results
 * are read from feed.movie; the per-film getters take one film object, as found in that array or
 * as kept by the subclass.
 */
package model.siteParsers;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Lit une réponse de recherche de l'API Allociné v3 : {"feed":{"movie":[...]}}.
 */
public class ParserResultAllocineJSON
{
	protected JSONObject racine;

	public ParserResultAllocineJSON(String json)
	{
		try
		{
			// Both a JSON syntax error and a top level that is not an object (the cast fails) end
			// here, so racine is never null.
			racine = (JSONObject) new JSONParser().parse(json);
		}
		catch (Exception e)
		{
			racine = new JSONObject();
		}
	}

	// -1 si la réponse n'est pas une réponse de recherche
	public int getNbResults()
	{
		// Example: "<html>Erreur</html>" gives -1, and {"feed":{"page":1,"count":0}} gives 0
		// because it has no movie array.
		if (!(racine.get("feed") instanceof JSONObject))
		{
			return -1;
		}
		JSONArray movies = (JSONArray) ((JSONObject) racine.get("feed")).get("movie");
		return movies == null ? 0 : movies.size();
	}

	public JSONObject getMovie(int i)
	{
		// Unchecked: call only with 0 <= i < getNbResults(), or a cast or index exception is
		// thrown.
		return (JSONObject) ((JSONArray) ((JSONObject) racine.get("feed")).get("movie")).get(i);
	}

	// la valeur au bout du chemin de clés, ou null
	protected static Object get(JSONObject objet, String... chemin)
	{
		// Each step needs a JSONObject; a missing key or a step through any other value yields
		// null. An empty path returns the object itself.
		Object valeur = objet;
		for (String cle : chemin)
		{
			valeur = valeur instanceof JSONObject ? ((JSONObject) valeur).get(cle) : null;
		}
		return valeur;
	}

	protected static String get(String defaut, JSONObject objet, String... chemin)
	{
		Object valeur = get(objet, chemin);
		// Non-string values come out through toString, so a number code such as 143692 becomes
		// "143692".
		return valeur == null ? defaut : valeur.toString();
	}

	public String getMovieId(JSONObject movie)
	{
		return get("", movie, "code");
	}

	public String getTitle(JSONObject movie)
	{
		return get("Titre inconnu", movie, "title");
	}

	public String getOriginalTitle(JSONObject movie)
	{
		return get("-", movie, "originalTitle");
	}

	public String getReleaseDate(JSONObject movie)
	{
		return get("Date de sortie inconnue", movie, "release", "releaseDate");
	}

	public String getRealisateur(JSONObject movie)
	{
		return get("Réalisateur inconnu", movie, "castingShort", "directors");
	}

	public String getActeurs(JSONObject movie)
	{
		return get("Acteurs inconnus", movie, "castingShort", "actors");
	}

	public String getAffiche(JSONObject movie)
	{
		// The default is null rather than text, so FilmLine can tell that there is no poster and
		// skip the download.
		return get(null, movie, "poster", "href");
	}
}
