/*
 * Sends synchronous POST requests through OkHttpUtils and attaches the stored auth token. Each
 * call reads the saved login result from preferences, extracts authToken, and refuses needLogin
 * calls that have no token. It then sends a JSON body when the params contain "jsonRequest", and
 * form fields otherwise. A 200 response is parsed as JSON, a 403 drops the stored login and
 * throws, and any other status returns null.
 */
package com.taltetor.xiaoling.network.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.taltetor.xiaoling.MyApplication;
import com.taltetor.xiaoling.model.UserInfo;
import com.taltetor.xiaoling.network.api.HttpClient;
import com.taltetor.xiaoling.network.error.ApiException;
import com.taltetor.xiaoling.network.error.LoginRequiredException;
import com.taltetor.xiaoling.util.CommonUtils;
import com.taltetor.xiaoling.util.PreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientImpl implements HttpClient {


    private MyApplication app;

    public HttpClientImpl(Activity activity) {
        // This cast throws ClassCastException unless the app's Application class is MyApplication.
        this.app = (MyApplication) activity.getApplication();
    }

    @Override
    public JSONObject request(String url, Map<String, Object> params, boolean needLogin) throws IOException, JSONException, ApiException {
        // LoginApiImpl.login writes this value as JSON text after a successful login.
        String loginResult = PreferenceUtils.getString(app.getApplicationContext(), "login_result");
        UserInfo userInfo = null;
        String authToken = null;
        if (!TextUtils.isEmpty(loginResult)) {
            userInfo = UserInfo.fromJson(new JSONObject(loginResult));
            if (userInfo != null)
                authToken = userInfo.authToken;
        }
        if (needLogin && CommonUtils.isEmpty(authToken)) {
            // 需要登录但是尚未登录
            throw new LoginRequiredException("请先登录账号");
        }

        // params must be a non-null, mutable map. The token is added as a field here, even when
        // null, as well as being sent as a header.
        params.put("authToken", authToken);


        Response result;
        // The mere presence of the "jsonRequest" key, whatever its value, selects the JSON body,
        // and the whole map, including that key and authToken, is serialized.
        if (params.containsKey("jsonRequest")) {
            JSONObject jobj = new JSONObject(params);
            PostStringBuilder postParamsBuilder = OkHttpUtils.postString();
            postParamsBuilder.content(jobj.toString());
            postParamsBuilder.url(url);
            // The header is added for any non-null token, including an empty one.
            if (authToken != null) {
                postParamsBuilder.addHeader("authToken", authToken);
            }
            // execute blocks until the response arrives, so callers must not be on the main
            // thread.
            result = postParamsBuilder.build().execute();
        } else {
            PostFormBuilder postParamsBuilder = OkHttpUtils.post();
            postParamsBuilder.url(url);
            if (authToken != null) {
                postParamsBuilder.addHeader("authToken", authToken);
            }
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    String key = param.getKey();
                    // Null values become "", so a null token is sent as an empty authToken field;
                    // entries with empty keys are dropped.
                    String value = (param.getValue() == null ? "" : param.getValue().toString());
                    if (!CommonUtils.isEmpty(key))
                        postParamsBuilder.addParams(key, value);

                }
            }
            result = postParamsBuilder.build().execute();
        }

        // The body is read before the status check, for every response code.
        String str = result.body().string();
        if (result.code() == 200) {
            Log.d("Rovan", "response-->(url:" + url + "):" + str);
            return new JSONObject(str);
        } else if (result.code() == 403) {
            // The saved login result is overwritten with null, so later needLogin requests fail
            // before sending.
            PreferenceUtils.putString(app.getApplicationContext(), "login_result", null);
            throw new LoginRequiredException("登陆失效，请重新登录");
        }
        // Callers receive null for any status other than 200 or 403.
        return null;
    }
}
