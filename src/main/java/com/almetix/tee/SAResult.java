/*
 * Constants for the status codes that the security-component calls return, each held as a plain
 * int. Zero means success, and every other code in the sequence starts with 0x0A in its top byte.
 * The low bits run in steps of one from 0x0A000001 up to 0x0A000032, so for example 0x0A000024 is
 * the wrong-PIN code, 36 places into that sequence. SKF_REGISTER_FAILED alone has 0xAA as its top
 * byte, which puts the sign bit on, so as a Java int it is the negative number -1442840575.
 * Anything printing or range-checking these codes has to allow for that one negative value.
 * TeeManager compares a result only against SAR_OK, so any other value counts as failure there.
 */
package com.almetix.tee;

/**
 * This annotation comes before the Javadoc but still attaches to the class declaration, so it
 * covers every constant below. Each constant is a static final int set from a literal, which makes
 * it a compile-time constant that javac copies into every class that reads it. After changing a
 * value, recompile those classes too, or they keep the old number. Because they are constant
 * expressions, the codes can also be used as case labels in a switch over a returned result.
 */
@SuppressWarnings("unused")

/**
 * @ClassName: SAResult
 */

public class SAResult {

    /**
     * 函数执行成功的返回值，表示调用成功。该宏定义值等于0x00000000
     */
    public static final int SAR_OK = 0x00000000;

    /**
     * 函数执行中出现未知错误，表示函数调用失败。该宏定义值等于0x0A000001
     */
    public static final int SAR_FAIL = 0x0A000001;

    /**
     * 函数执行过程中出现异常，导致无法继续执行函数时的返回值。该宏定义值等于0x0A000002
     */
    public static final int SAR_UNKNOWNERR = 0x0A000002;

    /**
     * 函数所要求的功能尚未实现，或者是当前版本不支持函数要求的功能。该宏定义值等于0x0A000003
     */
    public static final int SAR_NOTSUPPORTYETERR = 0x0A000003;

    /**
     * 函数执行过程中需要进行数据文件的操作，但是文件操作失败时的返回值。该宏定义值等于0x0A000004
     */
    public static final int SAR_FILEERR = 0x0A000004;

    /**
     * 函数所需要的句柄无效，句柄在系统中不存在，已关闭，已删除或已失效时的返回值。该宏定义值等于0x0A000005
     */
    public static final int SAR_INVALIDHANDLEERR = 0x0A000005;

    /**
     * 未提供函数要求的输入参数、输入参数不可接受或者缺少函数要求的输出缓冲区时的返回值。该宏定义值等于0x0A000006
     */
    public static final int SAR_INVALIDPARAMERR = 0x0A000006;
    /**
     * 函数执行过程中需要进行文件读取操作，但是读文件操作失败时的返回值。该宏定义值等于0x0A000007
     */
    public static final int SAR_READFILEERR = 0x0A000007;
    /**
     * 函数执行过程中需要写文件操作，而操作失败时的返回值。该宏定义值等于0x0A000008
     */
    public static final int SAR_WRITEFILEERR = 0x0A000008;
    /**
     * 函数所传入的名称超过系统限制。该宏定义值等于0x0A000009
     */
    public static final int SAR_NAMELENERR = 0x0A000009;
    /**
     * 密钥用法不对。该宏定义值等于0x0A00000A
     */
    public static final int SAR_KEYUSAGEERR = 0x0A00000A;
    /**
     * 模数长度不对。该宏定义值等于0x0A00000B
     */
    public static final int SAR_MODULUSLENERR = 0x0A00000B;
    /**
     * 函数执行了需要初始化的操作，但是发现尚未初始化时的返回值。该宏定义值等于0x0A00000C
     */
    public static final int SAR_NOTINITIALIZEERR = 0x0A00000C;
    /**
     * 函数操作未找到相应对象。该宏定义值等于0x0A00000D
     */
    public static final int SAR_OBJERR = 0x0A00000D;
    /**
     * 函数执行过程中需要申请内存空间，但因系统中的内存不足造成内存申请失败时的返回值。该宏定义值等于0x0A00000E
     */
    public static final int SAR_MEMORYERR = 0x0A00000E;
    /**
     * 函数执行设备等待超时。该宏定义值等于0x0A00000F
     */
    public static final int SAR_TIMEOUTERR = 0x0A00000F;
    /**
     * 函数输入数据长度不在支持的范围内。该宏定义值等于0x0A000010
     */
    public static final int SAR_INDATALENERR = 0x0A000010;
    /**
     * 函数输入的数据无效。该宏定义值等于0x0A000011
     */
    public static final int SAR_INDATAERR = 0x0A000011;
    /**
     * 产生随机数错误。该宏定义值等于0x0A000012
     */
    public static final int SAR_GENRANDERR = 0x0A000012;
    /**
     * HASH链已存在。该宏定义值等于0x0A000013
     */
    public static final int SAR_HASHOBJERR = 0x0A000013;
    /**
     * 密码算法相关错误。该宏定义值等于0x0A000014
     */
    public static final int SAR_HASHERR = 0x0A000014;
    /**
     * RSA密钥生成错误。该宏定义值等于0x0A000015
     */
    public static final int SAR_GENRSAKEYERR = 0x0A000015;
    /**
     * RSA密钥模数长度错误。该宏定义值等于0x0A000016
     */
    public static final int SAR_RSAMODULUSLENERR = 0x0A000016;
    /**
     * CSP服务导入公钥数据错误。该宏定义值等于0x0A000017
     */
    public static final int SAR_CSPIMPRTPUBKEYERR = 0x0A000017;
    /**
     * RSA算法加密错误。该宏定义值等于0x0A000018
     */
    public static final int SAR_RSAENCERR = 0x0A000018;
    /**
     * RSA算法解密错误。该宏定义值等于0x0A000019
     */
    public static final int SAR_RSADECERR = 0x0A000019;
    /**
     * HASH值不相等。该宏定义值等于0x0A00001A
     */
    public static final int SAR_HASHNOTEQUALERR = 0x0A00001A;
    /**
     * 密钥未找到。该宏定义值等于0x0A00001B
     */
    public static final int SAR_KEYNOTFOUNTERR = 0x0A00001B;
    /**
     * 证书未找到。该宏定义值等于0x0A00001C
     */
    public static final int SAR_CERTNOTFOUNTERR = 0x0A00001C;
    /**
     * 对象未导出。该宏定义值等于0x0A00001D
     */
    public static final int SAR_NOTEXPORTERR = 0x0A00001D;
    /**
     * 解密时做补丁错误。该宏定义值等于0x0A00001E
     */
    public static final int SAR_DECRYPTPADERR = 0x0A00001E;
    /**
     * MAC长度错误。该宏定义值等于0x0A00001F
     */
    public static final int SAR_MACLENERR = 0x0A00001F;
    /**
     * 输出缓冲区大小不足。该宏定义值等于0x0A000020
     */
    public static final int SAR_BUFFER_TOO_SMALL = 0x0A000020;
    /**
     * 密钥类型错误。该宏定义值等于0x0A000021
     */
    public static final int SAR_KEYINFOTYPEERR = 0x0A000021;

