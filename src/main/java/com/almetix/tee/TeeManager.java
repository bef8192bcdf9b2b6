/*
 * Shared wrapper that turns calls on one DQHelper into typed result objects. Each method logs its
 * inputs, sets aside byte arrays for the outputs the helper writes back, and makes a single helper
 * call. It then decodes any 4-byte output into a handle, length, count or type and pairs it with
 * the int status in a BaseResult subtype. Handles pass from one call to the next: connectDev gives
 * the device handle for the application calls, open or create application gives the handle for PIN
 * and container calls, and openContainer's handle feeds export and signing. The only state shared
 * across calls is the singleton and its helper.
 */
package com.almetix.tee;

import android.text.TextUtils;

import com.almetix.tee.entity.BaseResult;
import com.almetix.tee.entity.CertResult;
import com.almetix.tee.entity.DataResult;
import com.almetix.tee.entity.DeviceInfo;
import com.almetix.tee.entity.DeviceInfoResult;
import com.almetix.tee.entity.EnumResult;
import com.almetix.tee.entity.PhandleResult;
import com.almetix.tee.entity.PinResult;
import com.almetix.tee.utils.ByteUtil;
import com.almetix.tee.utils.LogUtil;
import com.zalvador.dq.DQHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全组件调用管理类
 */
public class TeeManager {

    /**
     * First argument of every LogUtil call in this class.
     */
    private static final String TAG = "TeeManager";

    /**
     * Created once in the constructor. Because the class is a singleton, every caller of
     * getInstance goes through this same helper object.
     */
    private DQHelper api;

    public static final int SECURE_NEVER_ACCOUNT = 0x00000000;// 不允许

    public static final int SECURE_ADM_ACCOUNT = 0x00000001;// 管理员权限

    public static final int SECURE_USER_ACCOUNT = 0x00000010;// 用户权限

    /**
     * These look like bit flags: 0xFF has both bit 0x01 and bit 0x10 set, so SECURE_ANYONE_ACCOUNT
     * covers both the admin value and the user value, while 0x00 sets none.
     */
    public static final int SECURE_ANYONE_ACCOUNT = 0x000000FF;// 任何权限

    /**
     * Stays null until the first getInstance call creates it.
     */
    private static TeeManager manager = null;

    private TeeManager() {
        api = new DQHelper();
    }

    /**
     * The first call builds the instance and its DQHelper, and later calls return that same
     * object.
     */
    public static TeeManager getInstance() {
        if (manager == null) {
            manager = new TeeManager();
        }
        return manager;
    }

    /**
     * 初始化安全组件
     *
     * @param path 资源目录
     * @return 处理结果
     */
    public BaseResult teeInit(String path) {
        // TextUtils.isEmpty is true for both null and "", and either case throws
        // NullPointerException instead of returning a BaseResult, so callers must check or catch.
        if (TextUtils.isEmpty(path)) {
            LogUtil.e(TAG,"teeInit", "The path is empty!");
            throw new NullPointerException("The path is empty!");
        }

        LogUtil.d(TAG,"teeInit", "path = " + path);

        File file = new File(path);
        // This check only affects the log. A missing path or a directory is still passed to the
        // helper, and any failure shows up only in the returned status.
        if (file.exists() && file.isFile()) {
            LogUtil.d(TAG,"teeInit", "FILE EXISTS");
        } else {
            LogUtil.e(TAG,"teeInit", "FILE NOT EXISTS");
        }

        int result = api.teeInit(path);
        LogUtil.d(TAG,"teeInit","result = " + result);
        return new BaseResult(result);
    }

    /**
     * 获取安全组件标识ID
     *
     * @return 安全组件标识ID
     */
    public String getTeeId() {
        LogUtil.d(TAG,"getTeeId", "");
        String idInfo = api.getTeeId();
        LogUtil.d(TAG,"getTeeId", "idInfo = " + idInfo);
        return idInfo;
    }

