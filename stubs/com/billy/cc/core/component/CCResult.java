// Stand-in for the CC library: the result of a component call.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    private final boolean mSuccess;
    private final String mErrorMessage;
    private final Map<String, Object> mData = new HashMap<>();

    private CCResult(boolean success, String errorMessage) {
        mSuccess = success;
        mErrorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(true, null);
    }

    public static CCResult success(String key, Object value) {
        CCResult result = success();
        result.mData.put(key, value);
        return result;
    }

    /**
     * Keeps only the message; the CC library's CCResult.error also sets a business-error result
     * code.
     */
    public static CCResult error(String message) {
        return new CCResult(false, message);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) mData.get(key);
    }
}
