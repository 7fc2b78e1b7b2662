package com.taltetor.xiaoling.model;

import org.json.JSONObject;

public class UserInfo {

    public String authToken;

    /**
     * Only authToken is kept and the other fields are read and dropped. A missing "authToken"
     * gives "" rather than null, which HttpClientImpl then treats as a present token.
     */
    public static UserInfo fromJson(JSONObject jo) {
        UserInfo userInfo = new UserInfo();
        String id = jo.optString("id");
        String account = jo.optString("account");
        String password = jo.optString("password");
        String shopId = jo.optString("shopId");
        String shopName = jo.optString("shopName");
        String brandName = jo.optString("brandName");
        String name = jo.optString("name");
        String role = jo.optString("role");
        String ropushIdle = jo.optString("ropushIdle");
        String authToken = jo.optString("authToken");
        userInfo.authToken = authToken;
        long createTime = jo.optLong("createTime");
        long updateTime = jo.optLong("updateTime");
        return userInfo;
    }
}
