/*
 * Turns responses into BytesEntity objects for the client's execute methods through one shared
 * stateless instance, and the private constructor allows no other instance.
 */
package com.github.torbemex.handler;

import com.github.torbemex.entity.BytesEntity;

import java.io.IOException;

import okhttp3.Response;

public class BytesResponseHandler implements ResponseHandler<BytesEntity> {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final BytesResponseHandler HANDLER = new BytesResponseHandler();

    public static BytesResponseHandler getInstance() {
        return HANDLER;
    }

    private BytesResponseHandler() {}
    @Override
    public BytesEntity handleResponse(Response response) throws IOException {
        return new BytesEntity(response);
    }

}
