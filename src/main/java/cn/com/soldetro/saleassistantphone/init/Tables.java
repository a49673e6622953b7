/*
 * Builds, on first use, a lookup from each local SQLite table name to the SQL statement that
 * creates it. The whole schema lives in one string literal. getTables splits it at semicolons,
 * pulls each quoted table name out with a regular expression, and caches the pairs in a static map
 * that every later call returns. getTablesSql is reached only while that map is empty, so the text
 * is parsed once unless a caller empties the shared map. Each statement comes back without its
 * trailing semicolon and may keep the blank lines that came before it.
 */
package cn.com.soldetro.saleassistantphone.init;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the local SQLite schema, keyed by table name.
 */
public class Tables {
    /**
     * Shared cache for all callers. It is created empty when the class loads and filled in place
     * by getTables; it is never reassigned, so the map a caller holds is the same object that
     * later calls return. A HashMap keeps no insertion order, so iterating it yields tables in an
     * order unrelated to their order in the schema string. Code that must create tables in a fixed
     * sequence cannot take that sequence from this map and has to impose its own.
     */
    private static Map<String, String> tables = new HashMap<String, String>();

    /**
     * Splits the schema into single CREATE TABLE statements and maps each table name to its statement.
     */
    public static Map<String, String> getTables() {
        // The cache counts as unbuilt whenever it has no entries, not only on the first call. If a
        // caller clears the returned map, the next call sees size 0 and parses the schema again
        // into the same map object. If the map already holds even one entry, for example one put
        // there by a caller, nothing is parsed and that map is returned as it stands.
        if(tables == null || tables.size() < 1) {
            // Fetches the full schema text. A new string is produced on each call, but that
            // happens only while the cache is empty, so in normal use the literal is read once.
            String tablesSql = getTablesSql();
            // String.split treats its argument as a regular expression, but ";" has no special
            // meaning, so this cuts at every semicolon. Each piece is one statement without its
            // semicolon, starting with whatever newlines followed the previous one. For example,
            // the second piece begins "\n\nCREATE TABLE \"lb_cp_book_map\"". The text ends with
            // ");" and split drops trailing empty strings, so no blank last piece appears. A
            // semicolon inside a statement, such as in a default value, would cut that statement
            // in two.
            String[] split = tablesSql.split(";");
            // Captures the table name between double quotes that follows the literal words CREATE
            // TABLE. Matching is case-sensitive and expects exactly one space between the words
            // and one before the quote. Inside the quotes it accepts only ASCII letters and
            // underscores. A statement written as create table, as CREATE TABLE IF NOT EXISTS,
            // with an unquoted name, or with a name containing a digit or hyphen would not match
            // and would be left out of the map with no error. For "CREATE TABLE \"lb_md_user\" ("
            // group 1 is lb_md_user.
            String pattern = "CREATE TABLE \"([a-zA-Z_]+)\"";
            // Compiled once per build of the cache and reused for every piece, since the pattern
            // is the same for all statements. Compiling inside the loop would give the same result
            // at more cost.
            Pattern tablePattern = Pattern.compile(pattern);
            // Walks the pieces in schema order. A later put with the same key replaces an earlier
            // one, so a table declared twice would keep only its last statement. Every table name
            // in the current text is distinct, so each matching statement gets its own entry. A
            // piece with no CREATE TABLE header, such as stray text between two semicolons, is
            // skipped.
            for (String s:split
                 ) {
                // A new matcher is needed for each piece, because a Matcher is bound to the one
                // input it was created for.
                Matcher m = tablePattern.matcher(s);
                // find searches anywhere in the piece, so the leading newlines left by the split
                // do not prevent a match, whereas matches() would require the whole piece to fit
                // the pattern and would fail here. No column line in the current schema contains
                // the words CREATE TABLE, so the first hit is always the statement's own header.
                if(m.find()) {
                    // The key is the bare name from group 1, without its quotes. The value is the
                    // whole piece exactly as split: it includes any leading newlines and ends at
                    // the closing parenthesis, with no semicolon. Each value therefore holds
                    // exactly one statement and can be run on its own. A caller looking up a table
                    // must use the name with the same case as in the schema, because HashMap keys
                    // are compared exactly.
                    tables.put(m.group(1), s);
                }
            }
        }
        // Returns the cached map itself rather than a copy, so puts or removes made by any caller
        // change what every later call sees. If the schema produced no matches, the map is
        // returned empty and the next call parses again. Otherwise the same populated map comes
        // back on every call without touching the schema text.
        return tables;
    }

