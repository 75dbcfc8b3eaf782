/* Stand-in for the Bmob SDK's pay service: answer of an order status query, on the main thread. */
package c.b;

public interface QListener {
	void succeed(String status);

	void fail(int code, String reason);
}
