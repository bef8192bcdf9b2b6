/*
 * Pairs the inherited result code with a certificate byte array and a separate length value, each
 * stored exactly as passed in.
 */
package com.almetix.tee.entity;

public class CertResult extends BaseResult {
    private byte[] cert;

    private int certLen;


    public CertResult(int resultCode, byte[] cert, int certLen) {
        super(resultCode);
        this.cert = cert;
        this.certLen = certLen;
    }

    public byte[] getCert() {
        return cert;
    }

    public int getCertLen() {
        return certLen;
    }
}
