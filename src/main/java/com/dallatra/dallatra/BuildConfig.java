package com.dallatra.dallatra;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
