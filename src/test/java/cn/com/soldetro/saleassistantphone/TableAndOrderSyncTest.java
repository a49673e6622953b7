/*
 * Checks how the app replaces its tables with the server's and sends orders to it, after alice has
 * logged in before each test; JUnit runs ServerTestBase's @Before first, so server and swap are
 * set by then. Loads and syncs run in the background, so each check polls the database or the
 * server's table files through TestApp.await. The server keeps its tables as text files under
 * tables/, which the tests read to see what was sent or rewrite to change what is downloaded.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableAndOrderSyncTest extends ServerTestBase {
    @Before
    public void signIn() throws Exception {
        assertTrue(swap.login("alice", "secret"));
    }

    /**
     * An empty name list loads every table; the wait ends when no load percent is left and
     * lb_md_collect holds its one server row, or after about ten seconds, when the asserts that
     * follow fail instead.
     */
    private void loadAll() throws Exception {
        swap.loadServerTable("");
        TestApp.await(() -> swap.getTableLoadPercent() == null && TestApp.count("lb_md_collect") == 1);
    }

    @Test
    public void tablesAreReplacedFromTheServer() throws Exception {
        // Local rows the server does not have: id 99 in lb_cp_class, and a whole lb_video_class
        // table the server holds no file for.
        TestApp.sql("insert into lb_cp_class(id, text, p_id) values (99, '旧分类', -1)",
                "insert into lb_video_class(code_name, code_value, created_user_id, created_user_name, created_date_time, updated_user_id, updated_user_name, updated_date_time) values ('本地', 1, 0, '', 0, 0, '', 0)");
        loadAll();
        assertEquals(null, swap.getTableLoadPercent());
        assertEquals(7, TestApp.count("lb_cp_class"));
        assertEquals(0, TestApp.count("lb_cp_class where id = 99"));
        assertEquals(3, TestApp.count("lb_cp_detail"));
        assertEquals(2, TestApp.count("lb_md_user"));
        // The download format writes a null value as "null"; one item row must hold it as SQL
        // NULL, not as text.
        assertEquals(1, TestApp.count("lb_md_order_cp_map where qt_title is null"));
        // a table the server does not have stays as it was
        assertEquals(1, TestApp.count("lb_video_class"));

        TestApp.sql("delete from lb_cp_detail", "delete from lb_md_collect", "delete from lb_sys_upload", "delete from lb_md_detail");
        // A comma-separated list reloads only the tables it names.
        swap.loadServerTable("lb_cp_detail,lb_md_detail");
        TestApp.await(() -> TestApp.count("lb_md_detail") == 1);
        assertEquals(3, TestApp.count("lb_cp_detail"));
        // updateCollectData fetches lb_sys_upload and lb_md_collect again; lb_cp_class is not
        // among them, so row 99 stays gone.
        swap.updateCollectData();
        TestApp.await(() -> TestApp.count("lb_sys_upload") == 1 && TestApp.count("lb_md_collect") == 1);
        assertEquals(1, TestApp.count("lb_sys_upload where file_name = 'paint.png'"));
        assertEquals(0, TestApp.count("lb_cp_class where id = 99"));
    }

    @Test
    public void tableKeepsItsRowsUnlessTheDownloadedOnesAreWritten() throws Exception {
        TestApp.sql("insert into lb_cp_class(id, text, p_id) values (99, '旧分类', -1)");
        Path table = new File(server.data, "tables/lb_cp_class").toPath();
        // The header names three columns but the row has only two values; the app then keeps row
        // 99 instead of writing the download.
        Files.write(table, "\"id\",\"text\",\"p_id\"\n\"5\",\"少一列\"\n".getBytes(StandardCharsets.UTF_8));
        swap.loadServerTable("lb_cp_class");
        TestApp.await(() -> swap.getTableLoadPercent() == null);
        assertEquals(1, TestApp.count("lb_cp_class where id = 99"));
        // a table the server holds empty is emptied here too
        Files.write(table, "\"id\",\"text\",\"p_id\"\n".getBytes(StandardCharsets.UTF_8));
        swap.loadServerTable("lb_cp_class");
        assertTrue(TestApp.await(() -> TestApp.count("lb_cp_class") == 0));
    }

    @Test
    public void syncGoesOnPastAnOrderWithoutHead() throws Exception {
        // An item and an alter record for order 77, which has no lb_md_order row; syncing must
        // still go on to the order saved below.
        TestApp.sql("insert into lb_md_order_cp_map(o_id, p_id, count, price) values (77, 1, 1, 380)",
                "insert into lb_order_alter_record(order_id, type) values ('77', '2')");
        swap.recordOperOrder("{\"head\": {\"id\": \"\", \"num\": \"\", \"created_date_time\": \"\", \"customer_phone\": \"137\", \"customer_addr\": \"北路9号\", \"total\": 380},"
                + " \"detail\": [{\"p_id\": 1, \"count\": 1, \"price\": 380, \"type\": \"nq\"}]}");
        assertTrue(swap.saveOperRecord("1"));
        assertTrue(TestApp.await(() -> TestApp.read(new File(server.data, "tables/lb_md_order")).contains("北路9号")));
    }

    @Test
    public void draftAndOrderAreSentAndReloaded() throws Exception {
        loadAll();
        swap.recordOperOrder("{\"head\": {\"id\": \"\", \"num\": \"\", \"created_date_time\": \"\", \"customer_phone\": \"13700000000\", \"customer_addr\": \"南路5号\", \"nq_total\": 760, \"total\": 760},"
                + " \"detail\": [{\"p_id\": 1, \"count\": 2, \"price\": 380, \"type\": \"nq\"}]}");
        assertTrue(swap.saveOperRecord("1"));
        // The server gave the new order id 2, one past its highest order id, and the local tables
        // are reloaded with it.
        TestApp.await(() -> TestApp.count("lb_md_order_cp_map where o_id = 2 and count = 2") == 1);
        assertEquals(0, TestApp.count("lb_md_tmp_order"));
        assertEquals(0, TestApp.count("lb_order_alter_record"));
        List<Map> draft = TestApp.db().execQuery("select id, m_u_id, customer_addr from lb_md_order where id != 1");
        assertEquals(Map.of("id", "2", "m_u_id", "1", "customer_addr", "南路5号"), draft.get(0));
        assertEquals(2, TestApp.count("lb_md_order"));

        // the draft is opened, changed and saved as an order: the server replaces it
        swap.getOrderRecord(2, false);
        TestApp.sql("update lb_md_oper_order set num = 'P001-0002'", "update lb_md_oper_order_cp_map set count = 5");
        assertTrue(swap.saveOperRecord("2"));
        File serverItems = new File(server.data, "tables/lb_md_order_cp_map");
        // The server replaces an order whose id and created_date_time both match and gives its
        // items new ids, so the line with count 5 appears while the order count stays 2.
        assertTrue(TestApp.await(() -> TestApp.read(serverItems).contains("\"2\",\"1\",\"5\",\"380\"")));
        assertTrue(TestApp.read(new File(server.data, "tables/lb_md_order")).contains("\"2\",\"1\",\"P001-0002\""));
        TestApp.await(() -> TestApp.count("lb_order_alter_record") == 0);
        assertEquals(2, TestApp.count("lb_md_order"));
        assertEquals(1, TestApp.count("lb_md_order_cp_map where o_id = 2 and count = 5"));
    }
}
