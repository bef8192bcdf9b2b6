/*
 * Holds the integer result code shared by every result subclass, and reports success by comparing
 * it with SAResult.SAR_OK.
 */
package com.almetix.tee.entity;

import com.almetix.tee.SAResult;

/**
 * AiniuSDK 响应的基类
 * 抽象所有返回结果均包含的属性  如 执行结果码
 */
public class BaseResult {

    private int resultCode;

    public BaseResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isSAROK() {
      return this.resultCode == SAResult.SAR_OK;
    }
}
