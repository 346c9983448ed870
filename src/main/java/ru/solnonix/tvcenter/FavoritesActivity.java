/*
 * Shows the user's favorite news articles as a list beside a pager, with removing, sharing and
 * font size actions. On phones the pager starts hidden and is pushed through the back stack when
 * an article is picked. The options items for the current article are visible only while the pager
 * is shown. Checking rows in the list starts an action mode for removing several articles, driven
 * by callbacks from FavoritesListFragment. After each removal the activity refreshes the menu, the
 * empty state and the list from DbHelper.
 */
package ru.solnonix.tvcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import ru.solnonix.tvcenter.domain.NewsArticle;

public class FavoritesActivity extends BaseActivity {

    private static final String TAG = "TVC-FavoritesActivity";

    /**
     * Created with the activity, so it posts to the thread that constructed it; used to run
     * updateMenuItems after onCreateOptionsMenu returns.
     */
    private final Handler mHandler = new Handler();

    /**
     * Stays null until the options menu is created; until then updateMenuItems does nothing.
     */
    private Menu mMenu = null;
    private FavoritesListFragment mFragList = null;
    private NewsPagerFragment mFragPager = null;
    /**
     * Non-null while the selection action mode is open, and this also keeps a list click from
     * showing the pager.
     */
    private ActionMode mActionMode = null;

    @Override
    protected long getSectionId() {
        return R.id.nav_favorites;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);

        FragmentManager fm = getSupportFragmentManager();
        mFragList = (FavoritesListFragment) fm.findFragmentById(R.id.fragList);
        mFragPager = (NewsPagerFragment) fm.findFragmentById(R.id.fragPager);

        // Both fragments come from the layout; the pager reads its pages from the list's adapter,
        // so later setData calls feed it as well.
        mFragPager.setPagerSourceAdapter(mFragList.getPagerSourceAdapter());

        // On phones the pager starts hidden and is shown on top of the list through the back
        // stack; a pager restored with its back stack entry stays shown. On tablets both stay
        // visible.
        if (!useTabletLayout() && fm.getBackStackEntryCount() == 0) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(mFragPager);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both run on every start, so the list and the empty state match the database each time
        // the activity becomes visible.
        updateDataStateScreen();
        updateData();
    }

    @Override
    public void onResume() {
        updateMenuItems();

        super.onResume();
    }

    @Override
    public void onBackStackChanged() {
        // Popping the back stack reverses the show transaction and hides the pager again, so the
        // menu has to follow.
        updateMenuItems();

        super.onBackStackChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mMenu = menu;

        new MenuInflater(this).inflate(R.menu.tab_favorites_menu, menu);

        // Deferred to a later message on the handler queue instead of being run inline.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMenuItems();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each handled item still falls through to super, and that result is returned.
        if (item.getItemId() == R.id.mniRemoveCurrentArticle) {
            onDeleteCurrentItemMenuItemClicked();
        } else if (item.getItemId() == R.id.mniShare) {
            onShareMenuItemClicked();
        } else if (item.getItemId() == R.id.mniFontSize) {
            ApplicationPreferencesHelper.toggleFontSize(this);
        }

        return super.onMenuItemSelected(featureId, item);
    }

    private void onDeleteCurrentItemMenuItemClicked() {
        // Null when the pager shows no article; then no dialog appears.
        final NewsArticle curArticle = mFragPager.getCurrentArticle();
        if (curArticle != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage(R.string.favorites_confirm_remove)
                    .setCancelable(true)
                    .setPositiveButton(
                            R.string.common_yes
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            DbHelper db = DbHelper.get(FavoritesActivity.this);
                            // The refreshes that follow remove the article from the list and
                            // switch to the empty message when no favorites remain.
                            db.setNewsArticleInFavorites(curArticle.id, false, true);
                            updateMenuItems();
                            updateDataStateScreen();
                            updateData();
                        }
                    })
                    .setNegativeButton(
                            R.string.common_no
                            , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
                    ).create().show();
        }
    }

    /**
     * Removes every checked article. The reloaded list then drops them from the selection, which
     * finishes the action mode through onListSelectionChanged once nothing stays selected.
     */
    private void onDeleteSelectedItemsMenuItemClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.favorites_confirm_remove)
                .setCancelable(true)
                .setPositiveButton(
                        R.string.common_yes
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DbHelper db = DbHelper.get(FavoritesActivity.this);
                        for (NewsArticle article : mFragList.getSelectedArticles()) {
                            db.setNewsArticleInFavorites(article.id, false, true);
                        }
                        updateMenuItems();
                        updateDataStateScreen();
                        updateData();
                    }
                })
                .setNegativeButton(
                        R.string.common_no
                        , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
                ).create().show();
    }

    private void onShareMenuItemClicked() {
        NewsArticle curArticle = mFragPager.getCurrentArticle();
        if (curArticle != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Clears the chosen sharing activity from this task when the task is reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, curArticle.title);
            // The article's title goes as the subject and its share URL as the body text.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, curArticle.shareUrl);
            startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
        }
    }

    private void updateData() {
        // A new list is read on each call and handed to the list fragment, which also prunes the
        // selection against it.
        List<NewsArticle> articles = DbHelper.get(this).getFavoritesDesc();
        mFragList.setData(articles);
    }

    private void updateMenuItems() {
        if (mMenu != null) {
            // Follows the pager's visibility: hidden on phones until an article is opened. On
            // tablets the pager is never hidden here, so the items stay visible.
            boolean itemsVisible = !mFragPager.isHidden();

            mMenu.findItem(R.id.mniRemoveCurrentArticle).setVisible(itemsVisible);
            mMenu.findItem(R.id.mniShare).setVisible(itemsVisible);
            mMenu.findItem(R.id.mniFontSize).setVisible(itemsVisible);
        }
    }

    private void updateDataStateScreen() {
        if (DbHelper.get(this).hasFavorites()) {
            // NORMAL shows the content. NO_DATA shows the empty favorites message.
            setDataState(DATA_STATE_NORMAL);
        } else {
            setDataState(DATA_STATE_NO_DATA, R.string.favorites_no_data);
        }
    }

    /**
     * Called by FavoritesListFragment on a row click. The current article is set even when the
     * pager stays hidden during the action mode.
     */
    @SuppressWarnings("unused")
    public void onArticleSelectedInList(NewsArticle article) {
        if (mFragPager.isHidden() && mActionMode == null) {
            getSupportFragmentManager().beginTransaction().show(mFragPager)
                    .addToBackStack(null)
                    .commit();
        }

        mFragPager.setCurrentArticle(article);
    }

    @SuppressWarnings("unused")
    public void onListSelectionChanged() {
        List<NewsArticle> selectedArticles = mFragList.getSelectedArticles();
        if (mActionMode != null && selectedArticles.size() == 0) {
            mActionMode.finish();
            mActionMode = null;
        } else if (mActionMode == null && selectedArticles.size() > 0) {
            mActionMode = startActionMode(mActionModeCallback);
        }
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            new MenuInflater(FavoritesActivity.this).inflate(R.menu.tab_favorites_action_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the action menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean res = false;
            if (item.getItemId() == R.id.mniRemoveSelectedArticles) {
                // The dialog does the removal; returning true marks the click as handled.
                onDeleteSelectedItemsMenuItemClicked();
                res = true;
            }
            return res;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the action mode ends and unchecks every row.
            mFragList.clearSelectedArticles();
        }
    };

}
