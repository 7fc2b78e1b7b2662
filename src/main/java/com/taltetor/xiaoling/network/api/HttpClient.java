package com.taltetor.xiaoling.network.api;

import com.taltetor.xiaoling.network.error.ApiException;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With needLogin true, a stored token is required before sending. HttpClientImpl returns null for
 * statuses other than 200 and 403.
 */
public interface HttpClient {

    /**
     * 发送请求
     * @param url 请求地址
     * @param params 请求参数
     * @param needLogin 需要登录
     * @return JSONObject结果
     * @throws IOException
     * @throws JSONException
     * @throws ApiException
     */
    JSONObject request(String url, Map<String, Object> params, boolean needLogin) throws IOException, JSONException, ApiException;
}
