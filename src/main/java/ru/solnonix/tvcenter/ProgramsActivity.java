/*
 * Runs the programs section: a list fragment and an article pager fragment that reads its pages
 * through the list's pager source adapter. Programs are read from DbHelper on a background thread
 * and handed to the list on the main thread. A read happens on resume when the list is empty or
 * the load service has stored newer data, and again after each finished load broadcast. The
 * refresh button starts DataLoadService for the programs class. The local broadcast receiver is
 * registered only between onResume and onPause and keeps the menu and the data-state screen in
 * step with loading. On phones the pager is shown through the back stack when a program is chosen.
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
import ru.solnonix.tvcenter.domain.Program;

public class ProgramsActivity extends BaseActivity
{
    private static final String TAG = "TVC-ProgramsActivity";

    private ProgramsListFragment mFragList = null;
    private ProgramsPagerFragment mFragPager = null;
    private Menu mMenu = null;
    private final Handler mHandler = new Handler();
    /**
     * Start time of the last database read, compared against the service's last update time in
     * onResume.
     */
    private long mLastTimeDataLoaded;

    @Override
    protected long getSectionId() {
        return R.id.nav_programs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programs);

        FragmentManager fm = getSupportFragmentManager();

        mFragList = (ProgramsListFragment)fm.findFragmentById(R.id.fragList);
        mFragPager = (ProgramsPagerFragment)fm.findFragmentById(R.id.fragPager);
        // Both fragments must be in the programs layout; the pager takes its pages from the list's
        // adapter.
        mFragPager.setPagerSourceAdapter(mFragList.getPagerSourceAdapter());

        FragmentTransaction ft = fm.beginTransaction();
        // On phones the article pager begins hidden and is shown through the back stack when a
        // program is chosen; a pager restored with its back stack entry stays shown.
        if (!useTabletLayout() && fm.getBackStackEntryCount() == 0) ft.hide(mFragPager);
        ft.commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateDataStateScreen();

        // Registered here and unregistered in onPause, so load broadcasts are only handled while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mLocalBroadcastReceiver, DataLoadService.getDataLoadIntentFilter());
        // Reflects a load that may have started or finished while paused; does nothing until the
        // menu exists.
        updateMenuItems();

        // Reloads when the list is empty or the service has stored programs data more recently
        // than this activity last read it.
        if (!mFragList.hasData() || mLastTimeDataLoaded < DataLoadService.getLastUpdateTime(DataLoadService.CLASS_PROGRAMS_DATA))
            loadData();

        enterAppropriateApricotChapter();
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
        // Paired with enterAppropriateApricotChapter in onResume and onBackStackChanged.
        Apricot.stopAllApplicationChapters();
        super.onPause();
    }

    @Override
    public void onBackStackChanged()
    {
        updateMenuItems();
        enterAppropriateApricotChapter();
        super.onBackStackChanged();
    }

    private void enterAppropriateApricotChapter()
    {
        // "feats" is entered whenever the list is visible, meaning the pager is hidden or the
        // tablet layout is used; "feats_arch" is entered otherwise.
        if (mFragPager.isHidden() || useTabletLayout())
            Apricot.startApplicationChapter(this, "feats");
        else
            Apricot.startApplicationChapter(this, "feats_arch");
    }

    /**
     * NORMAL means stored data exists, LOADING means the programs class is loading, NO_DATA means neither.
     */
    private void updateDataStateScreen()
    {
        DbHelper db = DbHelper.get(this);
        if (db.hasProgramsData())
            setDataState(DATA_STATE_NORMAL);
        else if (DataLoadService.isLoadingDataOfClass(DataLoadService.CLASS_PROGRAMS_DATA))
            setDataState(DATA_STATE_LOADING);
        else
            setDataState(DATA_STATE_NO_DATA);
    }

    private void loadData()
    {
        // Stamped before reading, so a service update that completes during the read has a later
        // time and causes another read on the next resume.
        mLastTimeDataLoaded = new Date().getTime();
        final DbHelper db = DbHelper.get(this);
        // The loading screen appears only when the list is empty, so existing programs stay
        // visible during a reload.
        if (!mFragList.hasData())
            setDataState(DATA_STATE_LOADING);
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final List<Program> programs = new ArrayList<Program>();
                // The programs are copied into a list on the worker thread, so the database is
                // read off the main thread.
                for (Program p : db.getPrograms()) programs.add(p);
                // Fragment and view updates are posted back to the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        mFragList.setData(programs);
                        // The data-state check is repeated 100 ms after the list receives its
                        // programs.
                        mHandler.postDelayed(new Runnable() { @Override public void run() { updateDataStateScreen(); } }, 100);
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mMenu = menu;

        new MenuInflater(this).inflate(R.menu.tab_programs_menu, menu);
        // The refresh item uses an action view, so its clicks arrive through this listener rather
        // than onMenuItemSelected.
        mMenu.findItem(R.id.mniRefresh).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view)
            {
                // Start refresh data
                Intent intent = new Intent(ProgramsActivity.this, DataLoadService.class);
                intent.putExtra(DataLoadService.EXTRA_DATA_CLASS, DataLoadService.CLASS_PROGRAMS_DATA);
                // The outcome comes back as a local broadcast handled by mLocalBroadcastReceiver.
                startService(intent);
            }
        });
        // The menu can be created after onResume, so its state is applied here as well.
        updateMenuItems();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        if (item.getItemId() == R.id.mniFontSize)
            ApplicationPreferencesHelper.toggleFontSize(this);

        return super.onMenuItemSelected(featureId, item);
    }

    private void updateMenuItems()
    {
        // Null until onCreateOptionsMenu has run.
        if (mMenu != null)
        {
            boolean dataIsLoading = DataLoadService.isLoadingDataOfClass(DataLoadService.CLASS_PROGRAMS_DATA);
            boolean showArticleMenuItems = !mFragPager.isHidden();
            boolean showListMenuItems = useTabletLayout() || mFragPager.isHidden();

            ((RotatingProcessIndicatorView) mMenu.findItem(R.id.mniRefresh).getActionView())
                    .setRunning(dataIsLoading && showListMenuItems);
            // Font size applies to articles, so it appears only while the pager is shown.
            mMenu.findItem(R.id.mniFontSize).setVisible(showArticleMenuItems);
            mMenu.findItem(R.id.mniRefresh).setVisible(showListMenuItems);
        }
    }

    public void onProgramSelectedInList(Program program)
    {
        // The show transaction is added only when the pager is hidden, so repeated selections add
        // one back stack entry; Back then hides the pager again.
        if (mFragPager.isHidden())
            getSupportFragmentManager().beginTransaction()
                    .show(mFragPager)
                    .addToBackStack(null)
                    .commit();
        mFragPager.setCurrentProgram(program);
    }

    /**
     * Handles only broadcasts for the programs data class.
     */
    private final BroadcastReceiver mLocalBroadcastReceiver = new DataLoadService.DataLoadBroadcastReceiver(DataLoadService.CLASS_PROGRAMS_DATA)
    {
        @Override
        protected void onDataLoadingStarted()
        {
            updateMenuItems();
            updateDataStateScreen();
        }

        @Override
        protected void onDataLoadingFailed()
        {
            updateMenuItems();
            updateDataStateScreen();

            new AlertDialog.Builder(ProgramsActivity.this)
                .setCancelable(true)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                })
                .setMessage(ProgramsActivity.this.getString(R.string.common_message_data_loading_failed))
                .create()
                .show();
        }

        @Override
        protected void onDataLoadingFinished()
        {
            updateMenuItems();
            updateDataStateScreen();
            // A finished load reads the refreshed programs from the database into the list.
            loadData();
        }
    };
}
