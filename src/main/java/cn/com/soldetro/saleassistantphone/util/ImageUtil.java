/*
 * Shrinks an image file in place. A bounds-only decode reads the size, inSampleSize doubles until
 * the longer side fits MAX_SIDE, and the image is decoded at that scale. It is then re-encoded as
 * JPEG at quality 70, and the file is overwritten only when the result is smaller.
 */
package cn.com.soldetro.saleassistantphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {
    private static final int MAX_SIDE = 1280;

    /**
     * 压缩图片：缩小到最长边不超过1280像素，以JPEG重新写回原文件（结果更小时）
     */
    public static void compress(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Worked example: 2400×1800 gives 2400/1 > 1280, so the sample size becomes 2; 2400/2 =
        // 1200 fits, and the decode yields 1200×900.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that BitmapFactory cannot decode is left untouched.
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
        bitmap.recycle();
        // Keeping the original when the JPEG is not smaller leaves already compact files alone;
        // otherwise the path keeps its old name while holding JPEG bytes.
        if (jpeg.size() >= new File(path).length()) {
            return;
        }
        OutputStream out = new FileOutputStream(path);
        try {
            jpeg.writeTo(out);
        } finally {
            out.close();
        }
    }
}
