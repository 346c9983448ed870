/*
 * Each test drives the library through the host app's sections under Robolectric and checks what
 * the user and the stats server would see. campaign() serves an ad list, news() starts the news
 * section, whose init sets the library up and whose resume starts chapter "news". run(), waitFor()
 * and advance() then move the main looper clock until the wanted banners are shown. The views
 * checked are the RunningBanner children of the activity's content frame. Stat events are read
 * from two places: the batches the server received, and the events still stored on the device.
 */
package net.norvetro;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ru.solnonix.tvcenter.FavoritesActivity;
import ru.solnonix.tvcenter.NewsActivity;
import ru.solnonix.tvcenter.ProgramsActivity;

public class ApricotTest extends LibraryTestCase
{
  @Test
  public void initSetsUpOnceAndRecordsStarts() throws Exception
  {
    // A1: only the first section's init sets up; app_firststart once, then app_start; target 46, tablet 151
    news();
    // Kept so the assertSame after a second section's setup can show that its init did not replace
    // the sender.
    final StatSender sender = Apricot.getStatSender();
    Robolectric.buildActivity(FavoritesActivity.class).setup();
    assertSame(sender, Apricot.getStatSender());
    // One second of looper time lets the first batch go out, so batches() has an entry to read
    // phone_id from.
    advance(1000);
    // 32 lowercase hex digits is the form md5() returns.
    assertTrue(batches().get(0).getString("phone_id").matches("[0-9a-f]{32}"));
    // The device id hashes all the UTF-8 bytes of its source
    assertEquals("d9dcf076ccfda76cf3c1f70ac4437567", BannerController.md5("Привет:1"));
    assertEquals(asList("46"), events("app_firststart", "target_id"));

    // The section is started again as a tablet: 1280x800 dp in landscape must record target 151
    // where the phone recorded 46.
    newProcess();
    RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
    news();
    assertEquals(asList("151"), events("app_start", "target_id"));
    assertEquals(emptyList(), events("app_firststart", "target_id"));
  }

  @Test
  public void bannerListFetchedRetriedAndFetchedAgain() throws Exception
  {
    // A2: the chapter start fetches the list; a failed fetch retries after 60 s; an empty pool refetches
    final NewsActivity a = news().get();
    final BannerController controller = (BannerController) getStatic("net.norvetro.Apricot", "controller");
    // loadTask turns null once the first fetch is over; nothing is served yet, so that fetch fails
    // and the retry is scheduled.
    assertTrue(runUntil(() -> controller.loadTask == null, 5000));
    campaign(ad("1", "3", W, IMG));
    // 57 s here plus 2 s of run() gives 59 s, just short of the 60 s retry, so no banner may show
    // yet.
    advance(57000);
    run(a, 2000);
    assertTrue(banners(a).isEmpty());
    // The 10 s limit crosses the 60 s mark, where the retried fetch gets banner 1.
    waitFor(a, "1", 10000);
    // Banner 1 has a count of 1, so after its one showing the pool is empty and fetches the list
    // again, now holding only banner 2.
    campaign(ad("2", "3", W, IMG));
    waitFor(a, "2", 10000);
  }

  @Test
  public void chaptersFollowTheSections() throws Exception
  {
    // A3: resume starts the chapter (by name, else Default) over the content; pause records chapter_exit
    campaign(ad("1", "3", W, IMG), ad("2", "4", W, IMG).replace("'10'", "'90'"));
    final ActivityController<NewsActivity> c = news();
    waitFor(c.get(), "1", 10000);
    assertSame(c.get().findViewById(android.R.id.content), banner(c.get()).getParent());
    final long entered = System.currentTimeMillis();
    // The chapter_exit duration is in whole seconds; a second of real time makes it at least 1.
    Thread.sleep(1000);
    c.pause();
    run(c.get(), 100);
    assertTrue(banners(c.get()).isEmpty());
    // Rounds the elapsed time up. For example, 1400 ms gives 1400/1000 + 1 = 2, so a duration of 1
    // or 2 passes.
    final long spent = (System.currentTimeMillis() - entered) / 1000 + 1;
    assertEquals(asList("10"), events("chapter_exit", "chapter"));
    final long duration = Long.parseLong(events("chapter_exit", "duration").get(0));
    assertTrue(duration >= 1 && duration <= spent);

    // The list names only news and Default, so this section's resume falls back to Default and
    // shows banner 2.
    final ProgramsActivity p = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
    waitFor(p, "2", 10000);
  }

