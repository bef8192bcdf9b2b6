package com.zalvador.dq;

import com.almetix.tee.SAResult;
import com.almetix.tee.entity.DeviceInfo;
import com.almetix.tee.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the TEE device. DQHelper's native libraries (tee, dqTestApi) are the device's own
 * code, which these machines lack; this Robolectric shadow replaces them with a plain in-memory
 * device, registered for every test in robolectric.properties. It implements only the natives
 * that TeeManager calls. A successful teeInit starts a fresh TEE whose devices are the non-blank
 * lines of the config file. devAuth checks no device key: any non-empty data on a connected device
 * passes. Keys are EC P-256, digests SHA-256, signatures NONEwithECDSA in DER (java.security).
 */
@Implements(DQHelper.class)
public class ShadowDQHelper {

    private static final int USER_PIN = 1;
    private static final int CONTAINER_ECC = 2;

    private static class Device {
        final String name;
        final Map<String, Application> applications = new LinkedHashMap<>();

        Device(String name) {
            this.name = name;
        }
    }

    private static class Application {
        final String userPin;
        final int userRetryMax;
        int userRetryLeft;
        final Map<String, Container> containers = new LinkedHashMap<>();

        Application(String userPin, int userRetryMax) {
            this.userPin = userPin;
            this.userRetryMax = userRetryMax;
            this.userRetryLeft = userRetryMax;
        }
    }

