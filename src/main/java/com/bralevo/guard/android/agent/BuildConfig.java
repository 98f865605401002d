package com.bralevo.guard.android.agent;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
