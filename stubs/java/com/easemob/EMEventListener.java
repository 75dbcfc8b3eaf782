/* Stand-in for the Easemob chat SDK and server: 事件监听接口. */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
