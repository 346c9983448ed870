/*
 * Finishes hideAndSuspend once its hide animation ends: it sets state 4, removes the banner view,
 * then reports the banner as suspended.
 */
package net.norvetro;

final class SuspendFinishedAction implements Runnable
{
    private RunningBanner banner;

    SuspendFinishedAction(RunningBanner banner)
    {

        this.banner = banner;
    }

    @Override
    public final void run()
    {
        banner.state = 4;
        banner.hideBanner();
        banner.eventListener.onBannerSuspended(banner);
    }
}
