package com.telnovio.infofutbol;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
