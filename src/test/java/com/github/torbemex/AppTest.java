/*
 * Checks that App.main with no arguments leaves the shared default client's connect, read and
 * write timeouts at 2 ms each.
 */
package com.github.torbemex;

import static org.junit.Assert.assertEquals;

import com.github.torbemex.httpclient.HttpClient;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.junit.Test;

public class AppTest {

    @Test
    public void mainSetsTimeoutsOfDefaultClient() throws IOException {
        try {
            App.main(new String[0]);
            OkHttpClient client = HttpClient.defaultInstance().getClient();
            assertEquals(2, client.connectTimeoutMillis());
            assertEquals(2, client.readTimeoutMillis());
            assertEquals(2, client.writeTimeoutMillis());
        } finally {
            // The client is a process-wide singleton, so the timeouts are put back for the other
            // tests.
            HttpClient.defaultInstance().setTimeout(10_000, 15_000, 10_000);
        }
    }

}
