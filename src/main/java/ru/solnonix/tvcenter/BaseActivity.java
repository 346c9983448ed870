/*
 * Base for the four top-level section screens. It builds the section switcher in the action bar,
 * shows a one-time splash, starts the initial data load, and overlays loading or no-data views on
 * the content. Subclasses name their section through getSectionId, and onCreate shows tabs on
 * tablet layouts or a drop-down list otherwise. Picking another section starts that section's
 * activity, reordered to the front. The fragment back stack drives the Home button: with entries
 * it acts as Up and pops, and without them it opens the About screen.
 */
package ru.solnonix.tvcenter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import net.norvetro.Apricot;

public abstract class BaseActivity extends SherlockFragmentActivity implements ActionBar.TabListener,
 ActionBar.OnNavigationListener, FragmentManager.OnBackStackChangedListener
{
  /**
   * These are the values setDataState accepts. NORMAL shows no overlay, while LOADING and NO_DATA
   * show the matching full-screen layout.
   */
  protected static final int DATA_STATE_NORMAL = 0;
  protected static final int DATA_STATE_LOADING = 1;
  protected static final int DATA_STATE_NO_DATA = 2;
  private static final String TAG = "TVC-BaseActivity";
  private static final ViewGroup.LayoutParams sFullScreenLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    ViewGroup.LayoutParams.FILL_PARENT);
  /**
   * Static, so shared by every activity of this class in the process and reset only when the
   * process restarts.
   */
  private static boolean sStarted = false;
  private static boolean sSplashScreenShown = false;
  private static boolean sInitialDataLoaded = false;
  protected final Handler mHandler = new Handler();
  private boolean mUseTabletLayout;
  private ActionBar mActionBar;
  private SectionInfo[] mSections;
  private int mCurSectionPosition;
  /**
   * True while the splash image covers the screen. During that time setDataState only records the
   * state, and the end of the splash applies it.
   */
  private boolean mSplashScreenShowing = false;
  private int mDataState = DATA_STATE_NORMAL;
  private int mDataStateMessageId = 0;
  private View mDataStateView = null;

  protected boolean useTabletLayout()
  {
    return mUseTabletLayout;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The tablet layout locks landscape orientation and uses tabs; otherwise the screen is
    // portrait with a drop-down list.
    mUseTabletLayout = StaticUtils.useTabletLayout(this);
    Apricot.init(this, mUseTabletLayout ? "151" : "46");
    if (mUseTabletLayout)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    mActionBar = getSupportActionBar();
    mActionBar.setDisplayShowTitleEnabled(false);
    mActionBar.setDisplayUseLogoEnabled(true);
    mActionBar.setHomeButtonEnabled(true);

    mSections = new SectionInfo[]{
      new SectionInfo(R.id.nav_news, getString(R.string.action_name_news)),
      new SectionInfo(R.id.nav_parade, getString(R.string.action_name_program_parade)),
      new SectionInfo(R.id.nav_programs, getString(R.string.action_name_programs)),
      new SectionInfo(R.id.nav_favorites, getString(R.string.action_name_favorites))};

    // Position of this activity's section in mSections, found by matching getSectionId. It stays
    // -1 if no section matches, and then the activity finishes.
    mCurSectionPosition = -1;
    for (int i = 0; i < mSections.length; ++i)
    {
      if (mSections[i].id == getSectionId())
        mCurSectionPosition = i;
    }
    if (mCurSectionPosition < 0)
    {
      Log.e(TAG, "Unknown sectionId: " + getSectionId());
      finish();
    }

    if (mUseTabletLayout)
    {
      mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
      for (SectionInfo section : mSections)
      {
        // The section id is boxed as a Long tag so onTabSelected can read it back. The tab for the
        // current section is added already selected.
        ActionBar.Tab tab = mActionBar.newTab().setText(section.title).setTag(Long.valueOf(section.id)).setTabListener(this);
        mActionBar.addTab(tab, getSectionId() == ((Long) tab.getTag()).longValue());
      }
    }
    else
    {
      mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      final LayoutInflater inflater = getLayoutInflater();
      // Adapter over mSections for the drop-down. Its item ids are section ids, which
      // onNavigationItemSelected receives as itemId.
      SpinnerAdapter spinnerAdapter = new BaseAdapter()
      {

        @Override
        public int getCount()
        {
          return mSections.length;
        }

        @Override
        public Object getItem(int i)
        {
          return mSections[i];
        }

        @Override
        public long getItemId(int i)
        {
          return mSections[i].id;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent)
        {
          final TextView textView;
          if (convertView != null)
            textView = (TextView) convertView;
          else
            textView = (TextView) inflater
              .inflate(R.layout.sherlock_spinner_dropdown_item, parent, false);

          textView.setTag(Long.valueOf(mSections[i].id));
          textView.setText(mSections[i].title);
          return textView;
        }

      };
      mActionBar.setListNavigationCallbacks(spinnerAdapter, this);
      // Any callback this selection triggers reaches switchToActivity, which does nothing for the
      // activity's own section.
      mActionBar.setSelectedNavigationItem(mCurSectionPosition);
    }
    // Registered so that onBackStackChanged can update the Up indicator as fragments are pushed
    // and popped.
    getSupportFragmentManager().addOnBackStackChangedListener(this);
  }

  @Override
  protected void onDestroy()
  {
    StaticUtils.clearImageViews(getRootLayout());
    super.onDestroy();
  }

  /*
   * (non-Javadoc)
   * @see android.support.v4.app.FragmentActivity#onStart()
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    final Intent intent = getIntent();
    // Runs on the first start in the process or when the activity is launched with the launcher
    // category. The inner flags still limit the splash and the load to once each per process.
    if (!sStarted || (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)))
    {
      sStarted = true;

      if (!sSplashScreenShown)
      {
        sSplashScreenShown = true;
        mSplashScreenShowing = true;
        // The action bar is hidden and a full-screen splash image is added over the content root.
        // After 4000 ms the bar returns, the image is removed, and any data state set in the
        // meantime is shown.
        mActionBar.hide();
        final ImageView splashView = new ImageView(this);
        splashView.setImageResource(R.drawable.splash);
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        getRootLayout().addView(splashView, sFullScreenLayoutParams);
        splashView.setVisibility(View.VISIBLE);
        splashView.postDelayed(new Runnable()
        {

          @Override
          public void run()
          {
            mActionBar.show();
            splashView.setVisibility(View.GONE);
            getRootLayout().removeView(splashView);
            mSplashScreenShowing = false;
            updateDataStateView();
          }
        }, 4000);
      }

      if (!sInitialDataLoaded)
      {
        sInitialDataLoaded = true;
        Intent serviceIntent = new Intent(this, DataLoadService.class);
        serviceIntent.putExtra(DataLoadService.EXTRA_DATA_CLASS, DataLoadService.CLASS_ALL_DATA);
        startService(serviceIntent);
      }
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Passing 0 for both animations removes the transition when this activity comes back to the
    // front.
    overridePendingTransition(0, 0);

    // Posted so it runs after resume finishes. It puts the navigation back on this activity's own
    // section, because a section the user picked before switching away is still selected when a
    // reordered activity returns.
    mHandler.post(new Runnable()
    {

      @Override
      public void run()
      {
        mActionBar.setSelectedNavigationItem(mCurSectionPosition);
      }
    });
  }

  @Override
  public void onBackStackChanged()
  {
    // The Up indicator is shown exactly while the fragment back stack has entries.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    else
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back pops one fragment first and leaves the activity only when the back stack is empty.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
    {
      getSupportFragmentManager().popBackStack();
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      if (getSupportFragmentManager().getBackStackEntryCount() > 0)
      {
        getSupportFragmentManager().popBackStack();
        return true;
      }
      // With an empty back stack and no Up indicator, Home opens the About screen. If Up is shown
      // while the stack is empty, the event falls through to the superclass.
      if ((mActionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0)
      {
        startActivity(new Intent(this, AboutActivity.class));
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Идентификатор раздела, которому соответствует текущая активность.
   * 
   * @return {@link ActionBar.Tab#getTag()}, соответствующий текущей активности
   */
  protected abstract long getSectionId();

  /*
   * (non-Javadoc)
   * @see
   * com.actionbarsherlock.app.ActionBar.TabListener#onTabSelected(com.actionbarsherlock.app.ActionBar.Tab,
   * android.support.v4.app.FragmentTransaction)
   */
  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
  {
    switchToActivity((Long) tab.getTag());
  }

  /*
   * (non-Javadoc)
   * @see
   * com.actionbarsherlock.app.ActionBar.TabListener#onTabUnselected(com.actionbarsherlock.app.ActionBar.Tab,
   * android.support.v4.app.FragmentTransaction)
   */
  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
  {
  }

  /*
   * (non-Javadoc)
   * @see
   * com.actionbarsherlock.app.ActionBar.TabListener#onTabReselected(com.actionbarsherlock.app.ActionBar.Tab,
   * android.support.v4.app.FragmentTransaction)
   */
  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
  {
  }

  /*
   * (non-Javadoc)
   * @see
   * com.actionbarsherlock.app.ActionBar.OnNavigationListener#onNavigationItemSelected(int,
   * long)
   */
  @Override
  public boolean onNavigationItemSelected(int itemPosition, long itemId)
  {
    switchToActivity(itemId);
    return true;
  }

  private void switchToActivity(long sectionId)
  {
    // Choosing the activity's own section does nothing, which stops the initial tab or list
    // selection from restarting the same screen.
    if (getSectionId() != sectionId)
    {
      final Intent intent;
      if (sectionId == R.id.nav_news)
        intent = new Intent(this, NewsActivity.class);
      else if (sectionId == R.id.nav_parade)
        intent = new Intent(this, ParadeActivity.class);
      else if (sectionId == R.id.nav_programs)
        intent = new Intent(this, ProgramsActivity.class);
      else if (sectionId == R.id.nav_favorites)
        intent = new Intent(this, FavoritesActivity.class);
      else
      {
        Log.e(TAG, "Unknown section: '" + sectionId + "'");
        intent = null;
      }
      if (intent != null)
      {
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a new one, and the zero transition makes the switch instant.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0, 0);
      }
    }
  }

  private ViewGroup getRootLayout()
  {
    // The first child of the content frame is the view set by the subclass's setContentView. The
    // splash and data-state overlays are added to it, so it must be a ViewGroup.
    return ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
  }

  private void updateDataStateView()
  {
    final ViewGroup root = getRootLayout();
    // Any previous overlay is removed first, so at most one is present and DATA_STATE_NORMAL
    // leaves none.
    if (mDataStateView != null)
    {
      root.removeView(mDataStateView);
      mDataStateView = null;
    }
    if (mDataState == DATA_STATE_LOADING)
    {
      mDataStateView = LayoutInflater.from(this).inflate(R.layout.common_screen_loading, root, false);
      root.addView(mDataStateView, sFullScreenLayoutParams);
    }
    else if (mDataState == DATA_STATE_NO_DATA)
    {
      mDataStateView = LayoutInflater.from(this).inflate(R.layout.common_screen_no_data, root, false);
      root.addView(mDataStateView, sFullScreenLayoutParams);
    }
    // A message id of 0 keeps the text from the inflated layout, and a layout without txtMessage
    // is left unchanged.
    if (mDataStateView != null && mDataStateMessageId != 0)
    {
      final TextView txtMessage = (TextView) mDataStateView.findViewById(R.id.txtMessage);
      if (txtMessage != null)
      {
        txtMessage.setText(mDataStateMessageId);
      }
    }
  }

  protected void setDataState(final int dataState, final int messageResourceId)
  {
    // Any other value throws before a field changes. For example, setDataState(DATA_STATE_LOADING,
    // id) during the splash only stores both values, and the end of the splash shows the loading
    // overlay with that message.
    if (dataState != DATA_STATE_NORMAL && dataState != DATA_STATE_LOADING && dataState != DATA_STATE_NO_DATA)
      throw new IllegalArgumentException("Argument 'dataState' must be one of the DATA_STATE_* constants");

    mDataState = dataState;
    mDataStateMessageId = messageResourceId;
    if (!mSplashScreenShowing)
      updateDataStateView();
  }

  protected void setDataState(final int dataState)
  {
    setDataState(dataState, 0);
  }

  /**
   * Id and title of one navigation section. The ids are resource ids widened to long so they
   * compare with tab tags and adapter item ids.
   */
  private static class SectionInfo
  {
    public final long id;
    public final String title;

    public SectionInfo(final long id, final String title)
    {
      this.id = id;
      this.title = title;
    }
  }

}
