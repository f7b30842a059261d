/*
 * Base of the search thread. Callers push MovieSearch objects onto a Stack, and listeners of two
 * kinds are kept in separate lists. The notify methods call every registered listener of their
 * kind in the order it was added, synchronously, on whichever thread calls them.
 */
package model.siteParsers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import model.MovieSearch;
import model.collections.InfoArchitecture;

/**
 * Le fil de recherche : les recherches en attente s'empilent dans lifo.
 */
public abstract class ParserInformation extends Thread
{
	/**
	 * Stack methods are synchronized, so addSearch can push from another thread while the search
	 * thread runs.
	 */
	protected Stack<MovieSearch> lifo = new Stack<MovieSearch>();
	protected Random random = new Random();
	/**
	 * Plain ArrayLists with no locking; MyCinemaController adds its listeners before the thread is
	 * started.
	 */
	private List<SearchStateListener> searchStateListeners = new ArrayList<SearchStateListener>();
	private List<AllocineListener> allocineListeners = new ArrayList<AllocineListener>();

	public void addSearch(MovieSearch movieSearch)
	{
		lifo.push(movieSearch);
	}

	public void addSearchStateListener(SearchStateListener listener)
	{
		searchStateListeners.add(listener);
	}

	public void addAllocineListener(AllocineListener listener)
	{
		allocineListeners.add(listener);
	}

	protected void notifySearchStateListeners(boolean finished, String filename)
	{
		// A listener that throws stops the loop, and the listeners after it are not called.
		for (SearchStateListener listener : searchStateListeners)
		{
			listener.searchStateChanged(finished, filename);
		}
	}

	protected void notifyAllocineListeners(InfoArchitecture infos, MovieSearch movieSearch)
	{
		for (AllocineListener listener : allocineListeners)
		{
			listener.allocineInfosFound(infos, movieSearch);
		}
	}
}
