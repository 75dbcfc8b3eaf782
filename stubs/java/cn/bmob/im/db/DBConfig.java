/* Stand-in for the Bmob IM SDK: the settings BmobDB opens its local database with. */
package cn.bmob.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBConfig {

	/** Called from DatabaseHelper.onUpgrade when the version grows. */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private Context context;
	private String dbName = "bmobchat.db";
	private int dbVersion = 1;
	private DbUpdateListener dbUpdateListener;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public DbUpdateListener getDbUpdateListener() {
		return dbUpdateListener;
	}

	public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
		this.dbUpdateListener = dbUpdateListener;
	}
}
