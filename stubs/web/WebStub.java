/*
 * STAND-IN for the web that MyCinema reaches and that can't be reached here: Allociné's API v3, site and posters,
 * Google and IMDb.
 * An HTTP server on localhost that the program uses as its HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=8089), so the program's URLs stay as written: it answers by the request's host and path,
 * from the small catalogue stubs/movies.tsv. Run alone from the project's folder: java stubs/web/WebStub.java 8089
 */
package web;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs an HTTP proxy on localhost that answers each request by its host and path from a catalogue
 * of films that start reads out of stubs/movies.tsv before the server opens. Each request goes to
 * answer. It rejects unsigned Allociné API calls, then builds JSON, HTML pages, redirects or
 * images from the catalogue rows that match, and most replies go out through send, which closes
 * the exchange.
 */
public class WebStub
{
	// the placeholder secret that the program's AllocineWrapper signs with
	static final String SECRET_KEY = "YOUR_SECRET_KEY";
	static final int CODE = 0, TITLE = 1, ORIGINAL = 2, DATE = 3, RUNTIME = 4, GENRES = 5, CERTIFICATE = 6,
			DIRECTORS = 7, ACTORS = 8, PRESS = 9, USER = 10, IMDB = 11, SYNOPSIS = 12;
	static List<String[]> films = new ArrayList<>();

