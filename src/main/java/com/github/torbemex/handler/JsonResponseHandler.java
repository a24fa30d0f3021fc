/*
 * Turns responses into JsonEntity objects for the client's execute methods through one shared
 * stateless instance, and the private constructor allows no other instance.
 */
package com.github.torbemex.handler;

import com.github.torbemex.entity.JsonEntity;

import java.io.IOException;

import okhttp3.Response;

public class JsonResponseHandler implements ResponseHandler<JsonEntity> {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final  JsonResponseHandler HANDLER = new JsonResponseHandler();

    public static JsonResponseHandler getInstance() {
        return HANDLER;
    }

    private JsonResponseHandler() {}

    @Override
    public JsonEntity handleResponse(Response response) throws IOException {
        return new JsonEntity(response);
    }

}
