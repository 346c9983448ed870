/*
 * Checks the font size preference and its listener registry. A listener made from a list's add
 * method records each size it hears, so the test can compare what toggling returns, what is read
 * back and what the listeners were told. Calls that must be refused are run through a helper that
 * passes only on IllegalStateException.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApplicationPreferencesHelperTest extends AppTestCase
{
  @Test
  public void fontSizeStepsAndListenerErrors() throws Exception
  {
    // T6 rule: the font size steps 7, 9, 11, 6, 7 from the default, each step is stored and
    // reaches the listeners; registering twice or unregistering a stranger fails
    final Context app = RuntimeEnvironment.getApplication();
    final List<Integer> heard = new ArrayList<Integer>();
    // Each size the listener receives is appended to heard in arrival order, so heard is the exact
    // sequence the listeners were sent.
    final ApplicationPreferencesHelper.OnFontSizePreferenceChangedListener listener = heard::add;
    assertEquals(ApplicationPreferencesHelper.FONT_SIZE_NORMAL, ApplicationPreferencesHelper.getCurrentFontSize(app));
    ApplicationPreferencesHelper.registerOnFontSizePreferenceChangedListener(listener);
    try
    {
      expectIllegalState(() -> ApplicationPreferencesHelper.registerOnFontSizePreferenceChangedListener(listener));
      for (int size : new int[]{9, 11, 6, 7})
      {
        assertEquals(size, ApplicationPreferencesHelper.toggleFontSize(app));
        assertEquals(size, ApplicationPreferencesHelper.getCurrentFontSize(app));
      }
      assertEquals(Arrays.asList(9, 11, 6, 7), heard);
    }
    finally
    {
      // Unregistering in finally means a failed assertion inside the try does not leave this
      // listener registered.
      ApplicationPreferencesHelper.unregisterOnFontSizePreferenceChangedListener(listener);
    }
    // One more toggle after unregistering must not reach the listener, so heard stays at the four
    // sizes from the loop.
    ApplicationPreferencesHelper.toggleFontSize(app);
    assertEquals(4, heard.size());
    expectIllegalState(() -> ApplicationPreferencesHelper.unregisterOnFontSizePreferenceChangedListener(listener));
  }

  /**
   * Passes only when the call throws IllegalStateException; a normal return fails the test, and
   * any other exception propagates out of it.
   */
  private static void expectIllegalState(Runnable call)
  {
    try
    {
      call.run();
      fail("no IllegalStateException");
    }
    catch (IllegalStateException expected)
    {
    }
  }
}
