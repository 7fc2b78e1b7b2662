/*
 * Stand-in: text-body post builder of the okhttputils library (see OkHttpUtils).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {

    private final Request.Builder request = new Request.Builder();
    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder url(String url) {
        request.url(url);
        return this;
    }

    public PostStringBuilder addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    public RequestCall build() {
        // Always sends the body as application/json. okhttputils' own builder uses text/plain
        // unless a media type is set.
        return new RequestCall(request.post(RequestBody.create(content, MediaType.get("application/json; charset=utf-8"))).build());
    }
}
