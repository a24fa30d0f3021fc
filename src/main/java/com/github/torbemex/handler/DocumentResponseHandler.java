/*
 * Turns responses into DocumentEntity objects for the client's execute methods through one shared
 * stateless instance, and the private constructor allows no other instance.
 */
package com.github.torbemex.handler;

import com.github.torbemex.entity.DocumentEntity;

import java.io.IOException;

import okhttp3.Response;

public class DocumentResponseHandler implements ResponseHandler<DocumentEntity> {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final DocumentResponseHandler HANDLER = new DocumentResponseHandler();

    public static DocumentResponseHandler getInstance() {
        return HANDLER;
    }

    private DocumentResponseHandler(){}

    @Override
    public DocumentEntity handleResponse(Response response) throws IOException {
        return new DocumentEntity(response);
    }

}
