/*
 * Checked exception for API failures that carries only a message.
 */
package com.taltetor.xiaoling.network.error;

public class ApiException extends Exception {

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

}
