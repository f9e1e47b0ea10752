/*
 * Holds an icon and an image drawable id; one-id construction uses it for both.
 */
package com.lanravan.ghost;

public class ImageItem {
	
	public int imageId = 0;
	public int iconId = 0;
	
	public ImageItem(int imageId) {
		this.imageId = imageId;
		this.iconId = imageId;
	}
	
	public ImageItem(int iconId, int imageId){
		this.iconId = iconId;
		this.imageId = imageId;
	}
}
