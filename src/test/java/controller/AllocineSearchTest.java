/*
 * End-to-end tests through the controller shared by WebStubTestBase, with every request answered
 * by the stubbed web. They cover an automatic find-all search, direct links, the choice dialog
 * answered from a helper thread, searches that find nothing, and where a poster goes for an
 * imported videotheque. Each call to search blocks until the controller reports the search
 * finished. Tests that open the dialog therefore start the helper thread first.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import model.collections.InfoArchitecture;
import view.dialogs.FilmListDialog;

public class AllocineSearchTest extends WebStubTestBase
{
	@Test
	public void automaticSearchUsesTheAdvancedKeyAndSavesTheResizedPoster() throws Exception
	{
		// The advanced key "Inception" is searched; findAll true means no choice dialog opens.
		// get() fails the test if nothing was found.
		InfoArchitecture infos = search("films/Inception.2010.720p.BluRay.mkv", "myVideotheque", 0, true).get();
		assertEquals("Inception", infos.titre);
		assertEquals("http://www.allocine.fr/film/fichefilm_gen_cfilm=143692.html", infos.movieLink);
		assertEquals("2010", infos.anneeDeSortie);
		assertEquals("2h28min", infos.duree);
		assertEquals("Science fiction, Thriller", infos.genre);
		assertEquals("Tous publics", infos.publicType);
		assertEquals("Christopher Nolan", infos.realisateur);
		// Both ratings are on 10, twice the value out of 5.
		assertEquals("7.6 / 10", infos.notePresse);
		assertEquals("8.8 / 10", infos.noteSpec);
		// The poster is saved under the film's code in the local image folder. With no config
		// file, resizeImage defaults to true, so its width becomes 240.
		assertTrue(infos.affiche.startsWith("./MyCinemaData/img/143692"));
		assertEquals(240, ImageIO.read(new File(infos.affiche)).getWidth());
	}

	@Test
	public void directLinkReadsThatFilm() throws Exception
	{
		InfoArchitecture infos = search("http://www.allocine.fr/film/fichefilm_gen_cfilm=115362.html", "myVideotheque", 0, false).get();
		assertEquals("The Dark Knight, Le Chevalier Noir", infos.titre);
		assertEquals("The Dark Knight", infos.titreOriginal);
		assertEquals("2h32min", infos.duree);
		// An https link reads the same film as the http one.
		assertEquals("The Dark Knight", search("https://www.allocine.fr/film/fichefilm_gen_cfilm=115362.html", "myVideotheque", 0, false).get().titreOriginal);
	}

	@Test
	public void choiceDialogGivesTheChosenFilmOrCancels() throws Exception
	{
		// Started before the search, since search blocks until the search ends and the dialog
		// waits for an answer.
		new Thread(() -> answerDialog(true)).start();
		InfoArchitecture infos = search("The.Dark.Knight.mkv", "myVideotheque", 0, false).get();
		// The helper picked the second row, which is this film.
		assertEquals("The Dark Knight Rises", infos.titre);
		assertEquals("http://www.allocine.fr/film/fichefilm_gen_cfilm=132874.html", infos.movieLink);

		new Thread(() -> answerDialog(false)).start();
		// Closing without validating sends no allocineInfosFound, so results.poll times out and
		// returns null.
		assertNull(search("Dark.Knight.mkv", "myVideotheque", 0, false));
	}

	// attend la liste, puis choisit la deuxième ligne et valide, ou la ferme
	private static void answerDialog(boolean validate)
	{
		try
		{
			FilmListDialog dialog = null;
			// Checks every 100 ms for a FilmListDialog that is showing; it keeps waiting for as
			// long as none appears.
			while (dialog == null)
			{
				Thread.sleep(100);
				for (Window window : Window.getWindows())
				{
					if (window instanceof FilmListDialog && window.isShowing())
					{
						dialog = (FilmListDialog) window;
					}
				}
			}
			List<JRadioButton> rows = new ArrayList<>(dialog.films.keySet());
			assertEquals(2, rows.size());
			// The effectively final copy lets the lambda use the dialog, since dialog is
			// reassigned in the loop above.
			FilmListDialog shown = dialog;
			// Runs on the event dispatch thread, where Swing components must be changed; clicking
			// the default button runs Valider's listener there.
			SwingUtilities.invokeAndWait(() ->
			{
				if (validate)
				{
					rows.get(1).setSelected(true);
					shown.getRootPane().getDefaultButton().doClick();
				}
				else
				{
					shown.dispose();
				}
			});
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void nothingFoundAndEmptyKeyEndCleanly() throws Exception
	{
		// Not found, and a file with an empty title key, both still send allocineInfosFound with
		// null infos, which arrives as an empty Optional.
		assertEquals(Optional.empty(), search("Film.Inexistant.mkv", "myVideotheque", 0, true));
		assertEquals(Optional.empty(), search("films/.mkv", "myVideotheque", 0, true));
	}

	@Test
	public void posterOfAnotherVideothequeGoesToItsImportFolder() throws Exception
	{
		String folder = "./MyCinemaData/imports/Films de Paul/MyCinemaData/img/";
		new File(folder).mkdirs(); // fait à l'import de la vidéothèque
		// The node name carries a count, " (2)", while the expected folder uses "Films de Paul"
		// without it; index 1 points to that imported videotheque.
		InfoArchitecture infos = search("Pulp.Fiction.1994.mkv", "Films de Paul (2)", 1, true).get();
		assertEquals("Interdit aux moins de 12 ans", infos.publicType);
		assertTrue(infos.affiche.startsWith(folder + "10126"));
		assertTrue(new File(infos.affiche).exists());
	}
}
