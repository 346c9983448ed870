/*
 * Immutable holder for one banner's settings and content, whose equality is decided by key alone.
 */
package net.norvetro;

final class BannerData {
    public final String key;
    public final String chapter;
    public final String url;
    public final long displayTime;
    public final long waitTime;
    public final int count;
    public final boolean blocking;
    public final LocationData type;
    public final ContentPair content;
    public final ContentPair fullscreenContent;

    public BannerData(String key, String chapter, String url, long displayTime, long waitTime, int count, boolean blocking, LocationData type, ContentPair content, ContentPair fullscreenContent) {
        this.key = key;
        this.chapter = chapter;
        this.url = url;
        this.displayTime = displayTime;
        this.waitTime = waitTime;
        this.count = count;
        this.blocking = blocking;
        this.type = type;
        this.content = content;
        this.fullscreenContent = fullscreenContent;
    }

    @Override
    public final boolean equals(Object o) {
        // Only key is compared, so two BannerData with the same key but different content, times
        // or location are equal; any object that is not a BannerData, including null, gives false.
        return o instanceof BannerData ? ((BannerData)o).key.equals(this.key) : false;
    }

}
