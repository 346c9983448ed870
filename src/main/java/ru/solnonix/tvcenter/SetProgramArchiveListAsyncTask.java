/*
 * Loads a program's archive entries from a remote property-list feed in the background and fills
 * the archive panel of a program article view with one row per entry. The article view's tags
 * coordinate runs: onPreExecute cancels whatever task is stored there, then clears the panel,
 * skips the load, or registers itself and shows a loading message. doInBackground turns each feed
 * dictionary into a ProgramArchiveItem; on failure it posts an error message and cancels.
 * onPostExecute adds rows only while this task is still the registered one, each with an async
 * preview image and, for entries with a video link, a play overlay and a click handler that opens
 * the video.
 */
package ru.solnonix.tvcenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.HttpUtils;
import ru.solnonix.shared.SetImageViewSrcAsyncTask;
import ru.solnonix.tvcenter.domain.Program;
import ru.solnonix.tvcenter.domain.ProgramArchiveItem;

public class SetProgramArchiveListAsyncTask extends AsyncTask<Void, Void, List<ProgramArchiveItem>> {

	private final Context mContext;
	/**
	 * Row container with id pnlArchive, looked up once in the article view; rows are added to it
	 * and removed from it on the UI thread.
	 */
	private final LinearLayout mPanelItems;
	/**
	 * Status text inside the same view, showing the loading or failure message and hidden once
	 * rows are built.
	 */
	private final TextView mTextNoItems;
	private final View mProgramArticleView;
	private final Program mProgram;
	
	private static final String TAG = "TVC_SetProgramArchiveListAsyncTask";
	
	/**
	 * Shared by every instance and built by the first constructor call, so later tasks reuse the
	 * weekday names loaded then.
	 */
	private static SimpleDateFormat sDateFormat = null;
	/**
	 * Decoded once and passed to each preview loader as the fallback image.
	 */
	private static Bitmap sNoImageBitmap = null;
	/**
	 * Decoded once and stacked over previews of entries that have a video link.
	 */
	private static Bitmap sPlayVideoBitmap = null;
	
	//-------------------------------------------------------------------------
	
	public void execute() {
		// The task takes no parameters, so a single null Void starts it.
		execute((Void)null);
	}

	//-------------------------------------------------------------------------
	
	public SetProgramArchiveListAsyncTask(Context context, View programArticleView, Program program) {
		if (context == null)
			throw new IllegalArgumentException("Argument 'context' must not be null");
		if (programArticleView == null)
			throw new IllegalArgumentException("Argument 'programArticleView' must not be null");
		
		if (sDateFormat == null) {
			String [] weekdays = context.getResources().getStringArray(R.array.weekdays);
			String [] months= context.getResources().getStringArray(R.array.months_genitive);
	        
			// The weekday names come from resources over English base symbols. Single-letter M
			// prints the month as a number, so only the weekday names change the output, e.g.
			// "Friday, 15.3.2013, 09:00" with the resource name in place of Friday.
			sDateFormat = new SimpleDateFormat("EEEE, d.M.yyyy, HH:mm");
			DateFormatSymbols dateSymbols = new DateFormatSymbols(Locale.ENGLISH);
			dateSymbols.setWeekdays(weekdays);
			dateSymbols.setMonths(months);
			sDateFormat.setDateFormatSymbols(dateSymbols);
		}
		
		if (sNoImageBitmap == null)
			sNoImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
		
		if (sPlayVideoBitmap == null)
			sPlayVideoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.play_video);
		
