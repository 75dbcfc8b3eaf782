/* Stand-in for the Bmob SDK's pay service and its gateway: it makes an order and answers unpaid. */
package c.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BP {
	/** Test hook: only test code may set this, to make the gateway report orders as paid. The app never sets it. */
	public static boolean paidForTests;
	/** Order id to status: "SUCCESS" when paid, "NOTPAY" otherwise. */
	private static final Map<String, String> orders = new HashMap<String, String>();

	public static void init(Context c, String appId) {
	}

	public static void pay(Context c, String title, String body, double money, boolean alipay, final PListener l) {
		final String orderId = UUID.randomUUID().toString().replace("-", "");
		final boolean paid = paidForTests;
		synchronized (orders) {
			orders.put(orderId, paid ? "SUCCESS" : "NOTPAY");
		}
		post(new Runnable() {
			public void run() {
				l.orderId(orderId);
				if (paid) l.succeed();
				else l.fail(-3, "未支付");
			}
		});
	}

	public static void query(Context c, String orderId, final QListener l) {
		final String status;
		synchronized (orders) {
			status = orders.get(orderId);
		}
		post(new Runnable() {
			public void run() {
				if (status != null) l.succeed(status);
				else l.fail(404, "order not found");
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
