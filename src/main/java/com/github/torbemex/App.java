/*
 * Gets the shared default client and sets its connect, read and write timeouts to 2 milliseconds
 * each.
 */
package com.github.torbemex;

import com.github.torbemex.httpclient.HttpClient;

import java.io.IOException;

public class App 
{
    public static void main( String[] args ) throws IOException {
        HttpClient httpClient = HttpClient.defaultInstance();
        httpClient.setTimeout(2, 2, 2);
    }
}
