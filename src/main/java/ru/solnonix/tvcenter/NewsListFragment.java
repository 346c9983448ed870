/*
 * Lists the articles of one news category under a title header and passes article clicks to the
 * owning NewsActivity. setData stores the category and articles in an adapter that outlives the
 * view, attaches it to the list on the first call and updates the header if the view exists.
 * onCreateView restores the header from that stored category. The same adapter serves a pager as a
 * SourceAdapter, pairing each article with the category.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import ru.solnonix.tvcenter.ListDerivedPagerAdapter.SourceAdapter;
import ru.solnonix.tvcenter.domain.NewsArticle;
import ru.solnonix.tvcenter.domain.NewsCategorizedArticle;
import ru.solnonix.tvcenter.domain.NewsCategory;

public class NewsListFragment extends SherlockListFragment {

	private static final String TAG = "TVC-NewsListFragment";
	
	/**
	 * Shared by all instances; formats an article timestamp as hour:minute followed by
	 * day.month.year.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
	/**
	 * Decoded once, on the first attach of any instance, and passed to every preview-loading task.
	 */
	private static Bitmap sNoImageBitmap;
	
	/**
	 * Created with the fragment, so data set before or between views is kept.
	 */
	private final NewsListAdapter mAdapter = new NewsListAdapter();
	
	private TextView txtTitle; 

	private NewsActivity getNewsActivity() { return (NewsActivity) getActivity(); }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(sNoImageBitmap == null) {
			sNoImageBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.news_flist, container, false);

		txtTitle = (TextView) res.findViewById(R.id.txtTitle);
		// Data can arrive before the view exists; the title is applied here in that case.
		if(mAdapter.mCategory!=null) {
			txtTitle.setText(mAdapter.mCategory.title);
		}
		
		return res;
	}
	
	@Override
	public void onDestroyView() {
		txtTitle = null;
		super.onDestroyView();
	}
	
	public void setData(NewsCategory category, List<NewsArticle> items) {
		mAdapter.setData(category, items);
		// The adapter is attached only once; later calls just swap its data and notify.
		if(getListAdapter() == null) {
			setListAdapter(mAdapter);
		}
		// The header is updated only while the view exists, and category must not be null then,
		// since its title is read.
		if(txtTitle!=null) {
			txtTitle.setText(category.title);
		}
	}
	
	public boolean hasData() {
		return mAdapter.mItems!=null && mAdapter.mItems.size()>0; 
	}
	
	public NewsCategory getCategory() { return mAdapter.mCategory; }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object clickedItem = l.getAdapter().getItem(position);
		// getItem returns an article, or null for an out-of-range position; only articles reach
		// the activity.
		if(clickedItem instanceof NewsArticle) {
			getNewsActivity().onArticleSelectedInList((NewsArticle) clickedItem);
		} else {
			super.onListItemClick(l, v, position, id);
		}
	}
	
	public SourceAdapter<NewsCategorizedArticle> getPagerSourceAdapter() {
		return mAdapter;
	}
	
	private class NewsListAdapter extends BaseAdapter
		implements	SourceAdapter<NewsCategorizedArticle> {
		private Cache<Bitmap>.CacheAccessor mCacheAccessor;
		private NewsCategory mCategory;
		private List<NewsArticle> mItems;
		private LayoutInflater mInflater;

		private Cache<Bitmap>.CacheAccessor getCacheAccessor() {
			if(mCacheAccessor == null) {
				mCacheAccessor = ApplicationCacheHelper.getListBitmapCacheAccessor(getActivity());
			}
			return mCacheAccessor;
		}
		
		private LayoutInflater getInflater() {
			// Rebuilt when the fragment's activity has changed, so rows are never inflated with a
			// stale context.
			if(mInflater == null || mInflater.getContext() != getActivity()) {
				mInflater = LayoutInflater.from(getActivity());
			}
			return mInflater;
		}
		
		public void setData(NewsCategory category, List<NewsArticle> items) {
			mCategory = category;
			// Stores the given list itself; hasData and the pager read it directly.
			mItems = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mItems==null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int i) {
			return mItems==null || i<0 || i>=mItems.size() ? null : mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public List<NewsCategorizedArticle> getItemsForDerivedAdapter() {
			List<NewsCategorizedArticle> res = new ArrayList<NewsCategorizedArticle>(
					mItems==null ? 0 : mItems.size());
			if(mItems!=null) {
				for(NewsArticle a : mItems) {
					// One pair per article, in list order, all sharing the current category.
					res.add(new NewsCategorizedArticle(mCategory, a));					
				}
			}
			return res;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			// There is a single row layout, so any recycled view can be reused.
			if(convertView != null) {
				view = convertView;
			} else {
				view = getInflater().inflate(R.layout.news_listitem_article, parent, false);
			}
			view.setEnabled(true);
			NewsArticle article = mItems.get(pos);
			view.setTag(article);
			
			TextView txtArticleTitle = (TextView) view.findViewById(R.id.txtTitle);
			TextView txtArticleDate = (TextView) view.findViewById(R.id.txtDate);
			ImageView imgArticlePreview = (ImageView) view.findViewById(R.id.imgPreview);
			
			txtArticleTitle.setText(article.title);
			txtArticleDate.setText(sDateFormat.format(new Date(article.date)));
			
			// Starts a new preview-loading task on every bind, using the shared list bitmap cache
			// and the shared fallback bitmap.
			new SetImageViewSrcAsyncTask(imgArticlePreview, article.previewUrl, 
					getCacheAccessor(), sNoImageBitmap).execute();			
			
			return view;
		}
	}
}
