/*
 * Builds a program plist with two items on yesterday's air day, twenty half-hourly items on
 * today's and one on tomorrow's, serves it as the parade feed and runs the parade load. It then
 * checks that the day pager has three days, opens on today under a date title, and that today's
 * list and the item pager both sit on the item on air. Tapping an item must show the item pager at
 * full width on the back stack with that item's date, time, title, body and picture.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.solnonix.tvcenter.domain.ParadeDay;
import ru.solnonix.tvcenter.domain.ParadeItem;

public class ParadeActivityTest extends AppTestCase
{
  /**
   * The 'Z' is a literal, so a LocalDateTime is written unchanged and its wall clock reads as UTC
   * with no zone shift.
   */
  private static final DateTimeFormatter PLIST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

  /** One parade entry: the feed writes the channel's wall clock as UTC. */
  private static String item(String title, LocalDateTime airDay, LocalDateTime time)
  {
    return "<dict><key>TvcProgramTitle</key><string>" + title + "</string>"
      + "<key>TvcProgramDescription</key><string>&lt;p&gt;About &lt;b&gt;" + title + "&lt;/b&gt;&lt;/p&gt;</string>"
      + "<key>TvcProgramDate</key><date>" + PLIST_DATE.format(time) + "</date>"
      + "<key>TvcProgramEfirDate</key><date>" + PLIST_DATE.format(airDay) + "</date>"
      + "<key>TvcProgramPictureUrl</key><string>http://app.newsfeed.example/img/" + title + ".png</string></dict>";
  }

  // T8: days in a pager titled by date, opened on today scrolled to the item on air; an item opens its page
  @Test
  public void paradeOpensOnTodayAtItemOnAirAndItemOpensItsPage() throws Exception
  {
    // Air day of "today" starts 2 h before now, so its items fit one air day around now
    final LocalDateTime now = LocalDateTime.now();
    // Example: at 01:30 on 12 May, two hours back is 23:30 on 11 May, so today is 11 May 00:00.
    final LocalDateTime today = now.minusHours(2).toLocalDate().atStartOfDay();
    // T2 starts at onAir, 15 minutes before now, and T3 starts 15 minutes after now, so only T2
    // spans now.
    final LocalDateTime onAir = now.withSecond(0).withNano(0).minusMinutes(15);
    final StringBuilder plist = new StringBuilder("<plist version=\"1.0\"><array>");
    plist.append(item("Y1", today.minusDays(1), today.minusDays(1).plusHours(10)));
    plist.append(item("Y2", today.minusDays(1), today.minusDays(1).plusHours(12)));
    // 20 items every 30 min, the third (T2) on air
    for (int k = 0; k < 20; ++k)
      plist.append(item("T" + k, today, onAir.plusMinutes(30 * (k - 2))));
    plist.append(item("N1", today.plusDays(1), today.plusDays(1).plusHours(10)));
    serve("app.newsfeed.example/program.plist", plist.append("</array></plist>").toString());

    final ParadeActivity activity = Robolectric.buildActivity(ParadeActivity.class).setup().get();
    // The parade load is started directly on DataLoadService with start id 1, not through the
    // activity.
    final Intent load = new Intent(RuntimeEnvironment.getApplication(), DataLoadService.class);
    load.putExtra(DataLoadService.EXTRA_DATA_CLASS, DataLoadService.CLASS_PARADE_DATA);
    Robolectric.buildService(DataLoadService.class, load).create().startCommand(0, 1);
    final ViewPager days = (ViewPager) activity.findViewById(R.id.pagDays);
    // Waits, up to the given limit, for three pages, one per air day: yesterday, today and
    // tomorrow.
    assertTrue(runUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() == 3, 10000));
    advance(4000);

    // Page 1 is today, between yesterday at 0 and tomorrow at 2.
    assertEquals(1, days.getCurrentItem());
    final String[] weekdays = activity.getResources().getStringArray(R.array.weekdays_short);
    // ISO weekday modulo 7 plus 1 puts Sunday at 1 and Monday at 2, e.g. Sunday gives 7 % 7 + 1 =
    // 1; day and month follow with no zero padding, such as "11.5".
    assertEquals(weekdays[today.getDayOfWeek().getValue() % 7 + 1] + " " + today.getDayOfMonth() + "." + today.getMonthValue(),
      days.getAdapter().getPageTitle(1).toString());
    final long todayMs = today.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    // The lookup holds only while a ParadeDay built from the same start-of-day milliseconds, with
    // null as its second argument, equals the tag the page carries.
    final ListView list = (ListView) days.findViewWithTag(new ParadeDay(todayMs, null)).findViewById(R.id.lstDay);
    assertEquals(20, list.getCount());
    assertEquals(2, list.getFirstVisiblePosition());
    final ViewPager items = (ViewPager) activity.findViewById(R.id.pager);
    assertEquals(2, items.getCurrentItem());

    // Tapping T5 shows its page over the list
    final ParadeItem t5 = (ParadeItem) list.getAdapter().getItem(5);
    list.performItemClick(null, 5, 5);
    advance(100);
    assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragPager).isHidden());
    assertEquals(activity.findViewById(android.R.id.content).getWidth(), items.getWidth());
    assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    assertEquals(5, items.getCurrentItem());
    final View page = items.findViewWithTag(t5);
    // T5 starts 30 × (5 − 2) = 90 minutes after onAir.
    final LocalDateTime t5Time = onAir.plusMinutes(90);
    final String[] weekdaysLong = activity.getResources().getStringArray(R.array.weekdays);
    final String[] months = activity.getResources().getStringArray(R.array.months_genitive);
    // Months are indexed from 0, so May, month 5, is months[4].
    assertEquals(weekdaysLong[today.getDayOfWeek().getValue() % 7 + 1] + ", " + today.getDayOfMonth() + " "
      + months[today.getMonthValue() - 1], ((TextView) page.findViewById(R.id.txtDate)).getText().toString());
    assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(t5Time), ((TextView) page.findViewById(R.id.txtTime)).getText().toString());
    assertEquals("T5", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
    // The description arrives as escaped HTML markup, so the body must render it as plain text.
    assertEquals("About T5", ((TextView) page.findViewById(R.id.txtBody)).getText().toString().trim());
    assertEquals(View.VISIBLE, page.findViewById(R.id.imgPicture).getVisibility());
  }
}
