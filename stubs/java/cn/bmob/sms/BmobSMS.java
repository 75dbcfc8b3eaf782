/* Stand-in for the Bmob SDK and its cloud: the SMS gateway. Each message is kept in SENT (readable by
 * tests and tools) and answered with its id on the main thread. */
package cn.bmob.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.sms.listener.RequestSMSCodeListener;

import java.util.ArrayList;
import java.util.List;

public class BmobSMS {
	/** One sent message. */
	public static class Message {
		public final int id;
		public final String mobile;
		public final String text;
		public final String sendTime;

		Message(int id, String mobile, String text, String sendTime) {
			this.id = id;
			this.mobile = mobile;
			this.text = text;
			this.sendTime = sendTime;
		}
	}

	/** Every message sent in this process, oldest first. */
	public static final List<Message> SENT = new ArrayList<Message>();

	public static void initialize(Context c, String appId) {
	}

	public static void requestSMS(Context c, String mobile, String text, String sendTime, final RequestSMSCodeListener l) {
		final Message m;
		synchronized (SENT) {
			m = new Message(SENT.size() + 1, mobile, text, sendTime);
			SENT.add(m);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.done(m.id, null);
			}
		});
	}
}
