package model.siteParsers;

import model.MovieSearch;
import model.collections.InfoArchitecture;

/**
 * A search cancelled in the choice dialog gets no call.
 */
public interface AllocineListener
{
	// infos nul : aucun film trouvé
	public void allocineInfosFound(InfoArchitecture infos, MovieSearch movieSearch);
}
