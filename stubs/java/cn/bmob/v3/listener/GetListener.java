/* Stand-in for the Bmob SDK and its cloud: answer of a query for one object, on the main thread. */
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
	public abstract void onSuccess(T object);

	public abstract void onFailure(int code, String msg);
}
