/*
 * String constants for the request methods HttpManager switches on.
 */
package com.syridex.core.http;

public class HttpMethod {

    public static final String POST = "POST";
    public static final String GET = "GET";

}
