/*
 * Pairs the inherited result code with a DeviceInfo object, which is stored as given and returned
 * unchanged by its getter.
 */
package com.almetix.tee.entity;

/**
 * Tee设备信息响应
 */
public class DeviceInfoResult extends BaseResult {
    private DeviceInfo deviceInfo;

    public DeviceInfoResult(int resultCode, DeviceInfo deviceInfo) {
        super(resultCode);
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

}
