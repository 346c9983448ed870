/*
 * Shows the items of one ParadeDay as swipeable article pages, each with title, date, air time, an
 * optional picture and an HTML description with clickable links. setParadeDay replaces the adapter
 * for a new day, and setCurrentParadeItem jumps to an item without animation. The adapter outlives
 * the view: onCreateView attaches any adapter that is already stored, and onDestroyView drops the
 * pager reference. Calls made while no view exists therefore only store the adapter. Date formats
 * and the large placeholder image are static and are created on the first attach.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.tvcenter.domain.ParadeDay;
import ru.solnonix.tvcenter.domain.ParadeItem;

public class ParadePagerFragment extends SherlockFragment
{
	private static final String TAG = "TVC-ParadePagerFragment";
	
    private static SimpleDateFormat sDateFormat;
    private static SimpleDateFormat sTimeFormat;
    private static Bitmap sNoImageLargeBitmap;

    private ViewPager mViewPager = null;
    /**
     * Kept apart from the view so that a day set before the view exists, or while it is destroyed,
     * is shown when the view is next created.
     */
    private ParadePagerAdapter mAdapter;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (sDateFormat == null)
            sDateFormat = StaticUtils.getDateFormat(activity, "EEEE, d MMMM");
        if (sTimeFormat == null)
            sTimeFormat = StaticUtils.getDateFormat(activity, "HH:mm");
        if (sNoImageLargeBitmap == null)
            sNoImageLargeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage_large);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View res = inflater.inflate(R.layout.parade_fpager, container, false);
        mViewPager = (ViewPager)res.findViewById(R.id.pager);
        // Re-attaches a day that was set while no view existed.
        if (mAdapter != null)
            mViewPager.setAdapter(mAdapter);

        return res;
    }

    @Override
    public void onDestroyView()
    {
        // Cleared so the setters stop touching a pager that has been detached.
        mViewPager = null;
        super.onDestroyView();
    }

    public void setParadeDay(ParadeDay paradeDay)
    {
        mAdapter = new ParadePagerAdapter(paradeDay);
        if (mViewPager != null)
            mViewPager.setAdapter(mAdapter);
    }

    public void setCurrentParadeItem(ParadeItem item)
    {
        // An item missing from the day yields -1, which ViewPager clamps to the first page.
        if (mViewPager != null && mAdapter != null)
            mViewPager.setCurrentItem(mAdapter.getItemPosition(item), false);
    }

    private class ParadePagerAdapter extends PagerAdapter
    {
        private final ParadeDay mDay;

        public ParadePagerAdapter(ParadeDay day)
        {
            if (day == null)
                throw new IllegalArgumentException("Argument 'day' must not be null");
            mDay = day;
        }

        @Override
        public int getItemPosition(Object item) {
            // ViewPager also calls this when the adapter's data changes; in that case -1 for an
            // unknown object equals PagerAdapter.POSITION_UNCHANGED.
            return mDay != null && mDay.items != null ? mDay.items.indexOf(item) : -1;
        }

        @Override
        public int getCount() { return mDay != null && mDay.items != null  ? mDay.items.size() : 0; }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are matched to their ParadeItem through the view tag set in instantiateItem.
            return o != null && o.equals(view.getTag());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ParadeItem item = mDay.items.get(position);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.parade_fpager_page, container, false);
            view.setTag(item);

            TextView txtParadeArticleTitle = (TextView)view.findViewById(R.id.txtTitle);
            ImageView imgParadeArticlePicture = (ImageView)view.findViewById(R.id.imgPicture);
            TextView txtParadeArticleBody = (TextView)view.findViewById(R.id.txtBody);
            TextView txtParadeArticleTime = (TextView)view.findViewById(R.id.txtTime);
            TextView txtParadeArticleDate = (TextView)view.findViewById(R.id.txtDate);

            txtParadeArticleTitle.setText(item.title);
            txtParadeArticleDate.setText(sDateFormat.format(new Date(mDay.day)));
            txtParadeArticleTime.setText(sTimeFormat.format(new Date(item.airTime.time)));
            // Items without a picture URL hide the image view entirely instead of showing a
            // placeholder.
            if (item.pictureUrl == null)
                imgParadeArticlePicture.setVisibility(View.GONE);
            else
            {
                imgParadeArticlePicture.setVisibility(View.VISIBLE);
                // The picture loads asynchronously through the standalone bitmap cache, with the
                // large placeholder as fallback.
                new SetImageViewSrcAsyncTask(imgParadeArticlePicture,
											 item.pictureUrl,
											 ApplicationCacheHelper.getStandaloneBitmapCacheAccessor(getActivity()),
											 sNoImageLargeBitmap).execute();
            }
            txtParadeArticleBody.setText(Html.fromHtml(item.description));
            // Without this movement method, links rendered from the HTML would not respond to
            // taps.
            txtParadeArticleBody.setMovementMethod(LinkMovementMethod.getInstance());

            container.addView(view, 0);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The page view is found by the ParadeItem tag, and its images are cleared before
            // removal.
            View v = container.findViewWithTag(object);
            if (v != null)
            {
                StaticUtils.clearImageViews(v);
                container.removeView(v);
            }
        }
    }

}
