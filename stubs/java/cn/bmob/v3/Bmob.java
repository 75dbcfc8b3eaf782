/* Stand-in for the Bmob SDK and its cloud: the store (one JSON file of tables under the app's files dir,
 * seeded from bmob_seed.json when empty), file uploads served by a loopback HTTP server, and callback delivery. */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.crypto.BmobJson;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadBatchListener;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Bmob {
	private static File storeFile;
	private static JsonObject root;
	private static File fileDir;
	private static HttpServer server;

	public static void initialize(Context c, String appId) {
		db(c);
	}

	/** The store of this app's files dir: {table: {objectId: row}, "_current": user id, "_currentClass": class name}. */
	static synchronized JsonObject db(Context c) {
		File f = new File(c.getFilesDir(), "bmob_store.json");
		if (!f.equals(storeFile)) {
			storeFile = f;
			fileDir = new File(c.getFilesDir(), "bmob_files");
			try {
				Reader r = f.exists() ? new InputStreamReader(new FileInputStream(f), "UTF-8")
						: new InputStreamReader(Bmob.class.getResourceAsStream("/bmob_seed.json"), "UTF-8");
				root = BmobJson.GSON.fromJson(r, JsonObject.class);
				r.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (!f.exists()) {
				String now = now();
				for (String t : root.keySet()) { // seed rows: id from the key, dates when not given
					for (String id : root.getAsJsonObject(t).keySet()) {
						JsonObject row = root.getAsJsonObject(t).getAsJsonObject(id);
						row.addProperty("objectId", id);
						if (!row.has("createdAt")) row.addProperty("createdAt", now);
						if (!row.has("updatedAt")) row.add("updatedAt", row.get("createdAt"));
					}
				}
				write();
			}
		}
		return root;
	}

	static synchronized JsonObject table(Context c, String name) {
		JsonObject db = db(c);
		if (!db.has(name)) db.add(name, new JsonObject());
		return db.getAsJsonObject(name);
	}

	static synchronized void write() {
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(storeFile), "UTF-8");
			BmobJson.GSON.toJson(root, w);
			w.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** Callbacks reach the main thread after the call has returned. */
	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Copies the files into the file store; each is then served at http://127.0.0.1:port/name. */
	public static void uploadBatch(Context c, final String[] localPaths, final UploadBatchListener l) {
		db(c);
		final List<BmobFile> files = new ArrayList<BmobFile>();
		final List<String> urls = new ArrayList<String>();
		try {
			fileDir.mkdirs();
			for (int i = 0; i < localPaths.length; i++) {
				File src = new File(localPaths[i]);
				String name = newId() + "_" + src.getName();
				Files.copy(src.toPath(), new File(fileDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
				String url = "http://127.0.0.1:" + port() + "/" + name;
				files.add(new BmobFile(src.getName(), url));
				urls.add(url);
				final int index = i + 1;
				post(new Runnable() {
					public void run() {
						l.onProgress(index, 100, localPaths.length, index * 100 / localPaths.length);
					}
				});
			}
		} catch (final IOException e) {
			post(new Runnable() {
				public void run() {
					l.onError(-1, e.toString());
				}
			});
			return;
		}
		post(new Runnable() {
			public void run() {
				l.onSuccess(files, urls);
			}
		});
	}

	/** Starts the file server on first use, on the port it had last time when that is free, so stored URLs keep working. */
	private static synchronized int port() throws IOException {
		if (server == null) {
			InetAddress lo = InetAddress.getLoopbackAddress();
			try {
				server = HttpServer.create(new InetSocketAddress(lo, root.has("_port") ? root.get("_port").getAsInt() : 0), 0);
			} catch (IOException e) {
				server = HttpServer.create(new InetSocketAddress(lo, 0), 0);
			}
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					File f = new File(fileDir, new File(ex.getRequestURI().getPath()).getName());
					if (!f.isFile()) {
						ex.sendResponseHeaders(404, -1);
					} else {
						ex.sendResponseHeaders(200, f.length());
						OutputStream out = ex.getResponseBody();
						Files.copy(f.toPath(), out);
						out.close();
					}
					ex.close();
				}
			});
			server.start();
		}
		root.addProperty("_port", server.getAddress().getPort());
		return server.getAddress().getPort();
	}
}
