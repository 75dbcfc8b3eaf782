/*
 * Message subtype with no fields; an instance carries only its type.
 */
package cn.bmob.push.message;

/** 空消息 */
public final class EmptyMessage extends BaseMessage{
	
	public EmptyMessage() {
	}
}
