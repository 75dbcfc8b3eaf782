/*
 * Message subtype carrying a byte array, constructible only inside this package.
 */
package cn.bmob.push.message;

/**
 * 字节包
 */
public final class ByteEnvelope extends BaseMessage{

	public byte[] data;
	
	ByteEnvelope() {
		this.data = null;
	}

	ByteEnvelope(byte[] data) {
		this.data = data;
	}
}
