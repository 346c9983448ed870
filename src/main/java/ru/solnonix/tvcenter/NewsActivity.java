/*
 * Drives the news screen, which holds three fragments in one layout: categories (regions and
 * rubrics, each with a few articles), the article list of one category, and an article pager.
 * Navigation hides and shows these fragments in transactions added to the back stack, and
 * onBackStackChanged points the pager's source adapter at whichever list is visible. News is read
 * from DbHelper on background threads, and the results are passed back to the main thread through
 * mHandler. A local broadcast receiver, active between onResume and onPause, follows
 * DataLoadService progress. It updates the refresh indicator and the data-state screen, and
 * reloads when the service's last update time is newer than mLastTimeDataLoaded. On the tablet
 * layout the pager stays visible beside the lists.
 */
package ru.solnonix.tvcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norvetro.Apricot;

import ru.solnonix.shared.RotatingProcessIndicatorView;
import ru.solnonix.tvcenter.domain.NewsArticle;
import ru.solnonix.tvcenter.domain.NewsCategory;

public class NewsActivity extends BaseActivity implements NewsPagerFragment.OnCurrentArticleChangedListener {

	@Override
	protected long getSectionId() {
		return R.id.nav_news;
	}

	private static final String TAG = "TVC-NewsActivity";
	
	private NewsCategoriesFragment mFragCategories = null;
	private NewsListFragment mFragList = null;
	private NewsPagerFragment mFragPager = null;
    
    private Menu mMenu = null;
    
    private final Handler mHandler = new Handler();
    /**
     * Wall-clock milliseconds at which loadData last started; its initial value of 0 means any
     * recorded service update time triggers a first load.
     */
    private long mLastTimeDataLoaded;
	
	/**
	 * Posted with a 100 ms delay when a category is picked and removed once its articles arrive,
	 * so the loading screen appears only if the read takes longer than that.
	 */
	private final Runnable mShowLoadingScreenRunnable = new Runnable() {
        @Override
        public void run() {
            setDataState(DATA_STATE_LOADING);
        }
    };
	
