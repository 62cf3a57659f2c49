// Stand-in for Facebook Audience Network's internal thread factory: numbered daemon threads for the HTTP client's pool.
package com.facebook.ads.internal.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class p implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger();

	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "FbAdsHttp-" + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
