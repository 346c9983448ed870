package ru.solnonix.tvcenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.solnonix.stubs.StubServer;

/**
 * Base of the tests: the stand-in server from stubs/ on a data folder of the test class's own, and
 * the process state that the app keeps in static fields set back before each test, as a new process
 * would have it (Robolectric keeps the app's classes loaded from one test to the next).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
  protected static File sData;
  private static StubServer sServer;

  @BeforeClass
  public static void startServer() throws IOException
  {
    sData = Files.createTempDirectory("stub-data").toFile();
    sServer = StubServer.start(sData);
  }

  @AfterClass
  public static void stopServer()
  {
    sServer.stop();
  }

  @Before
  public void newProcess() throws Exception
  {
    clear(sData.toPath());
    sData.mkdirs();
    // The library's stat sender thread of the last test ends with its looper
    final Object sender = getStatic("net.norvetro.Apricot", "statSender");
    if (sender != null)
    {
      final Field handler = sender.getClass().getDeclaredField("handler");
      handler.setAccessible(true);
      ((android.os.Handler) handler.get(sender)).getLooper().quit();
    }
    resetStatics("ru.solnonix.tvcenter.BaseActivity", "ru.solnonix.tvcenter.DbHelper",
      "ru.solnonix.tvcenter.DataLoadService", "ru.solnonix.tvcenter.ApplicationPreferencesHelper",
      "ru.solnonix.tvcenter.ApplicationCacheHelper", "net.norvetro.Apricot");
    ((Map<?, ?>) getStatic("net.norvetro.Apricot", "contentCache")).clear();
    ((Map<?, ?>) getStatic("ru.solnonix.tvcenter.DataLoadService", "sLastUpdateTimes")).clear();
    // Receivers of the last test's activities are not carried over to this one
    setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
    Constructor<?> parser = Class.forName("net.norvetro.BannerDataParser").getDeclaredConstructor();
    parser.setAccessible(true);
    setStatic("net.norvetro.BannerDataParser", "instance", parser.newInstance());
  }

  /** Copies the sample data of stubs/data into the served folder. */
  protected static void useSampleData() throws IOException
  {
    final Path from = new File("stubs/data").toPath();
    try (Stream<Path> files = Files.walk(from))
    {
      for (Path p : (Iterable<Path>) files::iterator)
      {
        final Path to = sData.toPath().resolve(from.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(to);
        else
          Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Writes a served file: path is "<host>/<path>", e.g. "app.newsfeed.example/news.plist". */
  protected static File serve(String path, String content) throws IOException
  {
    final File f = new File(sData, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /**
   * Runs the main looper, in real time too, until the condition holds: the app's HTTP work runs on
   * real threads and posts its results to the main looper. Returns the condition's last value.
   */
  protected static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException
  {
    final long end = System.currentTimeMillis() + timeoutMs;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        return false;
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return true;
  }

  /** Moves the main looper's clock on, running what falls due. */
  protected static void advance(long ms)
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static void clear(Path dir) throws IOException
  {
    if (!Files.exists(dir))
      return;
    try (Stream<Path> files = Files.walk(dir))
    {
      files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }

  /** Sets every static field of the classes that is not final back to null, false or 0. */
  private static void resetStatics(String... classNames) throws Exception
  {
    for (String name : classNames)
    {
      for (Field f : Class.forName(name).getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
          continue;
        f.setAccessible(true);
        if (f.getType() == boolean.class)
          f.setBoolean(null, false);
        else if (!f.getType().isPrimitive())
          f.set(null, null);
      }
    }
  }

  protected static Object getStatic(String className, String field) throws Exception
  {
    final Field f = Class.forName(className).getDeclaredField(field);
    f.setAccessible(true);
    return f.get(null);
  }

  private static void setStatic(String className, String field, Object value) throws Exception
  {
    final Field f = Class.forName(className).getDeclaredField(field);
    f.setAccessible(true);
    f.set(null, value);
  }
}