	private final BroadcastReceiver mLocalBroadcastReceiver = new DataLoadService.DataLoadBroadcastReceiver(DataLoadService.CLASS_NEWS_DATA) {
		
		@Override
		protected void onDataLoadingStarted() {
			updateMenuItems();
			updateDataStateScreen();
		}
		
		@Override
		protected void onDataLoadingFailed() {
			updateMenuItems();
			updateDataStateScreen();
			new AlertDialog.Builder(NewsActivity.this)
			.setCancelable(true)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
                }
			})
			.setMessage(getString(R.string.common_message_data_loading_failed))
			.create()
			.show();
		}
		
		@Override
		protected void onDataLoadingFinished() {
			updateMenuItems();
			updateDataStateScreen();
			// Reloads when the categories are empty or the service finished an update after the
			// last read started; for example, a read at 1000 and a service time of 1500 cause a
			// reload.
			if (!mFragCategories.hasData() || mLastTimeDataLoaded < DataLoadService.getLastUpdateTime(DataLoadService.CLASS_NEWS_DATA)) {
				loadData();
			}
		}		
		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news);

        final FragmentManager fm = getSupportFragmentManager();
        
        mFragCategories = (NewsCategoriesFragment)fm.findFragmentById(R.id.fragCategories);
        mFragList = (NewsListFragment)fm.findFragmentById(R.id.fragList);
        mFragPager = (NewsPagerFragment)fm.findFragmentById(R.id.fragPager);
        
        final FragmentTransaction ft = fm.beginTransaction();
        // The activity starts on categories alone; on phones the pager is hidden too, while on
        // tablets it stays shown beside the list.
        ft.hide(mFragList);
        if(!useTabletLayout()) {
        	ft.hide(mFragPager);
        }
        ft.commit();
        
        // The pager first pages through the articles shown in the categories fragment.
        mFragPager.setPagerSourceAdapter(mFragCategories.getPagerSourceAdapter());
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		updateDataStateScreen();
        
        // Broadcasts are missed while paused, so the same reload check as in onDataLoadingFinished
        // is repeated below to catch up.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, DataLoadService.getDataLoadIntentFilter());
        
        updateMenuItems();
        if (!mFragCategories.hasData() || mLastTimeDataLoaded < DataLoadService.getLastUpdateTime(DataLoadService.CLASS_NEWS_DATA)) {
        	loadData();
        }
                
        enterAppropriateApricotChapter();
        
	}
	
	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
		// The chapter started in onResume is stopped here, so chapters are active only while the
		// screen is in the foreground.
		Apricot.stopAllApplicationChapters();
		super.onPause();
	}


	@Override
	public void onBackStackChanged() {

		updateMenuItems();
		enterAppropriateApricotChapter();
		
		// When both lists are hidden, only the phone pager is visible, and it keeps its current
		// source.
		if (!mFragCategories.isHidden() || !mFragList.isHidden()) {
			if (mFragCategories.isHidden()) {
				// when current screen is list, pager with articles
				// has to deal with articles from list
				mFragPager.setPagerSourceAdapter(mFragList.getPagerSourceAdapter());
			}
			else if (mFragList.isHidden()) {
				// when current screen is list of lists, pager with articles
				// has to deal with articles from this list
				mFragPager.setPagerSourceAdapter(mFragCategories.getPagerSourceAdapter());
			}
		}
		
	    super.onBackStackChanged();
	}
	
	private void enterAppropriateApricotChapter() {
		// The pager counts as "news_text" only on phones, because on tablets it is always shown;
		// otherwise a visible article list gives "news_titles", and anything else gives "news".
		if(!mFragPager.isHidden() && !useTabletLayout()) {
			Apricot.startApplicationChapter(this, "news_text");
		}
		else if(!mFragList.isHidden()) {
			Apricot.startApplicationChapter(this, "news_titles");
		}
		else {
			Apricot.startApplicationChapter(this, "news");
		}
	}
	
	private void updateMenuItems() {
		if (mMenu != null) {
			final boolean dataIsLoading = DataLoadService.isLoadingDataOfClass(DataLoadService.CLASS_NEWS_DATA);
			// Article actions appear while the pager is visible; refresh appears on tablets or
			// when the pager is hidden, and its spinner runs only when a load is in progress and
			// refresh is shown.
			final boolean showArticleMenuItems = !mFragPager.isHidden();
			final boolean showListMenuItems = useTabletLayout() || mFragPager.isHidden();
			final RotatingProcessIndicatorView indicator = (RotatingProcessIndicatorView)mMenu.findItem(R.id.mniRefresh).getActionView();
			indicator.setRunning(dataIsLoading && showListMenuItems);
			mMenu.findItem(R.id.mniInFavorites).setVisible(showArticleMenuItems);
			mMenu.findItem(R.id.mniShare).setVisible(showArticleMenuItems);
			mMenu.findItem(R.id.mniFontSize).setVisible(showArticleMenuItems);
			mMenu.findItem(R.id.mniRefresh).setVisible(showListMenuItems);
			if (mFragPager != null) {
				final NewsArticle article = mFragPager.getCurrentArticle();
				boolean isInFavorites = article != null && DbHelper.get(this).isNewsArticleInFavorites(article.id);
				MenuItem mniInFavorites = mMenu.findItem(R.id.mniInFavorites);
				mniInFavorites.setIcon(isInFavorites ? R.drawable.ic_ab_in_favorites : R.drawable.ic_ab_not_in_favorites);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		final MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.tab_news_menu, menu);
        // Refresh starts a load of the news data class in the service; progress then comes back through
        // the broadcast receiver.
        mMenu.findItem(R.id.mniRefresh).getActionView().setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(NewsActivity.this, DataLoadService.class);
        		intent.putExtra(DataLoadService.EXTRA_DATA_CLASS, DataLoadService.CLASS_NEWS_DATA);
        		startService(intent);
        	}
        });
        updateMenuItems();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.mniInFavorites) {
			NewsArticle curArticle = mFragPager.getCurrentArticle();
			if (curArticle !=null) {
				DbHelper db = DbHelper.get(this);
				// Flips the stored favourite state and updates the icon directly on the selected
				// item.
				boolean addToFavorites = !db.isNewsArticleInFavorites(curArticle.id);
				db.setNewsArticleInFavorites(curArticle.id, addToFavorites, false);
				item.setIcon(addToFavorites ? R.drawable.ic_ab_in_favorites : R.drawable.ic_ab_not_in_favorites);
			}
		}
		else if (item.getItemId() == R.id.mniShare) {
			NewsArticle curArticle = mFragPager.getCurrentArticle();
			if (curArticle != null) {
				final Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain"); // Simple text message
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		        intent.putExtra(Intent.EXTRA_SUBJECT, curArticle.title);
		        // Sends the title as the subject and the article's share URL as the body, through
		        // a chooser.
		        intent.putExtra(Intent.EXTRA_TEXT, curArticle.shareUrl);
		        this.startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
			}
		}
		else if (item.getItemId() == R.id.mniFontSize) {
			ApplicationPreferencesHelper.toggleFontSize(this);
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Existing news data always gives the normal state, even during a load; the loading state
	 * appears only when there is no data and a news load is running.
	 */
	private void updateDataStateScreen() {
		if (DbHelper.get(this).hasNewsData()) {
			setDataState(DATA_STATE_NORMAL);
		}
		else {
			if (DataLoadService.isLoadingDataOfClass(DataLoadService.CLASS_NEWS_DATA)) {
				setDataState(DATA_STATE_LOADING);
			}
			else {
				setDataState(DATA_STATE_NO_DATA);
			}
		}
	}
	
	public void onArticleSelectedInList(NewsArticle article) {
		// On phones this hides whichever list is visible (categories when the list is hidden), so
		// Back returns to it; the article is set whether or not the pager was already visible.
		if (mFragPager.isHidden()) {
			
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(!useTabletLayout()) {
				ft.hide(mFragList.isHidden() ? mFragCategories : mFragList);
			}
			ft.show(mFragPager).addToBackStack(null).commit();
		}
		mFragPager.setCurrentArticle(article);
	}

	public void onCategorySelectedInList(final NewsCategory category) {
		final DbHelper db = DbHelper.get(this);
		// A null category gives the list fragment null data rather than an empty list.
		mHandler.postDelayed(mShowLoadingScreenRunnable, 100);
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				List<NewsArticle> categoryItems = null;
				
				if (category != null) {
					categoryItems = new ArrayList<NewsArticle>();
					for (NewsArticle article : db.getNewsArticlesDescByCategory(category.id)) {
						categoryItems.add(article);
					}
				}
				
				final List<NewsArticle> list = categoryItems;
				// Fragments are updated only on the main thread, so the result is posted back
				// through mHandler.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mFragList.setData(category, list);
						mFragList.setSelection(0);
						if (mFragList.isHidden()) {
							// A back-stack entry is added only when the list was hidden, so
							// picking another category from a visible list adds no entry.
							getSupportFragmentManager().beginTransaction().show(mFragList).hide(mFragCategories).addToBackStack(null).commit();
						}
				        mHandler.removeCallbacks(mShowLoadingScreenRunnable);
				        // The pager follows the new list right away instead of waiting for a
				        // back-stack change.
				        mFragPager.setPagerSourceAdapter(mFragList.getPagerSourceAdapter());
				        updateDataStateScreen();
					}
				});
			}
		}).start();
	}
	
	public void onCategoryListChanged() {
		mFragPager.setPagerSourceAdapter(mFragCategories.getPagerSourceAdapter());
	}
	
	/**
	 * A category with articles adds a title row, one row per article and an "all news" link row,
	 * so two articles give four rows; a category without articles adds nothing.
	 */
	private void loadCategoryToList(NewsCategory category, DbHelper db, List<NewsCategoriesFragment.ListItem> outList) {
		
		List<NewsArticle> articles = db.getNewsArticlesDescByCategory(category.id, 2);
		
		if (articles.size() > 0) {			

			outList.add(new NewsCategoriesFragment.ListItemCategoryTitle(category));

			// add a list item for every news article
	        for (NewsArticle n : articles) {
	        	outList.add(new NewsCategoriesFragment.ListItemArticle(n));
	        }		        
	        outList.add(new NewsCategoriesFragment.ListItemAllNewsLink(category));
		}
		
	}
	
	private void loadData() {
    	
		// The time is taken before reading, so an update that finishes during the read has a later
		// time and causes another load.
		mLastTimeDataLoaded = new Date().getTime();
    	
		// The loading screen appears only when there is nothing to show; otherwise the old content
		// stays visible while it reloads.
		if (!mFragCategories.hasData()) {
			setDataState(DATA_STATE_LOADING);
		}
		
		final DbHelper db = DbHelper.get(NewsActivity.this); 
		// The open category is captured on the main thread before the worker starts, so that its
		// article list is refreshed along with the categories.
		final NewsCategory curCat = mFragList.getCategory();
		new Thread(new Runnable() {
			
			@Override
			public void run() {

		        final List<NewsCategoriesFragment.ListItem> regions = new ArrayList<NewsCategoriesFragment.ListItem>();
		        for (NewsCategory r : db.getNewsRegions()) {
		        	loadCategoryToList(r, db, regions);
		        }

		        final List<NewsCategoriesFragment.ListItem> rubrics = new ArrayList<NewsCategoriesFragment.ListItem>();
		        for (NewsCategory r : db.getNewsRubrics()) {
		        	loadCategoryToList(r, db, rubrics);
		        }
		        
				List<NewsArticle> curCatItems = null;
				
				if (curCat != null) {
					curCatItems = new ArrayList<NewsArticle>();
					for (NewsArticle article : db.getNewsArticlesDescByCategory(curCat.id)) {
						curCatItems.add(article);
					}
				}
		        
		        final List<NewsArticle> list = curCatItems;
		        
				// The results are applied on the main thread; the article list is replaced only if
				// a category was open when the load began.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mFragCategories.setData(regions, rubrics);
						if (curCat != null) {
							mFragList.setData(curCat, list);
						}
						updateDataStateScreen();
					}
				});
			}
		}).start();
		
	}

	@Override
    public void onCurrentArticleChangedInPager(NewsPagerFragment fragment, NewsArticle article) {
		boolean isInFavorites = article != null && DbHelper.get(this).isNewsArticleInFavorites(article.id);
		// Called from the pager, possibly before the menu exists; onCreateOptionsMenu then sets the
		// icon through updateMenuItems.
		MenuItem mniInFavorites = mMenu == null ? null : mMenu.findItem(R.id.mniInFavorites);
		if (mniInFavorites != null) {
			mniInFavorites.setIcon(isInFavorites ? R.drawable.ic_ab_in_favorites : R.drawable.ic_ab_not_in_favorites);
		}
    }
	
}
