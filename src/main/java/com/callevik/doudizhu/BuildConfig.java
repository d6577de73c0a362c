package com.callevik.doudizhu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
