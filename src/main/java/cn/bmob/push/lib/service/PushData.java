/*
 * Holds a raw push payload, calling PushUtil.touch before storing the array.
 */
package cn.bmob.push.lib.service;

import cn.bmob.push.lib.util.PushUtil;

public final class PushData {
	public byte[] data;

	public PushData(byte[] data) {
		PushUtil.touch();
		this.data = data;
	}
}
