package com.TorvaLor.PhotoToCaricatureEffect;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
