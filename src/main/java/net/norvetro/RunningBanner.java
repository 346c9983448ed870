/*
 * A view that hosts one banner inside a layout, places and sizes it by its location type, adds a
 * close button when needed, and moves it through show, hide and suspend with animations. start
 * attaches it and begins the show animation. Every hide path sets state and stores a
 * pendingAction, and onAnimationEnd runs that action, which removes the view and notifies the
 * BannerEventListener. Content is picked per orientation from the ContentPair, and a
 * ContentCreateRunnable is posted when the display orientation flips. suspend returns a
 * BannerEntry with the remaining display time so the banner can be rebuilt later.
 */
package net.norvetro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Date;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;

final class RunningBanner extends FrameLayout implements BannerHandle
{
    /**
     * Lifecycle counter: 0 until start, 1 after start, 3 while a hide animation runs, 4 once a
     * finished action has hidden the banner, 5 during a non-persistent suspend animation and 6
     * after a persistent suspend. Several checks use >= or >, so the order of these values
     * matters.
     */
    int state = 0;
    /**
     * Stays null until the show time is recorded; while it is null, suspend keeps the full
     * duration.
     */
    Date shownAt = null;
    /**
     * suspend removes any pending post of this runnable from the view.
     */
    final Runnable hideRunnable = new ShowTimeOverTask(this);
    final int hideAnimation;
    final ViewGroup container;
    final BannerEventListener eventListener;
    /**
     * Display time in milliseconds, taken from bannerData.displayTime or from the entry's
     * delayMillis; suspend subtracts the elapsed time from it.
     */
    long duration;
    /**
     * Work to run when the current animation ends; it is set just before each startAnimation and
     * cleared after it runs in onAnimationEnd.
     */
    Runnable pendingAction = null;
    final BannerData bannerData;
    private final DisplayMetrics metrics;
    private final Display display;
    private final ImageView closeButton;
    private final ContentPair contentPair;
    private final FrameLayout contentFrame;
    /**
     * Width-to-height ratio for each orientation; side locations take it from SideLocation, and
     * every other location uses 0 for both.
     */
    private final ContentPair ratio;
    private final int showAnimation;
    /**
     * Parameters for placing this view in its container, built for the container's FrameLayout or
     * RelativeLayout type.
     */
    private final ViewGroup.LayoutParams hostParams;
    private final FrameLayout.LayoutParams contentParams;
    /**
     * Orientation seen last; onLayout compares it with the display to detect a flip.
     */
    private boolean landscape;

    public RunningBanner(ViewGroup container,
                         BannerData bannerData,
                         BannerEventListener eventListener,
                         ContentPair contentPair)
    {
        // The public constructor uses the banner's own displayTime as the duration.
        this(container, bannerData, eventListener, contentPair, bannerData.displayTime);
    }

