/*
 * Resolves a content Uri to a File by asking the content resolver for its MediaStore DATA column.
 * It returns null when the query gives no cursor or no rows, and it closes the cursor in both
 * outcomes.
 */
package cn.com.soldetro.saleassistantphone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * 取得content类型Uri所指的文件
     */
    public static File getFileFromContentUri(Uri contentUri, Context context) {
        Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and column 0 is DATA because it is the only column
            // requested.
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
