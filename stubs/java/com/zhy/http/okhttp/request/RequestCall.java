/*
 * Stand-in: a built request of the okhttputils library (see OkHttpUtils), sent by OkHttp.
 */
package com.zhy.http.okhttp.request;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        return CLIENT.newCall(request).execute();
    }
}
