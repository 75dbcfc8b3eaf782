/* Stand-in for the Bmob IM SDK: opens BmobDB's SQLite file and makes its four tables. */
package cn.bmob.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	private BmobDB bmobDB;
	private DBConfig.DbUpdateListener listener;

	DatabaseHelper(BmobDB bmobDB, Context context, String name, int version, DBConfig.DbUpdateListener listener) {
		super(context, name, null, version);
		this.bmobDB = bmobDB;
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		bmobDB.createChatTable(db);
		bmobDB.createInviteTable(db);
		bmobDB.createRecentTable(db);
		bmobDB.createFriendsTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (listener != null) {
			listener.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
