/*
 * Helpers shared by the tests: start the activity under Robolectric, reach a web view's shadow and
 * the bridge object the pages call as "android", run SQL on the app's database, start the local
 * HTTP server, and poll for work the app does in the background. Each database helper opens its
 * own DBHelper on libang.db, so tests see what the app wrote.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.fail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;
import cn.com.soldetro.saleassistantphone.dao.DBHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.Server;

/** Starts the app as its launcher does and reaches the bridge the pages see. */
final class TestApp {
    private TestApp() {
    }

    /** Starts the app as on a phone with its storage mounted. */
    static MainActivity start() {
        // Set before setup(), which runs the activity through its create, start and resume steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ShadowWebView webView(MainActivity activity, int id) {
        com.tencent.smtt.sdk.WebView view = activity.findViewById(id);
        // The SDK view wraps an android WebView, whose Robolectric shadow records the last loaded
        // URL and the registered JavaScript interfaces.
        return Shadows.shadowOf((WebView) view.getView());
    }

    static AndroidSwap bridge(MainActivity activity) {
        return (AndroidSwap) webView(activity, R.id.forum_context).getJavascriptInterface("android");
    }

    static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication(), "libang.db", null, 1);
    }

    static void sql(String... statements) {
        DBHelper db = db();
        for (String statement : statements) {
            // A statement that execSQL reports as failed fails the test, with that statement as
            // the message.
            if (!db.execSQL(statement)) {
                fail(statement);
            }
        }
    }

    /** Starts the server stand-in on a copy of its sample data and points the app at it. */
    static Server serve() throws IOException {
        // The path is taken relative to the working directory the tests run in.
        Server server = Server.onCopyOf(Paths.get("stubs/server-data"));
        server.pointAppHere();
        return server;
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static int count(String sql) {
        // The argument follows "from", so it may carry a where clause: count("lb_cp_class where id
        // = 99") runs select count(1) n from lb_cp_class where id = 99.
        return Integer.parseInt("" + db().execQuery("select count(1) n from " + sql).get(0).get("n"));
    }

    /** Waits up to ten seconds for background work to give a value. */
    static <T> T await(Callable<T> value) throws Exception {
        // 200 tries 50 ms apart make about ten seconds; null and Boolean.FALSE mean not yet, and
        // after the last try the value is returned without failing, so callers assert on it.
        for (int i = 0; i < 200; i++) {
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        return value.call();
    }
}
