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

    /** onBannerClicked is called when the user clicks on the banner.
     * @param banner handler for a banner that has been clicked
     */
    void onBannerClicked(BannerHandle banner);

    /** onBannerSuspended is called when the banner is suspended.
     * @param banner handler for a banner that has been suspended
     */
    void onBannerSuspended(BannerHandle banner);

    /** onBannerClosed is called when the user closes the banner with its close button.
     * @param banner handler for a banner that has been manually closed
     */
    void onBannerClosed(BannerHandle banner);

    /** onBannerExpired is called when the banner has been dismissed and hidden.
     * @param banner handler for a banner that has expired
     */
    void onBannerExpired(BannerHandle banner);

    /** onBannerDestroyed is called when the banner should be disposed.
     * @param banner handler for a banner that is going to be removed
     */
    void onBannerDestroyed(BannerHandle banner);
}
