/*
 * Loads an image from a Uri as a bitmap of about Size pixels, then turns it upright.
 * loadBitmapInternal decodes the bounds first, picks a sample size, then decodes and rescales.
 * loadBitmap reads the rotation from the media store column for content Uris, or from the EXIF tag
 * otherwise, and applies it. Any failure while decoding yields null.
 */
package com.lanravan.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	/**
	 * 640 * 1500 = 960,000 pixels.
	 */
	public final static int C_Size = 640 * 1500;

	/**
	 * Public and mutable, and read on every load, so changing it affects all later loads.
	 */
	public static int Size = C_Size;

	/**
	 * Loading using config parameter.
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, Bitmap.Config config) {
		Bitmap result = loadBitmapInternal(context, uri, config);

		if (result != null) {
			Matrix rotation = new Matrix();
			float rotationDegrees = rotationForImage(context, uri);

			if (rotationDegrees != 0)
				rotation.preRotate(rotationDegrees);

			// With an identity matrix the bitmap is copied unchanged; for 90 or 270 the width and
			// height swap.
			Bitmap bmpOriented = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), rotation, true);
			// createBitmap may hand back the very same bitmap when nothing turns.
			if (bmpOriented != result)
				result.recycle();
			result = bmpOriented;

			System.gc();
		}

		return result;
	}

	/**
	 * Loading with standard config for quality(=saturation).
	 */
	public static Bitmap loadBitmap(Context context, Uri uri) {
		return loadBitmap(context, uri, Bitmap.Config.RGB_565);
	}

	private static float rotationForImage(Context context, Uri uri) {
		if (uri.getScheme().equals("content")) {
			String[] projection = { Images.ImageColumns.ORIENTATION };
			Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
			try {
				if (c.moveToFirst()) {
					// The media store column already holds degrees, so it is returned without
					// mapping.
					return c.getInt(0);
				}
			} finally {
				c.close();
			}
		} else {
			try {
				String exifOrientation = new ExifInterface(uri.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION);
				// A missing tag makes parseInt throw NumberFormatException, which is caught and
				// gives 0.
				return exifOrientationToDegrees(Integer.parseInt(exifOrientation));
			} catch (IOException | NumberFormatException e) {
			}
		}

		return 0;
	}

	private static float exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		} else {
			// Flipped and undefined orientations are treated as no rotation.
			return 0;
		}
	}

	private static Bitmap loadBitmapInternal(Context context, Uri imageUri, Bitmap.Config config) {
		Bitmap result = null;
		InputStream in = null;
		try {
			// Resize image to Size size maximum.
			ContentResolver cr = context.getContentResolver();
			in = cr.openInputStream(imageUri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels; the
			// spent stream is closed and reopened for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int scale = 1, width = options.outWidth, height = options.outHeight;
			double mPixels = (1.0 / (scale * scale)) * width * height;

			// Finds the first scale at which the image fits Size: 4000x3000 (12,000,000 pixels)
			// gives 16 → 750,000, so the scale is 4.
			while (mPixels > Size) {
				scale++;
				mPixels = (1.0 / Math.pow(scale, 2)) * width * height;
			}

			in = cr.openInputStream(imageUri);

			if (scale > 1) {
				// Steps back one, to 3 in the example, so the sampled decode stays above the
				// target and the exact shrink happens afterwards.
				scale--;
				// scale to max possible inSampleSize that still yields an image larger than target.
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				options.inPreferredConfig = config;

				Bitmap b = BitmapFactory.decodeStream(in, null, options);

				// We want the output to have as many pixels as specified by size.
				double factor = Math.sqrt((double) Size / ((double) b.getWidth() / b.getHeight()));

				result = Bitmap.createScaledBitmap(b, (int) (factor / b.getHeight() * b.getWidth()), (int) factor, true);
				b.recycle();
			} else {
				// In case new size is similar to current one.
				Bitmap b = BitmapFactory.decodeStream(in);
				// The image already fits, so it is only copied into the requested config as a
				// mutable bitmap.
				result = b.copy(config, true);
				b.recycle();
			}
			in.close();
			System.gc();
		} catch (Throwable t) {
			// Errors including OutOfMemoryError land here; the stream is closed on a best-effort
			// basis and null is returned.
			result = null;
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
}
