package net.norvetro;

/**
 * Downloaded image banner content.
 */
final class ImageFileContent extends BannerContent
{
    /**
     * The path points to a local file already downloaded.
     */
    public ImageFileContent(String filePath)
    {
        super(filePath);
    }    
}
