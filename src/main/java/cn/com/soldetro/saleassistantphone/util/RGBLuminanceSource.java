/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource by copying its pixels once into a width ×
 * height byte array, which getMatrix and getRow then serve.
 */
package cn.com.soldetro.saleassistantphone.util;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 基于Bitmap像素的LuminanceSource。
 */
public class RGBLuminanceSource extends LuminanceSource {
	private byte[] bitmapPixels;

	protected RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());

		// 首先，要取得该图片的像素数组内容  
		int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
		this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

		// 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容  
		for (int i = 0; i < data.length; i++) {
			// The cast keeps only the low eight bits of each ARGB int, the blue channel, as the
			// brightness value.
			this.bitmapPixels[i] = (byte) data[i];
		}
	}

	/**
	 * 返回全部像素数据。
	 */
	@Override
	public byte[] getMatrix() {
		// Returns the internal array itself, not a copy.
		return bitmapPixels;
	}

	/**
	 * The caller must pass a row of at least getWidth() bytes; it is filled and returned, never
	 * allocated here.
	 */
	@Override
	public byte[] getRow(int y, byte[] row) {
		System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
		return row;
	}

}
