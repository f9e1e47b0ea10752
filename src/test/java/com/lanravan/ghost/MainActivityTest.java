/*
 * Drives MainActivity under Robolectric through each user flow: opening a photo from the gallery
 * or camera, adding, dragging, fading, scaling, rotating and deleting ghosts, sharing, saving into
 * the public pictures folder through CopyFileActivity, and banner reloads. Every test calls
 * start() first, then uses helpers that feed pick results, touch events and strip taps into the
 * activity. Photo loading and share saving finish later on the main looper, so idleUntil keeps
 * idling it until a visible sign appears, such as btnOpen becoming enabled. Picture checks go
 * through a Drawn canvas that records each drawBitmap call in order.
 */
package com.lanravan.ghost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.lanravan.utils.CopyFileActivity;
import com.lanravan.utils.ImageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The app's jobs, run as a phone runs them: MainActivity started by Robolectric, fed the user's
 * taps, picks and drags. Robolectric draws no pixels, so the canvas is read back through what it
 * draws (bitmaps, matrices, paints) and the activity through its views, intents and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so the banner test can drive the activity through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * ImageUtils.Size is static and shared by every test in the JVM, so it is reset to C_Size
	 * after each one. Without this, the 1000-pixel limit set by the large-photo test would shrink
	 * photos in later tests.
	 */
	@After
	public void restoreSize() {
		ImageUtils.Size = ImageUtils.C_Size;
	}

	/**
	 * setup() takes the activity through create, start and resume, so the photo list dialog is
	 * already showing when this returns.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Polls up to 1000 times with 10 ms sleeps, about ten seconds in all, idling the main looper
	 * each round so posted results get delivered. If the condition is still false after that, the
	 * final assertion fails the test.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Writes an all-black JPEG of the given size with ImageIO into the activity's cache dir, ready
	 * to be handed back as a picked file.
	 */
	private File jpeg(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".jpg", activity.getCacheDir());
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Chooses a source in the open photo list and returns what its picker started. */
	private Intent choose(String source) {
		// The item is found by its label rather than a fixed index, because the list gains "From
		// camera" in front of "From gallery" when the device has a camera.
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		list.clickOnItem(Arrays.asList(list.getItems()).indexOf(source));
		// The started-for-result intent is returned because receiveResult needs that exact request
		// to route the reply.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private void openPhoto(File file) throws Exception {
		// Answers a gallery pick with the file's Uri, then waits for btnOpen to be enabled again,
		// which is the sign that loading has finished.
		shadowOf(activity).receiveResult(choose("From gallery"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idleUntil(() -> activity.btnOpen.isEnabled());
		draw();
	}

	/** What the canvas draws: the photo, then each ghost, then the selected one's cross. */
	private static class Drawn extends Canvas {
		/**
		 * The three lists are parallel and indexed by call order: 0 is the photo, then one entry
		 * per ghost, then the cross if a ghost is selected.
		 */
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		final List<Matrix> matrices = new ArrayList<Matrix>();
		final List<Paint> paints = new ArrayList<Paint>();

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			bitmaps.add(bitmap);
			// Copies are stored so that later changes to the caller's matrix or paint cannot alter
			// what was recorded.
			matrices.add(new Matrix(matrix));
			paints.add(paint == null ? null : new Paint(paint));
		}

		/** Where the i-th bitmap lands on the screen. */
		RectF rect(int i) {
			// Example: a 40×40 bitmap under a matrix that scales by 2 and then moves by 10 maps to
			// left 10, right 90.
			RectF r = new RectF(0, 0, bitmaps.get(i).getWidth(), bitmaps.get(i).getHeight());
			matrices.get(i).mapRect(r);
			return r;
		}
	}

	private Drawn draw() {
		Drawn canvas = new Drawn();
		activity.view.draw(canvas);
		return canvas;
	}

	/**
	 * downTime and eventTime are both 0 and metaState is 0, so the view sees only the action and
	 * the position.
	 */
	private void touch(int action, float x, float y) {
		activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A tap with no movement between down and up.
	 */
	private void press(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void addGhost(int position) {
		Gallery strip = (Gallery) activity.findViewById(R.id.gallery);
		// Passes a null view and uses the position as the id too. Position 2 is the third strip
		// entry, drawn from R.drawable.ghost_3.
		strip.performItemClick(null, position, position);
	}

	/** A ghost just added to a 100×60 photo: half its width, centred. */
	private RectF centredGhost() {
		// The photo fills the view's width and is centred vertically. A new ghost covers 25..75
		// across and 5..55 down in photo units. Example: with a 400×400 view, scale is 4, the
		// photo is 240 tall, top is 80, and the ghost maps to 100,100,300,300.
		float scale = activity.view.getWidth() / 100f;
		float top = (activity.view.getHeight() - 60 * scale) / 2;
		return new RectF(25 * scale, 5 * scale + top, 75 * scale, 55 * scale + top);
	}

	private void assertPhotoSize(int width, int height) {
		Bitmap photo = draw().bitmaps.get(0);
		assertEquals(width, photo.getWidth());
		assertEquals(height, photo.getHeight());
	}

	/**
	 * All four edges are compared with a 0.01 px tolerance to allow for float rounding in matrix
	 * mapping.
	 */
	private static void assertRect(RectF expected, RectF actual) {
		assertArrayEquals(new float[] { expected.left, expected.top, expected.right, expected.bottom },
				new float[] { actual.left, actual.top, actual.right, actual.bottom }, 0.01f);
	}

	private void clickShare() {
		// Drains any started activities already recorded, so the next one seen comes from this
		// click.
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
		activity.btnShare.performClick();
	}

	private Intent share() throws InterruptedException {
		// Saving happens off the click, so this waits until an activity start has been recorded
		// before taking it.
		clickShare();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsPhotoListWithShareOff() {
		start();
		// With no camera feature set, only the gallery item is offered.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.isShowing());
		assertEquals("Select photo:", shadowOf(list).getTitle());
		assertArrayEquals(new CharSequence[] { "From gallery" }, shadowOf(list).getItems());
		assertFalse(activity.btnShare.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlSplash).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pnlView).getVisibility());
		System.out.println("MainActivity is up: " + shadowOf(list).getTitle() + " " + Arrays.toString(shadowOf(list).getItems()));
	}

	@Test
	public void galleryPickOpensPhoto() throws Exception {
		start();
		Intent request = choose("From gallery");
		// The gallery request wraps a GET_CONTENT intent in its EXTRA_INTENT extra, so the
		// activity itself starts a chooser.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(100, 60))));
		idleUntil(() -> activity.btnOpen.isEnabled());

		assertEquals(View.GONE, activity.findViewById(R.id.pnlSplash).getVisibility());
		assertTrue(activity.btnShare.isEnabled());
		assertEquals("Tap a ghost below to put it on the photo", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.view.getWidth() > 0 && activity.view.getHeight() > 0);
		assertPhotoSize(100, 60);
	}

	@Test
	public void largePhotoOpensAtMostSizePixelsKeepingAspect() throws Exception {
		start();
		// Size caps the pixel count. 100×60 is 6000 pixels, so the loaded bitmap must shrink below
		// 1000; for example, 40×24 (960 pixels, ratio 1.667) would pass both checks.
		ImageUtils.Size = 1000;
		openPhoto(jpeg(100, 60));
		Bitmap photo = draw().bitmaps.get(0);
		assertTrue(photo.getWidth() * photo.getHeight() <= 1000);
		assertEquals(100 / 60f, photo.getWidth() / (float) photo.getHeight(), 0.05f);
	}

	@Test
	public void exifOrientationTurnsPhotoUpright() throws Exception {
		start();
		File file = jpeg(40, 20);
		ExifInterface exif = new ExifInterface(file.getPath());
		// ROTATE_90 swaps the sides, so a 40×20 file has to open as 20×40.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		openPhoto(file);
		assertPhotoSize(20, 40);
	}

	@Test
	public void cancelledOrEmptyPickChangesNothing() throws Exception {
		start();
		// Sends one cancelled result that carries data, and one OK result with no data; neither
		// may load anything.
		shadowOf(activity).receiveResult(choose("From gallery"), Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(jpeg(10, 10))));
		shadowOf(activity).receiveResult(choose("From gallery"), Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.view.isLoaded());
		assertFalse(activity.btnShare.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlSplash).getVisibility());
	}

	@Test
	public void cameraIsOfferedWhereThereIsOneAndItsPictureOpens() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		start();
		assertArrayEquals(new CharSequence[] { "From camera", "From gallery" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		Intent request = choose("From camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The camera reply carries a bitmap in the "data" extra instead of a Uri, and that bitmap
		// is opened at its own 40×30 size.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		idleUntil(() -> activity.btnOpen.isEnabled());

		assertTrue(activity.btnShare.isEnabled());
		assertPhotoSize(40, 30);
	}

	@Test
	public void openButtonAndSplashShowTheListAgain() {
		start();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Each click builds a new dialog, so a different dialog object proves the list was shown
		// again.
		activity.btnOpen.performClick();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		activity.findViewById(R.id.pnlSplash).performClick();
		assertNotSame(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void listDoesNotOpenWhileLoading() throws Exception {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, which holds the load in progress until the
		// test runs it by hand.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		start();
		shadowOf(activity).receiveResult(choose("From gallery"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(10, 10))));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.pnlSplash).performClick();
		// Calls onClick directly rather than performClick, so the activity's own check against
		// opening during a load is what gets tested.
		activity.onClick(activity.btnOpen);
		assertSame(list, ShadowAlertDialog.getLatestAlertDialog());

		// Running the held load and idling the looper finishes it, after which the open button
		// works again.
		loads.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		activity.btnOpen.performClick();
		assertNotSame(list, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void stripTapAddsGhostCentredAndSelected() throws Exception {
		start();
		openPhoto(jpeg(100, 60));
		addGhost(2);

		Drawn drawn = draw();
		assertEquals(R.drawable.ghost_3, shadowOf(drawn.bitmaps.get(1)).getCreatedFromResId());
		assertRect(centredGhost(), drawn.rect(1));
		// Three bitmaps means photo, ghost and the selection cross; the scale slider starts at 50.
		assertEquals(3, drawn.bitmaps.size());
		assertEquals(View.VISIBLE, activity.barScale.getVisibility());
		assertEquals(View.VISIBLE, activity.barTransparency.getVisibility());
		assertEquals(50, activity.barScale.getProgress());
		assertEquals("Drag the ghost to move it, use the sliders to fade and scale it", ShadowToast.getTextOfLatestToast());

		int toasts = ShadowToast.shownToastCount();
		// Pressing the top-left corner of the new ghost hits its cross and deletes it. Adding
		// another ghost then draws three bitmaps again and shows no new hint toast.
		press(centredGhost().left, centredGhost().top);
		addGhost(0);
		assertEquals(3, draw().bitmaps.size());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void dragMovesGhostAndPressBesideDeselects() throws Exception {
		start();
		openPhoto(jpeg(100, 60));
		addGhost(0);
		// A press on a spot outside the ghost deselects it, which hides the sliders.
		press(1, 1);
		assertEquals(View.GONE, activity.barScale.getVisibility());

		RectF ghost = centredGhost();
		// A drag that starts on the ghost selects it and moves it by the same 30,10 offset as the
		// pointer.
		touch(MotionEvent.ACTION_DOWN, ghost.centerX(), ghost.centerY());
		touch(MotionEvent.ACTION_MOVE, ghost.centerX() + 30, ghost.centerY() + 10);
		touch(MotionEvent.ACTION_UP, ghost.centerX() + 30, ghost.centerY() + 10);
		assertEquals(View.VISIBLE, activity.barScale.getVisibility());
		ghost.offset(30, 10);
		assertRect(ghost, draw().rect(1));

		// A press just past the ghost's right edge deselects it; with no cross drawn, only two
		// bitmaps remain.
		press(ghost.right + 1, ghost.centerY());
		assertEquals(View.GONE, activity.barScale.getVisibility());
		assertEquals(2, draw().bitmaps.size());

		touch(MotionEvent.ACTION_DOWN, ghost.centerX(), ghost.centerY());
		touch(MotionEvent.ACTION_CANCEL, ghost.centerX(), ghost.centerY());
		// DOWN then CANCEL ends the gesture, and a later drag that starts away from any ghost must
		// leave the ghost where it is.
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		touch(MotionEvent.ACTION_MOVE, 20, 20);
		assertRect(ghost, draw().rect(1));
	}

	@Test
	public void crossDeletesSelectedGhost() throws Exception {
		start();
		openPhoto(jpeg(100, 60));
		addGhost(0);
		RectF ghost = centredGhost();
		// The cross sits on the ghost's top-left corner. After it is pressed, only the photo is
		// drawn, and pressing where the ghost stood selects nothing.
		press(ghost.left, ghost.top);

		assertEquals(1, draw().bitmaps.size());
		assertEquals(View.GONE, activity.barScale.getVisibility());
		press(ghost.centerX(), ghost.centerY());
		assertEquals(View.GONE, activity.barScale.getVisibility());
	}

	@Test
	public void slidersFadeAndScaleOnlyWhenDraggedByUser() throws Exception {
		start();
		openPhoto(jpeg(100, 60));
		addGhost(0);
		RectF ghost = centredGhost();
		// At the starting transparency the ghost is drawn with alpha 127.
		assertEquals(127, draw().paints.get(1).getAlpha());

		activity.onProgressChanged(activity.barTransparency, 30, true);
		activity.onProgressChanged(activity.barScale, 20, true);
		// setProgress reports fromUser as false, so these 90s must change nothing. Only the two
		// onProgressChanged calls above take effect: transparency 30 gives alpha 76, and scale 20
		// gives 0.4 of the start width, since the start value is 50, keeping the centre.
		activity.barTransparency.setProgress(90);
		activity.barScale.setProgress(90);
		Drawn drawn = draw();
		assertEquals(76, drawn.paints.get(1).getAlpha());
		assertEquals(ghost.width() * 0.4f, drawn.rect(1).width(), 0.01f);
		assertEquals(ghost.centerX(), drawn.rect(1).centerX(), 0.01f);

		press(1, 1);
		// Reselecting the ghost moves the sliders back to its own values; scale may be off by one
		// from rounding.
		press(ghost.centerX(), ghost.centerY());
		assertEquals(30, activity.barTransparency.getProgress());
		assertEquals(20, activity.barScale.getProgress(), 1);

		// The ends of the ranges: transparency 100 gives alpha 204, and scale 1 still gives 0.1 of
		// the start width.
		activity.onProgressChanged(activity.barTransparency, 100, true);
		activity.onProgressChanged(activity.barScale, 1, true);
		drawn = draw();
		assertEquals(204, drawn.paints.get(1).getAlpha());
		assertEquals(ghost.width() * 0.1f, drawn.rect(1).width(), 0.01f);

		// The test pins that a turn of 75 leaves the ghost's matrix with zero x-scale and a
		// positive y-skew.
		activity.view.rotateSelectedItem(75);
		float[] values = new float[9];
		draw().matrices.get(1).getValues(values);
		assertEquals(0, values[Matrix.MSCALE_X], 0.001f);
		assertTrue(values[Matrix.MSKEW_Y] > 0);
	}

	@Test
	public void shareSavesPictureAndOpensChooser() throws Exception {
		start();
		openPhoto(jpeg(100, 60));
		addGhost(0);
		// Sharing writes filesDir/ghost_photo.jpg at the photo's own 100×60 size and starts a
		// chooser around an image/jpeg SEND. The chooser's first initial intent points at
		// CopyFileActivity with the same stream.
		Intent chooser = share();

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("My ghost photo", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("\nGhost Photo\n") && body.endsWith("/com.lanravan.ghost"));

		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(activity.getFilesDir(), "ghost_photo.jpg").getPath(), stream.getPath());
		BufferedImage saved = ImageIO.read(new File(stream.getPath()));
		assertEquals(100, saved.getWidth());
		assertEquals(60, saved.getHeight());

		Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		Intent save = (Intent) extra[0];
		assertEquals(CopyFileActivity.class.getName(), save.getComponent().getClassName());
		assertEquals(stream, save.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void failedSaveShowsToastAndNoChooser() throws Exception {
		start();
		openPhoto(jpeg(100, 60));
		// A directory at the output path makes writing the file fail. A toast must report it, and
		// no activity may start.
		new File(activity.getFilesDir(), "ghost_photo.jpg").mkdirs();
		clickShare();
		idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed to save temp file"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void saveInGalleryCopiesPictureIntoPublicFolder() throws Exception {
		start();
		openPhoto(jpeg(100, 60));
		Intent chooser = share();
		// A copy is taken so that the later putExtra leaves the chooser's intent untouched.
		Intent save = new Intent((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]);
		File shared = new File(((Uri) save.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GhostPhoto");

		// The first run copies the shared bytes into a GhostPhoto folder, finishes itself and
		// broadcasts a media scan for the new file.
		CopyFileActivity copy = Robolectric.buildActivity(CopyFileActivity.class, save).setup().get();
		assertTrue(copy.isFinishing());
		assertEquals("Picture saved in Gallery.", ShadowToast.getTextOfLatestToast());
		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(files[0].toPath()));
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(files[0]), scan.getData());

		// A second run adds a new file instead of overwriting the first.
		Robolectric.buildActivity(CopyFileActivity.class, save).setup();
		assertEquals(2, folder.listFiles().length);

		// A source that does not exist makes the copy fail: no file is added and the failure toast
		// is shown.
		save.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shared.getParent(), "missing.jpg")));
		Robolectric.buildActivity(CopyFileActivity.class, save).setup();
		assertEquals(2, folder.listFiles().length);
		assertEquals("Failed to save the picture in Gallery.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerReloadsEvery10sUntilDestroyed() {
		start();
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.adContainer);
		assertTrue(container.getChildAt(0) instanceof AdView);

		final List<Long> loads = new ArrayList<Long>();
		// Puts a view that records the time of each loadAd call into slot 0 of activity.adView.
		activity.adView.set(0, new AdView(activity, AdSize.BANNER, "") {
			@Override
			public void loadAd(AdRequest request) {
				loads.add(SystemClock.uptimeMillis());
			}
		});
		// Thirty idle seconds give three loads exactly 10000 ms apart; after destroy, the same
		// wait must add none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(3, loads.size());
		assertEquals(10000, loads.get(1) - loads.get(0));
		assertEquals(10000, loads.get(2) - loads.get(1));

		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(3, loads.size());
	}
}
