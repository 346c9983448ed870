/*
 * Drives the favourites screen end to end. Articles are stored straight into DbHelper and some are
 * favoured, then the activity is built and set up and the main looper clock is moved on so the
 * list loads. Helpers read the shown rows, tick row checkboxes, find action items by walking the
 * window's view tree and answer the confirmation dialog. Results are checked both on screen and in
 * the stored favourites. openWithFavorites sets mController, mActivity and mList, so it must run
 * before any other helper.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.solnonix.tvcenter.domain.NewsArticle;

public class FavoritesActivityTest extends AppTestCase
{
  private ActivityController<FavoritesActivity> mController;
  private FavoritesActivity mActivity;
  private ListView mList;

  /** Stores articles a1..aN (date i*1000, a2 newest) in one category and favours the given ones. */
  private void openWithFavorites(String... favored) throws Exception
  {
    final DbHelper db = DbHelper.get(RuntimeEnvironment.getApplication());
    final List<NewsArticle> articles = new ArrayList<NewsArticle>();
    final Map<String, List<String>> categories = new HashMap<String, List<String>>();
    // The dates for a1 to a4 are 1000, 3000, 2000 and 4000. Newest first, that gives a4, a2, a3,
    // a1, so favouring a1, a2 and a3 shows a2, a3, a1.
    final long[] dates = {1000, 3000, 2000, 4000};
    for (int i = 0; i < dates.length; ++i)
    {
      articles.add(new NewsArticle("a" + (i + 1), dates[i], "Title a" + (i + 1), "d", "http://app.newsfeed.example/txt/a.html",
        "http://app.newsfeed.example/a", null, null, null));
      // Every article is stored in category c1 only.
      categories.put("a" + (i + 1), List.of("c1"));
    }
    db.storeNewsArticles(articles, categories);
    for (String id : favored)
      db.setNewsArticleInFavorites(id, true, true);
    mController = Robolectric.buildActivity(FavoritesActivity.class).setup();
    mActivity = mController.get();
    // Runs what the screen posted to the main looper in the next 4 seconds before the list view is
    // read.
    advance(4000);
    mList = ((FavoritesListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragList)).getListView();
  }

  private List<String> shownTitles()
  {
    final List<String> res = new ArrayList<String>();
    for (int i = 0; i < mList.getChildCount(); ++i)
      res.add(((TextView) mList.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
    return res;
  }

  private CheckBox check(int row)
  {
    return (CheckBox) mList.getChildAt(row).findViewById(R.id.chkSelected);
  }

  /** Clicks the shown action item (action bar or action mode) of the menu item id; false if none is shown. */
  private boolean clickAction(int itemId)
  {
    final List<View> views = new ArrayList<View>();
    views.add(mActivity.getWindow().getDecorView());
    // Walks breadth-first from the decor view. Only a shown ActionMenuItemView with the matching
    // item id is clicked, so a hidden or absent item gives false.
    while (!views.isEmpty())
    {
      final View v = views.remove(0);
      if (v instanceof ActionMenuItemView && v.isShown() && ((ActionMenuItemView) v).getItemData().getItemId() == itemId)
        return v.performClick();
      if (v instanceof ViewGroup)
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i)
          views.add(((ViewGroup) v).getChildAt(i));
    }
    return false;
  }

  /** Answers the confirmation dialog, which must ask about removal. */
  private void answer(int button)
  {
    // Time is moved on before taking the latest dialog and again after the click, so that both
    // showing the dialog and acting on the answer go through the main looper.
    advance(100);
    final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(mActivity.getString(R.string.favorites_confirm_remove),
      ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(button).performClick();
    advance(100);
  }

  private List<String> storedFavorites()
  {
    final List<String> res = new ArrayList<String>();
    for (NewsArticle a : DbHelper.get(mActivity).getFavoritesDesc())
      res.add(a.id);
    return res;
  }

  // T10: favourites newest first; a tap opens its page; "remove" asks and removes the current one
  @Test
  public void favoritesListOpensArticleAndRemovesCurrent() throws Exception
  {
    openWithFavorites("a1", "a2", "a3");
    // Among the favoured articles, a2 at 3000 is the newest and a1 at 1000 the oldest.
    assertEquals(List.of("Title a2", "Title a3", "Title a1"), shownTitles());

    // Tapping row 1, the second shown, must open a3 in the pager.
    mList.performItemClick(mList.getChildAt(1), 1, 1);
    advance(100);
    final NewsPagerFragment pager = (NewsPagerFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragPager);
    assertFalse(pager.isHidden());
    // The open page takes the full width of the content view.
    assertEquals(mActivity.findViewById(android.R.id.content).getWidth(), pager.getView().getWidth());
    assertEquals("a3", pager.getCurrentArticle().id);

    assertTrue(clickAction(R.id.mniRemoveCurrentArticle));
    // Answering no leaves the stored favourites unchanged.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(List.of("a2", "a3", "a1"), storedFavorites());
    assertTrue(clickAction(R.id.mniRemoveCurrentArticle));
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(List.of("a2", "a1"), storedFavorites());
    assertEquals(List.of("Title a2", "Title a1"), shownTitles());

    // Recreated, as on a rotation, the screen keeps the open page over its list; Back closes it
    mController.recreate();
    advance(4100);
    final NewsPagerFragment restored = (NewsPagerFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.fragPager);
    assertFalse(restored.isHidden());
    mController.get().onBackPressed();
    advance(100);
    assertTrue(restored.isHidden());
  }

  // T10: checked rows start an action mode; leaving it clears the checks; "remove selected" removes them; none left shows "no favourites"
  @Test
  public void actionModeRemovesCheckedFavorites() throws Exception
  {
    openWithFavorites("a1", "a2");
    // With no row checked, the remove-selected action is not shown.
    assertFalse(clickAction(R.id.mniRemoveSelectedArticles));
    check(0).performClick();
    advance(100);
    // The action mode's close button is found by its framework id name.
    final View close = mActivity.getWindow().getDecorView()
      .findViewById(mActivity.getResources().getIdentifier("action_mode_close_button", "id", "android"));
    close.performClick();
    advance(100);
    // Leaving the action mode cleared the check, and the remove-selected action is gone again.
    assertFalse(check(0).isChecked());
    assertFalse(clickAction(R.id.mniRemoveSelectedArticles));

    check(0).performClick();
    check(1).performClick();
    advance(100);
    assertTrue(clickAction(R.id.mniRemoveSelectedArticles));
    answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(List.of(), storedFavorites());
    assertEquals(mActivity.getString(R.string.favorites_no_data),
      ((TextView) mActivity.findViewById(R.id.txtMessage)).getText().toString());
  }
}
