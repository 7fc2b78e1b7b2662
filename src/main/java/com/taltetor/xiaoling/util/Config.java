/*
 * Holds the address of the page whose links open in a new web screen.
 */
package com.taltetor.xiaoling.util;

public class Config {

    /** While this page shows, its links open in a new WebViewActivity. */
    public static final String NEW_WINDOW_PAGE_URL = "https://m.shop-app.example/newWindow.html";
}
