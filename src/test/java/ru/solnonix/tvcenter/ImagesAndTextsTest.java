/*
 * Robolectric tests for the image and text caches and their HTTP layer: preview loads through
 * SetImageViewSrcAsyncTask, the news-texts pass of DataLoadService, the memory, disc and permanent
 * cache accessors, and HttpUtils parameter building and reply checks. Each test drives the real
 * code against the sample files under sData and polls with runUntil until background work has
 * finished. It then checks views, cache contents or files. restartCaches nulls the static fields
 * of ApplicationCacheHelper, so the accessors fetched afterwards start with empty memory over the
 * same disc, as the assertions after each restart expect. This is how the tests tell a memory hit
 * from a disc hit.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.HttpUtils;
import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.shared.TextCache;
import ru.solnonix.tvcenter.domain.NewsArticle;

/**
 * Native graphics mode makes decoded bitmaps carry their real pixel sizes, which the width and
 * height assertions depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesAndTextsTest extends AppTestCase
{
  /**
   * Base URL of the image files; a path under it maps to a file under sData named host/img/..., as
   * the deletion below relies on.
   */
  private static final String IMG = "http://app.newsfeed.example/img/";

  private final Application mApp = RuntimeEnvironment.getApplication();

  @Test
  public void previewLoadsOverHttpThroughMemoryAndDiscCaches() throws Exception
  {
    // T14: placeholder while loading, then the served preview; next time from memory at once,
    // after a restart from disc; a missing image or none keeps the placeholder
    useSampleData();
    // assertSame compares identity, so the placeholder the view shows while loading or after a
    // failure must be this exact Bitmap instance handed to each task.
    final Bitmap noImage = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.noimage);
    final FrameLayout root = new FrameLayout(mApp);
    // Puts root into a started activity's window so the image views the tasks fill are attached to
    // a live hierarchy.
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
    final String url = IMG + "news-1001-preview.png";

    // Nothing is cached yet, so the placeholder shows at once and the 120 by 90 preview arrives
    // only after the fetch.
    final ImageView first = load(root, url, noImage);
    assertSame(noImage, shown(first));
    assertTrue(runUntil(() -> shown(first) != noImage, 5000));
    assertEquals(120, shown(first).getWidth());
    assertEquals(90, shown(first).getHeight());

    // With the served file deleted, the second load can succeed only from a cache; it is checked
    // with no wait, so the hit comes from memory synchronously.
    new File(sData, "app.newsfeed.example/img/news-1001-preview.png").delete();
    assertEquals(120, shown(load(root, url, noImage)).getWidth());
    // After the restart memory is empty and the served file is gone, so the image can only come
    // from disc, and the placeholder shown first means the disc read runs in the background.
    restartCaches();
    final ImageView fromDisc = load(root, url, noImage);
    assertSame(noImage, shown(fromDisc));
    assertTrue(runUntil(() -> shown(fromDisc) != noImage, 5000));
    assertEquals(90, shown(fromDisc).getHeight());

    final ImageView missing = new ImageView(mApp);
    root.addView(missing);
    final SetImageViewSrcAsyncTask task = new SetImageViewSrcAsyncTask(missing, IMG + "none.png",
      ApplicationCacheHelper.getListBitmapCacheAccessor(mApp), noImage);
    task.execute();
    assertTrue(runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000));
    // Lets the work already due on the main looper run, so the post-execute step has applied its
    // result before the view is checked.
    advance(0);
    assertSame(noImage, shown(missing));
    assertFalse(ApplicationCacheHelper.getListBitmapCacheAccessor(mApp).has(IMG + "none.png"));
    // A path with no scheme ends like a missing image
    final ImageView relative = new ImageView(mApp);
    root.addView(relative);
    final SetImageViewSrcAsyncTask noScheme = new SetImageViewSrcAsyncTask(relative, "img/news-1001.png",
      ApplicationCacheHelper.getListBitmapCacheAccessor(mApp), noImage);
    noScheme.execute();
    assertTrue(runUntil(() -> noScheme.getStatus() == AsyncTask.Status.FINISHED, 5000));
    advance(0);
    // The schemeless path fails inside the task and leaves the placeholder; it does not cancel the
    // task.
    assertFalse(noScheme.isCancelled());
    assertSame(noImage, shown(relative));
    // A null URL keeps the placeholder right after the load starts.
    assertSame(noImage, shown(load(root, null, noImage)));
  }

  @Test
  public void newsTextsAreFetchedOnceIntoTheTextCache() throws Exception
  {
    // T14: the news-texts class puts each stored article's served text in the text cache and
    // fetches none that the cache already holds
    useSampleData();
    // The value put for article 1003 differs from its served file, so finding it unchanged
    // afterwards proves the service did not fetch that text again.
    final Cache<String>.CacheAccessor texts = ApplicationCacheHelper.getTextCacheAccessor(mApp);
    texts.put("http://app.newsfeed.example/txt/1003.txt", "cached");
    // The data class is a bit mask; ORing the two flags makes one run load the article list and
    // the texts of the stored articles.
    final Intent intent = new Intent(mApp, DataLoadService.class)
      .putExtra(DataLoadService.EXTRA_DATA_CLASS, DataLoadService.CLASS_NEWS_DATA | DataLoadService.CLASS_NEWS_TEXTS);
    final DataLoadService service = Robolectric.buildService(DataLoadService.class, intent).create().startCommand(0, 1).get();
    // The service stops itself when its work is done; polling for up to ten seconds covers the
    // background loading.
    assertTrue(runUntil(() -> shadowOf(service).isStoppedBySelf(), 10000));

    assertTrue(DataLoadService.getLastUpdateTime(DataLoadService.CLASS_NEWS_TEXTS) > 0);
    int fetched = 0;
    for (NewsArticle a : DbHelper.get(mApp).getAllNewsArticles())
    {
      // The served copy of each article's text, whose UTF-8 content must equal what the cache
      // holds.
      final File served = new File(sData, "app.newsfeed.example/txt/" + a.id + ".txt");
      final String text = ApplicationCacheHelper.getTextCacheAccessor(mApp).get(a.textUrl);
      if (a.id.equals("1003"))
        assertEquals("cached", text);
      else
      {
        assertEquals(new String(Files.readAllBytes(served.toPath()), StandardCharsets.UTF_8), text);
        fetched++;
      }
    }
    // Five is the number of stored sample articles other than 1003, so a skipped or repeated
    // article changes the count.
    assertEquals(5, fetched);
  }

  @Test
  public void cacheModesKeepValuesInMemoryOnDiscOrPermanently() throws Exception
  {
    // T14 rule: memory-only entries never reach the disc, disc-only entries skip memory, a
    // permanent entry is written once and wins over the ordinary disc copy, remove clears every
    // level, the memory level is bounded by the values' sizes and survives no restart
    final Cache<String> cache = ApplicationCacheHelper.getTextCache(mApp);
    // All three accessors share one cache and its keys, differing only in which levels they read
    // and write.
    final Cache<String>.CacheAccessor memory = cache.getCacheAccessor(Cache.MemoryCacheMode.CACHE, Cache.DiscCacheMode.NOCACHE);
    final Cache<String>.CacheAccessor disc = cache.getCacheAccessor(Cache.MemoryCacheMode.NOCACHE, Cache.DiscCacheMode.CACHE);
    final Cache<String>.CacheAccessor permanent = cache.getCacheAccessor(Cache.MemoryCacheMode.NOCACHE, Cache.DiscCacheMode.PERMANENT);
    memory.put("m", "in memory");
    disc.put("d", "on disc");
    assertEquals("in memory", memory.get("m"));
    assertFalse(disc.has("m"));
    assertEquals("on disc", disc.get("d"));
    assertFalse(memory.has("d"));

    // The second permanent put must leave "first" in place, and the ordinary disc put after it
    // must not hide it from disc.get.
    permanent.put("p", "first");
    permanent.put("p", "second");
    disc.put("p", "ordinary");
    assertEquals("first", disc.get("p"));
    // Permanent entries live under permanent_cache in the app's external files directory, in a
    // subdirectory with the name checked here.
    assertTrue(new File(new File(mApp.getExternalFilesDir(null), "permanent_cache"), "7465787473").isDirectory());
    memory.put("p", "memory");
    // A remove through the memory-only accessor must still clear the disc and permanent copies.
    memory.remove("p");
    assertFalse(memory.has("p") || disc.has("p") || permanent.has("p"));

    final Cache<String>.CacheAccessor both = ApplicationCacheHelper.getTextCacheAccessor(mApp);
    both.put("b", "both");
    restartCaches();
    final Cache<String>.CacheAccessor again = ApplicationCacheHelper.getTextCacheAccessor(mApp);
    assertNull(again.getFromMemory("b"));
    assertEquals("both", again.get("b"));
    // "m" was put in memory only, so it is gone after the restart.
    assertNull(again.get("m"));

    // With a bound of 10, the second four-character value evicts the first, so the two do not fit
    // together and the newer one stays.
    final Cache<String>.CacheAccessor small = new TextCache(mApp, "small", 10)
      .getCacheAccessor(Cache.MemoryCacheMode.CACHE, Cache.DiscCacheMode.NOCACHE);
    small.put("one", "abcd");
    small.put("two", "efgh");
    assertNull(small.get("one"));
    assertEquals("efgh", small.get("two"));

    // A failed disc write leaves no partial value, and the next put writes it
    final boolean[] full = {true};
    // Writes the first two characters, then throws while full[0] is true, to leave a partial value
    // on disc.
    final Cache<String>.CacheAccessor failing = new TextCache(mApp, "failing", 10)
    {
      @Override
      protected void writeValue(String value, OutputStream stream) throws IOException
      {
        stream.write(value.substring(0, 2).getBytes(StandardCharsets.UTF_8));
        if (full[0])
          throw new IOException("disc full");
        stream.write(value.substring(2).getBytes(StandardCharsets.UTF_8));
      }
    }.getCacheAccessor(Cache.MemoryCacheMode.NOCACHE, Cache.DiscCacheMode.CACHE);
    failing.put("k", "value");
    // The two characters already written must not be read back as a value.
    assertNull(failing.get("k"));
    full[0] = false;
    failing.put("k", "value");
    assertEquals("value", failing.get("k"));
  }

  @Test
  public void httpUtilsBuildsParametersAndRefusesErrorReplies() throws Exception
  {
    // T14 rule: parameters in pairs with names, null values left out, UTF-8 form encoding; a
    // reply other than 200 and a body that is no plist are IOExceptions; texts are read as UTF-8
    assertEquals("a=1&c=x+y&d=%D0%B6", HttpUtils.constructHttpGetParams("a", "1", "b", null, "c", "x y", "d", "ж"));
    // Each array must be refused: an odd count leaves a name without a value, and a name may be
    // neither empty nor null. The expected string above shows the encoding: b is dropped for its
    // null value, the space in "x y" becomes +, and ж becomes its two UTF-8 bytes,
    // percent-encoded.
    for (String[] bad : new String[][]{{"a"}, {"", "1"}, {null, "1"}})
    {
      try
      {
        HttpUtils.constructHttpGetParams(bad);
        fail("accepted " + String.join(",", bad));
      }
      catch (IllegalArgumentException expected)
      {
      }
    }
    serve("app.newsfeed.example/t.txt", "Привет");
    // A Cyrillic body checks that the reply is decoded as UTF-8.
    assertEquals("Привет", HttpUtils.readHttpResponseAsString(new HttpGet("http://app.newsfeed.example/t.txt")));
    assertIOException(() -> HttpUtils.readHttpResponseAsString(new HttpGet("http://app.newsfeed.example/none.txt")), "404");
    assertIOException(() -> HttpUtils.readHttpResponseAsPlist(new HttpGet("http://app.newsfeed.example/none.plist")), "404");
    // A plain-text body read as a plist must fail with a message naming a property list.
    assertIOException(() -> HttpUtils.readHttpResponseAsPlist(new HttpGet("http://app.newsfeed.example/t.txt")), "property list");
  }

  /**
   * Like Runnable, but run may throw checked exceptions, so the HttpUtils calls can be passed as
   * lambdas.
   */
  private interface Call
  {
    void run() throws Exception;
  }

  /**
   * Passes only if call throws an IOException whose message contains message; returning normally
   * fails, and any other exception propagates and fails the test.
   */
  private static void assertIOException(Call call, String message) throws Exception
  {
    try
    {
      call.run();
      fail("no IOException");
    }
    catch (IOException expected)
    {
      assertTrue(expected.getMessage(), expected.getMessage().contains(message));
    }
  }

  /** Starts a preview load into a new view the way the list fragments do. */
  private ImageView load(FrameLayout root, String url, Bitmap noImage)
  {
    final ImageView view = new ImageView(mApp);
    root.addView(view);
    // Returns as soon as the task is started, so the caller sees the view before the background
    // part has run.
    new SetImageViewSrcAsyncTask(view, url, ApplicationCacheHelper.getListBitmapCacheAccessor(mApp), noImage).execute();
    return view;
  }

  private static Bitmap shown(ImageView view)
  {
    // getCurrent handles both a bare BitmapDrawable and a container drawable showing one; any
    // other drawable type throws ClassCastException, and an empty view throws
    // NullPointerException.
    return ((BitmapDrawable) view.getDrawable().getCurrent()).getBitmap();
  }

  /** Drops the caches' in-memory state as a new process would have it; the disc stays. */
  private static void restartCaches() throws Exception
  {
    // Every static field is nulled, not just the caches; a static final field would make set
    // throw, so the helper class must have none.
    for (Field f : ApplicationCacheHelper.class.getDeclaredFields())
    {
      if (Modifier.isStatic(f.getModifiers()))
      {
        f.setAccessible(true);
        f.set(null, null);
      }
    }
  }
}
