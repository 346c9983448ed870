package net.norvetro;

final class SetStateSixTask implements Runnable
{
    private RunningBanner banner;

    SetStateSixTask(RunningBanner banner)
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
