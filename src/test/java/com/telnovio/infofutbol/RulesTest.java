/*
 * Checks single rules of the app's helpers against fixed inputs. The RSS parser is fed through the
 * same proxied feed server as MainTest; bitmap sizing, dp and px conversion, text compaction and
 * the memory cache are checked directly.
 */
package com.telnovio.infofutbol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;
import com.telnovio.lazyImages.ImageTools;
import com.telnovio.lazyImages.LazyImageView;
import com.telnovio.lazyImages.LazyMemoryCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Parses http://feed.test/rss as served from the folder: the given feed, or a 404 for null. */
	RssParser.RssFeed parse(String xml) throws Exception {
		// With null no file is written, so the server answers 404.
		if (xml != null) {
			new File(folder.getRoot(), "feed.test").mkdirs();
			Files.write(new File(folder.getRoot(), "feed.test/rss").toPath(), xml.getBytes("UTF-8"));
		}
		HttpServer server = MainTest.serve(folder.getRoot());
		try {
			// The server drops the query, so ?x=1 still reaches feed.test/rss.
			RssParser parser = new RssParser("http://feed.test/rss?x=1");
			parser.parse();
			return parser.getFeed();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void rssParserReadsChannelAndItems() throws Exception {
		// The first item has two titles, two media:content elements and an enclosure; the second
		// has only an enclosure.
		RssParser.RssFeed feed = parse("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
				+ "<title> Canal </title><link>http://site</link><description>Todo</description>"
				+ "<item><title>Uno</title><title>Otro</title><link>http://site/1</link><description>&lt;b&gt;D&lt;/b&gt;</description>"
				+ "<media:content url=\"http://img/a.png\"/><media:content url=\"http://img/b.png\"/><enclosure url=\"http://img/e.png\"/></item>"
				+ "<item><title>Dos</title><enclosure url=\"http://img/f.png\"/></item></channel></rss>");
		assertEquals("http://site", feed.link);
		assertEquals("Todo", feed.description);
		// Only the first title stays with the item; the second goes to the channel.
		assertEquals("Otro", feed.title);
		FeedItem first = feed.getItems().get(0);
		assertEquals("Uno", first.getTitle());
		assertEquals("http://site/1", first.getLink());
		// The escaped &lt;b&gt; comes back as <b> markup.
		assertEquals("<b>D</b>", first.getDescription());
		// Every media:content is kept in order, while the enclosure goes to getImagen.
		assertEquals("http://img/a.png", first.getMediaList().get(0).getImgURL());
		assertEquals(2, first.getMediaList().size());
		assertEquals("http://img/e.png", first.getImagen());
		FeedItem second = feed.getItems().get(1);
		assertEquals("Dos", second.getTitle());
		// An item without media:content gets an empty list, not null.
		assertTrue(second.getMediaList().isEmpty());
		assertEquals("http://img/f.png", second.getImagen());
	}

	@Test
	public void rssParserLeavesNoFeedWhenTheFetchFails() throws Exception {
		assertNull(parse(null));
	}

	BitmapFactory.Options bounds(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	@Test
	public void inSampleSizeScalesByTheShorterSide() {
		// The expected values are the smaller of the two integer ratios. 1600x1200 for 200x200
		// gives min(8, 6) = 6, and 1200x1600 for 150x100 gives min(8, 16) = 8. An image no larger
		// than asked, or with bounds of -1, gives 1.
		assertEquals(6, LazyImageView.calculateInSampleSize(bounds(1600, 1200), 200, 200));
		assertEquals(8, LazyImageView.calculateInSampleSize(bounds(1200, 1600), 150, 100));
		assertEquals(1, LazyImageView.calculateInSampleSize(bounds(100, 100), 200, 200));
		assertEquals(1, LazyImageView.calculateInSampleSize(bounds(-1, -1), 200, 200));
	}

	@Test
	public void resizeKeepsTheAspectRatioAndCapsTallImages() {
		Bitmap resized = ImageTools.getResizedBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), 400);
		assertEquals(400, resized.getWidth());
		assertEquals(300, resized.getHeight());
		// A square asked for at 500 comes out 450, nine tenths, while a wide 1000x500 gets the
		// full 500 with height 250.
		Bitmap square = ImageTools.getResizedBitmapCareWithHeight(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), 500);
		assertEquals(450, square.getWidth());
		assertEquals(450, square.getHeight());
		Bitmap wide = ImageTools.getResizedBitmapCareWithHeight(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 500);
		assertEquals(500, wide.getWidth());
		assertEquals(250, wide.getHeight());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void dpAndPxRoundToNearest() {
		assertEquals(5, ImageTools.dpTopx(RuntimeEnvironment.getApplication(), 3));
		assertEquals(135, ImageTools.dpTopx(RuntimeEnvironment.getApplication(), 90));
		assertEquals(3, ImageTools.pxTodp(RuntimeEnvironment.getApplication(), 5));
	}

	@Test
	public void compactDecodesReferencesAndWhiteSpace() {
		// &#231; gives ç, &aacute; gives á and &quot; a quote, while the newline and its spaces
		// become one space and the ends are trimmed.
		assertEquals("Barça & Real: \"clásico\"", HTMLDecoder.compact("  Bar&#231;a &amp; Real:\n   &quot;cl&aacute;sico&quot; "));
		// Hex references decode, a tab becomes a space, and the escaped <b> stays as text.
		assertEquals("ç 'a' <b>", HTMLDecoder.compact("&#xE7;\t&#39;a&#39; &lt;b&gt;"));
	}

	@Test
	public void memoryCacheStoresNoNullBitmap() {
		LazyMemoryCache cache = new LazyMemoryCache(RuntimeEnvironment.getApplication());
		// The null put leaves the key absent, so get returns null.
		cache.addBitmapToMemoryCache("http://img/failed.png", null);
		assertNull(cache.getBitmapFromMemCache("http://img/failed.png"));
	}
}
