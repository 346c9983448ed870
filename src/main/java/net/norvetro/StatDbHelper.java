/*
 * Keeps analytics state in an SQLite database with two tables. The events table holds events
 * queued for upload. The state table holds key, value and time entries such as the first-run flag,
 * the orientation and section entry times. The constructor opens the database at once, so creation
 * happens then, including the move of first_run_sent and last_run from the old file storage. Every
 * public method is synchronized on the helper, so queries from different threads don't interleave.
 */
package net.norvetro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class StatDbHelper extends SQLiteOpenHelper {
    private final Context context;
	private SQLiteDatabase database;

    public StatDbHelper(Context context) {
        super(context, "_apricot", null, 1);
        // The context must be set before the database is opened, because onCreate runs on the
        // first open and reads the old state files through it.
        this.context = context;
        database = getWritableDatabase();
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE events (" +
				"    ticks INTEGER NOT NULL, " +
				"    targetId TEXT NOT NULL, " +
                "    event TEXT NOT NULL, " +
				"    params TEXT, " +
				"    userParams TEXT" +
                ")");

		db.execSQL("CREATE TABLE state (" +
				"    key TEXT NOT NULL PRIMARY KEY," +
				"    val TEXT," +
				"    ticks INTEGER NOT NULL" +
				")");

		// migrates the first run and last run entries from the old file storage
		List<PhoneStatEntry> entries = BannerRotator.loadPhoneState(context);
		// Only two keys are carried over; the old event files are deleted without moving their
		// events.
		if (entries != null)
			for (PhoneStatEntry entry : entries) {
				if (!(
						entry.key.equals("first_run_sent") ||
								entry.key.equals("last_run")
						))
					continue;
				ContentValues val = new ContentValues();
				val.put("key", entry.key);
				val.put("val", entry.value);
				val.put("ticks", entry.ticks);
				db.insert("state", null, val);
			}

		context.deleteFile("_apricot_phone_state");
		context.deleteFile("_apricot_apricot_events");
		context.deleteFile("_apricot_openstat_events");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The key is the primary key, so at most one row matches; a missing key gives null.
	 */
	private synchronized PhoneStatEntry loadState(String key) {
		PhoneStatEntry res = null;
		Cursor cursor = database.query("state", null, "key = ?", new String[] { key }, null, null, null);

		int keyColumn = cursor.getColumnIndex("key"),
				valColumn = cursor.getColumnIndex("val"),
				ticksColumn = cursor.getColumnIndex("ticks");

		if (cursor.moveToNext()) {
			res = new PhoneStatEntry(cursor.getString(keyColumn), cursor.getString(valColumn), cursor.getLong(ticksColumn));
		}

		cursor.close();

		return res;
	}

	private synchronized void saveState(PhoneStatEntry entry) {
		// Deleting before inserting replaces an existing entry, which a plain insert would fail to
		// do because of the primary key.
		database.delete("state", "key = ?", new String[] { entry.key });

		ContentValues val = new ContentValues();
		val.put("key", entry.key);
		val.put("val", entry.value);
		val.put("ticks", entry.ticks);
		database.insert("state", null, val);
	}

	private synchronized void deleteState(String key) {
		database.delete("state", "key = ?", new String[] { key });
	}

	public synchronized PhoneStatEntry getOrientation() {
		return loadState("orientation");
	}

	public synchronized void setOrientation(String orientation) {
		// Only horizontal and vertical are stored; any other value, null included, throws.
		if ("horizontal".equals(orientation) || "vertical".equals(orientation))
			saveState(new PhoneStatEntry("orientation", orientation, new Date().getTime()));
		else
			throw new IllegalArgumentException("Argument 'orientation' must be either 'horizontal' or 'vertical', but is '" + orientation + "'");
	}

	public synchronized void enterSection(String sectionName) {
		saveSectionEntered(sectionName, new Date().getTime());
	}

	public synchronized Long getSectionEntered(String sectionName) {
		Long res = null;
		PhoneStatEntry entry = loadState("section_entered_" + sectionName);
		if (entry != null)
			res = entry.ticks;
		return res;
	}

	public synchronized void leaveSection(String sectionName) {
		deleteState("section_entered_" + sectionName);
	}

	private synchronized void saveSectionEntered(String sectionName, long ticks) {
		// The value is left empty; getSectionEntered reads back only the ticks, which hold the
		// entry time.
		saveState(new PhoneStatEntry("section_entered_" + sectionName, "", ticks));
	}

	public synchronized void saveEvent(AnalyticsEvent event) {
		// Removing a matching event first means that saving the same event, time and target again
		// leaves one row, not two.
		deleteEvent(event);

		int count = 0;
		Cursor countCursor = database.rawQuery("SELECT COUNT(*) FROM events", null);
		if (countCursor.moveToNext())
			count = countCursor.getInt(0);
		countCursor.close();

		// The table is capped at 1000 rows. With 1000 stored, a new event is dropped with a
		// warning, while resaving a stored event still fits because its old row was deleted above.
		if (count < 1000) {
			ContentValues val = new ContentValues();
			val.put("event", event.event);
			val.put("targetId", event.targetId);
			val.put("ticks", event.timestamp);
			// Both parameter sets are stored as JSON text and handed back as strings to
			// AnalyticsEvent by loadEvents.
			val.put("params", event.toParamsJson().toString());
			val.put("userParams", event.toExtraParamsJson().toString());
			database.insert("events", null, val);
		} else
			Log.w("Apricot_DbHelper", "Events limit exceeded. New event won't be added");
	}

	public synchronized void deleteEvent(AnalyticsEvent event) {
		database.delete("events", "event = ?  AND ticks = ?  AND targetId = ? ",
				new String[] {event.event, "" + event.timestamp, event.targetId});
	}

	public synchronized List<AnalyticsEvent> loadEvents() {
		List<AnalyticsEvent> res = new ArrayList<AnalyticsEvent>();

		Cursor cursor = database.query("events", null, null, null, null, null, null);
		int eventColumn = cursor.getColumnIndex("event"),
				targetIdColumn = cursor.getColumnIndex("targetId"),
				ticksColumn = cursor.getColumnIndex("ticks"),
				paramsColumn = cursor.getColumnIndex("params"),
				userParamsColumn = cursor.getColumnIndex("userParams");

		while (cursor.moveToNext()) {
			res.add(new AnalyticsEvent(cursor.getLong(ticksColumn), cursor.getString(targetIdColumn), cursor.getString(eventColumn), cursor.getString(paramsColumn), cursor.getString(userParamsColumn)));
		}

		cursor.close();
		return res;
	}

	@Override
	public synchronized void close() {
		database.close();
		// No other method may be called after close, since each one uses database.
		database = null;
		super.close();
	}

	public synchronized boolean isFirstRunSent() {
		PhoneStatEntry firstRunEntry = loadState("first_run_sent");
		// Only the value true counts as sent; a missing entry or any other value means the first
		// run is still to be reported.
		return (firstRunEntry != null) && firstRunEntry.value.equals("true");
	}

	public synchronized void markFirstRunSent() {
		saveState(new PhoneStatEntry("first_run_sent", "true", new Date().getTime()));
	}
}
