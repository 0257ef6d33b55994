package com.example.sjkd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
