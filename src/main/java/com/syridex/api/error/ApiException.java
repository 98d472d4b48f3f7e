package com.syridex.api.error;

/**
 * Checked error whose message RxSubscriber shows directly as a toast.
 */
public class ApiException extends Exception {
    /**
     * Constructs a {@code ApiException} with the specified detail message.
     *
     * @param message
     *            the detail message
     */
    public ApiException(String message) {
        super(message);
    }
}
