/*
 * Lists favorite articles, each row with a selection checkbox, a title, a formatted date and a
 * preview image loaded asynchronously through a bitmap cache. One adapter serves both the list and
 * the news pager, to which it hands each article wrapped in a NewsCategorizedArticle. The adapter
 * holds the selection, prunes it on each data change and reports changes to the host, which must
 * be a FavoritesActivity because the code casts to it.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.tvcenter.domain.NewsArticle;
import ru.solnonix.tvcenter.domain.NewsCategorizedArticle;

public class FavoritesListFragment extends SherlockListFragment {

    /**
     * Formats as hours:minutes followed by day.month.year.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
    /**
     * Decoded once per process on the first attach, then shared as the fallback preview image.
     */
    private static Bitmap sNoImageBitmap;
    private static final String TAG = "TVC-FavoritesListFragment";

    /**
     * Set on the list only on the first setData call; later calls refresh it through
     * notifyDataSetChanged.
     */
    private final FavoritesListAdapter mAdapter = new FavoritesListAdapter();

    private FavoritesActivity getFavoritesActivity()
    { return (FavoritesActivity)this.getActivity(); }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (sNoImageBitmap == null)
            sNoImageBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object clickedItem = l.getAdapter().getItem(position);
        // Only NewsArticle items are passed to the activity; anything else goes to the default
        // handling.
        if ( ! (clickedItem instanceof NewsArticle)) {
            super.onListItemClick(l, v, position, id);
        } else {
            getFavoritesActivity().onArticleSelectedInList((NewsArticle) clickedItem);
        }
    }

    public void setData(List<NewsArticle> items) {
        mAdapter.setData(items);

        if (this.getListAdapter() == null) {
            this.setListAdapter(mAdapter);
        }
    }

    public boolean hasData() { return (mAdapter.mItems != null && mAdapter.mItems.size() > 0); }

    public List<NewsArticle> getSelectedArticles() {
        // Returns the adapter's own list, not a copy; setData replaces it with a new list.
        return mAdapter.getSelectedItems();
    }

    public void clearSelectedArticles() {
        mAdapter.clearSelectedItems();
    }

    public ListDerivedPagerAdapter.SourceAdapter<NewsCategorizedArticle> getPagerSourceAdapter() {
        return mAdapter;
    }

    private class FavoritesListAdapter extends BaseAdapter implements ListDerivedPagerAdapter.SourceAdapter<NewsCategorizedArticle> {

        private List<NewsArticle> mItems;
        private List<NewsArticle> mSelectedItems = new ArrayList<NewsArticle>();
        private LayoutInflater mInflater;
        private Cache<Bitmap>.CacheAccessor mCacheAccessor;

        /**
         * Fetched lazily, because it needs the attached activity.
         */
        private Cache<Bitmap>.CacheAccessor getCacheAccessor() {
            if (mCacheAccessor == null) {
                mCacheAccessor = ApplicationCacheHelper.getListBitmapCacheAccessor(getActivity());
            }
            return mCacheAccessor;
        }

        private LayoutInflater getInflater() {
            // Rebuilt whenever the host activity differs from the inflater's context, so rows are
            // never inflated with an earlier activity.
            if (mInflater == null ||
                    mInflater.getContext() != getActivity()) {
                mInflater = LayoutInflater.from(getActivity());
            }
            return mInflater;
        }

        public void setData(List<NewsArticle> items)
        {
            mItems = items;

            List<NewsArticle> newSelectedItems = new ArrayList<NewsArticle>();
            boolean selectionChanged = false;
            // Keeps only selected articles still present in the new data, compared with equals. A
            // null list clears the whole selection, a change when anything was selected.
            if (mItems != null) {
                for (NewsArticle article : mSelectedItems) {
                    if (mItems.contains(article)) {
                        newSelectedItems.add(article);
                    } else {
                        selectionChanged = true;
                    }
                }
            } else {
                selectionChanged = !mSelectedItems.isEmpty();
            }
            mSelectedItems = newSelectedItems;

            // The activity is told only after mSelectedItems has been replaced, so it reads the
            // new selection. Example: with A and B selected and new data holding only A, the
            // selection becomes {A} and the activity is notified.
            if (selectionChanged)
                getFavoritesActivity().onListSelectionChanged();

            this.notifyDataSetChanged();
        }

        public List<NewsArticle> getSelectedItems() { return mSelectedItems; }

        public void clearSelectedItems() {
            // Unlike setData, this does not notify the activity.
            mSelectedItems.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (mItems == null ? 0 : mItems.size());
        }

        @Override
        public Object getItem(int i) {
            return (mItems != null && i >= 0 && i < mItems.size() ? mItems.get(i) : null);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id, so ids do not stay stable across setData calls.
            return i;
        }

        @Override
        public List<NewsCategorizedArticle> getItemsForDerivedAdapter() {
            // Builds a new list on each call, passing null as the first constructor argument for
            // each article.
            List<NewsCategorizedArticle> res = new ArrayList<NewsCategorizedArticle>(mItems == null ? 0 : mItems.size());
            if (mItems != null) {
                for (NewsArticle a : mItems) {
                    res.add(new NewsCategorizedArticle(null, a));
                }
            }
            return res;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // getView is only called for positions below getCount, which is 0 while mItems is
            // null.
            final NewsArticle article = mItems.get(pos);
            boolean isSelected = mSelectedItems.contains(article);

            final View res;
            if (convertView != null) {
                res = convertView;
            } else {
                // The listener is attached only when the row is inflated and reads the article
                // from the view tag, so a recycled row acts on the article it now shows.
                res = getInflater().inflate(R.layout.favorites_listitem, parent, false);
                ((CheckBox)res.findViewById(R.id.chkSelected))
                        .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                NewsArticle a = (NewsArticle)res.getTag();
                                if (isChecked) {
                                    // recycled views re-check already selected articles
                                    if (!mSelectedItems.contains(a)) {
                                        mSelectedItems.add(a);
                                    }
                                } else {
                                    mSelectedItems.remove(a);
                                }

                                getFavoritesActivity().onListSelectionChanged();
                            }
                        });
            }

            // The tag has to be set before setChecked below, since that call can fire the
            // listener, which would otherwise act on the row's previous article.
            res.setTag(article);
            res.setEnabled(true);

            CheckBox chkSelected = (CheckBox)res.findViewById(R.id.chkSelected);
            TextView txtArticleTitle = (TextView)res.findViewById(R.id.txtTitle);
            TextView txtArticleDate = (TextView)res.findViewById(R.id.txtDate);
            ImageView imgArticlePreview = (ImageView)res.findViewById(R.id.imgPreview);

            // If this changes the box state, the listener runs. Its contains check keeps the
            // selection free of duplicates, and the activity is notified again.
            chkSelected.setChecked(isSelected);
            txtArticleTitle.setText(article.title);
            txtArticleDate.setText(sDateFormat.format(new java.util.Date(article.date)));
            // A new image task starts on every bind; rows without an image get the shared no-image
            // bitmap.
            new SetImageViewSrcAsyncTask(imgArticlePreview, article.previewUrl, getCacheAccessor(), sNoImageBitmap)
                    .execute();

            return res;
        }
    }
}
