package net.norvetro;

/**
 * BannerHandle is the handle of a banner bound to a layout, either waiting to be shown or shown.
 */
public interface BannerHandle
{
    /** suspend takes the banner off its layout.
     * @param persistent true to hide it at once, false to let it finish its hide animation
     * @return the suspended banner, able to bind a view again
     */
    SuspendedBanner suspend(boolean persistent);

    /** start begins loading or showing the banner. */
    void start();

    /** getBannerData returns the BannerData instance the banner was based on.
     * @return banner data
     */
    BannerData getBannerData();

    /** isVisible returns whether the banner is visible.
     * @return true if the banner is visible, false otherwise
     */
    boolean isVisible();

    /** isInteractive returns whether the banner lets other banners show beside it.
     * @return true if the banner is interactive, false otherwise
     */
    boolean isInteractive();
}
