package net.norvetro;

/**
 * Implemented by BannerRotator, whose stop() schedules a banner list update.
 */
public interface Stoppable {
    void stop();
}
