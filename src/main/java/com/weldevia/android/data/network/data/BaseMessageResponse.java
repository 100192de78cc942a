package com.weldevia.android.data.network.data;

import shaded.json.mapping.annotations.JsonFieldName;

/**
 * API返回的数据结构
 */
public class BaseMessageResponse<T> {

    @JsonFieldName("code")
    private int mCode;

    @JsonFieldName("data")
    private T mData;

    @JsonFieldName("message")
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

    /**
     * Only code 0 counts as success; every other value, negatives included, is a failure.
     */
    public boolean isSuccess() {
        return mCode == 0;
    }

}
