/*
 * A plain holder of five public, mutable device text fields with no checks; toString prints every
 * field, and unset ones come out as "null".
 */
package com.almetix.tee.entity;

/**
 * Tee设备信息，由 DQHelper.getDevInfo 原地填充
 */
public class DeviceInfo {
    public String version;
    public String manufacturer;
    public String issuer;
    public String label;
    public String serialNumber;

    @Override
    public String toString() {
        return "DeviceInfo{version=" + version + ", manufacturer=" + manufacturer
                + ", issuer=" + issuer + ", label=" + label + ", serialNumber=" + serialNumber + "}";
    }
}
