package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.fail;

import android.webkit.WebView;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;
import cn.com.soldetro.saleassistantphone.dao.DBHelper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as its launcher does and reaches the bridge the pages see. */
final class TestApp {
    private TestApp() {
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ShadowWebView webView(MainActivity activity, int id) {
        com.tencent.smtt.sdk.WebView view = activity.findViewById(id);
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
            if (!db.execSQL(statement)) {
                fail(statement);
            }
        }
    }

    /** Waits up to ten seconds for background work to give a value. */
    static <T> T await(Callable<T> value) throws Exception {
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
