package ru.solnonix.tvcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;

import ru.solnonix.stubs.StubServer;

/**
 * The start, mvn -B test -Dtest=AppLauncher: the app on a phone under Robolectric, the stand-in on
 * a copy of stubs/data (or -Dapp.data) in target/stub-data. It does the host's part only: runs the
 * services and activities the app starts, and the looper in real time. After the splash, the load
 * and -Dapp.seconds (10) it saves the screen with a banner to target/screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppLauncher.RealTabHost.class, AppLauncher.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher
{
  /** Robolectric's TabHost shadow fakes the tabs; these keep the real ones. */
  @Implements(TabHost.class)
  public static class RealTabHost extends ShadowViewGroup
  {
  }

  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec
  {
  }

  private ServiceController<DataLoadService> mService;
  private int mStartId;
  private Activity mTop;
  private long mLast;

  @Test
  public void start() throws Exception
  {
    final File data = new File("target/stub-data");
    copy(new File(System.getProperty("app.data", "stubs/data")).toPath(), data.toPath());
    StubServer.moveParadeToToday(data);
    final StubServer server = StubServer.start(data);
    try
    {
      ShadowView.setUseRealDrawTraversals(true);
      // Frames come at the display's pace, on the looper clock, not at once
      ShadowChoreographer.setPaused(true);
      final Application app = RuntimeEnvironment.getApplication();
      run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
      final long started = System.currentTimeMillis();
      final long end = started + 1000 * Math.max(5, Long.parseLong(System.getProperty("app.seconds", "10")));
      mLast = started;
      do
        step(app);
      while (System.currentTimeMillis() < end || mService != null);
      // The shot waits (20 s at most) for a banner at rest
      while (!walk(mTop.getWindow().getDecorView(), false) && System.currentTimeMillis() < end + 20000)
        step(app);
      final View decor = mTop.getWindow().getDecorView();
      save(decor, new File("target/screen.png"));
      System.out.println("Ran " + (System.currentTimeMillis() - started) / 1000 + " s; target/screen.png shows:");
      walk(decor, true);
    }
    finally
    {
      server.stop();
    }
  }

  /** Runs the main looper for the real time gone by since the last step. */
  private void step(Application app) throws Exception
  {
    runStarted(app);
    Thread.sleep(20);
    final long now = System.currentTimeMillis();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mLast));
    mLast = now;
  }

  /** Runs the started service (one instance while it runs, as a host does) and activities. */
  private void runStarted(Application app) throws Exception
  {
    if (mService != null && shadowOf(mService.get()).isStoppedBySelf())
    {
      mService.destroy();
      mService = null;
    }
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null)
    {
      if (mService == null)
        mService = Robolectric.buildService(DataLoadService.class, intent).create();
      mService.withIntent(intent).startCommand(0, ++mStartId);
    }
    while ((intent = shadowOf(app).getNextStartedActivity()) != null)
    {
      if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName()))
        run(intent);
      else
        System.out.println("Not run (no such app here): " + intent);
    }
  }

  private void run(Intent intent) throws Exception
  {
    final Class<?> c = Class.forName(intent.getComponent().getClassName());
    mTop = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
  }

  private static void save(View decor, File png) throws Exception
  {
    final int w = decor.getWidth(), h = decor.getHeight();
    decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, w, h);
    final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  /** Prints the texts shown if asked; says if a banner of the library is shown at rest. */
  private static boolean walk(View view, boolean print)
  {
    final Animation moving = view.getAnimation();
    if (!view.isShown() || (!print && moving != null && !moving.hasEnded()))
      return false;
    if (print && view instanceof TextView && ((TextView) view).getText().length() > 0)
      System.out.println("  " + ((TextView) view).getText());
    boolean banner = view.getClass().getName().startsWith("net.norvetro.");
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
      banner |= walk(((ViewGroup) view).getChildAt(i), print);
    return banner;
  }

  private static void copy(Path from, Path to) throws Exception
  {
    if (Files.exists(to))
      try (Stream<Path> files = Files.walk(to))
      {
        files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    try (Stream<Path> files = Files.walk(from))
    {
      for (Path p : (Iterable<Path>) files::iterator)
        Files.copy(p, to.resolve(from.relativize(p).toString()));
    }
  }
}
