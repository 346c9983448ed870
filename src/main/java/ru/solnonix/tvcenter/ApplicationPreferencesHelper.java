/*
 * Stores the user's font size in a private SharedPreferences file and tells registered listeners
 * whenever it changes. Reads and writes go through one SharedPreferences that is opened lazily and
 * held statically. toggleFontSize steps the stored value through the FONT_SIZE_* constants,
 * commits it, then calls every listener with the new value.
 */
package ru.solnonix.tvcenter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ApplicationPreferencesHelper
{
  public static final int FONT_SIZE_SMALL = 6;
  public static final int FONT_SIZE_NORMAL = 7;
  public static final int FONT_SIZE_LARGE = 9;
  public static final int FONT_SIZE_XLARGE = 11;
  private static final String KEY_FONT_SIZE = "fontSize";
  private static final String PREFS_NAME = "tvcPrefs";
  /**
   * A static list, so it holds listeners for the whole process. A registered listener stays
   * referenced until it is unregistered.
   */
  private static final List<OnFontSizePreferenceChangedListener> sOnFontSizePreferenceChangedListeners = new ArrayList<OnFontSizePreferenceChangedListener>();
  private static SharedPreferences sSharedPreferences = null;

  private static SharedPreferences getSharedPreferences(final Context context)
  {
    // Checked before the cached instance is used, so a null context throws even after the
    // preferences have been opened.
    if (context == null)
      throw new IllegalArgumentException("Argument 'context' must not be null");
    if (sSharedPreferences == null)
      sSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return sSharedPreferences;
  }

  public static void registerOnFontSizePreferenceChangedListener(OnFontSizePreferenceChangedListener listener)
  {
    // Registering the same listener twice, or unregistering one that is not registered, throws
    // IllegalStateException rather than being ignored.
    if (sOnFontSizePreferenceChangedListeners.contains(listener))
      throw new IllegalStateException("This listener is already registered");
    sOnFontSizePreferenceChangedListeners.add(listener);
  }

  public static void unregisterOnFontSizePreferenceChangedListener(OnFontSizePreferenceChangedListener listener)
  {
    if (!sOnFontSizePreferenceChangedListeners.contains(listener))
      throw new IllegalStateException("This listener is not registered");
    sOnFontSizePreferenceChangedListeners.remove(listener);
  }

  private static void notifyFontSizeChanged(final int newFont)
  {
    for (final OnFontSizePreferenceChangedListener listener : sOnFontSizePreferenceChangedListeners)
    {
      listener.onFontSizePreferenceChanged(newFont);
    }
  }

  /**
   * Возвращает текущую настроенную величину шрифта
   * 
   * @param context подходящий контекст
   * @return одно из констант ApplicationPreferencesHelper.FONT_SIZE_*
   */
  public static int getCurrentFontSize(final Context context)
  {
    // A missing key yields FONT_SIZE_NORMAL (7). A stored value is returned as it is, even if it
    // matches no constant.
    return getSharedPreferences(context).getInt(KEY_FONT_SIZE, FONT_SIZE_NORMAL);
  }

  /**
   * <p>
   * Переключает величину шрифта на один шаг. Сейчас шрифт размера FONT_SIZE_XLARGE - последний.
   * </p>
   * <p>
   * Notifies all  OnFontSizePreferenceChangedListener preference listeners of the change.
   * </p>
   * 
   * @param context подходящий контекст
   */
  public static int toggleFontSize(final Context context)
  {
    final int curFont = getSharedPreferences(context).getInt(KEY_FONT_SIZE, FONT_SIZE_NORMAL);
    final int newFont;
    // The chain picks the first constant greater than the current value and wraps to SMALL after
    // XLARGE. So 7 gives 9, 11 gives 6, a non-constant 8 gives 9, and anything below 6 gives 6.
    if (curFont < FONT_SIZE_SMALL)
      newFont = FONT_SIZE_SMALL;
    else if (curFont < FONT_SIZE_NORMAL)
      newFont = FONT_SIZE_NORMAL;
    else if (curFont < FONT_SIZE_LARGE)
      newFont = FONT_SIZE_LARGE;
    else if (curFont < FONT_SIZE_XLARGE)
      newFont = FONT_SIZE_XLARGE;
    else
      newFont = FONT_SIZE_SMALL;
    // commit() writes synchronously before listeners are notified, so a listener that calls
    // getCurrentFontSize already sees newFont.
    getSharedPreferences(context).edit().putInt(KEY_FONT_SIZE, newFont).commit();
    notifyFontSizeChanged(newFont);
    return newFont;
  }

  public static interface OnFontSizePreferenceChangedListener
  {
    /**
     * Вызывается при изменении шрифта
     * 
     * @param newFont новые настройки шрифта
     */
    public void onFontSizePreferenceChanged(final int newFont);
  }
}