    @SuppressWarnings("ConstantConditions")
    private RunningBanner(ViewGroup container,
                          BannerData bannerData,
                          BannerEventListener eventListener,
                          ContentPair contentPair,
                          long duration)
    {
        // noinspection ConstantConditions
        super(container == null ? null : container.getContext());
        // The super call passes null for a null container instead of dereferencing it, so this
        // check gets to throw its IllegalArgumentException.
        if (container == null)
            throw new IllegalArgumentException("Argument 'hostView' must not be null");
        if (bannerData == null)
            throw new IllegalArgumentException("Argument 'bannerData' must not be null");
        if (eventListener == null)
            throw new IllegalArgumentException("Argument 'bannerEventListener' must not be null");

        // The default display's metrics are used by dpToPx, and its width and height are used by
        // isLandscape.
        display = ((WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        this.bannerData = bannerData;
        this.eventListener = eventListener;
        this.duration = duration;
        this.contentPair = contentPair;
        // Orientation is sampled once here; later changes are caught in onLayout.
        landscape = isLandscape();

        this.contentFrame = new FrameLayout(container.getContext());
        // Each location type fixes the parent to attach to, the ratio, the show and hide animation
        // ids, and the layout of both this view and its content.
        if (bannerData.type instanceof SideLocation)
        {
            this.container = container;
            ratio = ((SideLocation) bannerData.type).ratio;
            int side = ((SideLocation) bannerData.type).side;
            // Side 1 docks left, 2 right, 3 bottom and 4 top. The content stretches along that
            // edge and wraps across it; for example, side 1 gives WRAP_CONTENT width and
            // MATCH_PARENT height.
            switch (side)
            {
                case 1:
                    showAnimation = 4;
                    hideAnimation = 9;
                    hostParams = createLayoutParams(this.container, Gravity.LEFT);
                    contentParams = new LayoutParams(WRAP_CONTENT, MATCH_PARENT,
                                                     Gravity.LEFT);
                    break;
                case 2:
                    showAnimation = 5;
                    hideAnimation = 8;
                    hostParams = createLayoutParams(this.container, Gravity.RIGHT);
                    contentParams = new LayoutParams(WRAP_CONTENT, MATCH_PARENT,
                                                     Gravity.RIGHT);
                    break;
                case 3:
                    showAnimation = 3;
                    hideAnimation = 10;
                    hostParams = createLayoutParams(this.container, Gravity.BOTTOM);
                    contentParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT,
                                                     Gravity.BOTTOM);
                    break;
                case 4:
                    showAnimation = 6;
                    hideAnimation = 7;
                    hostParams = createLayoutParams(this.container, Gravity.TOP);
                    contentParams = new LayoutParams(MATCH_PARENT, WRAP_CONTENT,
                                                     Gravity.TOP);
                    break;
                default:
                    throw new RuntimeException("Malformed side location - unknown side: " + side);
            }
        }
        else if ((bannerData.type instanceof ReadyRotationLocation) ||
                 (bannerData.type instanceof FullscreenLocation))
        {
            this.container = container;
            ratio = new ContentPair(0f, 0f);
            showAnimation = 1;
            hideAnimation = 2;
            hostParams = createLayoutParams(this.container, Gravity.CENTER);
            contentParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER);
        }
        else if (bannerData.type instanceof DedicatedViewLocation)
        {
            // For a dedicated view, the banner is attached to the view under the container that
            // carries this tag, not to the container itself. That view must be a FrameLayout or
            // RelativeLayout so that createLayoutParams can handle it.
            String tag = ((DedicatedViewLocation) bannerData.type).key;
            View view = container.findViewWithTag(tag);
            if (view == null)
                throw new BannerException("Couldn't find view with TAG '" + tag + "'. " +
                                      "If you are in test mode and you don't want to show " +
                                      "banners with dedicated view in your application, " +
                                      "ignore this message.");
            if ((view instanceof FrameLayout) || (view instanceof RelativeLayout))
                this.container = (ViewGroup) view;
            else
                throw new RuntimeException("ParentView for dedicatedView-banner must be either " +
                                           "RelativeLayout or FrameLayout but it is " +
                                           view.getClass().getSimpleName());

            hostParams = createLayoutParams(this.container, Gravity.CENTER);
            contentParams = new LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER);
            ratio = new ContentPair(0f, 0f);
            showAnimation = 1;
            hideAnimation = 2;
        }
        else
            throw new RuntimeException("Unknown location data type: '" +
                                       bannerData.type.getClass().getSimpleName() + "'");


