/* Stand-in for the Bmob push SDK: the common base of its message classes. */
package cn.bmob.push.message;

public abstract class BaseMessage {
}
