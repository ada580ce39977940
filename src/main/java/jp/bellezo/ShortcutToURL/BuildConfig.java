package jp.bellezo.ShortcutToURL;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
