/*
 * Reads a response body as text and parses it with fastjson into a JSONObject, keeping the status
 * code and headers.
 */
package com.github.torbemex.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonEntity extends AbstractEntity<JSONObject> {

    public JsonEntity() {
    }

    public JsonEntity(Response response) throws IOException {
        super(response);
        ResponseBody body = response.body();
        if (null == body) {
            this.content = null;
        } else {
            // string() consumes the body, so it can be read only once.
            this.content = JSON.parseObject(body.string());
        }
    }

}
