// Stand-in for Facebook Audience Network's internal entity provider: gives the body of a request.
package com.facebook.ads.internal.http;

import org.apache.http.HttpEntity;

public interface d {

	HttpEntity a();
}
