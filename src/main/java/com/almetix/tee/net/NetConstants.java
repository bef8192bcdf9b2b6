package com.almetix.tee.net;

/**
 * 网络常量
 */
public class NetConstants {
    /**
     * 网络访问成功
     */
    public static final int NET_OK = 0;
    /**
     * 网络访问失败
     */
    public static final int NET_FAIL = 1;
}
