/*
 * Message subtype carrying a byte array, constructible only inside this package.
 */
package cn.bmob.push.message;

/** 字节消息 */
public final class ByteMessage extends BaseMessage{

	public byte[] data;
	
	ByteMessage() {
		this.data = null;
	}

	ByteMessage(byte[] data) {
		this.data = data;
	}
}
