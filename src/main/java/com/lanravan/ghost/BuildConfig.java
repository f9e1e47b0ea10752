package com.lanravan.ghost;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
