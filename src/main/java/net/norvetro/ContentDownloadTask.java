package net.norvetro;

import android.content.Context;

import java.io.IOException;

/**
 * ContentDownloadTask downloads banner content for both orientations.
 */
final class ContentDownloadTask extends DataLoadTask
{
    private final Context context;
    private final ContentPair contentDownloaders;

    /**
     * Sets up a new content downloading task.
     * @param context current context
     * @param contentDownloaders content downloaders to download from
     * @param listener listener notified when content is ready
     */
    public ContentDownloadTask(Context context,
                                      ContentPair contentDownloaders,
                                      DataLoadListener listener)
    {
        super(listener);
        //noinspection ConstantConditions
        if (context == null)
            throw new IllegalArgumentException("Argument 'context' must not be null");
        this.context = context;

        // Both orientations need a loader, since load calls each of them.
        if (contentDownloaders == null || contentDownloaders.horizontal == null || contentDownloaders.vertical == null)
            throw new IllegalArgumentException("Argument 'contentDownloaders' must not be null");
        this.contentDownloaders = contentDownloaders;
    }


    // Implementation of abstract methods

    @Override
    protected final Object load(Object[] params) throws IOException
    {
        // Only the first parameter is used; it holds the content data for both orientations.
        ContentPair[] contentData = (ContentPair[]) params;
        // The downloads run one after another on the background thread. A failure in either one
        // fails the whole task.
        BannerContent horizontalContent = ((BannerLoader) contentDownloaders.horizontal).load(context, (ContentData) contentData[0].horizontal);
        BannerContent verticalContent = ((BannerLoader) contentDownloaders.vertical).load(context, (ContentData) contentData[0].vertical);
        return new ContentPair(horizontalContent, verticalContent);
    }
}
