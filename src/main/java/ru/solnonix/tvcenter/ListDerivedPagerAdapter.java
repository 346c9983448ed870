/*
 * Exposes the items of a SourceAdapter as pages of a ViewPager, keeping its own copy of the list.
 * The source reports changes through a DataSetObserver; the adapter then recopies the list and
 * calls notifyDataSetChanged. Each page is identified by its item object: instantiateItem tags the
 * view with the item and returns it, and isViewFromObject, destroyItem and getItemPosition all
 * match it through equals. Subclasses supply the code that builds and clears page views.
 * DummySourceAdapter is a minimal in-memory source.
 */
package ru.solnonix.tvcenter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ListDerivedPagerAdapter<TItemType> extends PagerAdapter {

    /**
     * Contract for anything that can feed this adapter; a null list from getItemsForDerivedAdapter
     * is treated as empty.
     */
    public static interface SourceAdapter<TItemType> {
        public void registerDataSetObserver(DataSetObserver observer);
        public void unregisterDataSetObserver(DataSetObserver observer);
        public List<TItemType> getItemsForDerivedAdapter();
    }
    
    /**
     * Holds items in a list of its own and throws IllegalStateException on a duplicate
     * registration or on unregistering an observer it does not hold.
     */
    public static class DummySourceAdapter<TItemType> implements SourceAdapter<TItemType> {

        private final List<DataSetObserver> mObservers = new LinkedList<DataSetObserver>();
        private final List<TItemType> mItems = new ArrayList<TItemType>(); 
                
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("This observer is already registered");
            }
            mObservers.add(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (!mObservers.contains(observer)) {
                throw new IllegalStateException("This observer was not registered");
            }
            mObservers.remove(observer);
        }

        @Override
        public List<TItemType> getItemsForDerivedAdapter() {
            // Returns the internal list itself; the derived adapter copies it rather than keeping
            // the reference.
            return mItems;
        }
        
        /**
         * Replaces the contents with a copy of items, then calls onChanged on every registered
         * observer synchronously, in registration order.
         */
        public void setItems(List<TItemType> items) {
            mItems.clear();
            mItems.addAll(items);
            synchronized (mObservers) {
                for (DataSetObserver observer : mObservers) {
                    observer.onChanged();
                }
            }
        }
            
    }
    
    private SourceAdapter<TItemType> mSourceAdapter;
    /**
     * Runs on each source change: it clears and refills mItems from the current source before
     * notifying the pager, so getCount and the items always agree.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItems.clear();
            List<TItemType> newItems = mSourceAdapter.getItemsForDerivedAdapter();
            if (newItems != null) {
                mItems.addAll(newItems);
            }
            notifyDataSetChanged();
        }
    };
    private final List<TItemType> mItems = new ArrayList<TItemType>();

    public SourceAdapter<TItemType> getSourceAdapter() {
        return mSourceAdapter;
    }

    /**
     * The observer is registered right away, so a null source fails here with
     * IllegalArgumentException.
     */
    public ListDerivedPagerAdapter(SourceAdapter<TItemType> sourceAdapter)
    {
        setSourceAdapter(sourceAdapter);
    }
    
    public void setSourceAdapter(SourceAdapter<TItemType> sourceAdapter) {
        if (sourceAdapter == null) {
            throw new IllegalArgumentException("Argument 'sourceAdapter' must not be null");
        }
        // The observer is detached from the previous source so that it stops refilling this
        // adapter; on the first call there is no previous source.
        if (mSourceAdapter != null) {
            mSourceAdapter.unregisterDataSetObserver(mObserver);
        }
        mSourceAdapter = sourceAdapter;
        mSourceAdapter.registerDataSetObserver(mObserver);
        // The list is copied at once instead of waiting for the new source to notify.
        mItems.clear();
        List<TItemType> newItems = mSourceAdapter.getItemsForDerivedAdapter();
        if (newItems != null) {
            mItems.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must lie in 0..getCount()-1; otherwise the list throws
        // IndexOutOfBoundsException.
        TItemType item = mItems.get(position);
        View v = createViewForItem(container, item);
        v.setTag(item);
        container.addView(v);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by the item tag set in instantiateItem; if no view carries that tag,
        // nothing is cleared or removed.
        View v = container.findViewWithTag(object);
        if (v != null) {
            clearView(v, (TItemType)object);
            container.removeView(v);
        }
    }
    
    @Override
    public int getItemPosition(Object object) {        
        // Example: after [A, B, C] becomes [B, C], A maps to POSITION_NONE so its page is
        // destroyed, and B moves to position 0.
        int pos = mItems.indexOf(object);
        return pos == -1 ? POSITION_NONE : pos;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && object.equals(view.getTag());
    }

    protected abstract View createViewForItem(ViewGroup container, TItemType itemData);
    protected abstract void clearView(View view, TItemType itemData);    
    
    /**
     * Returns null instead of throwing for a negative or too-large index; with 3 items, index 3
     * gives null.
     */
    public TItemType getItemAt(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }
    
}
