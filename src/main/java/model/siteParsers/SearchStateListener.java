package model.siteParsers;

/**
 * The controller counts the true calls, one per finished search.
 */
public interface SearchStateListener
{
	// finished faux : la recherche de filename commence ; vrai : la recherche en cours est finie
	public void searchStateChanged(boolean finished, String filename);
}
