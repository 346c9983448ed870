/*
 * Holds process-wide, lazily created caches: one bitmap cache and one text cache, each built on
 * the application context, plus accessors that choose whether entries are kept in memory, on disk
 * or both. Each getter creates its object on the first call and returns the same static instance
 * afterwards, so the Context passed on later calls is ignored. All bitmap accessors share the
 * single bitmap cache. Each accessor getter obtains its cache through getBitmapCache or
 * getTextCache, so the order of calls does not matter.
 */
package ru.solnonix.tvcenter;

import android.content.Context;
import android.graphics.Bitmap;

import ru.solnonix.shared.BitmapCache;
import ru.solnonix.shared.Cache;
import ru.solnonix.shared.TextCache;

public class ApplicationCacheHelper
{
  /**
   * These static fields keep the caches and accessors alive for the whole process. The accessors'
   * javadoc relies on this, since accessors are never closed.
   */
  private static Cache<Bitmap> sBitmapCache = null;
  private static Cache<Bitmap>.CacheAccessor sListBitmapCacheAccessor = null;
  private static Cache<Bitmap>.CacheAccessor sStandaloneBitmapCacheAccessor = null;
  private static Cache<Bitmap>.CacheAccessor sVolatileBitmapCacheAccessor = null;
  private static Cache<String> sTextCache = null;
  private static Cache<String>.CacheAccessor sTextCacheAccessor = null;

  public static Cache<Bitmap> getBitmapCache(final Context context)
  {
    if (sBitmapCache == null)
      sBitmapCache = new BitmapCache(context.getApplicationContext(), "imgs", 4194304);
    return sBitmapCache;
  }

  /**
   * Возвращает CacheAccessor для картинок из списков, использующий кэш в памяти и на диске. В общем случае хранится
   * в статической переменной, так что не нужно закрывать, главное, чтобы Cache держался.
   * 
   * @param context подходящий контекст
   * @return кэш
   */
  public static Cache<Bitmap>.CacheAccessor getListBitmapCacheAccessor(final Context context)
  {
    if (sListBitmapCacheAccessor == null)
      sListBitmapCacheAccessor = getBitmapCache(context).getCacheAccessor(Cache.MemoryCacheMode.CACHE, Cache.DiscCacheMode.CACHE);
    return sListBitmapCacheAccessor;
  }

  /**
   * Возвращает CacheAccessor для картинок, который кэширует только на диске, но не в памяти.
   * В общем случае хранится в статической переменной, так что не нужно закрывать, главное, чтобы Cache держался.
   * 
   * @param context подходящий контекст
   * @return кэш
   */
  public static Cache<Bitmap>.CacheAccessor getStandaloneBitmapCacheAccessor(final Context context)
  {
    if (sStandaloneBitmapCacheAccessor == null)
      sStandaloneBitmapCacheAccessor = getBitmapCache(context).getCacheAccessor(Cache.MemoryCacheMode.NOCACHE, Cache.DiscCacheMode.CACHE);
    return sStandaloneBitmapCacheAccessor;
  }

  /**
   * Возвращает CacheAccessor для картинок, который кэширует только в памяти, но не на диске.
   * В общем случае хранится в статической переменной, так что не нужно закрывать, главное, чтобы Cache держался.
   * 
   * @param context подходящий контекст
   * @return кэш
   */
  public static Cache<Bitmap>.CacheAccessor getVolatileBitmapCacheAccessor(final Context context)
  {
    if (sVolatileBitmapCacheAccessor == null)
      sVolatileBitmapCacheAccessor = getBitmapCache(context).getCacheAccessor(Cache.MemoryCacheMode.CACHE, Cache.DiscCacheMode.NOCACHE);
    return sVolatileBitmapCacheAccessor;
  }

  public static Cache<String> getTextCache(final Context context)
  {
    // Separate from the bitmap cache, with its own name and size argument. getTextCacheAccessor
    // uses both the memory and disk modes, like the list bitmap accessor.
    if (sTextCache == null)
      sTextCache = new TextCache(context.getApplicationContext(), "texts", 1048576);
    return sTextCache;
  }

  public static Cache<String>.CacheAccessor getTextCacheAccessor(final Context context)
  {
    if (sTextCacheAccessor == null)
      sTextCacheAccessor = getTextCache(context).getCacheAccessor(Cache.MemoryCacheMode.CACHE, Cache.DiscCacheMode.CACHE);
    return sTextCacheAccessor;
  }

}
