/*
 * Checks the library's rules one unit at a time: the ad parser, a pool's order, a rotator parking
 * side banners, suspension across pauses, stats kept on a failed reply, and tar unpacking. Helpers
 * parse() and data() build banner data directly, so the pool and parser tests need neither the
 * server nor the looper. The pause and stats tests run the sections through LibraryTestCase
 * instead. Private fields are set by reflection where a test needs a state that would otherwise
 * take a long wait to reach.
 */
package net.norvetro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarOutputStream;

import ru.solnonix.stubs.StubServer;
import ru.solnonix.tvcenter.FavoritesActivity;
import ru.solnonix.tvcenter.NewsActivity;

public class BannerRulesTest extends LibraryTestCase
{
  /**
   * Turns ' into " so ad literals stay readable. Any exception becomes an AssertionError, so a
   * broken literal fails the test, while a rejected ad comes back as null.
   */
  private static BannerData parse(String json)
  {
    try
    {
      return BannerDataParser.getInstance().parse(new JSONObject(json.replace('\'', '"')));
    }
    catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  private static BannerData data(String key, int count, LocationData place)
  {
    // One image serves both orientations.
    final ImageContent image = new ImageContent("http://banner-host.example/banners/bottom-vert.png");
    return new BannerData(key, "10", "http://x.example", 2000, 1000, count, false, place,
      new ContentPair(image, image), null);
  }

  private static SideLocation side(int side)
  {
    // A ratio of 2 in both orientations.
    return new SideLocation(side, new ContentPair(2f, 2f));
  }

  @Test
  public void parserReadsPlacesAndContentAndRejectsBadAds() throws Exception
  {
    // A2 rule: each place and content kind, defaults, a missing orientation copied; bad ads rejected
    Robolectric.buildActivity(FavoritesActivity.class).create();
    // Only horiz is given, so the vertical values must be copied from it. wait "2.5" must become
    // 2500 ms, show "6" 6000 ms, and aclose "1" blocking.
    BannerData d = parse(ad("1", "2", ",'show':'6','wait':'2.5','count':'3','aclose':'1'",
      "'horiz':{'scale':'4','img':'/i.png','img_fs':'http://h.example/fs.png'}"));
    assertEquals(2, ((SideLocation) d.type).side);
    assertEquals(4f, ((SideLocation) d.type).ratio.vertical);
    // A relative image path resolves against the banner host, while html5 paths below resolve
    // against the ads host.
    assertEquals("http://banner-host.example/i.png", ((ImageContent) d.content.vertical).url);
    assertEquals("http://h.example/fs.png", ((ImageContent) d.fullscreenContent.vertical).url);
    assertEquals(asList("10", "http://adserver.example/go/1", 6000L, 2500L, 3, true),
      asList(d.chapter, d.url, d.displayTime, d.waitTime, d.count, d.blocking));

    // Place 12 takes its view key from view_tag. With no fields, the defaults are 2000 ms show,
    // 30000 ms wait, count 1 and no close.
    d = parse(ad("1", "12", "", "'view_tag':'slot','vert':{'scale':'2','html5':'/p.tgz'}"));
    assertEquals("slot", ((DedicatedViewLocation) d.type).key);
    assertEquals("http://ads.example/p.tgz", ((HtmlContent) d.content.horizontal).url);
    assertNull(d.fullscreenContent);
    assertEquals(asList(2000L, 30000L, 1, false), asList(d.displayTime, d.waitTime, d.count, d.blocking));

    // An absolute URL is kept as given.
    d = parse(ad("1", "13", "", "'horiz':{'html5':'http://h.example/a.tgz','html5_fs':'/f.tgz'}"));
    assertTrue(d.type instanceof ReadyRotationLocation);
    assertEquals("http://h.example/a.tgz", ((HtmlContent) d.content.vertical).url);
    assertEquals("http://ads.example/f.tgz", ((HtmlContent) d.fullscreenContent.horizontal).url);

    // Rejected, in order: unknown place 5; no scale; scale 0; a non-numeric scale; place 12
    // without view_tag; a non-numeric show; an aclose other than a number; no adv_url; no adv_data
    // at all.
    for (String bad : new String[]{ad("1", "5", "", IMG), ad("1", "3", "", "'vert':{'img':'/i.png'}"),
      ad("1", "1", "", "'vert':{'scale':'0','img':'/i.png'}"), ad("1", "4", "", "'vert':{'scale':'x','img':'/i.png'}"),
      ad("1", "12", "", IMG), ad("1", "3", ",'show':'long'", IMG), ad("1", "3", ",'aclose':'yes'", IMG),
      ad("1", "13", "", IMG).replace("'adv_url':'http://adserver.example/go/1',", ""),
      "{'adv_id':'1','chapter':'10','adv_place':'13'}"})
      assertNull(bad, parse(bad));
  }

  @Test
  public void poolServesBannersByCount()
  {
    // A5 rule: a pool takes its place's banners, skipping others, gives each count times interleaved, pushed first, then asks
    final int[] stops = {0};
    // A pool for side 3.
    final BannerPool pool = new BannerPool(side(3));
    // Counts each time the pool asks for more banners.
    pool.setListener(() -> stops[0]++);
    // Side 3 takes side 1, side 4 and ready rotation, but not the dedicated view. Banner 1's count
    // of 2 interleaves with the others: 1, 2, 4, 1, then null once empty, with one request.
    pool.setBanners(asList(data("1", 2, side(1)), data("2", 1, new ReadyRotationLocation()),
      data("3", 1, new DedicatedViewLocation("t", new ContentPair(1f, 1f))), data("4", 1, side(4))));
    String got = "";
    for (int i = 0; i < 5; i++)
    {
      final BannerData d = pool.nextBanner();
      got += d == null ? "-" : d.key;
    }
    assertEquals("1241-", got);
    assertEquals(1, stops[0]);
    assertTrue(pool.isEmpty());

    // Pushed banners come before the list set afterwards, each pushed copy given once.
    pool.pushBanner(data("2", 1, side(3)), true);
    pool.pushBanner(data("2", 1, side(3)), true);
    pool.setBanners(asList(data("5", 1, side(2))));
    assertEquals("2", pool.nextBanner().key);
    assertEquals("2", pool.nextBanner().key);
    assertEquals("5", pool.nextBanner().key);
  }

  @Test
  public void fullscreenBannerBlocksSideOnes() throws Exception
  {
    // A5 rule: while a fullscreen banner is active, side banners due are parked; they go on once it is gone
    useSampleData();
    final ViewGroup content = Robolectric.buildActivity(FavoritesActivity.class).setup().get()
      .findViewById(android.R.id.content);
    final BannerRotator r = new BannerRotator(new Chapter("10"), new BannerController(new BannerLoadTaskFactory()));
    // A never-started fullscreen banner stands in the active list, as though it were showing.
    r.activeBanners.add(new WaitingBanner(content, data("f", 1, new FullscreenLocation()), r));
    r.updateBanners(asList(data("1", 1, side(3))));
    // On attach the side banner is due but is parked, not made active.
    r.attach(content);
    assertEquals(1, r.activeBanners.size());
    assertEquals("1", ((SuspendedBanner) r.suspendedBanners.get(0)).getBannerData().key);

    r.activeBanners.clear();
    // With the fullscreen banner gone, spawning moves the parked banner into the active list.
    r.spawnBanners();
    assertTrue(r.suspendedBanners.isEmpty());
    assertEquals("1", ((BannerHandle) r.activeBanners.get(0)).getBannerData().key);
  }

  @Test
  public void longPauseDropsSuspendedBanners() throws Exception
  {
    // A5 rule: after a pause up to 15 s a suspended banner is back at once, after a longer one dropped
    final String slow = ",'wait':'3','show':'20'";
    campaign(ad("1", "3", slow, IMG), ad("2", "3", slow, IMG));
    final ActivityController<NewsActivity> c = news();
    final NewsActivity a = c.get();
    waitFor(a, "1", 10000);
    final BannerRotator r = (BannerRotator) banner(a).eventListener;
    c.pause().resume();
    // A resume with no time gone brings banner 1 back within 1 s, so without its wait.
    waitFor(a, "1", 1000);

    c.pause();
    final Field pausedAt = BannerRotator.class.getDeclaredField("pausedAt");
    pausedAt.setAccessible(true);
    // Sets the pause 16 s back, past the 15 s limit.
    pausedAt.set(r, new Date(System.currentTimeMillis() - 16000));
    c.resume();
    // Banner 1 was dropped; banner 2 comes next and must sit out its full wait.
    assertTrue(waitFor(a, "2", 10000) >= 3000);
  }

  @Test
  public void statsKeptOnFailedReply() throws Exception
  {
    // A8 rule: events of a batch answered other than 200 stay stored and go with the next batch
    final Field f = StubServer.class.getDeclaredField("mServer");
    f.setAccessible(true);
    final HttpServer server = (HttpServer) f.get(getStatic("ru.solnonix.tvcenter.AppTestCase", "sServer"));
    // A context for /req.php takes that path over any shorter one; the handler answers 500 with no
    // body (-1).
    server.createContext("/req.php", ex -> {
      ex.sendResponseHeaders(500, -1);
      ex.close();
    });
    try
    {
      news();
      advance(1000);
      // The failed batch counts as not received, and its event is still stored.
      assertTrue(batches().isEmpty());
      assertEquals(asList("46"), events("app_firststart", "target_id"));
    }
    finally
    {
      // Removed in finally so the normal reply comes back even if an assertion fails.
      server.removeContext("/req.php");
    }
    // The next 30 s batch is answered normally; the event is then sent once and no longer stored.
    advance(30000);
    assertEquals(1, batches().size());
    assertEquals(asList("46"), events("app_firststart", "target_id"));
  }

  @Test
  public void tarExtractorKeepsToItsFolder() throws Exception
  {
    // A4 rule: a package unpacks into its folder, giving its first directory; entries outside are refused
    final File dir = Files.createTempDirectory("tar").toFile();
    final File page = new File(dir, "p/html5.html");
    page.getParentFile().mkdirs();
    Files.writeString(page.toPath(), "<p>ad</p>");
    // A directory entry p and the file p/html5.html; the first directory comes back as the result.
    final File first = TarExtractor.extractTar(tgz(dir, "p", "p/html5.html"), new File(dir, "out"));
    assertEquals(new File(dir, "out/p").getCanonicalFile(), first.getCanonicalFile());
    assertEquals("<p>ad</p>", Files.readString(new File(first, "html5.html").toPath()));
    // The second entry leads to out2, whose name begins like out, so the check has to compare
    // whole path parts.
    for (String outside : new String[]{"../evil.html", "../out2/evil.html"})
    {
      try
      {
        TarExtractor.extractTar(tgz(dir, outside), new File(dir, "out"));
        fail(outside);
      }
      catch (IOException expected)
      {
      }
    }
    // Neither refused entry left a file behind.
    assertFalse(new File(dir, "evil.html").exists());
    assertFalse(new File(dir, "out2").exists());
  }

  /** A gzipped tar of these entries; the files (all but directories) hold p/html5.html. */
  private static InputStream tgz(File dir, String... entries) throws IOException
  {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (TarOutputStream out = new TarOutputStream(new GZIPOutputStream(bytes)))
    {
      for (String name : entries)
      {
        // Any .html name takes its bytes from p/html5.html, so the ../ entries need no real file
        // outside dir; other names are directories under dir.
        final File source = new File(dir, name.endsWith(".html") ? "p/html5.html" : name);
        out.putNextEntry(new TarEntry(source, name));
        // Only files get bytes; a directory entry carries none.
        if (source.isFile())
          Files.copy(source.toPath(), out);
      }
    }
    return new ByteArrayInputStream(bytes.toByteArray());
  }
}
