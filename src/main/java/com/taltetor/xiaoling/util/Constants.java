/*
 * Server addresses built from one base, which a system property can replace.
 */
package com.taltetor.xiaoling.util;

public class Constants {

    /** The shop server; the system property "xiaoling.server" points it elsewhere, such as the login stand-in. */
    public static final String SERVER = System.getProperty("xiaoling.server", "https://m.shop-app.example");

    /**
     * Fixed when the class is first initialized, so the property must be set before that happens.
     */
    public static final String LOGIN_URL = SERVER + "/login";
}
