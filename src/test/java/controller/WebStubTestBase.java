package controller;

import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

import model.MovieSearch;
import model.collections.InfoArchitecture;
import web.WebStub;

/**
 * Démarre une fois le faux web de stubs/ comme proxy HTTP, et le contrôleur dont les tests suivent les recherches.
 */
public abstract class WebStubTestBase
{
	protected static MyCinemaController controller;
	protected static final BlockingQueue<Optional<InfoArchitecture>> results = new LinkedBlockingQueue<>();
	protected static final BlockingQueue<Boolean> finished = new LinkedBlockingQueue<>();

	@BeforeClass
	public static synchronized void startWebStub() throws Exception
	{
		// @BeforeClass runs for each subclass; this check keeps one stub server and one controller
		// for the whole run.
		if (controller != null)
		{
			return;
		}
		// Port 0 takes any free port.
		HttpServer server = WebStub.start(0);
		// Only the http.* proxy is set, so plain http requests reach the stub.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		controller = new MyCinemaController()
		{
			@Override
			public void searchStateChanged(boolean done, String filename)
			{
				// super keeps the controller's counting and printing.
				super.searchStateChanged(done, filename);
				if (done)
				{
					finished.add(true);
				}
			}

			@Override
			public void allocineInfosFound(InfoArchitecture infos, MovieSearch movieSearch)
			{
				super.allocineInfosFound(infos, movieSearch);
				results.add(Optional.ofNullable(infos));
			}
		};
	}

	// lance la recherche par le contrôleur et rend ce qu'il a reçu : infos, vide si rien trouvé, null si annulée
	protected static Optional<InfoArchitecture> search(String filename, String videotheque, int index, boolean findAll) throws InterruptedException
	{
		// Cleared so answers left from an earlier search are not read.
		results.clear();
		finished.clear();
		controller.search(new MovieSearch(filename, new DefaultMutableTreeNode(videotheque), index, findAll));
		// Waits up to 30 s for the end, then only 1 s for infos; an empty queue gives null.
		finished.poll(30, TimeUnit.SECONDS);
		return results.poll(1, TimeUnit.SECONDS);
	}
}
