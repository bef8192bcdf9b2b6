/*
 * Declares Java bindings to native device functions that are loaded from two libraries. Every
 * method is native and returns an int status, except getTeeId, which returns a String. Handles
 * form a chain. connectDev yields a device handle. openApplication or createApplication take that
 * handle and yield an application handle. openContainer or createContainer take the application
 * handle and yield a container handle. Each handle comes back through a byte array and is passed
 * to later calls as a long, so callers convert between the two. Results and lengths are likewise
 * returned through byte arrays that the caller supplies.
 */
package com.zalvador.dq;

import com.almetix.tee.entity.DeviceInfo;

public class DQHelper {
    static {
        System.loadLibrary("tee");
        System.loadLibrary("dqTestApi");
    }
    public native int teeInit(String config);

    public native int enumDev(boolean bPresent, byte[] deviceList, byte[] len);

    public native int connectDev(String teeDevName, byte[] devHandle);

    public native int disConnectDev(long devHandle);

    public native int genRandom(long devHandle, byte[] buff, int len);

    public native int setSymmKey(long devHandle, byte[] keyValue, int keyLen, byte[] sm4Cbc);

    public native int encryptInit(long devHandle);

    public native int encrypt(long devHandle, byte[] inBuff, int inLen, byte[] outBuff, byte[] outLen);

    public native int devAuth(long devHandle, byte[] authCode, int authLen);
    public native int getDevInfo(long devHandle, DeviceInfo devInfo);

    public native int enumApplication(long devHandle, byte[] appList, byte[] outlen);

    public native int createApplication(long devHandle, String name, String adminPin, int adminRetryCount, String userPin, int userRetryCount, int adminRight, byte[] appHandle);

    /**
     * Takes as a long the application handle that openApplication or createApplication wrote into
     * its byte array.
     */
    public native int closeApplication(long appHandle);

    public native int openApplication(long devHandle, String name, byte[] appHandle);

    public native int deleteApplication(long devHandle, String name);

    public native int enumContainer(long appHandle, byte[] containerList, byte[] len);

    public native int createContainer(long appHandle, String containerName, byte[] containerHandle);

    /**
     * Takes as a long the container handle that openContainer or createContainer wrote into its
     * byte array.
     */
    public native int closeContainer(long containerHandle);

    public native int openContainer(long appHandle, String containerName, byte[] containerHandle);

    public native int deleteContainer(long appHandle, String containerName);

    public native int getContainerType(long containerHandle, byte[] type);

    public native int importCertificate(long containerHandle, boolean bSignFlag, byte[] cert, int certLen);

    public native int exportCertificate(long containerHandle, boolean bSignFlag, byte[] cert, byte[] certLen);
    public native int verifyPIN(long appHandle, int type, String pin, byte[] retryCount);
    public native int changePIN(long appHandle, int type, String oldPin, String newPin, byte[] retryCount);

    public native int unlockPIN(long appHandle, String adminPin, String newUserPin, byte[] retryCount);

    public native String getTeeId();

    public native int importTeeInfo(String teeId);
    public native int digestInit(long devHandle, byte[] digestHandle);//1，对用户数据进行摘要初始化

    public native int digest(long digestHandle, byte[] inBuff, int inLen, byte[] outBuff, byte[] outLen);//2，对用户数据进行摘要，可分多组数据摘要，
    //	最后一组数据摘要结束后，返回摘要完成后的摘要结果

    public native int signData(long containerHandle, byte[] digest, int digestLen, byte[] derSign, byte[] signLen);//3，让TEE对用户数据摘要结果进行签名

    public native int verifySign(long containerHandle, byte[] signBuff, byte[] pubKey, byte[] digest, int digestLen);//4，对TEE签名的摘要结果进行验签

    public native int getECCKeyPair(long containerHandle);//5，在TEE中生产非对称密钥（仅限ECC加密算法）

    public native int exportPublicKey(long containerHandle, boolean bSignFlag, byte[] pubKey, byte[] pubLen);//6，导出用户公钥

}
