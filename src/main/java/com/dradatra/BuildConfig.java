package com.dradatra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
