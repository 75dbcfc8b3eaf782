/* Stand-in for the Bmob SDK and its cloud: answer of a save, sign-up or login, on the main thread. */
package cn.bmob.v3.listener;

public abstract class SaveListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
