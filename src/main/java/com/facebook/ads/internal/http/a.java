/*
 * Sends HTTP POST requests asynchronously through one Apache DefaultHttpClient per instance,
 * running each request on a cached thread pool that every instance shares. The constructor sets
 * timeouts, connection limits, the user agent and the scheme registry. It also installs
 * interceptors that ask for gzip and add client headers on the way out, and decompress gzip bodies
 * on the way in. Each submitted request's Future is kept through a weak reference in a list keyed
 * by the constructor's Context, so the cancel method can stop the outstanding requests for that
 * context.
 */
package com.facebook.ads.internal.http;

import android.content.Context;

import com.facebook.ads.internal.util.g;
import com.facebook.ads.internal.util.h;
import com.facebook.ads.internal.util.p;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class a {

    /**
     * Presents the wrapped entity's body as decompressed bytes, and is installed by the response
     * interceptor when the body is gzip-encoded.
     */
    private static final class GzipEntityWrapper extends HttpEntityWrapper {

        public GzipEntityWrapper(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() {
            try {
                // Each call opens a new GZIPInputStream over the wrapped content. A checked
                // IOException from reading the gzip header leaves through rethrow, because this
                // override declares no exceptions.
                return new GZIPInputStream(this.wrappedEntity.getContent());
            } catch (final Throwable e) {
                throw rethrow(e);
            }
        }

        @Override
        public long getContentLength() {
            // The decompressed size is unknown, and the wrapped entity's length counts compressed
            // bytes, so -1 reports an unknown length.
            return -1;
        }

        // rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable propagates unchanged.
            // The RuntimeException return type only lets the caller write "throw rethrow(e)".
            throw (T) thrown;
        }
    }

    private static final p threadFactory;
    private static final ThreadPoolExecutor threadPool;

    static {
        threadFactory = new p();
        // One cached pool is shared by every instance, and its threads come from threadFactory.
        // Idle threads are reclaimed, and the number of threads is not capped.
        threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool(threadFactory);
    }

    private final DefaultHttpClient httpClient;
    /**
     * Key under which every Future from this instance is recorded and later cancelled.
     */
    private Context context;

    /**
     * Weak keys let an entry go once its Context is otherwise unreachable. Weak values let a
     * finished Future be collected without keeping the list from growing around it.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> contextRequests;

    /**
     * Read by the request interceptor on every request; it starts empty.
     */
    private final Map<String, String> clientHeaders;

    public a(Context context, com.facebook.ads.internal.e adConfig) {

        this.context = context;
        final BasicHttpParams httpParams = new BasicHttpParams();

        httpParams.setParameter("http.protocol.cookie-policy", "compatibility");

        // The ConnManagerParams timeout bounds the wait for a free pooled connection, here 10 s.
        ConnManagerParams.setTimeout(httpParams, 10000);

        // Per-route and total limits are both 100, so requests to one host may use the whole pool.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(100));
        ConnManagerParams.setMaxTotalConnections(httpParams, 100);

        // Read and connect timeouts are each 10 s, separate from the pool wait above.
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        // The locale is read once here, so a later change of default locale does not reach this
        // client's user agent.
        HttpProtocolParams.setUserAgent(httpParams, h.a(context, adConfig) + " FacebookADsSDK/4.3.0 (AB/" + com.facebook.ads.internal.dto.e.d + ";AV/" + com.facebook.ads.internal.dto.e.f + ";BV/" + com.facebook.ads.internal.dto.e.g + ";LC/" + Locale.getDefault().toString() + ")");
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // Both branches register https on port 443 with the default SSLSocketFactory. Only the
        // helper branch also sets a UTF-8 content charset.
        if (g.a()) {
            a(httpParams, schemeRegistry);
        } else {
            schemeRegistry.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
        }
        // Requests from the shared pool run on many threads against this one client, so a
        // thread-safe connection manager is required.
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);

        this.httpClient = new DefaultHttpClient(manager, httpParams);

        this.httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

            public void process(final HttpRequest request, final HttpContext context) {
                // A caller-supplied Accept-Encoding is kept; gzip is only the default.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
                // Entries of clientHeaders are appended to every request. addHeader adds to any
                // header of the same name rather than replacing it.
                for (final String key : clientHeaders.keySet()) {
                    request.addHeader(key, clientHeaders.get(key));
                }
            }
        });

        this.httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

            public void process(final HttpResponse response, final HttpContext context) {
                final HttpEntity entity = response.getEntity();
                // Responses without a body, such as a 204, pass through untouched.
                if (entity == null) {
                    return;
                }

                final Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    // Content-Encoding may list several codings. The first gzip element wraps the
                    // entity, and the return keeps it from being wrapped twice.
                    for (final HeaderElement codec : encoding.getElements()) {
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipEntityWrapper(response
                                    .getEntity()));
                            return;
                        }
                    }
                }
            }
        });

        this.contextRequests = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
        this.clientHeaders = new HashMap<String, String>();
    }

    /**
     * A null provider yields a null entity, which the next helper treats as no body.
     */
    private HttpEntity a(d entityProvider) {
        return (entityProvider != null) ? entityProvider.a() : null;
    }

    /**
     * With a null entity the request keeps no body, so the POST is sent empty.
     */
    private HttpEntityEnclosingRequestBase a(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        if (entity != null) {
            request.setEntity(entity);
        }
        return request;
    }

    // registers https with the platform's default socket factory and sets the content charset
    private void a(final BasicHttpParams httpParams, final SchemeRegistry schemeRegistry) {
        try {
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            schemeRegistry.register(new Scheme("https", factory, 443));
        } catch (Exception e) {
        }
    }

    /**
     * Passes a null content type, so no Content-Type header is added for this path.
     */
    public void a(String url, d entityProvider, c responseCallback) {
        a(url, a(entityProvider), null, responseCallback);
    }

    public void a(String url, HttpEntity entity, String contentType, c responseCallback) {
        a(this.httpClient, a(new HttpPost(url), entity), contentType, responseCallback);
    }

    /**
     * Returns as soon as the request is queued; the outcome reaches responseCallback only through
     * b, built with the same client, context and request.
     */
    protected void a(final DefaultHttpClient client, final HttpUriRequest request,
                           String contentType,
                           final c responseCallback) {
        List<WeakReference<Future<?>>> contextFutures;

        if (contentType != null) {
            request.addHeader("Content-Type", contentType);
        }

        // Each request gets its own context, wrapped in SyncBasicHttpContext so its attributes can
        // be read and written from more than one thread.
        final BasicHttpContext localContext = new SyncBasicHttpContext(new BasicHttpContext());
        Future<?> future = threadPool.submit(new b(client, localContext, request, responseCallback));
        contextFutures = this.contextRequests.get(this.context);

        // The per-context list is created lazily on the first request for that context.
        if (contextFutures == null) {
            contextFutures = new LinkedList<WeakReference<Future<?>>>();
            this.contextRequests.put(this.context, contextFutures);
        }

        contextFutures.add(new WeakReference<Future<?>>(future));
    }

    /**
     * Calls Future.cancel on each Future still reachable, passing mayInterruptIfRunning through.
     * Futures that already finished ignore the cancel. The list is then dropped, so later requests
     * start a new one.
     */
    public void a(final boolean mayInterruptIfRunning) {
        final List<WeakReference<Future<?>>> contextFutures = this.contextRequests.get(this.context);

        if (contextFutures != null) {
            for (final WeakReference<Future<?>> futureReference : contextFutures) {
                final Future<?> future = futureReference.get();
                // A null here means the Future was already collected after finishing.
                if (future != null) {
                    future.cancel(mayInterruptIfRunning);
                }
            }
        }

        this.contextRequests.remove(this.context);
    }
}
