/*
 * Three int status codes: zero for success and negative values for failure and cancellation.
 */
package com.syridex.core.constants;

public class ResultCodes {
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;
	public static final int CANCELED = -2;
}
