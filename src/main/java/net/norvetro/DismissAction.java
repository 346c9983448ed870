/*
 * Finishes a content click on a banner that has fullscreen content: it sets state 4, removes the
 * banner view, then reports the banner as expanded.
 */
package net.norvetro;

final class DismissAction implements Runnable
{
    private RunningBanner banner;

    DismissAction(RunningBanner banner)
    {
        this.banner = banner;

    }

    @Override
    public final void run()
    {
        banner.state = 4;
        banner.hideBanner();
        banner.eventListener.onBannerExpanded(banner);
    }
}