		// Keeps the application context rather than the passed one, so the running task holds no
		// reference to a shorter-lived context. It is used later for inflating rows and starting
		// the video activity.
		this.mContext = context.getApplicationContext();
		this.mProgramArticleView = programArticleView;
		this.mProgram = program;
		this.mPanelItems = (LinearLayout)mProgramArticleView.findViewById(R.id.pnlArchive);
		this.mTextNoItems = (TextView)mProgramArticleView.findViewById(R.id.txtNoItemsInArchive);

	}
	
	//-------------------------------------------------------------------------
	
	@Override
	protected void onPreExecute() {
		// The tag tag_set_archive_async_task holds the task currently filling this view.
		// Cancelling it first leaves at most one task writing into the panel.
		SetProgramArchiveListAsyncTask prevTask = (SetProgramArchiveListAsyncTask)mProgramArticleView.getTag(R.id.tag_set_archive_async_task);
		if (prevTask != null) {
			prevTask.cancel(true);
			mProgramArticleView.setTag(R.id.tag_set_archive_async_task, null);
		}

		// With no program, image bitmaps are released before the rows go. Cancelling here means
		// AsyncTask calls onCancelled instead of onPostExecute.
		if (mProgram == null) {
			StaticUtils.clearImageViews(mPanelItems);
			mPanelItems.removeAllViews();

			mProgramArticleView.setTag(R.id.tag_program, null);

			cancel(true);
		} else if (mProgram.equals(mProgramArticleView.getTag(R.id.tag_program))) {
			// The same program is already recorded as displayed on the view, so nothing is
			// reloaded.
			cancel(true);
		} else {
			// Registers this task as the current one; doInBackground and onPostExecute both check
			// this tag before touching the UI. tag_program is cleared while loading.
			mProgramArticleView.setTag(R.id.tag_set_archive_async_task, this);
			mProgramArticleView.setTag(R.id.tag_program, null);

			mTextNoItems.setText(R.string.programs_noitems_loading);
			mTextNoItems.setVisibility(View.VISIBLE);
			mPanelItems.removeAllViews();

		}
	}

	//-------------------------------------------------------------------------
	
	@Override
	protected List<ProgramArchiveItem> doInBackground(Void... args) {
		List<ProgramArchiveItem> result;
		
		try {
			HttpGet httpGet = new HttpGet("http://app.archive.example/feature_old/" + mProgram.id + ".xml");
			
			// The response must be a plist array of dictionaries. Any other shape fails the cast
			// and ends up in the catch below.
			NSArray arArchiveItems = (NSArray)HttpUtils.readHttpResponseAsPlist(httpGet);
	
			result = new ArrayList<ProgramArchiveItem>();
			
			// Feed dates are shifted back by the local zone and DST offset
			Calendar cal = Calendar.getInstance();
			// The offset is in milliseconds and is taken for the current moment, not for each
			// item's own date. For example, a zone of UTC+3 with no DST gives 10,800,000, so every
			// date moves three hours earlier.
			long offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET); 
			
			// Each dictionary needs a date and a non-blank title. A missing key or a blank title
			// throws, which drops the whole list rather than one entry.
			for (NSObject objectItem : arArchiveItems.getArray()) {
				NSDictionary item = (NSDictionary)objectItem;
					
				NSDate date = (NSDate)item.objectForKey("TvcFeatureOldDate");
				NSObject descriptionObj = item.objectForKey("TvcFeatureOldDescription");
				NSObject pictureUrlObj = item.objectForKey("TvcArticleOldImageUrl");
				NSObject previewUrlObj = item.objectForKey("TvcArticleOldPreviewUrl");
				NSObject videoUrlObj = item.objectForKey("TvcArticleOldVideoUrl");				
				NSObject shareUrlObj = item.objectForKey("TvcShareLink");				
				
				result.add(new ProgramArchiveItem(
					date.getDate().getTime() - offset,
					item.objectForKey("TvcFeatureOldTitle").toString(),
					(descriptionObj == null) ? null : descriptionObj.toString(),
					(pictureUrlObj == null) ? null : pictureUrlObj.toString(),
					(previewUrlObj == null) ? null : previewUrlObj.toString(),
					(videoUrlObj == null) ? null : videoUrlObj.toString(),
					(shareUrlObj == null) ? null : shareUrlObj.toString()

				));
				
			}
		} catch (Exception e) {
			// Any failure, whether network, parsing, a cast or a missing key, yields a null
			// result.
			Log.w(TAG, "Couldn't load program archive", e);
			
			result = null;
			
			// A task that was already cancelled reports nothing.
			if (!isCancelled()) {
				// doInBackground runs off the UI thread, so the failure text is posted to the
				// view. The tag check stops a newer task's panel from being overwritten.
				mProgramArticleView.post(new Runnable() {
					@Override
					public void run() {
						if (mProgramArticleView.getTag(R.id.tag_set_archive_async_task) == SetProgramArchiveListAsyncTask.this) {
							mTextNoItems.setText(R.string.programs_noitems_failed);
							mTextNoItems.setVisibility(View.VISIBLE);
						}
					}
				});

				// Cancelling keeps onPostExecute from running with the null list.
				cancel(true);
			}
		}
		
		return result;
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	protected void onPostExecute(final List<ProgramArchiveItem> programArchiveItems) {
		
		// The row building is queued on the view, and at run time it rechecks both cancellation
		// and that this task is still registered on the view.
		mProgramArticleView.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled() && mProgramArticleView.getTag(R.id.tag_set_archive_async_task) == SetProgramArchiveListAsyncTask.this) {
					// An empty list leaves the panel empty with the status text hidden.
					mTextNoItems.setVisibility(View.GONE);
					
					
					LayoutInflater inflater = LayoutInflater.from(mContext);
					
					// One accessor to the volatile bitmap cache is shared by every preview loader
					// in this pass.
					Cache<Bitmap>.CacheAccessor cacheAccessor = ApplicationCacheHelper.getVolatileBitmapCacheAccessor(mContext); 

					for (final ProgramArchiveItem item : programArchiveItems) {
						// Inflating against the panel gives the row its layout params, while
						// attachToRoot is false so the explicit addView does the attaching.
						View itemView = inflater.inflate(R.layout.programs_fpager_archive_listitem, mPanelItems, false);
						mPanelItems.addView(itemView);
						
						ImageView imgProgramArchiveItemPreview = (ImageView)itemView.findViewById(R.id.imgPreview);					
						TextView txtProgramArchiveItemDate = (TextView)itemView.findViewById(R.id.txtProgramArchiveItemDate);
						TextView txtProgramArchiveItemDescription = (TextView)itemView.findViewById(R.id.txtDescription);
						
						txtProgramArchiveItemDate.setText(sDateFormat.format(new Date(item.date)));
						// The description is rendered as HTML and falls back to the title when it
						// is null or blank.
						txtProgramArchiveItemDescription.setText(Html.fromHtml((item.description == null || item.description.trim().equals("")) ? item.title : item.description));
						new SetImageViewSrcAsyncTask(imgProgramArchiveItemPreview, item.previewUrl, cacheAccessor, sNoImageBitmap) {
							@Override
							protected Drawable overrideImage(Context context, Bitmap bmp) {
								// overrideImage decides the final drawable. Entries with a video
								// link get the preview bitmap with the play icon layered on top,
								// and the rest use the default.
								if (item.videoUrl != null)
									return new LayerDrawable(new Drawable[] {
											new BitmapDrawable(context.getResources(), bmp),
											new BitmapDrawable(context.getResources(), sPlayVideoBitmap)
									});
								else
									return super.overrideImage(context, bmp);
							}
						}.execute();
						
						// The row carries its item so code holding only the view can get back to
						// the data.
						itemView.setTag(item);
						
						if (item.videoUrl != null) {
							itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent viewMedia = new Intent();
									viewMedia.setAction(Intent.ACTION_VIEW);
									viewMedia.setDataAndType(Uri.parse(item.videoUrl), "video/*");
									// NEW_TASK is required because startActivity is called on the
									// application context, not on an activity.
									viewMedia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									try {
										mContext.startActivity(viewMedia);
									} catch (ActivityNotFoundException e) {
										// No app on the device plays the video
									}
								}
							});
						}
					}
			
				}
			}
		});
		
	}
	
}
