/*
 * Robolectric tests of the local chat database class, each run after signing up a fresh user. They
 * cover message storage and paging, unread counts, recent-conversation upserts, contacts and
 * blacklist, invitations, dropping all tables, and a short usage example. Conversation ids are
 * built as sender id, "&", receiver id. A message is looked up by conversation id plus its time
 * string.
 */
package cn.bmob.im.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.bean.BmobRecent;
import cn.bmob.v3.listener.SaveListener;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BmobDBTest {

	private Context context;
	private String me;
	private BmobDB db;

	@Before
	public void logIn() {
		context = RuntimeEnvironment.getApplication();
		// A name built from the clock, so each run signs up a new user that does not clash with
		// earlier ones.
		String name = "1" + System.nanoTime();
		BmobChatUser user = new BmobChatUser();
		user.setUsername(name);
		user.setMobilePhoneNumber(name);
		user.setPassword("123456");
		user.signUp(context, new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
			}
		});
		// Drains tasks queued on the main looper so the sign-up's posted work runs before the
		// current user id is read.
		shadowOf(Looper.getMainLooper()).idle();
		me = BmobUserManager.getInstance(context).getCurrentUserObjectId();
		assertNotNull(me);
		// Created after sign-up, since the database is tied to the current user.
		db = BmobDB.create(context);
	}

	private BmobMsg msg(String from, String to, String content, int time, int readed) {
		// Builds a message whose conversation id is from&to and whose time is the given number as
		// a string. The tests count readed 2 as unread.
		return new BmobMsg("", from + "&" + to, content, to, from, from, null, from, String.valueOf(time), 1, readed, 1);
	}

	private BmobChatUser user(String id, String name) {
		BmobChatUser user = new BmobChatUser();
		user.setObjectId(id);
		user.setUsername(name);
		user.setNick(name + "nick");
		return user;
	}

	@Test
	public void messages() {
		// 12 messages, even ones from the peer and odd ones from me; the first four are unread (2 per id order)
		int firstId = 0;
		for (int i = 0; i < 12; i++) {
			// Even i goes from peer to me and odd i from me to peer. Times run 1000 to 1011, and
			// only i 0 to 3 get readed 2.
			int id = db.saveMessage(i % 2 == 0 ? msg("p", me, "m" + i, 1000 + i, i < 4 ? 2 : 1) : msg(me, "p", "m" + i, 1000 + i, i < 4 ? 2 : 1));
			firstId = i == 0 ? id : firstId;
		}
		// Saving the same conversation id and time again updates the first row and returns its id
		// instead of adding a row, so the count stays at 12.
		assertEquals(firstId, db.saveMessage(msg("p", me, "m0 again", 1000, 2)));
		assertEquals(12, db.queryChatTotalCount("p"));
		assertEquals("m0 again", db.getMessage("p&" + me, "1000").getContent());

		// Page 0 holds the newest 10 of 12 in time order, m2 to m11. Page 1 returns all 12, so
		// each page widens the window back from the newest rather than taking the next slice.
		List<BmobMsg> page = db.queryMessages("p", 0);
		assertEquals(10, page.size());
		assertEquals("m2", page.get(0).getContent());
		assertEquals("m11", page.get(9).getContent());
		assertEquals(12, db.queryMessages("p", 1).size());

		// Unread counts both directions: m0 and m2 from the peer, m1 and m3 from me.
		assertEquals(4, db.getUnreadCount("p"));
		assertEquals(4, db.getAllUnReadCount());
		db.resetUnread("p");
		assertEquals(0, db.getUnreadCount("p"));
		assertFalse(db.hasUnReadMsg());

		// Targets m1, sent by me at time 1001, by its conversation id and time.
		db.updateTargetMsgStatus(3, me + "&p", "1001");
		// The new content joins the given text and the passed message's content with "&", so "a"
		// and "b" give "a&b".
		db.updateContentForTargetMsg("a", msg(me, "p", "b", 1001, 1));
		BmobMsg m = db.getMessage(me + "&p", "1001");
		assertEquals(3, m.getStatus());
		assertEquals("a&b", m.getContent());

		db.deleteTargetMsg(m);
		// Deleting one message leaves 11. deleteMessages then clears the conversation with "p" in
		// both directions.
		assertEquals(11, db.queryChatTotalCount("p"));
		db.deleteMessages("p");
		assertEquals(0, db.queryChatTotalCount("p"));
	}

	@Test
	public void recents() {
		db.saveRecent(new BmobRecent("r1", "u1", "n1", null, "hi", 100L, 1));
		db.saveRecent(new BmobRecent("r2", "u2", "n2", null, "yo", 200L, 1));
		// Saving a target id again replaces its row, so r1 ends with "hi again" at 300 and r2 with
		// "yo!" at the same time of 200.
		db.saveRecent(new BmobRecent("r1", "u1", "n1", null, "hi again", 300L, 1));
		db.saveRecent(new BmobRecent("r2", "u2", "n2", null, "yo!", 200L, 1));
		List<BmobRecent> list = db.queryRecents();
		assertEquals(2, list.size());
		// Recents come newest first: r1 at 300 before r2 at 200.
		assertEquals("r1", list.get(0).getTargetid());
		assertEquals("hi again", list.get(0).getMessage());
		assertEquals(300L, list.get(0).getTime());
		assertEquals("yo!", list.get(1).getMessage());
		db.deleteRecent("r1");
		assertEquals("r2", db.queryRecents().get(0).getTargetid());
		db.deleteAllRecent();
		assertTrue(db.queryRecents().isEmpty());
	}

	@Test
	public void contactsAndBlacklist() {
		db.saveContact(user("c1", "a"));
		db.saveOrCheckContactList(Arrays.asList(user("c1", "a"), user("c2", "b")));
		// c1 was already stored and is not duplicated, so two contacts remain.
		assertEquals(2, db.getAllContactList().size());
		// Blacklisting is by username, so "a" marks contact c1.
		db.addBlack("a");
		assertTrue(db.isBlackUser("c1"));
		assertEquals("c1", db.getBlackList().get(0).getObjectId());
		List<BmobChatUser> rest = db.getContactsWithoutBlack(db.getAllContactList(), db.getBlackList());
		assertEquals("c2", rest.get(0).getObjectId());
		// getContactList matches the hand-filtered list in size, so it leaves out blacklisted
		// contacts.
		assertEquals(rest.size(), db.getContactList().size());
		db.removeBlack("a");
		assertFalse(db.isBlackUser("c1"));
		db.batchAddBlack(Arrays.asList(user("c2", "b"), user("c9", "z")));
		// c2, a stored contact, is blacklisted with its nick. c9 is not a contact and adds
		// nothing, so the list has one entry.
		assertEquals(1, db.getBlackList().size());
		assertEquals("bnick", db.getBlackList().get(0).getNick());
		db.deleteContact("c1");
		assertEquals(1, db.getAllContactList().size());
		db.deleteAllContact();
		assertTrue(db.getAllContactList().isEmpty());
	}

	@Test
	public void invitations() {
		BmobInvitation invite = new BmobInvitation("f1", "fname", null, "nick", 500L, 2);
		assertTrue(db.saveInviteMessage(invite) > 0);
		db.saveInviteMessage(new BmobInvitation("f2", "gname", null, "nick2", 600L, 1));
		assertTrue(db.checkInviteExist("f1", "500"));
		// Invites match on both sender id and time string, so f1 at 600 is not found.
		assertFalse(db.checkInviteExist("f1", "600"));
		// The invite from f1 counts as new until updateAgreeMessage is called for its username,
		// and f2's does not.
		assertTrue(db.hasNewInvite());
		// Invites are listed newest first, so f2 at 600 comes first.
		assertEquals(600L, db.queryBmobInviteList().get(0).getTime());
		db.updateAgreeMessage("fname");
		assertFalse(db.hasNewInvite());
		// An invitation can be saved as a contact, and its username becomes the contact's.
		db.saveContact(invite);
		assertEquals("fname", db.getContactList().get(0).getUsername());
		db.deleteInviteMsg("f1", "500");
		assertFalse(db.checkInviteExist("f1", "500"));
		assertEquals(1, db.queryBmobInviteList().size());
	}

	@Test
	public void clearAllDbCache() {
		// A separately named database, so dropping its tables leaves the one the other tests use
		// untouched.
		BmobDB own = BmobDB.create(context, "clear" + System.nanoTime());
		own.saveContact(user("c1", "a"));
		own.clearAllDbCache();
		try {
			own.getAllContactList();
			// Reached only if the contacts table survived. The expected SQLiteException skips it
			// and the test passes.
			fail("friends table still there");
		} catch (SQLiteException expected) {
		}
	}

	@Test
	public void readmeExample() {
		// the code of /work/notes/README-BmobDB-example.md, as written
		// A logged-in user (BmobUser.getCurrentUser not null) gets a local database of its own.
		BmobDB db = BmobDB.create(context);
		String me = BmobUserManager.getInstance(context).getCurrentUserObjectId();
		String doctorId = "doctor01";
		// A message from the doctor: conversation id = sender id + "&" + receiver id,
		// time = milliseconds as a string, isReaded 2 = unread.
		BmobMsg msg = new BmobMsg("", doctorId + "&" + me, "您好，今天感觉怎么样？", me, doctorId,
				"13800000000", null, "王医生", String.valueOf(System.currentTimeMillis()), 1, 2, 1);
		// Stores one unread message from the doctor id to the current user.
		db.saveMessage(msg);
		List<BmobMsg> page = db.queryMessages(doctorId, 0); // newest 10, oldest first
		int unread = db.getUnreadCount(doctorId);           // 1 (either id order counts)
		db.resetUnread(doctorId);                           // now 0
		assertEquals(1, page.size());
		assertEquals(1, unread);
		assertEquals(0, db.getUnreadCount(doctorId));
	}
}
