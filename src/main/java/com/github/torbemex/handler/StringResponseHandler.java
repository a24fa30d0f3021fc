/*
 * Turns responses into StringEntity objects for the client's execute methods through one shared
 * stateless instance, and the private constructor allows no other instance.
 */
package com.github.torbemex.handler;

import com.github.torbemex.entity.StringEntity;

import java.io.IOException;

import okhttp3.Response;

public class StringResponseHandler implements ResponseHandler<StringEntity> {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final StringResponseHandler HANDLER = new StringResponseHandler();

    public static StringResponseHandler getInstance() {
        return HANDLER;
    }

    private StringResponseHandler(){}

    @Override
    public StringEntity handleResponse(Response response) throws IOException {
        return new StringEntity(response);
    }

}
