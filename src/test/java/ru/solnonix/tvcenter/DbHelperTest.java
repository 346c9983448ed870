/*
 * Exercises the app database through real loads. Each load test writes plist feeds into the served
 * data folder with small XML builders, runs DataLoadService for a data-class mask until it stops
 * itself, and then reads the results back through DbHelper and the text and image caches. News is
 * loaded twice to check category sync, article merge, per-category trim and orphan cleanup.
 * Programs and parade are loaded twice to check replacement and day trimming. Closing the DbHelper
 * and getting a new one checks the has-data flags on a fresh instance, and AirTime is checked
 * directly for its encoding.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.solnonix.shared.Cache;
import ru.solnonix.tvcenter.domain.AirTime;
import ru.solnonix.tvcenter.domain.NewsArticle;
import ru.solnonix.tvcenter.domain.NewsCategory;
import ru.solnonix.tvcenter.domain.ParadeDay;
import ru.solnonix.tvcenter.domain.ParadeItem;
import ru.solnonix.tvcenter.domain.Program;

public class DbHelperTest extends AppTestCase
{
  private static final String FEED = "app.newsfeed.example/";
  /**
   * Articles are dated BASE plus their minute number in minutes, so a higher number is a newer
   * article; for example, n51 is one minute newer than n50.
   */
  private static final long BASE = Instant.parse("2025-05-12T08:00:00Z").getEpochSecond();

  private final Application mApp = RuntimeEnvironment.getApplication();

  @Test
  public void newsLoadSyncsCategoriesMergesArticlesAndTrimsOrphans() throws Exception
  {
    // T13: categories synced with their order, articles merged keeping favourites, 50 per
    // category, unfavoured orphans deleted with their cached text and images, flags read back
    serve(FEED + "rubrics.plist", categories("north:North,south:South,east:East", "culture:Culture"));
    final StringBuilder news = new StringBuilder();
    // Fifty north articles, n1 to n50, fill the category to its limit of 50. s1 is listed under
    // both south and culture, so it is stored in two categories.
    for (int i = 1; i <= 50; i++)
      news.append(article("north", "n" + i, i));
    news.append(article("south", "s1", 100)).append(article("culture", "s1", 100));
    serve(FEED + "news.plist", plist("<array>" + news + "</array>"));
    load(DataLoadService.CLASS_NEWS_DATA);

    final DbHelper db = DbHelper.get(mApp);
    // Regions and rubrics come back in the order the feed lists them.
    assertEquals("[north, south, east]", ids(db.getNewsRegions()));
    assertEquals("[culture]", ids(db.getNewsRubrics()));
    final List<NewsArticle> north = db.getNewsArticlesDescByCategory("north");
    assertEquals(50, north.size());
    // The list is newest first, and n50 has the largest minute, so it comes first.
    assertEquals("n50", north.get(0).id);
    assertEquals("[s1]", ids(db.getNewsArticlesDescByCategory("culture")));

    // Favouring n1 and s1 before the second load checks that favourites survive both the trim and
    // the loss of a category.
    db.setNewsArticleInFavorites("n1", true, true);
    db.setNewsArticleInFavorites("s1", true, true);
    final Cache<String>.CacheAccessor texts = ApplicationCacheHelper.getTextCacheAccessor(mApp);
    final Cache<Bitmap>.CacheAccessor images = ApplicationCacheHelper.getListBitmapCacheAccessor(mApp);
    final Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    // n1, n2 and n3 get text and image entries so the second load's cleanup can be seen keeping
    // them for the favourite n1 and deleting them for n2 and n3.
    for (String id : new String[]{"n1", "n2", "n3"})
    {
      texts.put(textUrl(id), "text " + id);
      images.put(imageUrl(id), bmp);
    }

    // In the second feed the regions swap order, east is dropped, sport is added before culture
    // and culture is retitled Arts.
    serve(FEED + "rubrics.plist", categories("south:South,north:North", "sport:Sport,culture:Arts"));
    // Three newer north articles are added, and s1 is now listed under south only.
    serve(FEED + "news.plist", plist("<array>" + article("north", "n51", 51) + article("north", "n52", 52)
      + article("north", "n53", 53) + article("south", "s1", 100) + "</array>"));
    load(DataLoadService.CLASS_NEWS_DATA);

    assertEquals("[south, north]", ids(db.getNewsRegions()));
    assertEquals("[sport, culture]", ids(db.getNewsRubrics()));
    assertEquals("Arts", db.getNewsCategory("culture").title);
    assertNull(db.getNewsCategory("east"));
    // North now holds n1 to n53, and the trim keeps the newest 50, from n53 down to n4. That drops
    // n1, n2 and n3 from the category.
    final List<NewsArticle> trimmed = db.getNewsArticlesDescByCategory("north");
    assertEquals(50, trimmed.size());
    assertEquals("n53", trimmed.get(0).id);
    assertEquals("n4", trimmed.get(49).id);
    // culture is now empty because the second feed lists s1 only under south.
    assertEquals("[]", ids(db.getNewsArticlesDescByCategory("culture")));
    // Favourites come newest first: s1 at minute 100 comes before n1 at minute 1.
    assertEquals("[s1, n1]", ids(db.getFavoritesDesc()));
    final List<String> all = idList(db.getAllNewsArticles());
    // n1 is kept as a favourite although it was trimmed from its category; n2 and n3 are not
    // favoured, so they are deleted.
    assertTrue(all.contains("n1") && !all.contains("n2") && !all.contains("n3"));
    assertTrue(texts.has(textUrl("n1")) && images.has(imageUrl("n1")));
    assertFalse(texts.has(textUrl("n2")) || images.has(imageUrl("n2")));
    assertFalse(texts.has(textUrl("n3")) || images.has(imageUrl("n3")));

    // Closing and getting again must give a new instance. Its flags show news and favourites
    // stored, while programs and parade, never loaded in this test, are not.
    db.close();
    final DbHelper restarted = DbHelper.get(mApp);
    assertTrue(restarted != db && restarted.hasNewsData() && restarted.hasFavorites());
    assertTrue(restarted.isNewsArticleInFavorites("s1") && !restarted.isNewsArticleInFavorites("n53"));
    assertFalse(restarted.hasProgramsData() || restarted.hasParadeData());
  }

  @Test
  public void programsReplacedParadeReplacedFromFirstNewDayAndTrimmed() throws Exception
  {
    // T13: programs replaced, parade replaced from its first new day and trimmed to two days
    // back, an item past midnight with no air date grouped into the day before, flags read back
    final LocalDate today = LocalDate.now();
    assertFalse(DbHelper.get(mApp).hasProgramsData() || DbHelper.get(mApp).hasParadeData());
    serve(FEED + "feature.plist", plist("<array>" + program("p1", "Beta") + program("p2", "Alpha") + "</array>"));
    // The first parade feed runs from three days back to tomorrow. late is dated tomorrow at 02:00
    // with no air date and is expected under today beside d0.
    serve(FEED + "program.plist", plist("<array>" + item("d-3", today.minusDays(3), "10:00", true)
      + item("d-2", today.minusDays(2), "10:00", true) + item("d0", today, "10:00", true)
      + item("late", today.plusDays(1), "02:00", false) + item("d1", today.plusDays(1), "10:00", true) + "</array>"));
    load(DataLoadService.CLASS_PROGRAMS_DATA | DataLoadService.CLASS_PARADE_DATA);
    final DbHelper db = DbHelper.get(mApp);
    // Programs come back in an order other than the feed's: Alpha is first although the feed lists
    // Beta first.
    assertEquals("[Alpha, Beta]", titles(db.getPrograms()));
    final Cache<Bitmap>.CacheAccessor images = ApplicationCacheHelper.getListBitmapCacheAccessor(mApp);
    // The images for d1 and d0 show which days the replacement clears: d1's day is replaced by the
    // second feed, while d0's is not.
    images.put(imageUrl("d1"), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
    images.put(imageUrl("d0"), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));

    serve(FEED + "feature.plist", plist("<array>" + program("p3", "Gamma") + "</array>"));
    // The second parade feed starts tomorrow, so days from tomorrow on are replaced and earlier
    // days are kept.
    serve(FEED + "program.plist", plist("<array>" + item("d1new", today.plusDays(1), "12:00", true)
      + item("d2", today.plusDays(2), "10:00", true) + "</array>"));
    load(DataLoadService.CLASS_PROGRAMS_DATA | DataLoadService.CLASS_PARADE_DATA);

    assertEquals("[Gamma]", titles(db.getPrograms()));
    final List<ParadeDay> days = db.getParadeByDays();
    final List<String> shown = new ArrayList<String>();
    for (ParadeDay d : days)
      shown.add(titles(d.items));
    // d-3 is gone because it is more than two days back. Two days back, today with late, the new
    // tomorrow and the day after remain.
    assertEquals("[[d-2], [d0, late], [d1new], [d2]]", shown.toString());
    // A day's key is its local midnight in epoch milliseconds, here the midnight of the day two
    // days back.
    assertEquals(today.minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), days.get(0).day);
    // d1's image went with its replaced item, while d0's image is kept.
    assertFalse(images.has(imageUrl("d1")));
    assertTrue(images.has(imageUrl("d0")));

    db.close();
    final DbHelper restarted = DbHelper.get(mApp);
    assertTrue(restarted.hasProgramsData() && restarted.hasParadeData() && !restarted.hasNewsData());
  }

  @Test
  public void airTimeEncodesDayAndMinutesAndDecodesBack()
  {
    // T13/T8 rule: AirTime is YYYY, month from 0, DD and five digits of minutes; an offset past
    // midnight stays on its air day, decoding gives the same day and time, offsets over 2 days fail
    final Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(2024, Calendar.JANUARY, 31, 15, 40);
    // Offset 1500 is counted in minutes from the air day's midnight: 1500 minutes is 25 hours,
    // which is 01:00 on February 1. The 15:40 in the given date plays no part.
    final AirTime t = new AirTime(cal.getTime(), 1500);
    // The code reads as 2024, then 00 for January, then 31, then 01500 for the offset padded to
    // five digits.
    assertEquals(2024003101500L, t.encodedTime);
    cal.set(2024, Calendar.JANUARY, 31, 0, 0);
    // day is January 31 at midnight, and time is that midnight plus 1500 minutes.
    assertEquals(cal.getTimeInMillis(), t.day);
    cal.set(2024, Calendar.FEBRUARY, 1, 1, 0);
    assertEquals(cal.getTimeInMillis(), t.time);
    final AirTime back = new AirTime(t.encodedTime);
    assertEquals(t.day, back.day);
    assertEquals(t.time, back.time);
    // A past-midnight offset sorts before the next day's zero offset: 2024003101500 is less than
    // 2024010100000, where February is month 01.
    assertTrue(t.encodedTime < new AirTime(cal.getTime(), 0).encodedTime);
    // -1 and 2880, which is exactly 48 hours, must both be rejected with IllegalArgumentException.
    for (long bad : new long[]{-1, 2880})
    {
      try
      {
        new AirTime(cal.getTime(), bad);
        throw new AssertionError("offset " + bad + " accepted");
      }
      catch (IllegalArgumentException expected)
      {
      }
    }
  }

  /** Runs DataLoadService for the classes until it stops. */
  private void load(int dataClass) throws Exception
  {
    // runUntil idles the main looper, to which the service's tasks post, until the service stops
    // itself. After 10 seconds it gives false and the test fails.
    final Intent intent = new Intent(mApp, DataLoadService.class).putExtra(DataLoadService.EXTRA_DATA_CLASS, dataClass);
    final DataLoadService service = Robolectric.buildService(DataLoadService.class, intent).create().startCommand(0, 1).get();
    assertTrue(runUntil(() -> shadowOf(service).isStoppedBySelf(), 10000));
  }

  private static String plist(String body)
  {
    // Wraps the body in the XML prolog and the plist root element that every served feed uses.
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>";
  }

  /** regions and rubrics as "id:Title,id:Title". */
  private static String categories(String regions, String rubrics)
  {
    // Builds one dict holding a TvcRegions array and a TvcRubrics array. Each "id:Title" pair
    // becomes a dict of TvcRubricId and TvcRubricTitle; for example, "north:North" gives the id
    // north and the title North.
    final StringBuilder s = new StringBuilder("<dict>");
    for (String[] list : new String[][]{{"TvcRegions", regions}, {"TvcRubrics", rubrics}})
    {
      s.append("<key>").append(list[0]).append("</key><array>");
      for (String c : list[1].split(","))
        s.append("<dict><key>TvcRubricId</key><string>").append(c.split(":")[0])
          .append("</string><key>TvcRubricTitle</key><string>").append(c.split(":")[1]).append("</string></dict>");
      s.append("</array>");
    }
    return plist(s + "</dict>");
  }

  private static String article(String category, String id, int minute)
  {
    // The date is BASE plus minute*60 seconds written as an ISO instant. The preview URL is
    // imageUrl(id), which is how the tests find each article's cached image.
    return "<dict><key>TvcRubricId</key><string>" + category + "</string><key>TvcArticleId</key><string>" + id
      + "</string><key>TvcArticleTitle</key><string>Title " + id + "</string><key>TvcArticleDescription</key><string>-</string>"
      + "<key>TvcArticleDate</key><date>" + Instant.ofEpochSecond(BASE + minute * 60) + "</date>"
      + "<key>TvcShareLink</key><string>http://app.newsfeed.example/news/" + id + ".html</string>"
      + "<key>TvcArticlePreviewUrl</key><string>" + imageUrl(id) + "</string></dict>";
  }

  private static String program(String id, String title)
  {
    // Gives one program dict with an id, a title, a fixed description and a file URL built from
    // the id.
    return "<dict><key>TvcFeatureID</key><string>" + id + "</string><key>TvcFeatureTitle</key><string>" + title
      + "</string><key>TvcFeatureDescription</key><string>-</string><key>TvcFeatureFileUrl</key>"
      + "<string>http://app.archive.example/feature_old/" + id + ".xml</string></dict>";
  }

  /** A parade item; plist dates carry the channel's wall clock as UTC. */
  private static String item(String title, LocalDate day, String time, boolean withAirDate)
  {
    // TvcProgramEfirDate is written only when withAirDate is set, and always at noon of the same
    // day. The picture URL is imageUrl(title), so titles act as the image keys.
    return "<dict><key>TvcProgramTitle</key><string>" + title + "</string><key>TvcProgramDescription</key><string>-</string>"
      + "<key>TvcProgramDate</key><date>" + day + "T" + time + ":00Z</date>"
      + (withAirDate ? "<key>TvcProgramEfirDate</key><date>" + day + "T12:00:00Z</date>" : "")
      + "<key>TvcProgramPictureUrl</key><string>" + imageUrl(title) + "</string></dict>";
  }

  private static String textUrl(String id)
  {
    return "http://app.newsfeed.example/txt/" + id + ".txt";
  }

  private static String imageUrl(String id)
  {
    return "http://app.newsfeed.example/img/" + id + ".png";
  }

  /**
   * Reads the id from a NewsCategory and otherwise casts to NewsArticle, so an element of any
   * other type throws ClassCastException.
   */
  private static List<String> idList(List<?> list)
  {
    final List<String> res = new ArrayList<String>();
    for (Object o : list)
      res.add(o instanceof NewsCategory ? ((NewsCategory) o).id : ((NewsArticle) o).id);
    return res;
  }

  private static String ids(List<?> list)
  {
    return idList(list).toString();
  }

  /**
   * Takes Program titles and otherwise casts to ParadeItem; the string form lets whole lists be
   * compared in one assertEquals.
   */
  private static String titles(List<?> list)
  {
    final List<String> res = new ArrayList<String>();
    for (Object o : list)
      res.add(o instanceof Program ? ((Program) o).title : ((ParadeItem) o).title);
    return res.toString();
  }
}
