/*
 * Reads an image file and returns the text of the QR code in it, or null. The file becomes a
 * Bitmap, is wrapped in RGBLuminanceSource, binarized by HybridBinarizer and passed to
 * QRCodeReader.
 */
package cn.com.soldetro.saleassistantphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeUtil {

	/**
	 * 解析图片文件中的二维码，失败时返回null
	 */
	public static String decode(String filePath) {
		Bitmap bitmap = null;
		LuminanceSource source = null;
		BinaryBitmap binaryBitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath);
			source = new RGBLuminanceSource(bitmap); // 这里使用修改过的RGBLuminanceSource
			binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = new QRCodeReader().decode(binaryBitmap);
			return result.getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
