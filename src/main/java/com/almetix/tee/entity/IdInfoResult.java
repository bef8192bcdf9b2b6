/*
 * Pairs the result code with an identity-info string, which is held as given and returned by its
 * getter.
 */
package com.almetix.tee.entity;

public class IdInfoResult extends BaseResult{
    private String teeIdInfo;

    public IdInfoResult(int resultCode, String teeIdInfo) {
        super(resultCode);
        this.teeIdInfo = teeIdInfo;
    }

    public String getTeeIdInfo() {
        return teeIdInfo;
    }
}
