/*
 * One overlay's state: bitmap, photo-pixel bounds, scale, rotation in degrees and opacity, plus
 * the screen bounds and matrix CanvasView derives from them.
 */
package com.lanravan.ghost;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

public class Item {
	public final static float C_Item_Scale = 0.5f;
	public RectF bounds = null;
	public Uri imageUri = null;
	public Bitmap image = null;
	public float scale = C_Item_Scale;
	public float rotate = 0;
	public RectF displayBounds = null;
	public Matrix drawingMatrix = null;
	public float alpha = 0.5f;
}
