package net.norvetro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.solnonix.tvcenter.AppTestCase;
import ru.solnonix.tvcenter.NewsActivity;

/**
 * Base of the library's tests: campaigns for the stand-in ad server, the main looper run on with
 * the banners' animations ended (Robolectric's animation runner never calls View.onAnimationEnd,
 * which moves a banner on), and the events the library recorded.
 */
public abstract class LibraryTestCase extends AppTestCase
{
  /** Waits 1 s, shows 2 s. */
  static final String W = ",'wait':'1','show':'2'";
  /** The sample images for both orientations. */
  static final String IMG = "'horiz':{'scale':'16','img':'/banners/bottom-horiz.png'},"
    + "'vert':{'scale':'3.2','img':'/banners/bottom-vert.png'}";

  /** One ad of chapter 10; fields start with a comma; ' stands for ". */
  static String ad(String id, String place, String fields, String content)
  {
    return "{'adv_id':'" + id + "','chapter':'10','adv_place':'" + place + "'" + fields
      + ",'adv_data':{'adv_url':'http://adserver.example/go/" + id + "'," + content + "}}";
  }

  /** Serves the sample data with a list of chapters 10 "news" and 90 "Default" and these ads. */
  static void campaign(String... ads) throws Exception
  {
    useSampleData();
    serve("adserver.example/banners.json", ("{'chapters':[{'chapter_id':'10','chapter_name':'news'},"
      + "{'chapter_id':'90','chapter_name':'Default'}],'advs':[" + String.join(",", ads) + "]}").replace('\'', '"'));
  }

  /** Starts the news section (its onCreate inits the library, its onResume starts "news"). */
  static ActivityController<NewsActivity> news() throws Exception
  {
    final ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
    // The stat sender starts once the device id is made on the main looper
    assertTrue(runUntil(() -> Apricot.getStatSender().phoneId != null, 5000));
    sync();
    return c;
  }

  /** Waits until the stat sender has done all it was given. */
  static void sync() throws InterruptedException
  {
    final CountDownLatch done = new CountDownLatch(1);
    Apricot.getStatSender().handler.post(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  static List<RunningBanner> banners(Activity a)
  {
    final ViewGroup content = a.findViewById(android.R.id.content);
    final List<RunningBanner> r = new ArrayList<RunningBanner>();
    for (int i = 0; i < content.getChildCount(); i++)
      if (content.getChildAt(i) instanceof RunningBanner)
        r.add((RunningBanner) content.getChildAt(i));
    return r;
  }

  static RunningBanner banner(Activity a)
  {
    return banners(a).get(banners(a).size() - 1);
  }

  static View contentView(RunningBanner b)
  {
    return ((ViewGroup) b.getChildAt(0)).getChildAt(0);
  }

  /** The ids of the banners fully shown over the activity, not coming or going. */
  static String shown(Activity a)
  {
    String r = "";
    for (RunningBanner b : banners(a))
      if (b.state == 2)
        r += (r.isEmpty() ? "" : ",") + b.bannerData.key;
    return r;
  }

  /** Moves the looper clock on in steps of 50 ms, in real time too (HTTP runs on real threads). */
  static void run(Activity a, long ms) throws InterruptedException
  {
    for (long t = 0; t < ms; t += 50)
      step(a);
  }

  private static void step(Activity a) throws InterruptedException
  {
    advance(50);
    Thread.sleep(4);
    for (RunningBanner b : banners(a))
      if (b.pendingAction != null)
        b.onAnimationEnd();
  }

  /** Runs on until the shown banners are these, at most limit ms; returns the looper time taken. */
  static long waitFor(Activity a, String ids, long limit) throws InterruptedException
  {
    final long start = SystemClock.uptimeMillis();
    while (!shown(a).equals(ids))
    {
      if (SystemClock.uptimeMillis() - start > limit)
        fail("Shown '" + shown(a) + "' instead of '" + ids + "'");
      step(a);
    }
    return SystemClock.uptimeMillis() - start;
  }

  /** The "json_data" of each batch stats.example received. */
  static List<JSONObject> batches() throws Exception
  {
    sync();
    final File f = new File(sData, "stats.example/received.jsonl");
    final List<JSONObject> r = new ArrayList<JSONObject>();
    if (f.exists())
      for (String line : Files.readAllLines(f.toPath()))
        r.add(new JSONObject(line).getJSONObject("json_data"));
    return r;
  }

  /** The values of param in the events of that name: those sent first, then those still stored. */
  static List<String> events(String name, String param) throws Exception
  {
    final List<String> r = new ArrayList<String>();
    for (JSONObject batch : batches())
    {
      final JSONArray data = batch.getJSONArray("data");
      for (int i = 0; i < data.length(); i++)
        if (data.getJSONObject(i).getString("event").equals(name))
          r.add(data.getJSONObject(i).getString(param));
    }
    for (AnalyticsEvent e : Apricot.getStatSender().dbHelper.loadEvents())
      if (e.event.equals(name))
        r.add(param.equals("target_id") ? e.targetId : (String) e.toMap("user_").get(param));
    return r;
  }
}
