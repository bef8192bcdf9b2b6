/*
 * Pairs the result code with a long handle value, which is stored as given and returned unchanged.
 */
package com.almetix.tee.entity;

/**
 * AiniuSdk Phandle信息响应
 */
public class PhandleResult extends BaseResult {
    private long handle;

    public PhandleResult(int result, long handle) {
        super(result);
        this.handle = handle;
    }

    public long getHandle() {
        return this.handle;
    }

}
