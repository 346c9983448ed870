/*
 * Shows programs as a list that can be narrowed by a title-word filter, opening the hosting
 * activity's program view when a row is clicked. setData hands the full list to the inner adapter,
 * which reruns the last filter pattern, so the visible subset follows new data. That filtered
 * subset is what the rows show and what getPagerSourceAdapter exposes to a pager built on the same
 * items. A placeholder bitmap is decoded once, on the first attach of any instance, and shared by
 * every row.
 */
package ru.solnonix.tvcenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.tvcenter.domain.Program;

public class ProgramsListFragment extends SherlockListFragment {

	private final static String TAG = "TVC-" + ProgramsListFragment.class.getSimpleName();

	/**
	 * Shared by all instances and decoded only once; it stays null until some instance is first
	 * attached.
	 */
	private static Bitmap sNoImageBitmap;

	/**
	 * Runs of whitespace split titles into words, so "Evening  News" yields "evening" and "news".
	 */
	private static final Pattern sFilterDelimiterPattern = Pattern.compile("\\s+");

	/**
	 * Built in the constructor with no items, so the adapter exists before setData; getCount
	 * returns 0 until then.
	 */
	private final ProgramsListAdapter mAdapter;

	private ProgramsActivity getProgramsActivity() {
		return (ProgramsActivity) getActivity();
	}

	public ProgramsListFragment() {
		mAdapter = new ProgramsListAdapter(null);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (sNoImageBitmap == null) sNoImageBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage);
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final Object clickedItem = l.getAdapter().getItem(position);
		// Rows that are not a Program fall back to the default handling.
		if (clickedItem instanceof Program) getProgramsActivity().onProgramSelectedInList((Program)clickedItem);
		else super.onListItemClick(l, v, position, id);
	}

	/**
	 * Counts all items, not the filtered subset, so it stays true even when the filter hides every
	 * row.
	 */
	public boolean hasData() {
		return mAdapter != null
			&& mAdapter.mItems != null
			&& mAdapter.mItems.size() > 0;
	}

	public void setData(final List<Program> data) {

		if (data == null) throw new IllegalArgumentException("Argument 'data' must not be null");

		mAdapter.setItems(data);

		// The list adapter is attached only on the first call; later calls refresh through the
		// filter's notifyDataSetChanged.
		if (getListAdapter() == null) setListAdapter(mAdapter);
	}

	public ListDerivedPagerAdapter.SourceAdapter<Program> getPagerSourceAdapter() {
		return mAdapter;
	}

	private class ProgramsListAdapter extends BaseAdapter
	implements Filterable, ListDerivedPagerAdapter.SourceAdapter<Program> {

		/**
		 * A program matches when any word of its lowercased title starts with the lowercased
		 * pattern: "new" matches "Evening News" but not "Renewal".
		 */
		private final Filter mFilter = new Filter() {

			@Override
			protected FilterResults performFiltering(final CharSequence pattern) {
				final FilterResults res = new FilterResults();

				// A null or blank pattern returns the full item list itself rather than a copy.
				if (pattern == null || pattern.toString().trim().equals("")) {
					res.count = mItems.size();
					res.values = mItems;
				} else {
					final List<Program> filteredItems = new ArrayList<Program>();

					final String pat = pattern.toString().toLowerCase();

					if (mItems != null) {
						for (final Program p: mItems) {
							for (final String word: sFilterDelimiterPattern.split(p.title.toLowerCase())) {
								if (word.startsWith(pat)) {
									filteredItems.add(p);
									// Stops at the first matching word so a program is added only
									// once.
									break;
								}
							}

						}
					}

					res.count = filteredItems.size();
					res.values = filteredItems;
				}

				return res;
			}

			@Override
			protected void publishResults(final CharSequence pattern, final FilterResults filterResults) {
				// Filter results are published on the main thread; while no items are set, the
				// previous subset and pattern are kept.
				if (mItems != null) {
					mFilteredItems = (List<Program>)filterResults.values;
					mCurrentFilterPattern = pattern;
					notifyDataSetChanged();
				}
			}
		};

		private LayoutInflater mInflater;

		private Cache<Bitmap>.CacheAccessor mCacheAccessor;

		/**
		 * Created lazily because the adapter is built in the fragment constructor, before any
		 * activity is attached.
		 */
		private Cache<Bitmap>.CacheAccessor getCacheAccessor() {
			if (mCacheAccessor == null) mCacheAccessor = ApplicationCacheHelper.getListBitmapCacheAccessor(getProgramsActivity());
			return mCacheAccessor;
		}

		private List<Program> mItems;
		private List<Program> mFilteredItems;

		/**
		 * Remembered so setItems can reapply the same filter to new data; null means no filter.
		 */
		private CharSequence mCurrentFilterPattern;

		public ProgramsListAdapter(final List<Program> items) {
			mItems = items;
			mFilteredItems = items;
		}

		private LayoutInflater getInflater() {
			// Re-created whenever the hosting activity changes, so rows are inflated with the
			// current context.
			if (mInflater == null || mInflater.getContext() != getProgramsActivity()) mInflater = LayoutInflater.from(getProgramsActivity());
			return mInflater;
		}

		public void setItems(final List<Program> items) {
			mItems = items;
			// Filtering is asynchronous, so until results are published the adapter still reports
			// the previous subset.
			mFilter.filter(mCurrentFilterPattern);
		}

		@Override
		public int getCount() {
			return mFilteredItems == null ? 0 : mFilteredItems.size();
		}

		@Override
		public Object getItem(final int pos) {
			return mFilteredItems == null ? null : mFilteredItems.get(pos);
		}

		@Override
		public long getItemId(final int pos) {
			// Positions serve as ids, so an id refers to a different program after the filter
			// changes.
			return pos;
		}

		@Override
		public View getView(final int pos, final View convertView, final ViewGroup parent) {

			final Program program = mFilteredItems.get(pos);

			View view;

			// A recycled row keeps its old tag and views; the tag, title and image are all
			// overwritten below.
			if (convertView != null) view = convertView;
			else view = getInflater().inflate(R.layout.programs_flist_listitem, parent, false);

			view.setEnabled(true);

			view.setTag(program);

			final TextView txtProgramTitle = (TextView)view.findViewById(R.id.txtProgramTitle);
			final ImageView imgProgramPreview = (ImageView)view.findViewById(R.id.imgProgramPreview);

			txtProgramTitle.setText(program.title);

			// Each bind starts a new image load that uses the list cache and falls back to the
			// placeholder.
			new SetImageViewSrcAsyncTask(imgProgramPreview, program.previewUrl, getCacheAccessor(), sNoImageBitmap).execute();

			return view;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		@Override
		public List<Program> getItemsForDerivedAdapter() {
			// Pages derived from this adapter follow the filtered subset and its order.
			return mFilteredItems;
		}

	}

}
