package com.taltetor.xiaoling.model;

import org.json.JSONObject;

public class UserInfo {

    public String authToken;

    /**
     * Only authToken is kept. A missing "authToken" gives "" rather than null, which HttpClientImpl
     * then treats as a present token.
     */
    public static UserInfo fromJson(JSONObject jo) {
        UserInfo userInfo = new UserInfo();
        userInfo.authToken = jo.optString("authToken");
        return userInfo;
    }
}
