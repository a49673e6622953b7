/*
 * Tests the order under edit through the bridge: loading items by product title, adding items by
 * id, and recording a whole order from JSON. It also covers copying a stored order, listing
 * history and looking up products. The @Before method seeds two top-level classes (内墙产品 and 木器产品),
 * one sub-class under each, and one product in each sub-class. Rows are inspected both through the
 * bridge's JSON and through direct queries.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderEditingTest {
    private AndroidSwap swap;

    @Before
    public void start() {
        swap = TestApp.bridge(TestApp.start());
        TestApp.sql("insert into lb_cp_class(id, text, p_id) values (1, '内墙产品', -1), (3, '木器产品', -1), (11, '乳胶漆', 1), (31, '木器漆', 3)",
                "insert into lb_cp_detail(id, title, customized_title, introduce, img_id, authentication_name, price, category) values "
                + "(5, '净味漆', '净味漆', '无味', 51, '', 100, 11), (6, '清漆', '清漆', '亮光', 61, '', 40, 31)");
    }

    private static Map<?, ?> json(String text) {
        return new Gson().fromJson(text, Map.class);
    }

    @Test
    public void orderIsBuiltFromProductsAndClasses() throws Exception {
        // checkOperOrder is false before any item exists under edit, true once items were added,
        // and false again after deleteOperRecord.
        assertFalse(swap.checkOperOrder());
        // loadOrder maps a product title to a count, so 净味漆 with 2 becomes p_id 5 with count 2.
        swap.loadOrder("{\"净味漆\": 2}");
        assertTrue(swap.addOrderItem("6"));
        // An unknown product id adds nothing and returns false.
        assertFalse(swap.addOrderItem("999"));
        assertTrue(swap.checkOperOrder());
        List<Map> items = TestApp.db().execQuery("select p_id, count, price, type from lb_md_oper_order_cp_map order by p_id");
        // Values come back as strings and the price is copied from lb_cp_detail. Product 5 sits in
        // class 11 under 内墙产品 and gets type nq; product 6 sits in class 31 under 木器产品 and gets mq.
        assertEquals(Map.of("p_id", "5", "count", "2", "price", "100", "type", "nq"), items.get(0));
        assertEquals(Map.of("p_id", "6", "count", "1", "price", "40", "type", "mq"), items.get(1));

        List<?> detail = (List<?>) json(swap.getOperOrderRecord()).get("detail");
        Map<?, ?> first = (Map<?, ?>) detail.get(0);
        assertEquals("净味漆", first.get("title"));
        // class_name is the top-level class text without its trailing 产品, while sub_class_name is
        // the product's own category text.
        assertEquals("内墙", first.get("class_name"));
        assertEquals("乳胶漆", first.get("sub_class_name"));

        swap.deleteOperRecord();
        assertFalse(swap.checkOperOrder());
    }

    @Test
    public void recordedOrderKeepsHeadProductsAndOwnItems() throws Exception {
        swap.recordOperOrder("{\"head\": {\"id\": \"\", \"num\": \"A1\", \"customer_phone\": \"138\", \"customer_addr\": \"西路2号\", \"total\": 240},"
                + " \"detail\": [{\"p_id\": 5, \"count\": 2, \"price\": 100, \"type\": \"nq\"},"
                + " {\"p_id\": -1, \"count\": 1, \"price\": 40, \"type\": \"zdy\", \"title\": \"上门费\", \"qt_type\": \"nq\"}, {\"p_id\": 0, \"type\": \"nq\"}]}");
        Map<?, ?> record = json(swap.getOperOrderRecord());
        // head comes back as a list holding one row.
        Map<?, ?> head = (Map<?, ?>) ((List<?>) record.get("head")).get(0);
        assertEquals("A1", head.get("num"));
        assertEquals("西路2号", head.get("customer_addr"));
        List<?> detail = (List<?>) record.get("detail");
        // Of the three detail entries, the one with p_id 0 and no count is not kept. The custom
        // zdy entry keeps its own title 上门费.
        assertEquals(2, detail.size());
        assertEquals("上门费", ((Map<?, ?>) detail.get(1)).get("title"));
    }

    @Test
    public void storedOrderIsCopiedForEditing() throws Exception {
        TestApp.sql("insert into lb_md_order(id, m_u_id, num, customer_phone, customer_addr, total, created_date_time) values (8, 7, 'B2', '139', '北路', 100, '2020-05-06 07:08:09')",
                "insert into lb_md_order_cp_map(id, o_id, p_id, count, price, type) values (1, 8, 5, 1, 100, 'nq')",
                "insert into lb_md_tmp_order(id, m_u_id, num, customer_phone, customer_addr, total, created_date_time) values (2, 7, 'C3', '137', '南路', 40, '2020-06-01 00:00:00')");
        // Reads stored order 8 with its items, and each item gets its product title.
        Map<?, ?> record = json(swap.getOrderRecord(8, false));
        assertEquals("B2", ((Map<?, ?>) ((List<?>) record.get("head")).get(0)).get("num"));
        assertEquals("净味漆", ((Map<?, ?>) ((List<?>) record.get("detail")).get(0)).get("title"));

        List<?> history = new Gson().fromJson(swap.getHistoryList(null), List.class);
        // With a null filter, history holds both C3 from lb_md_tmp_order and B2 from lb_md_order,
        // C3 first, with dates shown as yyyy/MM/dd; the filter "B" leaves a single row.
        assertEquals("C3", ((Map<?, ?>) history.get(0)).get("num"));
        assertEquals("2020/05/06", ((Map<?, ?>) history.get(1)).get("created_date_time"));
        assertEquals(1, new Gson().fromJson(swap.getHistoryList("B"), List.class).size());
    }

    @Test
    public void productsAreListedByTypeAndId() throws Exception {
        // Type mq lists only 清漆, whose class is under 木器产品, and getProductDetail returns a list
        // holding the product's row.
        List<?> products = new Gson().fromJson(swap.getOrderProductByType("mq"), List.class);
        assertEquals(1, products.size());
        assertEquals("清漆", ((Map<?, ?>) products.get(0)).get("title"));
        assertEquals("无味", ((Map<?, ?>) new Gson().fromJson(swap.getProductDetail("5"), List.class).get(0)).get("introduce"));
    }
}
