/*
 * Creates any missing tables in the local SQLite database, then seeds the default app and page
 * versions. The constructor opens libang.db through DBHelper and walks the name-to-statement map
 * from Tables. It runs a create statement only for names that are absent from sqlite_master.
 */
package cn.com.soldetro.saleassistantphone.init;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.soldetro.saleassistantphone.dao.DBHelper;

import java.util.Map;

/**
 * 初始化本地数据库：建立缺少的表，写入版本信息
 */
public class DBInit {

    public DBInit(Context context) {
        DBHelper helper = new DBHelper(context, "libang.db", null, 1);
        SQLiteDatabase db = helper.getDatabase();
        for (Map.Entry<String, String> table : Tables.getTables().entrySet()) {
            // Looking the name up in sqlite_master lets every later start skip tables that already
            // exist.
            if (helper.execQuery("select name from sqlite_master where type = 'table' and name = ?", new String[] { table.getKey() }).isEmpty()) {
                db.execSQL(table.getValue());
            }
        }
        initAppInfo(db, "app_version", "1.6.1");
        initAppInfo(db, "html_version", "20201102");
    }

    private void initAppInfo(SQLiteDatabase db, String key, String value) {
        // The insert-select with not exists writes a row only when the key is absent, so a version
        // recorded later survives the next start.
        db.execSQL("insert into lb_app_info([key], value) select ?, ? where not exists (select 1 from lb_app_info where [key] = ?)", new Object[] { key, value, key });
    }
}
