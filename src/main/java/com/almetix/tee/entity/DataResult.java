package com.almetix.tee.entity;

/**
 * AiniuSdk enc dec sign digesthmac hmac信息响应
 */
public class DataResult extends BaseResult {
    private byte[] data;

    /**
     * cData is kept by reference, not copied; null is stored as given.
     */
    public DataResult(int result, byte[] cData) {
        super(result);
        this.data = cData;
    }

    public byte[] getData() {
        return data;
    }

}
