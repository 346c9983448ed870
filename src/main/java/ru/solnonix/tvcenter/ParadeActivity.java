/*
 * Shows the TV parade as a list fragment plus a pager fragment of items. Parade days are read from
 * the local database on a background thread, and the activity listens for DataLoadService
 * broadcasts about the parade data class. On phones the pager starts hidden and is shown over the
 * list through a back stack entry when an item is opened; on tablets both stay visible. The data
 * state screen, menu items and Apricot chapter are refreshed on resume, on back stack changes and
 * on each broadcast. A finished service load triggers a fresh database read.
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

import java.util.Date;
import java.util.List;

import net.norvetro.Apricot;

import ru.solnonix.shared.RotatingProcessIndicatorView;
import ru.solnonix.tvcenter.domain.ParadeDay;
import ru.solnonix.tvcenter.domain.ParadeItem;

/**
 * TV Parade activity
 */

public class ParadeActivity extends BaseActivity {
	private final static String TAG = "TVC-ParadeActivity";

	private ParadeListFragment mFragList;
	private ParadePagerFragment mFragPager;
	private Menu mMenu = null;
	private final Handler mHandler = new Handler();
	/**
	 * Wall-clock milliseconds of the last loadData call, compared in onResume with the service's
	 * last update time.
	 */
	private long mLastTimeDataLoaded;

	@Override
	protected long getSectionId() { return R.id.nav_parade; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parade);
		FragmentManager fm = getSupportFragmentManager();
		mFragList = (ParadeListFragment)fm.findFragmentById(R.id.fragList);
		mFragPager = (ParadePagerFragment)fm.findFragmentById(R.id.fragPager);
		FragmentTransaction ft = fm.beginTransaction();
		// On phones only the list is visible at start; a pager restored with its back stack entry
		// stays shown.
		if (!useTabletLayout() && fm.getBackStackEntryCount() == 0) ft.hide(mFragPager);
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateDataStateScreen();
		// Registered here and unregistered in onPause, so broadcasts arrive only while the
		// activity is resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, DataLoadService.getDataLoadIntentFilter());
		updateMenuItems();
		// Reload when the list is empty or the service updated the parade data class after this activity
		// last read it.
		if (!mFragList.hasData() || mLastTimeDataLoaded < DataLoadService.getLastUpdateTime(DataLoadService.CLASS_PARADE_DATA)) loadData();
		enterAppropriateApricotChapter();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
		// Every chapter is stopped on pause; onResume enters the appropriate one again.
		Apricot.stopAllApplicationChapters();
		super.onPause();
	}

	@Override
	public void onBackStackChanged() {
		updateMenuItems();
		enterAppropriateApricotChapter();
		super.onBackStackChanged();
	}

	// switch to "DATA_LOADING" screen if needed and load the parade in background
	public void loadData() {
		// Taken before the read starts, so a service update finishing during the read carries a
		// later time and causes another reload on the next resume.
		mLastTimeDataLoaded = (new Date()).getTime();
		final DbHelper db = DbHelper.get(this);
		// The loading screen appears only when the list is empty; otherwise the old list stays
		// visible during the read.
		if (!mFragList.hasData()) setDataState(DATA_STATE_LOADING);
		(new Thread(new Runnable() {
			@Override
			public void run() {
				// The query runs off the main thread, and the result is posted through mHandler,
				// created on the main thread, so setData and the screen update run there.
				final List<ParadeDay> days = db.getParadeByDays();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mFragList.setData(days);
						updateDataStateScreen();
					}
				});
			}
		})).start();
	}

	private void enterAppropriateApricotChapter() {
		// The "shed" chapter is entered whenever the list is in view (pager hidden, or tablet);
		// "shed_descr" is entered only on phones showing the pager.
		if (mFragPager.isHidden() || useTabletLayout()) Apricot.startApplicationChapter(this, "shed");
		else Apricot.startApplicationChapter(this, "shed_descr");
	}

	private void updateDataStateScreen() {
		// NORMAL means data is present, LOADING means loading, NO_DATA means no data and no load in progress.
		if (DbHelper.get(this).hasParadeData()) setDataState(DATA_STATE_NORMAL);
		else if (DataLoadService.isLoadingDataOfClass(DataLoadService.CLASS_PARADE_DATA)) setDataState(DATA_STATE_LOADING);
		else setDataState(DATA_STATE_NO_DATA);
	}

	public void openParadeItem(ParadeItem item) {
		// On phones the pager is shown with a back stack entry so Back hides it again; on tablets
		// it is already visible and only the item changes.
		if (mFragPager.isHidden()) getSupportFragmentManager()
			.beginTransaction()
			.show(mFragPager)
			.addToBackStack(null)
			.commit();
		mFragPager.setCurrentParadeItem(item);
	}

	// menu and refresh controls:

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.tab_parade_menu, mMenu);
		// The refresh item's action view handles taps itself; progress comes back through the
		// broadcast receiver.
		mMenu.findItem(R.id.mniRefresh).getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ParadeActivity.this, DataLoadService.class);
				// The parade data class is the one this activity reads and listens for.
				intent.putExtra(DataLoadService.EXTRA_DATA_CLASS, DataLoadService.CLASS_PARADE_DATA);
				startService(intent);
			}
		});
		// Called here because mMenu was null before this point, so earlier updates were skipped.
		updateMenuItems();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.mniFontSize)
			ApplicationPreferencesHelper.toggleFontSize(this);
		return super.onMenuItemSelected(featureId, item);
	}

	private void updateMenuItems() {
		if (mMenu != null) {
			boolean isLoadingData = DataLoadService.isLoadingDataOfClass(DataLoadService.CLASS_PARADE_DATA);
			boolean showArticleMenuItems = !mFragPager.isHidden();
			// On a phone showing the pager, for example, font size is visible, refresh is hidden
			// and its spinner stopped; on tablets refresh is always shown.
			boolean showListMenuItems = useTabletLayout() || mFragPager.isHidden();
			((RotatingProcessIndicatorView)mMenu.findItem(R.id.mniRefresh).getActionView()).setRunning(isLoadingData && showListMenuItems);
			mMenu.findItem(R.id.mniFontSize).setVisible(showArticleMenuItems);
			mMenu.findItem(R.id.mniRefresh).setVisible(showListMenuItems);
		}
	}

	/**
	 * Built with the parade data class, so only that class's loading events reach the three
	 * callbacks below.
	 */
	private final BroadcastReceiver mLocalBroadcastReceiver = new DataLoadService.DataLoadBroadcastReceiver(DataLoadService.CLASS_PARADE_DATA) {

		@Override
		protected void onDataLoadingStarted() {
			updateMenuItems();
			updateDataStateScreen();
		}
		@Override
		protected void onDataLoadingFailed() {
			// Shows a cancelable dialog whose OK button only dismisses it.
			updateMenuItems();
			updateDataStateScreen();
			(new AlertDialog.Builder(ParadeActivity.this))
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
			// Rereads the database so the list shows the new data; loadData also renews the
			// timestamp.
			loadData();
		}
	};
}
