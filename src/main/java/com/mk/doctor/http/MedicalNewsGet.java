/*
 * Fetches recommended medical news on a background AsyncTask and hands the raw response string to
 * the listener on the main thread. Call setHttpRequestListener before get(), or the result is
 * dropped.
 */
package com.mk.doctor.http;

import android.os.AsyncTask;

import java.util.HashMap;

public class MedicalNewsGet {

	private static String MEDICAL_NEWS_URL="http://203.0.113.10/api/news/GetNewsRecommend?token=&category=&newsType=8&pageindex=1&usertype=2";
	private HttpClientRequest httpClientCore;
	private OnHttpRequestListener listener;

	public MedicalNewsGet() {
		httpClientCore = new HttpClientRequest();
	}

	public void setHttpRequestListener(OnHttpRequestListener listener) {
		this.listener = listener;
	}

	public void get() {
		final HashMap<String, Object> map = new HashMap<>();
		new AsyncTask<Object, Void, String>() {

			@Override
			protected String doInBackground(Object... params) {
				// A "medical.news.url" system property overrides the built-in URL. The map passed
				// here is always empty.
				return httpClientCore.request(System.getProperty("medical.news.url", MEDICAL_NEWS_URL), map);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (listener != null) {
					listener.onRequest(result);
				}
			}
		}.execute();
	}

}
