/*
 * Each test instance starts its own local HTTP server, which records every request's method, body,
 * Accept-Encoding and User-Agent in requests. The callback records each outcome as text in
 * answers, and the tests poll both queues with timeouts. Path /gzip answers with a compressed
 * body, and /slow holds its answer until release is counted down.
 */
package com.facebook.ads.internal.http;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.internal.e;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

/** The Audience Network's POST client against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AHttpClientTest {
	/**
	 * Blocking queues, since the server's pool threads and the callback write to them while the
	 * test thread polls.
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>(), answers = new LinkedBlockingQueue<>();
	/**
	 * Holds /slow answers until the test or stop() counts it down, for at most 10 seconds.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final HttpServer server;
	private final a client = new a(RuntimeEnvironment.getApplication(), new e());
	/**
	 * Turns a response into "status body" and a failure into its toString, so assertions compare
	 * plain strings.
	 */
	private final c callback = new c() {
		public void a(HttpResponse response) {
			try {
				answers.add(response.getStatusLine().getStatusCode() + " " + EntityUtils.toString(response.getEntity()));
			} catch (Exception ex) {
				answers.add(ex.toString());
			}
		}

		public void a(Throwable failure) {
			answers.add(failure.toString());
		}
	};

	public AHttpClientTest() throws Exception {
		// Port 0 lets the system pick a free port; url() reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets other requests be served while a /slow exchange waits on the latch.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::answer);
		server.start();
	}

	private void answer(HttpExchange ex) throws java.io.IOException {
		// A missing header shows as "null" in the recorded line.
		requests.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8") + " "
				+ ex.getRequestHeaders().getFirst("Accept-Encoding") + " " + ex.getRequestHeaders().getFirst("User-Agent"));
		byte[] body = ("answer to " + ex.getRequestURI().getPath()).getBytes("UTF-8");
		// The test expects "200 answer to /gzip" back, so the compressed body must arrive unpacked
		// at the callback.
		if (ex.getRequestURI().getPath().equals("/gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (OutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
		} else if (ex.getRequestURI().getPath().equals("/slow")) {
			try {
				release.await(10, SECONDS);
			} catch (InterruptedException e) {
			}
		}
		// The length is taken after compression, so it matches the bytes sent.
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@After
	public void stop() {
		// Counting down before stopping lets a handler still waiting on /slow finish instead of
		// holding up the server.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void postsAndUnpacksPlainAndGzipAnswers() throws Exception {
		client.a(url("/plain"), () -> new StringEntity("question", "UTF-8"), callback);
		assertEquals("200 answer to /plain", answers.poll(10, SECONDS));
		String request = requests.poll();
		// "POST question gzip " means method POST, body "question" and Accept-Encoding gzip.
		assertTrue(request, request.startsWith("POST question gzip "));
		assertTrue(request, request.endsWith(" FacebookADsSDK/4.3.0 (AB/es.av.quizPlatform.guessPlayer19.activity;AV/1.0;BV/1;LC/"
				+ java.util.Locale.getDefault() + ")"));
		client.a(url("/gzip"), null, callback);
		assertEquals("200 answer to /gzip", answers.poll(10, SECONDS));
	}

	@Test
	public void cancelledRequestDeliversNothing() throws Exception {
		client.a(url("/slow"), null, callback);
		// The double space stands for an empty body, since no entity was given.
		assertTrue(requests.poll(10, SECONDS).startsWith("POST  gzip "));
		client.a(true);
		release.countDown();
		// After client.a(true) and releasing the /slow answer, the test expects nothing at the
		// callback within one second.
		assertNull(answers.poll(1, SECONDS));
		// A later request must still get its answer.
		client.a(url("/plain"), null, callback);
		assertEquals("200 answer to /plain", answers.poll(10, SECONDS));
	}
}
