/*
 * Shrinks a bitmap in two passes. comp encodes it as JPEG and decodes it back with an inSampleSize
 * chosen from the dominant side, then compressImage lowers the JPEG quality in steps of 10 until
 * the encoded size drops to about 100 KB. Both methods return null for null input.
 */
package com.obletix.eprint.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：缩小到 480x800 以内，质量压缩到 100KB 左右
 */
public class BitmapCompression {

	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	private static final int MAX_KB = 100;

	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 按比例缩小
		int w = image.getWidth();
		int h = image.getHeight();
		int be = 1;
		// Landscape images are scaled by width against 480 and all others by height against 800;
		// for example 1920x1080 gives be = 4 and decodes to about 480x270.
		if (w > h && w > MAX_WIDTH) {
			be = (int) (w / MAX_WIDTH);
		} else if (w <= h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = be <= 0 ? 1 : be;
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options);
		return compressImage(bitmap);
	}

	/**
	 * 质量压缩
	 */
	private static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer KB division lets anything under 103424 bytes pass; quality stops at 10 even if
		// the image is still larger, so the loop runs at most 9 times.
		while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The bitmap is decoded from the final JPEG bytes, so it keeps that quality's artifacts;
		// its size in memory is not 100 KB.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}
}
