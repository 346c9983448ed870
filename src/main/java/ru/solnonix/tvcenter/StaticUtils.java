/*
 * Static helpers for the UI: a tablet-size check from display metrics, a date-format factory using
 * resource day and month names, a trim-to-null for URI strings, and a recursive image clearer used
 * before rows are discarded.
 */
package ru.solnonix.tvcenter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StaticUtils {

	//-------------------------------------------------------------------------
	
	public static boolean useTabletLayout(Context context) {
			// Computes the longer physical side, not the diagonal: pixels divided by dots per
			// inch. For example, 1280 px at 160 xdpi is 8 inches, which is over 5, so the tablet
			// layout is used.
			DisplayMetrics metrics = new DisplayMetrics();
		    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		    wm.getDefaultDisplay().getMetrics(metrics);
		    // Screen diagonal side in inches larger than 5 counts as a tablet
		    return Math.max(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi) > 5;
	}
	
	//-------------------------------------------------------------------------
	
	public static SimpleDateFormat getDateFormat(Context context, String format) {
		// Returns a new formatter on each call, with full and short weekday and month names taken
		// from resources over English base symbols.
		String [] weekdays = context.getResources().getStringArray(R.array.weekdays);
		String [] months= context.getResources().getStringArray(R.array.months_genitive);
        String [] weekdaysShort = context.getResources().getStringArray(R.array.weekdays_short);
        String [] monthsShort= context.getResources().getStringArray(R.array.months_genitive_short);
        
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		DateFormatSymbols dateSymbols = new DateFormatSymbols(Locale.ENGLISH);
		dateSymbols.setWeekdays(weekdays);
		dateSymbols.setMonths(months);
		dateSymbols.setShortWeekdays(weekdaysShort);
		dateSymbols.setShortMonths(monthsShort);
		dateFormat.setDateFormatSymbols(dateSymbols);
		
		return dateFormat;
	}

	//-------------------------------------------------------------------------
	
	public static String trimUri(String uri) {
		// Normalises a URI string, so null, empty and whitespace-only input all give null; for
		// example " a/b " gives "a/b".
		String trimmedUri = (uri == null) ? null : uri.trim();
		if ("".equals(trimmedUri))
			trimmedUri = null;

		return trimmedUri;
	}

	//-------------------------------------------------------------------------
	
	public static void clearImageViews(View view) {
		// Walks the tree depth-first and drops the bitmap of every ImageView; other views are left
		// unchanged.
		if (view instanceof ImageView)
			((ImageView)view).setImageBitmap(null);
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				StaticUtils.clearImageViews(((ViewGroup)view).getChildAt(i));
		}
	}
	
}
