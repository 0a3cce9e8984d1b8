/*
 * Persists favorites and play history in two SQLite tables of the same shape, each row a unique
 * pid plus the item's JSON text. All writes go through replace, which upserts on pid. All reads go
 * through selectJson, which sorts by _id descending. Favorite writes and deletes also keep the
 * in-memory Const.G_FavoriteIds in step, and selectAllId can rebuild that set from disk. Every
 * method opens and closes its own database handle, so no connection is held between calls.
 */
package cn.ixtato.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixtato.base.Const;
import cn.ixtato.util.log.LogUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏和播放历史：两张表都以pid为键保存条目的JSON，新加入的排在前面
 */
public class MyFavoriteDao {

	private static final String TAG = "MyFavoriteDao";

	private static final String TABLE_FAVORITE = "favorite";

	private static final String TABLE_HISTORY = "history";

	private DBHelper helper;

	public MyFavoriteDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 加入收藏，已收藏的条目被替换并排到最前；同时记入Const.G_FavoriteIds
	 */
	public void insertOrUpdate(String itemJson) {
		String pid = replace(TABLE_FAVORITE, itemJson);
		// A null pid means the JSON did not parse and nothing was written, so the in-memory set is
		// left unchanged.
		if (pid != null) {
			Const.G_FavoriteIds.put(pid, pid);
		}
	}

	/**
	 * 取消收藏，同时从Const.G_FavoriteIds中删除
	 */
	public void deleteByPid(String pid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete(TABLE_FAVORITE, "pid=?", new String[] { pid });
		} finally {
			// The handle is closed even if delete throws; in that case the exception propagates
			// and the in-memory removal below does not run.
			db.close();
		}
		Const.G_FavoriteIds.remove(pid);
	}

	/**
	 * @return 所有收藏的pid
	 */
	public Hashtable<String, String> selectAllId() {
		Hashtable<String, String> ids = new Hashtable<String, String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db.query(TABLE_FAVORITE, new String[] { "pid" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				// Key and value are both the pid, so the Hashtable serves as a set for fast
				// membership checks.
				ids.put(cursor.getString(0), cursor.getString(0));
			}
			cursor.close();
		} finally {
			db.close();
		}
		return ids;
	}

	/**
	 * @return 所有收藏，最新的在前
	 */
	public JSONArray selectAll() {
		return selectJson(TABLE_FAVORITE);
	}

	/**
	 * 记录播放历史，再次播放的条目排到最前
	 */
	public void insertHistory(String itemJson) {
		replace(TABLE_HISTORY, itemJson);
	}

	/**
	 * @return 所有播放历史，最近的在前
	 */
	public JSONArray selectAllHistory() {
		return selectJson(TABLE_HISTORY);
	}

	/**
	 * 按条目的pid插入或替换（替换的行得到新的_id，所以排到最前）
	 * @return 条目的pid，JSON无法解析时为null
	 */
	private String replace(String table, String itemJson) {
		String pid;
		try {
			// optString does not throw on a missing pid, so only malformed JSON reaches the catch.
			// Items lacking a pid are still stored, and because pid is UNIQUE they all share one
			// row.
			pid = new JSONObject(itemJson).optString("pid");
		} catch (JSONException e) {
			LogUtil.e(TAG, "条目格式错误：" + itemJson);
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("json", itemJson);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// AUTOINCREMENT makes each new _id larger than any id ever used, even by deleted rows,
			// so the newest-first order still holds after deletions and replacements.
			db.replace(table, null, values);
		} finally {
			db.close();
		}
		return pid;
	}

	private JSONArray selectJson(String table) {
		JSONArray array = new JSONArray();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Ordering by _id descending lists the latest write first; rows with ids 3, 5 and 9
			// come back as 9, 5, 3.
			Cursor cursor = db.query(table, new String[] { "json" }, null, null, null, null, "_id DESC");
			while (cursor.moveToNext()) {
				try {
					// A row whose stored text no longer parses is logged and skipped, so the array
					// can be shorter than the row count.
					array.put(new JSONObject(cursor.getString(0)));
				} catch (JSONException e) {
					LogUtil.e(TAG, "条目格式错误：" + cursor.getString(0));
				}
			}
			cursor.close();
		} finally {
			db.close();
		}
		return array;
	}

	/**
	 * Opens the database named by Const.G_DB_NAME at Const.G_DB_VERSION and creates both tables on
	 * first open.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, Const.G_DB_NAME, null, Const.G_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE constraint on pid is what makes the replace call act as an upsert.
			db.execSQL("CREATE TABLE " + TABLE_FAVORITE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT UNIQUE, json TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_HISTORY
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT UNIQUE, json TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
