/*
 * Background loader that ignores its parameters and returns a fixed BannerList with one chapter,
 * "dflt", and seven banners in that chapter. The banners cover all four sides, a dedicated view
 * and a ready-rotation slot, with both image and HTML content. Because load never throws,
 * DataLoadTask always reports success with this list.
 */
package net.norvetro;

import java.util.List;

final class TestDataLoadTask extends DataLoadTask
{
    public TestDataLoadTask(DataLoadListener listener)
    {
        super(listener);
    }

    @Override
    protected final Object load(Object[] params)
    {
        BannerList input = new BannerList();
        List<Chapter> chapters = input.chapters;
        chapters.add(new Chapter("dflt", "Default"));

        List<BannerData> bannerList = input.banners;
        // In each ContentPair the first value is the horizontal one, so this bottom banner has a
        // width-to-height ratio of 16 in landscape and 3.2 in portrait. Every side ratio here is
        // above zero, as SideLocation requires.
        bannerList.add(new BannerData("5", "dflt", "http://example.org",
                        2000, 1000, 5, true, new SideLocation(3, new ContentPair(16f, 3.2f)),
                        new ContentPair(new HtmlBannerData("html_tb_h.tgz.png"),
                                        new HtmlBannerData("html_tb_v.tgz.png")),
                        new ContentPair(new ImageBannerData("test_fs.png"),
                                        new ImageBannerData("test_fs.png"))));
        bannerList.add(new BannerData("6", "dflt", "http://example.org",
                        2000, 1000, 5, true, new SideLocation(4, new ContentPair(16f, 3.2f)),
                        new ContentPair(new HtmlBannerData("html_tb_h.tgz.png"),
                                        new HtmlBannerData("html_tb_v.tgz.png")),
                        null));
        // The left and right banners use ratios below 1, 0.3125 horizontally and 0.0625
        // vertically, so their content is taller than it is wide.
        bannerList.add(new BannerData("7", "dflt", "http://example.org",
                        2000, 1000, 5, true, new SideLocation(1, new ContentPair(0.3125f, 0.0625f)),
                        new ContentPair(new ImageBannerData("test_lr_h.png"),
                                        new ImageBannerData("test_lr_v.png")),
                        null));
        bannerList.add(new BannerData("3", "dflt", "http://example.org",
                        2000, 1000, 5, true, new SideLocation(3, new ContentPair(16f, 3.2f)),
                        new ContentPair(new ImageBannerData("test_tb_h.png"),
                                        new ImageBannerData("test_tb_v.png")),
                        null));
        bannerList.add(new BannerData("8", "dflt", "http://example.org",
                        2000, 1000, 5, false, new SideLocation(2, new ContentPair(0.3125f, 0.0625f)),
                        new ContentPair(new ImageBannerData("test_lr_h.png"),
                                        new ImageBannerData("test_lr_v.png")),
                        new ContentPair(new ImageBannerData("test_fs.png"),
                                        new ImageBannerData("test_fs.png"))));
        // RunningBanner looks this tag up under its container and throws BannerException when no
        // view carries it, so the host layout needs a view tagged "norvetro-banner-view" for this
        // banner to show.
        bannerList.add(new BannerData("4", "dflt", "http://example.org",
                        2000, 1000, 5, false, new DedicatedViewLocation("norvetro-banner-view", new ContentPair(16f, 3.2f)),
                        new ContentPair(new ImageBannerData("test_tb_h.png"),
                                        new ImageBannerData("test_tb_v.png")),
                        null));
        bannerList.add(new BannerData("2", "dflt", "http://example.org",
                        2000, 1000, 5, true, new ReadyRotationLocation(),
                        new ContentPair(new ImageBannerData("test_fs.png"),
                                        new ImageBannerData("test_fs.png")),
                        null));
        return input;
    }
}
