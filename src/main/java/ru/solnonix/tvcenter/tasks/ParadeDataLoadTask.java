/*
 * Downloads the program schedule property list and turns each entry into a ParadeItem whose
 * AirTime is a day start plus a minute offset, then stores the list through DbHelper. Dates from
 * the feed are shifted by the device's current zone and daylight offset, and one Calendar is reset
 * on every iteration to find the day each item belongs to.
 */
package ru.solnonix.tvcenter.tasks;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

import ru.solnonix.shared.HttpUtils;
import ru.solnonix.shared.TaskService;
import ru.solnonix.tvcenter.DataLoadService;
import ru.solnonix.tvcenter.DbHelper;
import ru.solnonix.tvcenter.StaticUtils;
import ru.solnonix.tvcenter.domain.AirTime;
import ru.solnonix.tvcenter.domain.ParadeItem;

public class ParadeDataLoadTask extends DataLoadService.DataLoadTask {

	@Override
	public int getDataClassesMask() {
		return DataLoadService.CLASS_PARADE_DATA;
	}

	public ParadeDataLoadTask(TaskService srv) {
		super(srv);
	}

	@Override
	protected void doInBackground() throws Exception {
		super.doInBackground();

		NSArray arParade = (NSArray) HttpUtils
				.readHttpResponseAsPlist(new HttpGet(
						"http://app.newsfeed.example/program.plist"));

		List<ParadeItem> paradeItems = new ArrayList<ParadeItem>();
		
		Calendar cal = Calendar.getInstance();
		// Taken once, from the current moment, and subtracted from every feed date in the loop.
		long localOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		
		Calendar reusableCal = Calendar.getInstance();

		for (NSObject o : arParade.getArray()) {
			NSDictionary d = (NSDictionary) o;
			NSObject pictureUrl = d.objectForKey("TvcProgramPictureUrl");
			NSObject previewUrl = d.objectForKey("TvcProgramPreviewUrl");

			// Only the title, description and both date keys are needed; the picture and preview
			// links may be missing and then stay null.
			long date = ((NSDate)d.objectForKey("TvcProgramDate")).getDate().getTime() - localOffset;
						
			NSDate airDateObj = (NSDate)d.objectForKey("TvcProgramEfirDate");
			
			if (airDateObj == null) {
				cal.setTime(new Date(date));
				cal.add(Calendar.MINUTE, -330); // without an air date, the day is taken 5:30 earlier
			} else {
				cal.setTime(new Date(airDateObj.getDate().getTime() - localOffset));
			}
	        
	        // Truncating to midnight gives the day start, and the stored minutes are measured from
	        // it. With no air date, an item at 01:00 moves back to 19:30 of the previous day, so
	        // its minutes become 25*60 = 1500, past 1440.
	        cal.set(Calendar.HOUR_OF_DAY, 0);
	        cal.set(Calendar.MINUTE, 0);
	        cal.set(Calendar.SECOND, 0);
	        cal.set(Calendar.MILLISECOND, 0);
	        
			paradeItems.add(new ParadeItem(
					new AirTime(cal.getTime(), ((date - cal.getTimeInMillis())/60000), reusableCal),
					d.objectForKey("TvcProgramTitle").toString(),
					d.objectForKey("TvcProgramDescription").toString(),
					pictureUrl == null ? null : StaticUtils.trimUri(pictureUrl
							.toString()),
					previewUrl == null ? null : StaticUtils.trimUri(previewUrl
							.toString())));
		}

		DbHelper.get(getService()).storeParade(paradeItems, 2);
	}
	
	
}
