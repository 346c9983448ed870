/*
 * Shows one program per page in a ViewPager, with pages taken from a source adapter such as the
 * list fragment's filtered items. The pager adapter can be supplied before the view exists;
 * onCreateView attaches it, and setCurrentProgram jumps to a program's page only while a view
 * exists. Each page shows the title, a picture loaded in the background, the HTML description and
 * an archive list that is loaded in the background.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.tvcenter.domain.Program;

public class ProgramsPagerFragment extends SherlockFragment {

	private final static String TAG = "TVC-" + ProgramsPagerFragment.class.getSimpleName();

	/**
	 * Large placeholder shared by all instances, decoded once on the first attach.
	 */
	private static Bitmap sNoImageLargeBitmap;

	private ViewPager mViewPager;

	/**
	 * Outlives the view, so a view created again after onDestroyView gets the same adapter back.
	 */
	private ProgramsPagerAdapter mAdapter;

	private ProgramsActivity getProgramsActivity() {
		return (ProgramsActivity)getActivity();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (sNoImageLargeBitmap == null) sNoImageLargeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage_large);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View res = inflater.inflate(R.layout.programs_fpager, container, false);

		mViewPager = (ViewPager)res.findViewById(R.id.pager);

		// The source may have been supplied before this view was created.
		if (mAdapter !=  null) {
			mViewPager.setAdapter(mAdapter);
		}

		return res;
	}

	@Override
	public void onDestroyView() {
		// With the pager reference gone, setPagerSourceAdapter and setCurrentProgram leave the
		// pager alone until a new view exists.
		mViewPager = null;
		super.onDestroyView();
	}

	public void setPagerSourceAdapter(final ListDerivedPagerAdapter.SourceAdapter<Program> sourceAdapter) {
		// An existing adapter is kept and only its source is swapped.
		if (mAdapter == null) mAdapter = new ProgramsPagerAdapter(sourceAdapter);
		else mAdapter.setSourceAdapter(sourceAdapter);
		// The adapter is set only when it differs, so an unchanged pager is not reset.
		if (mViewPager != null && mViewPager.getAdapter() != mAdapter) mViewPager.setAdapter(mAdapter);
	}

	public void setCurrentProgram(final Program program) {
		if (mAdapter != null && mViewPager != null) {
			int idx = mAdapter.getItemPosition(program);
			// A negative position, such as for a program not among the pages, falls back to the
			// first page; the jump is not animated.
			mViewPager.setCurrentItem(idx >= 0 ? idx : 0, false);
		}
	}

	private class ProgramsPagerAdapter extends ListDerivedPagerAdapter<Program> {

		private LayoutInflater mInflater;

		private Cache<Bitmap>.CacheAccessor mCacheAccessor;

		public ProgramsPagerAdapter(final SourceAdapter<Program> sourceAdapter) {
			super(sourceAdapter);
		}

		private LayoutInflater getInflater() {
			// Re-created whenever the fragment's activity changes, so pages inflate with the
			// current context.
			if (mInflater == null || mInflater.getContext() != getActivity()) mInflater = LayoutInflater.from(getActivity());
			return mInflater;
		}

		private Cache<Bitmap>.CacheAccessor getCacheAccessor() {
			// Uses the standalone bitmap cache, not the list cache used for previews.
			if (mCacheAccessor == null) mCacheAccessor = ApplicationCacheHelper.getStandaloneBitmapCacheAccessor(getProgramsActivity());
			return mCacheAccessor;
		}

		@Override
		protected View createViewForItem(final ViewGroup container, final Program item) {

			final View view = getInflater().inflate(R.layout.programs_fpager_page, container, false);

			final TextView txtProgramArticleTitle = (TextView)view.findViewById(R.id.txtTitle);
			final ImageView imgProgramArticlePicture = (ImageView)view.findViewById(R.id.imgPicture);
			final TextView txtProgramArticleBody = (TextView)view.findViewById(R.id.txtBody);

			txtProgramArticleTitle.setText(item.title);

			// Without a picture URL the image view is hidden; otherwise it is shown and loaded
			// with the large placeholder as fallback.
			if (item.pictureUrl == null) imgProgramArticlePicture.setVisibility(View.GONE);
			else {
				imgProgramArticlePicture.setVisibility(View.VISIBLE);
				new SetImageViewSrcAsyncTask(imgProgramArticlePicture, item.pictureUrl, getCacheAccessor(), sNoImageLargeBitmap).execute();
			}

			// The description is treated as HTML, and the movement method makes its links
			// clickable.
			txtProgramArticleBody.setText(Html.fromHtml(item.description));
			txtProgramArticleBody.setMovementMethod(LinkMovementMethod.getInstance());

			// Each page starts its own archive list load.
			new SetProgramArchiveListAsyncTask(getProgramsActivity(), view, item).execute();

			return view;
		}

		@Override
		protected void clearView(final View v, final Program item) {
			// Called when a page is removed; its image views are cleared.
			StaticUtils.clearImageViews(v);
		}

	}

}
