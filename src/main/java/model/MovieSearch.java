/*
 * Describes one search request: either an http or https link kept as the URL, or a video path
 * reduced to its base name without the extension. The request also carries the videotheque node
 * and index the result belongs to, and the find-all flag. Title keys are derived on demand: the
 * basic key turns separators into spaces, and the advanced key also cuts at the first year,
 * release tag or opening bracket. titleKey and infos are only stored, through setters called by
 * the search code.
 */
package model;

import javax.swing.tree.DefaultMutableTreeNode;

import model.collections.InfoArchitecture;

/**
 * Une recherche de film : depuis le nom d'un fichier vidéo, ou depuis un lien Allociné (lien direct).
 */
public class MovieSearch
{
	/**
	 * An alternation of release tags, matched without regard to case and as whole words inside
	 * getAdvancedFilteredTitleKey.
	 */
	private static final String TAGS = "720p|1080p|DVDRip|BDRip|BRRip|BluRay|HDTV|WEBRip|XviD|DivX|x264|TRUEFRENCH|FRENCH|VOSTFR|MULTI";

	private String filename;
	/**
	 * Stays "" for a file name; isDirectLink relies on that empty value.
	 */
	private String url = "";
	private String originalTitleKey = "";
	private String titleKey;
	private DefaultMutableTreeNode videotheque;
	private int videothequeIndex;
	private boolean findAllContext;
	private InfoArchitecture infos;

	public MovieSearch(String filenameOrUrl, DefaultMutableTreeNode videotheque, int videothequeIndex, boolean findAllContext)
	{
		this.filename = filenameOrUrl;
		this.videotheque = videotheque;
		this.videothequeIndex = videothequeIndex;
		this.findAllContext = findAllContext;
		// The prefix test is case-sensitive. For a link, originalTitleKey stays "".
		if (filenameOrUrl.startsWith("http://") || filenameOrUrl.startsWith("https://"))
		{
			url = filenameOrUrl;
		}
		else
		{
			// Example: "C:\films\Le_Fabuleux__Destin.FRENCH.DVDRip.XviD.avi" cuts after the last
			// backslash, and the next line drops ".avi". With no separator at all, -1 + 1 gives
			// index 0 and the whole string is kept. ".mkv" gives "".
			String nom = filenameOrUrl.substring(Math.max(filenameOrUrl.lastIndexOf('/'), filenameOrUrl.lastIndexOf('\\')) + 1);
			originalTitleKey = nom.contains(".") ? nom.substring(0, nom.lastIndexOf('.')) : nom;
		}
	}

	public String getFilename()
	{
		return filename;
	}

	public String getURL()
	{
		return url;
	}

	public boolean isDirectLink()
	{
		return !url.equals("");
	}

	public boolean isFindAllContext()
	{
		return findAllContext;
	}

	public DefaultMutableTreeNode getVideotheque()
	{
		return videotheque;
	}

	public int getVideothequeIndex()
	{
		return videothequeIndex;
	}

	public String getOriginalTitleKey()
	{
		return originalTitleKey;
	}

	// points et soulignés deviennent des espaces
	public String getBasicFilteredTitleKey()
	{
		// Example: "Le_Fabuleux__Destin.FRENCH.DVDRip.XviD" becomes "Le Fabuleux  Destin FRENCH
		// DVDRip XviD", and the collapse of repeated spaces gives "Le Fabuleux Destin FRENCH
		// DVDRip XviD".
		return originalTitleKey.replaceAll("[._]", " ").replaceAll(" +", " ").trim();
	}

	// coupé avant la première année, étiquette de version ou parenthèse
	public String getAdvancedFilteredTitleKey()
	{
		// The lazy group must take at least one character, so "2012 2009" keeps "2012" and cuts at
		// 2009. "Inception 2010 720p BluRay" gives "Inception". With no year, tag or bracket, the
		// regex does not match and the basic key is returned unchanged.
		return getBasicFilteredTitleKey().replaceFirst("(?i)^(.+?) *(\\b(19|20)\\d\\d\\b|\\b(" + TAGS + ")\\b|[\\[({]).*$", "$1");
	}

	public boolean isFilteringNeeded()
	{
		// Compared with the unfiltered key, so a single dot or underscore is enough to make this
		// true; "Inception" from Inception.mkv gives false.
		return !getAdvancedFilteredTitleKey().equals(originalTitleKey);
	}

	public void setTitleKey(String titleKey)
	{
		this.titleKey = titleKey;
	}

	public void setInfos(InfoArchitecture infos)
	{
		this.infos = infos;
	}
}
