/*
 * Checks switching between the four sections and the Home, Up and Back keys under Robolectric. A
 * phone shows the sections as a drop-down list and a large landscape screen shows them as action
 * bar tabs. Picking another section must start exactly one activity for it with the
 * reorder-to-front flag, and picking the current one must start none. In favorites, Up or Back
 * pops a shown page; with no page, Home opens About, and Home in About finishes it.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import ru.solnonix.tvcenter.domain.NewsArticle;

public class SectionsTest extends AppTestCase
{
  /**
   * Pops the next activity start recorded by Robolectric's shadow application, or null when none
   * is queued, so each call consumes one.
   */
  private static Intent nextStarted()
  {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /**
   * Depth-first, root first: returns the first view of the given type met in child order, or null
   * when the tree has none.
   */
  private static <T extends View> T find(View root, Class<T> type)
  {
    if (type.isInstance(root))
      return type.cast(root);
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); ++i)
      {
        final T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null)
          return found;
      }
    return null;
  }

  private static void assertSwitchedTo(Class<? extends Activity> target)
  {
    final Intent started = nextStarted();
    assertEquals(target.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    // The null check proves the switch started one activity and no more.
    assertNull(nextStarted());
  }

  private static boolean home(Activity activity)
  {
    // Dispatches the home item as if chosen on the options panel; the returned flag tells whether
    // the activity handled it.
    return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
  }

  // T11: on a phone a drop-down of the four sections; another one comes to the front, the current one does nothing
  @Test
  public void phoneDropDownSwitchesSections() throws Exception
  {
    final ParadeActivity activity = Robolectric.buildActivity(ParadeActivity.class).setup().get();
    advance(4000);
    assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getSupportActionBar().getNavigationMode());
    final Spinner spinner = find(activity.getWindow().getDecorView(), Spinner.class);
    final SpinnerAdapter sections = spinner.getAdapter();
    final List<String> titles = new ArrayList<String>();
    for (int i = 0; i < sections.getCount(); ++i)
      titles.add(((TextView) sections.getView(i, null, spinner)).getText().toString());
    assertEquals(List.of(activity.getString(R.string.action_name_news), activity.getString(R.string.action_name_program_parade),
      activity.getString(R.string.action_name_programs), activity.getString(R.string.action_name_favorites)), titles);
    // The parade is index 1 in the order news, parade, programs, favorites.
    assertEquals(1, spinner.getSelectedItemPosition());
    assertNull(nextStarted());

    // Robolectric's setSelection(int) reports the selection once more by itself
    spinner.setSelection(2, false);
    advance(100);
    assertSwitchedTo(ProgramsActivity.class);
    // Reselecting the parade, the current section, starts nothing.
    spinner.setSelection(1, false);
    advance(100);
    assertNull(nextStarted());
    spinner.setSelection(3, false);
    advance(100);
    assertSwitchedTo(FavoritesActivity.class);
  }

  // T11: on a tablet (landscape, over 5 inches) tabs; another one comes to the front, the current one does nothing
  @Test
  @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
  public void tabletTabsSwitchSections() throws Exception
  {
    final ProgramsActivity activity = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
    advance(4000);
    final ActionBar bar = activity.getSupportActionBar();
    assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
    assertEquals(4, bar.getTabCount());
    // Tab 2 is programs, the activity shown.
    assertEquals(2, bar.getSelectedNavigationIndex());
    assertNull(nextStarted());

    final ArrayList<View> tab = new ArrayList<View>();
    activity.getWindow().getDecorView().findViewsWithText(tab, activity.getString(R.string.action_name_news), View.FIND_VIEWS_WITH_TEXT);
    ((View) tab.get(0).getParent()).performClick();
    advance(100);
    assertSwitchedTo(NewsActivity.class);
    // Selecting the tab already selected starts nothing.
    bar.getTabAt(2).select();
    advance(100);
    assertNull(nextStarted());
    bar.getTabAt(3).select();
    advance(100);
    assertSwitchedTo(FavoritesActivity.class);
  }

  // T12: with a page on the back stack Up and Back pop it; with none Home opens About and Back leaves
  @Test
  public void homeUpBackAndAbout() throws Exception
  {
    final DbHelper db = DbHelper.get(RuntimeEnvironment.getApplication());
    db.storeNewsArticles(List.of(new NewsArticle("a1", 1000, "Title", "d", "http://app.newsfeed.example/txt/a1.html",
      "http://app.newsfeed.example/a1", null, null, null)), Map.of("a1", List.of("c1")));
    // One stored article marked as favorite gives the favorites list its single row at position 0.
    db.setNewsArticleInFavorites("a1", true, true);
    final FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
    advance(4000);
    final ListView list = ((FavoritesListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragList)).getListView();
    final View pager = activity.getSupportFragmentManager().findFragmentById(R.id.fragPager).getView();

    list.performItemClick(null, 0, 0);
    advance(100);
    assertTrue(pager.isShown());
    // While a page shows, the action bar has Up enabled; popping the page clears it again.
    assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    assertTrue(home(activity));
    advance(100);
    assertFalse(pager.isShown());
    assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    list.performItemClick(null, 0, 0);
    advance(100);
    // Back with a page shown pops the page instead of finishing the activity.
    activity.onBackPressed();
    advance(100);
    assertFalse(pager.isShown());
    assertFalse(activity.isFinishing());
    assertNull(nextStarted());

    // With no page left, Home starts About instead.
    assertTrue(home(activity));
    final Intent about = nextStarted();
    assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
    activity.onBackPressed();
    // Back without a page finishes favorites.
    assertTrue(activity.isFinishing());

    // About is built from the very intent Home started.
    final AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
    assertEquals(aboutActivity.getString(R.string.about_title), aboutActivity.getSupportActionBar().getTitle().toString());
    final TextView text = (TextView) aboutActivity.findViewById(R.id.txtAboutText);
    assertTrue(text.getText().toString().contains("Новости, телепрограмма и передачи канала."));
    final URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
    // The text's first link points at the feed site.
    assertEquals("http://app.newsfeed.example/", links[0].getURL());
    // Home in About finishes it.
    assertTrue(home(aboutActivity));
    assertTrue(aboutActivity.isFinishing());
  }
}
