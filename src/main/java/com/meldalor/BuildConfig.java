package com.meldalor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
