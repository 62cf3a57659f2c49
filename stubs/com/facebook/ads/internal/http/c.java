// Stand-in for Facebook Audience Network's internal HTTP response callback: gets the response, or the failure, of a request.
// Read the response's entity within a(HttpResponse); it is released when the call returns.
package com.facebook.ads.internal.http;

import org.apache.http.HttpResponse;

public interface c {

	void a(HttpResponse response);

	void a(Throwable failure);
}
