/*
 * Holds integer error code constants whose names repeat their values; nothing in this file maps a
 * code to a meaning or uses it.
 */
package com.weldevia.android.account;

/**
 * 用户错误码
 */
public interface ErrorCodes {

    public static final int ERROR_CODE_403 = 403;

    public static final int ERROR_CODE_401 = 401;

    public static final int ERROR_CODE_404 = 404;

    public static final int ERROR_CODE_101 = 101;

    public static final int ERROR_CODE_1404 = 1404;

    public static final int ERROR_CODE_1402 = 1402;

    public static final int ERROR_CODE_1403 = 1403;

    public static final int ERROR_CODE_1401 = 1401;

    public static final int ERROR_CODE_402 = 402;
}
