/*
 * Okhttp interceptor that rewrites every outgoing request with a fixed User-Agent; header()
 * replaces any existing value rather than adding a second header, so exactly one is sent.
 */
package com.github.torbemex.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddUserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public AddUserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * set (replace) the User-Agent header of the request
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder().header("User-Agent", userAgent).build();
        return chain.proceed(request);
    }

}