    /**
     * 系统中没有接口事件发生。该宏定义值等于0x0A000022
     */
    public static final int SAR_NOT_EVENTERR = 0x0A000022;

    /**
     * 设备已移除。该宏定义值等于0x0A000023
     */
    public static final int SAR_DEVICE_REMOVED = 0x0A000023;

    /**
     * 用户PIN码错误。该宏定义值等于0x0A000024
     */
    public static final int SAR_PIN_INCORRECT = 0x0A000024;

    /**
     * 用户PIN码被锁死。该宏定义值等于0x0A000025
     */
    public static final int SAR_PIN_LOCKED = 0x0A000025;

    /**
     * 用户PIN码无效。该宏定义值等于0x0A000026
     */
    public static final int SAR_PIN_INVALID = 0x0A000026;

    /**
     * 用户PIN码长度错误。该宏定义值等于0x0A000027
     */
    public static final int SAR_PIN_LEN_RANGE = 0x0A000027;

    /**
     * 用户PIN码已登陆。该宏定义值等于0x0A000028
     */
    public static final int SAR_USER_ALREADY_LOGGED_IN = 0x0A000028;

    /**
     * 用户PIN码未初始化。该宏定义值等于0x0A000029
     */
    public static final int SAR_USER_PIN_NOT_INITIALIZED = 0x0A000029;

    /**
     * 用户PIN码方式错误。该宏定义值等于0x0A00002A
     */
    public static final int SAR_USER_TYPE_INVALID = 0x0A00002A;

    /**
     * 应用名称错误。该宏定义值等于0x0A00002B
     */
    public static final int SAR_APPLICATION_NAME_INVALID = 0x0A00002B;

    /**
     * 应用已存在。该宏定义值等于0x0A00002C
     */
    public static final int SAR_APPLICATION_EXISTS = 0x0A00002C;

    /**
     * 用户未登陆。该宏定义值等于0x0A00002D
     */
    public static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;

    /**
     * 应用不存在。该宏定义值等于0x0A00002E
     */
    public static final int SAR_APPLICATION_NOT_EXISTS = 0x0A00002E;

    /**
     * 文件已存在。该宏定义值等于0x0A00002F
     */
    public static final int SAR_FILE_ALREADY_EXIST = 0x0A00002F;

    /**
     * 空间不足。该宏定义值等于0x0A000030
     */
    public static final int SAR_NO_ROOM = 0x0A000030;

    /**
     * 文件不存在。该宏定义值等于0x0A000031
     */
    public static final int SAR_FILE_NOT_EXIST = 0x0A000031;

    /**
     * 已达到最大可管理容器数。该宏定义值等于0x0A000032
     */
    public static final int SAR_REACH_MAX_CONTAINER_COUNT = 0x0A000032;

    /**
     * 设备通知注册失败。该宏定义值等于0xAA000001
     */
    public static final int SKF_REGISTER_FAILED = 0xAA000001;
}
