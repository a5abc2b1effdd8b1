package com.quabedor.nbremote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
