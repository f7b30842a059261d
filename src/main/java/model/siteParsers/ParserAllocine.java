/*
 * Runs as a background worker that takes queued movie searches off the inherited stack, looks each
 * one up on Allocine through WebUtils, and fills an InfoArchitecture with titles, dates, people,
 * synopsis, a saved poster and ratings. Searches with a direct link or in find-all context resolve
 * one film code without asking. The other searches show a FilmListDialog on the Swing event thread
 * and block until the user picks a film. The fields movieSearch and infos carry the current search
 * between run, the find methods and the notify methods, so this thread handles one search at a
 * time. The remaining string methods each pull one field out of an HTML page: they find a marker
 * and cut up to the next tag.
 */
package model.siteParsers;

import controller.MyCinemaController;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import model.MovieSearch;
import model.collections.InfoArchitecture;
import model.utils.GlobalUtils;
import model.utils.WebUtils;

import view.dialogs.FilmListDialog;
import view.userControls.FilmLine;

public class ParserAllocine extends ParserInformation implements ParserInformationInterface
{
	/**
	 * The search being processed; run sets it and every find and notify method reads it, so these
	 * must all stay on this worker thread.
	 */
	private MovieSearch movieSearch;
	/**
	 * Result of the current search, reset to null before each search so that a search that finds
	 * nothing notifies listeners with null.
	 */
	protected InfoArchitecture infos;
	private MyCinemaController controller;

	public ParserAllocine(MyCinemaController controller)
	{
		super();
		this.controller = controller;
	}

	@Override
	public void run()
	{
		// Polls forever: every 500 ms it empties the stack, taking the most recently pushed search
		// first because pop reads the top.
		while (true)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				// An interrupt is only printed and the loop keeps running.
				e.printStackTrace();
			}

