/* Stand-in for the Bmob SDK and its cloud: answer of a count, on the main thread. */
package cn.bmob.v3.listener;

public abstract class CountListener {
	public abstract void onSuccess(int count);

	public abstract void onFailure(int code, String msg);
}
