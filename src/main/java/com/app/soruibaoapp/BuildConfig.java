package com.app.soruibaoapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
