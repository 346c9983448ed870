package net.norvetro;

/**
 * Posted when a banner is shown; at the end of its show time it hides the banner so the next one
 * follows.
 */
final class ShowTimeOverTask implements Runnable
{
    private RunningBanner banner;

    ShowTimeOverTask(RunningBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        RunningBanner.hideAndSuspend(banner);
    }
}
