/*
 * Contract for an object that supplies a bitmap to export and receives the saved file's Uri, which
 * ExportImageTask passes only after the JPEG is written. ExportInfo only pairs a folder name with
 * a file name.
 */
package com.lanravan.utils;

import android.graphics.Bitmap;
import android.net.Uri;

public interface IBitmapExporter {
	public class ExportInfo {
		
		private String m_folderName = null, m_fileName = null;
		
		public ExportInfo(String folderName, String fileName) {
			m_fileName = fileName;
			m_folderName = folderName;
		}
		
		public String getFolderName() {
			return m_folderName;
		}
		
		public String getFileName() {
			return m_fileName;
		}
	}
	
	public Bitmap exportBitmap();
	public void exportComplete(Uri bitmapUri);
}
