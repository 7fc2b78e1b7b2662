package com.taltetor.xiaoling.network.api;

import android.content.Context;

import com.taltetor.xiaoling.network.error.ApiException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关api
 */
public interface LoginApi {

    /**
     * 登录
     * @param account 用户名
     * @param password 密码
     * @return 登陆信息
     */
    JSONObject login(String account, String password, Context context) throws JSONException, ApiException, IOException;

}
