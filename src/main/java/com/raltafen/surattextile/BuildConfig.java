package com.raltafen.surattextile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
