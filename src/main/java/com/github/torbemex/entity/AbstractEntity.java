/*
 * Holds what each entity keeps from an OkHttp response: the status code, the headers and a typed
 * content that subclasses fill from the body.
 */
package com.github.torbemex.entity;

import okhttp3.Headers;
import okhttp3.Response;

public abstract class AbstractEntity<T> {

    /**
     * Package-private so subclass constructors in this package set it directly after the Response
     * constructor has copied code and headers.
     */
    T content;

    private int code;

    private Headers headers;

    AbstractEntity() {
    }

    AbstractEntity(Response response) {
        this.setCode(response.code());
        this.setHeaders(response.headers());
    }

    public T getContent() {
        return content;
    }

    public int getCode() {
        return code;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
