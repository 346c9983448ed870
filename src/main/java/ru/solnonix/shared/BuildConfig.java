package ru.solnonix.shared;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
