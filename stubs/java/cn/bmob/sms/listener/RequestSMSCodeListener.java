/* Stand-in for the Bmob SDK and its cloud: answer of the SMS gateway, the message id or an error. */
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public abstract class RequestSMSCodeListener {
	public abstract void done(Integer smsId, BmobException e);
}
