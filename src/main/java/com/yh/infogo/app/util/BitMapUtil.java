/*
 * Scales or rotates a bitmap by building a one-step Matrix and letting Bitmap.createBitmap apply
 * it over the whole source with filtering on.
 */
package com.yh.infogo.app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 位图缩放与旋转
 */
public class BitMapUtil {

	/**
	 * 按比例缩放位图
	 */
	public static Bitmap scaleBitmap(Bitmap src, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// E.g. 800×600 at scale 0.5 gives 400×300.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * 按角度旋转位图
	 */
	public static Bitmap rotateBitmap(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// E.g. 90 degrees turns 800×600 into 600×800.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
