package cntv.mbdd.news;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
