/*
 * Sends HTTP request timings and failures to the statistics service as custom key-value events.
 * Each report starts from CommonReport's base fields, adds request details such as module id, URL,
 * retry count and ckey, and goes to StatService.trackCustomKVEvent with the shared info object
 * from MtaOptions. The overloads and reportVolleyException fill in defaults or derive the error
 * code, then call one of the two full methods. Both full methods catch every Throwable, so
 * reporting never throws into the caller.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class HttpReporter {

    private static final String TAG = "HttpReporter";
    private static final String FILE_NAME = "HttpReporter.java";

    /**
     * Values reported as module_id, telling which request a timing or failure belongs to.
     */
    public static final class ModuleId {
        public static final int GET_VINFO = 230;

        public static final int GET_VINFO_WITHOUT_LOGIN = 231;

        public static final int LIVE_INFO = 10012;
        public static final int GET_UPDATE_INFO = 10013;
        public static final int Assembly_Download_Task = 10014;

    }

    public static void reportDuration(Context context, int moduleId,
            String interfaceUrl, int connTime, int dur, int retryTime,
            int errCode, String ckey) {
        try {
            // An empty URL becomes a placeholder text, and one longer than 1002 characters is cut
            // to its first 1000; URLs of 1001 or 1002 characters pass whole.
            if (TextUtils.isEmpty(interfaceUrl)) {
                interfaceUrl = "android exception  msg is null";
            } else if (interfaceUrl.length() > 1002) {
                interfaceUrl = interfaceUrl.substring(0, 1000);
            }

            ReportProperties properties = CommonReport.getRequiredReportValue();

            properties.put("module_id", moduleId);
            properties.put("conn_time", connTime);
            properties.put("req_duration", dur);
            properties.put("req_url", interfaceUrl);
            properties.put("retry_times", retryTime);
            properties.put("ckey", ckey);

            // Sent with the application context from TencentVideo, not with the context argument.
            StatService.trackCustomKVEvent(TencentVideo
                    .getApplicationContext(),
                    EventId.cgi.BOSS_CGI_DURATION, properties.getProperties(),
                    MtaOptions.getMtaSpecifInfo());
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0,
                    20,
                    TAG, "reportDuration(), " + e.toString());
        }
    }

    public static void reportDuration(Context context, int moduleId,
            String interfaceUrl, int connTime, int dur, int retryTime,
            int errCode) {
        reportDuration(context, moduleId, interfaceUrl, connTime, dur,
                retryTime, errCode, null);
    }

    public static void reportException(Context context, int moduleId,
            int httpCode, String interfaceUrl, String exceptionDesc,
            Throwable throwable, boolean sysFlag, String ckey, int retryTime) {
        try {

            if (context == null) {
                TencentVideo.getApplicationContext();
            }

            // Same length rule as for the URL in reportDuration; reportVolleyException passes a
            // null description for HTTP status errors, so that description arrives as the
            // placeholder text.
            if (TextUtils.isEmpty(exceptionDesc)) {
                exceptionDesc = "android exception  msg is null";
            } else if (exceptionDesc.length() > 1002) {
                exceptionDesc = exceptionDesc.substring(0, 1000);
            }

            ReportProperties properties = CommonReport.getRequiredReportValue();

            properties.put("module_id", moduleId);
            properties.put("err_code", httpCode);
            properties.put("req_url", interfaceUrl);
            properties.put("exception_desc", exceptionDesc);
            properties.put("ckey", ckey);
            properties.put("retry_times", retryTime);

            StatService.trackCustomKVEvent(TencentVideo
                    .getApplicationContext(),
                    EventId.cgi.BOSS_CGI_EXCEPTION, properties.getProperties(),
                    MtaOptions.getMtaSpecifInfo());

        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0,
                    20,
                    TAG, "reportException(), " + e.toString());
        }
    }

    /**
     * Derives err_code from the throwable through ErrorCodeUtil and uses its toString as the
     * description, or an empty string when it is null, which then becomes the placeholder.
     */
    public static void reportException(int moduleId, String interfaceUrl,
            Throwable throwable, boolean sysFlag, int retryTime) {
        reportException(null, moduleId,
                ErrorCodeUtil.getErrCodeByThrowable(throwable), interfaceUrl,
                throwable == null ? "" : throwable.toString(), throwable,
                sysFlag, null, retryTime);
    }

    public static void reportException(int moduleId, String interfaceUrl,
            Throwable throwable, boolean sysFlag, String ckey, int retryTime) {
        reportException(null, moduleId,
                ErrorCodeUtil.getErrCodeByThrowable(throwable), interfaceUrl,
                throwable == null ? "" : throwable.toString(), throwable,
                sysFlag, ckey, retryTime);
    }

    /**
     * When the server returned a response, its HTTP status code is reported as err_code; otherwise
     * the cause goes to the throwable overload, which lets ErrorCodeUtil pick the code. A null
     * error sends nothing.
     */
    public static void reportVolleyException(int moduleId, String interfaceUrl,
            VolleyError volleyError, String ckey, int retryTime) {

        if (volleyError != null) {

            if (volleyError.networkResponse != null) {
                reportException(TencentVideo.getApplicationContext(), moduleId,
                        volleyError.networkResponse.statusCode, interfaceUrl,
                        null, null, true, ckey, retryTime);
            } else {
                reportException(moduleId, interfaceUrl, volleyError.getCause(),
                        true, ckey, retryTime);
            }
        }
    }

}
