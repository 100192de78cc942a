/*
 * Gson envelope for API replies, holding a numeric code, a payload of type T and a message; a code
 * of 0 counts as success and any other value as failure.
 */
package com.weldevia.android.data.network.data;

import com.google.gson.annotations.SerializedName;

/**
 * API返回的数据结构
 */
public class BaseMessageResponse<T> {

    @SerializedName("code")
    private int mCode;

    @SerializedName("data")
    private T mData;

    @SerializedName("message")
    private String mMessage;

    public int getCode() {
        return mCode;
    }

    public T getData() {
        return mData;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

}
