package com.lanravan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	public static String C_Image = "image/jpeg";
	public static String C_Html = "text/html";
	
	/**
	 * Displays dialog for sharing a file.
	 * 
	 * @param context
	 * @param title
	 * @param subject
	 * @param body
	 * @param contentType
	 * @param packageName
	 * @param fileName
	 * @param folderName
	 * @param icon
	 * @param fileUri
	 */
	public static void shareFile(Context context, String title, String subject, String body, String contentType, String packageName, String fileName, String folderName, int icon, Uri fileUri) {
		// Add additional sharing providers.
		if (fileUri != null) {
			List<Intent> customIntents = new ArrayList<Intent>();

			// Custom intent which copies the file via CopyFileActivity.
			Intent customIntent = new Intent(context, CopyFileActivity.class);
			customIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
			customIntent.putExtra(CopyFileActivity.C_FileName, fileName);
			customIntent.putExtra(CopyFileActivity.C_FolderName, folderName);

			customIntents.add(new LabeledIntent(customIntent, packageName, "Save in Gallery", icon));

			// Main sharing intent
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType(contentType);
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

			// Create chooser.
			Intent chooserIntent = Intent.createChooser(sharingIntent, title);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, customIntents.toArray(new Parcelable[] {}));

			context.startActivity(chooserIntent);
		}
	}
	
	public static void showToast(Context context, String message) {
		Toast t = Toast.makeText(context, message, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
}
