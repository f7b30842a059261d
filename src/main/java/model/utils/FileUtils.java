package model.utils;

import java.io.File;

public class FileUtils
{
	// le chemin lui-même s'il est libre, sinon le premier nom_1.jpg, nom_2.jpg... libre
	public static String incrementSuffixIfNecessary(String path)
	{
		int point = path.lastIndexOf('.');
		// A dot before the last separator, or none, is no extension: "a.b/c" becomes "a.b/c_1".
		if (point <= Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')))
		{
			point = path.length();
		}
		String libre = path;
		for (int i = 1; new File(libre).exists(); i++)
		{
			libre = path.substring(0, point) + "_" + i + path.substring(point);
		}
		return libre;
	}
}
