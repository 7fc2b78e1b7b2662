/*
 * Thrown when a request needs a login token that is missing or rejected.
 */
package com.taltetor.xiaoling.network.error;

public class LoginRequiredException extends ApiException {

    public LoginRequiredException(String detailMessage) {
        super(detailMessage);
    }
}
