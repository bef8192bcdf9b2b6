/*
 * Walks one caller through the TeeManager singleton in a fixed order: initialize from a config
 * file, read the TEE id, register it through NetUtil and import the signed answer, then connect to
 * the first listed device, get an application and a container, make a key pair, hash some text,
 * sign and verify that hash, and export the certificate. Each step takes a handle from an earlier
 * one (device, then application, then container), so the steps cannot be reordered. Results are
 * printed rather than checked, apart from the fallbacks for an application or container that
 * already exists.
 */
package com.almetix.tee.example;

import com.almetix.tee.SAResult;
import com.almetix.tee.TeeManager;
import com.almetix.tee.entity.CertResult;
import com.almetix.tee.entity.DeviceInfoResult;
import com.almetix.tee.entity.EnumResult;
import com.almetix.tee.entity.PhandleResult;
import com.almetix.tee.net.NetCallBack;
import com.almetix.tee.net.NetUtil;
import com.almetix.tee.utils.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller's whole run, from teeInit to exportCertificate, on Robolectric. It prints each step's
 * result code and what came back. See the README's "Run the example".
 */
@RunWith(RobolectricTestRunner.class)
public class TeeExample {

    @Test
    public void run() {
        TeeManager tee = TeeManager.getInstance();
        // teeInit must run before any other call; the config path comes from the tee.config system
        // property.
        System.out.println("teeInit: " + tee.teeInit(System.getProperty("tee.config")).getResultCode());
        String teeId = tee.getTeeId();
        System.out.println("getTeeId: " + teeId);

        // A one-element array lets the anonymous callback hand back the answer, since an inner
        // class can only capture effectively final locals; it stays null when onFailed runs.
        String[] answer = new String[1];
        NetUtil.uploadTeeIdInfo(teeId, new NetCallBack() {
            @Override
            public void onSuccess(String json) {
                answer[0] = json;
            }

            @Override
            public void onFailed(int code) {
                System.out.println("uploadTeeIdInfo failed: " + code);
            }
        });
        // This reads answer[0] straight after the call, so the callback must already have run when
        // uploadTeeIdInfo returns, or this prints null.
        System.out.println("uploadTeeIdInfo: " + answer[0]);
        // With no answer, parsing is skipped and importTeeInfo below is given null.
        String signInfo = answer[0] == null ? null : tee.parseRegisterResult(answer[0]);
        System.out.println("parseRegisterResult: " + signInfo);
        System.out.println("importTeeInfo: " + tee.importTeeInfo(signInfo).getResultCode());

        // The name list has a 256-byte capacity; connectDev below takes the first name unchecked,
        // so a null or empty list throws there.
        EnumResult devices = tee.enumDev(true, 256);
        System.out.println("enumDev: " + devices.getResultCode() + " " + devices.getNameList());
        PhandleResult dev = tee.connectDev(devices.getNameList().get(0));
        long hDev = dev.getHandle();
        System.out.println("connectDev: " + dev.getResultCode() + " handle " + hDev);
        DeviceInfoResult info = tee.getDevInfo(hDev);
        System.out.println("getDevInfo: " + info.getResultCode() + " " + info.getDeviceInfo());

        // The fifth argument, "123456", is the user PIN that verifyPin checks below; on a second
        // run the application already exists, so it is opened instead.
        PhandleResult app = tee.createApplication(hDev, "example", "12345678", 10, "123456", 10, TeeManager.SECURE_ANYONE_ACCOUNT);
        if (app.getResultCode() == SAResult.SAR_APPLICATION_EXISTS) {
            app = tee.openApplication(hDev, "example");
        }
        long hApp = app.getHandle();
        System.out.println("application: " + app.getResultCode() + " handle " + hApp);
        System.out.println("verifyPin: " + tee.verifyPin(hApp, "123456").getResultCode());

        // Unlike the application step, any failure here, not only an existing name, falls back to
        // opening the container.
        PhandleResult container = tee.createContainer(hApp, "example");
        if (container.getResultCode() != SAResult.SAR_OK) {
            container = tee.openContainer(hApp, "example");
        }
        long hContainer = container.getHandle();
        System.out.println("container: " + container.getResultCode() + " handle " + hContainer);
        // exportPublicKey and signData below need this key pair.
        System.out.println("getECCKeyPair: " + tee.getECCKeyPair(hContainer).getResultCode());

        CertResult publicKey = tee.exportPublicKey(hContainer, true);
        System.out.println("exportPublicKey: " + publicKey.getResultCode() + " " + publicKey.getCertLen() + " bytes "
                + ByteUtil.byteToHex(publicKey.getCert()));

        long hDigest = tee.digestInit(hDev).getHandle();
        // tee.text defaults to empty, giving the hash of zero bytes; 32 is the output capacity,
        // which a SHA-256 hash fills.
        CertResult hash = tee.digest(hDigest, System.getProperty("tee.text", "").getBytes(StandardCharsets.UTF_8), 32);
        System.out.println("digest: " + hash.getResultCode() + " " + hash.getCertLen() + " bytes " + ByteUtil.byteToHex(hash.getCert()));

        // 128 is the output capacity, so the returned array may be longer than the signature; it
        // is trimmed to getCertLen() before it is printed and verified.
        CertResult signed = tee.signData(hContainer, hash.getCert(), hash.getCertLen(), 128);
        byte[] signature = Arrays.copyOf(signed.getCert(), signed.getCertLen());
        System.out.println("signData: " + signed.getResultCode() + " " + ByteUtil.byteToHex(signature));
        // The whole exported public key blob goes in as the key, with the hash and its length.
        System.out.println("verifySign: " + tee.verifySign(hContainer, signature, publicKey.getCert(), hash.getCert(), hash.getCertLen()).getResultCode());

        CertResult cert = tee.exportCertificate(hContainer, 1024);
        // Only the first getCertLen() bytes are decoded.
        System.out.println("exportCertificate: " + cert.getResultCode() + " "
                + new String(cert.getCert(), 0, cert.getCertLen(), StandardCharsets.UTF_8));
    }
}
