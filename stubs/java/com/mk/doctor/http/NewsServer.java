/* Stand-in for the medical news server that com.mk.doctor.http.MedicalNewsGet asks: a loopback HTTP server.
 * GET /api/news/GetNewsRecommend?...&pageindex=N answers a JSON array of news items (fields of com.mb.patient.bean.News:
 * Id, Title, Description, Uri, Author, PublishTime, CoverPath), 10 a page, read from news.json (stubs/resources);
 * each Uri is made absolute to this server, where GET /news/<Id> shows the item as a page.
 * start() sets the system property "medical.news.url" to this server. Standalone: java com.mk.doctor.http.NewsServer [port] */
package com.mk.doctor.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class NewsServer {

	private static final int PAGE_SIZE = 10;
	private static String baseUrl;
	private static JsonArray news;

	public static String start() {
		return start(0);
	}

	private static synchronized String start(int port) {
		if (baseUrl != null) {
			return baseUrl;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			news = new Gson().fromJson(new InputStreamReader(NewsServer.class.getResourceAsStream("/news.json"), "UTF-8"), JsonArray.class);
			for (int i = 0; i < news.size(); i++) { // Uri in the file is a path on this server
				JsonObject item = news.get(i).getAsJsonObject();
				item.addProperty("Uri", base + item.get("Uri").getAsString());
			}
			server.createContext("/api/news/GetNewsRecommend", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					int page = 1;
					String query = ex.getRequestURI().getRawQuery();
					for (String pair : (query == null ? "" : query).split("&")) {
						if (pair.startsWith("pageindex=") && pair.length() > 10) {
							page = Integer.parseInt(pair.substring(10));
						}
					}
					JsonArray items = new JsonArray();
					for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < news.size() && i < page * PAGE_SIZE; i++) {
						items.add(news.get(i));
					}
					send(ex, 200, "application/json; charset=utf-8", items.toString());
				}
			});
			server.createContext("/news/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					for (int i = 0; i < news.size(); i++) {
						JsonObject item = news.get(i).getAsJsonObject();
						if ((baseUrl + ex.getRequestURI().getPath()).equals(item.get("Uri").getAsString())) {
							send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + item.get("Title").getAsString()
									+ "</h1><p>" + item.get("Author").getAsString() + " " + item.get("PublishTime").getAsString()
									+ "</p><p>" + item.get("Description").getAsString() + "</p></body></html>");
							return;
						}
					}
					send(ex, 404, "text/plain", "not found");
				}
			});
			server.start();
			baseUrl = base;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("medical.news.url", baseUrl + "/api/news/GetNewsRecommend?token=&category=&newsType=8&pageindex=1&usertype=2");
		return baseUrl;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("news server: " + baseUrl);
		System.out.println("-Dmedical.news.url=" + System.getProperty("medical.news.url"));
	}
}
