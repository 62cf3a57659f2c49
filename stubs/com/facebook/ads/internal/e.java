// Stand-in for Facebook Audience Network's internal ad configuration, handed to the HTTP client (com.facebook.ads.internal.http.a).
package com.facebook.ads.internal;

public class e {
}
