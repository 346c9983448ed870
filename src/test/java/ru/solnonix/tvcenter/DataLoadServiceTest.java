package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.solnonix.shared.TaskService;
import ru.solnonix.stubs.StubServer;

public class DataLoadServiceTest extends AppTestCase
{
  private final Application mApp = RuntimeEnvironment.getApplication();
  /**
   * The service's broadcasts as they arrive, with the class's state then, e.g. "STARTED 1 loading",
   * "FINISHED 1 stamped", "FAILED 4".
   */
  private final List<String> mBroadcasts = new ArrayList<String>();

  @Before
  public void listen()
  {
    LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        final int c = intent.getIntExtra(DataLoadService.EXTRA_DATA_CLASS, 0);
        mBroadcasts.add(intent.getAction().replaceFirst(".*_", "") + " " + c + (DataLoadService.isLoadingDataOfClass(c) ? " loading" : "")
          + (DataLoadService.getLastUpdateTime(c) > 0 ? " stamped" : ""));
      }
    }, DataLoadService.getDataLoadIntentFilter());
  }

  // T2: all four classes load as one group, one after another, each broadcast and, by its FINISHED, stamped
  // and no longer loading; the news asks for the texts; the service stops when no task is left
  @Test
  public void loadsAllClassesAsOneGroup() throws Exception
  {
    useSampleData();
    StubServer.moveParadeToToday(sData);
    final DataLoadService s = start(15);
    assertTrue(runUntil(() -> shadowOf(s).isStoppedBySelf(), 15000));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("STARTED 1 loading", "FINISHED 1 stamped", "STARTED 2 loading", "FINISHED 2 stamped",
      "STARTED 4 loading", "FINISHED 4 stamped", "STARTED 8 loading", "FINISHED 8 stamped"), mBroadcasts);
    final DbHelper db = DbHelper.get(mApp);
    assertEquals(2, db.getNewsRegions().size());
    assertEquals(3, db.getPrograms().size());
    assertFalse(db.getParadeByDays().isEmpty());
    assertTrue(ApplicationCacheHelper.getTextCacheAccessor(mApp).get("http://app.newsfeed.example/txt/1006.txt")
      .contains("restored"));
    for (int c = 1; c <= 8; c *= 2)
      assertTrue(DataLoadService.getLastUpdateTime(c) > 0);
    assertEquals(2, shadowOf(mApp).getNextStartedService().getIntExtra(DataLoadService.EXTRA_DATA_CLASS, 0));
  }

  // Masks: no class starts nothing; 5 groups news and programs, only their bits count as loading and get
  // stamped; a request for a class already loading in the group is skipped, one for another class runs
  // alone and is seen as loading beside the group
  @Test
  public void masksGroupsAndSkipOfLoadingClass() throws Exception
  {
    useSampleData();
    final DataLoadService none = Robolectric.buildService(DataLoadService.class, new Intent(mApp, DataLoadService.class))
      .create().startCommand(0, 1).get();
    assertTrue(shadowOf(none).isStoppedBySelf());

    // the group waits on the main looper before each task, so it is still at its first one here
    final DataLoadService s = start(5);
    assertTrue(DataLoadService.isLoadingDataOfClass(1) && DataLoadService.isLoadingDataOfClass(4));
    assertFalse(DataLoadService.isLoadingDataOfClass(2) || DataLoadService.isLoadingDataOfClass(8));
    s.onStartCommand(request(3), 0, 2);
    assertTrue(DataLoadService.isLoadingDataOfClass(2));
    assertTrue(runUntil(() -> shadowOf(s).isStoppedBySelf(), 10000));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(mBroadcasts.remove("STARTED 2 loading") && mBroadcasts.remove("FINISHED 2 stamped"));
    assertEquals(Arrays.asList("STARTED 1 loading", "FINISHED 1 stamped", "STARTED 4 loading", "FINISHED 4 stamped"), mBroadcasts);
    assertTrue(DataLoadService.getLastUpdateTime(1) > 0 && DataLoadService.getLastUpdateTime(4) > 0);
    assertEquals(0, DataLoadService.getLastUpdateTime(8));
    assertFalse(DataLoadService.isLoadingDataOfClass(1));
  }

  // Errors: offline a load fails before any request; a failed task in a group broadcasts "failed", no longer
  // loading, and the group goes on; a cancelled one broadcasts "failed" too
  @Test
  public void failedCancelledAndOfflineLoadsBroadcastFailed() throws Exception
  {
    useSampleData();
    network(NetworkInfo.State.DISCONNECTED);
    finish(start(1));
    assertEquals(Arrays.asList("STARTED 1 loading", "FAILED 1"), mBroadcasts);
    assertFalse(DbHelper.get(mApp).hasNewsData());
    assertEquals(0, DataLoadService.getLastUpdateTime(1));

    network(NetworkInfo.State.CONNECTING);
    mBroadcasts.clear();
    new File(sData, "app.newsfeed.example/news.plist").delete();
    finish(start(5));
    assertEquals(Arrays.asList("STARTED 1 loading", "FAILED 1", "STARTED 4 loading", "FINISHED 4 stamped"), mBroadcasts);
    assertEquals(0, DataLoadService.getLastUpdateTime(1));
    assertTrue(DataLoadService.getLastUpdateTime(4) > 0);
    assertNull(shadowOf(mApp).getNextStartedService());

    mBroadcasts.clear();
    useSampleData();
    final DataLoadService s = start(9);
    // cancelled once the group waits for the main looper to start its first task
    while (shadowOf(Looper.getMainLooper()).isIdle())
      Thread.sleep(5);
    final Field tasks = TaskService.class.getDeclaredField("mTasks");
    tasks.setAccessible(true);
    ((Collection<TaskService.Task>) tasks.get(s)).iterator().next().cancel();
    finish(s);
    assertEquals(Arrays.asList("STARTED 1 loading", "FAILED 1"), mBroadcasts);
  }

  /** Puts the device's mobile and wifi networks in the state. */
  private void network(NetworkInfo.State state)
  {
    final ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
    for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
      shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0,
        true, state));
  }

  private Intent request(int dataClass)
  {
    return new Intent(mApp, DataLoadService.class).putExtra(DataLoadService.EXTRA_DATA_CLASS, dataClass);
  }

  /** Starts a service on the request, leaving what its tasks post to the main looper queued. */
  private DataLoadService start(int dataClass)
  {
    final DataLoadService s = Robolectric.buildService(DataLoadService.class).create().get();
    s.onStartCommand(request(dataClass), 0, 1);
    return s;
  }

  private static void finish(DataLoadService s) throws InterruptedException
  {
    assertTrue(runUntil(() -> shadowOf(s).isStoppedBySelf(), 10000));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
