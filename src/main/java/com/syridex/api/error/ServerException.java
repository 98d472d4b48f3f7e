/*
 * Exception that keeps the ApiRequest it concerns in the public field error, next to its message.
 */
package com.syridex.api.error;

import com.syridex.net.ApiRequest;

public class ServerException extends Exception {
    public ApiRequest error;

    public ServerException(ApiRequest req, String message) {
        super(message);
        this.error = req;
    }
}
