package model.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalUtils
{
	// l'année sur quatre chiffres de la date de sortie, vide s'il n'y en a pas
	public static String getFilmYear(String date)
	{
		// The first run of four digits wins, even inside a longer number: "12345" gives "1234".
		Matcher annee = Pattern.compile("\\d{4}").matcher(date);
		return annee.find() ? annee.group() : "";
	}

	// "Films de Paul (12)" -> "Films de Paul"
	public static String removeNbElements(String name)
	{
		// Only a trailing count is removed, with the spaces before it.
		return name.replaceFirst(" *\\(\\d+\\)$", "");
	}
}
