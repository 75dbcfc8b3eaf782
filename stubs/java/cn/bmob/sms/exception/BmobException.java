/* Stand-in for the Bmob SDK and its cloud: an SMS gateway error with its code. */
package cn.bmob.sms.exception;

public class BmobException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public BmobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
