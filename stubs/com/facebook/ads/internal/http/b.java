// Stand-in for Facebook Audience Network's internal request runner: executes a request on the client with
// the context and hands the response, or the failure, to the callback, unless the run was cancelled.
package com.facebook.ads.internal.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class b implements Runnable {

	private final DefaultHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final c callback;

	public b(DefaultHttpClient client, HttpContext context, HttpUriRequest request, c callback) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.callback = callback;
	}

	public void run() {
		HttpResponse response;
		try {
			response = client.execute(request, context);
		} catch (Exception e) {
			if (!Thread.currentThread().isInterrupted()) {
				callback.a(e);
			}
			return;
		}
		try {
			if (!Thread.currentThread().isInterrupted()) {
				callback.a(response);
			}
		} finally {
			EntityUtils.consumeQuietly(response.getEntity());
		}
	}
}