  @Test
  public void imagesCachedAndHtmlUnpacked() throws Exception
  {
    // A4: images downloaded once into the cache and reused; .tar.gz HTML unpacked, html5.html in a web view
    campaign(ad("1", "3", W, IMG), ad("2", "4", W, "'vert':{'scale':'3.2','html5':'/html5/top.tar.gz'}"));
    final NewsActivity a = news().get();
    waitFor(a, "1", 10000);
    // The file the local server serves for the image's URL.
    final File served = new File(sData, "banner-host.example/banners/bottom-vert.png");
    // contentCache maps a content URL to the local file it was saved to.
    final String image = Apricot.contentCache.get("http://banner-host.example/banners/bottom-vert.png");
    assertTrue(image.startsWith(a.getCacheDir().getPath()));
    // A mismatch of -1 means the cached copy has the same bytes as the served file.
    assertEquals(-1, Files.mismatch(served.toPath(), new File(image).toPath()));
    assertNotNull(((ImageView) contentView(banner(a))).getDrawable());

    waitFor(a, "2", 10000);
    // For HTML the cache holds the unpacked page, not the archive.
    final String page = Apricot.contentCache.get("http://ads.example/html5/top.tar.gz");
    assertTrue(page.endsWith("/html5.html"));
    assertTrue(Files.readString(new File(page).toPath()).contains("Sample HTML5 banner"));
    assertEquals(new File(page).toURI().toURL().toString(),
      shadowOf((WebView) contentView(banner(a))).getLastLoadedUrl());

    // The list is fetched again when both were shown; banner 1 comes from the cache
    assertTrue(served.delete());
    waitFor(a, "1", 10000);
  }

