package net.norvetro;

/**
 * BannerContent holds downloaded banner content stored at a local path.
 */
abstract class BannerContent
{
    public final String path;

    /** Builds host for the content to be hold in.
     * @param filePath local path to the banner content.
     */
    public BannerContent(String filePath)
    {
        // Local path of the content; RunningBanner checks that the file exists before it is shown.
        this.path = filePath;
    }
}
