/*
 * Encodes a bitmap as PNG bytes; the quality value 100 has no effect on lossless PNG.
 */
package cn.com.soldetro.saleassistantphone.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WxUtil {

    /**
     * 图片转为微信缩略图所需的字节数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Once recycled, the bitmap must not be drawn again by the caller, so pass true only when
        // it is no longer needed.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
