/*
 * Sends the contents of a crash log file, together with device details and optional member
 * details, to a remote exception-report endpoint and reports progress to an optional Handler. The
 * parameter map starts from Other.getReqParams(c) and gains string-only fields, with device and
 * member info serialized to JSON by fastjson. The POST is asynchronous, and each callback builds a
 * Message whose bundle carries serviceName "exceptionReport" and whose what is QUERY_START,
 * QUERY_SUC or QUERY_ERROR. The log file is deleted only after the server answers with a
 * successful BaseRes.
 */
package com.obletix.eprint.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.entity.BaseRes;
import com.obletix.eprint.entity.PhoneInfo;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import org.kymjs.kjframe.utils.CrashHandler;

public class BugHttpUtil {
    static final String TAG = "HttpUtil";

    /**
     * 启动
     */
    public static final int QUERY_START = -1;
    /**
     * 查询出错
     */
    public static final int QUERY_FAIL = 0;
    /**
     * 查询成功
     */
    public static final int QUERY_SUC = 1;
    /**
     * 查询错误
     */
    public static final int QUERY_ERROR = 2;

    /**
     * 异常上报服务 logFile为上报异常信息
     * @param logFile
     * @param memberInfo
     * @param c
     * @param mHandler
     */
    public static void exceptionReport(final File logFile, final Map<String, String> memberInfo,
                                       Context c, final Handler mHandler) {
        // Without a context or a log file nothing is posted, and the handler receives no message
        // at all.
        if (c == null || logFile == null) {
            return;
        }
        final String serviceName = "exceptionReport";
        Map<String, String> paramsMap = Other.getReqParams(c);
        PhoneInfo phoneInfo = new PhoneInfo(c);

        // The map holds only strings, so the device info object is turned into a JSON string
        // first.
        paramsMap.put("terminalInfo", JSONObject.toJSONString(phoneInfo.getInfo()));
        try {
            // If the file cannot be opened, the exception is caught and the report is still sent,
            // just without an errorInfo entry.
            paramsMap.put("errorInfo", CrashHandler.readFile(new FileInputStream(logFile)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        paramsMap.put("moduleCode", "ATM_SERVER");
        paramsMap.put("signStr", "signStr");
        // A null memberInfo simply leaves the key out of the request.
        if (memberInfo != null) {
            paramsMap.put("memberInfo", JSONObject.toJSONString(memberInfo));
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "https://bc.printhub.example/bc-openapi/exception/report";
        Log.i(TAG, url + ",参数：");
        // post returns at once, so this method finishes before any of the callbacks below run.
        httpClient.post(url, Other.handleMap(paramsMap),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        if (mHandler != null) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("serviceName", serviceName);
                            msg.setData(b);
                            msg.what = QUERY_START;
                            // handleMessage is called directly rather than posted, so the
                            // handler's code runs synchronously on whatever thread the client
                            // delivers this callback on.
                            mHandler.handleMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (mHandler != null) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("serviceName", serviceName);
                            msg.setData(b);
                            // A transport failure reports QUERY_ERROR with only serviceName, no
                            // resp or errorMsg, which lets a receiver tell it apart from a
                            // server-side rejection.
                            msg.what = QUERY_ERROR;
                            mHandler.handleMessage(msg);
                        }
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.i(TAG, "返回结果：" + content);
                        // The reply body is parsed as a BaseRes, and its isSuccess flag alone
                        // picks the branch.
                        BaseRes resp = JSONObject.parseObject(content,
                                BaseRes.class);
                        if (resp.isSuccess()) {
                            //删除日志
                            if (logFile.exists()) {
                                try {
                                    // The return value of delete is ignored, so a file that could
                                    // not be removed stays on disk while QUERY_SUC is still sent.
                                    logFile.delete();
                                } catch (Exception e) {
                                }
                            }
                            if (mHandler != null) {
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putString("serviceName", serviceName);
                                b.putSerializable("resp", resp);
                                msg.setData(b);
                                msg.what = QUERY_SUC;
                                mHandler.handleMessage(msg);
                            }
                        } else {
                            if (mHandler != null) {
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putString("serviceName", serviceName);
                                b.putSerializable("resp", resp);
                                // A rejected request uses the same QUERY_ERROR code as a transport
                                // failure but also carries the parsed response and its error
                                // message.
                                b.putString("errorMsg", resp.getErrorMsg());
                                msg.setData(b);
                                msg.what = QUERY_ERROR;
                                mHandler.handleMessage(msg);
                            }
                        }
                    }
                });
    }
}
