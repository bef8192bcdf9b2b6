/*
 * Receives either the response body text on success or an integer failure code.
 */
package com.almetix.tee.net;

public interface NetCallBack {
    
    void onSuccess(String json);
    
    void onFailed(int code);
}