        // The content frame goes in at index 0, so a close button added later is drawn above it.
        addView(contentFrame, 0, new LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        // Only blocking banners get a close button; otherwise closeButton stays null.
        if (bannerData.blocking)
        {
            int buttonSize = dpToPx(36);  // Size of the close button in dp
            int buttonSpace = dpToPx(5);

            closeButton = new ImageView(container.getContext());
            closeButton.setOnClickListener(new CloseClickListener(this));
            closeButton.setImageDrawable(BannerResources.getCloseIcon());

            LayoutParams param = new LayoutParams(buttonSize, buttonSize);
            closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (bannerData.type instanceof SideLocation)
            {
                int side = ((SideLocation) bannerData.type).side;
                // The content frame is padded by half the button size on the side where the button
                // sits, so half of the button lies over that padding and half over the content.
                // For example, 36 dp at density 2 gives a 72 px button and 36 px of padding.
                switch (side)
                {
                    case 1:  // SIDE_LEFT
                        contentFrame.setPadding(0, 0, buttonSize / 2, 0);
                        param.gravity = Gravity.RIGHT | Gravity.TOP;
                        param.setMargins(0, buttonSpace, 0, buttonSpace);
                        break;
                    case 2:  // SIDE_RIGHT
                        contentFrame.setPadding(buttonSize / 2, 0, 0, 0);
                        param.gravity = Gravity.LEFT | Gravity.TOP;
                        param.setMargins(0, buttonSpace, 0, buttonSpace);
                        break;
                    case 3:  // SIDE_BOTTOM
                        contentFrame.setPadding(0, buttonSize / 2, 0, 0);
                        param.gravity = Gravity.RIGHT | Gravity.TOP;
                        param.setMargins(buttonSpace, 0, buttonSpace, 0);
                        break;
                    case 4:  // SIDE_TOP
                        contentFrame.setPadding(0, 0, 0, buttonSize / 2);
                        param.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        param.setMargins(buttonSpace, 0, buttonSpace, 0);
                        break;
                    default:
                        throw new RuntimeException("Malformed side location - unknown side: " + side);
                }
            }
            else if ((bannerData.type instanceof ReadyRotationLocation) ||
                     (bannerData.type instanceof FullscreenLocation) ||
                     (bannerData.type instanceof DedicatedViewLocation))
            {
                param.gravity = Gravity.RIGHT | Gravity.TOP;
                // Centered types pad the top by half the button size and give the button a
                // negative bottom margin of the same amount, with the button in the top-right
                // corner.
                param.setMargins(buttonSpace, 0, buttonSpace, -buttonSize / 2);
                contentFrame.setPadding(0, buttonSize / 2, 0, 0);
            }
            else
                throw new RuntimeException("Unknown location data type: '" +
                                           bannerData.type.getClass().getSimpleName() + "'");
            addView(closeButton, param);
        }
        else
            closeButton = null;
    }

    RunningBanner(ViewGroup container, BannerEntry details)
    {
        // Rebuilds a banner from a suspended BannerEntry, using its remaining delayMillis as the
        // duration.
        this(container, details, (byte) 0);
    }

    /**
     * The byte argument only separates this overload from the other constructors.
     */
    private RunningBanner(ViewGroup container, BannerEntry details, byte dummy)
    {
        this(container, details.bannerData, details.listener, details.content, details.delayMillis);
    }

    private int dpToPx(int dp)
    {
        // Converts dp to whole pixels using the display density; for example, 5 dp at density 1.5
        // gives 7.5, which rounds to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                    dp, metrics));
    }

    /**
     * Maps a gravity to a width, a height and a RelativeLayout rule: CENTER wraps both, LEFT and
     * RIGHT fill the height, and TOP and BOTTOM fill the width. FrameLayouts get the gravity
     * directly and RelativeLayouts get the matching rule; any other gravity or layout type throws
     * IllegalArgumentException.
     */
    private static ViewGroup.LayoutParams createLayoutParams(ViewGroup targetLayout, int gravity)
    {
        int widthParam, heightParam, rule;
        switch (gravity)
        {
            case Gravity.CENTER:
                widthParam = WRAP_CONTENT;
                heightParam = WRAP_CONTENT;
                rule = CENTER_IN_PARENT;
                break;
            case Gravity.LEFT:
                widthParam = WRAP_CONTENT;
                heightParam = MATCH_PARENT;
                rule = ALIGN_PARENT_LEFT;
                break;
            case Gravity.RIGHT:
                widthParam = WRAP_CONTENT;
                heightParam = MATCH_PARENT;
                rule = ALIGN_PARENT_RIGHT;
                break;
            case Gravity.TOP:
                widthParam = MATCH_PARENT;
                heightParam = WRAP_CONTENT;
                rule = ALIGN_PARENT_TOP;
                break;
            case Gravity.BOTTOM:
                widthParam = MATCH_PARENT;
                heightParam = WRAP_CONTENT;
                rule = ALIGN_PARENT_BOTTOM;
                break;
            default:
                throw new IllegalArgumentException("Gravity must be one of CENTER, LEFT, RIGHT, " +
                                                   "TOP, BOTTOM");
        }

        if (targetLayout instanceof FrameLayout)
            return new FrameLayout.LayoutParams(widthParam, heightParam, gravity);
        else if (targetLayout instanceof RelativeLayout)
        {
            RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(widthParam,
                                                                                 heightParam);
            result.addRule(rule);
            return result;
        }
        else
            throw new IllegalArgumentException("Argument 'targetLayout' must be either " +
                                               "FrameLayout or RelativeLayout but is " +
                                               (targetLayout == null ? "null" : targetLayout.getClass()
                                                                                            .getSimpleName()));
    }

