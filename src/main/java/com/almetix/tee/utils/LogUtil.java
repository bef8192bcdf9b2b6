/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with "TAG.method()-->",
 * built from the caller's arguments. Each level method does nothing unless DEBUG is set. When it
 * is set, the method first passes the whole prefixed message to writeFile along with a level
 * letter. It then sends the text to Logcat in pieces of at most SEGMENT_SIZE characters, repeating
 * the prefix on every piece. LOG_PATH is computed from the external storage directory when the
 * class loads, and it is public and reassignable.
 */
package com.almetix.tee.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具类
 * 
 */
public class LogUtil {
    /**
     * Every Logcat entry uses this fixed tag, and the caller's TAG appears only inside the message
     * text.
     */
    private static final String BASE_TAG = "tbz";

    private static final boolean LOG_FILE = false;
    /**
     * When this is false, every level method returns without logging anything and without calling
     * writeFile.
     */
    private static final boolean DEBUG = true;
    /**
     * 单行长度
     */
    private static final int SEGMENT_SIZE = 3 * 1024; // 每段打印3K

    // 计算日志的保存路径
    public static String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "kgpdffiles" + File.separator + "LOG"
            + File.separator;

    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static Map<Integer, String> logFiles = new HashMap<Integer, String>();

    /***
     * 打印Verbose级别
     * 
     * @param TAG
     * @param method
     * @param msg
     */
    public static void v(String TAG, String method, String msg) {
        // msg must not be null. The prefix and writeFile tolerate null, but msg.length() below
        // throws NullPointerException.
        String baseMsg = TAG + "." + method + "()-->";
        if (DEBUG) {
            writeFile("V", baseMsg + msg);
            // Logcat truncates overly long entries, so long text is split. For example, a
            // 7000-character msg is logged as 3072, then 3072, then 856 characters, each piece
            // with the prefix.
            while (msg.length() > SEGMENT_SIZE) {// 长度大于 SEGMENT_SIZE个字符时
                String logContent = msg.substring(0, SEGMENT_SIZE);
                msg = msg.substring(SEGMENT_SIZE);
                Log.v(BASE_TAG, baseMsg + logContent);
            }
            // The remainder is logged last, or the whole msg if it is at most SEGMENT_SIZE long.
            // An empty msg still logs the bare prefix.
            Log.v(BASE_TAG, baseMsg + msg);
        }
    }

    /***
     * 打印Debug级别
     * 
     * @param TAG
     * @param method
     * @param msg
     */
    public static void d(String TAG, String method, String msg) {
        String baseMsg = TAG + "." + method + "()-->";
        if (DEBUG) {
            writeFile("D", baseMsg + msg);

            while (msg.length() > SEGMENT_SIZE) {// 长度大于 SEGMENT_SIZE个字符时
                String logContent = msg.substring(0, SEGMENT_SIZE);
                msg = msg.substring(SEGMENT_SIZE);
                Log.d(BASE_TAG, baseMsg + logContent);
            }

            Log.d(BASE_TAG, baseMsg + msg);
        }
    }

    /***
     * 打印Info级别
     * 
     * @param TAG
     * @param method
     * @param msg
     */
    public static void i(String TAG, String method, String msg) {
        // NetUtil logs its request and response traces through this level.
        String baseMsg = TAG + "." + method + "()-->";
        if (DEBUG) {
            writeFile("I", baseMsg + msg);
            while (msg.length() > SEGMENT_SIZE) {// 长度大于 SEGMENT_SIZE个字符时
                String logContent = msg.substring(0, SEGMENT_SIZE);
                msg = msg.substring(SEGMENT_SIZE);
                Log.i(BASE_TAG, baseMsg + logContent);
            }

            Log.i(BASE_TAG, baseMsg + msg);
        }
    }

    /***
     * 打印Warn级别
     * 
     * @param TAG
     * @param method
     * @param msg
     */
    public static void w(String TAG, String method, String msg) {
        String baseMsg = TAG + "." + method + "()-->";
        if (DEBUG) {
            writeFile("W", baseMsg + msg);

            while (msg.length() > SEGMENT_SIZE) {// 长度大于 SEGMENT_SIZE个字符时
                String logContent = msg.substring(0, SEGMENT_SIZE);
                msg = msg.substring(SEGMENT_SIZE);
                Log.w(BASE_TAG, baseMsg + logContent);
            }

            Log.w(BASE_TAG, baseMsg + msg);
        }
    }

    /***
     * 打印Error级别
     * 
     * @param TAG
     * @param method
     * @param msg
     */
    public static void e(String TAG, String method, String msg) {
        // NetUtil logs its caught request exceptions through this level.
        String baseMsg = TAG + "." + method + "()-->";
        if (DEBUG) {
            writeFile("E", baseMsg + msg);
            while (msg.length() > SEGMENT_SIZE) {// 长度大于 SEGMENT_SIZE个字符时
                String logContent = msg.substring(0, SEGMENT_SIZE);
                msg = msg.substring(SEGMENT_SIZE);
                Log.e(BASE_TAG, baseMsg + logContent);
            }
            Log.e(BASE_TAG, baseMsg + msg);
        }
    }

    /***
     * 打印What a terrible failure级别
     * 
     * @param TAG
     * @param method
     * @param msg
     */
    public static void wtf(String TAG, String method, String msg) {
        String baseMsg = TAG + "." + method + "()-->";
        if (DEBUG) {
            writeFile("WTF", baseMsg + msg);

            // All pieces except the last go out at error priority through Log.e. Only the final
            // piece is sent through Log.wtf.
            while (msg.length() > SEGMENT_SIZE) {// 长度大于 SEGMENT_SIZE个字符时
                String logContent = msg.substring(0, SEGMENT_SIZE);
                msg = msg.substring(SEGMENT_SIZE);
                Log.e(BASE_TAG, baseMsg + logContent);
            }
            Log.wtf(BASE_TAG, baseMsg + msg);
        }
    }

    /**
     * Synchronized on the class, so concurrent callers enter one at a time. It returns at once
     * when LOG_PATH is null or empty.
     */
    private synchronized static void writeFile(String level, String msg) {
        if (TextUtils.isEmpty(LOG_PATH)) {
            return;
        }
    }

}
