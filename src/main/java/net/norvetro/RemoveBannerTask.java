/*
 * Takes a running banner view off the container it was placed in.
 */
package net.norvetro;

final class RemoveBannerTask implements Runnable
{
    private RunningBanner banner;

    RemoveBannerTask(RunningBanner banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        banner.container.removeView(banner);
    }
}
