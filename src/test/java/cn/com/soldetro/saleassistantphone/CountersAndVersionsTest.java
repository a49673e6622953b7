/*
 * Robolectric tests of the bridge's usage counters and version records. Each record call adds one
 * lb_login_count row whose sign names the counter, and the sales calls also store a user id. The
 * version getters start from DBInit's seeded values, and a new html version persists across
 * starts.
 */
package cn.com.soldetro.saleassistantphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountersAndVersionsTest {

    @Test
    public void eachCounterAddsItsRow() {
        AndroidSwap swap = TestApp.bridge(TestApp.start());
        // The && chain stops at the first false. recordYSD is called twice so that ysd_count shows
        // 2, proving rows are added rather than merged.
        assertTrue(swap.recordYSD() && swap.recordCPTJ() && swap.recordSRDZ() && swap.recordFWJS()
                && swap.recordALZS() && swap.recordXWZX() && swap.recordDGSQ() && swap.recordYSD());
        // The expected rows show xsxw_3 carrying user 12 and xsxw_4 carrying user 15, the ids
        // given to the call just before each, while "3" and "4" end up in the sign.
        assertTrue(swap.recordDGSQXSDL("12") && swap.recordXSXW("3") && swap.recordLSQDDL("15") && swap.recordXSXW("4"));
        List<Map> rows = TestApp.db().execQuery("select sign, count(1) n, group_concat(sale_user_id) users from lb_login_count group by sign order by sign");
        // group_concat gives null for counters that store no user id, and rows come sorted by
        // sign.
        assertEquals("[alzs_count 1 null, cptj_count 1 null, dgsq_count 1 null, dgsqxsdl 1 12, fwjs_count 1 null, lsqddl 1 15, "
                + "srdz_count 1 null, xsxw_3 1 12, xsxw_4 1 15, xwzx_count 1 null, ysd_count 2 null]",
                rows.stream().map(r -> r.get("sign") + " " + r.get("n") + " " + r.get("users")).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void versionsStartFromTheirDefaultsAndHtmlVersionIsRecorded() {
        AndroidSwap swap = TestApp.bridge(TestApp.start());
        // These equal the values DBInit inserts when lb_app_info lacks the key.
        assertEquals("1.6.1", swap.getAppVersion());
        assertEquals("20201102", swap.getHtmlVersion());
        swap.setHtmlVersion("20210315");
        assertEquals("20210315", swap.getHtmlVersion());
        // a second start keeps the recorded version
        assertEquals("20210315", TestApp.bridge(TestApp.start()).getHtmlVersion());
    }
}
