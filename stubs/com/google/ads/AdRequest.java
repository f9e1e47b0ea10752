// Stand-in for the ad SDK (com.google.ads): ad services are not rebuilt here.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
