/*
 * Opens the app's single SQLite database and gives each subclass, which names one table through
 * getTableName, shared query and exec helpers. The schema comes from each DAO's static
 * getTableSchema. Creation runs these in a fixed order and then builds the match-listing index.
 * Any version change drops the listed tables and creates all of them again, so stored rows are
 * discarded. resetLogin empties the per-user tables but leaves the schema in place.
 */
package com.torvilin.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvilin.android.dao.CommentDetailDao;
import com.torvilin.android.dao.CommentaryCommentsDao;
import com.torvilin.android.dao.CommentaryDao;
import com.torvilin.android.dao.FriendsDao;
import com.torvilin.android.dao.FullScreenCommentDao;
import com.torvilin.android.dao.HomeFeedDao;
import com.torvilin.android.dao.KeyValueDao;
import com.torvilin.android.dao.MatchCommentsDao;
import com.torvilin.android.dao.MatchListingDao;
import com.torvilin.android.dao.NotificationsDao;
import com.torvilin.android.dao.OnlineFriendsDao;
import com.torvilin.android.dao.TeamsDao;
import com.torvilin.android.dao.UserDao;

public abstract class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes existing installs run onUpgrade, which rebuilds the tables rather
	 * than migrating them.
	 */
	private static final int DATABASE_VERSION = 48;
	public static final String DATABASE_NAME = "com.em.torvilin.db";
	/**
	 * Shared by the query helpers so that their results come back as DBCursor.
	 */
	private DBCursorFactory cursorFactory = new DBCursorFactory();

	public DBHelper(Context context) {
		// With a null factory here, only queries that pass cursorFactory explicitly, as the
		// helpers below do, produce DBCursor instances.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored, so every upgrade path is a full rebuild and
		// cached rows are lost.
		dropTables(db);
		createTables(db);
	}

	/**
	 * Deletes rows but keeps the tables. online_friends is dropped on upgrade but is not emptied
	 * here.
	 */
	public void resetLogin() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from home_feed");
		db.execSQL("delete from friends");
		db.execSQL("delete from match_listing");
		db.execSQL("delete from comment_detail");
		db.execSQL("delete from notifications");
		db.execSQL("delete from Teams");
		db.execSQL("delete from commentary");
		db.execSQL("delete from match_comments");
		db.execSQL("delete from commentary_comments");
		db.execSQL("delete from full_screen_comment");
	}

	/**
	 * IF EXISTS lets this run against a database in which some of these tables were never created.
	 */
	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS home_feed");
		db.execSQL("DROP TABLE IF EXISTS friends");
		db.execSQL("DROP TABLE IF EXISTS match_listing");
		db.execSQL("DROP TABLE IF EXISTS comment_detail");
		db.execSQL("DROP TABLE IF EXISTS notifications");
		db.execSQL("DROP TABLE IF EXISTS online_friends");
		db.execSQL("DROP TABLE IF EXISTS commentary");
		db.execSQL("DROP TABLE IF EXISTS Teams");
		db.execSQL("DROP TABLE IF EXISTS match_comments");
		db.execSQL("DROP TABLE IF EXISTS commentary_comments");
		db.execSQL("DROP TABLE IF EXISTS full_screen_comment");
	}

	/**
	 * The index goes last because it needs the match listing table to exist already.
	 */
	private void createTables(SQLiteDatabase db) {
		db.execSQL(UserDao.getTableSchema());
		db.execSQL(HomeFeedDao.getTableSchema());
		db.execSQL(FriendsDao.getTableSchema());
		db.execSQL(MatchListingDao.getTableSchema());
		db.execSQL(CommentDetailDao.getTableSchema());
		db.execSQL(NotificationsDao.getTableSchema());
		db.execSQL(OnlineFriendsDao.getTableSchema());
		db.execSQL(KeyValueDao.getTableSchema());
		db.execSQL(CommentaryDao.getTableSchema());
		db.execSQL(TeamsDao.getTableSchema());
		db.execSQL(MatchCommentsDao.getTableSchema());
		db.execSQL(CommentaryCommentsDao.getTableSchema());
		db.execSQL(FullScreenCommentDao.getTableSchema());
		createIndex(db);
	}

	private void createIndex(SQLiteDatabase db) {
		db.execSQL(MatchListingDao.getIndexSchema());
	}

	protected DBCursor query(String whereClause, String orderBy) {
		// Passing null columns selects every column. No selection arguments are bound, so
		// whereClause must carry its values inline.
		return query(null, whereClause, orderBy, null);
	}

	protected DBCursor query(String[] columns, String whereClause, String orderBy) {
		return query(columns, whereClause, orderBy, null);
	}

	protected DBCursor query(String[] columns, String whereClause, String orderBy, String limit) {
		SQLiteDatabase db = getReadableDatabase();
		// Queries the subclass's table without DISTINCT, GROUP BY or HAVING. The cast holds
		// because cursorFactory always builds a DBCursor.
		return (DBCursor) db.queryWithFactory(cursorFactory, false, getTableName(), columns, whereClause, null, null, null, orderBy, limit);
	}

	/**
	 * Unlike query, the SQL here can name any table, not only the one returned by getTableName.
	 */
	protected DBCursor rawQuery(String sql) {
		SQLiteDatabase db = getReadableDatabase();
		return (DBCursor) db.rawQueryWithFactory(cursorFactory, sql, null, null);
	}

	protected void execSQL(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Closes the helper's database when the garbage collector finalizes this object.
		close();
	}

	protected abstract String getTableName();
}
