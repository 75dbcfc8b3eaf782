/*
 * Callback that receives the raw response string of an HTTP request.
 */
package com.mk.doctor.http;

public interface OnHttpRequestListener {

	void onRequest(String jsonResult);

}
