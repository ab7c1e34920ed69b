package com.lanrevia.tie_cn_kr_lite;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
