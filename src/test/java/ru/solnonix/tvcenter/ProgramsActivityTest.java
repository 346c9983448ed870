package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.solnonix.tvcenter.domain.Program;

public class ProgramsActivityTest extends AppTestCase
{
  private ProgramsActivity mActivity;
  private ListView mList;
  private ViewPager mPager;

  /** Runs the programs load of DataLoadService, as the refresh action asks for it. */
  private static void loadPrograms()
  {
    final Intent load = new Intent(RuntimeEnvironment.getApplication(), DataLoadService.class);
    load.putExtra(DataLoadService.EXTRA_DATA_CLASS, DataLoadService.CLASS_PROGRAMS_DATA);
    Robolectric.buildService(DataLoadService.class, load).create().startCommand(0, 1);
  }

  private void openWithPrograms(int count) throws Exception
  {
    mActivity = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
    advance(4000);
    loadPrograms();
    mList = ((ProgramsListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragList)).getListView();
    mPager = (ViewPager) mActivity.findViewById(R.id.pager);
    assertTrue(runUntil(() -> mList.getCount() == count && mList.getChildCount() == count, 10000));
  }

  private List<String> shownTitles()
  {
    final List<String> res = new ArrayList<String>();
    for (int i = 0; i < mList.getChildCount(); ++i)
      res.add(((TextView) mList.getChildAt(i).findViewById(R.id.txtProgramTitle)).getText().toString());
    return res;
  }

  private static String text(View v, int id)
  {
    return ((TextView) v.findViewById(id)).getText().toString().trim();
  }

  // T9: programs by title; a program's page with its archive (a video item plays), "loading" then "failed" without one
  @Test
  public void programPageShowsArchiveOrFailure() throws Exception
  {
    useSampleData();
    Files.delete(new File(sData, "app.archive.example/feature_old/203.xml").toPath());
    openWithPrograms(3);
    assertEquals(List.of("Evening News", "Morning Coffee", "Travel Notes"), shownTitles());

    mList.performItemClick(mList.getChildAt(0), 0, 0);
    advance(100);
    assertFalse(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragPager).isHidden());
    assertEquals(mActivity.findViewById(android.R.id.content).getWidth(), mPager.getWidth());
    final View page = mPager.findViewWithTag(mList.getItemAtPosition(0));
    assertEquals(0, mPager.getCurrentItem());
    assertEquals("Evening News", text(page, R.id.txtTitle));
    assertEquals("The day's news from the regions, every evening at seven.", text(page, R.id.txtBody));
    final ViewGroup archive = (ViewGroup) page.findViewById(R.id.pnlArchive);
    assertTrue(runUntil(() -> archive.getChildCount() == 3, 10000));
    assertEquals(View.GONE, page.findViewById(R.id.txtNoItemsInArchive).getVisibility());
    // The feed's wall clock less today's zone offset: 19:00 unless the zone's DST differs from May's
    assertTrue(text(archive.getChildAt(0), R.id.txtProgramArchiveItemDate).matches("Воскресенье, 11\\.5\\.2025, (18|19|20):00"));
    assertEquals("Bridge works finished; harbour ready for the marathon.", text(archive.getChildAt(0), R.id.txtDescription));
    // An empty description shows the title instead
    assertEquals("Evening News of 9 May", text(archive.getChildAt(2), R.id.txtDescription));
    assertFalse(archive.getChildAt(1).hasOnClickListeners());
    archive.getChildAt(0).performClick();
    final Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, video.getAction());
    assertEquals("video/*", video.getType());
    assertEquals("http://app.archive.example/video/201-1.mp4", video.getDataString());
    // With no app to play it the tap does nothing
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    archive.getChildAt(0).performClick();
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

    // The page of a program without an archive says "loading", then "failed"
    mPager.setCurrentItem(2, false);
    final TextView noItems = (TextView) mPager.findViewWithTag(mList.getItemAtPosition(2)).findViewById(R.id.txtNoItemsInArchive);
    assertEquals(mActivity.getString(R.string.programs_noitems_loading), noItems.getText().toString());
    assertTrue(runUntil(() -> mActivity.getString(R.string.programs_noitems_failed).equals(noItems.getText().toString()), 10000));
  }

  // Rules: the filter matches word starts in any case, blank shows all, and survives a reload;
  // ListDerivedPagerAdapter keeps the pages and the current one in line with the filtered list
  @Test
  public void filterNarrowsListAndPagerFollowsSourceChanges() throws Exception
  {
    useSampleData();
    openWithPrograms(3);
    final Program evening = (Program) mList.getItemAtPosition(0);
    final Program travel = (Program) mList.getItemAtPosition(2);
    mList.performItemClick(mList.getChildAt(2), 2, 2);
    advance(100);
    assertEquals(2, mPager.getCurrentItem());

    final android.widget.Filter filter = ((Filterable) mList.getAdapter()).getFilter();
    filter.filter("NO");
    assertTrue(runUntil(() -> mList.getCount() == 1, 5000));
    assertEquals(travel, mList.getItemAtPosition(0));
    // The current page moved to its new position; a filtered-out page is gone, a new one comes
    assertEquals(1, mPager.getAdapter().getCount());
    assertEquals(0, mPager.getCurrentItem());
    assertEquals("Travel Notes", text(mPager.findViewWithTag(travel), R.id.txtTitle));
    filter.filter("ne");
    assertTrue(runUntil(() -> evening.equals(mList.getItemAtPosition(0)), 5000));
    assertNull(mPager.findViewWithTag(travel));
    assertEquals("Evening News", text(mPager.findViewWithTag(evening), R.id.txtTitle));
    filter.filter("ews");
    assertTrue(runUntil(() -> mList.getCount() == 0, 5000));
    filter.filter(" ");
    assertTrue(runUntil(() -> mList.getCount() == 3, 5000));
    filter.filter("ne");
    assertTrue(runUntil(() -> mList.getCount() == 1, 5000));
    assertEquals(evening, mList.getItemAtPosition(0));
    mPager.setCurrentItem(0, false);

    // A reload adds "Daily News" before it: the filter stays and the current page keeps its program
    final File feed = new File(sData, "app.newsfeed.example/feature.plist");
    Files.writeString(feed.toPath(), Files.readString(feed.toPath()).replace("<array>", "<array><dict>"
      + "<key>TvcFeatureID</key><string>204</string><key>TvcFeatureTitle</key><string>Daily News</string>"
      + "<key>TvcFeatureDescription</key><string>d</string>"
      + "<key>TvcFeatureFileUrl</key><string>http://app.archive.example/feature_old/204.xml</string></dict>"));
    loadPrograms();
    assertTrue(runUntil(() -> mList.getCount() == 2 && mList.getChildCount() == 2, 10000));
    assertEquals(List.of("Daily News", "Evening News"), shownTitles());
    assertEquals(2, mPager.getAdapter().getCount());
    assertEquals(1, mPager.getCurrentItem());
    assertEquals("Evening News", text(mPager.findViewWithTag(evening), R.id.txtTitle));
  }
}