			while (!lifo.empty())
			{
				movieSearch = lifo.pop();
				infos = null;
				// Direct links and find-all batches take the path without a dialog; every other
				// search lets the user choose among the candidates.
				if (movieSearch.isDirectLink() || movieSearch.isFindAllContext())
				{
					findInfosWithoutChoice();
				}
				else
				{
					findInfosWithChoice();
				}
			}
		}
	}

	@Override
	public void notifyListenersFinished()
	{
		// Listeners are first told the search is idle, then given the result, which is null when
		// nothing was found.
		notifySearchStateListeners(true, null);	
		notifyAllocineListeners(infos, movieSearch);
	}

	public void notifyListenersCanceled()
	{
		// Unlike the finished case, the Allocine listeners receive nothing here.
		notifySearchStateListeners(true, null);	
	}

	@Override
	public void findInfosWithoutChoice()
	{
		notifySearchStateListeners(false, movieSearch.getFilename());
		// Nothing to look up: a title search with an empty title, or a direct link with an empty
		// URL, finishes at once with a null result.
		if ((movieSearch.getOriginalTitleKey().equals("")  && !movieSearch.isDirectLink()) || (movieSearch.getURL().equals("") && movieSearch.isDirectLink()))
		{
			notifyListenersFinished();
			return;
		}
		
		String code = "";
		
		if (!movieSearch.isDirectLink())
		{
			if (movieSearch.isFilteringNeeded()) // essai du titre filtré basique, puis du titre filtré avancé
			{
				// The title key is replaced by whichever filtered title produced a code, so later
				// steps use the form that matched; if neither matched, the key is left as it was.
				code = WebUtils.getAllocineCodeOf(movieSearch.getBasicFilteredTitleKey(), random);
				if (code == null)
				{
					code = WebUtils.getAllocineCodeOf(movieSearch.getAdvancedFilteredTitleKey(), random);
					if (code != null)
					{
						movieSearch.setTitleKey(movieSearch.getAdvancedFilteredTitleKey());
					}
				}
				else
				{
					movieSearch.setTitleKey(movieSearch.getBasicFilteredTitleKey());
				}
			}
			else
			{
				code = WebUtils.getAllocineCodeOf(movieSearch.getOriginalTitleKey(), random);
			}
		}
		else
		{
			// The code is the text between the first "=" and the last "." of the URL, so
			// ".../fichefilm_gen_cfilm=207533.html" gives "207533".
			int indexS = movieSearch.getURL().indexOf("=") + 1;
			int indexE = movieSearch.getURL().lastIndexOf(".");
			code = movieSearch.getURL().substring(indexS, indexE);
		}

		// A null code means no match: parsing is skipped and the search finishes with infos still
		// null.
		if (code != null)
		{
			ParserMovieAllocineJSON parser = WebUtils.getAllocineParserMovie(code);
			if (parser != null)
			{
				infos = new InfoArchitecture();
				infos.titre = parser.getTitle();
				// The link is rebuilt in the same "cfilm=<code>.html" form that the URL slicing
				// above and in findInfosWithChoice reads back.
				infos.movieLink = "http://www.allocine.fr/film/fichefilm_gen_cfilm="+ code +".html";
				infos.titreOriginal = parser.getOriginalTitle();
				infos.dateDeSortie = parser.getReleaseDate();
				infos.anneeDeSortie = GlobalUtils.getFilmYear(infos.dateDeSortie);
				infos.publicType = parser.getPublicType();
				infos.duree = parser.getDuree();
				infos.genre = parser.getGenre();
				infos.realisateur = parser.getRealisateur();
				infos.acteurs = parser.getActeurs();
				infos.synopsis = parser.getSynopsis();
				if (parser.getAffiche() != null)
				{
					// At index 0 the poster is saved without a folder name; otherwise the label of
					// the selected videotheque node, passed through removeNbElements, is given as
					// the folder argument.
					if (movieSearch.getVideothequeIndex() == 0) //console par defaut
					{
						infos.affiche = WebUtils.saveImage(parser.getAffiche(), null, controller.configController.getResizeImage());
					}
					else
					{
						infos.affiche = WebUtils.saveImage(parser.getAffiche(), GlobalUtils.removeNbElements(movieSearch.getVideotheque().getUserObject().toString()), controller.configController.getResizeImage());
					}
				}
				infos.notePresse = parser.getNotePresse();
				infos.noteSpec = parser.getNoteSpec();
	   
				// The result is stored on the search and also kept in infos, which
				// notifyListenersFinished sends out.
				movieSearch.setInfos(infos);
			}
		}
		notifyListenersFinished();
	}

	/**
	 * Written inside the Swing runnable and read after invokeAndWait returns; a field is needed
	 * because the anonymous class cannot assign a local variable.
	 */
	FilmListDialog innerListe; 
	/**
	 * Builds the dialog on the event dispatch thread while this worker waits; if the construction
	 * throws, the exception is printed and null is returned.
	 */
	private FilmListDialog getFilmList(final ArrayList<InfoArchitecture> films) {
		innerListe = null;
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					innerListe = new FilmListDialog(controller, movieSearch.getFilename(), films);
				}
			});
		} catch (Exception e) {e.printStackTrace();}

		return innerListe;
	}

	@Override
	public void findInfosWithChoice()
	{
		notifySearchStateListeners(false, movieSearch.getFilename());

		// A search needs a title or a direct link; otherwise it falls through to the cancel at the
		// end of the method.
		if (!movieSearch.getOriginalTitleKey().equals("") || movieSearch.isDirectLink())
		{
			// Only title searches go past the next check, so a direct link that reaches this
			// method also ends in the final cancel.
			if (movieSearch.getURL().equals("") && movieSearch.isDirectLink())
			{
				
				notifyListenersCanceled();
				return;
			}
			if (!movieSearch.isDirectLink())
			{
				ArrayList<InfoArchitecture> films = new ArrayList<InfoArchitecture>();

				if (movieSearch.isFilteringNeeded())
				{
					String titleKey = movieSearch.getBasicFilteredTitleKey();
					films = WebUtils.getAllocineResult(titleKey, random);

					// An empty result for the basic filtered title triggers a retry with the
					// advanced one; titleKey is set to the advanced title even if that search is
					// also empty.
					if (films.size() == 0)
					{
						titleKey = movieSearch.getAdvancedFilteredTitleKey();
						films = WebUtils.getAllocineResult(movieSearch.getAdvancedFilteredTitleKey(), random);
					}

					movieSearch.setTitleKey(titleKey);
				}
				else
				{
					films = WebUtils.getAllocineResult(movieSearch.getOriginalTitleKey(), random);
				}

				// With no candidates, this falls back to findInfosWithoutChoice, which resolves a
				// single code and sends its own notifications. The return prevents a second
				// notification from this method.
				if (films.size() <= 0)
				{ 
					findInfosWithoutChoice();
					return;
				}

				final FilmListDialog liste = getFilmList(films);

				if (liste == null)
				{
					notifyListenersCanceled();
					return;
				}

				// préparation des affiches avant l'ouverture de la liste
				for (JRadioButton filmSelect : liste.films.keySet())
				{
					// Each candidate's poster is prepared here on the worker thread, before the
					// dialog is made visible.
					FilmLine line = liste.films.get(filmSelect);
					line.prepareAffiche();
				}

				try
				{
					// This worker waits until setVisible returns on the event thread and only then
					// reads the selection.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						@Override
						public void run() 
						{ 
							liste.setVisible(true); 
						}
					});
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				} 
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
				/*
				 * C'est ici que l'on gère le vrai resulat
				 * si annulation liste.getSelectedInfos renverra null
				 * si validation, liste.getSelectedInfos renverra le film selectionné
				 */
				InfoArchitecture s = liste.getSelectedInfos();
				if (s != null)
				{
					// The film id is the text between the last "=" and the last "." of the chosen
					// link, the same form that findInfosWithoutChoice builds.
					String id = s.movieLink.substring(s.movieLink.lastIndexOf("=")+1, s.movieLink.lastIndexOf("."));
					ParserMovieAllocineJSON parser = WebUtils.getAllocineParserMovie(id);
					// If the chosen film cannot be parsed, the search is cancelled and infos stays
					// null.
					if (parser == null)
					{
						notifyListenersCanceled();
						return;
					}
					
					infos = new InfoArchitecture();
				
					infos.titre = parser.getTitle();
					infos.movieLink = s.movieLink;
					infos.titreOriginal = parser.getOriginalTitle();
					infos.dateDeSortie = parser.getReleaseDate();
					infos.anneeDeSortie = GlobalUtils.getFilmYear(infos.dateDeSortie);
					infos.publicType = parser.getPublicType();
					infos.duree = parser.getDuree();
					infos.genre = parser.getGenre();
					infos.realisateur = parser.getRealisateur();
					infos.acteurs = parser.getActeurs();
					infos.synopsis = parser.getSynopsis();
					String img = parser.getAffiche();
					if (img != null)
					{
						if (movieSearch.getVideothequeIndex() == 0) //console par defaut
						{
							infos.affiche = WebUtils.saveImage(img, null, controller.configController.getResizeImage());
						}
						else
						{
							infos.affiche = WebUtils.saveImage(img, GlobalUtils.removeNbElements(movieSearch.getVideotheque().getUserObject().toString()), controller.configController.getResizeImage());
						}
					}
					infos.notePresse = parser.getNotePresse();
					infos.noteSpec = parser.getNoteSpec();
					
					movieSearch.setInfos(infos);
					// Returning here skips the final cancel, so a successful choice sends exactly
					// one finished notification.
					notifyListenersFinished();
					return;
				}
			}
		}
		
		// Reached for an empty title without a direct link, for any direct link, and when the user
		// closes the list without choosing a film.
		notifyListenersCanceled();
	}

	/*---------------------------------------------------------------------------------------------
	getTitreFilm
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getTitreFilm(String chaine)
	{
		// Returns the text between the first ">" after the marker and the next "<". If the marker
		// is missing, the result is "Titre inconnu".
		String recherche = "<spanclass=\"tt_r26 j_entity\"data-entity=";
		if(!chaine.contains(recherche))
			return "Titre inconnu";
		int indexRecherche = chaine.indexOf(recherche)+recherche.length();
		String retour = chaine.substring(indexRecherche);

		retour = retour.substring(retour.indexOf(">")+1);
		retour = retour.substring(0, retour.indexOf("<"));

		return retour;
	}

	/*---------------------------------------------------------------------------------------------
	getLien
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getLien(String chaine)
	{
		String recherche = "<spanclass=\"tt_r26 j_entity\"data-entity=";
		// The film code is the cref value after the entity marker, read up to the next space.
		String recherche2 = "\"cref\" : ";
		if(!chaine.contains(recherche))
			return null;
		int indexRecherche = chaine.indexOf(recherche)+recherche.length();
		String retour = chaine.substring(indexRecherche);

		retour = retour.substring(retour.indexOf(recherche2)+recherche2.length());
		retour = retour.substring(0, retour.indexOf(" "));

		//http://www.allocine.fr/film/fichefilm_gen_cfilm=207533.html
		String lien = "http://www.allocine.fr/film/fichefilm_gen_cfilm=";
		return lien+retour+".html";	
	}

	/*---------------------------------------------------------------------------------------------
	getTitreOriginal
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getTitreOriginal(String chaine)
	{
		// <th>Titre original</th> <td>Car 54;The Original Series</td>
		String recherche = "<th>Titre original</th><td>";
		// Reads up to the next tag; a value that contains "PUBLIC" is treated as missing, like an
		// absent marker, and gives "-".
		if(!chaine.contains(recherche)){
			return "-";
		}
		else{
			int indexRecherche = chaine.indexOf(recherche)+recherche.length();
			String retour = chaine.substring(indexRecherche);
			retour = retour.substring(0, retour.indexOf("<"));
			return retour.contains("PUBLIC") ? "-" : retour;
		}
	}

	/*---------------------------------------------------------------------------------------------
	getDateDeSortie
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getDateDeSortie(String chaine)
	{
		String recherche = "<span itemprop=\"datePublished\"";
		if(chaine.contains(recherche)){
			int indexRecherche = chaine.indexOf(recherche)+recherche.length();
			String retour = chaine.substring(indexRecherche);
			retour = retour.substring(retour.indexOf(">")+1);
			retour = retour.substring(0, retour.indexOf("<"));
			return retour;
		}
		else
			return "Date de sortie inconnue";
	}

	/*---------------------------------------------------------------------------------------------
	getPublicType
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getPublicType(String chaine)
	{
		String recherche = "<span class=\"insist\">";
			String filmAPartirDe = "<span class=\"acLnk";
			
		// This runs before the presence check. When the marker is missing, indexOf gives -1, so
		// the cut starts at the marker length minus one. The first branch then discards that
		// value.
		int indexRecherche = chaine.indexOf(recherche)+recherche.length();
		String retour = chaine.substring(indexRecherche);
		
		if (!chaine.contains(recherche) || retour.startsWith("</span>")) // tous les films ne contiennent pas d'information sur le public
		{									  // par défaut les informations seront déclarées "Tout public"
			// An empty insist span gives the same default as a missing one.
			retour = "Tous publics";
		}
		else if (retour.contains(recherche))
		{
			// Keeps the text between the first ">" and the following "<" in the part after the
			// first insist span.
			retour = retour.substring(retour.indexOf(">")+1);
			retour = retour.substring(0, retour.indexOf("<"));
		}
		else if (retour.contains(filmAPartirDe))
		{
			retour = retour.substring(retour.indexOf(">")+1);
			retour = retour.substring(0, retour.indexOf("<"));
		}
		return retour;
	}
	
	/*---------------------------------------------------------------------------------------------
	getDuree
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getDuree(String chaine)
	{
		String recherche = "<span itemprop=\"duration\"";
		if(chaine.contains(recherche)){
			int indexRecherche = chaine.indexOf(recherche)+recherche.length();
			String retour = chaine.substring(indexRecherche);
			retour = retour.substring(retour.indexOf(">")+1);
			retour = retour.substring(0, retour.indexOf("<"));
			// All spaces are removed, so "1h 45min" becomes "1h45min".
			retour = retour.replaceAll(" ", "");
			return retour;
		}
		else
			return "Durée inconnue";
	}

	/*---------------------------------------------------------------------------------------------
	getGenre
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getGenre(String chaine)
	{
		String recherche = "<span itemprop=\"genre\">";
		if(chaine.contains(recherche)){
			int indexRecherche = chaine.indexOf(recherche)+recherche.length();
			String retour = chaine.substring(indexRecherche);
			retour = retour.substring(0, retour.indexOf("<"));
			return retour;
		}
		else
			return "Genre inconnu";
	}

	/*---------------------------------------------------------------------------------------------
	getRealisateur
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getRealisateur(String chaine)
	{
		String recherche1 = "<span itemprop=\"director\"";
		String recherche2 = "<span itemprop=\"name\">";
		if(chaine.contains(recherche1)){
			int indexRecherche = chaine.indexOf(recherche1)+recherche1.length();
			String retour = chaine.substring(indexRecherche);
			// Takes the first name span after the director marker, so only one director is
			// returned.
			indexRecherche = retour.indexOf(recherche2)+recherche2.length();
			retour = retour.substring(indexRecherche);
			retour = retour.substring(0, retour.indexOf("<"));
			return retour;
		}
		else
			return "Réalisateur inconnu";
	}

	/*---------------------------------------------------------------------------------------------
	getActeurs
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getActeurs(String chaine)
	{
		String actors = "<span itemprop=\"actors\"";
		String actorsName = "<span itemprop=\"name\">";
		String acteur = "";
		String acteurs="";

		if(chaine.contains(actors)){
			String retour = chaine.substring(chaine.indexOf(actors));
			// Each pass cuts past one name span and keeps its text. The loop stops once no actors
			// marker is left in the rest of the page. Two names give "A, B, ", and the final
			// substring drops the trailing separator to give "A, B".
			while(retour.contains(actors)){
				int indexActors = retour.indexOf(actorsName)+actorsName.length();
				retour = retour.substring(indexActors);
				acteur = retour.substring(0, retour.indexOf("<"));
				acteurs += acteur+", ";
			}
			return acteurs.substring(0, acteurs.length()-2);
		}
		else
			return "Acteurs inconnus";
	}

	/*---------------------------------------------------------------------------------------------
	getSynopsis
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getSynopsis(String chaine)
	{

		String recherche = "<p itemprop=\"description\">";
		if(chaine.contains(recherche)){
			int indexRecherche = chaine.indexOf(recherche)+recherche.length();
			String retour = chaine.substring(indexRecherche);
			retour = retour.substring(0, retour.indexOf("</p>"));
			// Inner tags inside the description paragraph are stripped, and only their text is
			// kept.
			retour = retour.replaceAll("<[^>]+>", "");
			return retour;
		}
		else
			return "Synopsis indisponible";
	}

	/*---------------------------------------------------------------------------------------------
	getNotePresse
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getNotePresse(String chaine)
	{
		String retour = "Pas de notes";
		String recherche = "<span class=\"film_info fl\">";
		String recherche2 = "<span class=\"note\">";
		if(chaine.contains(recherche)){
			int indexRecherche = chaine.indexOf(recherche)+recherche.length();
			retour = chaine.substring(indexRecherche);
			// The search is limited to the block that ends at the first "</div>" after the info
			// span; without "Presse" in that block there is no press rating.
			retour = retour.substring(0, retour.indexOf("</div>"));
			if(retour.contains("Presse")){
				if(retour.contains(recherche2)){
					indexRecherche = retour.indexOf(recherche2)+recherche2.length();
					retour = retour.substring(indexRecherche);
					retour = retour.substring(0, retour.indexOf("<"));
					double note = -1.0;
					// A comma decimal is turned into a point and the value is doubled, so "3,5"
					// becomes 3.5, then 7.0, then "7.0 / 10". Text that cannot be parsed returns
					// null rather than "Pas de notes".
					retour = retour.replace(',', '.');
					try{
						note = Double.parseDouble(retour);
					} catch (Exception e){ 
						return null;
					}
					note *= 2;
					retour = note+" / 10";
				}
			}
			else
				return "Pas de notes";
		}
		return retour;
	}

	/*---------------------------------------------------------------------------------------------
	getNoteSpec
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getNoteSpec(String chaine)
	{
		String retour = "Pas de notes";
		String recherche = "<span class=\"film_info fl\">";
		String recherche2 = "<span class=\"note\">";
		if(chaine.contains(recherche)){
			int indexRecherche = chaine.indexOf(recherche)+recherche.length();
			retour = chaine.substring(indexRecherche);
			// When both "Presse" and "Spectateurs" appear anywhere in the rest of the page, the
			// second info span is taken as the spectator block. If there is no second span, the
			// result is "Pas de notes".
			if(retour.contains("Presse") && retour.contains("Spectateurs")){
				if(!retour.contains(recherche))
					return "Pas de notes";	
				indexRecherche = retour.indexOf(recherche)+recherche.length();
				retour = retour.substring(indexRecherche);

			}
			// Cut to the first "</div>", then parsed and doubled in the same way as the press
			// rating.
			retour = retour.substring(0, retour.indexOf("</div>"));
			if(retour.contains(recherche2)){
				indexRecherche = retour.indexOf(recherche2)+recherche2.length();
				retour = retour.substring(indexRecherche);
				retour = retour.substring(0, retour.indexOf("<"));
				double note = -1.0;
				retour = retour.replace(',', '.');
				try{
				note = Double.parseDouble(retour);
				} catch (Exception e){
					return null;
				}
				note *= 2;
				retour = note+" / 10";
			}
		}
		return retour;
	}

	/*---------------------------------------------------------------------------------------------
	getLienImage
	---------------------------------------------------------------------------------------------*/
	@Override
	public String getLienImage(String chaine){
		// The poster URL is the single-quoted src of the first img after the poster div. If there
		// is no poster div, the result is null.
		String recherche = "<div class=\"poster\">";
		if(!chaine.contains(recherche))
			return null;
		int indexRecherche = chaine.indexOf(recherche)+recherche.length();
		String retour = chaine.substring(indexRecherche);

		String recherche2 = "<img src='";
		int indexRecherche2 = retour.indexOf(recherche2)+recherche2.length();
		retour = retour.substring(indexRecherche2);
		retour = retour.substring(0, retour.indexOf("'"));
		return retour;
	}
}
