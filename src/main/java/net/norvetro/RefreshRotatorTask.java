package net.norvetro;

/**
 * Posted when a banner is shown; at the end of its show time it hides the banner so the next one
 * follows.
 */
final class RefreshRotatorTask implements Runnable
{
    private RunningBanner banner;

    RefreshRotatorTask(RunningBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        RunningBanner.hideAndSuspend(banner);
    }
}