    // Hides the banner after its close button was pressed
    static void onCloseClicked(RunningBanner banner)
    {
        // A press made at state 3 or later is only logged, so the pending action set by the
        // earlier hide is kept.
        if (banner.state >= 3)
            Log.w("Apricot_RunningBanner", "Close button was pressed when banner was in the middle of hiding");
        else
        {
            banner.state = 3;
            // Set before the animation starts so that onAnimationEnd can run it; it ends with
            // onBannerClosed.
            banner.pendingAction = new HideFinishedAction(banner);
            banner.startAnimation(BannerResources.getAnimation(banner.getContext(), banner.hideAnimation));
        }
    }

    // Hides the banner after its content was clicked
    static void onContentClicked(RunningBanner banner, BannerContent content)
    {
        // Unlike the close path, this does not check state, so a click during another hide
        // replaces that hide's pending action.
        banner.state = 3;
        // Banners with fullscreen content end with DismissAction, which reports onBannerExpanded;
        // all others end with ClickFinishedAction.
        if (banner.bannerData.fullscreenContent != null)
            banner.pendingAction = new DismissAction(banner);
        else
            banner.pendingAction = new ClickFinishedAction(banner);
        banner.startAnimation(BannerResources.getAnimation(banner.getContext(), banner.hideAnimation));
    }

    // Hides the banner and reports it as suspended once the animation ends
    static void hideAndSuspend(RunningBanner banner)
    {
        banner.state = 3;
        banner.pendingAction = new SuspendFinishedAction(banner);
        banner.startAnimation(BannerResources.getAnimation(banner.getContext(), banner.hideAnimation));
    }

    private boolean isLandscape()
    {
        // Landscape means the display is strictly wider than it is high, so a square display
        // counts as portrait.
        return display.getWidth() > display.getHeight();
    }

    final void hideBanner()
    {
        // The view is hidden at once, while its removal from the container is posted as a
        // RemoveBannerTask and happens on a later pass of the container's message queue.
        setVisibility(GONE);
        container.post(new RemoveBannerTask(this));
    }

    @Override
    public final SuspendedBanner suspend(boolean persistent)
    {
        // A persistent suspend takes effect even while another hide or suspend is running: it sets
        // state 6 and hides the banner without an animation.
        if (persistent)
        {
            state = 6;
            hideBanner();
        }
        else if (state >= 5)
        {
            Log.i("Apricot_RunningBanner", "Banner was already suspending when suspend method was called");
            return null;
        }
        else if (state == 3)
        {
            pendingAction = new MarkHiddenAction(this);
            eventListener.onBannerSuspended(this);
            Log.i("Apricot_RunningBanner", "Banner was already suspending when suspend was called");
            return null;
        }
        else
        {
            // Otherwise the hide animation runs and MarkSuspendedAction waits for it to end.
            state = 5;
            pendingAction = new MarkSuspendedAction(this);
            startAnimation(BannerResources.getAnimation(getContext(), hideAnimation));
        }
        // Only the persistent and animated branches reach this point, and both return an entry.
        removeCallbacks(hideRunnable);

        // Before the banner is shown the full duration is kept. The remaining time is never less than
        // 1000 ms; for example 5000 − 4500 = 500 is raised to 1000.
        long remainingTime;
        if (shownAt == null)
            remainingTime = duration;
        else
            remainingTime = duration - (new Date().getTime() - shownAt.getTime());
        if (remainingTime <= 1000)
            remainingTime = 1000;
        // The entry keeps the same data, listener and content, so the entry-based constructor can
        // rebuild an equivalent banner.
        return new BannerEntry(bannerData, eventListener, remainingTime, contentPair);
    }

