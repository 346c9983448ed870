package net.norvetro;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded chapters and banners, in two lists created empty; they are final, so only their
 * contents change.
 */
final class BannerList {
    public final List chapters = new ArrayList();
    public final List banners = new ArrayList();

    public BannerList() {
    }
}
