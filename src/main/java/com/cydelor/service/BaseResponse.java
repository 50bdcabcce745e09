/*
 * Subclasses turn mResponse into mResultCode in parseConfig, and isSuccess calls parseConfig on
 * every call before testing for 0. The code stays -1 until a subclass sets it, so unparsed text
 * never counts as success.
 */
package com.cydelor.service;

/**
 * A server answer kept as text and parsed on first use. mResultCode 0 means success.
 */
public abstract class BaseResponse {
    protected String mResponse;
    protected boolean mParsed = false;
    protected int mResultCode = -1;

    protected BaseResponse(String response) {
        mResponse = response;
    }

    protected abstract void parseConfig();

    public boolean isSuccess() {
        parseConfig();
        return mResultCode == 0;
    }
}
