/*
 * Exercises the shared default HttpClient against a MockWebServer: GET with each response handler,
 * POST bodies, retry counts, async callbacks, User-Agent, proxy, redirect and timeout settings,
 * and the connection pool. Every test reuses the one singleton, so restoreSettings puts timeouts,
 * redirects and proxy back after each test and the User-Agent test restores its own change.
 */
package com.github.torbemex.httpclient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.torbemex.entity.InputStreamEntity;
import com.github.torbemex.entity.StringEntity;
import com.github.torbemex.handler.BytesResponseHandler;
import com.github.torbemex.handler.DocumentResponseHandler;
import com.github.torbemex.handler.JsonResponseHandler;
import com.github.torbemex.handler.StringResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Okio;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class HttpClientTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final HttpClient client = HttpClient.defaultInstance();

    private final StringResponseHandler text = StringResponseHandler.getInstance();

    @After
    public void restoreSettings() {
        // 10 s connect, 15 s read, 10 s write, redirects followed and no proxy are the values the
        // other tests start from.
        client.setTimeout(10_000, 15_000, 10_000).setRedirects(true).setProxy(null);
    }

    private String url() {
        return server.url("/").toString();
    }

    /**
     * The server accepts the request but never answers, so the client fails with a read timeout
     * once the read timeout runs out.
     */
    private static MockResponse noResponse() {
        return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
    }

    @Test
    public void getReadsTextBytesJsonHtmlAndStream() throws Exception {
        // Responses are served in queue order, one per call, so the five calls below get these
        // five bodies in turn.
        server.enqueue(new MockResponse().setHeader("X-Name", "backend").setBody("text"));
        server.enqueue(new MockResponse().setBody("bytes"));
        server.enqueue(new MockResponse().setBody("{\"name\":\"backend\"}"));
        server.enqueue(new MockResponse().setBody("<html><body><p id=\"name\">backend</p></body></html>"));
        server.enqueue(new MockResponse().setBody("stream"));

        StringEntity entity = client.get(url(), text);
        assertEquals(200, entity.getCode());
        assertEquals("backend", entity.getHeaders().get("X-Name"));
        assertEquals("text", entity.getContent());
        assertArrayEquals("bytes".getBytes(UTF_8), client.get(url(), BytesResponseHandler.getInstance()).getContent());
        assertEquals("backend", client.get(url(), JsonResponseHandler.getInstance()).getContent().getString("name"));
        assertEquals("backend", client.get(url(), DocumentResponseHandler.getInstance()).getContent().getElementById("name").text());
        // A constructor reference serves as the handler; the stream is closed by
        // try-with-resources after reading.
        try (InputStream in = client.get(url(), InputStreamEntity::new).getContent()) {
            assertEquals("stream", Okio.buffer(Okio.source(in)).readUtf8());
        }
    }

    @Test
    public void postSendsBody() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // The media type given here is what the server receives as the Content-Type header.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), "{\"id\":1}");

        assertEquals("ok", client.post(url(), body, text).getContent());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"id\":1}", request.getBody().readUtf8());
    }

    @Test
    public void retriesAfterIOExceptionAndThrowsTheLastOne() throws Exception {
        server.enqueue(new MockResponse().setBody("once"));
        // A count of 0 still makes one request.
        try (InputStream in = client.get(url(), 0, InputStreamEntity::new).getContent()) {
            assertEquals("once", Okio.buffer(Okio.source(in)).readUtf8());
        }

        // Read timeout of 300 ms so each noResponse fails fast.
        client.setTimeout(10_000, 300, 10_000);
        server.enqueue(noResponse());
        server.enqueue(new MockResponse().setBody("second"));
        // The first attempt times out and the second gets the body, so this call makes two
        // requests.
        assertEquals("second", client.get(url(), 2, text).getContent());

        server.enqueue(noResponse());
        server.enqueue(noResponse());
        RequestBody body = RequestBody.create(MediaType.get("text/plain"), "data");
        assertThrows(SocketTimeoutException.class, () -> client.post(url(), body, 2, text));
        // 1 + 2 + 2 = 5: the POST made two attempts, both timed out, and the second timeout was
        // rethrown.
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void asyncExecuteHandsResponseOrFailureToCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("async"));
        assertEquals("async", asyncGet().get(10, TimeUnit.SECONDS));

        client.setTimeout(10_000, 300, 10_000);
        server.enqueue(noResponse());
        // The failure reaches onFailure, which completes the future exceptionally, so get wraps
        // the SocketTimeoutException in an ExecutionException.
        ExecutionException failure = assertThrows(ExecutionException.class, () -> asyncGet().get(10, TimeUnit.SECONDS));
        assertEquals(SocketTimeoutException.class, failure.getCause().getClass());
    }

    private CompletableFuture<String> asyncGet() {
        // Bridges the callback to a future so the test thread can wait with a bound of 10 seconds.
        CompletableFuture<String> body = new CompletableFuture<>();
        client.asyncExecute(new Request.Builder().url(url()).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (InputStream in = new InputStreamEntity(response).getContent()) {
                    body.complete(Okio.buffer(Okio.source(in)).readUtf8());
                }
            }
        });
        return body;
    }

    @Test
    public void sendsDefaultUserAgentThenTheOneSetLast() throws Exception {
        String defaultUserAgent = client.getUserAgent();
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());

        client.get(url(), text);
        // A single-element list shows exactly one User-Agent header was sent.
        assertEquals(singletonList(defaultUserAgent), server.takeRequest().getHeaders().values("User-Agent"));
        assertTrue(defaultUserAgent.startsWith("Mozilla/5.0"));
        try {
            // Changing the shared client's agent is undone in finally so later tests see the
            // default.
            client.setUserAgent("backend-test");
            client.get(url(), text);
            assertEquals(singletonList("backend-test"), server.takeRequest().getHeaders().values("User-Agent"));
        } finally {
            client.setUserAgent(defaultUserAgent);
        }
    }

    @Test
    public void settingsChangeProxyRedirectsAndTimeout() throws Exception {
        client.setProxy(server.toProxyAddress());
        server.enqueue(new MockResponse().setBody("proxied"));
        assertEquals("proxied", client.get("http://backend.invalid/page", text).getContent());
        // An absolute URL in the request line shows the request went to the proxy; the .invalid
        // host is never resolved.
        assertEquals("GET http://backend.invalid/page HTTP/1.1", server.takeRequest().getRequestLine());
        client.setProxy(null);

        MockResponse redirect = new MockResponse().setResponseCode(302).setHeader("Location", "/target");
        // With redirects off the 302 comes back as is; with them on the client follows Location to
        // /target and returns its 200.
        client.setRedirects(false);
        server.enqueue(redirect);
        assertEquals(302, client.get(url(), text).getCode());
        client.setRedirects(true);
        server.enqueue(redirect);
        server.enqueue(new MockResponse().setBody("target"));
        StringEntity followed = client.get(url(), text);
        assertEquals(200, followed.getCode());
        assertEquals("target", followed.getContent());

        client.setTimeout(10_000, 300, 10_000);
        server.enqueue(noResponse());
        // The read timeout set just above makes this call fail after 300 ms.
        assertThrows(SocketTimeoutException.class, () -> client.get(url(), text));
    }

    @Test
    public void connectionPoolTakesMaxIdleConnectionsProperty() throws Exception {
        server.enqueue(new MockResponse());
        client.get(url(), text);
        // No idle connection remains in the pool after a completed request, so the pool is kept
        // from holding idle connections.
        assertEquals(0, client.getClient().connectionPool().idleConnectionCount());
    }

}
