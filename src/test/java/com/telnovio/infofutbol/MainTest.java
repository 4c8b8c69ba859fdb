/*
 * Drives the whole app under Robolectric against a local feed server. Each test writes RSS and
 * image files into a temporary folder laid out as host then path, and starts the server with the
 * JVM's HTTP proxy aimed at it. It then starts Main and polls the main looper until rows appear.
 * Helpers find each page's list by its place on screen, build rows straight from the adapter and
 * read titles and the pull header.
 */
package com.telnovio.infofutbol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.telnovio.lazyImages.LazyImageView;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Folder paths, host then path, for the two feeds; the tests expect the first on page 0 and
	 * the second on page 1.
	 */
	static final String NEWS = "www.goal.com/es/feeds/news";
	static final String TRANSFERS = "www.fichajes.com/canales-rss";

	/**
	 * Titles as the list shows them. The second is written with &amp;#233;, so XML parsing leaves
	 * the literal reference and the line break, while Lesi&#243;n parses to Lesión.
	 */
	static final List<String> NEWS_TITLES = List.of("Gol", "Derbi &#233;pico\n  total", "Lesión");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void serveFeeds() throws Exception {
		// News items give their image as media:content and transfers items as an enclosure, so
		// both ways of giving an item's image are served.
		write(NEWS, rss("media", "news", "Gol", "Derbi &amp;#233;pico\n  total", "Lesi&#243;n"));
		write(TRANSFERS, rss("enclosure", "transfers", "Fichaje uno", "Fichaje dos"));
		server = serve(folder.getRoot());
	}

	/** Starts the feed server on the folder and points the JVM's HTTP proxy at it. */
	static HttpServer serve(File root) throws Exception {
		HttpServer server = FeedServer.start(0, root);
		// With the proxy set, every http URL the app opens, whatever its host, reaches this server
		// as an absolute URL, which the server maps to a file.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	@After
	public void stopServer() {
		// The proxy properties stay set after the server stops; the next test's serve overwrites
		// them with its new port.
		server.stop(0);
		AdViewSingleton.setAdView(null);
	}

	/** An RSS 2.0 feed whose item i has link http://site/i and its image by the given element. */
	static String rss(String image, String name, String... titles) {
		StringBuilder xml = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Canal</title>");
		for (int i = 1; i <= titles.length; i++) {
			String url = "http://img.test/" + name + i + ".png";
			xml.append("<item><title>").append(titles[i - 1]).append("</title><link>http://site/").append(i)
					.append("</link><description><![CDATA[<p>Texto <b>").append(i).append("</b><img src=\"").append(url)
					.append("\"/></p>]]></description><pubDate>Mon, 14 Dec 2026 20:00:00 +0000</pubDate>")
					.append(image.equals("media") ? "<media:content url=\"" + url + "\"/><enclosure url=\"http://img.test/none.png\"/>"
							: "<enclosure url=\"" + url + "\"/>")
					.append("</item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	void write(String path, String text) throws Exception {
		write(path, text.getBytes("UTF-8"));
	}

	void write(String path, byte[] bytes) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for at most 10 s and fails the test on timeout.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Runs the tasks queued on the main looper, so results posted back from background
			// work reach the views before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	/** The pull-to-refresh list of a page, pages ordered by their place on screen. */
	PullToRefreshListView page(int position) {
		// Children are filtered to those holding a feeds list and sorted by left edge, since their
		// order need not match page order.
		ViewPager pager = (ViewPager) main.findViewById(R.id.awesomepager);
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.feeds) != null) {
				pages.add(pager.getChildAt(i));
			}
		}
		pages.sort((a, b) -> a.getLeft() - b.getLeft());
		return (PullToRefreshListView) pages.get(position).findViewById(R.id.feeds);
	}

	ListView list(int position) {
		return page(position).getRefreshableView();
	}

	View row(int page, int position) {
		// Asks the adapter for a new view, with none to reuse; position 0 is the pull header, so
		// position 2 is the second feed item.
		return list(page).getAdapter().getView(position, null, list(page));
	}

	/** The titles of the rows the list shows, read without binding rows of its own. */
	List<String> titles(int page) {
		List<String> titles = new ArrayList<String>();
		// Reads only the rows laid out on screen; the header row has no titulo view and is
		// skipped.
		for (int i = 0; i < list(page).getChildCount(); i++) {
			TextView title = (TextView) list(page).getChildAt(i).findViewById(R.id.titulo);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	String header(int page) {
		// Child 0 is the header TextView while the list shows its top.
		return ((TextView) list(page).getChildAt(0)).getText().toString();
	}

	void start() throws Exception {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		waitFor(() -> titles(0).size() > 0 && titles(1).size() > 0);
	}

	void pull(int page) {
		long now = SystemClock.uptimeMillis();
		// The first move, 20 px down, must pass the touch slop to start the pull; the release, 190
		// px below the down, passes the 60 dp threshold at densities up to about 3, so onRefresh
		// runs.
		float[] ys = {10, 30, 200, 200};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(now, now + i * 20, actions[i], 50, ys[i], 0);
			page(page).dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void startShowsTwoTitledPagesWithTheNewsFeed() throws Exception {
		start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.awesomepager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Noticias", pager.getAdapter().getPageTitle(0));
		assertEquals("Fichajes", pager.getAdapter().getPageTitle(1));
		assertEquals(NEWS_TITLES, titles(0));
		assertEquals("Tira para actualizar", header(0));
	}

	@Test
	public void transfersPageListsTheTransfersFeed() throws Exception {
		start();
		assertEquals(List.of("Fichaje uno", "Fichaje dos"), titles(1));
	}

	@Test
	public void pullRefetchesTheFeed() throws Exception {
		start();
		// The new feed is written before the pull so that the refetch reads it.
		write(TRANSFERS, rss("enclosure", "transfers", "Nuevo fichaje"));
		pull(1);
		// The header changes as soon as the pull is released, before the fetch ends.
		assertEquals("Actualizando...", header(1));
		waitFor(() -> titles(1).equals(List.of("Nuevo fichaje")));
		assertEquals("Tira para actualizar", header(1));
		assertEquals(3, titles(0).size());
	}

	@Test
	public void failedFetchKeepsTheListAndEndsRefreshing() throws Exception {
		start();
		// With the file gone the server answers 404, so the refetch fails.
		new File(folder.getRoot(), NEWS).delete();
		pull(0);
		assertEquals("Actualizando...", header(0));
		waitFor(() -> header(0).equals("Tira para actualizar"));
		assertEquals(NEWS_TITLES, titles(0));
	}

	ActivityController<DetailActivity> openSecondRow(int page, int expectedPosition) {
		// Clicks list position 2, the second feed item; the extras give index 1 for the item and
		// the page number as position.
		list(page).performItemClick(row(page, 2), 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index", -1));
		assertEquals(expectedPosition, intent.getIntExtra("position", -1));
		// Main is paused before the detail is built, so Main gives up the banner, as
		// bannerMovesWithTheResumedActivity checks.
		controller.pause();
		return Robolectric.buildActivity(DetailActivity.class, intent).setup();
	}

	@Test
	public void tappingARowOpensItsDetail() throws Exception {
		start();
		ActivityController<DetailActivity> transfer = openSecondRow(1, 1);
		assertEquals("Fichaje dos", ((TextView) transfer.get().findViewById(R.id.titledetail)).getText().toString());
		transfer.pause();
		controller.resume();
		DetailActivity detail = openSecondRow(0, 0).get();
		// The detail title is compacted: &#233; becomes é and the line break with its spaces
		// becomes one space, unlike the list row.
		assertEquals("Derbi épico total", ((TextView) detail.findViewById(R.id.titledetail)).getText().toString());
		CharSequence description = ((TextView) detail.findViewById(R.id.descriptiondetail)).getText();
		// The inline image appears as the character U+FFFC, removed before the text is compared.
		assertEquals("Texto 2", description.toString().replace("\uFFFC", "").trim());
		ImageSpan image = ((Spanned) description).getSpans(0, description.length(), ImageSpan.class)[0];
		// The img element gets an ImageSpan whose drawable has empty bounds.
		assertTrue(image.getDrawable().getBounds().isEmpty());
		assertEquals("http://site/2", ((TextView) detail.findViewById(R.id.lblLink)).getText().toString());
	}

	@Test
	public void shareSendsTitleAndLink() throws Exception {
		start();
		DetailActivity detail = openSecondRow(0, 0).get();
		detail.findViewById(R.id.shareImage).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Share uses the raw title, with its reference and line break kept, followed by a blank
		// line and the link.
		assertEquals("Derbi &#233;pico\n  total", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Derbi &#233;pico\n  total\n\nhttp://site/2"));
	}

	@Test
	public void bannerMovesWithTheResumedActivity() throws Exception {
		start();
		// The banner is the first child of the resumed activity's frameLayout1; pausing Main
		// empties that slot, and the detail's setup puts the same instance in its own.
		FrameLayout slot = (FrameLayout) main.findViewById(R.id.frameLayout1);
		View banner = AdViewSingleton.getInstance(main);
		assertSame(banner, slot.getChildAt(0));
		controller.pause();
		assertEquals(0, slot.getChildCount());
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(main, DetailActivity.class).putExtra("index", 0).putExtra("position", 1)).setup().get();
		assertSame(banner, ((ViewGroup) detail.findViewById(R.id.frameLayout1)).getChildAt(0));
	}

	Bitmap downloaded(View row) throws Exception {
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		waitFor(() -> image.getDrawable().getClass() == BitmapDrawable.class);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void rowImagesDownloadOnceThenComeFromTheCache() throws Exception {
		// The second rows' images: news2 comes from media:content, transfers2 from an enclosure.
		String[] images = {"img.test/news2.png", "img.test/transfers2.png"};
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/arrow_down.png").toPath());
		for (String image : images) {
			write(image, png);
		}
		start();
		for (int page = 0; page < 2; page++) {
			Bitmap first = downloaded(row(page, 2));
			assertEquals(16, first.getWidth());
			// With the file deleted a new download would fail, so the same Bitmap instance on a
			// new row shows it came from the memory cache.
			new File(folder.getRoot(), images[page]).delete();
			ImageView again = (ImageView) row(page, 2).findViewById(R.id.imageView1);
			assertSame(first, ((BitmapDrawable) again.getDrawable()).getBitmap());
		}
	}

	/** The host serves the image on one socket and sees it closed as soon as the download ends. */
	@Test
	public void imageDownloadClosesItsConnection() throws Exception {
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/arrow_down.png").toPath());
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final boolean[] closed = {false};
			Thread host = new Thread(() -> {
				try (Socket socket = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
					// readLine returns null only once the client closes the socket, so reaching
					// the end means the download closed its connection; the blank line ending the
					// request headers triggers the response.
					for (String line; (line = in.readLine()) != null;) {
						if (line.isEmpty()) {
							socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes("ISO-8859-1"));
							socket.getOutputStream().write(png);
						}
					}
					closed[0] = true;
				} catch (Exception e) {
				}
			});
			host.start();
			Bitmap bitmap = LazyImageView.decodeBitmapFromURL(new URL("http://127.0.0.1:" + listener.getLocalPort() + "/a.png"), 200, 200);
			assertEquals(16, bitmap.getWidth());
			host.join(2000);
			assertTrue(closed[0]);
		}
	}
}