	public static HttpServer start(int port) throws IOException
	{
		for (String line : Files.readAllLines(Path.of("stubs/movies.tsv")))
		{
			if (!line.startsWith("code\t"))
			{
				films.add(line.split("\t", -1));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", WebStub::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
		System.out.println("WebStub: proxy on localhost:" + args[0]);
	}

	static void answer(HttpExchange exchange) throws IOException
	{
		try
		{
			URI uri = exchange.getRequestURI();
			String where = uri.getHost() + uri.getPath();
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(uri.getRawQuery()).split("&"))
			{
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			if (where.startsWith("api.allocine.fr/rest/v3/") && !signed(uri.getRawQuery()))
			{
				send(exchange, 403, "text/plain", "Invalid signature");
			}
			else if (where.equals("api.allocine.fr/rest/v3/search"))
			{
				List<String> movies = new ArrayList<>();
				for (String[] film : matching(query.get("q"), false))
				{
					if (movies.size() < Integer.parseInt(query.get("count")))
					{
						movies.add(movieJson(film, false));
					}
				}
				send(exchange, 200, "application/json", "{\"feed\":{\"page\":1,\"count\":" + movies.size() + ",\"totalResults\":" + movies.size()
						+ (movies.isEmpty() ? "" : ",\"movie\":[" + String.join(",", movies) + "]") + "}}");
			}
			else if (where.equals("api.allocine.fr/rest/v3/movie") && film(CODE, query.get("code")) != null)
			{
				send(exchange, 200, "application/json", "{\"movie\":" + movieJson(film(CODE, query.get("code")), true) + "}");
			}
			else if (where.matches("images\\.allocine\\.fr/poster/\\d+\\.jpg") && film(CODE, where.replaceAll("\\D", "")) != null)
			{
				// Unlike Allociné's real posters, every poster here is a plain 300 by 400 JPEG in
				// one colour, taken from the hash of the path.
				BufferedImage poster = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics = poster.createGraphics();
				graphics.setColor(new Color(where.hashCode()));
				graphics.fillRect(0, 0, 300, 400);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				ImageIO.write(poster, "jpg", jpeg);
				send(exchange, 200, "image/jpeg", jpeg.toByteArray());
			}
			else if (where.equals("www.google.com/search") || where.equals("www.google.fr/search"))
			{
				// Unlike Google, which searches the web, results here come only from the catalogue
				// rows whose titles, year, directors and actors hold every word of the query. The
				// lucky redirect also goes to a catalogue film's page, not to the first web
				// result.
				List<String[]> found = matching(query.get("q"), true);
				if (query.containsKey("btnI") && !found.isEmpty())
				{
					// I'm Feeling Lucky: straight to the first film's page
					exchange.getResponseHeaders().set("Location", query.get("q").endsWith(" imdb.com") ? imdbPage(found.get(0)) : allocinePage(found.get(0)));
					exchange.sendResponseHeaders(302, -1);
					exchange.close();
					return;
				}
				String links = "";
				for (String[] film : found)
				{
					if (query.getOrDefault("tbs", "").contains("vid:1"))
					{
						links += "<a href=\"http://www.allocine.fr" + trailer(film) + "\">" + film[TITLE] + " - Bande-annonce</a>\n";
					}
					else if (query.get("q").startsWith("site:www.imdb.com"))
					{
						links += "<a href=\"" + imdbPage(film) + "releaseinfo\">" + film[ORIGINAL] + " - Release Info - IMDb</a>\n";
					}
					else
					{
						links += "<a href=\"/url?q=" + allocinePage(film).replace("=", "%3D") + "&amp;sa=U\">" + film[TITLE] + " - AlloCiné</a>\n";
					}
				}
				send(exchange, 200, "text/html", "<html><head><title>Recherche Google</title></head><body>\n" + links + "</body></html>");
			}
			else if (where.matches("www\\.allocine\\.fr/film/fichefilm_gen_cfilm=\\d+\\.html") && film(CODE, where.replaceAll("\\D", "")) != null)
			{
				String[] film = film(CODE, where.replaceAll("\\D", ""));
				send(exchange, 200, "text/html", "<html><head><title>" + film[TITLE] + " - film " + film[DATE].substring(0, 4) + " - AlloCiné</title></head><body>\n<a href=\""
						+ allocinePage(film) + "\">" + film[TITLE] + "</a>\n<a class=\"button btn02\" href=\"" + trailer(film) + "\">Bande-annonce</a>\n</body></html>");
			}
			else if (where.matches("www\\.imdb\\.com/title/tt\\d+/") && film(IMDB, where.split("/")[2]) != null)
			{
				String[] film = film(IMDB, where.split("/")[2]);
				send(exchange, 200, "text/html", "<html><head><title>" + film[ORIGINAL] + " (" + film[DATE].substring(0, 4) + ") - IMDb</title>\n<link rel=\"canonical\" href=\""
						+ imdbPage(film) + "\" />\n</head><body><table><tr><td id=\"overview-bottom\"><a href=\"/video/imdb/vi" + film[IMDB].substring(2)
						+ "/\">Watch Trailer</a></td></tr></table></body></html>");
			}
			else
			{
				send(exchange, 404, "text/plain", "Not found");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	// Allociné's signature: sig = Base64(SHA-1(secret + the query up to &sig=))
	static boolean signed(String rawQuery) throws Exception
	{
		int sig = rawQuery == null ? -1 : rawQuery.lastIndexOf("&sig=");
		if (sig < 0)
		{
			return false;
		}
		byte[] sha = MessageDigest.getInstance("SHA-1").digest((SECRET_KEY + rawQuery.substring(0, sig)).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(sha).equals(URLDecoder.decode(rawQuery.substring(sig + 5), StandardCharsets.UTF_8));
	}

	// the words of a text, case, accents and punctuation ignored
	static Set<String> words(String text)
	{
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
		return new HashSet<>(Arrays.asList(plain.split(" ")));
	}

	// the films whose titles (and, for Google, year, directors and actors) hold every word of q;
	// Google's site: word and its trailing allocine or imdb.com aside
	static List<String[]> matching(String q, boolean google)
	{
		Set<String> wanted = words(google ? q.replaceFirst("^site:\\S+", "").replaceFirst(" (allocine|imdb\\.com)$", "") : q);
		List<String[]> found = new ArrayList<>();
		for (String[] film : films)
		{
			String text = film[TITLE] + " " + film[ORIGINAL] + (google ? " " + film[DATE].substring(0, 4) + " " + film[DIRECTORS] + " " + film[ACTORS] : "");
			if (words(text).containsAll(wanted))
			{
				found.add(film);
			}
		}
		return found;
	}

	static String allocinePage(String[] film)
	{
		return "http://www.allocine.fr/film/fichefilm_gen_cfilm=" + film[CODE] + ".html";
	}

	static String imdbPage(String[] film)
	{
		return "http://www.imdb.com/title/" + film[IMDB] + "/";
	}

	static String trailer(String[] film)
	{
		return "/video/player_gen_cmedia=" + film[CODE] + "&cfilm=" + film[CODE] + ".html";
	}

	static String[] film(int column, String value)
	{
		for (String[] film : films)
		{
			if (film[column].equals(value))
			{
				return film;
			}
		}
		return null;
	}

	static String movieJson(String[] film, boolean full)
	{
		String json = "{\"code\":" + film[CODE] + ",\"originalTitle\":" + quote(film[ORIGINAL]) + ",\"title\":" + quote(film[TITLE])
				+ ",\"release\":{\"releaseDate\":" + quote(film[DATE]) + "},\"castingShort\":{\"directors\":" + quote(film[DIRECTORS])
				+ ",\"actors\":" + quote(film[ACTORS]) + "},\"poster\":{\"href\":\"http://images.allocine.fr/poster/" + film[CODE] + ".jpg\"}";
		if (full)
		{
			json += ",\"runtime\":" + film[RUNTIME] + ",\"genre\":[{\"$\":" + quote(film[GENRES]).replace(",", "\"},{\"$\":\"")
					+ "}],\"synopsis\":" + quote(film[SYNOPSIS]);
			if (!film[CERTIFICATE].isEmpty())
			{
				json += ",\"movieCertificate\":{\"certificate\":{\"$\":" + quote(film[CERTIFICATE]) + "}}";
			}
			if (!film[PRESS].isEmpty())
			{
				json += ",\"statistics\":{\"pressRating\":" + film[PRESS] + ",\"userRating\":" + film[USER] + "}";
			}
		}
		return json + "}";
	}

	static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException
	{
		send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
