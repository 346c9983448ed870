package net.norvetro;

/**
 * Holds one banner's settings. Instances are immutable once built.
 */
final class BannerData {
    public final String key;
    public final String name;
    public final String description;
    public final long displayTime;
    public final long repeatTime;
    public final int priority;
    public final boolean blocking;
    public final LocationData type;
    public final ContentPair content;
    public final ContentPair fullscreenContent;

    public BannerData(String key, String name, String description, long displayTime, long repeatTime, int priority, boolean blocking, LocationData type, ContentPair content, ContentPair fullscreenContent) {
        this.key = key;
        this.name = name;
        this.description = description;
        this.displayTime = displayTime;
        this.repeatTime = repeatTime;
        this.priority = priority;
        this.blocking = blocking;
        this.type = type;
        this.content = content;
        this.fullscreenContent = fullscreenContent;
    }

    @Override
    public final boolean equals(Object o) {
        // Two banners count as equal when their keys match. hashCode is not overridden, so
        // hash-based collections do not treat them as equal.
        return o instanceof BannerData ? ((BannerData)o).key.equals(this.key) : false;
    }

}
