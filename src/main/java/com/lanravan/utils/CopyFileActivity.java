package com.lanravan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the shared picture into a public pictures folder, so that the gallery shows it, and
 * closes. Has no layout of its own.
 */
public class CopyFileActivity extends Activity {
	public static final String C_FileName = "com.lanravan.utils.CopyFileActivity.FileName";
	public static final String C_FolderName = "com.lanravan.utils.CopyFileActivity.FolderName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (copyFile())
			Utils.showToast(this, "Picture saved in Gallery.");
		else
			Utils.showToast(this, "Failed to save the picture in Gallery.");

		finish();
	}

	/*
	 * Copies the stream to a new file; an earlier save is never overwritten.
	 */
	private boolean copyFile() {
		File target = null;

		try {
			Intent intent = getIntent();
			InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));

			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), intent.getStringExtra(C_FolderName));
			folder.mkdirs();

			String fileName = intent.getStringExtra(C_FileName);
			target = new File(folder, fileName + ".jpg");
			for (int i = 1; target.exists(); i++)
				target = new File(folder, fileName + "_" + i + ".jpg");

			FileOutputStream fos = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				fos.write(buffer, 0, n);
			fos.close();
			in.close();

			// Lets the media scanner add the file, so that the gallery shows it.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			if (target != null)
				target.delete();
			return false;
		}
	}
}
