package net.norvetro;

/**
 * BannerEventListener is class for event feedback.
 * It is called when a banner changes its status.
 */
public interface BannerEventListener
{
    /** onBannerFailed is called when the banner content can't be shown.
     * @param banner handler for a banner that has failed
     */
    void onBannerFailed(BannerHandle banner);

    /** onBannerLoaded is called when the banner is loaded.
     * @param banner handler for a banner that has loaded
     */
    void onBannerLoaded(WaitingBanner banner);

    /** onOrientationChanged is called when the banner starts and whenever the orientation changes.
     * @param landscape true if the display is wider than it is high, false otherwise
     */
    void onOrientationChanged(boolean landscape);

    /** onBannerShown is called when the banner's show animation has ended.
     * @param banner handler for a banner that is shown
     */
    void onBannerShown(BannerHandle banner);

    /** onBannerSuspended is called when the banner is suspended.
     * @param banner handler for a banner that has been suspended
     */
    void onBannerSuspended(BannerHandle banner);

    /** onBannerClosed is called when the user closes the banner with its close button.
     * @param banner handler for a banner that has been manually closed
     */
    void onBannerClosed(BannerHandle banner);

    /** onBannerExpanded is called when the user clicked a banner with fullscreen content and it
     * has been hidden, so its fullscreen content can follow.
     * @param banner handler for a banner that has been clicked
     */
    void onBannerExpanded(BannerHandle banner);

    /** onBannerOpened is called when the user clicked a banner without fullscreen content and it
     * has been hidden, so its link can be opened.
     * @param banner handler for a banner that has been clicked
     */
    void onBannerOpened(BannerHandle banner);
}
