/*
 * Signs in against the local HTTP server that ServerTestBase starts, and checks what the app keeps
 * and sends: the user and shop fields the bridge exposes after login, the KPI counters posted to
 * the server and cleared locally once it accepts them, the server's message on a failed login, and
 * the answer of a background post read back by its key. Each test gets a fresh copy of the server
 * data, so kpi.log holds only what that test sent.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTestBase {
    /**
     * The KPI records the server accepted, one JSON object a line in kpi.log; an empty list when
     * the file was never written, as when no record reached this server.
     */
    private List<String> kpi() throws Exception {
        File log = new File(server.data, "kpi.log");
        return log.exists() ? List.of(TestApp.read(log).split("\n")) : List.of();
    }

    @Test
    public void loginKeepsUserSendsCountersAndLogoutEndsIt() throws Exception {
        swap.recordYSD();
        swap.recordYSD();
        swap.recordDGSQXSDL("2");
        swap.recordXSXW("5");
        assertTrue(swap.login("alice", "secret"));
        assertEquals(1, AndroidSwap.getUserId());
        assertEquals("王丽", AndroidSwap.getLoginUserName());
        assertEquals("P001", AndroidSwap.getPosNum());
        assertEquals("东门店", AndroidSwap.getPosName());
        assertEquals("东湖路1号", AndroidSwap.getPosAddr());
        assertEquals("0571-88880000", AndroidSwap.getPosCall());
        assertEquals("alice", swap.getLastLoginUser());
        assertFalse(swap.isNeedLogin());

        // The server turns any field that is not a JSON string into its JSON text, so
        // shopping_guide arrives as a string and is parsed a second time below.
        Map<?, ?> sent = new Gson().fromJson(kpi().get(0), Map.class);
        assertEquals("1", sent.get("id"));
        assertEquals("2", sent.get("ysd_count"));
        assertEquals("0", sent.get("cptj_count"));
        assertEquals(List.of(Map.of("shopping_guide_id", "2", "shopping_guide_count", "1",
                "news_model", List.of(Map.of("news_model_id", "5", "news_model_click_count", "1")))),
                new Gson().fromJson((String) sent.get("shopping_guide"), List.class));
        assertEquals(0, TestApp.count("lb_login_count"));

        assertEquals("file:///android_asset/www/frame.html", TestApp.webView(TestApp.start(), R.id.forum_context).getLastLoadedUrl());
        assertTrue(swap.logout());
        assertTrue(swap.isNeedLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        assertFalse(swap.login("alice", "nope"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(swap.getLastLoginUser().isEmpty());
        assertTrue(kpi().isEmpty());
    }

    @Test
    public void signSendsCountersOnlyWhenTheServerKeepsThem() throws Exception {
        assertTrue(swap.login("bob", "secret2"));
        swap.recordCPTJ();
        // With the server stopped the KPI post fails, yet sign() still returns true, shows the
        // failure toast and keeps the counter row for a later try.
        server.stop();
        assertTrue(swap.sign());
        assertEquals("KPI记录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestApp.count("lb_login_count"));

        // A new server on a fresh data copy; serve() also points the proxy settings at its new
        // port, and ServerTestBase stops this one after the test.
        server = TestApp.serve();
        assertTrue(swap.sign());
        Map<?, ?> sent = new Gson().fromJson(kpi().get(0), Map.class);
        assertEquals("2", sent.get("id"));
        assertEquals("1", sent.get("cptj_count"));
        assertEquals(0, TestApp.count("lb_login_count"));
    }

    @Test
    public void onlinePostAnswersTheServersBody() throws Exception {
        // server.example:80 reaches the local server through the proxy that serve() set; the
        // answer comes in the background, so await polls getPostResult until it is not null.
        swap.post("http://server.example:80/application/new/public/news/html", "{\"newsId\": 1}", false, "news");
        Map<?, ?> answer = new Gson().fromJson(TestApp.await(() -> swap.getPostResult("news")), Map.class);
        assertEquals(true, answer.get("success"));
        assertTrue(answer.get("data").toString().contains("<h3>新品上市</h3>"));

        swap.post("http://server.example:80/application/new/no/such", "{}", false, "none");
        Thread.sleep(500);
        assertNull(swap.getPostResult("none"));
    }
}
