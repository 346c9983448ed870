/*
 * Runs after the close-button hide animation: it sets state 4, removes the banner view, then
 * reports the banner as closed to the listener.
 */
package net.norvetro;

final class HideFinishedAction implements Runnable
{
    private RunningBanner banner;

    HideFinishedAction(RunningBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        banner.state = 4;
        banner.hideBanner();
        banner.eventListener.onBannerClosed(banner);
    }
}
