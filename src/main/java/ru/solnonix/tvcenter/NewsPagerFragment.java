/*
 * Shows news articles one per page in a swipeable pager. Each page is built from an article
 * supplied by a source adapter that the host sets through setPagerSourceAdapter. Shared bitmaps
 * and date formats are created once per process in onAttach and reused by every page. Each page
 * fills its text fields at once, then loads the picture and article body in background tasks
 * through cache accessors. Articles with a video get a play icon over the picture and a tap that
 * opens the video in an external player. When the host activity implements
 * OnCurrentArticleChangedListener, it is told about each page change.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.tvcenter.domain.NewsArticle;
import ru.solnonix.tvcenter.domain.NewsCategorizedArticle;

public class NewsPagerFragment extends SherlockFragment {
	private static final String TAG = "TVC-NewsPagerFragment";

	////////////////////////////////////////////////////////////////
	// PRIVATE STATIC VARIABLES /////////////////////////////////////////

	private static Bitmap sNoImageLargeBitmap;	// lazy-inited in onAttach
	/**
	 * Static, so shared by every instance; null until the first onAttach builds it.
	 */
	private static SimpleDateFormat sFullDateFormat = null;
	private static SimpleDateFormat sShortDateFormat = null;
	/**
	 * Drawn over the picture of articles that have a video URL.
	 */
	private static Bitmap sPlayVideoBitmap = null;

	////////////////////////////////////////////////////////////////
	// PRIVATE VARIABLES /////////////////////////////////////////

	private ViewPager mViewPager;

	/**
	 * May be created before the view exists and outlives onDestroyView, so it is reattached in
	 * onCreateView.
	 */
	private NewsPagerAdapter mAdapter;

	/**
	 * Recomputed on every attach; it picks the full date format on tablets.
	 */
	private boolean mUseTabletLayout;

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The static fields are built only by the first attach that finds them null; later
		// attaches, including those of other instances, reuse them.
		if (sNoImageLargeBitmap == null) {
			sNoImageLargeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage_large);
		}
		if (sFullDateFormat == null) {
			sFullDateFormat = StaticUtils.getDateFormat(activity, "EEEE, d MMMM yyyy, HH:mm");
		}
		if (sShortDateFormat == null) {
			sShortDateFormat = StaticUtils.getDateFormat(activity, "EEE d MMMM, HH:mm");
		}
		if (sNoImageLargeBitmap == null) {
			sNoImageLargeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage_large);
		}
		if (sPlayVideoBitmap == null) {
			sPlayVideoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.play_video);
		}

		// Per instance, unlike the static fields above.
		mUseTabletLayout = StaticUtils.useTabletLayout(activity);
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.news_fpager, container, false);

		mViewPager = (ViewPager)res.findViewById(R.id.pager);
		// If setPagerSourceAdapter ran before the view existed, the stored adapter is attached
		// here; otherwise setPagerSourceAdapter attaches it later.
		if (mAdapter != null) mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {
				Activity activity = getActivity();
				// Nothing is reported before an adapter exists or when the host does not implement
				// the listener.
				if (mAdapter != null && activity instanceof OnCurrentArticleChangedListener) {
					((OnCurrentArticleChangedListener)activity).onCurrentArticleChangedInPager(
						NewsPagerFragment.this,
						mAdapter.getItemAt(position));
				}
			}
		});
		return res;
	}

	@Override
	public void onDestroyView() {
		// Cleared so that setters called while the view is gone only update the adapter and skip
		// the pager.
		mViewPager = null;
		super.onDestroyView();
	}

	public void setPagerSourceAdapter(ListDerivedPagerAdapter.SourceAdapter<NewsCategorizedArticle> sourceAdapter) {
		// The adapter is created once; later calls swap its source, then the pager is given the
		// adapter again and jumps back to the first page.
		if (mAdapter == null) {
			mAdapter = new NewsPagerAdapter(sourceAdapter);
		} else {
			mAdapter.setSourceAdapter(sourceAdapter);
		}
		if (mViewPager != null) {
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(0);
		}
	}

	public void setCurrentArticle(NewsArticle article) {
		if (mAdapter != null && mViewPager != null) {
			int idx = mAdapter.getItemPosition(article);
			// A negative position (article not in the source, e.g. -1) falls back to page 0; the
			// jump is made without animation.
			mViewPager.setCurrentItem(idx >= 0 ? idx : 0, false);
		}
	}

	public NewsArticle getCurrentArticle() {
		int idx = mViewPager.getCurrentItem();
		// Returns null when there is no adapter or the index is outside 0..count-1; for example,
		// an empty source has count 0, so index 0 gives null.
		return (mAdapter == null || idx < 0 || idx >= mAdapter.getCount()) ? null : mAdapter.getItemAt(idx);
	}

	////////////////////////////////////////////////////////////////

	private class NewsPagerAdapter extends ListDerivedPagerAdapter<NewsCategorizedArticle> {
		
		public NewsPagerAdapter(SourceAdapter<NewsCategorizedArticle> sourceAdapter) { super(sourceAdapter); }

		private LayoutInflater mInflater;
		private Cache<Bitmap>.CacheAccessor mBitmapCacheAccessor;
		private Cache<String>.CacheAccessor mTextCacheAccessor;

		////////////////////////////////////////////////////////////////////////////////

		private LayoutInflater getInflater() {
			// Rebuilt when the fragment now belongs to a different activity, so pages never
			// inflate with an old activity's context.
			if (mInflater == null || mInflater.getContext() != getActivity()) 
				mInflater = LayoutInflater.from(getActivity());
			return mInflater;
		}

		private Cache<Bitmap>.CacheAccessor getBitmapCacheAccessor() {
			// Both accessors are fetched lazily from ApplicationCacheHelper with the activity
			// current at first use, then kept for the adapter's lifetime.
			if (mBitmapCacheAccessor == null) mBitmapCacheAccessor = ApplicationCacheHelper.getStandaloneBitmapCacheAccessor(getActivity()); 
			return mBitmapCacheAccessor;
		}

		private Cache<String>.CacheAccessor getTextCacheAccessor() {
			if (mTextCacheAccessor == null) mTextCacheAccessor = ApplicationCacheHelper.getTextCacheAccessor(getActivity()); 
			return mTextCacheAccessor;
		}

		@Override
		protected View createViewForItem(ViewGroup container, final NewsCategorizedArticle item) {
			// Inflate fpager page:
			View view = getInflater().inflate(R.layout.news_fpager_page, container, false);
			// The page view carries its article as its tag.
			view.setTag(item);

			TextView txtNewsArticleCategoryTitle = (TextView)view.findViewById(R.id.txtCategory);
			TextView txtNewsArticleDate = (TextView)view.findViewById(R.id.txtDate);
			TextView txtNewsArticleTitle = (TextView)view.findViewById(R.id.txtTitle);
			ImageView imgNewsArticlePicture = (ImageView)view.findViewById(R.id.imgPicture);
			TextView txtNewsArticleBody = (TextView)view.findViewById(R.id.txtBody);

			txtNewsArticleCategoryTitle.setText(item.categoryTitle);
			// Tablet layouts and articles without a category get the full format with weekday and
			// year; other articles get the short format.
			if (mUseTabletLayout || item.categoryTitle == null) {
				txtNewsArticleDate.setText(sFullDateFormat.format(new Date(item.date)));
			} else {
				txtNewsArticleDate.setText(sShortDateFormat.format(new Date(item.date)));
			}
			txtNewsArticleTitle.setText(item.title);

			// Pages without a picture URL hide the image entirely; otherwise the task loads it
			// through the bitmap cache, with the large no-image bitmap as fallback.
			if (item.pictureUrl == null) {
				imgNewsArticlePicture.setVisibility(View.GONE);
			} else {
				imgNewsArticlePicture.setVisibility(View.VISIBLE);
				(new SetImageViewSrcAsyncTask(imgNewsArticlePicture, item.pictureUrl, getBitmapCacheAccessor(), sNoImageLargeBitmap) {
					@Override
					protected Drawable overrideImage(Context context, Bitmap bmp) {
						// For video articles the loaded bitmap is stacked under the play icon in a
						// LayerDrawable; other articles keep the task's default drawable.
						return item.videoUrl != null ? 
							new LayerDrawable(
								new Drawable[] {
									new BitmapDrawable(context.getResources(), bmp),
									new BitmapDrawable(context.getResources(), sPlayVideoBitmap)
								}) :
							super.overrideImage(context, bmp);
					}
				}).execute();
			}

			if (item.videoUrl == null) {
				// Articles without a video get the click listener cleared explicitly.
				imgNewsArticlePicture.setOnClickListener(null);
			} else {
				imgNewsArticlePicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (item.videoUrl != null) {
							Intent viewMediaIntent = new Intent();
							viewMediaIntent.setAction(android.content.Intent.ACTION_VIEW);
							viewMediaIntent.setDataAndType(Uri.parse(item.videoUrl), "video/*");
							// NEW_TASK starts the player in its own task; if no app handles the
							// intent, the tap is simply ignored.
							viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							try {
								getActivity().startActivity(viewMediaIntent);
							} catch (ActivityNotFoundException e) {
								// No app on the device plays the video
							}
						}
					}
				});
			}

			(new SetNewsArticleTextAsyncTask(getActivity(), txtNewsArticleBody, item, getTextCacheAccessor())).execute();

			return view;
		}

		@Override
		protected void clearView(View v, NewsCategorizedArticle item) {
			// Runs when a page is removed; StaticUtils.clearImageViews is applied to the page's
			// view.
			StaticUtils.clearImageViews(v);
		}
	}

	////////////////////////////////////////////////////////////////

	public static interface OnCurrentArticleChangedListener {
		/**
		 * Called from onPageSelected with this fragment and the article at the newly selected
		 * page.
		 */
		public abstract void onCurrentArticleChangedInPager(NewsPagerFragment pager, NewsArticle article);
	}
}
