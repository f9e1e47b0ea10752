/*
 * Shows a loaded photo scaled to the view's width and centred, and lets the user place, drag,
 * scale, fade, rotate and delete bitmap overlays on it, then renders the composite at the photo's
 * own resolution. Each Item keeps its geometry in photo pixels (bounds, drawingMatrix), and
 * measureItem derives its on-screen rectangle through m_toScreen, which measure builds. The photo,
 * overlay list and cross bitmap are static, so every instance shares them. loadImage must run
 * before addItem or the slider methods, and activity must be set before any selection change
 * because onSelectedItemChanged updates its bars.
 */
package com.lanravan.ghost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanravan.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {

	// private/protected members
	private final static float C_deleteButtonSize = 25;
	/**
	 * Static: the cross bitmap decoded by the most recently constructed view is used by all
	 * instances.
	 */
	private static Bitmap deleteButtonImage = null;
	private Matrix deleteButtonMatrix = null;
	/**
	 * Photo and overlay list are static, so every CanvasView draws and edits the same ones.
	 */
	private static Bitmap image = null;
	private static List<Item> items = null;
	/**
	 * Screen pixels per photo pixel, chosen so the photo's width fills the view.
	 */
	private float m_scale = 1;
	/**
	 * Maps photo coordinates to screen coordinates: scale by m_scale, then translate to centre.
	 */
	private Matrix m_toScreen = null;
	private Paint m_framePaint = null;
	private RectF drawingBounds = null;
	private RectF viewportBounds = null;
	private float deleteButtonSize = C_deleteButtonSize;
	/**
	 * Screen rectangle where the photo appears; onDraw clips to it.
	 */
	RectF m_displayBounds = null;
	/**
	 * Set when measure ran while the view still had zero width or height; onDraw then measures
	 * again.
	 */
	private boolean hadLayoutProblems = false;
	private Paint alphaPaint = new Paint();
	private Item selectedItem = null;
	/**
	 * The touch-down position and a copy of the item's bounds at that moment; each move offsets
	 * this snapshot instead of adding up per-event deltas.
	 */
	private PointF mouseDownPos = null;
	private RectF mouseDownBounds = null;
	private boolean m_bIsMoving = false;
	/**
	 * While set, drawing uses photo coordinates with no clip, frame or delete button.
	 */
	private boolean isExporting = false;
	private boolean m_IsLoaded = false;

	private static final float C_Max_Progress = 100;
	private static final float C_Max_Degrees = 360;

	/**
	 * Drops the bitmap reference and asks the VM to collect; removing the item from the list is
	 * left to the caller.
	 */
	private void clearItem(Item item) {
		item.image = null;
		System.gc();
	}

	/**
	 * Removes items from the front one at a time, releasing each bitmap, then releases the photo;
	 * the list object itself is kept.
	 */
	public void clear() {
		if (items != null) {

			while (items.size() > 0) {
				Item i = items.get(0);

				clearItem(i);

				items.remove(0);
			}
		}

		image = null;
		System.gc();
	}

	public MainActivity activity;

	public void loadImage(Bitmap bmp) {
		// clear must come first because it nulls image.
		clear();
		image = bmp;
		items = new ArrayList<Item>();
		measure();

		m_IsLoaded = true;
	}

	/**
	 * Example: a 2000x1500 photo in a 1000x1600 view gives m_scale 0.5, a 1000x750 image
	 * translated by (0, 425), so m_displayBounds is (0, 425, 1000, 1175).
	 */
	private void measure() {

		drawingBounds = new RectF(0, 0, image.getWidth(), image.getHeight());
		viewportBounds = new RectF(0, 0, getWidth(), getHeight());
		m_scale = viewportBounds.width() / drawingBounds.width();

		hadLayoutProblems = viewportBounds.width() == 0
				|| viewportBounds.height() == 0;

		if (!hadLayoutProblems) {

			m_toScreen = new Matrix();
			m_toScreen.setScale(m_scale, m_scale);

			Matrix m = new Matrix();
			m.setTranslate((viewportBounds.width() - (drawingBounds.width() * m_scale)) / 2, (viewportBounds.height() - (drawingBounds.height() * m_scale)) / 2);
			m_toScreen = concat(m, m_toScreen);

			m_displayBounds = new RectF(0, 0, image.getWidth(), image.getHeight());
			m_toScreen.mapRect(m_displayBounds);

			// The overlay list is replaced by an empty one only when the view sizes are valid.
			items = new ArrayList<Item>();
		}
	}

	public void loadImage(Uri uri) {
		Bitmap bmp = ImageUtils.loadBitmap(getContext(), uri);
		loadImage(bmp);
	}

	public CanvasView(Context context) {
		super(context);
		initialize();
	}
	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	public CanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		m_framePaint = new Paint();
		m_framePaint.setColor(Color.GREEN);
		m_framePaint.setStyle(Paint.Style.STROKE);
		m_framePaint.setStrokeWidth(2);

		// Example: at density 2 the 25 dp button is 50 px, so a 100 px wide cross is scaled by
		// 0.5.
		deleteButtonSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, C_deleteButtonSize, getResources().getDisplayMetrics());

		deleteButtonImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.cross);

		deleteButtonMatrix = new Matrix();
		final float scale = deleteButtonSize / deleteButtonImage.getWidth();

		deleteButtonMatrix.setScale(scale, scale);
	}

	private float rectCenterX(RectF rect) {
		return rect.left + (rect.width() / 2);
	}
	private float rectCenterY(RectF rect) {
		return rect.top + (rect.height() / 2);
	}

	/**
	 * A button-sized square centred on the top-left corner: for a corner at (100, 200) and size 50
	 * it is (75, 175, 125, 225).
	 */
	private RectF getDeleteButtonBounds(RectF displayBounds) {
		RectF deleteRect = new RectF(displayBounds.left, displayBounds.top, displayBounds.left + deleteButtonSize, displayBounds.top + deleteButtonSize);
		deleteRect.offset(-deleteButtonSize / 2, -deleteButtonSize / 2);
		return deleteRect;
	}

	protected void drawItem(Canvas canvas, Item item) {
		// On screen the item matrix is applied first, then m_toScreen; when exporting the target
		// bitmap is photo-sized, so the item matrix alone is enough.
		final Matrix m = isExporting ? new Matrix(item.drawingMatrix) : concat(m_toScreen, item.drawingMatrix);

		// Opacity is kept within 0.2 to 0.8, then scaled to 0..255: 0.1 becomes 51, and 0.5
		// becomes 127 after truncation.
		float alpha = item.alpha < 0.2f ? 0.2f : item.alpha;
		alpha = alpha > 0.8f ? 0.8f : alpha;

		alpha *= 255;
		alphaPaint.setAlpha((int)alpha);

		canvas.drawBitmap(item.image, m, alphaPaint);

		if (!isExporting) {
			if (item == selectedItem) {
				canvas.drawRect(item.displayBounds, m_framePaint);

				if (deleteButtonImage != null) {
					RectF delBtnBounds = getDeleteButtonBounds(item.displayBounds);

					Matrix m1 = new Matrix();
					m1.setTranslate(delBtnBounds.left, delBtnBounds.top);
					// deleteButtonMatrix scales first, then m1 moves the button to its corner.
					m1 = concat(m1, deleteButtonMatrix);

					canvas.drawBitmap(deleteButtonImage, m1, null);
				}
			}
		}
	}

	@Override 
	protected void onDraw(Canvas canvas) {

		if (image == null || image.isRecycled())
			return;

		// Completes a setup that earlier ran before layout gave the view a size.
		if (hadLayoutProblems) {				
			measure();
		}

		if (!isExporting && m_displayBounds != null)
			canvas.clipRect(m_displayBounds);

		// An identity matrix while exporting draws the photo 1:1 into the photo-sized target.
		final Matrix matrix = isExporting ? new Matrix() : m_toScreen;

		canvas.drawBitmap(this.image, matrix, null);

		if (items != null) {
			for (Item i : items) {
				drawItem(canvas, i);
			}
		}
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) { 

		if (!isLoaded())
			return true;

		final int eventaction = event.getAction();

		final PointF mousePos = new PointF(event.getX(), event.getY());

		switch (eventaction ) {
		case MotionEvent.ACTION_DOWN: 

			if (items != null) {

				// The delete button is tested against the selection from before this touch, and
				// the item under the finger is then picked as usual.
				if (selectedItem != null) {
					final RectF btnDelete = getDeleteButtonBounds(selectedItem.displayBounds);
					if (btnDelete.contains(mousePos.x, mousePos.y)) {
						removeSelectedItemInternal();
					}
				}

				selectedItem = null;
				m_bIsMoving = false;

				// Searching from the end picks the topmost item, since later items are drawn over
				// earlier ones.
				for (int i = items.size() - 1; i >= 0; i--) {
					final Item item = items.get(i); 
					if (item.displayBounds.contains(mousePos.x, mousePos.y)) {
						selectedItem = item;
						break;
					}
				}

				if (selectedItem != null) {
					m_bIsMoving = true;
					mouseDownPos = mousePos;
					mouseDownBounds = new RectF(selectedItem.bounds);						
				}

				onSelectedItemChanged();
			}

			break;

		case MotionEvent.ACTION_UP: 
			m_bIsMoving = false;
			break;

		case MotionEvent.ACTION_MOVE:

			if (m_bIsMoving) {
				// The screen delta is converted to photo pixels: with m_scale 0.5, a 40 px finger
				// move shifts the item 80 px.
				final float offsetX = (mousePos.x - mouseDownPos.x) / m_scale;
				final float offsetY = (mousePos.y - mouseDownPos.y) / m_scale;

				RectF newBounds = new RectF(mouseDownBounds);
				newBounds.offset(offsetX, offsetY);

				selectedItem.bounds = newBounds;
				measureItem(selectedItem);
			}
			break;
		}

		invalidate();
		return true; 

	}

	/**
	 * The slider percent is the width as a share of the photo's width, at least 5. Example: a
	 * photo 2000 wide and bounds 1000 wide (old 0.5), set to 25, scale the bounds by 0.5 about
	 * their centre to 500 wide.
	 */
	public void scaleSelectedItem(float percent) {

		if (percent < 5)
			percent = 5;

		if (selectedItem != null) {
			final Matrix m = new Matrix();

			final float oldScale = selectedItem.bounds.width() / image.getWidth();
			final float newScale = percent / C_Max_Progress;

			selectedItem.scale = newScale;

			m.setScale(newScale / oldScale, newScale / oldScale, rectCenterX(selectedItem.bounds), rectCenterY(selectedItem.bounds));

			m.mapRect(selectedItem.bounds);

			measureItem(selectedItem);
			invalidate();
		}
	}

	public void setSelectedItemAlpha(float percent) {
		if (selectedItem != null) {

			float alpha = percent / C_Max_Progress;

			selectedItem.alpha = alpha;
			invalidate();
		}
	}

	public void rotateSelectedItem(float percent) {
		if (selectedItem != null) {

			// Maps 0..100 to -180..180 degrees: 50 gives 0 and 75 gives 90.
			final float degrees = (C_Max_Degrees * percent / C_Max_Progress) - (C_Max_Degrees / 2);

			selectedItem.rotate = degrees;
			measureItem(selectedItem);
			invalidate();
		}
	}

	/**
	 * Copies both inputs and returns a times b, so a point is mapped by b first, then by a.
	 */
	private Matrix concat(Matrix a, Matrix b) {
		final Matrix m = new Matrix();
		m.setConcat(new Matrix(a), new Matrix(b));
		return m;
	}

	/**
	 * Builds drawingMatrix from item bitmap pixels to photo pixels in four steps (fit to photo
	 * width, item scale, rotation, move to bounds), then stores the unrotated bounds in screen
	 * space for hit-testing.
	 */
	private void measureItem(Item item) {
		Matrix m = new Matrix();

		final RectF bounds = new RectF(item.bounds);

		// Example: a photo 2000 wide and an item bitmap 400 wide give 5; with scale 0.5 the bitmap
		// is drawn 1000 wide, matching addItem's default bounds.
		final float itemScale = (float)image.getWidth() / (float)item.image.getWidth();
		m.setScale(itemScale, itemScale);

		Matrix result = m;

		m = new Matrix();

		
		m.setScale(item.scale, item.scale);
		
		result = concat(m, result);

		m = new Matrix();
		// The pivot is the centre of the bounds in the item's local space, before the final
		// translation.
		m.setRotate(item.rotate, bounds.width() / 2, bounds.height() / 2);
		result = concat(m, result);

		m = new Matrix();
		m.setTranslate(bounds.left, bounds.top);
		result = concat(m, result);

		item.drawingMatrix = result;

		m_toScreen.mapRect(bounds);
		item.displayBounds = bounds;
	}

	private void onSelectedItemChanged() {

		if (image == null) {
			return;
		}

		final int visibility =  isItemSelected() ? View.VISIBLE : View.GONE; 

		activity.barScale.setVisibility(visibility);
		activity.barTransparency.setVisibility(visibility);

		if (selectedItem != null) {

			activity.barScale.setProgress(0);
			activity.barTransparency.setProgress(0);

			int progress = (int)(selectedItem.alpha * C_Max_Progress);	

			activity.barTransparency.setProgress(progress);

			// Bounds 1000 wide over a photo 2000 wide give 50; an alpha of 0.5 also gives 50.
			progress = (int)(((selectedItem.bounds.width() * C_Max_Progress) / drawingBounds.width()));

			activity.barScale.setProgress(progress);
		}
	}

	/**
	 * Adds a square half the photo's width, centred: a 2000x1500 photo gives a size of 1000 at
	 * (500, 250). The new item goes on top and becomes selected.
	 */
	public void addItem(int id) {
		Item item = new Item();

		item.image = BitmapFactory.decodeResource(getResources(), id);

		final float size = image.getWidth() * Item.C_Item_Scale;

		item.bounds = new RectF(0, 0, size, size);
		item.bounds.offsetTo((drawingBounds.width() - size) / 2, (drawingBounds.height() - size) / 2);
		measureItem(item);

		items.add(item);
		selectedItem = item;

		onSelectedItemChanged();
		invalidate();
	}

	/**
	 * Leaves the bars and the redraw to the caller; onTouchEvent and removeSelectedItem both do
	 * them afterwards.
	 */
	private void removeSelectedItemInternal() {
		if (selectedItem != null) {
			items.remove(selectedItem);
			clearItem(selectedItem);
			selectedItem = null;
			System.gc();
		}		
	}

	public void removeSelectedItem() {

		if (selectedItem != null) {
			removeSelectedItemInternal();

			onSelectedItemChanged();
			invalidate();
		}
	}

	public boolean isLoaded() {
		return m_IsLoaded;
	}

	/**
	 * True only while exactly one overlay exists.
	 */
	public boolean isFirstItemLoaded(){
		return m_IsLoaded && items != null && items.size() == 1;
	}

	public boolean isItemSelected() {
		return selectedItem != null;
	}

	/**
	 * RGB_565 has no alpha channel. The isExporting flag set around onDraw makes it draw in photo
	 * coordinates, without the clip, frame or delete button.
	 */
	public Bitmap exportBitmap() {
		final Bitmap target = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
		final Canvas c = new Canvas(target);

		isExporting = true;
		onDraw(c);
		isExporting = false;

		return target;	
	}
}
