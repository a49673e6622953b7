/*
 * Starts MainActivity under Robolectric with no server running and checks what the start sets up:
 * each table of Tables in the SQLite schema, which page opens depending on the stored login, the
 * settings of both web views, the one bridge object both pages reach as "android", moving the
 * portrait view in front of the main one and back, and the toast of msg. The database stays
 * between start() calls within a test, so a second start reads rows the test inserted.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;
import cn.com.soldetro.saleassistantphone.init.Tables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startCreatesSchemaAndShowsLoginPage() {
        MainActivity activity = TestApp.start();
        // Each table named by Tables must be found in sqlite_master; a failed check reports the
        // table's name.
        for (String table : Tables.getTables().keySet()) {
            assertEquals(table, 1, TestApp.db().execQuery("select name from sqlite_master where name = ?", new String[] { table }).size());
        }
        // Adding or removing a table in Tables changes this count.
        assertEquals(28, Tables.getTables().size());
        assertEquals("file:///android_asset/www/login.html", TestApp.webView(activity, R.id.forum_context).getLastLoadedUrl());
        for (int id : new int[] { R.id.forum_context, R.id.forum_portrait }) {
            // The view behind each id is the SDK WebView; getView() gives the android WebView
            // whose settings are checked, the same cast TestApp.webView makes.
            WebSettings settings = ((WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(id)).getView()).getSettings();
            assertFalse(settings.getAllowUniversalAccessFromFileURLs());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        }
        AndroidSwap swap = TestApp.bridge(activity);
        assertNotNull(swap);
        // The object registered as "android" on forum_context is the same one the portrait page
        // reaches.
        assertSame(swap, TestApp.webView(activity, R.id.forum_portrait).getJavascriptInterface("android"));
        // The back key is consumed, as onKeyDown returns true, and the user still needs to log in.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(swap.isNeedLogin());
    }

    @Test
    public void loginOfTodayOpensFrameAndRestoresUser() {
        // The first start creates the schema, so the login row can be inserted before the second
        // start reads it.
        TestApp.start();
        TestApp.sql("insert into lb_login_info(key, login_user, login_user_id, login_user_name, pos_num, pos_name, pos_addr, pos_call, created_date_time) values ('LOGIN_INFO', 'alice', 7, '王丽', 'P01', '东门店', '东路1号', '123', " + System.currentTimeMillis() + ")");
        MainActivity activity = TestApp.start();
        assertEquals("file:///android_asset/www/frame.html", TestApp.webView(activity, R.id.forum_context).getLastLoadedUrl());
        AndroidSwap swap = TestApp.bridge(activity);
        assertEquals("王丽", AndroidSwap.getLoginUserName());
        assertEquals("东门店", AndroidSwap.getPosName());
        assertEquals(7, AndroidSwap.getUserId());
        assertEquals("alice", swap.getLastLoginUser());
        assertFalse(swap.isNeedLogin());

        assertTrue(swap.logout());
        assertTrue(swap.isNeedLogin());
        assertEquals("file:///android_asset/www/login.html", TestApp.webView(TestApp.start(), R.id.forum_context).getLastLoadedUrl());
    }

    @Test
    public void loginOfYesterdayNeedsLoginAgain() {
        TestApp.start();
        // created_date_time is 86,400,000 ms, that is 24 hours, before now; the row has no name or
        // shop columns, and the start still shows the login page.
        TestApp.sql("insert into lb_login_info(key, login_user, login_user_id, created_date_time) values ('LOGIN_INFO', 'alice', 7, " + (System.currentTimeMillis() - 86400000L) + ")");
        MainActivity activity = TestApp.start();
        assertEquals("file:///android_asset/www/login.html", TestApp.webView(activity, R.id.forum_context).getLastLoadedUrl());
        assertTrue(TestApp.bridge(activity).isNeedLogin());
    }

    @Test
    public void portraitViewComesToFrontAndGoesBack() {
        MainActivity activity = TestApp.start();
        AndroidSwap swap = TestApp.bridge(activity);
        View content = activity.findViewById(R.id.forum_portrait_content);
        // The parent's last child is drawn on top, so the asserts below check which view is in
        // front.
        ViewGroup parent = (ViewGroup) content.getParent();

        swap.showPortrait("book/p1.html");
        assertEquals("file:///android_asset/www/book/p1.html", TestApp.webView(activity, R.id.forum_portrait).getLastLoadedUrl());
        assertSame(content, parent.getChildAt(parent.getChildCount() - 1));

        swap.hidePortrait();
        // Hiding loads the book link page into the portrait view and puts forum_context back in
        // front.
        assertEquals("file:///android_asset/www/product_book_link_view.html", TestApp.webView(activity, R.id.forum_portrait).getLastLoadedUrl());
        assertSame(activity.findViewById(R.id.forum_context), parent.getChildAt(parent.getChildCount() - 1));
    }

    @Test
    public void messageShowsToast() {
        TestApp.bridge(TestApp.start()).msg("保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
