package com.yh.infogo.app.demo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
