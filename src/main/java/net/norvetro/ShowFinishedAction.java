package net.norvetro;

import java.util.Date;

final class ShowFinishedAction implements Runnable
{
    private RunningBanner banner;

    ShowFinishedAction(RunningBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        // The show animation has ended: the banner is shown from now on for its remaining duration,
        // and the listener records the show.
        banner.state = 2;
        banner.shownAt = new Date();
        banner.postDelayed(banner.hideRunnable, banner.duration);
        banner.eventListener.onBannerShown(banner);
    }
}