    private static class Container {
        KeyPair keyPair;
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Every handle given out and not yet closed: a Device, Application, Container or MessageDigest. */
    private final Map<Long, Object> handles = new HashMap<>();
    private long nextHandle = 1;
    private String teeId;
    private String teeInfo;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected int teeInit(String config) {
        byte[] content;
        try {
            content = Files.readAllBytes(Paths.get(config));
        } catch (IOException | RuntimeException e) {
            return SAResult.SAR_FILEERR;
        }
        devices.clear();
        handles.clear();
        teeInfo = null;
        for (String line : new String(content, StandardCharsets.UTF_8).split("\\R")) {
            String name = line.trim();
            if (!name.isEmpty()) {
                devices.put(name, new Device(name));
            }
        }
        try {
            teeId = ByteUtil.byteToHex(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (GeneralSecurityException e) {
            return SAResult.SAR_HASHERR;
        }
        return SAResult.SAR_OK;
    }

    @Implementation
    protected String getTeeId() {
        return teeId;
    }

    @Implementation
    protected int importTeeInfo(String info) {
        if (teeId == null) {
            return SAResult.SAR_NOTINITIALIZEERR;
        }
        teeInfo = info;
        return SAResult.SAR_OK;
    }

    /** TeeManager hands the name buffer second and the size third. */
    @Implementation
    protected int enumDev(boolean bPresent, byte[] nameList, byte[] size) {
        return writeNames(devices.keySet(), nameList, size);
    }

    @Implementation
    protected int connectDev(String name, byte[] devHandle) {
        Device device = devices.get(name);
        if (device == null) {
            return SAResult.SAR_INVALIDPARAMERR;
        }
        return giveHandle(device, devHandle);
    }

    @Implementation
    protected int disConnectDev(long devHandle) {
        return closeHandle(devHandle, Device.class);
    }

    @Implementation
    protected int genRandom(long devHandle, byte[] buff, int len) {
        if (find(devHandle, Device.class) == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        byte[] random = new byte[len];
        new SecureRandom().nextBytes(random);
        System.arraycopy(random, 0, buff, 0, len);
        return SAResult.SAR_OK;
    }

    @Implementation
    protected int devAuth(long devHandle, byte[] authCode, int authLen) {
        if (find(devHandle, Device.class) == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        return authLen > 0 ? SAResult.SAR_OK : SAResult.SAR_INDATALENERR;
    }

    @Implementation
    protected int getDevInfo(long devHandle, DeviceInfo devInfo) {
        Device device = find(devHandle, Device.class);
        if (device == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        String standIn = getClass().getSimpleName();
        devInfo.version = standIn + " 1.0";
        devInfo.manufacturer = standIn;
        devInfo.issuer = standIn;
        devInfo.label = device.name;
        devInfo.serialNumber = standIn + "-" + device.name;
        return SAResult.SAR_OK;
    }

    @Implementation
    protected int enumApplication(long devHandle, byte[] nameList, byte[] size) {
        Device device = find(devHandle, Device.class);
        return device == null ? SAResult.SAR_INVALIDHANDLEERR : writeNames(device.applications.keySet(), nameList, size);
    }

    @Implementation
    protected int createApplication(long devHandle, String name, String adminPin, int adminRetryCount,
                                    String userPin, int userRetryCount, int adminRight, byte[] appHandle) {
        Device device = find(devHandle, Device.class);
        return device == null ? SAResult.SAR_INVALIDHANDLEERR : create(device.applications, name,
                new Application(userPin, userRetryCount), SAResult.SAR_APPLICATION_EXISTS, appHandle);
    }

    @Implementation
    protected int closeApplication(long appHandle) {
        return closeHandle(appHandle, Application.class);
    }

    @Implementation
    protected int openApplication(long devHandle, String name, byte[] appHandle) {
        Device device = find(devHandle, Device.class);
        return device == null ? SAResult.SAR_INVALIDHANDLEERR
                : open(device.applications, name, SAResult.SAR_APPLICATION_NOT_EXISTS, appHandle);
    }

    @Implementation
    protected int deleteApplication(long devHandle, String name) {
        Device device = find(devHandle, Device.class);
        return device == null ? SAResult.SAR_INVALIDHANDLEERR
                : delete(device.applications, name, SAResult.SAR_APPLICATION_NOT_EXISTS);
    }

    @Implementation
    protected int verifyPIN(long appHandle, int type, String pin, byte[] retryCount) {
        Application application = find(appHandle, Application.class);
        if (application == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        if (type != USER_PIN) {
            return SAResult.SAR_USER_TYPE_INVALID;
        }
        int result;
        if (application.userRetryLeft == 0) {
            result = SAResult.SAR_PIN_LOCKED;
        } else if (application.userPin.equals(pin)) {
            application.userRetryLeft = application.userRetryMax;
            result = SAResult.SAR_OK;
        } else {
            application.userRetryLeft--;
            result = application.userRetryLeft == 0 ? SAResult.SAR_PIN_LOCKED : SAResult.SAR_PIN_INCORRECT;
        }
        putInt(application.userRetryLeft, retryCount);
        return result;
    }

    @Implementation
    protected int enumContainer(long appHandle, byte[] nameList, byte[] size) {
        Application application = find(appHandle, Application.class);
        return application == null ? SAResult.SAR_INVALIDHANDLEERR : writeNames(application.containers.keySet(), nameList, size);
    }

    @Implementation
    protected int createContainer(long appHandle, String name, byte[] containerHandle) {
        Application application = find(appHandle, Application.class);
        return application == null ? SAResult.SAR_INVALIDHANDLEERR : create(application.containers, name,
                new Container(), SAResult.SAR_FILE_ALREADY_EXIST, containerHandle);
    }

    @Implementation
    protected int closeContainer(long containerHandle) {
        return closeHandle(containerHandle, Container.class);
    }

    @Implementation
    protected int openContainer(long appHandle, String name, byte[] containerHandle) {
        Application application = find(appHandle, Application.class);
        return application == null ? SAResult.SAR_INVALIDHANDLEERR
                : open(application.containers, name, SAResult.SAR_FILE_NOT_EXIST, containerHandle);
    }

    @Implementation
    protected int deleteContainer(long appHandle, String name) {
        Application application = find(appHandle, Application.class);
        return application == null ? SAResult.SAR_INVALIDHANDLEERR
                : delete(application.containers, name, SAResult.SAR_FILE_NOT_EXIST);
    }

    @Implementation
    protected int getContainerType(long containerHandle, byte[] type) {
        Container container = find(containerHandle, Container.class);
        if (container == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        putInt(container.keyPair == null ? 0 : CONTAINER_ECC, type);
        return SAResult.SAR_OK;
    }

    @Implementation
    protected int getECCKeyPair(long containerHandle) {
        Container container = find(containerHandle, Container.class);
        if (container == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            container.keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            return SAResult.SAR_FAIL;
        }
        return SAResult.SAR_OK;
    }

    /** The ECC public key blob: bit length 256 in 4 bytes, then X and Y, each right-aligned in 64 bytes. */
    @Implementation
    protected int exportPublicKey(long containerHandle, boolean bSignFlag, byte[] pubKey, byte[] pubLen) {
        Container container = find(containerHandle, Container.class);
        if (container == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        if (container.keyPair == null) {
            return SAResult.SAR_KEYNOTFOUNTERR;
        }
        ECPoint point = ((ECPublicKey) container.keyPair.getPublic()).getW();
        byte[] blob = new byte[132];
        System.arraycopy(ByteUtil.intToHighFrontBytes(256), 0, blob, 0, 4);
        putCoordinate(point.getAffineX(), blob, 4);
        putCoordinate(point.getAffineY(), blob, 68);
        return putBytes(blob, pubKey, pubLen);
    }

    @Implementation
    protected int digestInit(long devHandle, byte[] digestHandle) {
        if (find(devHandle, Device.class) == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        try {
            return giveHandle(MessageDigest.getInstance("SHA-256"), digestHandle);
        } catch (GeneralSecurityException e) {
            return SAResult.SAR_HASHOBJERR;
        }
    }

    @Implementation
    protected int digest(long digestHandle, byte[] inBuff, int inLen, byte[] outBuff, byte[] outLen) {
        MessageDigest digest = find(digestHandle, MessageDigest.class);
        if (digest == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        digest.update(inBuff, 0, inLen);
        return putBytes(digest.digest(), outBuff, outLen);
    }

    @Implementation
    protected int signData(long containerHandle, byte[] digest, int digestLen, byte[] derSign, byte[] signLen) {
        Container container = find(containerHandle, Container.class);
        if (container == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        if (container.keyPair == null) {
            return SAResult.SAR_KEYNOTFOUNTERR;
        }
        try {
            Signature signature = Signature.getInstance("NONEwithECDSA");
            signature.initSign(container.keyPair.getPrivate());
            signature.update(digest, 0, digestLen);
            return putBytes(signature.sign(), derSign, signLen);
        } catch (GeneralSecurityException e) {
            return SAResult.SAR_FAIL;
        }
    }

    /** TeeManager hands (handle, signature, public key blob, hash, hash length) in this order. */
    @Implementation
    protected int verifySign(long handle, byte[] sign, byte[] pubKey, byte[] hash, int hashLen) {
        if (!handles.containsKey(handle)) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        try {
            AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
            curve.init(new ECGenParameterSpec("secp256r1"));
            ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(pubKey, 4, 68)),
                    new BigInteger(1, Arrays.copyOfRange(pubKey, 68, 132)));
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, curve.getParameterSpec(ECParameterSpec.class)));
            Signature signature = Signature.getInstance("NONEwithECDSA");
            signature.initVerify(key);
            signature.update(hash, 0, hashLen);
            return signature.verify(sign) ? SAResult.SAR_OK : SAResult.SAR_HASHNOTEQUALERR;
        } catch (GeneralSecurityException | RuntimeException e) {
            return SAResult.SAR_HASHNOTEQUALERR;
        }
    }

    @Implementation
    protected int exportCertificate(long containerHandle, boolean bSignFlag, byte[] cert, byte[] certLen) {
        if (find(containerHandle, Container.class) == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        if (teeInfo == null) {
            return SAResult.SAR_CERTNOTFOUNTERR;
        }
        return putBytes(teeInfo.getBytes(StandardCharsets.UTF_8), cert, certLen);
    }

    private <T> T find(long handle, Class<T> type) {
        Object object = handles.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /** A handle goes into the caller's 4 bytes high byte first, as TeeManager reads it back. */
    private int giveHandle(Object object, byte[] out) {
        long handle = nextHandle++;
        handles.put(handle, object);
        System.arraycopy(ByteUtil.intToHighFrontBytes((int) handle), 0, out, 0, 4);
        return SAResult.SAR_OK;
    }

    /** Adds a named application or container and opens it; existsCode when the name is taken. */
    private <T> int create(Map<String, T> members, String name, T member, int existsCode, byte[] out) {
        if (members.containsKey(name)) {
            return existsCode;
        }
        members.put(name, member);
        return giveHandle(member, out);
    }

    private <T> int open(Map<String, T> members, String name, int missingCode, byte[] out) {
        T member = members.get(name);
        return member == null ? missingCode : giveHandle(member, out);
    }

    private static int delete(Map<String, ?> members, String name, int missingCode) {
        return members.remove(name) == null ? missingCode : SAResult.SAR_OK;
    }

    private int closeHandle(long handle, Class<?> type) {
        if (find(handle, type) == null) {
            return SAResult.SAR_INVALIDHANDLEERR;
        }
        handles.remove(handle);
        return SAResult.SAR_OK;
    }

    private static void putInt(int value, byte[] out) {
        System.arraycopy(ByteUtil.intToHighFrontBytes(value), 0, out, 0, 4);
    }

    /** Writes the length, then the data when it fits in out. */
    private static int putBytes(byte[] data, byte[] out, byte[] outLen) {
        putInt(data.length, outLen);
        if (data.length > out.length) {
            return SAResult.SAR_BUFFER_TOO_SMALL;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        return SAResult.SAR_OK;
    }

    private static void putCoordinate(BigInteger value, byte[] blob, int offset) {
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, 64);
        System.arraycopy(bytes, bytes.length - length, blob, offset + 64 - length, length);
    }

    /**
     * The size array holds the buffer's capacity. The names go in ended by NUL each, with one more
     * NUL at the end, and the length needed goes back in the size array; names that do not fit
     * are not copied.
     */
    private static int writeNames(Iterable<String> names, byte[] nameList, byte[] size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String name : names) {
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            out.write(0);
        }
        out.write(0);
        byte[] list = out.toByteArray();
        int capacity = ByteUtil.highFrontByteToInt(size);
        putInt(list.length, size);
        if (list.length <= capacity) {
            System.arraycopy(list, 0, nameList, 0, list.length);
        }
        return SAResult.SAR_OK;
    }
}
