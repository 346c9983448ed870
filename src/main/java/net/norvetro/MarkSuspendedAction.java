package net.norvetro;

final class MarkSuspendedAction implements Runnable
{
    private RunningBanner banner;

    MarkSuspendedAction(RunningBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        // Marks the banner suspended and takes it off its container.
        banner.state = 6;
        banner.hideBanner();
    }
}
