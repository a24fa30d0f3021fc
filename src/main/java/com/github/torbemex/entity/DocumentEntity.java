/*
 * Parses a response body as HTML with Jsoup into a Document, next to the status code and headers.
 */
package com.github.torbemex.entity;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DocumentEntity extends AbstractEntity<Document> {

    public DocumentEntity() {
    }

    public DocumentEntity(Response response) throws IOException {
        super(response);
        ResponseBody body = response.body();
        if (null == body) {
            this.content = null;
        } else {
            // The whole body is read into a string first, so it is consumed and cannot be read
            // again.
            this.content = Jsoup.parse(body.string());
        }
    }

}