    /**
     * Supplies the complete schema as one literal, and getTables is its only caller here.
     * Statements must be separated by semicolons; the final semicolon is optional, because split
     * would return the last statement either way. To be picked up, each statement must start with
     * CREATE TABLE followed by a quoted name. Adding a table means inserting a statement in that
     * form anywhere in the string. Position does not matter because the result is keyed by name.
     */
    private static String getTablesSql() {
        // Column types follow SQLite's flexible typing. Lengths such as VARCHAR(765) are not
        // enforced, and names like MONEY, DATETIME and TINYINT only set a type affinity, so stored
        // values are not checked against them. COLLATE NOCASE makes comparison and sorting on
        // those columns ignore ASCII case. No FOREIGN KEY clauses appear, so links such as o_id
        // and p_id are not checked by the database. Most ids are INTEGER PRIMARY KEY
        // AUTOINCREMENT, but lb_sys_upload declares its key separately without AUTOINCREMENT, and
        // lb_md_oper_order declares no key.
        String sql = "CREATE TABLE \"lb_cp_book\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"page_num\" INTEGER DEFAULT 0,\n" +
                "  \"class_a\" INTEGER DEFAULT 0,\n" +
                "  \"class_b\" INTEGER DEFAULT 0,\n" +
                "  \"img_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"img_id\" INTEGER DEFAULT 0,\n" +
                "  \"video\" INTEGER DEFAULT 0,\n" +
                "  \"h5_url\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"h5_type\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_cp_book_map\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"p_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"b_id\" INTEGER NOT NULL DEFAULT 0\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_cp_class\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"text\" VARCHAR(96) COLLATE NOCASE,\n" +
                "  \"p_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"order_id\" INTEGER NOT NULL DEFAULT 99,\n" +
                "  \"leaf\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_cp_detail\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"title\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"customized_title\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"introduce\" VARCHAR(1536) NOT NULL COLLATE NOCASE,\n" +
                "  \"img_id\" INTEGER DEFAULT 0,\n" +
                "  \"img_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"authentication_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"authentication_name\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"price\" MONEY NOT NULL,\n" +
                "  \"detail\" TEXT,\n" +
                "  \"category\" TINYINT NOT NULL DEFAULT 0,\n" +
                "  \"position\" TINYINT NOT NULL DEFAULT 0,\n" +
                "  \"tag\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"area\" MONEY,\n" +
                "  \"order_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_cp_tag_map\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"p_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"t_id\" INTEGER NOT NULL DEFAULT 0\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_images_server\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"page_num\" INTEGER DEFAULT 0,\n" +
                "  \"type\" INTEGER DEFAULT 0,\n" +
                "  \"video_id\" INTEGER DEFAULT 0,\n" +
                "  \"img_id\" INTEGER DEFAULT 0,\n" +
                "  \"img_name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"h5_url\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"h5_type\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"update_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"update_user_name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"update_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_images_wall\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"page_num\" INTEGER DEFAULT 0,\n" +
                "  \"type\" INTEGER DEFAULT 0,\n" +
                "  \"video_id\" INTEGER DEFAULT 0,\n" +
                "  \"img_id\" INTEGER DEFAULT 0,\n" +
                "  \"img_name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"h5_url\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"h5_type\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"update_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"update_user_name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"update_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_md_detail\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"name\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"phone\" VARCHAR(96) NOT NULL COLLATE NOCASE,\n" +
                "  \"number\" VARCHAR(27) NOT NULL COLLATE NOCASE,\n" +
                "  \"address\" VARCHAR(1536) NOT NULL COLLATE NOCASE,\n" +
                "  \"curr_o_num\" INTEGER DEFAULT 0,\n" +
                "  \"curr_o_date\" DATETIME,\n" +
                "  \"area_id\" INTEGER NOT NULL DEFAULT -1,\n" +
                "  \"remark\" TEXT,\n" +
                "  \"regional_company\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"sales_area\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"sales_department\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"sales_division\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_md_order\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"m_u_id\" INTEGER DEFAULT 0,\n" +
                "  \"num\" VARCHAR(96) NOT NULL COLLATE NOCASE,\n" +
                "  \"customer_phone\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"customer_addr\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"nq_total\" MONEY,\n" +
                "  \"wq_total\" MONEY,\n" +
                "  \"mq_total\" MONEY,\n" +
                "  \"jfc_total\" MONEY,\n" +
                "  \"total\" MONEY NOT NULL,\n" +
                "  \"nq_remark\" TEXT,\n" +
                "  \"wq_remark\" TEXT,\n" +
                "  \"mq_remark\" TEXT,\n" +
                "  \"created_user_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME NOT NULL,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_md_order_cp_map\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"o_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"p_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"count\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"price\" MONEY NOT NULL,\n" +
                "  \"type\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"qt_title\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"other_type\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_md_user\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"user_name\" VARCHAR(96) NOT NULL COLLATE NOCASE,\n" +
                "  \"name\" VARCHAR(768) COLLATE NOCASE,\n" +
                "  \"sex\" TINYINT DEFAULT 0,\n" +
                "  \"phone_num\" VARCHAR(96) COLLATE NOCASE,\n" +
                "  \"email_num\" VARCHAR(384) COLLATE NOCASE,\n" +
                "  \"password\" VARCHAR(768) NOT NULL COLLATE NOCASE,\n" +
                "  \"type\" TINYINT NOT NULL DEFAULT 0,\n" +
                "  \"remark\" TEXT,\n" +
                "  \"m_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"head_id\" INTEGER DEFAULT 0,\n" +
                "  \"head_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_user_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME NOT NULL,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_sys_dictionary_head\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"sign\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"name\" VARCHAR(96) NOT NULL COLLATE NOCASE,\n" +
                "  \"type\" TINYINT NOT NULL DEFAULT 0,\n" +
                "  \"relation\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME NOT NULL,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_sys_dictionary_item\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"head_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"code_name\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"code_value\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"code_remark\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"relation_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME NOT NULL,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_sys_upload\" (\n" +
                "  \"id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"file_name\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"file_code\" VARCHAR(768) NOT NULL COLLATE NOCASE,\n" +
                "  \"file_suffix\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"upload_type\" VARCHAR(768) NOT NULL COLLATE NOCASE,\n" +
                "  \"file_size\" BIGINT NOT NULL DEFAULT 0,\n" +
                "  \"secret_file\" TINYINT DEFAULT 1,\n" +
                "  \"upload_comment\" TEXT,\n" +
                "  \"is_tmp\" TINYINT DEFAULT 1,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME,\n" +
                "  PRIMARY KEY (\"id\")\n" +
                ");\n" +
                "\n" +
                "CREATE TABLE \"lb_tl_detail_img\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"title\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"img_name\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"img_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"qrcode_id\" INTEGER DEFAULT 0,\n" +
                "  \"qrcode_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"style\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"space\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"material_1\" INTEGER DEFAULT 0,\n" +
                "  \"material_2\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"joker\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"color_id\" INTEGER DEFAULT 0,\n" +
                "  \"color_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"link_url\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "CREATE TABLE \"lb_xl_detail\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"title\" VARCHAR(384) NOT NULL COLLATE NOCASE,\n" +
                "  \"introduce\" VARCHAR(1536) NOT NULL COLLATE NOCASE,\n" +
                "  \"cover_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"cover_name\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"type\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"sub_type\" INTEGER DEFAULT 0,\n" +
                "  \"content\" TEXT,\n" +
                "  \"q_id\" INTEGER DEFAULT 0,\n" +
                "  \"html_path\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"v_id\" INTEGER DEFAULT 0,\n" +
                "  \"top_time\" DATETIME,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "CREATE TABLE \"lb_order_alter_record\" (\n" +
                "    order_id INTEGER,\n" +
                "    type     INTEGER\n" +
                ");\n" +
                "CREATE TABLE \"lb_app_info\" (\n" +
                "    [key] VARCHAR (32),\n" +
                "    value VARCHAR (255)\n" +
                ");\n" +
                "CREATE TABLE \"lb_data_cache\" (\n" +
                "    sign              VARCHAR (32) NOT NULL\n" +
                "                                   PRIMARY KEY,\n" +
                "    content           TEXT         NOT NULL,\n" +
                "    created_date_time DATETIME     NOT NULL\n" +
                ");\n" +
                "CREATE TABLE \"lb_md_tmp_order\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"m_u_id\" INTEGER DEFAULT 0,\n" +
                "  \"num\" VARCHAR(96) NOT NULL COLLATE NOCASE,\n" +
                "  \"customer_phone\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"customer_addr\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"nq_total\" MONEY,\n" +
                "  \"wq_total\" MONEY,\n" +
                "  \"mq_total\" MONEY,\n" +
                "  \"jfc_total\" MONEY,\n" +
                "  \"total\" MONEY NOT NULL,\n" +
                "  \"nq_remark\" TEXT,\n" +
                "  \"wq_remark\" TEXT,\n" +
                "  \"mq_remark\" TEXT,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "CREATE TABLE \"lb_md_tmp_order_cp_map\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"o_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"p_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"count\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"price\" MONEY NOT NULL,\n" +
                "  \"type\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"qt_title\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"other_type\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "CREATE TABLE \"lb_md_oper_order\" (\n" +
                "  \"id\" INTEGER,\n" +
                "  \"m_u_id\" INTEGER DEFAULT 0,\n" +
                "  \"num\" VARCHAR(96) NOT NULL COLLATE NOCASE,\n" +
                "  \"customer_phone\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"customer_addr\" VARCHAR(765) NOT NULL COLLATE NOCASE,\n" +
                "  \"nq_total\" MONEY,\n" +
                "  \"wq_total\" MONEY,\n" +
                "  \"mq_total\" MONEY,\n" +
                "  \"jfc_total\" MONEY,\n" +
                "  \"total\" MONEY NOT NULL,\n" +
                "  \"nq_remark\" TEXT,\n" +
                "  \"wq_remark\" TEXT,\n" +
                "  \"mq_remark\" TEXT,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "CREATE TABLE \"lb_md_oper_order_cp_map\" (\n" +
                "  \"id\" INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "  \"o_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"p_id\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"count\" INTEGER NOT NULL DEFAULT 0,\n" +
                "  \"price\" MONEY NOT NULL,\n" +
                "  \"type\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"qt_title\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"other_type\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"created_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"created_date_time\" DATETIME,\n" +
                "  \"updated_user_id\" INTEGER DEFAULT 0,\n" +
                "  \"updated_user_name\" VARCHAR(765) COLLATE NOCASE,\n" +
                "  \"updated_date_time\" DATETIME\n" +
                ");\n" +
                "CREATE TABLE \"lb_login_info\" (\n" +
                "    key      VARCHAR (64),\n" +
                "    login_user      VARCHAR (64),\n" +
                "    login_password  VARCHAR (32),\n" +
                "    login_user_id   INT,\n" +
                "    login_user_name VARCHAR (256),\n" +
                "    pos_num         VARCHAR (30),\n" +
                "    pos_name        VARCHAR (512),\n" +
                "    pos_addr        VARCHAR (512),\n" +
                "    pos_call        VARCHAR (128),\n" +
                "    created_date_time        DATETIME\n" +
                ");\n" +
                "CREATE TABLE \"lb_login_count\" (\n" +
                "    sign         VARCHAR (32),\n" +
                "    count        INT,\n" +
                "    sale_user_id INT\n" +
                ");\n" +
                "CREATE TABLE \"lb_video\" (\n" +
                "    id                  INTEGER       PRIMARY KEY AUTOINCREMENT\n" +
                "                                      NOT NULL,\n" +
                "    video_name          VARCHAR (255) NOT NULL,\n" +
                "    video_id            INTEGER       NOT NULL,\n" +
                "    video_file_name     VARCHAR (255),\n" +
                "    video_img_id        INTEGER       NOT NULL,\n" +
                "    video_img_file_name VARCHAR (255),\n" +
                "    video_type          INTEGER       NOT NULL,\n" +
                "    created_user_id     INTEGER       NOT NULL,\n" +
                "    created_user_name   VARCHAR (255) NOT NULL,\n" +
                "    created_date_time   DATETIME      NOT NULL,\n" +
                "    updated_user_id     INTEGER       NOT NULL,\n" +
                "    updated_user_name   VARCHAR (255) NOT NULL,\n" +
                "    updated_date_time   DATETIME      NOT NULL\n" +
                ");\n" +
                "CREATE TABLE \"lb_video_class\" (\n" +
                "    id                INTEGER       NOT NULL\n" +
                "                                    PRIMARY KEY AUTOINCREMENT,\n" +
                "    code_name         VARCHAR (128) NOT NULL,\n" +
                "    code_value        INTEGER       NOT NULL,\n" +
                "    created_user_id   INTEGER       NOT NULL,\n" +
                "    created_user_name VARCHAR (255) NOT NULL,\n" +
                "    created_date_time DATETIME      NOT NULL,\n" +
                "    updated_user_id   INTEGER       NOT NULL,\n" +
                "    updated_user_name VARCHAR (255) NOT NULL,\n" +
                "    updated_date_time DATETIME      NOT NULL\n" +
                ");\n" +
                "CREATE TABLE \"lb_md_collect\" (\n" +
                "    id                INTEGER       PRIMARY KEY AUTOINCREMENT\n" +
                "                                    NOT NULL,\n" +
                "    picture           INTEGER       NOT NULL,\n" +
                "    is_delete         CHAR (1)      NOT NULL,\n" +
                "    remark            TEXT,\n" +
                "    md_user_id        INTEGER       NOT NULL,\n" +
                "    created_user_id   INTEGER       NOT NULL,\n" +
                "    created_user_name VARCHAR (255) NOT NULL,\n" +
                "    created_date_time DATETIME      NOT NULL,\n" +
                "    updated_user_id   INTEGER       NOT NULL,\n" +
                "    updated_user_name VARCHAR (255) NOT NULL,\n" +
                "    updated_date_time DATETIME      NOT NULL\n" +
                ");";
        // The returned text holds 28 CREATE TABLE statements, from lb_cp_book through
        // lb_md_collect. lb_images_server and lb_images_wall name their audit columns
        // update_user_id, update_user_name and update_date_time, where the other tables that carry
        // such columns use the updated_ prefix. Queries shared across tables must use the spelling
        // of each table. Column names are quoted in some statements and bare in others, and
        // lb_app_info puts key in square brackets; SQLite accepts each of these forms.
        return sql;
    }
}
