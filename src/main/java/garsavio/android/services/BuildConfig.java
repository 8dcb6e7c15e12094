package garsavio.android.services;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
