/*
 * Keeps a local SQLite copy of news categories, news articles with their category links, TV
 * programs and a dated parade schedule, and returns them as domain objects. One shared instance
 * from get opens the database once. On construction it counts rows to set the has-data flags and
 * loads favourite article ids into memory. The store methods replace or merge downloaded data,
 * then evict cached text and images whose rows were deleted; the read methods build lists from
 * cursors in a fixed order. Each table group has its own lock, so news, programs and parade work
 * on separate threads do not wait on each other.
 */
package ru.solnonix.tvcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.solnonix.shared.Cache;
import ru.solnonix.tvcenter.domain.AirTime;
import ru.solnonix.tvcenter.domain.NewsArticle;
import ru.solnonix.tvcenter.domain.NewsCategory;
import ru.solnonix.tvcenter.domain.ParadeDay;
import ru.solnonix.tvcenter.domain.ParadeItem;
import ru.solnonix.tvcenter.domain.Program;

public class DbHelper extends SQLiteOpenHelper {
	private static final String TAG = "TVC_DbHelper";

	private static final String DB_NAME = "tvc";
	/**
	 * Raising this runs onUpgrade on the next open; only the step from 3 to 4 is handled
	 * specially, and every other jump drops and rebuilds all tables.
	 */
	private static final int DB_VERSION = 4;

	private final Context mApplicationContext;

	/**
	 * Stored in the type column so regions and rubrics share one table; each type keeps its own
	 * sort sequence starting at 1.
	 */
	public static final int CATEGORY_TYPE_REGION = 1;
	public static final int CATEGORY_TYPE_RUBRIC = 2;

	private static final String TABLE_CATEGORIES = "categories";
	private static final String FIELD_CATEGORIES_ID = "id";
	private static final String FIELD_CATEGORIES_TYPE = "type";
	private static final String FIELD_CATEGORIES_SORT = "sort";
	private static final String FIELD_CATEGORIES_TITLE = "title";

	private static final String TABLE_ARTICLES = "articles";
	private static final String FIELD_ARTICLES_ID = "id";
	private static final String FIELD_ARTICLES_TITLE = "title";
	private static final String FIELD_ARTICLES_DESCRIPTION = "description";
	private static final String FIELD_ARTICLES_PICTURE_URL = "pictureUrl";
	private static final String FIELD_ARTICLES_PREVIEW_URL = "previewUrl";
	private static final String FIELD_ARTICLES_TEXT_URL = "textUrl";
	private static final String FIELD_ARTICLES_SHARE_URL = "shareUrl";
	private static final String FIELD_ARTICLES_DATE = "date";
	private static final String FIELD_ARTICLES_FAVORED = "favored";
	private static final String FIELD_ARTICLES_VIDEO_URL = "videoUrl";

	private static final String TABLE_AC = "articles_categories";
	private static final String FIELD_AC_ARTICLE_ID = "articleId";
	private static final String FIELD_AC_CATEGORY_ID = "categoryId";

	private static final String TABLE_PROGRAMS = "programs";
	private static final String FIELD_PROGRAMS_ID = "id";
	private static final String FIELD_PROGRAMS_TITLE = "title";
	private static final String FIELD_PROGRAMS_DESCRIPTION = "description";
	private static final String FIELD_PROGRAMS_PICTURE_URL = "pictureUrl";
	private static final String FIELD_PROGRAMS_PREVIEW_URL = "previewUrl";
	private static final String FIELD_PROGRAMS_ARCHIVE_URL = "archiveUrl";

	private static final String TABLE_PARADE = "parade";
	private static final String FIELD_PARADE_AIR_TIME = "airTime";
	private static final String FIELD_PARADE_TITLE = "title";
	private static final String FIELD_PARADE_DESCRIPTION = "description";
	private static final String FIELD_PARADE_PICTURE_URL = "pictureUrl";
	private static final String FIELD_PARADE_PREVIEW_URL = "previewUrl";

	/**
	 * Shared instance returned by get; it is replaced when missing or after close has cleared its
	 * database handle.
	 */
	private static DbHelper sOwnInstance = null;

	/**
	 * Separate monitors for the news tables, the parade table and the programs table. Java
	 * monitors are reentrant, so a locked method can call another helper that takes the same lock.
	 */
	private final Object mLockNews = new Object();
	private final Object mLockParade = new Object();
	private final Object mLockPrograms = new Object();

	/**
	 * In-memory mirror of article ids whose favored column is 1. loadFavorites fills it, and
	 * setNewsArticleInFavorites changes it before the database, so lookups never query the table.
	 */
	private final Set<String> mFavoritesIds = new HashSet<String>();

	/**
	 * Whether each data group has been stored. They are set from row counts at construction, set
	 * to true by the matching store method, and never set back to false.
	 */
	private boolean mHasNewsData = false;
	private boolean mHasProgramData = false;
	private boolean mHasParadeData = false;