    /**
     * 证书注册结果解析
     *
     * @param registerResult 注册结果
     * @return code为"0"时的data字段，否则为null
     */
    public String parseRegisterResult(String registerResult) {
        // Returns null if the text is not valid JSON, has no "code", has a code other than "0", or
        // lacks "data". optString turns a numeric code into text, so {"code":0,"data":"x"} and
        // {"code":"0","data":"x"} both return "x".
        JSONObject jsonObj = null;
        String data = null;
        try {
            jsonObj = new JSONObject(registerResult);
            LogUtil.d(TAG,"getTeeId", "response str = " + jsonObj.toString());
            if (jsonObj.has("code")) {
                String code = jsonObj.optString("code");
                LogUtil.d(TAG,"getTeeId", "response code = " + code);
                if ("0".equals(code)) {
                    if (jsonObj.has("data")) {
                        data = jsonObj.getString("data");
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, so malformed input gives the same null as a non-zero
            // code.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 导入证书信息
     *
     * @param signInfo 证书信息
     * @return 处理结果
     */
    public BaseResult importTeeInfo(String signInfo) {

        // Same empty check as teeInit: null or "" throws before anything reaches the helper.
        if (TextUtils.isEmpty(signInfo)) {
            LogUtil.e(TAG,"importTeeInfo", "The signInfo is empty!");
            throw new NullPointerException("The signInfo is empty!");
        }

        LogUtil.d(TAG,"importTeeInfo", "signInfo = " + signInfo);
        int result = api.importTeeInfo(signInfo);
        LogUtil.d(TAG,"getTeeId","result = " + result);
        return new BaseResult(result);
    }

    /**
     * 枚举可用本地设备（证书认证设备）
     * @param bPresent 是否只获正在使用的设备
     * @param size 设备大小
     * @return EnumResult 结果类（设备列表）
     */
    public EnumResult enumDev(boolean bPresent, int size) {
        LogUtil.d(TAG, "enumDev", "bPresent = " + bPresent + ", size = " + size);

        // The buffer size is also sent in pulSize, encoded the same way it is decoded below.
        // The native side overwrites pulSize with the number of bytes it actually wrote.
        byte[] szNameList = new byte[size];
        byte[] pulSize = ByteUtil.intToHighFrontBytes(size);

        // szNameList receives the names and pulSize receives the byte count, both filled in place.
        int result = api.enumDev(bPresent, szNameList, pulSize);

        LogUtil.d(TAG, "enumDev", "result = " + result);
        LogUtil.d(TAG, "enumDev", "szNameList = " + ByteUtil.byteToHex(szNameList) + ", pulSize = " + ByteUtil.byteToHex(pulSize));

        // The length comes back even when the call fails, and it goes into the EnumResult on both
        // paths.
        int length = ByteUtil.highFrontByteToInt(pulSize);
        LogUtil.d(TAG, "enumDev", "length = " + length);

        // A length larger than the buffer means the names did not fit. For example, size 64 with a
        // reported 100 returns EnumResult(result, 100, null), which tells the caller how much room
        // was needed.
        if (result == SAResult.SAR_OK && length <= size) {
            byte[] nameList = Arrays.copyOfRange(szNameList, 0, length);
            // Only the first length bytes are decoded, using the platform default charset, so any
            // spare room at the end of the buffer is left out.
            String name = new String(nameList);
            LogUtil.d(TAG, "enumDev", "name = " + name);
            // Names are separated by NUL bytes. For "devA\0devB\0\0", split drops the trailing
            // empty pieces, and the isEmpty filter below catches empty pieces between doubled
            // NULs, leaving [devA, devB].
            String[] names = name.split("\0");
            List<String> namesList = new ArrayList<>();
            for (String nameStr : names) {
                if (!TextUtils.isEmpty(nameStr)) {
                    LogUtil.d(TAG, "enumDev", "nameStr = " + nameStr);
                    namesList.add(nameStr);
                }
            }
            return new EnumResult(result, length, namesList);
        } else {
            LogUtil.e(TAG, "enumDev", "error");
            return new EnumResult(result, length, null);
        }
    }

    public PhandleResult connectDev(String szName) {
        LogUtil.d(TAG, "connectDev", "szName = " + szName);

        // The helper writes the new device handle into these 4 bytes. If the call fails, the
        // handle is whatever was left there, starting from zero, so check the result before using
        // the handle.
        byte[] phDev = new byte[4];
        int result = api.connectDev(szName, phDev);

        LogUtil.d(TAG, "connectDev", "phDev = " + ByteUtil.byteToHex(phDev));
        long handle = ByteUtil.highFronByteToLong(phDev);
        LogUtil.d(TAG, "connectDev", "result = " + result + ", handle = " + handle);
        return new PhandleResult(result, handle);
    }


    public BaseResult disConnectDev(long hDev) {
        LogUtil.d(TAG, "disConnectDev", "hDev = " + hDev);
        int result = api.disConnectDev(hDev);
        LogUtil.d(TAG, "disConnectDev", "result = " + result);
        return new BaseResult(result);
    }


    /**
     * Always asks for exactly 8 random bytes. The array length is passed as the requested count,
     * so the helper fills the whole array.
     */
    public DataResult genRandom(long hDev) {
        LogUtil.d(TAG, "genRandom", "hDev = " + hDev);
        byte[] random = new byte[8];
        int result = api.genRandom(hDev, random, random.length);
        LogUtil.d(TAG, "genRandom", "result = " + result + ", random = " + ByteUtil.byteToHex(random));
        return new DataResult(result, random);
    }

    /**
     * The length is taken from the array, so the whole array is sent. A null array fails with
     * NullPointerException in Java before the helper is reached.
     */
    public BaseResult devAuth(long hDev, byte[] pbAuthData) {
        LogUtil.d(TAG, "devAuth", "hDev = " + hDev + ", pbAuthDate = " + ByteUtil.byteToHex(pbAuthData));
        int result = api.devAuth(hDev, pbAuthData, pbAuthData.length);
        LogUtil.d(TAG, "devAuth", "result = " + result);
        return new BaseResult(result);
    }

    /**
     * The helper fills the fields of this DeviceInfo in place, and the same object is returned
     * even when the result code shows failure.
     */
    public DeviceInfoResult getDevInfo(long hDev) {
        LogUtil.d(TAG, "devAuth", "hDev = " + hDev);
        DeviceInfo pDevInfo = new DeviceInfo();

        int result = api.getDevInfo(hDev, pDevInfo);

        LogUtil.d(TAG, "devAuth", "result = " + result);
        LogUtil.d(TAG, "devAuth", "pDevInfo = " + pDevInfo.toString());
        return new DeviceInfoResult(result, pDevInfo);
    }


    /**
     * 浏览应用函数用于枚举设备上存在的应用
     *
     * @param hDev 设备句柄
     * @param size 名称列表缓冲区大小
     * @return EnumResult 结果类（应用列表）
     */
    public EnumResult enumApplication(long hDev, int size) {
        // Works like enumDev but lists the applications on the device given by hDev. It uses the
        // same size check, NUL splitting and null list on failure or overflow.
        LogUtil.d(TAG, "emunApplication", "hDev = " + hDev + ", size = " + size);
        byte[] szNameList = new byte[size];
        byte[] pulSize = ByteUtil.intToHighFrontBytes(size);

        int result = api.enumApplication(hDev, szNameList, pulSize);

        LogUtil.d(TAG, "emunApplication", "result = " + result);
        LogUtil.d(TAG, "emunApplication", "szNameList = " + ByteUtil.byteToHex(szNameList) + ", pulSize = " + ByteUtil.byteToHex(pulSize));

        int length = ByteUtil.highFrontByteToInt(pulSize);
        LogUtil.d(TAG, "emunApplication", "length = " + length);

        if (result == SAResult.SAR_OK && length <= size) {
            byte[] nameList = Arrays.copyOfRange(szNameList, 0, length);
            String name = new String(nameList);
            LogUtil.d(TAG, "emunApplication", "name = " + name);
            String[] names = name.split("\0");
            List<String> namesList = new ArrayList<>();
            for (String nameStr : names) {
                if (!TextUtils.isEmpty(nameStr)) {
                    LogUtil.d(TAG, "emunApplication", "nameStr = " + nameStr);
                    namesList.add(nameStr);
                }
            }
            return new EnumResult(result, length, namesList);
        } else {
            LogUtil.e(TAG, "emunApplication", "error");
            return new EnumResult(result, length, null);
        }
    }


    /**
     * Both PINs are shown as *** in the log, while the retry counts and the rights value are
     * logged as given. The handle of the new application comes back the same way connectDev
     * returns a device handle.
     */
    public PhandleResult createApplication(long hDev, String szAppName, String szAdminPin,
                                           int dwAdminPinRetryCount, String szUserPin,
                                           int dwUserPinRetryCount, int dwCreateFileRights) {
        LogUtil.d(TAG, "createApplication", "hDev = " + hDev + ", szAppName = "
                + szAppName + ", szAdminPin = ***"
                + ", dwAdminPinRetryCountm = " + dwAdminPinRetryCount
                + ", szUserPin = ***"
                + ", dwUserPinRetryCount = " + dwUserPinRetryCount
                + ", dwCreateFileRights = " + dwCreateFileRights);

        byte[] phDev = new byte[4];

        int result = api.createApplication(hDev, szAppName, szAdminPin, dwAdminPinRetryCount,
                szUserPin, dwUserPinRetryCount, dwCreateFileRights, phDev);
        LogUtil.d(TAG, "createApplication", "phDev = " + ByteUtil.byteToHex(phDev));
        long handle = ByteUtil.highFronByteToLong(phDev);
        LogUtil.d(TAG, "createApplication", "result = " + result + ", handle = " + handle);
        return new PhandleResult(result, handle);
    }


    /**
     * Takes a handle from openApplication or createApplication.
     */
    public BaseResult closeApplication(long hApplication) {
        LogUtil.d(TAG, "closeApplication", "hApplication = " + hApplication);
        int result = api.closeApplication(hApplication);
        LogUtil.d(TAG, "closeApplication", "result = " + result);
        return new BaseResult(result);
    }


    /**
     * The handle returned here is the hApplication that enumContainer, the container calls and
     * verifyPin expect.
     */
    public PhandleResult openApplication(long hDev, String szAppName) {
        LogUtil.d(TAG, "openApplication", "hDev = " + hDev + ", szAppName = " + szAppName);

        byte[] phDev = new byte[4];
        int result = api.openApplication(hDev, szAppName, phDev);

        LogUtil.d(TAG, "openApplication", "phDev = " + ByteUtil.byteToHex(phDev));
        long handle = ByteUtil.highFronByteToLong(phDev);
        LogUtil.d(TAG, "openApplication", "result = " + result + ", handle = " + handle);
        return new PhandleResult(result, handle);
    }


    public BaseResult deleteApplication(long hDev, String szAppName) {
        LogUtil.d(TAG, "deleteApplication", "hDev = " + hDev + ", szAppName = " + szAppName);
        int result = api.deleteApplication(hDev, szAppName);
        LogUtil.d(TAG, "deleteApplication", "result = " + result);
        return new BaseResult(result);
    }


    /**
     * Lists the containers in one application, using the same buffer handling as enumDev.
     * hApplication comes from openApplication or createApplication.
     */
    public EnumResult enumContainer(long hApplication, int size) {
        LogUtil.d(TAG, "enumContainer", "hApplication = " + hApplication + ", size = " + size);

        byte[] szNameList = new byte[size];
        byte[] pulSize = ByteUtil.intToHighFrontBytes(size);


        int result = api.enumContainer(hApplication, szNameList, pulSize);

        LogUtil.d(TAG, "enumContainer", "result = " + result);
        LogUtil.d(TAG, "enumContainer", "szNameList = " + ByteUtil.byteToHex(szNameList) + ", pulSize = " + ByteUtil.byteToHex(pulSize));

        int length = ByteUtil.highFrontByteToInt(pulSize);
        LogUtil.d(TAG, "enumContainer", "length = " + length);

        if (result == SAResult.SAR_OK && length <= size) {
            byte[] nameList = Arrays.copyOfRange(szNameList, 0, length);
            String name = new String(nameList);
            LogUtil.d(TAG, "enumContainer", "name = " + name);
            String[] names = name.split("\0");
            List<String> namesList = new ArrayList<>();
            for (String nameStr : names) {
                if (!TextUtils.isEmpty(nameStr)) {
                    LogUtil.d(TAG, "enumContainer", "nameStr = " + nameStr);
                    namesList.add(nameStr);
                }
            }
            return new EnumResult(result, length, namesList);
        } else {
            LogUtil.e(TAG, "enumContainer", "error");
            return new EnumResult(result, length, null);
        }
    }


    /**
     * The returned handle is the hContainer used by getContainerType, exportCertificate,
     * exportPublicKey, getECCKeyPair and signData.
     */
    public PhandleResult createContainer(long hApplication, String szContainerName) {
        LogUtil.d(TAG, "createContainer", "hApplication = " + hApplication + ", szContainerName = " + szContainerName);
        byte[] phContainer = new byte[4];

        int result = api.createContainer(hApplication, szContainerName, phContainer);
        LogUtil.d(TAG, "createContainer", "phContainer = " + ByteUtil.byteToHex(phContainer));
        long handle = ByteUtil.highFronByteToLong(phContainer);
        LogUtil.d(TAG, "createContainer", "result = " + result + ", handle = " + handle);
        return new PhandleResult(result, handle);
    }


    /**
     * Unlike the other handle parameters this one is an int, so a long handle from openContainer
     * has to be narrowed by the caller.
     */
    public BaseResult closeContainer(int hContainer) {
        LogUtil.d(TAG, "closeContainer", "hContainer = " + hContainer);
        int result = api.closeContainer(hContainer);
        LogUtil.d(TAG, "closeContainer", "result = " + result);
        return new BaseResult(result);
    }


    public PhandleResult openContainer(long hApplication, String szContainerName) {
        LogUtil.d(TAG, "openContainer", "hApplication = " + hApplication + ", szContainerName = " + szContainerName);

        byte[] phContainer = new byte[4];
        int result = api.openContainer(hApplication, szContainerName, phContainer);

        LogUtil.d(TAG, "openContainer", "phContainer = " + ByteUtil.byteToHex(phContainer));
        long handle = ByteUtil.highFronByteToLong(phContainer);
        LogUtil.d(TAG, "openContainer", "result = " + result + ", handle = " + handle);
        return new PhandleResult(result, handle);
    }


    public BaseResult deleteContainer(long hApplication, String szContainerName) {
        LogUtil.d(TAG, "deleteContainer", "hApplication = " + hApplication + ", szContainerName = " + szContainerName);
        int result = api.deleteContainer(hApplication, szContainerName);
        LogUtil.d(TAG, "deleteContainer", "result = " + result);
        return new BaseResult(result);
    }


    /**
     * The 4-byte output is decoded with highFrontByteToInt, not the long decoder used for handles,
     * and that int is returned as the result's handle value.
     */
    public PhandleResult getContainerType(long hContainer) {
        LogUtil.d(TAG, "getContainerType", "hContainer = " + hContainer);
        byte[] pulContainerType = new byte[4];

        int result = api.getContainerType(hContainer, pulContainerType);
        LogUtil.d(TAG, "getContainerType", "pulContainerType = " + ByteUtil.byteToHex(pulContainerType));
        int type = ByteUtil.highFrontByteToInt(pulContainerType);
        LogUtil.d(TAG, "getContainerType", "result = " + result + ", type = " + type);
        return new PhandleResult(result, type);
    }

    /**
     * The PIN is not logged. The helper writes a retry count into pulRetryCount, and that count is
     * returned with the status whether or not the PIN matched.
     */
    public PinResult verifyPin(long hApplication, String pin) {
        LogUtil.d(TAG, "verifyPin", "hApplication = " + hApplication);
        byte[] pulRetryCount = new byte[4];
        // PIN类型：1
        int result = api.verifyPIN(hApplication, 1, pin, pulRetryCount);
        int count = ByteUtil.highFrontByteToInt(pulRetryCount);
        LogUtil.d(TAG, "verifyPin", "result = " + result + ", count = " + count);
        return new PinResult(result, count);
    }

    /**
     * The caller chooses the buffer size, and the helper reports the real certificate length in
     * pulCertLen. CertResult gets the whole buffer plus that length, so bytes past len stay zero.
     * For example, size 2048 with a 700-byte certificate leaves 1348 trailing zeros.
     */
    public CertResult exportCertificate(long hContainer, int size) {
        LogUtil.d(TAG, "exportCertificate", "hContainer = " + hContainer);
        byte[] pbCert = new byte[size];
        byte[] pulCertLen = new byte[4];
        int result = api.exportCertificate(hContainer, true, pbCert, pulCertLen);
        LogUtil.d(TAG, "exportCertificate", "result = " + result + ", pbCert = " + ByteUtil.byteToHex(pbCert));
        int len = ByteUtil.highFrontByteToInt(pulCertLen);
        LogUtil.d(TAG, "exportCertificate", "cert len = " + len);
        return new CertResult(result, pbCert, len);
    }

    /**
     * Only a status comes back; no key bytes are returned here.
     */
    public BaseResult getECCKeyPair(long hContainer) {
        LogUtil.d(TAG, "getECCKeyPair", "hContainer = " + hContainer);
        int result = api.getECCKeyPair(hContainer);
        LogUtil.d(TAG, "exportCertificate", "result = " + result);
        return new BaseResult(result);
    }


    /**
     * The buffer is a fixed 132 bytes whichever way isSignFlag is set. The length the helper
     * writes is returned next to the full buffer, the same way as in exportCertificate.
     */
    public CertResult exportPublicKey(long hContainer, boolean isSignFlag) {
        LogUtil.d(TAG, "exportPublicKey", "hContainer = " + hContainer);
        byte[] pbBlob = new byte[132];
        byte[] pulBlobLen = new byte[4];
        int result = api.exportPublicKey(hContainer, isSignFlag, pbBlob, pulBlobLen);
        LogUtil.d(TAG, "exportPublicKey", "result = " + result + ", pbBlob = " + ByteUtil.byteToHex(pbBlob));
        int len = ByteUtil.highFrontByteToInt(pulBlobLen);
        LogUtil.d(TAG, "exportPublicKey", "len = " + len);
        return new CertResult(result, pbBlob, len);
    }

    /**
     * Opens a digest session on the device and returns its handle, which must be passed to digest.
     */
    public PhandleResult digestInit(long hDev) {
        LogUtil.d(TAG, "digestInit", "hDev = " + hDev);
        byte[] hHandle = new byte[4];
        int result = api.digestInit(hDev, hHandle);
        LogUtil.d(TAG, "digestInit", "result = " + result);
        long handle = ByteUtil.highFronByteToLong(hHandle);
        LogUtil.d(TAG, "digestInit", "handle = " + handle);
        return new PhandleResult(result, handle);
    }

    /**
     * The handle parameter is the one from digestInit, not a device handle. The whole data array
     * is hashed, size sets the capacity of the output buffer, and pulHashLen reports how many
     * bytes were written.
     */
    public CertResult digest(long handle, byte[] data, int size) {
        LogUtil.d(TAG, "digest", "hDev = " + handle);
        byte[] pbHashData = new byte[size];
        byte[] pulHashLen = new byte[4];
        int result = api.digest(handle, data, data.length, pbHashData, pulHashLen);
        LogUtil.d(TAG, "digest", "result = " + result);
        int len = ByteUtil.highFrontByteToInt(pulHashLen);
        LogUtil.d(TAG, "digest", "len = " + len);
        return new CertResult(result, pbHashData, len);
    }

    /**
     * ulDataLen is passed separately from pbData, so only part of the array can be signed. size
     * sets the signature buffer, and the length the helper writes back marks the real signature
     * bytes.
     */
    public CertResult signData(long hContainer, byte[] pbData, int ulDataLen, int size) {
        LogUtil.d(TAG, "signData", "hContainer = " + hContainer);
        byte[] signData = new byte[size];
        byte[] signDataLen = new byte[4];
        int result = api.signData(hContainer, pbData, ulDataLen, signData, signDataLen);
        LogUtil.d(TAG, "signData", "signData length = " + signData.length);
        LogUtil.d(TAG, "signData", "result = " + result + ", signData = " + ByteUtil.byteToHex(signData));
        int len = ByteUtil.highFrontByteToInt(signDataLen);
        LogUtil.d(TAG, "signData", "len = " + len);
        return new CertResult(result, signData, len);
    }

    /**
     * No lengths are passed for signData or publicKeyData, so the helper works out their extent
     * itself. Only the hash length is given explicitly.
     */
    public BaseResult verifySign(long hDev, byte[] signData, byte[] publicKeyData, byte[] hashData, int hashDataLen) {
        LogUtil.d(TAG, "verifySign", "hDev = " + hDev);
        int result = api.verifySign(hDev, signData, publicKeyData, hashData, hashDataLen);
        LogUtil.d(TAG, "verifySign", "result = " + result);
        return new BaseResult(result);
    }
}
