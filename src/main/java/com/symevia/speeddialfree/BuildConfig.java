package com.symevia.speeddialfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
