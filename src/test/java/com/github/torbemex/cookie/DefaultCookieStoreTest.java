/*
 * Tests the default client's cookie store end to end against a mock server, then directly through
 * insert, update, delete and expiry checks.
 */
package com.github.torbemex.cookie;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.torbemex.handler.StringResponseHandler;
import com.github.torbemex.httpclient.HttpClient;

import okhttp3.Cookie;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class DefaultCookieStoreTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final HttpClient client = HttpClient.defaultInstance();

    /**
     * The default client is shared, so cookies left from one test would be sent in the next.
     */
    @After
    public void clearCookies() {
        ((DefaultCookieStore) client.getCookieJar()).deleteAllCookie();
    }

    /**
     * Returns the Cookie header the server saw for that path, or null if none was sent; each call
     * consumes one enqueued response.
     */
    private String cookieSentTo(String path) throws Exception {
        client.get(server.url(path).toString(), StringResponseHandler.getInstance());
        return server.takeRequest().getHeader("Cookie");
    }

    @Test
    public void defaultClientSendsMatchingCookiesUntilExpired() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "token=a; Path=/app"));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "token=b; Path=/app"));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "token=b; Path=/app; Max-Age=0"));
        server.enqueue(new MockResponse());

        // Trace: no cookie yet; token=a is sent and token=b replaces it under the same identity;
        // /other lies outside Path=/app; token=b is sent once more and Max-Age=0 expires it, so
        // the store ends empty.
        assertNull(cookieSentTo("/app/login"));
        assertEquals("token=a", cookieSentTo("/app/login"));
        assertEquals("token=b", cookieSentTo("/app/page"));
        assertNull(cookieSentTo("/other"));
        assertEquals("token=b", cookieSentTo("/app/logout"));
        assertNull(cookieSentTo("/app/page"));
        assertTrue(((DefaultCookieStore) client.getCookieJar()).allCookies().isEmpty());
    }

    private static Cookie cookie(String value, String path) {
        return new Cookie.Builder().name("token").value(value).domain("localhost").path(path).build();
    }

    @Test
    public void storeKeepsOneCookiePerIdentity() {
        DefaultCookieStore store = new DefaultCookieStore();
        Cookie first = cookie("a", "/");
        Cookie second = cookie("b", "/");
        Cookie other = cookie("c", "/other");

        assertTrue(store.insertCookie(first));
        // Same name, domain and path as first, so insert replaces rather than adds and only second
        // remains.
        assertTrue(store.insertCookie(second));
        assertEquals(singletonList(second), store.allCookies());
        // update only succeeds for a cookie whose identity is already stored; other's path /other
        // is new.
        assertFalse(store.updateCookie(other));
        assertTrue(store.updateCookie(first));
        assertEquals(singletonList(first), store.allCookies());

        store.insertCookie(other);
        // Deleting by second removes the stored first, since they share an identity; the repeat
        // finds nothing.
        assertTrue(store.deleteCookie(second));
        assertFalse(store.deleteCookie(second));
        assertEquals(singletonList(other), store.allCookies());
        store.deleteAllCookie();
        assertTrue(store.allCookies().isEmpty());

        assertFalse(AbstractCookieStore.isCookieExpired(other));
        // expiresAt(1) is one millisecond after the epoch, well in the past.
        Cookie expired = new Cookie.Builder().name("token").value("d").domain("localhost").expiresAt(1).build();
        assertTrue(AbstractCookieStore.isCookieExpired(expired));
    }

}
