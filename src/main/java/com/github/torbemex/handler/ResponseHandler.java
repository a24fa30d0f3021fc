package com.github.torbemex.handler;

import java.io.IOException;

import okhttp3.Response;

/**
 * execute closes the response after this returns unless the result is an InputStreamEntity, so
 * read the body here.
 */
public interface ResponseHandler<T> {

    int OK_CODE = 200;
    /**
     * 处理返回结果
     *
     * @param response 返回结果
     * @return <T> T
     * @throws IOException IOException
     */
    T handleResponse(Response response) throws IOException;

}
