/* Stand-in for the ThinDownloadManager library (com.thin.downloadmanager): the callbacks of a download, called on the main thread. */
package com.thin.downloadmanager;

public interface DownloadStatusListener {

	void onDownloadComplete(int id);

	void onDownloadFailed(int id, int errorCode, String errorMessage);

	void onProgress(int id, long totalBytes, long downlaodedBytes, int progress);
}
