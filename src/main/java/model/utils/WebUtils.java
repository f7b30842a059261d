package model.utils;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import model.collections.InfoArchitecture;
import model.siteParsers.AllocineWrapper;
import model.siteParsers.ParserMovieAllocineJSON;
import model.siteParsers.ParserResultAllocineJSON;

import org.json.simple.JSONObject;

public class WebUtils {
    
    /**
     * Set to true whenever a Google request returns null; nothing in this class resets it, so from
     * then on getAllocineCodeOf skips Google for the rest of the run.
     */
    public static boolean googleBotBlocked = false;
    /**
     * Millisecond times; getAllocineCodeOf only tries Google when actualTimestamp is more than
     * delta (1000 ms) past timestampGoogle, the time of the last failed Google pair.
     */
    public static long timestampGoogle = 0, actualTimestamp = 0, delta = 1000;
    
    /**
     * Space is replaced last so that spaces produced from apostrophes and commas are encoded too,
     * e.g. "L'été, 2" becomes "L ete  2" and then "L%20ete%20%202".
     */
    private static String FilterUrl(String url) {
        return url.replaceAll("é", "e")
                .replaceAll("è", "e")
                .replaceAll("'", " ")
                .replaceAll("à", "a")
                .replaceAll("ç", "c")
                .replaceAll(",", " ")
                .replaceAll(" ", "%20");
    }
    
    private static String FilterFilm(String film) {
        // "Fast & Furious" becomes "Fast  and  Furious" and then "Fast and Furious"; replace
        // removes each non-overlapping double space once, so a triple space leaves a double one.
        return film.replaceAll("&", " and ").replace("  ", " ");
    }
    
