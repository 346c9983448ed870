/*
 * Shows the parade schedule as one pager page per day, each page a list of that day's items with
 * air time, title and preview image, under a title indicator that shows the page dates. setData
 * installs a fresh pager adapter over the given days and runs batchUpdateView. batchUpdateView
 * finds the current day, moves the pager to it, passes the selected day to the ParadePagerFragment
 * in the same activity, and moves both that fragment and the day's list to the current item.
 * Selecting a page through the indicator and starting the fragment run the same update with
 * different flags. Tapping a list item hands it to the host ParadeActivity.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.tvcenter.domain.ParadeDay;
import ru.solnonix.tvcenter.domain.ParadeItem;

public class ParadeListFragment extends SherlockFragment
{
    private static final String TAG = "TVC-ParadeListFragment";

    private static final SimpleDateFormat sTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Created lazily in onAttach because StaticUtils.getDateFormat needs the activity; once set,
     * it is shared by every instance of this fragment.
     */
    private static SimpleDateFormat sPageTitleDateFormat;
    private static Bitmap sNoImageBitmap;

    private final Handler mHandler = new Handler();
    private ParadeActivity mActivity;
    private ViewPager mPagerDays;
    private TitlePageIndicator mPagerDatesIndicator;
    private List<ParadeDay> mDays;
    /**
     * Re-entrancy guard: setCurrentItem inside batchUpdateView fires the page-selected listener,
     * which calls batchUpdateView again, and that nested call must return at once.
     */
    private boolean mIsUpdatingView = false;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (sPageTitleDateFormat == null)
            sPageTitleDateFormat = StaticUtils.getDateFormat(activity, "EEE d.M");
        if (sNoImageBitmap == null)
            sNoImageBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage);

        // The host must be a ParadeActivity; any other activity fails this cast.
        mActivity = (ParadeActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View res = inflater.inflate(R.layout.parade_flist, container, false);

        mPagerDatesIndicator = (TitlePageIndicator)res.findViewById(R.id.piDays);
        mPagerDays = (ViewPager)res.findViewById(R.id.pagDays);

        // The listener is set on the indicator, not the pager, because setViewPager later makes
        // the indicator the pager's listener and it forwards page events here.
        mPagerDatesIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageSelected(int position) {
                // A page the user selects is pushed to the article pager without jumping back to
                // today.
                batchUpdateView(false, true, true);
            }
        });

        return res;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Returns without effect until setData has supplied days; afterwards each start jumps back
        // to the current day without forcing a refresh when the page is unchanged.
        batchUpdateView(true, false, true);
    }

    /**
     * False both before any data arrives and for an empty list.
     */
    public boolean hasData() { return mDays != null && mDays.size() > 0; }

    /**
     * Must only be called after onCreateView, since the pager and indicator are used without null
     * checks.
     */
    public void setData(List<ParadeDay> days)
    {
        mDays = days;
        mPagerDays.setAdapter(new DaysPagerAdapter());
        mPagerDatesIndicator.setViewPager(mPagerDays);

        // The redraw is posted to run after the current main-thread work, so the indicator
        // repaints its titles for the new adapter.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPagerDatesIndicator.invalidate();
            }
        });
        batchUpdateView(true, true, true);
    }

    /**
     * switchToToday moves the pager to the current day, forceUpdatePagerAdapter re-sends the
     * selected day to the article pager, and scrollToCurrentTime selects the current item there
     * and in the day's list.
     */
    private void batchUpdateView(boolean switchToToday, boolean forceUpdatePagerAdapter, boolean scrollToCurrentTime)
    {
        if (mIsUpdatingView || mDays == null || mDays.size() == 0)
            return;
        mIsUpdatingView = true;

        // The article pager fragment must exist in the activity layout under this id, because it
        // is used without a null check.
        ParadePagerFragment fragPager = (ParadePagerFragment)mActivity.getSupportFragmentManager().findFragmentById(R.id.fragPager);

        // Go to today in case of fresh data being loaded
        long now = new Date().getTime();
        ParadeDay todayDay = null;
        // Today is the first day with items whose last item airs after now; e.g. if yesterday's
        // last item aired at 23:00 and today's last airs at 23:30 with the time now 15:00, today
        // is chosen.
        for (ParadeDay day : mDays)
            if (!day.items.isEmpty() && day.items.get(day.items.size() - 1).airTime.time > now)
            {
                todayDay = day;
                break;
            }
        int todayIndex = mDays.indexOf(todayDay);
        // When every day has already ended, indexOf(null) gives -1 and the last day is used.
        int page = todayIndex == -1 ? mDays.size() - 1 : todayIndex;

        // Check if need to update view
        if (switchToToday && mPagerDays.getCurrentItem() != page)
        {
            mPagerDays.setCurrentItem(page);
            // setCurrentItem triggers onPageSelected, but the guard makes that call a no-op, so
            // the day has to be pushed here.
            fragPager.setParadeDay(mDays.get(mPagerDays.getCurrentItem()));
        }
        else if (forceUpdatePagerAdapter)
            fragPager.setParadeDay(mDays.get(mPagerDays.getCurrentItem()));

        // Scroll to current high-order item in current day item list
        ParadeDay curDay = mDays.get(mPagerDays.getCurrentItem());
        if (curDay.items.size() > 0 && scrollToCurrentTime)
        {
            ParadeItem curItem = null;
            if (curDay.equals(todayDay))
            {
                // Keeps the last item in list order that has already started, or the first item if
                // none has: for items at 10:00, 12:00 and 14:00 with the time now 13:00, the 12:00
                // item is chosen.
                for (ParadeItem item : curDay.items)
                    if (curItem == null || item.airTime.time < now)
                        curItem = item;
            }
            else
                curItem = curDay.items.get(0);

            fragPager.setCurrentParadeItem(curItem);

            // Each page view is tagged with its ParadeDay; if that page has not been created yet,
            // only the article pager is moved.
            View curPageView = mPagerDays.findViewWithTag(curDay);
            if (curPageView != null)
                ((ListView)curPageView.findViewById(R.id.lstDay)).setSelection(curDay.items.indexOf(curItem));
        }

        mIsUpdatingView = false;
    }

    /**
     * Uses each ParadeDay itself as the page key, and finds page views by the matching tag.
     */
    private class DaysPagerAdapter extends PagerAdapter
    {
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.parade_flist_dayspage, container, false);

            ParadeDay day = mDays.get(position);
            view.setTag(day);

            DayItemListAdapter listAdapter = new DayItemListAdapter(day);
            ListView lstParadeItems = (ListView)view.findViewById(R.id.lstDay);
            lstParadeItems.setAdapter(listAdapter);
            lstParadeItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
                    mActivity.openParadeItem((ParadeItem) listView.getAdapter().getItem(position));
                }
            });

            container.addView(view, 0);
            return day;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The view is found by its tag, and its image views are cleared before it is detached.
            View v = container.findViewWithTag(object);
            if (v != null)
            {
                StaticUtils.clearImageViews(v);
                container.removeView(v);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The day field is used as a millisecond timestamp.
            return sPageTitleDateFormat.format(new Date(mDays.get(position).day));
        }

        @Override
        public int getCount() { return mDays == null ? 0 : mDays.size(); }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o != null && o.equals(view.getTag());
        }
    }

    private class DayItemListAdapter extends BaseAdapter
    {
        private final ParadeDay mDay;

        public DayItemListAdapter(ParadeDay day)
        {
            if (day == null)
                throw new IllegalArgumentException("Argument 'day' must not be null");
            mDay = day;
        }

        @Override
        public int getCount() { return mDay.items.size(); }

        @Override
        public Object getItem(int position) { return mDay.items.get(position); }

        /**
         * Position doubles as the item id, since the list is fixed for this adapter.
         */
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;

            // Recycled rows are reused; only the content below is rebound.
            if (view == null)
            {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.parade_flist_dayspage_listitem, parent, false);
            }

            ParadeItem item = mDay.items.get(position);
            view.setTag(item);

            ImageView imgParadePreview = (ImageView)view.findViewById(R.id.imgPreview);
            TextView txtParadeTime = (TextView)view.findViewById(R.id.txtTime);
            TextView txtParadeTitle = (TextView)view.findViewById(R.id.txtTitle);

            txtParadeTime.setText(sTimeFormat.format(new Date(item.airTime.time)));
            txtParadeTitle.setText(item.title);

            // Every bind starts a new image load through the list bitmap cache, and the shared
            // placeholder is used when there is no image.
            new SetImageViewSrcAsyncTask(imgParadePreview,
										 item.previewUrl,
										 ApplicationCacheHelper.getListBitmapCacheAccessor(getActivity()),
										 sNoImageBitmap).execute();

            return view;
        }

    }

}
