package net.norvetro;

/**
 * Implemented by BannerRotator, whose stop() schedules a store update.
 */
public interface Stoppable {
    void stop();
}
