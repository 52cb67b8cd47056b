package com.talrimex.cricket;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
