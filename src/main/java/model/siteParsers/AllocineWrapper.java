package model.siteParsers;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Signe une URL de l'API Allociné v3 comme celle-ci l'exige.
 */
public class AllocineWrapper
{
	// à remplacer par la clé secrète qui va avec YOUR_PARTNER_KEY
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	public static String encode(String url) throws Exception
	{
		// sed is today's local date, added before signing so the signature covers it.
		url += "&sed=" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		String query = url.substring(url.indexOf('?') + 1);
		// The hash covers the secret key followed by everything after '?', sed included; without
		// '?' the whole URL is hashed.
		byte[] sha = MessageDigest.getInstance("SHA-1").digest((SECRET_KEY + query).getBytes("UTF-8"));
		// Base64 can hold + / =, hence the URL encoding.
		return url + "&sig=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sha), "UTF-8");
	}
}