  @Test
  public void bannersRotate() throws Exception
  {
    // A5: wait, side, show time, next one; count repeats interleave before a refetch; banner_show each
    campaign(ad("1", "3", W + ",'count':'2'", IMG), ad("2", "3", W, IMG));
    final NewsActivity a = news().get();
    // At least 1000 ms of looper time proves the 1 s wait was kept.
    assertTrue(waitFor(a, "1", 10000) >= 1000);
    // Place 3 puts the banner at the bottom of the content frame.
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner(a).getLayoutParams()).gravity);
    // 1950 ms is still inside the 2 s show time, so banner 1 must remain shown.
    run(a, 1950);
    assertEquals("1", shown(a));
    // Within 300 ms after its show time the banner has gone.
    waitFor(a, "", 300);
    // The list changes now, but the pool still holds banner 2 and banner 1's second showing, so
    // banner 3 comes only after the next fetch; this gives the order 1, 2, 1, 3.
    campaign(ad("3", "3", W, IMG));
    assertTrue(waitFor(a, "2", 10000) >= 1000);
    waitFor(a, "1", 10000);
    waitFor(a, "3", 10000);
    assertEquals(asList("1", "2", "1", "3"), events("banner_show", "adv_id"));
  }

  @Test
  public void closeButtonHidesBanner() throws Exception
  {
    // A6: aclose=1 gives a close button that hides the banner; the next one follows
    campaign(ad("1", "3", ",'wait':'1','show':'20','aclose':'1'", IMG), ad("2", "3", W, IMG));
    final NewsActivity a = news().get();
    waitFor(a, "1", 10000);
    final RunningBanner b = banner(a);
    // Two children: the content frame and the close button that aclose adds.
    assertEquals(2, b.getChildCount());
    b.getChildAt(1).performClick();
    run(a, 200);
    assertFalse(banners(a).contains(b));
    waitFor(a, "2", 5000);
    // Banner 2 has no aclose, so it holds only its content frame.
    assertEquals(1, banner(a).getChildCount());
  }

  @Test
  public void tapExpandsOrOpensUrl() throws Exception
  {
    // A7: a tap expands to fullscreen content with a close (banner_tap_fs), else opens adv_url (banner_tap_go)
    final String fullscreen = IMG.replace("vert.png'", "vert.png','html5_fs':'/html5/top.tar.gz'");
    campaign(ad("1", "3", W, fullscreen), ad("2", "3", W, IMG));
    final NewsActivity a = news().get();
    waitFor(a, "1", 10000);
    contentView(banner(a)).performClick();
    // The fullscreen banner carries the same key, so waiting for "1" again waits for it.
    waitFor(a, "1", 10000);
    final RunningBanner fs = banner(a);
    assertTrue(fs.bannerData.type instanceof FullscreenLocation);
    assertTrue(contentView(fs) instanceof WebView);
    assertEquals(asList("1"), events("banner_tap_fs", "adv_id"));
    // Child 1 is the fullscreen banner's close button.
    fs.getChildAt(1).performClick();
    waitFor(a, "2", 10000);
    // Banner 2 has no fullscreen content, so its tap opens adv_url instead.
    contentView(banner(a)).performClick();
    run(a, 200);
    final Intent go = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, go.getAction());
    assertEquals("http://adserver.example/go/2", go.getDataString());
    assertEquals(asList("2"), events("banner_tap_go", "adv_id"));
  }

  @Test
  public void statsSentEvery30sWhileChapterActive() throws Exception
  {
    // A8: while a chapter is active, stored events go every 30 s to stats.example after info_phone, deleted
    campaign();
    final ActivityController<NewsActivity> c = news();
    advance(1000);
    final JSONArray first = batches().get(0).getJSONArray("data");
    assertEquals("info_phone", first.getJSONObject(0).getString("event"));
    assertEquals("Google Android", first.getJSONObject(0).getString("sys_name"));
    assertEquals("app_firststart", first.getJSONObject(1).getString("event"));
    // Pausing ends the chapter, so the 31 s below pass with no second batch.
    c.pause();
    advance(31000);
    assertEquals(1, batches().size());
    c.resume();
    // With the chapter active again, 30 s brings the second batch, which carries the stored
    // chapter_exit.
    advance(30000);
    final List<JSONObject> sent = batches();
    assertEquals(2, sent.size());
    final JSONArray second = sent.get(1).getJSONArray("data");
    assertEquals("info_phone", second.getJSONObject(0).getString("event"));
    assertEquals("chapter_exit", second.getJSONObject(1).getString("event"));
    // events() adds sent and still-stored events. A single 46 therefore shows that app_firststart
    // was deleted from the store once sent.
    assertEquals(asList("46"), events("app_firststart", "target_id"));
    assertEquals(asList("10"), events("chapter_exit", "chapter"));
  }

  @Test
  public void debuggableAppShowsBuiltInBanners() throws Exception
  {
    // A9: a debuggable app shows the bundled banner set without the list and only logs its stats
    RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    final NewsActivity a = news().get();
    waitFor(a, "5", 10000);
    final String page = shadowOf((WebView) contentView(banner(a))).getLastLoadedUrl();
    // substring(5) drops the "file:" of the loaded URL to test the page file itself.
    assertTrue(page.endsWith("/html5.html") && new File(page.substring(5)).isFile());
    // Nothing reached the stats server.
    assertTrue(batches().isEmpty());
    // Nor is the event kept in the store; the log below holds it instead.
    assertEquals(emptyList(), events("app_firststart", "target_id"));
    boolean logged = false;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Apricot_StatSenderThread"))
      logged |= item.msg.contains("app_firststart");
    assertTrue(logged);
  }

  @Test
  public void bannerFollowsOrientation() throws Exception
  {
    // A10: a shown banner switches to the new orientation's content and ratio; the orientation is recorded
    campaign(ad("1", "3", ",'wait':'1','show':'20'", IMG));
    final NewsActivity a = news().get();
    waitFor(a, "1", 10000);
    final RunningBanner b = banner(a);
    ImageView image = (ImageView) contentView(b);
    assertEquals(320, image.getDrawable().getIntrinsicWidth());
    // The view's aspect ratio follows the vertical scale, 3.2.
    assertEquals(3.2, (double) image.getWidth() / image.getHeight(), 0.1);
    // sync() waits until the stat sender has stored the orientation.
    sync();
    assertEquals("vertical", Apricot.getStatSender().dbHelper.getOrientation().value);

    // Switches the device to landscape; requestLayout() makes the banner lay itself out in the new
    // orientation.
    RuntimeEnvironment.setQualifiers("+land");
    b.requestLayout();
    run(a, 200);
    image = (ImageView) contentView(b);
    assertEquals(640, image.getDrawable().getIntrinsicWidth());
    // Now the horizontal scale, 16, is used, with a wider tolerance.
    assertEquals(16, (double) image.getWidth() / image.getHeight(), 0.5);
    sync();
    assertEquals("horizontal", Apricot.getStatSender().dbHelper.getOrientation().value);
  }
}
