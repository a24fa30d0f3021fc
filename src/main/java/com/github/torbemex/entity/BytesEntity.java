/*
 * Reads the whole body of a response into a byte array and keeps its code and headers through the
 * parent constructor.
 */
package com.github.torbemex.entity;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class BytesEntity extends AbstractEntity<byte[]> {

    public BytesEntity() {
    }

    public BytesEntity(Response response) throws IOException {
        super(response);
        ResponseBody body = response.body();
        // With no body the content stays null.
        if (null == body) {
            this.content = null;
        } else {
            this.content = body.bytes();
        }
    }

}
