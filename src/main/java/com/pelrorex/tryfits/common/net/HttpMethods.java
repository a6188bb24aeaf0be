package com.pelrorex.tryfits.common.net;

/**
 * The HTTP verbs a request class can ask for.
 */
public class HttpMethods {

    public enum Method {
        GET, POST, PUT, DELETE
    }
}
