/* Stand-in for the ThinDownloadManager library (com.thin.downloadmanager): how long to wait for the server and how often to try again. */
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

	final int timeoutMs;
	final int maxRetries;

	public DefaultRetryPolicy() {
		this(5000, 1);
	}

	public DefaultRetryPolicy(int timeoutMs, int maxRetries) {
		this.timeoutMs = timeoutMs;
		this.maxRetries = maxRetries;
	}
}
