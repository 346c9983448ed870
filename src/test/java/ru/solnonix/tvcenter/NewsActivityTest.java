/*
 * Robolectric tests for the news screen from launch through to article actions. They cover the
 * splash and tabs, the category lists, a category's full list and Back, the article pager, the
 * favourite, share, font size and video actions, refresh, and a failed load. Most tests start from
 * startNews, which loads the sample news with run and waits past the splash before any list is
 * checked. run builds the service, polls until it stops itself, then idles the main looper so its
 * local broadcasts reach the activity. onBroadcast adds receivers that capture state at the moment
 * loading starts, and the small helpers read row texts, the current page, bitmap widths and views
 * by type.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import ru.solnonix.shared.RotatingProcessIndicatorView;

public class NewsActivityTest extends AppTestCase
{
  /**
   * Marker expected in the body of an article whose text has not arrived yet.
   */
  private static final String LOADING = "Загрузка...";

  /**
   * Replaces Robolectric's built-in TabHost shadow with one that overrides nothing, so the real
   * tab switching runs when a tab is clicked; RealTabSpec does the same for tab specs.
   */
  @Implements(TabHost.class)
  public static class RealTabHost extends ShadowViewGroup
  {
  }

  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec
  {
  }

  @Test
  public void launcherShowsSplashThenNewsAndLoadsAllData() throws Exception
  {
    useSampleData();
    final Application app = RuntimeEnvironment.getApplication();
    // The package manager's launch intent makes the test start whatever activity the manifest
    // marks as launcher.
    final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    final ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, launch).setup();
    final NewsActivity activity = c.get();

    assertFalse(activity.getSupportActionBar().isShowing());
    final Intent service = shadowOf(app).getNextStartedService();
    assertEquals(DataLoadService.class.getName(), service.getComponent().getClassName());
    // 15 sets the four lowest class bits, news being 1, as the start-up group of classes.
    assertEquals(15, service.getIntExtra(DataLoadService.EXTRA_DATA_CLASS, 0));

    // Moves the clock past the splash, after which the action bar and the tabs appear.
    advance(4000);
    assertTrue(activity.getSupportActionBar().isShowing());
    final View tabs = activity.findViewById(R.id.thSelectCategoryList);
    assertEquals(View.VISIBLE, tabs.getVisibility());
    for (int id : new int[]{R.string.news_tab_name_regions, R.string.news_tab_name_rubrics})
    {
      final ArrayList<View> found = new ArrayList<View>();
      tabs.findViewsWithText(found, activity.getString(id), View.FIND_VIEWS_WITH_TEXT);
      assertFalse(found.isEmpty());
    }
  }

  // T3: each tab lists its categories: title, two newest articles (title, date, preview), "all news"
  @Test
  @Config(qualifiers = "h700dp", shadows = {RealTabHost.class, RealTabSpec.class})
  public void categoriesShowTwoNewestArticlesEach() throws Exception
  {
    final NewsActivity a = startNews();
    final String all = a.getString(R.string.news_listitem_allcategorynews_text);
    final ListView regions = a.findViewById(R.id.lstRegions);
    final ListView rubrics = a.findViewById(R.id.lstRubrics);
    assertEquals(Arrays.asList("North", "New bridge opens over the river", "Northern schools start summer courses", all,
      "South", "Harbour marathon draws record field", "Open-air theatre season begins", all), rows(regions));
    final View row = regions.getChildAt(1);
    // the feed's time less four hours
    assertEquals(new SimpleDateFormat("HH:mm dd.MM.yyyy").format(Date.from(Instant.parse("2025-05-12T10:30:00Z"))),
      text(row, R.id.txtDate));
    // The preview is fetched in the background; 120 is the served preview's width.
    assertTrue(runUntil(() -> width(((ImageView) row.findViewById(R.id.imgPreview)).getDrawable()) == 120, 5000));

    // The rubrics list stays hidden until its tab is clicked.
    assertFalse(rubrics.isShown());
    ((TabHost) a.findViewById(R.id.thSelectCategoryList)).getTabWidget().getChildTabViewAt(1).performClick();
    assertTrue(runUntil(() -> rubrics.getChildCount() > 0, 5000));
    assertFalse(regions.isShown());
    assertEquals(Arrays.asList("Culture", "New bridge opens over the river", "Open-air theatre season begins", all,
      "Sport", "Harbour marathon draws record field", "Ski team returns with three medals", all), rows(rubrics));
  }

  // T4: a category title or its "all news" row opens the category's list, newest first, under its title; Back returns
  @Test
  @Config(qualifiers = "h700dp")
  public void categoryOpensItsFullListAndBackReturns() throws Exception
  {
    final NewsActivity a = startNews();
    // The same activity swaps the category tabs for this list fragment and back.
    final NewsListFragment list = (NewsListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragList);
    final View categories = a.findViewById(R.id.thSelectCategoryList);
    // Position 0 is the North title row.
    click(a.findViewById(R.id.lstRegions), 0);
    assertTrue(runUntil(() -> list.getListView().getChildCount() > 0, 5000));
    assertFalse(categories.isShown());
    assertEquals("North", text(list.getView(), R.id.txtTitle));
    // The third article is beyond the two newest shown in the tab, so this checks that the full
    // list is not cut to two.
    assertEquals(Arrays.asList("New bridge opens over the river", "Northern schools start summer courses",
      "Ski team returns with three medals"), rows(list.getListView()));

    a.onBackPressed();
    // Lets the pop of the back stack run before visibility is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(categories.isShown());
    assertFalse(list.getView().isShown());

    // In the rubrics rows (Culture, two articles, all news, Sport, two articles, all news),
    // position 7 is Sport's "all news" row.
    click(a.findViewById(R.id.lstRubrics), 7);
    assertTrue(runUntil(() -> list.getView().isShown() && "Sport".equals(text(list.getView(), R.id.txtTitle)), 5000));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("Harbour marathon draws record field", "Ski team returns with three medals"),
      rows(list.getListView()));
  }

  // T5: an article opens the pager on it: category, date, title, picture (play mark with a video), the body
  // (loading template with the description, then the text, from the cache the next time); swiping walks its list
  @Test
  public void articleOpensPagerOverItsList() throws Exception
  {
    // The text of 1004 is deleted up front so that article's page stays on the loading template.
    final NewsActivity a = startNews("app.newsfeed.example/txt/1004.txt");
    // Position 2 is "Northern schools start summer courses" in the regions list.
    click(a.findViewById(R.id.lstRegions), 2);
    assertTrue(runUntil(() -> text(page(a), R.id.txtBody).startsWith("Summer courses start in twelve"), 5000));
    View p = page(a);
    assertEquals("North", text(p, R.id.txtCategory));
    assertEquals(StaticUtils.getDateFormat(a, "EEE d MMMM, HH:mm").format(Date.from(Instant.parse("2025-05-12T07:00:00Z"))),
      text(p, R.id.txtDate));
    assertEquals("Northern schools start summer courses", text(p, R.id.txtTitle));
    final ImageView picture = p.findViewById(R.id.imgPicture);
    assertTrue(runUntil(() -> width(picture.getDrawable()) == 480, 5000));

    final ViewPager pager = a.findViewById(R.id.pager);
    // The next page is South's first article, so the pager walks the articles in the order the
    // regions list shows them.
    pager.setCurrentItem(pager.getCurrentItem() + 1);
    shadowOf(Looper.getMainLooper()).idle();
    p = page(a);
    assertEquals("South", text(p, R.id.txtCategory));
    assertEquals("Harbour marathon draws record field", text(p, R.id.txtTitle));
    final ImageView video = p.findViewById(R.id.imgPicture);
    // A video article's picture is a layer drawable whose bottom layer is the 480-pixel picture.
    assertTrue(runUntil(() -> video.getDrawable() instanceof LayerDrawable
      && width(((LayerDrawable) video.getDrawable()).getDrawable(0)) == 480, 5000));
    final String body = text(p, R.id.txtBody);
    assertTrue(body, body.startsWith("More than four thousand runners") && body.contains(LOADING));

    // its page gone, the text of the second article comes from the cache
    pager.setCurrentItem(3);
    shadowOf(Looper.getMainLooper()).idle();
    new File(sData, "app.newsfeed.example/txt/1002.txt").delete();
    pager.setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(text(page(a), R.id.txtBody).startsWith("Summer courses start in twelve"));
  }

  // T6: star adds and removes the favourite and swaps its icon; share goes through a chooser; font size steps
  // 7, 9, 11, 6, 7 on every body at once; a picture with a video opens it
  @Test
  public void articleActions() throws Exception
  {
    final NewsActivity a = startNews();
    // Position 1 is article 1001, "New bridge opens over the river".
    click(a.findViewById(R.id.lstRegions), 1);
    shadowOf(Looper.getMainLooper()).idle();
    // The action menu is reached through the first ActionMenuView in the window.
    final Menu menu = find(a.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    final DbHelper db = DbHelper.get(a);
    menu.performIdentifierAction(R.id.mniInFavorites, 0);
    assertTrue(runUntil(() -> db.getFavoritesDesc().size() == 1, 5000));
    assertEquals("1001", db.getFavoritesDesc().get(0).id);
    assertEquals(R.drawable.ic_ab_in_favorites, shadowOf(menu.findItem(R.id.mniInFavorites).getIcon()).getCreatedFromResId());
    menu.performIdentifierAction(R.id.mniInFavorites, 0);
    assertTrue(runUntil(() -> db.getFavoritesDesc().isEmpty(), 5000));
    assertEquals(R.drawable.ic_ab_not_in_favorites, shadowOf(menu.findItem(R.id.mniInFavorites).getIcon()).getCreatedFromResId());

    menu.performIdentifierAction(R.id.mniShare, 0);
    final Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(a.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("New bridge opens over the river", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("http://app.newsfeed.example/news/1001.html", send.getStringExtra(Intent.EXTRA_TEXT));

    final ViewGroup pager = a.findViewById(R.id.pager);
    // The first pass checks the starting size without a press; each later press steps the size,
    // wrapping from 11 back to 6.
    final int[] sizes = {7, 9, 11, 6, 7};
    for (int s = 0; s < sizes.length; s++)
    {
      if (s > 0)
        menu.performIdentifierAction(R.id.mniFontSize, 0);
      // Point sizes turn into pixels with the display metrics, the unit getTextSize reports.
      final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, sizes[s], a.getResources().getDisplayMetrics());
      // The first article in its list has only a right neighbour, so the pager holds two pages,
      // and both bodies must change together.
      assertEquals(2, pager.getChildCount());
      for (int i = 0; i < pager.getChildCount(); i++)
        assertEquals(px, ((TextView) pager.getChildAt(i).findViewById(R.id.txtBody)).getTextSize(), 0.01);
    }

    page(a).findViewById(R.id.imgPicture).performClick();
    final Intent video = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, video.getAction());
    assertEquals("http://app.newsfeed.example/video/news-1001.mp4", video.getDataString());
    assertEquals("video/*", video.getType());
  }

  // T7: refresh reloads the news, its icon rotating while the news class loads
  @Test
  public void refreshReloadsNews() throws Exception
  {
    final NewsActivity a = startNews();
    final File news = new File(sData, "app.newsfeed.example/news.plist");
    // The served list is rewritten so article 1002 becomes 1009 with a new title and a later time,
    // making it the newest in North.
    serve("app.newsfeed.example/news.plist", Files.readString(news.toPath()).replace(">1002<", ">1009<")
      .replace("Northern schools start summer courses", "Ferry runs all week").replace("12T11:00", "12T15:00"));
    final RotatingProcessIndicatorView refresh = find(a.getWindow().getDecorView(), RotatingProcessIndicatorView.class);
    final boolean[] spinning = new boolean[1];
    // Captures the icon state while loading runs, since it has stopped turning by the time run
    // returns.
    onBroadcast(DataLoadService.ACTION_DATA_LOADING_STARTED, () -> spinning[0] = refresh.getRunning());
    refresh.performClick();
    final Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    // 1 is the news class alone.
    assertEquals(1, request.getIntExtra(DataLoadService.EXTRA_DATA_CLASS, 0));
    run(request);
    assertTrue(spinning[0]);
    final ListView regions = a.findViewById(R.id.lstRegions);
    // Index 1 is the first article row under the North title.
    assertTrue(runUntil(() -> rows(regions).indexOf("Ferry runs all week") == 1, 5000));
    assertFalse(refresh.getRunning());
  }

  // T7: with nothing stored, the loading overlay while the news loads, then on its failure inside the start-up
  // group the no-data overlay with refresh at rest, and the alert "data loading failed" that OK closes
  @Test
  public void failedLoadShowsNoDataAndAlert() throws Exception
  {
    // No sample data is set up, so nothing is stored and the load fails.
    final NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
    advance(4000);
    final View decor = a.getWindow().getDecorView();
    final String[] overlay = new String[1];
    // the news is the group's first class
    onBroadcast(DataLoadService.ACTION_DATA_LOADING_STARTED, () -> overlay[0] = overlay[0] != null ? overlay[0] : text(decor, R.id.txtMessage));
    run(new Intent(a, DataLoadService.class).putExtra(DataLoadService.EXTRA_DATA_CLASS, 15));
    assertEquals(a.getString(R.string.common_screen_loading), overlay[0]);
    assertEquals(a.getString(R.string.common_screen_no_data), text(decor, R.id.txtMessage));
    final RotatingProcessIndicatorView refresh = find(decor, RotatingProcessIndicatorView.class);
    assertTrue(refresh.isEnabled() && !refresh.getRunning());
    final AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(alert.isShowing());
    assertEquals(a.getString(R.string.common_message_data_loading_failed), shadowOf(alert).getMessage().toString());
    // Pressing OK must dismiss the alert once the main looper has run.
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(alert.isShowing());
  }

  /** The news screen past its splash, over the sample news (less the missing files) that the service has loaded. */
  private static NewsActivity startNews(String... missing) throws Exception
  {
    useSampleData();
    for (String path : missing)
      new File(sData, path).delete();
    final NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
    // Loads only the news class, then drops the recorded service starts so a test sees only the
    // requests it causes.
    run(new Intent(a, DataLoadService.class).putExtra(DataLoadService.EXTRA_DATA_CLASS, 1));
    shadowOf(a.getApplication()).clearStartedServices();
    advance(4000);
    final ListView regions = a.findViewById(R.id.lstRegions);
    assertTrue(runUntil(() -> regions.getChildCount() > 0, 5000));
    return a;
  }

  /** Runs the service on the request until it stops, then delivers what it broadcast. */
  private static void run(Intent request) throws InterruptedException
  {
    // Creates the service and delivers a start command to it.
    final DataLoadService s = Robolectric.buildService(DataLoadService.class, request).create().startCommand(0, 1).get();
    assertTrue(runUntil(() -> shadowOf(s).isStoppedBySelf(), 10000));
    // Delivers the broadcasts the service posted while it ran.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs r on each local broadcast of the action, after the receivers that the app registered. */
  private static void onBroadcast(String action, Runnable r)
  {
    // The receiver is never unregistered, so it fires for the rest of the test.
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        r.run();
      }
    }, new IntentFilter(action));
  }

  private static void click(ListView list, int position)
  {
    // Converts the adapter position to a child index by subtracting the first visible position;
    // the position is also passed as the row id.
    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
  }

  /** The text of each row as it is shown: a plain row's own, else its title's. */
  private static List<String> rows(ListView list)
  {
    final List<String> res = new ArrayList<String>();
    for (int i = 0; i < list.getChildCount(); i++)
    {
      final View row = list.getChildAt(i);
      // Title and "all news" rows are plain TextViews; article rows carry their title in txtTitle.
      res.add(row instanceof TextView ? ((TextView) row).getText().toString() : text(row, R.id.txtTitle));
    }
    return res;
  }

  private static View page(NewsActivity a)
  {
    final NewsPagerFragment f = (NewsPagerFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragPager);
    // Pages are tagged with their article, so the current page is found by the fragment's current
    // article.
    return a.findViewById(R.id.pager).findViewWithTag(f.getCurrentArticle());
  }

  private static String text(View root, int id)
  {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static int width(Drawable d)
  {
    // A null or non-bitmap drawable gives -1, so runUntil keeps polling until the picture arrives.
    return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
  }

  /**
   * Depth-first search in child order that returns the first view of the given type, or null if
   * there is none.
   */
  private static <T extends View> T find(View v, Class<T> type)
  {
    if (type.isInstance(v))
      return type.cast(v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
    {
      final T found = find(((ViewGroup) v).getChildAt(i), type);
      if (found != null)
        return found;
    }
    return null;
  }
}
