/*
 * Keeps a TextView's text size, in points, in step with the application's font-size preference.
 * The current preference is applied during construction. Changes are then received through a
 * listener that is registered only while the view is attached to a window and removed on detach.
 */
package ru.solnonix.tvcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontPrefsAwareTextView extends TextView implements ApplicationPreferencesHelper.OnFontSizePreferenceChangedListener {

    public FontPrefsAwareTextView(Context context) {
        super(context);
        setInitialFontParamsIfPossible(context);
    }

    public FontPrefsAwareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInitialFontParamsIfPossible(context);
    }

    public FontPrefsAwareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInitialFontParamsIfPossible(context);
    }
    
    /**
     * Any exception while reading the preference is swallowed, leaving whatever size the XML or
     * style gave the view.
     */
    private void setInitialFontParamsIfPossible(Context context) {
        try {
            setTextSize(TypedValue.COMPLEX_UNIT_PT, ApplicationPreferencesHelper.getCurrentFontSize(context));
        }
        catch(Exception ex) {
            // keep the default text size if the preference cannot be read
        }
    }

    @Override
    public void onFontSizePreferenceChanged(int newFontSize) {
        // Uses the same point unit as the initial size, so a preference change and a fresh view
        // give identical sizes.
        setTextSize(TypedValue.COMPLEX_UNIT_PT, newFontSize);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here rather than in the constructor, so only views currently in a window get
        // font updates.
        ApplicationPreferencesHelper.registerOnFontSizePreferenceChangedListener(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ApplicationPreferencesHelper.unregisterOnFontSizePreferenceChangedListener(this);
    }
    
}
