package com.seltatro.xiancaoyuan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
