package com.valdabex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