    @Override
    public final void start()
    {
        // A banner can be started only once; any state above 0 throws.
        if (state > 0)
            throw new RuntimeException("Banner is already started or even suspended");
        state = 1;
        // The listener learns the starting orientation before the view is attached.
        eventListener.onOrientationChanged(landscape);

        // The view is attached before its content loads, so a load failure has to detach it again
        // through hideBanner.
        container.addView(this, hostParams);
        try
        {
            loadContent();
        }
        catch (Throwable ex)
        {
            Log.e("Apricot_RunningBanner", "Couldn't create content view", ex);
            hideBanner();
            eventListener.onBannerFailed(this);
            return;
        }
        // ShowFinishedAction runs when the show animation ends.
        pendingAction = new ShowFinishedAction(this);
        startAnimation(BannerResources.getAnimation(getContext(), showAnimation));
    }

    @Override
    public final BannerData getBannerData()
    {
        return bannerData;
    }

    @Override
    public final boolean isVisible()
    {
        return false;
    }

    @Override
    public final boolean isInteractive()
    {
        return false;
    }

    final void loadContent()
    {
        // Ratio and content are both chosen by the current landscape flag; the ContentPair entries
        // must be a Float and a BannerContent, or these casts throw.
        float widthToHeightRatio = landscape ? (Float) ratio.horizontal : (Float) ratio.vertical;
        BannerContent rightContent = landscape ? (BannerContent) contentPair.horizontal : (BannerContent) contentPair.vertical;
        // Earlier content views are dropped first, so a repeated call replaces the content instead
        // of stacking it.
        contentFrame.removeAllViews();

        File file = new File(rightContent.path);
        // A missing file throws; start catches this, removes the banner and reports
        // onBannerFailed.
        if (!file.exists())
            throw new RuntimeException("Downloaded banner content was removed before " +
                                       "banner was shown");

        View contentView;

        if (rightContent instanceof ImageFileContent)
        {
            // Side banners keep their ratio; other locations pass 0 and fit the image inside the
            // view.
            if (bannerData.type instanceof SideLocation)
            {
                AspectImageView view = new AspectImageView(getContext(), widthToHeightRatio);
                contentView = view;
                view.setImageDrawable(Drawable.createFromPath(rightContent.path));
            }
            else
            {
                AspectImageView view = new AspectImageView(getContext(), 0f);
                contentView = view;
                view.setImageDrawable(Drawable.createFromPath(rightContent.path));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            contentView.setOnClickListener(new BannerClickListener(this, rightContent));
        }
        else if (rightContent instanceof HtmlFileContent)
        {
            AspectRatioWebView view = new AspectRatioWebView(getContext(), widthToHeightRatio);
            contentView = view;
            try
            {
                view.loadUrl(file.toURL().toString());
            }
            catch (MalformedURLException ex)
            {
                throw new RuntimeException("Couldn't create web view: malformed url");
            }
            // HTML content in ready-rotation and fullscreen locations gets no touch listener, so
            // taps there do not reach BannerTouchListener.
            if ((bannerData.type instanceof ReadyRotationLocation) ||
                (bannerData.type instanceof FullscreenLocation))
                ;
            else
                view.setOnTouchListener(new BannerTouchListener(this, rightContent));
        }
        else
            throw new IllegalArgumentException("Argument 'content' must be either image or html");

        contentFrame.addView(contentView, 0, contentParams);
    }

    @Override
    protected final void onAnimationEnd()
    {
        // The animation is cleared first; the action then runs and is cleared, so it fires once
        // per animation.
        clearAnimation();
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Orientation is compared on every layout pass. On a flip, the listener is told and a
        // ContentCreateRunnable is posted instead of being run during layout.
        if (landscape != isLandscape())
        {
            landscape = isLandscape();
            eventListener.onOrientationChanged(landscape);
            post(new ContentCreateRunnable(this));
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
