/*
 * Shows a static About screen: the action bar gets an Up arrow and a title, a raw HTML resource is
 * read into a string and rendered into a TextView, and the Home button closes the activity.
 */
package ru.solnonix.tvcenter;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

import ru.solnonix.shared.StreamUtils;

public class AboutActivity extends SherlockActivity
{
  private static final String TAG = "TVC_AboutActivity";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setTitle(R.string.about_title);
    setContentView(R.layout.about);

    String aboutText = null;
    try
    {
      // The helper reads the whole raw resource into a string and closes the stream. On
      // IOException the error is only logged and aboutText stays null.
      aboutText = StreamUtils.readStreamAsStringAndClose(getResources().openRawResource(R.raw.html_about));
    }
    catch (IOException e)
    {
      Log.e(TAG, "UNREAL: html_about raw resource as string failed", e);
    }
    final TextView textView = (TextView) findViewById(R.id.txtAboutText);
    textView.setText(Html.fromHtml(aboutText));
    // Without LinkMovementMethod, links produced by Html.fromHtml would render but would not
    // respond to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      // Home only finishes this activity, which returns to whichever activity started it.
      finish();
      return true;
    }
    else
    {
      return super.onOptionsItemSelected(item);
    }
  }
}
