package ru.solnonix.tvcenter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
