package com.tellenor.eye.scanner.lock.screen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
