/*
 * Tests four local stores: an offline copy of a web page with its images saved beside it, the
 * video cache's trimming by size and last use, the installation id, and the article read positions
 * that NewsDetailActivity keeps and trims. Each test uses the Robolectric application's own files
 * and preferences. The page test runs its own HttpServer on a free local port.
 */
package com.xb.topnews.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.xb.topnews.InstallationId;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.views.NewsDetailActivity;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageIsSavedWithItsImagesRewrittenToLocalCopies() throws Exception {
        // Port 0 takes any free port, and the base URL is read back from the bound address.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + pages.getAddress().getPort();
        pages.createContext("/", exchange -> {
            // Image requests get three bytes whose last byte tells the two links apart, 3 without
            // a query and 4 with ?v=2; every other path gets a page that links both.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png")
                    ? new byte[]{1, 2, (byte) (exchange.getRequestURI().getQuery() == null ? 3 : 4)}
                    : ("<html><body><img src=\"" + base + "/banner.png\"><img src=\"" + base
                    + "/banner.png?v=2\"></body></html>").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        try {
            // cachePage returns the path of the saved HTML file.
            String path = OfflineWebCache.cachePage(app, base + "/welcome.html");
            String html = new String(Files.readAllBytes(new File(path).toPath()));
            // No link may still point at the server once the images are local.
            assertFalse(html, html.contains(base));
            // two images whose links guess the same file name keep a file each
            Elements images = Jsoup.parse(html).select("img");
            File image = new File(images.get(0).attr("src"));
            // Images are expected in the same folder as the page.
            assertEquals(new File(path).getParent(), image.getParent());
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(image.toPath()));
            assertArrayEquals(new byte[]{1, 2, 4}, Files.readAllBytes(new File(images.get(1).attr("src")).toPath()));
        } finally {
            // stop(0) shuts the server down at once, and the finally block makes this happen even
            // when an assertion fails.
            pages.stop(0);
        }
    }

    @Test
    public void videoCacheDropsTheLeastRecentlyUsedPastItsBound() throws Exception {
        VideoCache cache = VideoCache.getInstance(app);
        File[] files = new File[3];
        // Makes three 8 MiB files, v0 to v2, dated 1000 s, 2000 s and 3000 s after the epoch, so
        // by date v0 is the oldest.
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(VideoCache.getPath(), "v" + i + ".mp4");
            try (RandomAccessFile file = new RandomAccessFile(files[i], "rw")) {
                file.setLength(8 * 1024 * 1024);
            }
            files[i].setLastModified(1000000L * (i + 1));
        }
        // touch marks v0 as just used; the test expects trimming to keep one 8 MiB file but not
        // two, and expects recency from touch to outweigh the file dates.
        cache.touch(files[0]);
        cache.trimCache();
        assertTrue(files[0].exists());
        assertFalse(files[1].exists());
        assertFalse(files[2].exists());
        // A second trim, already within the bound, removes nothing.
        cache.trimCache();
        assertTrue(files[0].exists());
    }

    @Test
    public void installationIdIsKeptAcrossCalls() {
        String id = InstallationId.getInstallationId(app);
        // 36 characters is the length of a UUID in its usual text form, dashes included.
        assertEquals(36, id.length());
        assertEquals(id, InstallationId.getInstallationId(app));
    }

    @Test
    public void articleReadPositionIsKeptAndTheOldestHalfTrimmedAt200() {
        SharedPreferences positions = app.getSharedPreferences("article_read_position.conf", Context.MODE_PRIVATE);
        // Writes 199 entries, ids 1000 to 1198 with times 0 to 198, plus a matching total, so one
        // more article reaches 200.
        for (int i = 0; i < 199; i++) {
            positions.edit().putInt("position_" + (1000 + i), 1).putLong("time_" + (1000 + i), i).commit();
        }
        positions.edit().putInt("total", 199).commit();
        // Opening and stopping article 104 records its position.
        Robolectric.buildActivity(NewsDetailActivity.class, NewsDetailActivity.createIntent(app, 104, "",
                "https://news.newsapp.example/v1/article/104/story")).setup().stop();
        assertTrue(positions.contains("position_104"));
        // Halving 200 entries leaves 100: ids 1000 to 1099, with times 0 to 99, are dropped, while
        // 1100 to 1198 (99 entries) and 104 are kept.
        assertEquals(100, positions.getInt("total", 0));
        assertFalse(positions.contains("time_1099"));
        assertTrue(positions.contains("time_1100"));
        assertTrue(positions.contains("time_104"));
    }
}
