package controller;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Les réglages de MyCinemaData/config.properties.
 */
public class ConfigController
{
	private Properties config = new Properties();

	public ConfigController()
	{
		// A missing or unreadable file leaves the properties empty, so every getter falls back to
		// its own default.
		try (FileInputStream in = new FileInputStream("MyCinemaData/config.properties"))
		{
			config.load(in);
		}
		catch (IOException e)
		{
			// pas de fichier : réglages par défaut
		}
	}

	// affiches ramenées à 240 pixels de large, oui par défaut
	public boolean getResizeImage()
	{
		// parseBoolean is true only for "true" in any case; any other value turns resizing off.
		return Boolean.parseBoolean(config.getProperty("resizeImage", "true"));
	}
}
