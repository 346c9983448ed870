/*
 * Supplies shared banner assets: a close icon decoded from a classpath image, a table of ten fade
 * and zoom animations keyed 1 to 10, raw classpath resource streams, and a localized loading
 * caption. The icon and the animation table are created on first request and kept in static
 * fields, so later calls reuse the same objects. All classpath lookups go through the
 * package-derived prefix, so the resources must sit under the same package path as these classes.
 */
package net.norvetro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class BannerResources {

    /**
     * Resources are looked up on the classpath under the package path; for example,
     * net.norvetro gives "net/norvetro/".
     */
    private static final String resourcePrefix = BannerResources.class.getPackage().getName().replace('.', '/') + "/";

    /**
     * Cached close icon; it stays null until the first getCloseIcon call decodes it.
     */
    private static Drawable closeIcon = null;

    /**
     * Decodes close.png from the classpath on the first call, then returns that same Drawable on
     * every later call.
     */
    public static Drawable getCloseIcon() {
        if (closeIcon == null) {
            String path = resourcePrefix + "close.png";
            InputStream s = BannerResources.class.getClassLoader().getResourceAsStream(path);
            closeIcon = Drawable.createFromStream(s, path);
            // The stream is closed once decoding is done, and a failure while closing is ignored
            // because the icon is already built.
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        return closeIcon;
    }

    /**
     * Maps an Integer animation key to its Animation; it stays null until the first getAnimation
     * call fills it with all ten entries.
     */
    private static Map animationCache = null;

    /**
     * Returns the cached animation for a key from 1 to 10, or null for any other key because the
     * map has no entry for it.
     */
    public static Animation getAnimation(Context context, int animation) {
        // The whole table is built once, using only the first caller's context for durations and
        // interpolators; contexts passed on later calls are not used.
        if (animationCache == null) {
            animationCache = new HashMap();
            Resources resources = context.getResources();
            {
                // noAnim
                Animation noAnim = new AlphaAnimation(0.0f, 1.0f);
                // Every animation in the table uses the platform's short animation time in
                // milliseconds and a decelerate interpolator.
                noAnim.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                noAnim.setInterpolator(context, android.R.anim.decelerate_interpolator);
                // Key 1 is a plain fade from transparent to opaque, with no scaling.
                animationCache.put(1, noAnim);
            }
            {
                // removeNoAnim
                Animation removeNoAnim = new AlphaAnimation(1.0f, 0.0f);
                removeNoAnim.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                removeNoAnim.setInterpolator(context, android.R.anim.decelerate_interpolator);
                // Key 2 is the reverse plain fade, from opaque to transparent.
                animationCache.put(2, removeNoAnim);
            }
            {
                // zoomIn (bottom)
                AnimationSet animSet = new AnimationSet(true);

                // Each zoom entry puts a fade and a scale in one set, so both run together.
                Animation alph = new AlphaAnimation(0.0f, 1.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // Scales from 30% to full size around a pivot at the center of the bottom edge
                // (0.5, 1.0 of the view's own size), so the banner grows out of its bottom edge;
                // stored as key 3.
                Animation rs = new ScaleAnimation(
                        0.3f, 1.0f, 0.3f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(3, animSet);
            }
            {
                // zoomIn (left)
                AnimationSet animSet = new AnimationSet(true);

                Animation alph = new AlphaAnimation(0.0f, 1.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // The pivot is the middle of the left edge (0.0, 0.5), so growth spreads rightward
                // from the left side; key 4.
                Animation rs = new ScaleAnimation(
                        0.3f, 1.0f, 0.3f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(4, animSet);
            }
            {
                // zoomIn (right)
                AnimationSet animSet = new AnimationSet(true);

                Animation alph = new AlphaAnimation(0.0f, 1.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // The pivot is the middle of the right edge (1.0, 0.5); key 5.
                Animation rs = new ScaleAnimation(
                        0.3f, 1.0f, 0.3f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(5, animSet);
            }
            {
                // zoomIn (top)
                AnimationSet animSet = new AnimationSet(true);

                Animation alph = new AlphaAnimation(0.0f, 1.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // The pivot is the center of the top edge (0.5, 0.0); key 6.
                Animation rs = new ScaleAnimation(
                        0.3f, 1.0f, 0.3f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(6, animSet);
            }
            {
                // zoomOut (top)
                AnimationSet animSet = new AnimationSet(true);

                // Zoom-out entries reverse the zoom-ins: alpha goes from 1 to 0 and scale goes
                // from full size down to 30%.
                Animation alph = new AlphaAnimation(1.0f, 0.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // Shrinks toward the center of the top edge (0.5, 0.0); key 7.
                Animation rs = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.0f
                );
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(7, animSet);
            }
            {
                // rightZoomOut
                AnimationSet animSet = new AnimationSet(true);

                Animation alph = new AlphaAnimation(1.0f, 0.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // Shrinks toward the middle of the right edge (1.0, 0.5); key 8.
                Animation rs = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(8, animSet);
            }
            {
                // leftZoomOut
                AnimationSet animSet = new AnimationSet(true);

                Animation alph = new AlphaAnimation(1.0f, 0.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // Shrinks toward the middle of the left edge (0.0, 0.5); key 9.
                Animation rs = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                );
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(9, animSet);
            }
            {
                // bottomZoomOut
                AnimationSet animSet = new AnimationSet(true);

                Animation alph = new AlphaAnimation(1.0f, 0.0f);
                alph.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                alph.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(alph);

                // Shrinks toward the center of the bottom edge (0.5, 1.0); key 10.
                Animation rs = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 1.0f
                );
                rs.setDuration(resources.getInteger(android.R.integer.config_shortAnimTime));
                rs.setInterpolator(context, android.R.anim.decelerate_interpolator);
                animSet.addAnimation(rs);

                animationCache.put(10, animSet);
            }
        }
        // The int key is boxed to Integer to match the keys stored above, and every call with the
        // same key gets the same Animation instance.
        return (Animation) animationCache.get(animation);
    }

    /**
     * Opens a named resource under the package path, so close.png resolves to the prefix plus
     * close.png; the class loader returns null when nothing is found, and the caller must close
     * the stream it gets.
     */
    public static InputStream openResource(String name) {
        return BannerResources.class.getClassLoader().getResourceAsStream(resourcePrefix + name);
    }

    /**
     * Picks the caption from the language of the current configuration locale: only the code ru
     * gets the Russian text, and every other language gets English.
     */
    public static String getLoadingText(Context context) {
        Locale l = context.getResources().getConfiguration().locale;
        if (l.getLanguage().equals("ru")) {
            return "Загрузка...";
        } else {
            return "Loading...";
        }
    }

}
