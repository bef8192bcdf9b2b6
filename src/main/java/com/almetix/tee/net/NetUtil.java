/*
 * Sends an identity-info string to a registration endpoint as an HTTP POST and reports the outcome
 * through a NetCallBack. uploadTeeIdInfo wraps the string in a JSON object under the key "data"
 * and hands it to requestNet. requestNet runs synchronously and blocks the calling thread for up
 * to the connect and read timeouts. A status of 200 leads to onSuccess with the body, and any
 * other status or any exception leads to onFailed(NetConstants.NET_FAIL). The endpoint comes from
 * the system property tee.register.url, which is read once when the class loads and falls back to
 * a built-in default.
 */
package com.almetix.tee.net;

import com.almetix.tee.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetUtil {

    private static String TAG = NetUtil.class.getSimpleName();

    // TEE 注册接口地址
    private final static String TEE_REGISTER_URL = System.getProperty("tee.register.url", "http://203.0.113.10:7778/tee/api/register");

    /**
     * Only static methods are offered, and the private constructor prevents instances.
     */
    private NetUtil() {}

    /**
     * The callback may be null; requestNet then only logs the outcome.
     */
    public static void uploadTeeIdInfo(String info, NetCallBack callBack) {
        Map<String, String> reqMsg = new HashMap<>();
        reqMsg.put("data", info);
        JSONObject jsonObj = new JSONObject(reqMsg);
        requestNet(jsonObj.toString(), callBack);

    }

    /**
     * Each normal outcome calls exactly one callback method. An exception thrown from onSuccess is
     * caught below and followed by onFailed, so a callback can receive both calls.
     */
    private static void requestNet(String dataStr, NetCallBack callBack) {
        HttpURLConnection connection = null;

        try {
            LogUtil.i(TAG, "requestNet", "url:" + TEE_REGISTER_URL + " dataStr:" + dataStr);
            // The Content-Length header set below is taken from this array, so it must describe
            // exactly the bytes written to the stream.
            byte[] bytes = dataStr.getBytes();

            URL url = new URL(TEE_REGISTER_URL);

            connection = (HttpURLConnection) url.openConnection();
            // 设置请求方式为post
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // 设置允许输出
            connection.setDoOutput(true);
            // 设置连接超时和读取超时时间
            connection.setConnectTimeout(5000);
            // Both timeouts are 5000 ms. A timeout throws, which ends in the catch block and
            // onFailed.
            connection.setReadTimeout(5000);
            // 设置请求头，为传入参数的字节长度
            connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

            // 创建字节输出流 获取Connection的输出流
            OutputStream outputStream = connection.getOutputStream();

            // 将参数存入字节流
            outputStream.write(bytes);
            // 清空流内容
            outputStream.flush();
            // 关闭流
            outputStream.close();

            // 定义一个返回码，来响应请求码

            int responseCode = connection.getResponseCode();
            // The status read above decides the branch. Only 200 counts as success, while 500 and
            // every other code both end in NET_FAIL.
            LogUtil.i(TAG, "requestNet", "********** 响应码 " + responseCode);
            // 对返回结果进行处理
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 获取输入流
                InputStream is = connection.getInputStream();
                // 创建字符串构建器
                StringBuilder buffer = new StringBuilder();
                // Each line from readLine is re-joined with "\n", so the text always ends with a
                // newline; for example, a body of "ok" arrives as "ok\n".
                String readLine;
                // 根据输入流构建缓冲流
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(is));
                // 循环读取内容
                while ((readLine = responseReader.readLine()) != null) {
                    // 将流转换为字符串
                    buffer.append(readLine).append("\n");
                }
                // 关闭缓冲流
                responseReader.close();
                String responseText = buffer.toString();
                LogUtil.i(TAG, "requestNet", "********** 响应数据 " + responseText);
                // A null callback is allowed on every path, and the result is then only logged.
                if (callBack != null) {
                    callBack.onSuccess(responseText);
                }
            } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                LogUtil.i(TAG, "requestNet", "responseCode" + responseCode);
                if (callBack != null) {
                    callBack.onFailed(NetConstants.NET_FAIL);
                }
            } else {
                LogUtil.i(TAG, "requestNet", "responseCode" + responseCode);
                if (callBack != null) {
                    callBack.onFailed(NetConstants.NET_FAIL);
                }
            }
        } catch (Exception e) {
            // Any exception is reported as NET_FAIL, including a malformed URL, a timeout or one
            // thrown by onSuccess; the cause only goes to the log.
            LogUtil.e(TAG, "requestNet", "Exception" + e);
            e.printStackTrace();
            if (callBack != null) {
                callBack.onFailed(NetConstants.NET_FAIL);
            }
        } finally {
            // 释放资源
            if (connection != null) {
                // connection is still null when URL parsing fails, which is why it is checked.
                // disconnect then releases the connection on every other path.
                connection.disconnect();
            }

        }
    }
}
