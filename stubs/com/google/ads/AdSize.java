// Stand-in for the ad SDK (com.google.ads): ad services are not rebuilt here.
package com.google.ads;

public class AdSize {
	/** A 320×50 dp banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
