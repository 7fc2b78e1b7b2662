/*
 * Builds the login request from the account name, the encrypted password and common device and
 * version fields, and posts it to the login URL without requiring a stored token. On status code
 * "0" it saves the account and the "result" object to preferences, where HttpClientImpl later
 * reads the token. A single shared instance keeps the activity given on first creation.
 */
package com.taltetor.xiaoling.network.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.taltetor.xiaoling.network.api.HttpClient;
import com.taltetor.xiaoling.network.api.LoginApi;
import com.taltetor.xiaoling.network.error.ApiException;
import com.taltetor.xiaoling.util.CommonUtils;
import com.taltetor.xiaoling.util.Constants;
import com.taltetor.xiaoling.util.EncryptUtils;
import com.taltetor.xiaoling.util.PreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Api实现
 */
public class LoginApiImpl implements LoginApi {

    private HttpClient httpClient;
    private static LoginApiImpl instance;
    private Activity activity;

    private LoginApiImpl(Activity activity) {
        this.httpClient = new HttpClientImpl(activity);
        this.activity = activity;
    }

    /**
     * Only the first caller's activity is used, both for the HTTP client and for version lookups.
     */
    public static LoginApiImpl getInstance(Activity activity) {
        if (instance == null)
            instance = new LoginApiImpl(activity);
        return instance;
    }

    @Override
    public JSONObject login(String account, String password, Context context) throws JSONException, ApiException, IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", account);
        // The password leaves the device only in the form EncryptUtils produces.
        params.put("pass", EncryptUtils.encrypt(password));
        addCommonParams(params);
        // false means no stored token is required, though any existing token is still attached.
        JSONObject jo = httpClient.request(Constants.LOGIN_URL, params, false);
        JSONObject status = jo.optJSONObject("status");
        // Only when the code equals "0" must "result" exist; getJSONObject throws JSONException if
        // it is missing.
        if(status.optString("code").equals("0")) {
            JSONObject result = jo.getJSONObject("result");
            PreferenceUtils.putString(context, "login_name", account);
            // Stored as JSON text, which HttpClientImpl parses to read authToken.
            PreferenceUtils.putString(context, "login_result", result.toString());
        }
        // The full response is returned in every case, so the caller checks the status itself.
        return jo;
    }

    /* 公共参数 */
    public void addCommonParams(Map<String, Object> params) {
        // Every login carries these fixed identifiers plus the app and OS versions.
        params.put("deviceOs", "androidPos");
        params.put("sourceCode", "4");
        params.put("version", CommonUtils.getVersionName(activity));
        params.put("versionCode", CommonUtils.getVersionCode(activity));
        params.put("deviceVersion", Build.VERSION.RELEASE);
        params.put("deviceModel", Build.MODEL);
    }
}
