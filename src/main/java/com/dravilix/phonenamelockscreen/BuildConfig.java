package com.dravilix.phonenamelockscreen;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
