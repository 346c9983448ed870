package net.norvetro;

final class MarkHiddenAction implements Runnable
{
    private RunningBanner banner;

    MarkHiddenAction(RunningBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        // Marks the banner hidden and takes it off its container.
        banner.state = 4;
        banner.hideBanner();
    }
}
