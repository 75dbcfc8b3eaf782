/* Stand-in for the Easemob chat SDK and server: 异步调用的回调(在主线程). */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
