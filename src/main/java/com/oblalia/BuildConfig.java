package com.oblalia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
