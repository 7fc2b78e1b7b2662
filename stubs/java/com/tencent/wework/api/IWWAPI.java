/*
 * Stand-in for the WeWork SDK (not served; the WeWork app is a host that isn't here): only the members
 * WebViewActivity calls.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {

    boolean registerApp(String schema);

    boolean sendMessage(WWBaseMessage message);
}
