package com.tortatix.easdk_base.net.exception;

import java.io.IOException;

/**
 * Thrown from an interceptor when the device is offline; reaches observers as a transport failure.
 */
public class NetworkDisconnectedException extends IOException {
    public NetworkDisconnectedException(String message) {
        // Being an IOException lets an OkHttp interceptor throw it from intercept.
        super(message);
    }
}
