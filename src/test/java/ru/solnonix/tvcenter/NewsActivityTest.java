package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NewsActivityTest extends AppTestCase
{
  @Test
  public void launcherShowsSplashThenNewsAndLoadsAllData() throws Exception
  {
    useSampleData();
    final Application app = RuntimeEnvironment.getApplication();
    final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    final ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, launch).setup();
    final NewsActivity activity = c.get();

    assertFalse(activity.getSupportActionBar().isShowing());
    final Intent service = shadowOf(app).getNextStartedService();
    assertEquals(DataLoadService.class.getName(), service.getComponent().getClassName());
    assertEquals(15, service.getIntExtra(DataLoadService.EXTRA_DATA_CLASS, 0));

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
}
