package com.zentano.spinzizzlead;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
