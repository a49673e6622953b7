/*
 * Wraps one SQLite database for raw SQL. The constructor opens a writable connection and keeps it
 * in a field. execSQL runs statements and reports success as a boolean. execQuery turns each
 * result row into a map from column name to string. No tables are created or migrated here, so
 * queries depend on tables already in the database file.
 */
package cn.com.soldetro.saleassistantphone.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    private Context mContext;

    private SQLiteDatabase db;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
        // Opening here means db is ready before execSQL or execQuery is called; an open failure
        // surfaces from the constructor.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 执行方法
     *
     * @param sql
     * @return
     */
    public boolean execSQL(String sql) {
        // Any exception, such as bad syntax or a constraint violation, is printed and turned into
        // false, so callers never see it thrown.
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 执行查询方法
     *
     * @param sql
     * @return
     */
    public List<Map> execQuery(String sql) {
        return execQuery(sql, null);
    }

    /**
     * 执行带参数的查询方法
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    public List<Map> execQuery(String sql, String[] selectionArgs) {
        List<Map> retData = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            String[] columnNames = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map map = new HashMap();
                for (int i = 0; i < columnNames.length; i++) {
                    // Every column is read as text, so numbers come back as strings and SQL NULL
                    // as null.
                    String columnValue = cursor.getString(cursor.getColumnIndex(columnNames[i]));
                    map.put(columnNames[i], columnValue);
                }
                retData.add(map);
            }
        } finally {
            // Closing in finally frees the cursor even when reading a row throws.
            cursor.close();
        }
        return retData;
    }

    public SQLiteDatabase getDatabase() {
        // Reopens only when the cached connection is missing or closed; otherwise the same
        // instance is returned.
        if (null == db || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        return db;
    }
}
