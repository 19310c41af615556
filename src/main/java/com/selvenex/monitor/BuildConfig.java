package com.selvenex.monitor;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
