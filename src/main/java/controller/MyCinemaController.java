/*
 * Runs movie searches from the command line. The constructor starts one ParserAllocine thread and
 * registers this object as both of its listener kinds. main queues one MovieSearch per argument,
 * then polls until the finished count reaches the number of searches and the search thread is back
 * in a timed wait, and finally prints each search that never got an answer. The finished count and
 * the set of answered searches are written by the callbacks on the search thread and read by the
 * main thread.
 */
package controller;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import model.MovieSearch;
import model.collections.InfoArchitecture;
import model.siteParsers.AllocineListener;
import model.siteParsers.ParserAllocine;
import model.siteParsers.SearchStateListener;

public class MyCinemaController implements SearchStateListener, AllocineListener
{
	public ConfigController configController = new ConfigController();
	private ParserAllocine parserAllocine;
	/**
	 * Volatile so that main's polling loop sees the increments made in searchStateChanged, which
	 * runs on the search thread.
	 */
	private volatile int finishedSearches = 0;
	/**
	 * A concurrent set, because allocineInfosFound adds to it from the search thread while main
	 * reads it after the wait.
	 */
	private Set<MovieSearch> answeredSearches = ConcurrentHashMap.newKeySet();

	public MyCinemaController()
	{
		// mkdirs also creates missing parent folders, and it returns false without error when the
		// folder already exists.
		new File("MyCinemaData/img").mkdirs(); // WebUtils.saveImage y enregistre les affiches
		// Listeners go into plain lists, so they are registered before start(); the started thread
		// then sees both of them.
		parserAllocine = new ParserAllocine(this);
		parserAllocine.addSearchStateListener(this);
		parserAllocine.addAllocineListener(this);
		parserAllocine.start();
	}

	public void search(MovieSearch movieSearch)
	{
		parserAllocine.addSearch(movieSearch);
	}

	@Override
	public void searchStateChanged(boolean finished, String filename)
	{
		if (finished)
		{
			// Compared with searches.size() in main; only a true notification counts, and a false
			// one only logs the file name.
			finishedSearches++;
		}
		else
		{
			System.out.println("Recherche de : " + filename);
		}
	}

	@Override
	public void allocineInfosFound(InfoArchitecture infos, MovieSearch movieSearch)
	{
		// Recorded before the null check, so a "nothing found" answer still counts as answered and
		// is not later printed as cancelled.
		answeredSearches.add(movieSearch);
		if (infos == null)
		{
			System.out.println("Aucun film trouvé pour : " + movieSearch.getFilename());
			return;
		}
		System.out.println("Film trouvé pour : " + movieSearch.getFilename());
		// Reflection prints every public field of InfoArchitecture with its value, so a field
		// added there is printed without a change here.
		for (Field field : InfoArchitecture.class.getFields())
		{
			try
			{
				System.out.println("  " + field.getName() + " : " + field.get(infos));
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws InterruptedException
	{
		if (args.length == 0)
		{
			System.out.println("Usage : java -jar mycinema.jar [--all] fichier_video|lien_allocine...");
			return;
		}
		// "--all" is recognised only as the first argument; the loop then starts at index 1, so
		// the flag is not searched as a file.
		boolean findAll = args[0].equals("--all");
		MyCinemaController controller = new MyCinemaController();
		DefaultMutableTreeNode videotheque = new DefaultMutableTreeNode("myVideotheque");
		List<MovieSearch> searches = new ArrayList<MovieSearch>();
		for (int i = findAll ? 1 : 0; i < args.length; i++)
		{
			// Every search shares the same root node and index 0.
			searches.add(new MovieSearch(args[i], videotheque, 0, findAll));
			controller.search(searches.get(searches.size() - 1));
		}
		// toutes les recherches finies et le fil de recherche revenu à son attente
		while (controller.finishedSearches < searches.size() || controller.parserAllocine.getState() != Thread.State.TIMED_WAITING)
		{
			Thread.sleep(100);
		}
		// A search that finished without any allocineInfosFound call, as when the choice dialog is
		// closed without validating, is reported as cancelled here.
		for (MovieSearch movieSearch : searches)
		{
			if (!controller.answeredSearches.contains(movieSearch))
			{
				System.out.println("Recherche annulée : " + movieSearch.getFilename());
			}
		}
		// System.exit ends the JVM even though the search thread is still alive in its timed wait.
		System.exit(0);
	}
}
