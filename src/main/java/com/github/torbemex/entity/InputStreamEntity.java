/*
 * Wraps a response body as an unread byte stream instead of reading it, together with the status
 * code and headers.
 */
package com.github.torbemex.entity;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class InputStreamEntity extends AbstractEntity<InputStream> {

    public InputStreamEntity() {
    }

    public InputStreamEntity(Response response) throws IOException {
        super(response);
        ResponseBody body = response.body();
        if (null == body) {
            this.content = null;
        } else {
            // The stream reads from the still-open response, so the caller must close it when
            // done.
            this.content = body.byteStream();
        }
    }

}
