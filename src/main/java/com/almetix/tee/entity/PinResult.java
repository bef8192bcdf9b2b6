/*
 * Pairs the result code with an int count, which is package-visible as well as exposed through its
 * getter.
 */
package com.almetix.tee.entity;

/**
 * AiniuSdk 验证PIN码响应
 */
public class PinResult extends BaseResult {

    int count;

    public PinResult(int resultCode, int count) {
        super(resultCode);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
