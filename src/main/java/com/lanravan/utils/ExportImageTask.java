/*
 * Exports a bitmap to a JPEG file off the UI thread and reports the result on the UI thread.
 * onPreExecute shows an indeterminate progress dialog. doInBackground asks the source for a bitmap
 * and writes it into the app's private files directory. onPostExecute dismisses the dialog, then
 * hands the file's Uri to the source or shows a failure toast. m_savedFileUri is the only result
 * shared between the two threads, and it stays null if any step throws.
 */
package com.lanravan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

public class ExportImageTask extends AsyncTask<String, Void, Void> {

	private Context m_context = null;
	private IBitmapExporter m_source = null;

	public ProgressDialog dlgLoading;

	private String m_loadingMessage = null, m_fileName = null, m_folderName = null;
	private Uri m_savedFileUri = null;

	public ExportImageTask(Context context, IBitmapExporter source, String loadingMessage, String folderName, String fileName) {
		m_context = context;
		m_source = source;
		m_fileName = fileName;
		m_folderName = folderName;
		m_loadingMessage = loadingMessage;
	}

	@Override
	protected void onPreExecute() {
		// Reset so that a Uri left from an earlier run is never reported as this run's success.
		m_savedFileUri = null;

		dlgLoading = ProgressDialog.show(m_context, "", m_loadingMessage, true);
	}

	@Override
	protected Void doInBackground(String... params) {
		// The params are ignored; the source and file name come from the constructor.
		saveFile();
		return null;
	}

	/*
	 * Saving bitmap to file.
	 */
	private void saveFile() {
		m_savedFileUri = null;

		try {
			// Any Throwable, including an out-of-memory error while exporting or compressing, goes
			// to the catch and leaves the Uri null.
			Bitmap bmp = m_source.exportBitmap();

			FileOutputStream fos = m_context.openFileOutput(m_fileName + ".jpg", Context.MODE_WORLD_READABLE);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// The task recycles the exported bitmap, so exportBitmap should return one that
			// nothing else still draws.
			bmp.recycle();

			// openFileOutput writes into getFilesDir(), so this File names the same file: a name
			// of "card" gives files/card.jpg.
			File f = new File(m_context.getFilesDir(), m_fileName + ".jpg");
			m_savedFileUri = Uri.fromFile(f);
			System.gc();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (dlgLoading != null && dlgLoading.isShowing())
			dlgLoading.dismiss();
		dlgLoading = null;
		
		if(m_savedFileUri == null) {
			Utils.showToast(m_context, "Failed to save temp file. Please notify us about that!");
		} else
			m_source.exportComplete(m_savedFileUri);
	}
}
