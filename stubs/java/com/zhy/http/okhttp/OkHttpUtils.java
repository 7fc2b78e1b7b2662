/*
 * Stand-in for the com.zhy okhttputils library that HttpClientImpl calls (not served on Maven Central).
 * Only the members HttpClientImpl calls; the requests are sent by OkHttp itself.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

public class OkHttpUtils {

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
