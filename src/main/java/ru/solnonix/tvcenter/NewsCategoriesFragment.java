/*
 * Shows news in two tabbed lists, regions and rubrics, whose rows are category titles, articles
 * and "all news" links, and hands clicks on them to the owning NewsActivity. The activity supplies
 * rows through setData. Each adapter keeps its rows across view rebuilds, and onCreateView binds
 * the adapters to fresh list views. getPagerSourceAdapter returns the adapter of the visible tab,
 * and every tab switch is reported to the activity through onCategoryListChanged. Each adapter
 * also flattens its rows into categorized articles for a pager that reads them as a SourceAdapter.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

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

public class NewsCategoriesFragment 
	extends SherlockFragment 
	implements
		OnItemClickListener {
	
	private static final String TAG = "TVC-NewsCategoriesFragment";
	
	private static final String TAB_REGIONS = "regions";
	private static final String TAB_RUBRICS = "rubrics";
	
	/**
	 * Static and shared by all instances; renders an article's millisecond timestamp as
	 * hour:minute followed by day.month.year.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
	/**
	 * Decoded once, on the first attach of any instance, then handed to every preview-loading
	 * task.
	 */
	private static Bitmap sNoImageBitmap;
	
	private TabHost mTabHost = null;
	private ListView mRegionsListView;
	private ListView mRubricsListView;
	
	/**
	 * Both adapters are created with the fragment rather than with its view, so rows set by
	 * setData survive onDestroyView and reappear when onCreateView binds them to new list views.
	 */
	private final NewsAndCategoriesListAdapter mRegionsAdapter = new NewsAndCategoriesListAdapter();
	private final NewsAndCategoriesListAdapter mRubricsAdapter = new NewsAndCategoriesListAdapter();
	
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
		
		View res = inflater.inflate(R.layout.news_fcats, container, false);
		
		mRegionsListView = (ListView) res.findViewById(R.id.lstRegions);
		mRegionsListView.setAdapter(mRegionsAdapter);
		mRegionsListView.setOnItemClickListener(this);		
		
		mRubricsListView = (ListView) res.findViewById(R.id.lstRubrics);
		mRubricsListView.setAdapter(mRubricsAdapter);
		mRubricsListView.setOnItemClickListener(this);
		
		mTabHost = (TabHost) res.findViewById(R.id.thSelectCategoryList);
		// A TabHost found by id must be set up before tabs are added to it.
		mTabHost.setup();
		TabWidget tabWidget = (TabWidget) res.findViewById(android.R.id.tabs);
		TabSpec specRegions = mTabHost.newTabSpec(TAB_REGIONS); 
		// The tab content is the list view with this id, so switching tabs shows one list and
		// hides the other.
		specRegions.setContent(R.id.lstRegions);		
		ViewGroup indicatorRegions = (ViewGroup) inflater.inflate(R.layout.tab, tabWidget, false);
		((TextView) indicatorRegions.findViewById(R.id.tabtext)).setText(R.string.news_tab_name_regions);
		specRegions.setIndicator(indicatorRegions);
		mTabHost.addTab(specRegions);
		
		TabSpec specRubrics = mTabHost.newTabSpec(TAB_RUBRICS);
		specRubrics.setContent(R.id.lstRubrics);
		ViewGroup indicatorRubrics = (ViewGroup) inflater.inflate(R.layout.tab, tabWidget, false);
		((TextView) indicatorRubrics.findViewById(R.id.tabtext)).setText(R.string.news_tab_name_rubrics);
		specRubrics.setIndicator(indicatorRubrics);		
		mTabHost.addTab(specRubrics);
		
		// Selected before the change listener is registered, so this initial choice does not call
		// onCategoryListChanged.
		mTabHost.setCurrentTabByTag(TAB_REGIONS);
		
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Called on every switch; after it, getPagerSourceAdapter answers with the other
				// tab's adapter.
				getNewsActivity().onCategoryListChanged();
			}
		});
		
		return res;
	}
	
	@Override
	public void onDestroyView() {
		mRegionsListView = null;
		mRubricsListView = null;
		// With the host cleared, getPagerSourceAdapter falls back to the regions adapter.
		mTabHost = null;
		
		super.onDestroyView();
	}
	
	public void setData(List<ListItem> regionsItems, List<ListItem> rubricsItems) {
		mRegionsAdapter.setItems(regionsItems);
		mRubricsAdapter.setItems(rubricsItems);		
	}

	/**
	 * True when either list has at least one row; an adapter never given items counts as empty.
	 */
	public boolean hasData() {
		return (mRegionsAdapter.mItems!=null && mRegionsAdapter.mItems.size()>0) || 
				( mRubricsAdapter.mItems!=null && mRubricsAdapter.mItems.size()>0);
	}
	
	public SourceAdapter<NewsCategorizedArticle> getPagerSourceAdapter() {
		// Chooses rubrics only when the view exists and the rubrics tab is current; otherwise
		// regions.
		return (mTabHost!=null && TAB_RUBRICS.equals(mTabHost.getCurrentTabTag()))?mRubricsAdapter:mRegionsAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Reads the row from whichever list was clicked, since both share this listener, then
		// casts it to the subclass matching its type tag.
		Object clickedItem = parent.getAdapter().getItem(pos);
		switch(((ListItem) clickedItem).type) {
		case ListItem.TYPE_CATEGORYTITLE:
			getNewsActivity().onCategorySelectedInList(((ListItemCategoryTitle) clickedItem).category);
			break;
		case ListItem.TYPE_ARTICLE:
			getNewsActivity().onArticleSelectedInList(((ListItemArticle) clickedItem).article);
			break;
		case ListItem.TYPE_ALLNEWSLINK:
			getNewsActivity().onCategorySelectedInList(((ListItemAllNewsLink) clickedItem).category);
			break;
		default: 
			throw new IllegalStateException("Invalid item type '"+ ((ListItem) clickedItem).type +"'");			
		}		
	}
	
	private class NewsAndCategoriesListAdapter extends BaseAdapter
		implements SourceAdapter<NewsCategorizedArticle> {
		private Cache<Bitmap>.CacheAccessor mCacheAccessor;
		/**
		 * Keeps the given list itself and tells the bound ListView to redraw.
		 */
		public void setItems(List<ListItem> items) {
			mItems = items;
			notifyDataSetChanged();
		}

		private List<ListItem> mItems;
		private LayoutInflater mInflater;
		
		private Cache<Bitmap>.CacheAccessor getCacheAccessor() {
			if(mCacheAccessor == null) {
				// Fetched lazily because the adapter exists before the fragment is attached and
				// getActivity is available.
				mCacheAccessor = ApplicationCacheHelper.getListBitmapCacheAccessor(getActivity());
			}
			return mCacheAccessor;
		}
		
		private LayoutInflater getInflater() {
			if(mInflater == null) {
				mInflater = LayoutInflater.from(getActivity());
			}
			return mInflater;
		}		
		
		@Override
		public int getCount() {
			return mItems==null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int i) {
			return mItems==null||i<0||i>=mItems.size()?null:mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		@Override
		public int getViewTypeCount() {
			// One view type per ListItem type constant (0, 1, 2), so the ListView only recycles a
			// row into a row of the same layout.
			return 3;
		}
		
		@Override
		public int getItemViewType(int pos) {
			// The type tag is used directly as the view type index, so it must stay below
			// getViewTypeCount.
			return mItems==null ? 0 : mItems.get(pos).type;
		}

		// SourceAdapter implementation
		@Override
		public List<NewsCategorizedArticle> getItemsForDerivedAdapter() {
			List<NewsCategorizedArticle> res = new ArrayList<NewsCategorizedArticle>(
					mItems==null ? 0 : mItems.size());
			if(mItems!=null) {
				// Walks the rows in order, remembering the last category title seen. For example,
				// rows [title A, article x, link A, article y, title B, article z] yield (A, x),
				// (null, y), (B, z).
				NewsCategory curCat = null;
				for(ListItem li : mItems) {
					if(li instanceof ListItemArticle) {
						NewsArticle article = ((ListItemArticle) li).article;
						if(!res.contains(article)) {
							res.add(new NewsCategorizedArticle(curCat, article));
						}
					} else if(li instanceof ListItemCategoryTitle) {
						curCat = ((ListItemCategoryTitle) li).category;
					} else if(li instanceof ListItemAllNewsLink) {
						// A link ends its category's block, so any article before the next title
						// gets no category.
						curCat = null;
					}
				}
			}
			return res;
		}		

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ListItem item = mItems.get(pos);
			View view;
			switch(item.type) {		
			case ListItem.TYPE_CATEGORYTITLE: {
				// Reusing convertView is sound because getItemViewType keeps recycled rows within
				// the same layout.
				if(convertView != null) {
					view = convertView;
				} else {
					view = getInflater().inflate(R.layout.news_listitem_categorytitle, parent, false);
				}				
				// Title rows are drawn disabled, unlike link and article rows.
				view.setEnabled(false);
				NewsCategory category = ((ListItemCategoryTitle) item).category;
				// Each row is tagged with the domain object it shows.
				view.setTag(category);
				
				TextView txtCategoryTitle = ((TextView) view.findViewById(R.id.txtCategoryTitle));
				txtCategoryTitle.setText(category.title);
				
				break;
			}
			case ListItem.TYPE_ALLNEWSLINK:
			{
				if(convertView != null) {
					view = convertView;
				} else {
					view = getInflater().inflate(R.layout.news_listitem_allcategorynews, parent, false);
				}				
				view.setEnabled(true);
				view.setTag(((ListItemAllNewsLink) item).category);
				
				break;
			}			
			case ListItem.TYPE_ARTICLE: {
				if(convertView != null) {
					view = convertView;
				} else {
					view = getInflater().inflate(R.layout.news_listitem_article, parent, false);
				}				
				view.setEnabled(true);
				NewsArticle article = ((ListItemArticle) item).article;
				view.setTag(article);
				
				TextView txtArticleTitle = (TextView) view.findViewById(R.id.txtTitle);
				TextView txtArticleDate = (TextView) view.findViewById(R.id.txtDate);
				ImageView imgArticlePreview = (ImageView) view.findViewById(R.id.imgPreview);
				
				txtArticleTitle.setText(article.title);
				txtArticleDate.setText(sDateFormat.format(new Date(article.date)));
				
				// A new task is started on every bind, loading the preview through the shared list
				// bitmap cache, with the shared bitmap as the fallback image.
				new SetImageViewSrcAsyncTask(imgArticlePreview, article.previewUrl, 
						getCacheAccessor(), sNoImageBitmap).execute();
				
				break;
			}
			default:
				// Same guard as in onItemClick: a row with an unknown type tag fails loudly
				// instead of being drawn.
				throw new IllegalStateException("Unknown item type "+ item.type);
			}
			return view;
		}
	}
	
	/**
	 * Base of the list rows; the type tag decides both the layout in getView and the click action
	 * in onItemClick.
	 */
	public static abstract class ListItem {
		/**
		 * These values double as adapter view type indices and must stay within 0 to 2.
		 */
		public static final int TYPE_CATEGORYTITLE = 0;
		public static final int TYPE_ARTICLE = 1;
		public static final int TYPE_ALLNEWSLINK = 2;		
		
		public ListItem(int type) {
			this.type = type;
		}
		
		public final int type;
	}
	
	public static class ListItemCategoryTitle extends ListItem {
		public ListItemCategoryTitle(NewsCategory category) {
			super(TYPE_CATEGORYTITLE);
			this.category = category;
		}
		
		public final NewsCategory category;
	}
	
	public static class ListItemArticle extends ListItem {
		public ListItemArticle(NewsArticle article) {
			super(TYPE_ARTICLE);
			this.article = article;
		}
		
		public final NewsArticle article;
	}
	
	/** Hyper-link 'All news ...' news list ending*/
	public static class ListItemAllNewsLink extends ListItem {
		public ListItemAllNewsLink(NewsCategory category) {
			super(TYPE_ALLNEWSLINK);
			this.category = category;
		}
		
		public final NewsCategory category;
	}	
}
