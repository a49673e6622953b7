/*
 * Builds SQL text for the app's lookups over a local SQLite file and runs it through one DBHelper.
 * Queries mark parameters as #{key}. query() passes the SQL through loadParam, which turns each
 * placeholder whose key is in the map into ?, and through loadArgs, which collects the matching
 * values in the same textual order, so marks and arguments line up. Methods without parameters
 * skip that step and run the text unchanged. Each method returns row maps keyed by column name or
 * alias, with values as strings.
 */
package cn.com.soldetro.saleassistantphone.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataMapper {

    Context context;
    String externalFolderPath;

    /**
     * Created once per DataMapper on libang.db at version 1; every query method shares its
     * connection.
     */
    DBHelper helper;

    public DataMapper(Context context) {
        this.context = context;
        externalFolderPath = this.context.getExternalFilesDir("data").getAbsolutePath();

        /** 数据库 */
        helper = new DBHelper(context, "libang.db", null, 1);
    }

    /**
     * Matches #{name}; group 1 is the name, any characters except a closing brace. loadParam and
     * loadArgs both scan with it, so they find the same placeholders in the same order.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("#\\{([^}]+)\\}");

    /**
     * 将sql参数替换为占位符
     *
     * @param sql
     * @param param
     * @return
     */
    private String loadParam(String sql, Map<String, Object> param) {
        // With no map, placeholders stay as literal text and the SQL is returned untouched.
        if (param == null) {
            return sql;
        }
        Matcher matcher = PARAM_PATTERN.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // A placeholder whose key is absent stays as written, and loadArgs skips that key too,
            // keeping the count of ? marks equal to the count of arguments. In "material_1 =
            // #{material} or material_2 = #{material}" with material present, both become ? and
            // loadArgs adds the value twice.
            String replacement = param.containsKey(matcher.group(1)) ? "?" : matcher.group();
            // quoteReplacement inserts the text literally; without it a $ or backslash in a kept
            // placeholder would be read as a group reference or escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        // Copies the SQL after the last match, or the whole string when nothing matched.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 按占位符顺序取得sql参数值
     *
     * @param sql
     * @param param
     * @return
     */
    private String[] loadArgs(String sql, Map<String, Object> param) {
        // Null means rawQuery binds nothing, matching loadParam leaving the SQL unchanged for a
        // null map.
        if (param == null) {
            return null;
        }
        List<String> args = new ArrayList<>();
        Matcher matcher = PARAM_PATTERN.matcher(sql);
        while (matcher.find()) {
            String key = matcher.group(1);
            if (param.containsKey(key)) {
                // Every value is bound as its string form, since execQuery takes only string
                // arguments.
                String value = param.get(key).toString();
                // Trims a trailing .0 so whole numbers held as doubles compare with integer text:
                // a Double 3.0 gives "3.0", bound as "3". A string such as "10.0" is trimmed the
                // same way.
                if (value.endsWith(".0")) {
                    value = value.substring(0, value.length() - 2);
                }
                args.add(value);
            }
        }
        return args.toArray(new String[0]);
    }

    /**
     * Both helpers scan the same original SQL, so the ? marks and the argument array match one to
     * one.
     */
    private List<Map> query(String sql, Map param) {
        return helper.execQuery(loadParam(sql, param), loadArgs(sql, param));
    }

    /**
     * 案例列表查询
     *
     * @param param
     * @return
     */
    public List getImageCase(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            title,\n" +
                "            img_id,\n" +
                "            qrcode_id,\n" +
                "            color_id\n" +
                "        FROM\n" +
                "            lb_tl_detail_img\n" +
                "        WHERE\n" +
                "            1 = 1\n");
        // Each filter is added only when its value is non-blank, so a missing or blank entry means
        // no filter; the leading 1 = 1 lets every optional clause start with AND.
        if (!this.isEmpty(param.get("style"))) {
            sql.append("AND style = #{style}\n");
        }
        if (!this.isEmpty(param.get("space"))) {
            sql.append("AND space = #{space}\n");
        }
        if (!this.isEmpty(param.get("material"))) {
            sql.append("AND (material_1 = #{material} or material_2 = #{material})\n");
        }
        if (!this.isEmpty(param.get("color"))) {
            // The color value is compared with the joker column.
            sql.append("AND joker = #{color}\n");
        }
        sql.append(" order by id desc ");
        return query(sql.toString(), param);
    }

    /**
     * 案例列表检索条件
     *
     * @param param
     * @return
     */
    public List getImageCaseCondition(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT\n" +
                "            code_name,\n" +
                "            code_value\n" +
                "        FROM\n" +
                "            lb_sys_dictionary_item\n" +
                "        WHERE\n" +
                "            head_id IN ( SELECT id FROM lb_sys_dictionary_head WHERE sign = #{sign} )");
        // Returns code_name and code_value of every dictionary item under heads whose sign equals
        // the sign parameter.
        return query(sql.toString(), param);
    }

    /**
     * 案例详情查询
     *
     * @return
     */
    public List getImageCaseDetail(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            title,\n" +
                "            img_id,\n" +
                "            link_url,\n" +
                "            qrcode_id,\n" +
                "            color_id\n" +
                "        FROM\n" +
                "            lb_tl_detail_img\n" +
                "        WHERE\n" +
                "            1 = 1\n" +
                "            and id = #{id}\n" +
                "        ORDER BY\n" +
                "            created_date_time DESC");
        StringBuilder sql2 = new StringBuilder();
        sql2.append("SELECT\n" +
                "            id,\n" +
                "            title,\n" +
                "            img_id,\n" +
                "            link_url,\n" +
                "            qrcode_id,\n" +
                "            color_id\n" +
                "        FROM\n" +
                "            lb_tl_detail_img\n" +
                "        WHERE\n" +
                "            1 = 1\n" +
                "            and title like '%' || #{title} || '%'\n" +
                "            and id != #{id}\n" +
                "        ORDER BY\n" +
                "            created_date_time DESC");
        // The same map feeds both queries; in sql2 the placeholders appear title then id, so its
        // arguments are built in that order.
        List<Map> list = query(sql2.toString(), param);
        List<Map> list2 = query(sql.toString(), param);
        // The exact-id rows are placed first, then rows whose title contains the given title but
        // have another id, each part newest first.
        list2.addAll(list);
        return list2;
    }

    /**
     * 色彩选择子页面获取上边检索条件
     *
     * @return
     */
    public List getProductBookTabTop() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            code_name,\n" +
                "            code_value\n" +
                "        FROM\n" +
                "            lb_sys_dictionary_item\n" +
                "        WHERE\n" +
                "            head_id IN ( SELECT id FROM lb_sys_dictionary_head WHERE sign = \"class_a@lb_cp_book\" )" +
                "order by code_remark asc");
        // No parameters: loadParam with a null map returns the SQL as is, and the one-argument
        // execQuery binds nothing.
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * 色彩选择子页面获取右边检索条件
     *
     * @param param
     * @return
     */
    public List getProductBookTabRight(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT\n" +
                "        code_name,\n" +
                "        code_value\n" +
                "        FROM\n" +
                "        lb_sys_dictionary_item\n" +
                "        WHERE\n" +
                "        head_id IN ( SELECT id FROM lb_sys_dictionary_head WHERE sign = \"class_b@lb_cp_book\" )\n" +
                "        and relation_id = #{relationId}" +
                "        order by code_remark asc");
        // Limits items to the class_b book head and to relation_id equal to relationId, ordered by
        // code_remark ascending.
        return query(sql.toString(), param);
    }

    /**
     * 根据检索条件从色号表里查询列表
     *
     * @param param
     * @return
     */
    public List getProductBookByTag(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            img_id,\n" +
                "            h5_url,\n" +
                "            h5_type,\n" +
                "            video video_id\n" +
                "        FROM\n" +
                "            lb_cp_book\n" +
                "        WHERE\n" +
                "            class_a = #{topTag}\n" +
                "            AND class_b = #{rightTag}\n" +
                "        ORDER BY\n" +
                "            page_num ASC");
        // Both tags are always part of the filter; the video column is returned under the alias
        // video_id.
        return query(sql.toString(), param);
    }

    /**
     * 获取所有壁纸
     *
     * @param param
     * @return
     */
    public List getWallImages(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            page_num,\n" +
                "            video_id,\n" +
                "            img_id,\n" +
                "            h5_url,\n" +
                "            h5_type\n" +
                "        FROM\n" +
                "            lb_images_wall\n" +
                "        WHERE\n" +
                "            1 = 1\n" +
                "            AND type = ( SELECT code_value FROM lb_sys_dictionary_item WHERE head_id = 33 AND code_name LIKE '%' || #{typeName} || '%' )\n" +
                "        ORDER BY\n" +
                "            page_num ASC");
        // type is taken from a dictionary item under head 33 whose name contains typeName; if none
        // matches, the subquery yields NULL and no row compares equal, and if several match SQLite
        // uses the first row it finds.
        return query(sql.toString(), param);
    }

    /**
     * 获取所有售后服务内容
     *
     * @param param
     * @return
     */
    public List getServerImages(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            video_id,\n" +
                "            img_id,\n" +
                "            h5_url,\n" +
                "            h5_type\n" +
                "        FROM\n" +
                "            lb_images_server\n" +
                "        WHERE\n" +
                "            1 =1\n" +
                "            AND type = ( SELECT code_value FROM lb_sys_dictionary_item WHERE head_id = 34 AND code_name LIKE '%' || #{typeName} || '%' )\n" +
                "        ORDER BY\n" +
                "            page_num asc");
        // Same pattern as getWallImages over the server table, with dictionary head 34.
        return query(sql.toString(), param);
    }

    /**
     * 获取销售人员个人信息
     *
     * @param param
     * @return
     */
    public List getUserInfoById(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            u.id user_id,\n" +
                "            u.name user_name,\n" +
                "            d.name pos_name,\n" +
                "            d.number pos_number,\n" +
                "            d.phone pos_call,\n" +
                "            d.address pos_addr\n" +
                "        FROM\n" +
                "            lb_md_user u\n" +
                "            LEFT JOIN lb_md_detail d on u.m_id = d.id\n" +
                "        WHERE u.id = #{id}");
        // The LEFT JOIN keeps the user row when no detail row matches its m_id; the pos_ columns
        // are then null.
        return query(sql.toString(), param);
    }

    /**
     * 获取文章列表
     *
     * @param param
     * @return
     */
    public List getUserArticleById(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT\n" +
                "            id,\n" +
                "            cover_id,\n" +
                "            title,\n" +
                "            strftime('%Y/%m/%d', created_date_time) created_date_time\n" +
                "        FROM\n" +
                "            lb_xl_detail\n" +
                "        WHERE\n" +
                "            type = #{type}\n");
        // type is always required; sub_type, year and month narrow the list only when non-blank.
        // Year and month are compared with strftime output, so they must be text like "2018" and
        // "03"; a month of "3" matches nothing.
        if (!this.isEmpty(param.get("sub_type"))) {
            sql.append("and sub_type = #{sub_type}\n");
        }
        if (!this.isEmpty(param.get("year"))) {
            sql.append("and strftime('%Y', created_date_time) = #{year}\n");
        }
        if (!this.isEmpty(param.get("month"))) {
            sql.append("and strftime('%m', created_date_time) = #{month}\n");
        }
        sql.append(" ORDER BY created_date_time DESC\n");
        return query(sql.toString(), param);
    }

    /**
     * 获取文章内容
     *
     * @param param
     * @return
     */
    public List getNewsById(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id AS u_id,\n" +
                "            title,\n" +
                "            type,\n" +
                "            strftime( '%Y-%m-%d %H:%M:%S', created_date_time ) AS date,\n" +
                "            content,\n" +
                "            ( SELECT count( id ) FROM lb_xl_comment WHERE news_id = d.id AND type = 1 AND state = 1 ) AS comment_count,\n" +
                "            ( SELECT count( id ) FROM lb_xl_praise WHERE news_id = d.id AND state = 1 ) AS praise_count,\n" +
                "            q_id,\n" +
                "            v_id,\n" +
                "            p.news_id AS praise_id\n" +
                "        FROM\n" +
                "            lb_xl_detail d\n" +
                "            LEFT JOIN ( SELECT DISTINCT news_id FROM lb_xl_praise WHERE user_id = #{user_id} ) p ON d.id = p.news_id\n" +
                "        WHERE\n" +
                "            d.id = #{id}");
        // Placeholders appear as user_id then id, so for {id: 5, user_id: 7} the arguments are
        // ["7", "5"]. praise_id is non-null only when that user has a praise row for the article,
        // and both counts come back as strings.
        return query(sql.toString(), param);
    }

    /**
     * 获取服务人员对应的销售人员
     *
     * @param param
     * @return
     */
    public List getSaleAccountByPosUserId(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            user_name\n" +
                "        FROM\n" +
                "            lb_md_user\n" +
                "        WHERE\n" +
                "            type = 2\n" +
                "            AND m_id IN ( SELECT m_id FROM lb_md_user WHERE id = #{userId} )");
        // Finds type 2 accounts that share an m_id with the given user; a user id with no row
        // yields an empty list.
        return query(sql.toString(), param);
    }

    /**
     * 校验销售账号
     *
     * @param param
     * @return
     */
    public List checkSaleAccount(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id\n" +
                "        FROM\n" +
                "            lb_md_user\n" +
                "        WHERE\n" +
                "            user_name = #{userName}\n" +
                "            AND PASSWORD = #{password}");
        // A non-empty result means some row has exactly this user name and password, compared as
        // stored.
        return query(sql.toString(), param);
    }

    /**
     * 根据父标签名称查询子标签
     *
     * @param param
     * @return
     */
    public List getSecondClassTagByTopClassName(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            text\n" +
                "        FROM\n" +
                "            lb_cp_class\n" +
                "        WHERE\n" +
                "            p_id = ( SELECT id FROM lb_cp_class WHERE text = #{parentTagName} AND p_id = -1 )\n" +
                "        ORDER BY\n" +
                "            order_id ASC");
        // The parent is the row with that text and p_id -1; its children are listed by order_id
        // ascending.
        return query(sql.toString(), param);
    }

    /**
     * 根据分类获取商品
     *
     * @param param
     * @return
     */
    public List getProductByCategory(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            title,\n" +
                "            introduce,\n" +
                "            img_id,\n" +
                "            authentication_id,\n" +
                "            price,\n" +
                "          (select min(p_id) from lb_cp_book_map where p_id = detail.id) book\n" +
                "        FROM\n" +
                "            lb_cp_detail detail\n" +
                "        WHERE\n" +
                "            category = #{category}\n" +
                "        ORDER BY order_id ASC");
        // book is min(p_id) over map rows whose p_id equals this product's id, so it equals the
        // product id when at least one mapping exists and is null otherwise.
        return query(sql.toString(), param);
    }

    /**
     * 根据商品id查询对应的色号
     *
     * @param param
     * @return
     */
    public List getProductBook(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT\n" +
                "            book.img_id\n" +
                "        FROM\n" +
                "            lb_cp_book_map map\n" +
                "            LEFT JOIN lb_cp_book book ON map.b_id = book.id\n" +
                "        WHERE\n" +
                "            book.id IS NOT NULL\n" +
                "            AND map.p_id = #{id}\n" +
                "        ORDER BY\n" +
                "            book.page_num ASC");
        // The IS NOT NULL test drops map rows with no matching book, so the LEFT JOIN acts as an
        // inner join.
        return query(sql.toString(), param);
    }

    /**
     * 订单列表查询
     *
     * @param param
     * @return
     */
    public List getOrderHead(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            m_u_id,\n" +
                "            num,\n" +
                "            customer_phone,\n" +
                "            customer_addr,\n" +
                "            nq_total,\n" +
                "            wq_total,\n" +
                "            mq_total,\n" +
                "            jfc_total,\n" +
                "            total,\n" +
                "            nq_remark,\n" +
                "            wq_remark,\n" +
                "            mq_remark,\n" +
                "            created_date_time\n" +
                "        FROM\n" +
                "            lb_md_order\n" +
                "        WHERE\n" +
                "            m_u_id IN ( SELECT id FROM lb_md_user WHERE m_id IN ( SELECT m_id FROM lb_md_user WHERE id = #{id} ) )\n" +
                "        ORDER BY\n" +
                "            num DESC");
        // Lists orders made by any user sharing an m_id with the given user, not only that user's
        // own, ordered by num descending.
        return query(sql.toString(), param);
    }

    /**
     * 订单明细查询
     *
     * @param param
     * @return
     */
    public List getOrderDetail(Map param) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            o_id,\n" +
                "            p_id,\n" +
                "            count,\n" +
                "            price,\n" +
                "            type,\n" +
                "            qt_title,\n" +
                "            other_type\n" +
                "        FROM\n" +
                "            lb_md_order_cp_map\n" +
                "        WHERE\n" +
                "            o_id IN (\n" +
                "        SELECT\n" +
                "            id\n" +
                "        FROM\n" +
                "            lb_md_order\n" +
                "        WHERE\n" +
                "            m_u_id IN ( SELECT id FROM lb_md_user WHERE m_id IN ( SELECT m_id FROM lb_md_user WHERE id = #{id} )))");
        // Uses the same user scope as getOrderHead and returns the line items of all those orders
        // in one list; o_id ties each row to its order.
        return query(sql.toString(), param);
    }

    /**
     * 根据条件类型查询对应条件值
     *
     * @param param
     * @return
     */
    public List publicNewsCondition(Map param) {
        StringBuilder sql = new StringBuilder();
        // condition selects one of three fixed queries; any other value leaves the SQL text empty.
        if ("type".equals(param.get("condition"))) {
            // Keeps items under head 28 whose name ends with the [普通] marker and removes that
            // marker from the returned name.
            sql.append(" SELECT\n" +
                    "            code_value,\n" +
                    "            replace(code_name, '[普通]', '') code_name\n" +
                    "            FROM\n" +
                    "            lb_sys_dictionary_item\n" +
                    "            WHERE\n" +
                    "            head_id = 28\n" +
                    "            and code_name like '%[普通]'");
        } else if ("year".equals(param.get("condition"))) {
            // Years and months come from literal SELECTs, not from tables; month values are
            // zero-padded to match strftime('%m') in getUserArticleById.
            sql.append("select '2017' code_name, '2017' code_value\n" +
                    "            union all\n" +
                    "            select '2018' code_name, '2018' code_value\n" +
                    "            union all\n" +
                    "            select '2019' code_name, '2019' code_value");
        } else if ("month".equals(param.get("condition"))) {
            sql.append("select '一月' code_name, '01' code_value\n" +
                    "union all\n" +
                    "select '二月' code_name, '02' code_value\n" +
                    "union all\n" +
                    "select '三月' code_name, '03' code_value\n" +
                    "union all\n" +
                    "select '四月' code_name, '04' code_value\n" +
                    "union all\n" +
                    "select '五月' code_name, '05' code_value\n" +
                    "union all\n" +
                    "select '六月' code_name, '06' code_value\n" +
                    "union all\n" +
                    "select '七月' code_name, '07' code_value\n" +
                    "union all\n" +
                    "select '八月' code_name, '08' code_value\n" +
                    "union all\n" +
                    "select '九月' code_name, '09' code_value\n" +
                    "union all\n" +
                    "select '十月' code_name, '10' code_value\n" +
                    "union all\n" +
                    "select '十一月' code_name, '11' code_value\n" +
                    "union all\n" +
                    "select '十二月' code_name, '12' code_value");
        }
        // None of these texts has a placeholder, so loadParam returns them unchanged and nothing
        // is bound.
        return helper.execQuery(loadParam(sql.toString(), param));
    }

    /**
     * 根据条件类型查询对应条件值
     *
     * @param param
     * @return
     */
    public List saleNewsCondition(Map param) {
        // Same as publicNewsCondition except that the type branch selects items marked [销售].
        StringBuilder sql = new StringBuilder();
        if ("type".equals(param.get("condition"))) {
            sql.append(" SELECT\n" +
                    "            code_value,\n" +
                    "            replace(code_name, '[销售]', '') code_name\n" +
                    "            FROM\n" +
                    "            lb_sys_dictionary_item\n" +
                    "            WHERE\n" +
                    "            head_id = 28\n" +
                    "            and code_name like '%[销售]'");
        } else if ("year".equals(param.get("condition"))) {
            sql.append("select '2017' code_name, '2017' code_value\n" +
                    "            union all\n" +
                    "            select '2018' code_name, '2018' code_value\n" +
                    "            union all\n" +
                    "            select '2019' code_name, '2019' code_value");
        } else if ("month".equals(param.get("condition"))) {
            sql.append("select '一月' code_name, '01' code_value\n" +
                    "union all\n" +
                    "select '二月' code_name, '02' code_value\n" +
                    "union all\n" +
                    "select '三月' code_name, '03' code_value\n" +
                    "union all\n" +
                    "select '四月' code_name, '04' code_value\n" +
                    "union all\n" +
                    "select '五月' code_name, '05' code_value\n" +
                    "union all\n" +
                    "select '六月' code_name, '06' code_value\n" +
                    "union all\n" +
                    "select '七月' code_name, '07' code_value\n" +
                    "union all\n" +
                    "select '八月' code_name, '08' code_value\n" +
                    "union all\n" +
                    "select '九月' code_name, '09' code_value\n" +
                    "union all\n" +
                    "select '十月' code_name, '10' code_value\n" +
                    "union all\n" +
                    "select '十一月' code_name, '11' code_value\n" +
                    "union all\n" +
                    "select '十二月' code_name, '12' code_value");
        }
        // As in publicNewsCondition, no placeholders occur, so no arguments are bound.
        return helper.execQuery(loadParam(sql.toString(), param));
    }

    /**
     * 查询全部商品
     *
     * @return
     */
    public List getOrderProduct() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            title,\n" +
                "            introduce,\n" +
                "            img_id,\n" +
                "            img_name,\n" +
                "            authentication_id,\n" +
                "            authentication_name,\n" +
                "            price,\n" +
                "            detail,\n" +
                "            category,\n" +
                "            position,\n" +
                "            tag,\n" +
                "            area,\n" +
                "            order_id,\n" +
                "            created_user_id,\n" +
                "            created_user_name,\n" +
                "            created_date_time,\n" +
                "            updated_user_id,\n" +
                "            updated_user_name,\n" +
                "            updated_date_time\n" +
                "        FROM\n" +
                "            lb_cp_detail");
        // Reads every row of lb_cp_detail with no filter or order.
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * 查询全部商品分类
     *
     * @return
     */
    public List getOrderProductClass() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT\n" +
                "            id,\n" +
                "            text,\n" +
                "            p_id,\n" +
                "            order_id,\n" +
                "            leaf,\n" +
                "            created_user_id,\n" +
                "            created_user_name,\n" +
                "            created_date_time,\n" +
                "            updated_user_id,\n" +
                "            updated_user_name,\n" +
                "            updated_date_time\n" +
                "        FROM\n" +
                "            lb_cp_class order by order_id desc");
        // Sorted by order_id descending, whereas getSecondClassTagByTopClassName sorts children
        // ascending.
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * 查询全部案例详细
     *
     * @return
     */
    public List getLbTlDetailImg() {
        StringBuilder sql = new StringBuilder();
        sql.append("select\n" +
                "            id,\n" +
                "            title,\n" +
                "            img_name,\n" +
                "            img_id,\n" +
                "            qrcode_id,\n" +
                "            qrcode_name,\n" +
                "            style,\n" +
                "            space,\n" +
                "            material_1,\n" +
                "            material_2,\n" +
                "            joker,\n" +
                "            color_id,\n" +
                "            color_name,\n" +
                "            created_user_id,\n" +
                "            created_user_name,\n" +
                "            created_date_time,\n" +
                "            updated_user_id,\n" +
                "            updated_user_name,\n" +
                "            updated_date_time\n" +
                "        from lb_tl_detail_img");
        // Reads every case row with all its columns, unfiltered.
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * 查询全部字典头
     *
     * @return
     */
    public List getLbSysDictionaryHead() {
        StringBuilder sql = new StringBuilder();
        sql.append(" select\n" +
                "            id,\n" +
                "            sign,\n" +
                "            name,\n" +
                "            type,\n" +
                "            relation,\n" +
                "            created_user_id,\n" +
                "            created_user_name,\n" +
                "            created_date_time,\n" +
                "            updated_user_id,\n" +
                "            updated_user_name,\n" +
                "            updated_date_time\n" +
                "        from lb_sys_dictionary_head");
        // Reads every dictionary head, unfiltered.
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * 查询全部字典明细
     *
     * @return
     */
    public List getLbSysDictionaryDetail() {
        StringBuilder sql = new StringBuilder();
        sql.append("select\n" +
                "            id,\n" +
                "            head_id,\n" +
                "            code_name,\n" +
                "            code_value,\n" +
                "            code_remark,\n" +
                "            relation_id,\n" +
                "            created_user_id,\n" +
                "            created_user_name,\n" +
                "            created_date_time,\n" +
                "            updated_user_id,\n" +
                "            updated_user_name,\n" +
                "            updated_date_time\n" +
                "        from lb_sys_dictionary_item");
        // Reads every dictionary item, unfiltered, including relation_id and code_remark used by
        // the tab queries.
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * 查询视频分类
     *
     * @return
     */
    public List getVideoClass() {
        StringBuilder sql = new StringBuilder();
        sql.append("select code_name, code_value from lb_video_class order by id asc");
        // Returns video classes in id order.
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * 根据分类查询视频
     *
     * @param param
     * @return
     */
    public List getVideoByClass(Map param) {
        StringBuilder sql = new StringBuilder();
        // The type key fills video_type; newest id first.
        sql.append("select video_img_id, video_name, video_id from lb_video where video_type = #{type} order by id desc");
        return query(sql.toString(), param);
    }

    /**
     * 查询未删除的收集记录
     *
     * @return
     */
    public List getPosCollect() {
        StringBuilder sql = new StringBuilder();
        // Only rows with is_delete = 0, lowest id first.
        sql.append("select id, picture, remark from lb_md_collect where is_delete = 0 order by id asc");
        return helper.execQuery(loadParam(sql.toString(), null));
    }

    /**
     * Null or whitespace-only text counts as empty: " " gives true, while 0 becomes "0" and is not
     * empty.
     */
    private boolean isEmpty(Object param) {
        if (param == null) {
            return true;
        }
        return param.toString().trim().length() < 1;
    }
}
