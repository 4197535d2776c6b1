package com.norrifen;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
