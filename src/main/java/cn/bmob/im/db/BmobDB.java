/*
 * Wraps one SQLite database per database name and stores the chat client's local data in it: chat
 * messages, recent conversations, contacts with a blacklist flag, and friend invitations. Callers
 * get an instance through create or getInstance, which share a synchronized cache keyed by
 * database name, then call the query and update methods on it. Those methods all use the single
 * writable SQLiteDatabase opened in the constructor. A two-party conversation id is the two user
 * object ids joined by "&", in either order, so several methods match both orderings using the
 * current user's id from BmobUserManager.
 */
package cn.bmob.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.bean.BmobRecent;
import cn.bmob.im.util.BmobUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库操作封装
 */
public class BmobDB {

	/**
	 * Page size for queryMessages; each further page adds this many rows to the query's LIMIT.
	 */
	private final static int MSG_PAGER_NUM = 10;//一页获取的消息数量
	/**
	 * One instance per database name, filled by getOrCreate. Nothing in this class removes
	 * entries, so an instance lives as long as the class does.
	 */
	private static HashMap<String, BmobDB> instances = new HashMap<String, BmobDB>();
	/**
	 * Opened once in the constructor and shared by every query and update; many methods check
	 * isOpen before they touch it.
	 */
	private SQLiteDatabase database;

	/**
	 * A null config or a config without a context fails at once with a RuntimeException, before
	 * any database is opened.
	 */
	private BmobDB(DBConfig dbConfig){
		if(dbConfig==null)
			throw new RuntimeException("dbConfig is null");
		if(dbConfig.getContext() == null)
			throw new RuntimeException("android context is null");
		// Builds the helper from the application context, not the caller's context, so the cached
		// instance does not hold on to an Activity. The helper also gets this instance, name,
		// version and update listener from the config.
		DatabaseHelper helper = new DatabaseHelper(this, dbConfig.getContext().getApplicationContext(), dbConfig.getDbName(), dbConfig.getDbVersion(), dbConfig.getDbUpdateListener());
		database = helper.getWritableDatabase();
	}

	/**
	 * Synchronized, so two threads asking for the same name at the same moment get the same
	 * instance rather than opening the database twice. Later calls with the same name return the
	 * cached object and ignore the rest of their config.
	 */
	private static synchronized BmobDB getOrCreate(DBConfig dbConfig){
		BmobDB dbManager = instances.get(dbConfig.getDbName());
		if(dbManager == null){
			dbManager = new BmobDB(dbConfig);
			instances.put(dbConfig.getDbName(), dbManager);
		}
		return dbManager;
	}

