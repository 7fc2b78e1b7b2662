/*
 * Stand-in for the WeWork SDK (see com.tencent.wework.api.IWWAPI): a text message.
 */
package com.tencent.wework.api.model;

public class WWMediaText extends WWBaseMessage {

    public String text;

    public WWMediaText(String text) {
        this.text = text;
    }
}
