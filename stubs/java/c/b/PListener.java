/* Stand-in for the Bmob SDK's pay service: answers of a payment, on the main thread. */
package c.b;

public interface PListener {
	void succeed();

	void fail(int code, String reason);

	void unknow();

	void orderId(String orderId);
}