	/**
	 * 判断最近会话表中是否存在指定用户和时间的记录
	 * @param targetId
	 * @param time
	 * @return boolean
	 */
	private boolean isRecentExist(String targetId, String time){
		// Matches on both the target id and the exact stored time string, so saveRecent can tell
		// an update to the same message apart from a newer one.
		boolean result = false;
		String sql = "tuid = ?  AND msgtime = ?";
		String[] sql_values = new String[] {targetId,time};
		Cursor cursor = database.query("recent", null, sql, sql_values, null, null, null);
		try {
			if(cursor.moveToFirst()){
				result = true;
			}
		} finally{
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * 判断联系人是否存在，true为存在
	 *
	 * @return boolean
	 */
	private boolean isContact(String objectId){
		// A contact is any friends row whose uid equals the object id; the blacklist flag is not
		// checked here.
		boolean result = false;
		Cursor cursor = database.query("friends", null, "uid=?", new String[]{objectId}, null, null, null);
		try {
			if(cursor.moveToFirst()){
				result = true;
			}
		} finally{
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * 判断当前会话表数据库是否有该用户
	 *
	 * @param targetId
	 * @return boolean
	 * @Title: hasRecent
	 */
	private boolean hasRecent(String targetId) {
		// True when any recent row exists for this target, whatever its time. saveRecent uses it
		// to choose between insert and update.
		boolean result = false;
		String sql = "tuid=?";
		String[] sql_values = new String[]{targetId};
		Cursor cursor = database.query("recent", null, sql, sql_values, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				result = true;
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * 创建聊天消息表
	 *
	 * @param db
	 */
	void createChatTable(SQLiteDatabase db) {
		// Conversation rows carry sender details (belongid, belongnick, belongaccount,
		// belongavatar) and the receiver toId. The pair conversationid plus msgtime is what the
		// other methods use to find a single message.
		db.execSQL("CREATE TABLE IF NOT EXISTS chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversationid INTEGER, belongaccount TEXT, belongnick TEXT, belongavatar TEXT, content TEXT NOT NULL, toId TEXT NOT NULL, belongid TEXT NOT NULL, isreaded INTEGER, status INTEGER, msgtype INTEGER, msgtime TEXT); ");
	}

	/**
	 * 创建好友邀请表
	 *
	 * @param db
	 */
	void createInviteTable(SQLiteDatabase db) {
		// Takes the target database as a parameter. The statement has no IF NOT EXISTS guard, so
		// it must run only while the table is absent.
		db.execSQL("CREATE TABLE tab_new_contacts (fromid TEXT, fromname TEXT, fromnick TEXT, avatar TEXT, fromtime TEXT, status INTEGER); ");
	}

	/**
	 * 创建最近会话表
	 *
	 * @param db
	 */
	void createRecentTable(SQLiteDatabase db) {
		// Holds at most the rows saveRecent keeps per target id (tuid); lastmessage is NOT NULL,
		// so a recent entry with a null message cannot be inserted.
		db.execSQL("CREATE TABLE IF NOT EXISTS recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, tuid TEXT, tusername TEXT, tnick TEXT, tavatar TEXT, lastmessage TEXT NOT NULL, msgtype INTEGER, msgtime TEXT); ");
	}

	/**
	 * 创建联系人表
	 *
	 * @param db
	 */
	void createFriendsTable(SQLiteDatabase db) {
		// Like the invite table, this has no IF NOT EXISTS guard. isblack holds "y" or "n" as
		// text, written by the save, addBlack and removeBlack methods.
		db.execSQL("CREATE TABLE friends (username TEXT, nick TEXT, avatar TEXT, isblack TEXT, uid TEXT);");
	}

	/**创建BmobDB对象
	 * @param context
	 * @return BmobDB
	 * @Title: create
	 */
	public static BmobDB create(Context context){
		// Builds a config from the context and keys the database by the logged-in user, so each
		// account gets its own file and cached instance.
		DBConfig dbConfig = new DBConfig();
		dbConfig.setContext(context);
		// When no user is logged in, or the id is empty, the name is left as DBConfig's default,
		// so all such calls share that one database.
		String uid = BmobUserManager.getInstance(context).getCurrentUserObjectId();
		if(uid!=null && !uid.equals("")){
			dbConfig.setDbName(uid);
		}
		return getInstance(dbConfig);
	}

	/**创建BmobDB对象
	 * @param context
	 * @param dbName 数据库名字
	 * @return BmobDB
	 * @Title: create
	 */
	public static BmobDB create(Context context,String dbName){
		// Same as the one-argument create, but the caller picks the database name, which is also
		// the cache key.
		DBConfig dbConfig = new DBConfig();
		dbConfig.setContext(context);
		dbConfig.setDbName(dbName);
		return getInstance(dbConfig);
	}

	/**
	 * Every public factory path ends here, so all instances pass through the synchronized cache.
	 */
	public static BmobDB getInstance(DBConfig dbConfig){
		return getOrCreate(dbConfig);
	}

	/**
	 * 添加黑名单
	 *
	 * @param username
	 * @Title: addBlack
	 */
	public void addBlack(String username) {
		// Marks by username, not uid; every friends row with that username is flagged, and no row
		// is added if none exists.
		ContentValues values = new ContentValues();
		values.put("isblack", "y");
		database.update("friends", values, "username = ? ", new String[]{username});
	}


	/**
	 * 批量添加黑名单
	 *
	 * @param users
	 */
	public void batchAddBlack(List<BmobChatUser> users) {
		// For each user whose objectId is already a contact, the row is flagged by username; users
		// who are not contacts are skipped, not inserted.
		int size = users.size();
		for (int i = 0; i < size; i++) {
			BmobChatUser user = users.get(i);
			if(isContact(user.getObjectId())){
				addBlack(user.getUsername());
			}
		}
	}

	/**
	 * 检查是否存在指定邀请
	 * @param fromid
	 * @param time
	 * @return boolean
	 * @Title: checkInviteExist
	 */
	public boolean checkInviteExist(String fromid, String time) {
		// An invitation counts as a duplicate only when both sender id and time string match, so
		// the same sender may have several invitations.
		boolean result = false;
		String sql = "fromid = ?  AND fromtime = ?";
		String[] sql_values = new String[]{fromid, time};
		Cursor cursor = database.query("tab_new_contacts", null, sql, sql_values, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				result = true;
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**检查指定的消息是否存在
	 * @param conversationId
	 * @param time
	 * @return boolean
	 * @Title: checkTargetMsgExist
	 */
	public boolean checkTargetMsgExist(String conversationId, String time) {
		// saveMessage calls this to decide between insert and update; the conversation id must be
		// in the same "a&b" order that was stored.
		boolean result = false;
		String sql = "conversationid = ?  AND msgtime = ? ";
		String[] sql_values = new String[]{conversationId, time};
		Cursor cursor = database.query("chat", null, sql, sql_values, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				result = true;
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}


	/**
	 * 清空数据库的所有缓存
	 *
	 * @Title: clearAllDbCache
	 */
	public void clearAllDbCache() {
		// Lists every user table, skipping SQLite's own sqlite_sequence. After this runs, the
		// other methods query tables that no longer exist until the tables are created again.
		String sql = "SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The table name comes from sqlite_master itself, so it is built straight into the
				// DROP statement.
				database.execSQL("DROP TABLE " + cursor.getString(0));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**删除所有的联系人
	 * @return void
	 * @Title: deleteAllContact
	 */
	public void deleteAllContact(){
		// Empties the friends table, including blacklisted rows, but keeps the table.
		if(database.isOpen()){
			database.delete("friends", null, null);
		}
	}


	/**
	 * 删除所有最近会话
	 *
	 * @Title: deleteAllRecent
	 */
	public void deleteAllRecent() {
		// Deletes every recent-conversation row without an isOpen check, unlike the contact
		// deletes.
		database.delete("recent", null, null);
	}


	/**
	 * 删除单个联系人
	 *
	 * @param uid
	 * @return void
	 * @Title: deleteContact
	 */
	public void deleteContact(String uid) {
		// Removes only rows whose uid matches; no row matching is not an error.
		if (database.isOpen()) {
			database.delete("friends", "uid = ?", new String[]{uid});
		}
	}


	/**
	 * 删除指定邀请信息
	 *
	 * @param fromid
	 * @param fromtime
	 * @Title: deleteInviteMsg
	 */
	public void deleteInviteMsg(String fromid, String fromtime) {
		// Deletes one invitation identified by sender id and time, the same key checkInviteExist
		// tests.
		if (database.isOpen()) {
			database.delete("tab_new_contacts", "fromid = ? AND fromtime = ? ", new String[]{fromid, fromtime});
		}
	}

	/**
	 * 删除与指定用户的所有聊天信息
	 *
	 * @param targetId
	 * @Title: deleteMessages
	 */
	public void deleteMessages(String targetId) {
		// Messages may be stored under either ordering of the two ids. With current user "u1" and
		// target "u2", rows for both "u1&u2" and "u2&u1" are deleted.
		String currentid = BmobUserManager.getInstance(null).getCurrentUserObjectId();
		String sql1 = "conversationid in(?,?)";
		String[] sql_values = new String[]{currentid + "&" + targetId, targetId + "&" + currentid};
		database.delete("chat", sql1, sql_values);
	}


	/**
	 * 删除单条会话
	 *
	 * @param targetId
	 * @return void
	 * @Title: deleteRecent
	 */
	public void deleteRecent(String targetId) {
		// Matches the target user id in the tuid column, as saveRecent stores it.
		database.delete("recent", "tuid = ?", new String[]{targetId});
	}


	/**
	 * 删除指定消息
	 *
	 * @param msg
	 * @Title: deleteTargetMsg
	 */
	public void deleteTargetMsg(BmobMsg msg) {
		// Uses the message's own conversation id and time as the key, so the BmobMsg must carry
		// the values that were saved.
		if (database.isOpen()) {
			String sql = "conversationid = ? AND msgtime = ? ";
			String[] sql_values = new String[]{msg.getConversationId(), msg.getMsgTime()};
			database.delete("chat", sql, sql_values);
		}
	}

	/**
	 * 查询所有联系人
	 *
	 * @Title: getAllContactList
	 */
	public List<BmobChatUser> getAllContactList() {
		// Returns every friends row, blacklisted or not. The list is empty, never null, when the
		// database is closed or the table has no rows.
		List<BmobChatUser> contacts = new ArrayList<BmobChatUser>();
		if (database.isOpen()) {
			String sql = "select * from friends";
			String[] selectionArgs = null;
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			String uid;
			String username;
			String avatar;
			String nick;
			// Columns are looked up by name on each row, so the column order in the table does not
			// matter.
			while (cursor.moveToNext()) {
				uid = cursor.getString(cursor.getColumnIndex("uid"));
				username = cursor.getString(cursor.getColumnIndex("username"));
				avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				nick = cursor.getString(cursor.getColumnIndex("nick"));
				BmobChatUser bmobChatUser = new BmobChatUser();
				bmobChatUser.setUsername(username);
				bmobChatUser.setNick(nick);
				bmobChatUser.setObjectId(uid);
				bmobChatUser.setAvatar(avatar);
				contacts.add(bmobChatUser);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return contacts;
		}
		return contacts;
	}

	/**
	 * 查询所有未读消息数
	 *
	 * @Title: getAllUnReadCount
	 */
	public int getAllUnReadCount() {
		// Counts chat rows with isreaded equal to 2 across all conversations; resetUnread sets
		// rows to 1, which drops them from this count. The count comes from the cursor size, so
		// every matching row is fetched.
		int unread = -1;
		String sql = "SELECT * from "
				+ " chat WHERE isreaded = " + 2;
		Cursor cursor = database.rawQuery(sql, null);
		try {
			unread = cursor.getCount();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return unread;
	}

	/**
	 * 查询黑名单用户
	 *
	 * @Title: getBlackList
	 */
	public List<BmobChatUser> getBlackList() {
		// Only rows with isblack exactly "y" are returned, the value addBlack writes.
		List<BmobChatUser> contacts = new ArrayList<BmobChatUser>();
		if (database.isOpen()) {
			String sql = "select * from friends WHERE isblack = ?";
			String[] selectionArgs = {"y"};
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			String uid;
			String username;
			String avatar;
			String nick;
			while (cursor.moveToNext()) {
				uid = cursor.getString(cursor.getColumnIndex("uid"));
				username = cursor.getString(cursor.getColumnIndex("username"));
				avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				nick = cursor.getString(cursor.getColumnIndex("nick"));
				BmobChatUser bmobChatUser = new BmobChatUser();
				bmobChatUser.setUsername(username);
				bmobChatUser.setNick(nick);
				bmobChatUser.setObjectId(uid);
				bmobChatUser.setAvatar(avatar);
				contacts.add(bmobChatUser);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return contacts;
		}
		return contacts;
	}

	/**
	 * 查询非黑名单的联系人
	 *
	 * @Title: getContactList
	 */
	public List<BmobChatUser> getContactList() {
		// Only rows with isblack exactly "n" are returned; the save methods always start a contact
		// as "n".
		List<BmobChatUser> contacts = new ArrayList<BmobChatUser>();
		if (database.isOpen()) {
			String sql = "select * from friends WHERE isblack = ?";
			String[] selectionArgs = {"n"};
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			String uid;
			String username;
			String avatar;
			String nick;
			while (cursor.moveToNext()) {
				uid = cursor.getString(cursor.getColumnIndex("uid"));
				username = cursor.getString(cursor.getColumnIndex("username"));
				avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				nick = cursor.getString(cursor.getColumnIndex("nick"));
				BmobChatUser bmobChatUser = new BmobChatUser();
				bmobChatUser.setUsername(username);
				bmobChatUser.setNick(nick);
				bmobChatUser.setObjectId(uid);
				bmobChatUser.setAvatar(avatar);
				contacts.add(bmobChatUser);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return contacts;
		}
		return contacts;
	}

	/**
	 * 查询除去黑名单用户列表
	 *
	 * @param users
	 * @param blackList
	 * @return List<BmobChatUser>
	 */
	public List<BmobChatUser> getContactsWithoutBlack(List<BmobChatUser> users, List<BmobChatUser> blackList) {
		// An in-memory filter that does not touch the database. Each user's objectId is tested
		// against the keys of the map built from blackList, and users keep their input order.
		List<BmobChatUser> list = new ArrayList<BmobChatUser>();
		Map<String, BmobChatUser> blackMaps = BmobUtils.list2map(blackList);
		int size = users.size();
		for (int i = 0; i < size; i++) {
			if (!blackMaps.containsKey(users.get(i).getObjectId())) {
				list.add(users.get(i));
			}
		}
		return list;
	}


	/**查询指定消息
	 * @param conversation_id
	 * @param msgTime
	 * @return BmobMsg
	 * @Title: getMessage
	 */
	public BmobMsg getMessage(String conversation_id, String msgTime) {
		// The result is never null: when no row matches, or the database is null, an empty BmobMsg
		// from the no-argument constructor is returned.
		BmobMsg msg = new BmobMsg();
		if (database != null) {
			String sql = "conversationid = ?  AND msgtime = ?";
			String[] sql_values = new String[]{conversation_id, msgTime};
			Cursor cursor = database.query("chat", null, sql, sql_values, null, null, null);
			// Only the first matching row is read, even if several rows share the conversation id
			// and time.
			if (cursor.moveToFirst()) {
				String conversationid = cursor.getString(cursor.getColumnIndex("conversationid"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String senderid = cursor.getString(cursor.getColumnIndex("belongid"));
				String senderavatar = cursor.getString(cursor.getColumnIndex("belongavatar"));
				String sendername = cursor.getString(cursor.getColumnIndex("belongnick"));
				String senderusername = cursor.getString(cursor.getColumnIndex("belongaccount"));
				int isreaded = cursor.getInt(cursor.getColumnIndex("isreaded"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int type = cursor.getInt(cursor.getColumnIndex("msgtype"));
				String toid = cursor.getString(cursor.getColumnIndex("toId"));
				String time = cursor.getString(cursor.getColumnIndex("msgtime"));
				msg = new BmobMsg("", conversationid, content, toid, senderid, senderusername, senderavatar, sendername, time,
						type, isreaded, status);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return msg;
	}


	/**
	 * 查询指定会话的所有未读消息数
	 *
	 * @param targetId
	 * @return int
	 * @Title: getUnreadCount
	 */
	public int getUnreadCount(String targetId) {
		// Counts unread rows (isreaded 2) under both orderings of the conversation id. With
		// current "u1" and target "u2" it matches "u1&u2" and "u2&u1".
		String currentid = BmobUserManager.getInstance(null).getCurrentUserObjectId();
		int unread = -1;
		String conversationid = currentid + "&" + targetId;
		String sql = "SELECT * from"
				+ " chat WHERE conversationid IN ( ? , ? ) AND isreaded = " + 2;
		// The first placeholder is the current-first order built above and the second is the
		// target-first order.
		Cursor cursor = database.rawQuery(sql, new String[]{conversationid, targetId + "&" + currentid});
		unread = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return unread;
	}


	/**
	 * 查看是否有新邀请
	 *
	 * @return boolean
	 * @Title: hasNewInvite
	 */
	public boolean hasNewInvite() {
		// An invitation counts as new while its status is 2; updateAgreeMessage sets status to 1,
		// after which it no longer counts. A closed database reports false.
		boolean hasNewInvite = false;
		if (database.isOpen()) {
			int number = 0;
			String sql = "SELECT * from"
					+ " tab_new_contacts WHERE status = " + 2;
			Cursor cursor = database.rawQuery(sql, null);
			try {
				number = cursor.getCount();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (number > 0) {
				hasNewInvite = true;
			}
		}
		return hasNewInvite;
	}

	/**
	 * 查看数据库是否有未读消息
	 *
	 * @Title: hasUnReadMsg
	 * @return boolean
	 */
	public boolean hasUnReadMsg() {
		// Same test as getAllUnReadCount, reduced to whether the count is above zero.
		boolean hasUnRead = false;
		int number = 0;
		String sql = "SELECT * from "
				+ "chat WHERE isreaded = " + 2;
		Cursor cursor = database.rawQuery(sql, null);
		try {
			number = cursor.getCount();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (number > 0) {
			hasUnRead = true;
		}
		return hasUnRead;
	}

	/**
	 * 判断该用户是否为黑名单
	 *
	 * @param uid
	 * @return boolean
	 * @Title: isBlackUser
	 */
	public boolean isBlackUser(String uid) {
		// Reads only the isblack column of the first row with this uid.
		String[] columns = new String[]{"isblack"};
		Cursor cursor = database.query("friends", columns, "uid = ? ", new String[]{uid}, null, null, null);
		// The default covers a uid with no friends row, so an unknown user is reported as not
		// blacklisted.
		String result = "n";
		try {
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("isblack"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Any stored value other than "n" counts as blacklisted, not only "y".
		if (result.equals("n")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 查询所有的好友请求
	 *
	 * @return List<BmobInvitation>
	 */
	public List<BmobInvitation> queryBmobInviteList() {
		// Returns every invitation, newest time first, or an empty list when the database is
		// closed.
		List<BmobInvitation> invites = new ArrayList<BmobInvitation>();
		BmobInvitation invite = null;
		if (database.isOpen()) {
			// Orders by the fromtime column, which is declared TEXT, while the loop below reads it
			// back as a long.
			String sql = "select * from tab_new_contacts order by fromtime desc";
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String fromid = cursor.getString(cursor.getColumnIndex("fromid"));
				String fromname = cursor.getString(cursor.getColumnIndex("fromname"));
				String fromnick = cursor.getString(cursor.getColumnIndex("fromnick"));
				String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				// The time is stored from getTime in saveInviteMessage and is read back here as a
				// number.
				long time = cursor.getLong(cursor.getColumnIndex("fromtime"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				invite = new BmobInvitation(fromid, fromname, avatar, fromnick, time, status);
				invites.add(invite);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return invites;
		}
		return invites;
	}

	/**
	 * 查询指定会话的所有消息数量
	 *
	 * @param targetId
	 * @return int
	 * @Title: queryChatTotalCount
	 */
	public int queryChatTotalCount(String targetId) {
		// Counts all messages of the conversation, read or not, under both id orderings, as
		// getUnreadCount does.
		int count = -1;
		String currentid = BmobUserManager.getInstance(null).getCurrentUserObjectId();
		String cid = currentid + "&" + targetId;
		String sql = "SELECT * from"
				+ " chat WHERE conversationid IN ( ? , ? )";
		Cursor cursor = database.rawQuery(sql, new String[]{cid, targetId + "&" + currentid});
		count = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return count;
	}

	/**
	 * 查询指定会话的消息记录 ,每次查询[MSG_PAGER_NUM]条
	 *
	 * @param targetId
	 * @param page
	 * @return List<BmobMsg>
	 * @Title: queryMessages
	 */
	public List<BmobMsg> queryMessages(String targetId, int page) {

		// The current user's id forms both orderings of the conversation id used in the query.
		String currentid = BmobUserManager.getInstance(null).getCurrentUserObjectId();

		List<BmobMsg> msgList = new LinkedList<BmobMsg>();
		// Pages add up rather than offset: page 0 loads the newest 10 rows, and page 2 loads the
		// newest 30, which include the first two pages again.
		int limit = (page + 1) * MSG_PAGER_NUM;//查询的数量
		if (database != null) {
			String conversationid = currentid + "&" + targetId;
			String sql = "SELECT * from"
					+ " chat WHERE conversationid IN ( ? , ? )"
					+ "  ORDER BY _id DESC LIMIT " + limit;
			Cursor cursor = database.rawQuery(sql, new String[]{conversationid, targetId + "&" + currentid});
			while (cursor.moveToNext()) {
				String conversationid1 = cursor.getString(cursor.getColumnIndex("conversationid"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String senderid = cursor.getString(cursor.getColumnIndex("belongid"));
				String senderavatar = cursor.getString(cursor.getColumnIndex("belongavatar"));
				String sendername = cursor.getString(cursor.getColumnIndex("belongnick"));
				String senderusername = cursor.getString(cursor.getColumnIndex("belongaccount"));
				int isreaded = cursor.getInt(cursor.getColumnIndex("isreaded"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int type = cursor.getInt(cursor.getColumnIndex("msgtype"));
				String toid = cursor.getString(cursor.getColumnIndex("toId"));
				String time = cursor.getString(cursor.getColumnIndex("msgtime"));
				BmobMsg msg = new BmobMsg("", conversationid1, content, toid, senderid, senderusername, senderavatar, sendername, time,
						type, isreaded, status);
				msgList.add(msg);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			//这里需要做一个倒序
			Collections.reverse(msgList);
			return msgList;
		}
		return msgList;
	}


	/**
	 * 查询所有最近会话
	 *
	 * @return List<BmobRecent>
	 * @Title: queryRecents
	 */
	public List<BmobRecent> queryRecents() {
		// Reads every recent row. The final order comes from Collections.sort on BmobRecent's own
		// ordering, not from the SQL ORDER BY.
		List<BmobRecent> recentList = new ArrayList<BmobRecent>();
		String sql = "SELECT * from"
				+ " recent ORDER BY msgtime";
		Cursor cursor = database.rawQuery(sql, null);
		BmobRecent recent = null;
		while (cursor.moveToNext()) {
			String tuid = cursor.getString(cursor.getColumnIndex("tuid"));
			String tnick = cursor.getString(cursor.getColumnIndex("tnick"));
			String tusername = cursor.getString(cursor.getColumnIndex("tusername"));
			String tavatar = cursor.getString(cursor.getColumnIndex("tavatar"));
			// msgtime is declared TEXT but read here as a long, matching the numeric time that
			// saveRecent stores.
			long times = cursor.getLong(cursor.getColumnIndex("msgtime"));
			String msg = cursor.getString(cursor.getColumnIndex("lastmessage"));
			int type = cursor.getInt(cursor.getColumnIndex("msgtype"));
			recent = new BmobRecent(tuid, tusername, tnick, tavatar, msg, times, type);
			recentList.add(recent);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Sorts in place with the natural ordering of BmobRecent, which overrides the SQL ordering
		// above.
		Collections.sort(recentList);
		return recentList;
	}


	/**
	 * 移出黑名单
	 *
	 * @param username
	 * @Title: removeBlack
	 */
	public void removeBlack(String username) {
		// Mirrors addBlack: matches on username and writes "n", so the user shows up again in
		// getContactList.
		ContentValues values = new ContentValues();
		values.put("isblack", "n");
		String where = "username = ? ";
		String[] whereArgs = {username};
		database.update("friends", values, where, whereArgs);
	}


	/**
	 * 重设所有未读消息
	 *
	 * @param targetId
	 * @Title: resetUnread
	 */
	public void resetUnread(String targetId) {
		// Sets isreaded to 1 on every message of the conversation, in both id orderings. This
		// moves them out of the isreaded 2 counts used by the unread queries.
		String currentid = BmobUserManager.getInstance(null).getCurrentUserObjectId();
		String sql1 = "conversationid in( ?, ? )";
		String[] where = new String[]{currentid + "&" + targetId, targetId + "&" + currentid};
		ContentValues values = new ContentValues();
		values.put("isreaded", 1);
		database.update("chat", values, sql1, where);
	}


	/**
	 * 保存联系人
	 *
	 * @param user
	 * @Title: saveContact
	 */
	public void saveContact(BmobChatUser user) {
		// Always inserts a new row without checking for an existing uid, so calling it twice for
		// one user leaves two rows; saveOrCheckContactList does the insert-or-update check.
		ContentValues values = new ContentValues();
		values.put("uid", user.getObjectId());
		values.put("username", user.getUsername());
		values.put("avatar", user.getAvatar());
		values.put("nick", user.getNick());
		values.put("isblack", "n");
		if (database.isOpen()) {
			database.insert("friends", null, values);
		}
	}

	/**
	 * 保存联系人
	 *
	 * @param invite
	 * @return void
	 * @Title: saveContact
	 */
	public void saveContact(BmobInvitation invite) {
		// Builds a contact from an invitation: the sender id becomes uid and the sender name
		// becomes username. Like the other overload, it always inserts and starts as not
		// blacklisted.
		ContentValues values = new ContentValues();
		values.put("uid", invite.getFromid());
		values.put("username", invite.getFromname());
		values.put("avatar", invite.getAvatar());
		values.put("nick", invite.getNick());
		values.put("isblack", "n");
		if (database.isOpen()) {
			database.insert("friends", null, values);
		}
	}


	/**
	 * 保存邀请记录
	 *
	 * @param msg
	 * @Title: saveInviteMessage
	 */
	public synchronized Integer saveInviteMessage(BmobInvitation msg) {
		// Synchronized so the insert and the last_insert_rowid query that follows run together for
		// callers of this method. Returns -1 when the database is closed.
		Integer id = -1;
		if (database.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("fromid", msg.getFromid());
			values.put("fromname", msg.getFromname());
			values.put("avatar", msg.getAvatar());
			values.put("fromnick", msg.getNick());
			values.put("fromtime", msg.getTime());
			values.put("status", msg.getStatus());
			database.insert("tab_new_contacts", null, values);
			// Returns the rowid of the insert just made on this connection; tab_new_contacts has
			// no declared key, so this is SQLite's implicit rowid.
			String sql = "select last_insert_rowid() from tab_new_contacts";
			Cursor cursor1 = database.rawQuery(sql, null);
			if (cursor1.moveToFirst()) {
				id = cursor1.getInt(0);
			}
			if (cursor1 != null && !cursor1.isClosed()) {
				cursor1.close();
			}
			return id;
		}
		return id;
	}

	/**
	 * 保存聊天消息
	 *
	 * @param msg
	 * @Title: saveMessage
	 */
	public int saveMessage(BmobMsg msg) {
		// Returns -1 when the database is closed, otherwise the id of the saved row.
		int id = -1;
		if (database.isOpen()) {
			// These three fields are written on both paths; for an existing message they are the
			// only fields changed.
			ContentValues values = new ContentValues();
			values.put("content", msg.getContent());
			values.put("status", msg.getStatus());
			values.put("belongavatar", msg.getBelongAvatar());
			// New message (no row with this conversation id and time): every column is inserted.
			// Existing message: only content, status and sender avatar are updated.
			if (!checkTargetMsgExist(msg.getConversationId(), msg.getMsgTime())) {
				values.put("conversationid", msg.getConversationId());
				values.put("msgtime", msg.getMsgTime());
				values.put("isreaded", msg.getIsReaded());
				values.put("msgtype", msg.getMsgType());
				values.put("belongid", msg.getBelongId());
				values.put("belongnick", msg.getBelongNick());
				values.put("belongaccount", msg.getBelongUsername());
				values.put("toId", msg.getToId());
				database.insert("chat", null, values);
			} else {
				String sql = "conversationid = ?  AND msgtime = ? ";
				String[] sql_values = new String[]{msg.getConversationId(), msg.getMsgTime()};
				database.update("chat", values, sql, sql_values);
				// last_insert_rowid changes only on insert, so the updated row's id is read here.
				Cursor cursor = database.rawQuery("select _id from chat where " + sql, sql_values);
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
				}
				cursor.close();
				return id;
			}
			// last_insert_rowid is per connection, so it holds the id of the row just inserted.
			String sql1 = "select last_insert_rowid() from chat";
			Cursor cursor1 = database.rawQuery(sql1, null);
			if (cursor1.moveToFirst()) {
				id = cursor1.getInt(0);
			}
			if (cursor1 != null && !cursor1.isClosed()) {
				cursor1.close();
			}
			return id;
		}
		return id;
	}

	/**
	 * 检测数据表中是否有数据，如果有则更新，如果没有则保存
	 *
	 * @param lists
	 */
	public void saveOrCheckContactList(List<BmobChatUser> lists) {
		// Upserts each user by objectId and resets isblack to "n" on both paths, so an update also
		// clears a blacklist flag.
		if (database.isOpen()) {
			for (BmobChatUser user : lists) {
				ContentValues values = new ContentValues();
				values.put("nick", user.getNick());
				values.put("username", user.getUsername());
				values.put("avatar", user.getAvatar());
				values.put("isblack", "n");
				// Existing contact: nick, username, avatar and flag are updated by uid, and uid
				// itself is not rewritten.
				if (isContact(user.getObjectId())) {
					//已存在则更新
					String where = "uid = ? ";
					String[] whereArgs = {user.getObjectId()};
					database.update("friends", values, where, whereArgs);
				} else {//不存在
					// uid is added only for the insert, since the update path keys on it instead.
					values.put("uid", user.getObjectId());
					database.insert("friends", null, values);
				}
			}
		}
	}


	/**
	 * 保存会话
	 *
	 * @param recent
	 * @Title: saveRecent
	 */
	public void saveRecent(BmobRecent recent) {
		// Keeps one row per target id (tuid) and does nothing when the database is closed.
		if (database.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("tavatar", recent.getAvatar());
			values.put("tnick", recent.getNick());
			// First conversation with this target: every column is inserted.
			if (!hasRecent(recent.getTargetid())) {
				values.put("tuid", recent.getTargetid());
				values.put("tusername", recent.getUserName());
				values.put("msgtime", recent.getTime());
				values.put("lastmessage", recent.getMessage());
				values.put("msgtype", recent.getType());
				database.insert("recent", null, values);
			} else {
				values.put("lastmessage", recent.getMessage());
				// Same target and same time string: only avatar, nick and last message change, on
				// the row whose stored time matches the time given as a string.
				if (isRecentExist(recent.getTargetid(), String.valueOf(recent.getTime()))) {
					String sql = "tuid = ?  AND  msgtime = ?";
					String[] sql_values = new String[]{recent.getTargetid(), String.valueOf(recent.getTime())};
					database.update("recent", values, sql, sql_values);
				} else {
					// Newer message for a known target: time and type are overwritten on every row
					// with this tuid, along with avatar, nick and message.
					values.put("msgtime", recent.getTime());
					values.put("msgtype", recent.getType());
					String where = "tuid = ?";
					String[] whereArgs = {recent.getTargetid()};
					database.update("recent", values, where, whereArgs);
				}
			}
		}
	}


	/**
	 * 更新同意的记录
	 *
	 * @param fromname
	 * @Title: updateAgreeMessage
	 */
	public void updateAgreeMessage(String fromname) {
		// Sets status to 1 on every invitation from this sender name, which takes them out of
		// hasNewInvite's status-2 count.
		if (database.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("status", 1);
			String sql = "fromname = ?";
			String[] whereArgs = {fromname};
			database.update("tab_new_contacts", values, sql, whereArgs);
		}
	}


	/**更新指定聊天消息的内容
	 * @param msgStr
	 * @param localChat
	 * @return void
	 * @Title: updateContentForTargetMsg
	 */
	public void updateContentForTargetMsg(String msgStr, BmobMsg localChat) {
		// The row is found by the conversation id and time held in localChat.
		String sql = "conversationid = ?  AND msgtime = ? ";
		String[] sql_values = new String[]{localChat.getConversationId(), localChat.getMsgTime()};
		ContentValues values = new ContentValues();
		// Prepends msgStr to the content held in localChat, not to what is currently stored. With
		// msgStr "a" and content "b", the stored content becomes "a&b".
		values.put("content", msgStr + "&" + localChat.getContent());
		database.update("chat", values, sql, sql_values);
	}

	/**
	 * 更新聊天的状态
	 *
	 * @param status
	 * @param conversationId
	 * @param msgTime
	 * @return void
	 * @Title: updateTargetMsgStatus
	 */
	public void updateTargetMsgStatus(int status, String conversationId, String msgTime) {
		// Changes only the status column of the message with this conversation id and time; no row
		// matching leaves the table unchanged.
		String sql = "conversationid = ?  AND msgtime = ? ";
		String[] sql_values = new String[]{conversationId, msgTime};
		ContentValues values = new ContentValues();
		values.put("status", status);
		database.update("chat", values, sql, sql_values);
	}
}
