/*
 * Tests offline routes, where bridge posts to /application/new paths are answered from the local
 * SQLite tables. Answers are read back through getPostResult as JSON with success, msg and data.
 * The @Before method seeds three image cases and two news rows. Each test posts a route and
 * compares one column of the returned rows, whose values come back as strings.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertEquals;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineQueryTest {
    private AndroidSwap swap;

    @Before
    public void start() {
        swap = TestApp.bridge(TestApp.start());
        TestApp.sql("insert into lb_tl_detail_img(id, title, img_name, img_id, style, space, material_1, material_2, joker, created_date_time) values "
                + "(1, '客厅白墙', 'a.jpg', 11, 2, 1, 3, 0, 5, '2020-01-01'), (2, '客厅灰墙', 'b.jpg', 12, 2, 1, 0, 3, 5, '2020-01-02'), "
                + "(3, '卧室白墙', 'c.jpg', 13, 1, 2, 3, 0, 5, '2020-01-03')",
                "insert into lb_xl_detail(id, title, introduce, cover_id, cover_name, type, created_date_time) values "
                + "(1, '三月新闻', '', 21, 'n.jpg', 1, '2019-03-05 10:00:00'), (2, '十月新闻', '', 22, 'm.jpg', 1, '2019-10-05 10:00:00')");
    }

    private Map<?, ?> post(String uri, String json) throws Exception {
        // The uri is also passed as the result key, and getPostResult is polled with the same key
        // until an answer is ready; Gson then parses it.
        swap.post(uri, json, true, uri);
        return new Gson().fromJson(TestApp.await(() -> swap.getPostResult(uri)), Map.class);
    }

    private static List<?> ids(Map<?, ?> answer, String column) {
        // Takes one column from every row in data, keeping the row order.
        return ((List<?>) answer.get("data")).stream().map(row -> ((Map<?, ?>) row).get(column)).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void imageCasesAreFilteredWithNumbersFromThePage() throws Exception {
        // the page's numbers arrive as 2.0 and 3.0; both material columns are searched
        Map<?, ?> answer = post("/application/new/data/img/case", "{\"style\": 2, \"material\": 3, \"space\": \"\"}");
        assertEquals(true, answer.get("success"));
        assertEquals("数据获取成功", answer.get("msg"));
        // Rows 1 and 2 have style 2 and 3 in material_1 or material_2, and row 3 has style 1. The
        // empty space does not filter anything. The order is descending, and here id and date
        // agree.
        assertEquals(List.of("2", "1"), ids(answer, "id"));
    }

    @Test
    public void caseDetailPutsTheCaseBeforeThoseOfLikeTitle() throws Exception {
        Map<?, ?> answer = post("/application/new/data/img/case/detail", "{\"id\": 3, \"title\": \"白墙\"}");
        // Case 3 comes first, followed by case 1, whose title also contains 白墙. Case 2 (灰墙) is
        // left out, and case 3 is not repeated.
        assertEquals(List.of("3", "1"), ids(answer, "id"));
    }

    @Test
    public void newsListMatchesZeroPaddedMonth() throws Exception {
        // The month "03" matches only the March news, so the month is compared zero-padded.
        // Without year and month, both type 1 news rows return, the October one first.
        assertEquals(List.of("1"), ids(post("/application/new/public/news/list/data", "{\"type\": 1, \"year\": \"2019\", \"month\": \"03\"}"), "id"));
        assertEquals(List.of("2", "1"), ids(post("/application/new/public/news/list/data", "{\"type\": 1}"), "id"));
    }

    @Test
    public void saleAccountCheckAnswersErrorOnWrongPassword() throws Exception {
        TestApp.sql("insert into lb_md_user(id, user_name, password, type, m_id, created_user_id, created_user_name, created_date_time) values (4, 'bob', 'pw', 2, 1, 0, '', '2020-01-01')");
        // Correct credentials on the community route return bob's row 4. The personal centre route
        // with a wrong password answers success false with 密码错误.
        assertEquals(List.of("4"), ids(post("/application/new/community/account/check", "{\"userName\": \"bob\", \"password\": \"pw\"}"), "id"));
        Map<?, ?> wrong = post("/application/new/personal/center/account/check", "{\"userName\": \"bob\", \"password\": \"x\"}");
        assertEquals(false, wrong.get("success"));
        assertEquals("密码错误", wrong.get("msg"));
    }

    @Test
    public void ordersAreThoseOfTheUsersOfTheSameShop() throws Exception {
        TestApp.sql("insert into lb_md_user(id, user_name, password, type, m_id, created_user_id, created_user_name, created_date_time) values "
                + "(4, 'bob', 'pw', 2, 1, 0, '', '2020-01-01'), (5, 'eve', 'pw', 2, 2, 0, '', '2020-01-01')",
                "insert into lb_md_order(id, m_u_id, num, customer_phone, customer_addr, total, created_date_time) values "
                + "(4, 5, 'B-1', '1', '别店', 100, '2020-01-01'), (9, 4, 'A-1', '2', '本店', 200, '2020-01-02')",
                "insert into lb_md_order_cp_map(o_id, p_id, count, price) values (4, 1, 1, 100), (9, 1, 2, 100)");
        // Bob (id 4) belongs to shop 1 and eve to shop 2. Given id 4, only bob's order 9 is
        // listed, and order 4 from the other shop is excluded although its id equals the user id.
        // The detail route returns only items with o_id 9.
        assertEquals(List.of("9"), ids(post("/application/new/order/head/list", "{\"id\": 4}"), "id"));
        assertEquals(List.of("9"), ids(post("/application/new/order/detail/list", "{\"id\": 4}"), "o_id"));
    }

    @Test
    public void unknownRouteAnswersNoData() throws Exception {
        Map<?, ?> answer = post("/application/new/data/none", "{}");
        assertEquals(false, answer.get("success"));
        // Any route without a handler answers success false with 暂无数据.
        assertEquals("暂无数据", answer.get("msg"));
    }
}
