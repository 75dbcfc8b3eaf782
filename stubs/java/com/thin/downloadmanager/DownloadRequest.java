/* Stand-in for the ThinDownloadManager library (com.thin.downloadmanager): one download, from a URL to a destination file. */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

	public enum Priority { LOW, NORMAL, HIGH }

	final Uri uri;
	Uri destination;
	Priority priority = Priority.NORMAL;
	DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
	DownloadStatusListener listener;
	volatile boolean cancelled;
	int id;

	/**
	 * Any Uri, even null, is taken here; ThinDownloadManager throws unless it is http or https.
	 */
	public DownloadRequest(Uri uri) {
		this.uri = uri;
	}

	public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	public DownloadRequest setDestinationURI(Uri destination) {
		this.destination = destination;
		return this;
	}

	public DownloadRequest setPriority(Priority priority) {
		this.priority = priority;
		return this;
	}

	public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
		this.listener = listener;
		return this;
	}
}
