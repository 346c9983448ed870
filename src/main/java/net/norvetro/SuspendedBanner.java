package net.norvetro;

import android.view.ViewGroup;

/**
 * SuspendedBanner marks an object that holds the data of a banner without a view.
 */
public interface SuspendedBanner
{
    /** createView binds a view to this banner.
     * @param targetLayout layout to which a view should be ultimately bound
     * @return handle of the banner bound to the layout
     */
    BannerHandle createView(ViewGroup targetLayout);

    /** isPersistent returns whether this banner was suspended persistently.
     * @return true if the banner was suspended persistently, false otherwise
     */
    boolean isPersistent();

    /** getBannerData returns the BannerData instance the banner was based on.
     * @return banner data
     */
    BannerData getBannerData();
}
