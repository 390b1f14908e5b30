package com.nd.commplatform.request;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Grey copies of icons, for locked achievements and switched-off entries.
 */
public class BitmapHelper {
	public static Bitmap toGrayscale(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * The drawable itself is greyed and handed back.
	 */
	public static Drawable toGrayscale(Drawable drawable) {
		if (drawable != null) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		return drawable;
	}
}