	/**
	 * Returns the shared helper, built on the application context so the instance keeps no
	 * reference to the caller's own context. A helper whose close has run is discarded, and a new
	 * one opens the database again. A null context throws IllegalArgumentException.
	 */
	public static synchronized DbHelper get(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 'context' must not be null");
		}
		if (sOwnInstance == null || sOwnInstance.mDb == null) {
			sOwnInstance = new DbHelper(context.getApplicationContext());
		}
		return sOwnInstance;
	}

	/**
	 * Clearing mDb is what makes the next get build a fresh instance; after this, any method of
	 * this instance that uses mDb throws a NullPointerException.
	 */
	public synchronized void close() {
		mDb.close();
		mDb = null;
		super.close();
	}


	/**
	 * Single writable handle opened in the constructor and shared by all methods; it is null only
	 * after close.
	 */
	private SQLiteDatabase mDb;

	private static final String SQL_CREATE_TABLE_CATEGORIES = "CREATE TABLE " + TABLE_CATEGORIES + " ("
			+ "    _id INTEGER NOT NULL PRIMARY KEY,"
			+ "    " + FIELD_CATEGORIES_ID + " TEXT NOT NULL UNIQUE,"
			+ "    " + FIELD_CATEGORIES_TYPE + " INT NOT NULL,"
			+ "    " + FIELD_CATEGORIES_SORT + " INT NOT NULL,"
			+ "    " + FIELD_CATEGORIES_TITLE + " TEXT"
			+ ")";

	private static final String SQL_CREATE_TABLE_ARTICLES = "CREATE TABLE " + TABLE_ARTICLES + " ("
			+ "    _id INTEGER NOT NULL PRIMARY KEY,"
			+ "    " + FIELD_ARTICLES_ID + " TEXT NOT NULL UNIQUE,"
			+ "    " + FIELD_ARTICLES_FAVORED + " INTEGER NOT NULL,"
			+ "    " + FIELD_ARTICLES_DATE + " INTEGER NOT NULL,"
			+ "    " + FIELD_ARTICLES_TITLE + " TEXT NOT NULL,"
			+ "    " + FIELD_ARTICLES_DESCRIPTION + " TEXT NOT NULL,"
			+ "    " + FIELD_ARTICLES_TEXT_URL + " TEXT NOT NULL,"
			+ "    " + FIELD_ARTICLES_SHARE_URL + " TEXT NOT NULL,"
			+ "    " + FIELD_ARTICLES_PICTURE_URL + " TEXT,"
			+ "    " + FIELD_ARTICLES_PREVIEW_URL + " TEXT,"
			+ "    " + FIELD_ARTICLES_VIDEO_URL + " TEXT"
			+ ")";

	/**
	 * Links articles to categories by their text ids, not by _id. An article can sit in several
	 * categories, and the pair has no uniqueness constraint.
	 */
	private static final String SQL_CREATE_TABLE_AC = "CREATE TABLE " + TABLE_AC + " ("
			+ "    " + FIELD_AC_ARTICLE_ID + " TEXT NOT NULL,"
			+ "    " + FIELD_AC_CATEGORY_ID + " TEXT NOT NULL,"
			+ "    FOREIGN KEY(" + FIELD_AC_ARTICLE_ID + ") REFERENCES " + TABLE_ARTICLES + "(" + FIELD_ARTICLES_ID + ") ON DELETE CASCADE,"
			+ "    FOREIGN KEY(" + FIELD_AC_CATEGORY_ID + ") REFERENCES " + TABLE_CATEGORIES + "(" + FIELD_CATEGORIES_ID + ") ON DELETE CASCADE"
			+ ")";

	private static final String SQL_CREATE_TABLE_PROGRAMS = "CREATE TABLE " + TABLE_PROGRAMS + " ("
			+ "    _id INTEGER NOT NULL PRIMARY KEY,"
			+ "    " + FIELD_PROGRAMS_ID + " TEXT NOT NULL UNIQUE,"
			+ "    " + FIELD_PROGRAMS_TITLE + " TEXT NOT NULL,"
			+ "    " + FIELD_PROGRAMS_DESCRIPTION + " TEXT NOT NULL,"
			+ "    " + FIELD_PROGRAMS_ARCHIVE_URL + " TEXT NOT NULL,"
			+ "    " + FIELD_PROGRAMS_PICTURE_URL + " TEXT,"
			+ "    " + FIELD_PROGRAMS_PREVIEW_URL + " TEXT"
			+ ")";

	private static final String SQL_CREATE_TABLE_PARADE = "CREATE TABLE " + TABLE_PARADE + " ("
			+ "    _id INTEGER NOT NULL PRIMARY KEY,"
			+ "    " + FIELD_PARADE_AIR_TIME + " INTEGER NOT NULL,"
			+ "    " + FIELD_PARADE_TITLE + " TEXT NOT NULL,"
			+ "    " + FIELD_PARADE_DESCRIPTION + " TEXT NOT NULL,"
			+ "    " + FIELD_PARADE_PICTURE_URL + " TEXT,"
			+ "    " + FIELD_PARADE_PREVIEW_URL + " TEXT"
			+ ")";

	/**
	 * These indexes back the orderings and lookups used below: categories by sort, articles by
	 * date and favored flag, links by either id, programs by title and parade by air time.
	 */
	private static final String SQL_CREATE_INDEX_CATEGORIES_BY_SORT_DESC = "CREATE INDEX idx_categories_by_sort_desc ON " + TABLE_CATEGORIES + "    (" + FIELD_CATEGORIES_SORT + " DESC)";
	private static final String SQL_CREATE_INDEX_ARTICLES_BY_DATE_DESC = "CREATE INDEX idx_articles_by_date_desc ON " + TABLE_ARTICLES + "    (" + FIELD_ARTICLES_DATE + " DESC)";
	private static final String SQL_CREATE_INDEX_ARTICLES_BY_FAVORED = "CREATE INDEX idx_articles_by_favored ON " + TABLE_ARTICLES + "    (" + FIELD_ARTICLES_FAVORED + ")";
	private static final String SQL_CREATE_INDEX_AC_BY_ARTICLE_ID = "CREATE INDEX idx_articles_categories_by_articleId ON " + TABLE_AC + "(" + FIELD_AC_ARTICLE_ID + ")";
	private static final String SQL_CREATE_INDEX_AC_BY_CATEGORY_ID = "CREATE INDEX idx_articles_categories_by_categoryId ON " + TABLE_AC + "(" + FIELD_AC_CATEGORY_ID + ")";
	private static final String SQL_CREATE_INDEX_PROGRAMS_BY_TITLE_ASC = "CREATE INDEX idx_programs_by_title_asc ON " + TABLE_PROGRAMS + "    (" + FIELD_PROGRAMS_TITLE + " ASC)";
	private static final String SQL_CREATE_INDEX_PARADE_BY_AIR_TIME_ASC = "CREATE INDEX idx_parade_by_airTime_asc ON " + TABLE_PARADE + "    (" + FIELD_PARADE_AIR_TIME + " ASC)";


	/**
	 * getWritableDatabase creates or upgrades the schema through onCreate or onUpgrade, and
	 * updateFlags and loadFavorites then read from it, so this order must stay.
	 */
	private DbHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		mApplicationContext = context.getApplicationContext();
		mDb = getWritableDatabase();
		updateFlags();
		loadFavorites();
	}


	/**
	 * Tables come before indexes because each index needs its table, and the link table is created
	 * after the two tables it references.
	 */
	private void createDb(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_CATEGORIES);
		db.execSQL(SQL_CREATE_TABLE_ARTICLES);
		db.execSQL(SQL_CREATE_TABLE_AC);
		db.execSQL(SQL_CREATE_TABLE_PROGRAMS);
		db.execSQL(SQL_CREATE_TABLE_PARADE);
		db.execSQL(SQL_CREATE_INDEX_CATEGORIES_BY_SORT_DESC);
		db.execSQL(SQL_CREATE_INDEX_ARTICLES_BY_DATE_DESC);
		db.execSQL(SQL_CREATE_INDEX_ARTICLES_BY_FAVORED);
		db.execSQL(SQL_CREATE_INDEX_AC_BY_ARTICLE_ID);
		db.execSQL(SQL_CREATE_INDEX_AC_BY_CATEGORY_ID);
		db.execSQL(SQL_CREATE_INDEX_PROGRAMS_BY_TITLE_ASC);
		db.execSQL(SQL_CREATE_INDEX_PARADE_BY_AIR_TIME_ASC);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDb(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// From 3 to 4 only the parade table is rebuilt, so stored news, categories and programs
		// survive; parade rows are lost until the next storeParade.
		if (oldVer == 3 && newVer == 4) {
			try {
				// DROP TABLE without IF EXISTS throws when the table is absent, and the empty
				// catch lets the rebuild go on in that case.
				db.execSQL("DROP TABLE " + TABLE_PARADE);
			} catch (Exception e) {
			}
			db.execSQL(SQL_CREATE_TABLE_PARADE);
			db.execSQL(SQL_CREATE_INDEX_PARADE_BY_AIR_TIME_ASC);
		} else {
			// Any other version change drops everything, then recreates the full schema. The link
			// table goes first because it references articles and categories, and each drop has
			// its own try so one missing table does not stop the rest.
			try {
				db.execSQL("DROP TABLE " + TABLE_AC);
			} catch (Exception e) {
			}
			try {
				db.execSQL("DROP TABLE " + TABLE_ARTICLES);
			} catch (Exception e) {
			}
			try {
				db.execSQL("DROP TABLE " + TABLE_CATEGORIES);
			} catch (Exception e) {
			}
			try {
				db.execSQL("DROP TABLE " + TABLE_PROGRAMS);
			} catch (Exception e) {
			}
			try {
				db.execSQL("DROP TABLE " + TABLE_PARADE);
			} catch (Exception e) {
			}
			createDb(db);
		}
	}

	/**
	 * Inserts a new category row. A duplicate id breaks the UNIQUE constraint, and
	 * SQLiteDatabase.insert then returns -1 instead of throwing, so nothing changes.
	 */
	private void createNewsCategory(NewsCategory cat, int sort, int type) {
		synchronized (mLockNews) {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_CATEGORIES_ID, cat.id);
			cv.put(FIELD_CATEGORIES_TITLE, cat.title);
			cv.put(FIELD_CATEGORIES_SORT, sort);
			cv.put(FIELD_CATEGORIES_TYPE, type);
			mDb.insert(TABLE_CATEGORIES, null, cv);
		}
	}

	/**
	 * Rewrites title, sort and type of the row with this id; the id is only the match key and
	 * stays unchanged.
	 */
	private void updateNewsCategory(NewsCategory cat, int sort, int type) {
		synchronized (mLockNews) {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_CATEGORIES_TITLE, cat.title);
			cv.put(FIELD_CATEGORIES_SORT, sort);
			cv.put(FIELD_CATEGORIES_TYPE, type);
			mDb.update(TABLE_CATEGORIES, cv, FIELD_CATEGORIES_ID + " = ?", new String[]{cat.id});
		}
	}

	/**
	 * Syncs the categories table with the two lists: ids absent from both are deleted, known ids
	 * are updated and new ids are inserted. Both iterables are walked twice, so they must allow
	 * repeated iteration. Sort is the position within its own list: regions [A, B] and rubrics [C]
	 * give A=1 and B=2 as regions and C=1 as a rubric.
	 */
	public void storeNewsCategories(Iterable<NewsCategory> regions, Iterable<NewsCategory> rubrics) {
		Set<String> idsToKeep = new HashSet<String>();
		Set<String> idsToDelete = new HashSet<String>();
		Set<String> idsExisting = new HashSet<String>();
		for (NewsCategory r : regions) {
			idsToKeep.add(r.id);
		}
		for (NewsCategory r : rubrics) {
			idsToKeep.add(r.id);
		}
		// Existing ids are read before the lock is taken; only the writes below run under
		// mLockNews.
		Cursor c = mDb.query(TABLE_CATEGORIES, new String[]{FIELD_CATEGORIES_ID}, null, null, null, null, null);
		int colId = c.getColumnIndex(FIELD_CATEGORIES_ID);
		while (c.moveToNext()) {
			String id = c.getString(colId);
			if (idsToKeep.contains(id)) {
				idsExisting.add(id);
			} else {
				idsToDelete.add(id);
			}
		}
		c.close();
		synchronized (mLockNews) {
			for (String id : idsToDelete) {
				mDb.delete(TABLE_CATEGORIES, FIELD_CATEGORIES_ID + " = ?", new String[]{id});
				// Foreign keys are off, so the category's links are deleted here and its articles
				// become orphans
				mDb.delete(TABLE_AC, FIELD_AC_CATEGORY_ID + " = ?", new String[]{id});
			}
			int sort = 1;
			for (NewsCategory r : regions) {
				if (idsExisting.contains(r.id)) {
					updateNewsCategory(r, sort, CATEGORY_TYPE_REGION);
				} else {
					createNewsCategory(r, sort, CATEGORY_TYPE_REGION);
				}
				sort++;
			}
			sort = 1;
			for (NewsCategory r : rubrics) {
				if (idsExisting.contains(r.id)) {
					updateNewsCategory(r, sort, CATEGORY_TYPE_RUBRIC);
				} else {
					createNewsCategory(r, sort, CATEGORY_TYPE_RUBRIC);
				}
				sort++;
			}
		}
	}

	/**
	 * Sorting ascending returns each type in the order of the list last passed to
	 * storeNewsCategories.
	 */
	private List<NewsCategory> getNewsCategoriesByType(int type) {
		synchronized (mLockNews) {
			List<NewsCategory> res = new ArrayList<NewsCategory>();
			Cursor c = mDb.query(TABLE_CATEGORIES, null, FIELD_CATEGORIES_TYPE + " = ?", new String[]{"" + type}, null, null, FIELD_CATEGORIES_SORT + " ASC");
			int colId = c.getColumnIndex(FIELD_CATEGORIES_ID);
			int colTitle = c.getColumnIndex(FIELD_CATEGORIES_TITLE);
			while (c.moveToNext()) {
				res.add(new NewsCategory(c.getString(colId), c.getString(colTitle)));
			}
			c.close();
			return res;
		}
	}

	public List<NewsCategory> getNewsRegions() {
		return getNewsCategoriesByType(CATEGORY_TYPE_REGION);
	}

	public List<NewsCategory> getNewsRubrics() {
		return getNewsCategoriesByType(CATEGORY_TYPE_RUBRIC);
	}

	/**
	 * Returns null when no row has this id. A null id becomes the string "null" through the
	 * concatenation.
	 */
	public NewsCategory getNewsCategory(String id) {
		synchronized (mLockNews) {
			NewsCategory res;
			Cursor c = mDb.query(TABLE_CATEGORIES, null, FIELD_CATEGORIES_ID + " = ?", new String[]{"" + id}, null, null, null);
			int colId = c.getColumnIndex(FIELD_CATEGORIES_ID);
			int colTitle = c.getColumnIndex(FIELD_CATEGORIES_TITLE);
			if (c.moveToNext()) {
				res = new NewsCategory(c.getString(colId), c.getString(colTitle));
			} else {
				res = null;
			}
			c.close();
			return res;
		}
	}

	/**
	 * Reads every remaining row of the cursor into articles. Columns are found by name, so this
	 * works for a plain table query and for the joined a.* query alike. The caller owns the cursor
	 * and closes it.
	 */
	private List<NewsArticle> getNewsArticlesFromCursor(Cursor c) {
		synchronized (mLockNews) {
			int colId = c.getColumnIndex(FIELD_ARTICLES_ID);
			int colTitle = c.getColumnIndex(FIELD_ARTICLES_TITLE);
			int colDate = c.getColumnIndex(FIELD_ARTICLES_DATE);
			int colDescription = c.getColumnIndex(FIELD_ARTICLES_DESCRIPTION);
			int colTextUrl = c.getColumnIndex(FIELD_ARTICLES_TEXT_URL);
			int colShareUrl = c.getColumnIndex(FIELD_ARTICLES_SHARE_URL);
			int colPictureUrl = c.getColumnIndex(FIELD_ARTICLES_PICTURE_URL);
			int colPreviewUrl = c.getColumnIndex(FIELD_ARTICLES_PREVIEW_URL);
			int colVideoUrl = c.getColumnIndex(FIELD_ARTICLES_VIDEO_URL);
			List<NewsArticle> res = new ArrayList<NewsArticle>();
			while (c.moveToNext()) {
				res.add(new NewsArticle(
						c.getString(colId),
						c.getLong(colDate),
						c.getString(colTitle),
						c.getString(colDescription),
						c.getString(colTextUrl),
						c.getString(colShareUrl),
						c.getString(colPictureUrl),
						c.getString(colPreviewUrl),
						c.getString(colVideoUrl)
				));
			}
			return res;
		}
	}

	public List<NewsArticle> getNewsArticlesDescByCategory(String categoryId) {
		return getNewsArticlesDescByCategory(categoryId, 0);
	}

	/**
	 * A limit of 0 leaves out the LIMIT clause and returns all linked articles, newest first; a
	 * limit of 20 appends " LIMIT 20". The limit is pasted into the SQL, while the category id is
	 * bound as a parameter.
	 */
	public List<NewsArticle> getNewsArticlesDescByCategory(String categoryId, int limit) {
		synchronized (mLockNews) {
			Cursor c = mDb.rawQuery("SELECT a.* FROM articles a INNER JOIN articles_categories ac ON a." + FIELD_ARTICLES_ID + " = ac." + FIELD_AC_ARTICLE_ID
							+ " WHERE ac." + FIELD_AC_CATEGORY_ID + " = ? ORDER BY " + FIELD_ARTICLES_DATE + " DESC" + (limit == 0 ? "" : (" LIMIT " + limit)),
					new String[]{categoryId});
			List<NewsArticle> res = getNewsArticlesFromCursor(c);
			c.close();
			return res;
		}
	}

	/**
	 * Holds both this object's monitor and mLockNews while reading; results come newest first.
	 */
	public synchronized List<NewsArticle> getFavoritesDesc() {
		synchronized (mLockNews) {
			Cursor c = mDb.query(TABLE_ARTICLES, null, FIELD_ARTICLES_FAVORED + " = 1", null, null, null, FIELD_ARTICLES_DATE + " DESC");
			List<NewsArticle> res = getNewsArticlesFromCursor(c);
			c.close();
			return res;
		}
	}

	public void storeNewsArticles(Iterable<NewsArticle> articles, Map<String, List<String>> categoriesForArticle) {
		storeNewsArticles(articles, categoriesForArticle, 0);
	}

	/**
	 * Adds articles and replaces the category links of every article key in the map. It can then
	 * trim each category to its newest links. Last, it deletes unfavoured articles left with no
	 * link and evicts their cached text and images.
	 */
	public void storeNewsArticles(Iterable<NewsArticle> articles, Map<String, List<String>> categoriesForArticle, int limitPerCategory) {
		List<NewsArticle> newsToDelete;
		synchronized (mLockNews) {
			for (NewsArticle a : articles) {
				ContentValues cv = new ContentValues();
				cv.put(FIELD_ARTICLES_ID, a.id);
				// Each row is inserted with favored 0. An id already stored hits the UNIQUE
				// constraint and insert returns -1, so the existing row keeps its favored flag and
				// all its other fields.
				cv.put(FIELD_ARTICLES_FAVORED, 0);
				cv.put(FIELD_ARTICLES_DATE, a.date);
				cv.put(FIELD_ARTICLES_TITLE, a.title);
				cv.put(FIELD_ARTICLES_DESCRIPTION, a.description);
				cv.put(FIELD_ARTICLES_TEXT_URL, a.textUrl);
				cv.put(FIELD_ARTICLES_SHARE_URL, a.shareUrl);
				cv.put(FIELD_ARTICLES_PICTURE_URL, a.pictureUrl);
				cv.put(FIELD_ARTICLES_PREVIEW_URL, a.previewUrl);
				cv.put(FIELD_ARTICLES_VIDEO_URL, a.videoUrl);
				mDb.insert(TABLE_ARTICLES, null, cv);
			}
			for (String articleId : categoriesForArticle.keySet()) {
				// Old links of this article are removed first, so the map entry fully replaces its
				// categories; articles missing from the map keep their old links.
				mDb.delete(TABLE_AC, FIELD_AC_ARTICLE_ID + " = ?", new String[]{articleId});
				for (String categoryId : categoriesForArticle.get(articleId)) {
					ContentValues cv = new ContentValues();
					cv.put(FIELD_AC_ARTICLE_ID, articleId);
					cv.put(FIELD_AC_CATEGORY_ID, categoryId);
					mDb.insert(TABLE_AC, null, cv);
				}
			}
			// With limit 2 and a category linking articles dated 5, 4 and 3, the subquery keeps
			// the links to 5 and 4 and deletes the link to 3. The article itself goes only in the
			// orphan step below.
			if (limitPerCategory > 0) {
				Cursor cats = mDb.query(TABLE_CATEGORIES, new String[]{FIELD_CATEGORIES_ID}, null, null, null, null, null, null);
				while (cats.moveToNext()) {
					String categoryId = cats.getString(0);
					mDb.delete(TABLE_AC, FIELD_AC_CATEGORY_ID + " = ? AND " + FIELD_AC_ARTICLE_ID + " NOT IN (" +
									"    SELECT a." + FIELD_ARTICLES_ID +
									" FROM articles a " +
									"    INNER JOIN articles_categories ac ON a." + FIELD_ARTICLES_ID + " = ac." + FIELD_AC_ARTICLE_ID +
									"    WHERE ac." + FIELD_AC_CATEGORY_ID + " = ?" +
									"    ORDER BY a." + FIELD_ARTICLES_DATE + " DESC" +
									"    LIMIT ?" +
									")",
							new String[]{categoryId, categoryId, "" + limitPerCategory});
				}
				cats.close();
			}
			// Orphans are unfavoured articles with no link left. Favoured articles stay even with
			// no category, so the favourites list still holds them.
			Cursor cursNewsToDelete = mDb.query(TABLE_ARTICLES, null, FIELD_ARTICLES_FAVORED + " = 0 AND " + FIELD_ARTICLES_ID +
					" NOT IN (SELECT " + FIELD_AC_ARTICLE_ID + " FROM " + TABLE_AC + ")", null, null, null, null);
			newsToDelete = getNewsArticlesFromCursor(cursNewsToDelete);
			cursNewsToDelete.close();
			if (newsToDelete.size() > 0) {
				for (NewsArticle a : newsToDelete) {
					mDb.delete(TABLE_ARTICLES, FIELD_ARTICLES_ID + " = ?", new String[]{a.id});
				}
			}
		}
		// Cache eviction runs after the lock is released, so news readers do not wait on it; empty
		// or null URLs are skipped.
		if (newsToDelete.size() > 0) {
			Cache<String>.CacheAccessor textCacheAccessor = ApplicationCacheHelper.getTextCacheAccessor(mApplicationContext);
			Cache<Bitmap>.CacheAccessor bitmapCacheAccessor = ApplicationCacheHelper.getListBitmapCacheAccessor(mApplicationContext);
			for (NewsArticle a : newsToDelete) {
				if (a.textUrl != null && !a.textUrl.equals("")) {
					textCacheAccessor.remove(a.textUrl);
				}
				if (a.previewUrl != null && !a.previewUrl.equals("")) {
					bitmapCacheAccessor.remove(a.previewUrl);
				}
				if (a.pictureUrl != null && !a.pictureUrl.equals("")) {
					bitmapCacheAccessor.remove(a.pictureUrl);
				}
			}
		}
		// Set after every call, whether or not any row was inserted.
		mHasNewsData = true;
	}

	public List<NewsArticle> getAllNewsArticles() {
		synchronized (mLockNews) {
			Cursor c = mDb.query(TABLE_ARTICLES, null, null, null, null, null, null, null);
			List<NewsArticle> res = getNewsArticlesFromCursor(c);
			c.close();
			return res;
		}
	}

	/**
	 * Answers from the in-memory set only, so it shows a change made by setNewsArticleInFavorites
	 * before the database write has run.
	 */
	public boolean isNewsArticleInFavorites(final String articleId) {
		return mFavoritesIds.contains(articleId);
	}

	/**
	 * The set changes at once; the favored column is written on the calling thread or on a new
	 * thread. An id with no article row updates nothing in the table but stays in the set until
	 * removed.
	 */
	public void setNewsArticleInFavorites(final String articleId, final boolean inFavorites, final boolean synchronously) {
		if (inFavorites) {
			mFavoritesIds.add(articleId);
		} else {
			mFavoritesIds.remove(articleId);
		}
		Runnable doUpdate = new Runnable() {
			@Override
			public void run() {
				synchronized (mLockNews) {
					ContentValues cv = new ContentValues();
					// The set's state when the row is written, so the last write holds the last change
					cv.put(FIELD_ARTICLES_FAVORED, mFavoritesIds.contains(articleId) ? 1 : 0);
					mDb.update(TABLE_ARTICLES, cv, FIELD_ARTICLES_ID + " = ?", new String[]{articleId});
				}
			}
		};
		if (synchronously) {
			doUpdate.run();
		} else {
			new Thread(doUpdate).start();
		}
	}

	/**
	 * Programs come back ordered by title ascending.
	 */
	public List<Program> getPrograms() {
		synchronized (mLockPrograms) {
			Cursor c = mDb.query(TABLE_PROGRAMS, null, null, null, null, null, FIELD_PROGRAMS_TITLE + " ASC");
			int colId = c.getColumnIndex(FIELD_PROGRAMS_ID);
			int colTitle = c.getColumnIndex(FIELD_PROGRAMS_TITLE);
			int colDescription = c.getColumnIndex(FIELD_PROGRAMS_DESCRIPTION);
			int colArchiveUrl = c.getColumnIndex(FIELD_PROGRAMS_ARCHIVE_URL);
			int colPictureUrl = c.getColumnIndex(FIELD_PROGRAMS_PICTURE_URL);
			int colPreviewUrl = c.getColumnIndex(FIELD_PROGRAMS_PREVIEW_URL);
			List<Program> res = new ArrayList<Program>();
			while (c.moveToNext()) {
				res.add(new Program(
						c.getString(colId),
						c.getString(colTitle),
						c.getString(colDescription),
						c.getString(colArchiveUrl),
						c.getString(colPictureUrl),
						c.getString(colPreviewUrl)
				));
			}
			c.close();
			return res;
		}
	}

	/**
	 * Full replace: every program row is deleted before the new list goes in. An empty list leaves
	 * the table empty, yet mHasProgramData still becomes true.
	 */
	public void storePrograms(List<Program> programs) {
		synchronized (mLockPrograms) {
			mDb.delete(TABLE_PROGRAMS, null, null);
			for (Program p : programs) {
				ContentValues cv = new ContentValues();
				cv.put(FIELD_PROGRAMS_ID, p.id);
				cv.put(FIELD_PROGRAMS_TITLE, p.title);
				cv.put(FIELD_PROGRAMS_DESCRIPTION, p.description);
				cv.put(FIELD_PROGRAMS_ARCHIVE_URL, p.archiveUrl);
				cv.put(FIELD_PROGRAMS_PICTURE_URL, p.pictureUrl);
				cv.put(FIELD_PROGRAMS_PREVIEW_URL, p.previewUrl);
				mDb.insert(TABLE_PROGRAMS, null, cv);
			}
			mHasProgramData = true;
		}
	}

	/**
	 * Takes no lock and leaves the cursor open; one Calendar is reused for every AirTime built
	 * from the stored value.
	 */
	private List<ParadeItem> getParadeItemsFromCursor(Cursor c) {
		int colAirTime = c.getColumnIndex(FIELD_PARADE_AIR_TIME);
		int colTitle = c.getColumnIndex(FIELD_PARADE_TITLE);
		int colDescription = c.getColumnIndex(FIELD_PARADE_DESCRIPTION);
		int colPictureUrl = c.getColumnIndex(FIELD_PARADE_PICTURE_URL);
		int colPreviewUrl = c.getColumnIndex(FIELD_PARADE_PREVIEW_URL);
		List<ParadeItem> res = new ArrayList<ParadeItem>();
		Calendar reusableCal = Calendar.getInstance();
		while (c.moveToNext()) {
			res.add(new ParadeItem(
					new AirTime(c.getLong(colAirTime), reusableCal),
					c.getString(colTitle),
					c.getString(colDescription),
					c.getString(colPictureUrl),
					c.getString(colPreviewUrl)
			));
		}
		return res;
	}

	/**
	 * Rows come sorted by stored air time and are grouped in one pass: a new ParadeDay starts
	 * whenever an item's day differs from the previous item's, so items of one day must be
	 * adjacent in that order. An empty table gives an empty list.
	 */
	public List<ParadeDay> getParadeByDays() {
		List<ParadeItem> items;
		synchronized (mLockParade) {
			Cursor c = mDb.query(TABLE_PARADE, null, null, null, null, null, FIELD_PARADE_AIR_TIME + " ASC");
			items = getParadeItemsFromCursor(c);
			c.close();
		}
		List<ParadeDay> res = new ArrayList<ParadeDay>();
		ParadeDay curDay = null;
		for (ParadeItem i : items) {
			if (curDay == null || i.airTime.day != curDay.day) {
				curDay = new ParadeDay(i.airTime.day, new ArrayList<ParadeItem>());
				res.add(curDay);
			}
			curDay.items.add(i);
		}
		return res;
	}

	/**
	 * Replaces stored parade rows from the earliest day in the new items onward and drops rows
	 * older than midnight of today minus daysToKeep. It then inserts every item and evicts cached
	 * images used only by deleted rows.
	 */
	public void storeParade(List<ParadeItem> items, int daysToKeep) {
		Set<String> cacheItemsToRemove = new HashSet<String>();
		// For an empty list minDay stays Long.MAX_VALUE, which turns off the deletion below.
		long minDay = Long.MAX_VALUE;
		for (ParadeItem i : items) {
			if (i.airTime.day < minDay) {
				minDay = i.airTime.day;
			}
		}
		long maxEncodedTimeToKeep, minEncodedTimeToKeep;
		Calendar cal = Calendar.getInstance();
		if (minDay < Long.MAX_VALUE) {
			maxEncodedTimeToKeep = new AirTime(minDay, 0, cal).encodedTime;
		} else {
			maxEncodedTimeToKeep = Long.MAX_VALUE;
		}
		// With daysToKeep 3 the calendar moves to local midnight three days before today, and the
		// lower bound is the encoded time built from that instant.
		if (daysToKeep > 0) {
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DATE, -daysToKeep);
			minEncodedTimeToKeep = new AirTime(cal.getTimeInMillis(), 0, cal).encodedTime;
		} else {
			minEncodedTimeToKeep = Long.MIN_VALUE;
		}
		// Rows are deleted only when both bounds are set, that is when items is non-empty and
		// daysToKeep is above 0; otherwise the new items are just added to what is stored.
		if (maxEncodedTimeToKeep < Long.MAX_VALUE && minEncodedTimeToKeep > Long.MIN_VALUE) {
			// This query runs outside mLockParade and matches the same condition as the delete
			// below, so it collects the URLs of the rows about to go.
			Cursor cursItemsToDelete = mDb.query(TABLE_PARADE, null, FIELD_PARADE_AIR_TIME + " >= ? OR " + FIELD_PARADE_AIR_TIME + " < ?",
					new String[]{"" + maxEncodedTimeToKeep, "" + minEncodedTimeToKeep}, null, null, null);
			List<ParadeItem> itemsToDelete = getParadeItemsFromCursor(cursItemsToDelete);
			cursItemsToDelete.close();
			for (ParadeItem i : itemsToDelete) {
				if (i.previewUrl != null && !i.previewUrl.equals("")) {
					cacheItemsToRemove.add(i.previewUrl);
				}
				if (i.pictureUrl != null && !i.pictureUrl.equals("")) {
					cacheItemsToRemove.add(i.pictureUrl);
				}
			}
			// A URL still used by an incoming item leaves the eviction set, so its cached image
			// stays valid for the new row.
			for (ParadeItem i : items) {
				if (i.previewUrl != null && !i.previewUrl.equals("")) {
					cacheItemsToRemove.remove(i.previewUrl);
				}
				if (i.pictureUrl != null && !i.pictureUrl.equals("")) {
					cacheItemsToRemove.remove(i.pictureUrl);
				}
			}
		}
		synchronized (mLockParade) {
			if (maxEncodedTimeToKeep < Long.MAX_VALUE && minEncodedTimeToKeep > Long.MIN_VALUE) {
				mDb.delete(TABLE_PARADE, FIELD_PARADE_AIR_TIME + " >= ? OR " + FIELD_PARADE_AIR_TIME + " < ?",
						new String[]{"" + maxEncodedTimeToKeep, "" + minEncodedTimeToKeep});
			}
			for (ParadeItem i : items) {
				ContentValues cv = new ContentValues();
				cv.put(FIELD_PARADE_AIR_TIME, i.airTime.encodedTime);
				cv.put(FIELD_PARADE_TITLE, i.title);
				cv.put(FIELD_PARADE_DESCRIPTION, i.description);
				cv.put(FIELD_PARADE_PICTURE_URL, i.pictureUrl);
				cv.put(FIELD_PARADE_PREVIEW_URL, i.previewUrl);
				mDb.insert(TABLE_PARADE, null, cv);
			}
		}
		// Bitmap eviction happens after the lock is released.
		if (cacheItemsToRemove.size() > 0) {
			Cache<Bitmap>.CacheAccessor bitmapCacheAccessor = ApplicationCacheHelper.getListBitmapCacheAccessor(mApplicationContext);
			for (String s : cacheItemsToRemove) {
				bitmapCacheAccessor.remove(s);
			}
		}
		mHasParadeData = true;
	}

	/**
	 * News counts as present only when both categories and articles have rows; programs and parade
	 * need at least one row each. COUNT(*) always returns one row, so the result of moveToNext is
	 * not checked.
	 */
	private void updateFlags() {
		Cursor cCategories = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_CATEGORIES, null);
		cCategories.moveToNext();
		int categoriesCount = cCategories.getInt(0);
		cCategories.close();
		Cursor cNews = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_ARTICLES, null);
		cNews.moveToNext();
		int newsCount = cNews.getInt(0);
		cNews.close();
		mHasNewsData = categoriesCount > 0 && newsCount > 0;
		Cursor cPrograms = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_PROGRAMS, null);
		cPrograms.moveToNext();
		int programsCount = cPrograms.getInt(0);
		cPrograms.close();
		mHasProgramData = programsCount > 0;
		Cursor cItems = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_PARADE, null);
		cItems.moveToNext();
		int itemsCount = cItems.getInt(0);
		cItems.close();
		mHasParadeData = itemsCount > 0;
	}

	/**
	 * Adds the ids of favoured rows to the set without clearing it first, so calling it again only
	 * adds.
	 */
	public void loadFavorites() {
		Cursor c = mDb.query(TABLE_ARTICLES, new String[]{FIELD_ARTICLES_ID}, FIELD_ARTICLES_FAVORED + " = 1", null, null, null, null);
		while (c.moveToNext()) {
			mFavoritesIds.add(c.getString(0));
		}
		c.close();
	}

	public boolean hasParadeData() {
		return mHasParadeData;
	}

	public boolean hasNewsData() {
		return mHasNewsData;
	}

	/**
	 * Reads the in-memory set, not the table.
	 */
	public boolean hasFavorites() {
		return !mFavoritesIds.isEmpty();
	}

	public boolean hasProgramsData() {
		return mHasProgramData;
	}
}
