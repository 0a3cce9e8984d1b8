package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Small working replacement for the afinal library's FinalDb (no registry serves afinal):
 * it opens (creates) the named SQLite database and keeps it. The app calls nothing more.
 */
public class FinalDb {

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}
}