    /*
     * Returns aLLocine Code if you're lucky
     */
    private static String AllocineAPISearch(String film) {
        // count=1 asks the search for a single movie, so the first "code" in the JSON is that
        // movie's code.
        String url = "http://api.allocine.fr/rest/v3/search?partner=YOUR_PARTNER_KEY&filter=movie&count=1&page=1&q=" + FilterFilm(film) + "&format=json";
        url = FilterUrl(url);
        try {
            url = AllocineWrapper.encode(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The User-Agent string Trident/5.0 is sent only to the Allocine API; the Google calls use
        // an empty agent.
        String result = getStringFrom(url, "Trident/5.0");
        if(result != null && result.contains("[{\"code\":")) {
            // Takes the text after the first [{"code": and keeps it up to the next comma, e.g.
            // [{"code":12345,"originalTitle"... gives "12345"; unlike GoogleLucky, the value is
            // not checked to be numeric.
            url = result.substring(result.indexOf("[{\"code\":") + "[{\"code\":".length());
            result = url.substring(0, url.indexOf(","));
            return result;
        }else {
            return null;
        }
    }
    
    /*
     * Returns aLLocine Code (or the IMDb page) if you're lucky
     */
    private static String GoogleLucky(String film, int searchBase) {
        // searchBase 0 targets Allocine and 1 targets IMDb; any other value leaves the key empty,
        // and then neither branch below can return a value.
        String searchKey = "";
        if(searchBase == 0)
            searchKey = "allocine";
        else if(searchBase == 1)
            searchKey = "imdb.com";
        // btnI asks Google to jump straight to the first hit, so the page read back is normally
        // that site's page, which is recognised by the " - AlloCin" or " - IMDb" markers in its
        // text.
        String url = "http://www.google.com/search?btnI=I%27m+Feeling+Lucky&q=" + FilterFilm(film) + " " + searchKey;
        url = FilterUrl(url);
        String result = getStringFrom(url);
        if(result == null)
            googleBotBlocked = true;
        else if(result.contains(" - AlloCin")  && searchBase == 0) {
            try{
                    // From "...fichefilm_gen_cfilm=12345.html" this keeps "12345"; parseInt only
                    // validates the digits, and any parse or missing-marker exception returns
                    // null.
                    result = result.substring(result.indexOf("fichefilm_gen_cfilm="));
                    result = result.substring(result.indexOf("=") +1, result.indexOf("."));
                    Integer.parseInt(result);
                    return result;
            }catch(Exception e) {
                    return null;
            }
        }else if(result.contains(" - IMDb") && searchBase == 1) {
            // Reads the page's canonical link, forces the imdb.com host and downloads that page,
            // so the IMDb branch returns page HTML, not a code.
            String link = "<link rel=\"canonical\" href=\"";
            String add = result.substring(result.indexOf(link) + link.length());
            add = add.substring(0, add.indexOf("\""));
            if(add.contains("imdb.fr"))
                add = add.replace("imdb.fr", "imdb.com");
            result = getStringFrom(add);
            return result;
        }
        return null;
    }
    
    private static String GoogleSearch(String film, int searchBase, Random r) {
        String searchKey = "";
        if(searchBase == 0)
            searchKey = "www.allocine.fr";
        else if(searchBase == 1)
            searchKey = "www.imdb.com";
        // The source parameter is a random number from 0 to 8999; here spaces and separators
        // become '+' instead of %20, unlike FilterUrl.
        String url = "http://www.google.fr/search?source=" + r.nextInt(9000) + "&q=site:" + searchKey + "+" + FilterFilm(film).replaceAll(" ", "+");
        url = url.replaceAll("é", "e")
                .replaceAll("è", "e")
                .replaceAll("'", "+")
                .replaceAll("à", "a")
                .replaceAll("ç", "c")
                .replaceAll(",", "+");
        String result = getStringFrom(url);
        if(result == null)
            googleBotBlocked = true;
        else if(result.contains("http://www.allocine.fr/film/fichefilm_gen_cfilm")) {
            int indexURL = result.indexOf("http://www.allocine.fr/film/fichefilm_gen_cfilm");
            result = result.substring(indexURL);
            // Result links appear URL-encoded, so the code sits after "%3D" (an encoded '='), e.g.
            // "...fichefilm_gen_cfilm%3D12345.html" gives "12345".
            result = result.substring(result.indexOf("%3D") + 3);
            result = result.substring(0, result.indexOf("."));
            return result;
        } else if(result.contains("http://www.imdb.com/title")) {
            int indexURL = result.indexOf("http://www.imdb.com/title");
            result = result.substring(indexURL);
            result = result.substring(0, result.indexOf("releaseinfo"));
            result = getStringFrom(result);
            return result;
        }
        return null;
    }
    
    /**
     * Returns aLLocine Code if you're lucky
     * @param film The movie's name to search
     * @param r Just a Random generator instance
     * @return aLLocine Code if you're lucky
     */
    public static String getAllocineCodeOf(String film, Random r) {
        // Order is API search, then Lucky, then site search. timestampGoogle is only updated when
        // both Google tries fail; after a failure at t=5000 ms, Google is skipped until
        // actualTimestamp exceeds 6000.
        if(film != null) {
            String result = null;
            try {
                result = AllocineAPISearch(film);
                if(result == null) {
                    actualTimestamp = System.currentTimeMillis();
                    if(!googleBotBlocked && actualTimestamp > timestampGoogle + delta) {
                        // try the google way if not found in aLLocine service
                        result = GoogleLucky(film, 0);
                        if(result == null) {
                            result = GoogleSearch(film, 0, r);
                            if(result != null) {
                                return result;
                            }else{
                                timestampGoogle = actualTimestamp;
                            }
                        }else
                            return result;
                    }else if(googleBotBlocked)
                        System.out.println("Google Bot blocked !!! :(");
                }
                else
                    return result;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
        return null;
    }
    
    /**
     * Returns the HTML of an IMDb title page. It tries Lucky and then site search, with no
     * googleBotBlocked check and no delay between calls.
     */
    public static String getImdbComPageOf(String film, Random r) {
        if(film != null) {
            try {
                String result = GoogleLucky(film, 1);
                if(result != null)
                    return result;
                else{
                    result = GoogleSearch(film, 1, r);
                    if(result == null)
                        return null;
                    else
                        return result;
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public static String getAllocineTrailerFrom(String url) {
        // Returns "" (never null) when the page cannot be read or lacks the button. Otherwise it
        // returns the first "button btn02" link's href, which is site-relative and so gets the
        // Allocine host prepended.
        String page = getStringFrom(url);
        String BA = "";
        String recherche = "<a class=\"button btn02\" href=\"";
        // If page is not empty and contains the link
        if (page != null && page.contains(recherche)) {
            int indexRecherche = page.indexOf(recherche) + recherche.length();
            BA = page.substring(indexRecherche);
            BA = BA.substring(0, BA.indexOf("\""));
            BA = "http://www.allocine.fr" + BA;
        }
        
        return BA;
    }
    
    public static String getIMDbComTrailerFrom(String url) {
        String page = getStringFrom(url);
        String BA = "";
        // Looks in the overview-bottom cell and only accepts a link when the first tag after it is
        // an anchor; otherwise the result stays "".
        String recherche = "<td id=\"overview-bottom\">";
        String lien = "href=\"";
        if (page != null && page.contains(recherche)) {
            int indexRecherche = page.indexOf(recherche) + recherche.length();
            BA = page.substring(indexRecherche);
            // Keeps the text right after the first '<', so startsWith("a") tests the tag name of
            // that first element.
            BA = BA.substring(BA.indexOf("<")+1);
            if(BA.startsWith("a")) {
                indexRecherche = BA.indexOf(lien) + lien.length();
                BA = BA.substring(indexRecherche);
                BA = BA.substring(0, BA.indexOf("\""));
                BA = "http://www.imdb.com" + BA;
            }
        }
        return BA;
    }
    
    public static String getGoogleVideoPageOf(String film) {
        if(film != null) {
            // Spaces are replaced before the accent mapping; the method returns the raw HTML of
            // the Google video results page, or null for a null title.
            String url = "http://www.google.fr/search?q="+ FilterFilm(film) + "&um=1&ie=UTF-8&tbo=u&tbs=vid:1&source=og&sa=N&hl=fr&tab=wv";
            url = url.replaceAll(" ", "+")
                    .replaceAll("é", "e")
                    .replaceAll("è", "e")
                    .replaceAll("'", "+")
                    .replaceAll("à", "a")
                    .replaceAll("ç", "c")
                    .replaceAll(",", "+");
            return getStringFrom(url);
        } else {
            return null;
        }
    }
    
    public static String getStringFrom(String lien) {
        // Sends an empty User-Agent header.
        return getStringFrom(lien, "");
    }
    
    /**
     * Decodes the body as UTF-8 and rebuilds it line by line, ending every line with "\r\n"
     * whatever the original endings were; an empty body gives "".
     */
    public static String getStringFrom(String lien, String agent) {
        String retour = "";
        String ligne;
        try {
            URL url = new URL(lien);
            URLConnection urlConnection = url.openConnection();
            // Set the User-Agent
            urlConnection.setRequestProperty("User-agent", agent);
            try (BufferedReader buffer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"))) {
                do {
                    ligne = buffer.readLine();
                    if (ligne != null) {
                        retour += ligne + "\r\n";
                    }
                } while (ligne != null);
                return retour;
            }
        } catch (FileNotFoundException fnfe) {
            return null;
        } catch (UnknownHostException unknownHostException) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Scales x and y independently to exactly width by height with bilinear filtering, so the
     * aspect ratio is only kept if the caller passes matching sizes.
     */
    public static BufferedImage getScaledImage(BufferedImage image, int width, int height) throws IOException {
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();
        
        final double scaleX = (double)width / imageWidth;
        final double scaleY = (double)height / imageHeight;

        final AffineTransform scaleTransform = AffineTransform.getScaleInstance(scaleX, scaleY);
        final AffineTransformOp bilinearScaleOp = new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_BILINEAR);
        
        return bilinearScaleOp.filter(image, new BufferedImage(width, height, image.getType()));
    }
    
    public static String saveImage(String imageUrl, String videothequeName, boolean resize) {
        try {
            // Accented letters, quotes and spaces in the URL are percent-encoded first, since the
            // raw URL is also used below for the file name.
            BufferedImage img = ImageIO.read(new URL(WebUtils.getCorrectUrlChars(imageUrl)));

            // Dividing both sides by width/240 makes the resized width 240 and keeps proportions,
            // e.g. 480x720 gives ratio 2 and a 240x360 image.
            double ratio = img.getWidth() / 240.0;
            String destination;
            String name = System.getProperty("os.name").toLowerCase();
            // A named videotheque other than "myVideotheque" (after GlobalUtils.removeNbElements)
            // saves under imports/<name>/MyCinemaData/img; null or the default name uses the main
            // img folder.
            if(videothequeName != null && !GlobalUtils.removeNbElements(videothequeName).equals("myVideotheque")) {
                if (name.contains("windows")) {
                    destination = ".\\MyCinemaData\\imports\\" + videothequeName + "\\MyCinemaData\\img\\";
                } else {
                    destination = "./MyCinemaData/imports/" + videothequeName + "/MyCinemaData/img/";
                }
            } else {
                if (name.contains("windows")) {
                    destination = ".\\MyCinemaData\\img\\";
                } else {
                    destination = "./MyCinemaData/img/";
                }
            }
            // The file name is the last URL path segment, e.g. ".../affiche.jpg" gives
            // "affiche.jpg", passed through FileUtils.incrementSuffixIfNecessary before writing.
            destination += imageUrl.substring(imageUrl.lastIndexOf('/') + 1);

            destination = FileUtils.incrementSuffixIfNecessary(destination);
            
            boolean ecrite;
            if(resize) {
                // The image is always written as JPEG whatever its source format; ImageIO.write
                // returns false when no suitable writer exists, and the method then returns null
                // instead of the path.
                ecrite = ImageIO.write(getScaledImage(img, (int) (img.getWidth() / ratio), (int) (img.getHeight() / ratio)),
                        "jpg", new File(destination));
            } else {
                ecrite = ImageIO.write(img, "jpg", new File(destination));
            }
            return ecrite ? destination : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static String saveFile(String fileUrl, String filePath) {
        try {
            URL url = new URL(fileUrl);
            // Both streams are closed by try-with-resources; bytes are copied in 2048-byte chunks
            // until read returns -1, and any failure prints the trace and returns null.
            try (InputStream inStream = url.openStream();
                    OutputStream outStream = new FileOutputStream(filePath)) {
                byte b[] = new byte[2048];
                int taille;
                
                while((taille = inStream.read(b)) != -1) {
                    outStream.write(b, 0, taille);
                }
            }
            
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Builds the same default-folder path as saveImage, but without the imports folder or
     * FileUtils.incrementSuffixIfNecessary, so it can differ from where saveImage actually wrote.
     */
    public static String getPath(String imageUrl) {
        String name = System.getProperty("os.name").toLowerCase();
        String retour;
        if (name.contains("windows")) {
            retour = ".\\MyCinemaData\\img\\";
        } else {
            retour = "./MyCinemaData/img/";
        }
        return retour + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
    }
    
    /**
     * Replaces each listed accented letter with its UTF-8 percent bytes, a double quote with %22
     * and a space with '+', e.g. "Amélie poster" becomes "Am%C3%A9lie+poster"; other characters,
     * including '%', are left as they are.
     */
    public static String getCorrectUrlChars(String url) {
        String retour = url;
        // Change other chars correctly
        retour = retour.replaceAll("é", "%C3%A9");
        retour = retour.replaceAll("è", "%C3%A8");
        retour = retour.replaceAll("à", "%C3%A0");
        retour = retour.replaceAll("ù", "%C3%B9");
        retour = retour.replaceAll("ñ", "%C3%B1");
        retour = retour.replaceAll("â", "%C3%A2");
        retour = retour.replaceAll("ê", "%C3%AA");
        retour = retour.replaceAll("î", "%C3%AE");
        retour = retour.replaceAll("ô", "%C3%B4");
        retour = retour.replaceAll("û", "%C3%BB");

        retour = retour.replaceAll("Â", "%C3%82");
        retour = retour.replaceAll("Ê", "%C3%8A");
        retour = retour.replaceAll("Î", "%C3%8E");
        retour = retour.replaceAll("Ô", "%C3%94");
        retour = retour.replaceAll("Û", "%C3%9B");

        retour = retour.replaceAll("ä", "%C3%A4");
        retour = retour.replaceAll("ë", "%C3%AB");
        retour = retour.replaceAll("ï", "%C3%AF");
        retour = retour.replaceAll("ö", "%C3%B6");
        retour = retour.replaceAll("ü", "%C3%BC");
        
        retour = retour.replaceAll("Ä", "%C3%84");
        retour = retour.replaceAll("Ë", "%C3%8B");
        retour = retour.replaceAll("Ï", "%C3%8F");
        retour = retour.replaceAll("Ö", "%C3%96");
        retour = retour.replaceAll("Ü", "%C3%9C");
        
        retour = retour.replaceAll("\"", "%22");
        retour = retour.replaceAll(" ", "+");
        return retour;
    }
    
    /**
     * Asks the API for up to five movies and maps each to an InfoArchitecture. A null title, a
     * failed download or any exception gives an empty list, but a failure in
     * AllocineWrapper.encode returns null.
     */
    public static ArrayList<InfoArchitecture> getAllocineResult(String title, Random r) {
        ArrayList<InfoArchitecture> retour = new ArrayList<>();
        // First try aLLocine
        if (title != null) {
            try {
                String url = "http://api.allocine.fr/rest/v3/search?partner=YOUR_PARTNER_KEY&filter=movie&count=5&page=1&q=" + FilterFilm(title) + "&format=json";
                url = url.replaceAll("é", "e")
                        .replaceAll("è", "e")
                        .replaceAll("'", " ")
                        .replaceAll("à", "a")
                        .replaceAll("ç", "c")
                        .replaceAll(",", " ")
                        .replaceAll(" ", "%20");
                try {
                    url = AllocineWrapper.encode(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                String result = getStringFrom(url, "Trident/5.0");
                if (result == null) {
                    return retour;
                } else {
                    ParserResultAllocineJSON parser  = new ParserResultAllocineJSON(result);
                    int nbResults = parser.getNbResults();
                    // A count of -1 from the parser leaves the list empty.
                    if(nbResults != -1) {
                        InfoArchitecture infos;
                        for(int i = 0; i < nbResults; i++) {
                            infos = new InfoArchitecture();
                            JSONObject movie = parser.getMovie(i);
                            // Builds the Allocine page URL from the movie id, in the same
                            // fichefilm_gen_cfilm=<id>.html form that the Google scrapers parse.
                            infos.movieLink = "http://www.allocine.fr/film/fichefilm_gen_cfilm=" + parser.getMovieId(movie) + ".html";
                            infos.titre = parser.getTitle(movie);
                            // "Titre inconnu" marks a missing French title, so the original title
                            // is shown instead.
                            if(infos.titre.equals("Titre inconnu"))
                                infos.titre = parser.getOriginalTitle(movie);
                            infos.titreOriginal = parser.getOriginalTitle(movie);
                                // "-" marks that the original title matches the displayed one.
                                if(infos.titre.equals(infos.titreOriginal))
                                    infos.titreOriginal = "-";
                                infos.dateDeSortie = parser.getReleaseDate(movie);
                                infos.realisateur = parser.getRealisateur(movie);
                                infos.acteurs = parser.getActeurs(movie);
                                infos.affiche = parser.getAffiche(movie);
                                retour.add(infos);
                        }
                        // Only actualTimestamp is updated here; the Google timing in
                        // getAllocineCodeOf compares it against timestampGoogle.
                        actualTimestamp = System.currentTimeMillis();
                    }
                    return retour;
                }
            } catch(Exception e) {
                e.printStackTrace();
                return retour;
            }
        } else {
            return retour;
        }
    }
    
    /**
     * Fetches one movie's details with profile=medium and hands the JSON to
     * ParserMovieAllocineJSON. An encode failure, or any exception, including one raised while
     * building the parser, returns null.
     */
    public static ParserMovieAllocineJSON getAllocineParserMovie(String filmId) {
        try {
            String url = "http://api.allocine.fr/rest/v3/movie?partner=YOUR_PARTNER_KEY&code=" + filmId + "&profile=medium&format=json&filter=movie";
            try {
                url = AllocineWrapper.encode(url);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            String result = getStringFrom(url, "Trident/5.0");
            return new ParserMovieAllocineJSON(result);
        } catch (Exception e) {
            return null;
        }
    }
}
