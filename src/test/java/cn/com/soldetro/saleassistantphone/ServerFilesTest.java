/*
 * Tests file handling against the fake server provided by ServerTestBase, after a login in
 * @Before. Files requested by id first answer with their server url and are then served from the
 * data folder once downloaded. Url downloads are cached in lb_data_cache, news pages are saved as
 * html, and page bundles are replaced by version. Uploads are compressed before sending, and
 * TestApp.offline makes local copies the only source.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ServerFilesTest extends ServerTestBase {
    /**
     * The placeholder answer for a file id that has no local copy while offline.
     */
    private static final String NO_IMAGE = "file:///android_asset/www/res/module/imgs/style/no_img.jpg";
    @Before
    public void signIn() throws Exception {
        assertTrue(swap.login("alice", "secret"));
    }

    private static File dataFolder() {
        // The external data folder where downloads land, so tests can inspect the files there.
        return RuntimeEnvironment.getApplication().getExternalFilesDir("data");
    }

    @Test
    public void filesAreDownloadedOnceThenServedLocally() throws Exception {
        // The first call answers with the server url at once. After the file named after the id
        // appears, the same call returns its canonical local path, and the bytes match the
        // server's.
        assertEquals("http://server.example:80/application/new/file/get?id=1", swap.getFileById("1"));
        File local = new File(dataFolder(), "1");
        assertEquals(local.getCanonicalPath(), TestApp.await(() -> local.exists() ? swap.getFileById("1") : null));
        assertArrayEquals(Files.readAllBytes(new File(server.data, "files/1").toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(local.getCanonicalPath(), swap.getVideoById("1"));
        // getVideoById returns the local file when present; otherwise it builds a res/videos url
        // from the id, so "7" becomes 7.mp4.
        assertEquals("http://server.example:80/res/videos/7.mp4", swap.getVideoById("7"));

        String url = "http://server.example:80/application/new/file/get?id=1";
        assertEquals(url, swap.getFile(url));
        // getFile also answers with the url first. The await retries until it answers something
        // else, the cached copy, which adds exactly one lb_data_cache row.
        String cached = TestApp.await(() -> url.equals(swap.getFile(url)) ? null : swap.getFile(url));
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(cached).toPath()));
        assertEquals(1, TestApp.count("lb_data_cache"));

        TestApp.offline();
        // Offline, an unknown id falls back to NO_IMAGE, the cached url still answers its local
        // copy, and an uncached url answers null.
        assertEquals(NO_IMAGE, swap.getFileById("8"));
        assertEquals(cached, swap.getFile(url));
        assertNull(swap.getFile("http://server.example:80/application/new/file/get?id=8"));
    }

    @Test
    public void newsPageIsSavedAndReadBackOffline() throws Exception {
        String path = swap.getNewsById("1");
        // News 1 is saved as 1.html in the data folder, an unknown id gives null, and the saved
        // path still answers with the network off and the server stopped.
        assertEquals(new File(dataFolder(), "1.html").getCanonicalPath(), path);
        assertTrue(TestApp.read(new File(path)).contains("净味乳胶漆全面上市"));
        assertNull(swap.getNewsById("9"));
        TestApp.offline();
        server.stop();
        assertEquals(path, swap.getNewsById("1"));
    }

    @Test
    public void pagesAreUpdatedAndUsedAtTheNextStart() throws Exception {
        File www = new File(server.data, "www");
        www.mkdirs();
        // Forty filler pages plus a new login.html form the server's www bundle, which updateHtml
        // downloads before recording the new version.
        for (int i = 0; i < 40; i++) {
            Files.write(new File(www, "page" + i + ".html").toPath(), ("<p>" + i + "</p>").getBytes());
        }
        Files.write(new File(www, "login.html").toPath(), "<p>新登录页</p>".getBytes("UTF-8"));
        swap.updateHtml("20210315");
        TestApp.await(() -> "20210315".equals(swap.getHtmlVersion()));
        assertEquals("20210315", swap.getHtmlVersion());
        File pages = new File(dataFolder(), "www");
        assertEquals("<p>新登录页</p>", TestApp.read(new File(pages, "login.html")));
        // One html_version row remains, so the version is updated in place rather than inserted
        // again.
        assertEquals(1, TestApp.count("lb_app_info where key = 'html_version'"));
        // the next start loads the downloaded pages
        assertTrue(swap.logout());
        // After logout, a fresh start loads login.html from the downloaded www folder into the
        // forum_context WebView.
        assertEquals("file://" + pages.getCanonicalPath() + "/login.html", TestApp.webView(TestApp.start(), R.id.forum_context).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadedImageIsCompressedStoredAndServed() throws Exception {
        // Random colours on every fourth pixel in each direction produce a large 2400×1800 PNG;
        // NATIVE mode makes the encoding real.
        Bitmap bitmap = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 1800; y += 4) {
            for (int x = 0; x < 2400; x += 4) {
                bitmap.setPixel(x, y, random.nextInt());
            }
        }
        File photo = new File(dataFolder(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long original = photo.length();

        Map<?, ?> answer = new Gson().fromJson(swap.netUpload(photo.getPath()), Map.class);
        assertEquals(true, answer.get("success"));
        assertEquals("2", ((Map<?, ?>) answer.get("data")).get("id"));
        // The upload rewrites the photo in place at under half its old size. 1200×900 is what
        // ImageUtil.compress yields for this image: 2400/2 = 1200 ≤ 1280.
        assertTrue(photo.length() < original / 2);
        Bitmap sent = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(1200, sent.getWidth());
        assertEquals(900, sent.getHeight());
        byte[] stored = Files.readAllBytes(new File(server.data, "files/2").toPath());
        // The server stores exactly the compressed bytes as file 2, and its lb_sys_upload table
        // gains a row with id 2, the name photo.png and the type png.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored);
        assertTrue(TestApp.read(new File(server.data, "tables/lb_sys_upload")).contains("\"2\",\"photo.png\",\"2\",\"png\""));

        // The uploaded id is then fetched like any other file, and the local copy must equal what
        // the server stored.
        swap.getFileById("2");
        File local = new File(dataFolder(), "2");
        assertNotNull(TestApp.await(() -> local.exists() ? true : null));
        assertArrayEquals(stored, Files.readAllBytes(local.toPath()));
    }
}
