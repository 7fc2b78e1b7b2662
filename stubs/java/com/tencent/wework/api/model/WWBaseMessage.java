/*
 * Stand-in for the WeWork SDK (see com.tencent.wework.api.IWWAPI).
 */
package com.tencent.wework.api.model;

public abstract class WWBaseMessage {

    public String appId;
    public String agentId;
}
