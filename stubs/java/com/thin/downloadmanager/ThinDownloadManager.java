/* Stand-in for the ThinDownloadManager library (com.thin.downloadmanager): downloads each request's URL with HttpURLConnection
 * to its destination file on a worker thread and reports progress, completion or failure on the main thread. */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

	public static final int ERROR_MALFORMED_URI = 1;
	public static final int ERROR_HTTP = 2;
	public static final int ERROR_IO = 3;

	private static final AtomicInteger ids = new AtomicInteger();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<DownloadRequest> requests = new ArrayList<>();

	public int add(final DownloadRequest request) {
		request.id = ids.incrementAndGet();
		synchronized (requests) {
			requests.add(request);
		}
		// Each request gets a new thread of its own, so all downloads run at once. The library
		// instead queues requests by priority for a small fixed pool of dispatcher threads; here
		// priority only sets the Java thread priority.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				download(request);
			}
		});
		t.setPriority(request.priority == DownloadRequest.Priority.HIGH ? Thread.MAX_PRIORITY
				: request.priority == DownloadRequest.Priority.LOW ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY);
		t.start();
		return request.id;
	}

	/** Stops every download not finished yet; a stopped download reports nothing. */
	public void cancelAll() {
		synchronized (requests) {
			for (DownloadRequest r : requests) {
				r.cancelled = true;
			}
			requests.clear();
		}
	}

	/** Stops every download; this stand-in keeps no worker threads beyond the running downloads. */
	public void release() {
		cancelAll();
	}

	private void download(DownloadRequest r) {
		File file = new File(r.destination.getPath());
		int code = ERROR_IO;
		String message = null;
		for (int attempt = 0; attempt <= r.retryPolicy.maxRetries && !r.cancelled; attempt++) {
			try {
				if (fetch(r, file)) {
					post(r, 0, null);
				}
				return;
			} catch (MalformedURLException e) {
				code = ERROR_MALFORMED_URI;
				message = "无效的下载地址: " + r.uri;
				break;
			} catch (HttpError e) {
				code = ERROR_HTTP;
				message = e.getMessage();
			} catch (IOException e) {
				code = ERROR_IO;
				message = String.valueOf(e.getMessage());
			}
		}
		file.delete();
		post(r, code, message);
	}

	/** Returns false when the request was cancelled on the way. */
	private boolean fetch(final DownloadRequest r, File file) throws IOException {
		URLConnection c = new URL(r.uri.toString()).openConnection();
		if (!(c instanceof HttpURLConnection)) {
			throw new MalformedURLException(r.uri.toString());
		}
		HttpURLConnection conn = (HttpURLConnection) c;
		conn.setConnectTimeout(r.retryPolicy.timeoutMs);
		conn.setReadTimeout(r.retryPolicy.timeoutMs);
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new HttpError("HTTP " + conn.getResponseCode());
			}
			final long total = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n, lastPercent = -1;
				while ((n = in.read(buf)) != -1) {
					if (r.cancelled) {
						out.close();
						file.delete();
						return false;
					}
					out.write(buf, 0, n);
					done += n;
					final long downloaded = done;
					final int percent = total > 0 ? (int) (done * 100 / total) : -1;
					if (percent != lastPercent || total <= 0) {
						lastPercent = percent;
						main.post(new Runnable() {
							@Override
							public void run() {
								if (r.listener != null && !r.cancelled) {
									r.listener.onProgress(r.id, total, downloaded, percent);
								}
							}
						});
					}
				}
			} finally {
				in.close();
				out.close();
			}
			return !r.cancelled;
		} finally {
			conn.disconnect();
		}
	}

	/** Reports completion (code 0) or failure on the main thread. */
	private void post(final DownloadRequest r, final int code, final String message) {
		synchronized (requests) {
			requests.remove(r);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (r.listener == null || r.cancelled) {
					return;
				}
				if (code == 0) {
					r.listener.onDownloadComplete(r.id);
				} else {
					r.listener.onDownloadFailed(r.id, code, message);
				}
			}
		});
	}

	private static class HttpError extends IOException {
		HttpError(String message) {
			super(message);
		}
	}
}
