/*
 * Message subtype pairing a numeric status code with a text message.
 */
package cn.bmob.push.message;

/** 编码消息 */
public final class CodeMessage extends BaseMessage{

	public int code;

	public String message;
	
	public CodeMessage(int code, String message){
		this.code = code;
		this.message = message;
	}
}
