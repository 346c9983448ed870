package net.norvetro;

/**
 * Downloaded image banner content.
 */
final class ImageContent2 extends BannerContent
{
    /**
     * The path points to a local file already downloaded.
     */
    public ImageContent2(String filePath)
    {
        super(filePath);
    }    
}
