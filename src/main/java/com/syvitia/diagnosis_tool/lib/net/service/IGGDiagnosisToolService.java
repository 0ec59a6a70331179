/*
 * Submits a diagnosis report to a fixed list of six collection servers, one at a time, until one
 * accepts it. submitCheckResult copies the bean into the heads, params and files fields, creates a
 * SubmitCallback and posts to the first server. The callback parses each reply and, on any
 * failure, re-posts the same stored maps to the next server. The listener gets the SN on the first
 * success, or the last error code and message once every server has failed.
 */
package com.syvitia.diagnosis_tool.lib.net.service;

import android.util.Log;

import com.syvitia.crm.common.net.IGGBaseHttpCallback;
import com.syvitia.crm.common.net.IGGHttpFlow;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitBean;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGImageUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGDiagnosisToolService {

    private static final String TAG = "IGGNetworkCheckService";

    /**
     * Codes used when the server gives none: DATA_ERROR when a reply lacks the expected JSON
     * shape, REQUEST_ERROR when the request itself fails.
     */
    public interface ErrorCode {
        //数据出错
        int DATA_ERROR = 10001;
        //请求失败
        int REQUEST_ERROR = 10002;

    }

    private static final String RESULT_DATA = "data";
    private static final String RESULT_ERROR = "error";
    private static final String RESULT_ERROR_CODE = "code";
    private static final String RESULT_ERROR_MESSAGE = "message";
    private static final String RESULT_SN = "SN";
    private static final String API_SUBMIT = "/diagnosis/submit.php";
    private static final String API_SUBMIT_GAMEID_PARAM = "game_id";
    private static final String API_SUBMIT_DEVICE_INFO_PARAM = "device_info";
    private static final String API_SUBMIT_REPORTS_PARAM = "reports";
    private static final String API_SUBMIT_IGGID_PARAM = "iggid";
    private static final String API_SUBMIT_VERSION_PARAM = "app_version";
    private static final String API_SUBMIT_ATTACHMENT_SCREEN_SHOTS_PARAM = "attachment_screen_shots";
    private static final String API_SUBMIT_ATTACHMENT_LOGS_PARAM = "attachment_logs";
    private static final String API_SUBMIT_ATTACHMENT_OTHERS_PARAM = "attachment_others";

    private static final String TW_BASE_URL = "https://collect-tw.example";
    private static final String QZ_BASE_URL = "https://collect-qz.example";
    private static final String EU_BASE_URL = "https://collect-eu.example";
    private static final String SG_BASE_URL = "https://collect-sg.example";
    private static final String JP_BASE_URL = "https://collect-jp.example";
    private static final String SND_BASE_URL = "https://collect-snd.example";


    private IGGHttpFlow httpFlow;
    private SubmitCallback submitCallback;
    /**
     * Attempt order: index 0 is used by postRequestByURLConnection and the others in turn by
     * SubmitCallback.handleError, so reordering the array changes which server is tried first.
     */
    private static final String[] SERVERS = {TW_BASE_URL, QZ_BASE_URL, EU_BASE_URL, SG_BASE_URL, JP_BASE_URL, SND_BASE_URL};
    /**
     * Kept on the instance because each retry re-sends these same maps; a second submitCheckResult
     * on the same instance before the first ends replaces what its remaining retries send. heads
     * is always left empty here.
     */
    private Map<String, String> heads;
    private Map<String, String> params;
    private Map<String, String> files;


    private IGGDiagnosisToolService() {
        httpFlow = new IGGHttpFlow();
    }


    /**
     * Returns a new object on every call, so each submit made through a fresh instance keeps its
     * own maps and retry position.
     */
    public static IGGDiagnosisToolService getInstance() {
        return new IGGDiagnosisToolService();
    }


    /**
     * 提交检测结果
     */
    public void submitCheckResult(IGGSubmitBean submitBean, SubmitResultListener listener) {
        // One try covers reading the bean and starting the first request, so a failure there still
        // ends in a single listener call, with a new result whose fields this code does not set.
        try {
            heads = new HashMap<>();
            params = new HashMap<>();
            params.put(API_SUBMIT_DEVICE_INFO_PARAM, submitBean.getDeviceInfo());
            params.put(API_SUBMIT_REPORTS_PARAM, submitBean.getReports());
            params.put(API_SUBMIT_IGGID_PARAM, submitBean.getIGGID());
            Log.i(TAG, "getGameID：" + submitBean.getGameID());
            params.put(API_SUBMIT_GAMEID_PARAM, submitBean.getGameID());
            params.put(API_SUBMIT_VERSION_PARAM, submitBean.getVersion());
            // Attachments are keyed as name plus bracketed index, for example two screenshot
            // entries become attachment_screen_shots[0] and attachment_screen_shots[1]; a null
            // list adds nothing and each kind counts from 0.
            files = new HashMap<>();
            List<String> screenshots = submitBean.getScreenshots();
            if (screenshots != null) {
                for (int i = 0; i < screenshots.size(); i++) {
                    files.put(API_SUBMIT_ATTACHMENT_SCREEN_SHOTS_PARAM + "[" + i + "]", screenshots.get(i));
                }
            }
            List<String> logs = submitBean.getLogs();
            if (logs != null) {
                for (int i = 0; i < logs.size(); i++) {
                    files.put(API_SUBMIT_ATTACHMENT_LOGS_PARAM + "[" + i + "]", logs.get(i));
                }
            }
            List<String> others = submitBean.getOthers();
            if (others != null) {
                for (int i = 0; i < others.size(); i++) {
                    files.put(API_SUBMIT_ATTACHMENT_OTHERS_PARAM + "[" + i + "]", others.get(i));
                }
            }
            submitCallback = new SubmitCallback(listener);
            postRequestByURLConnection();
        } catch (Exception e) {
            e.printStackTrace();
            IGGSubmitResult submitResult = new IGGSubmitResult();
            listener.onFinish(submitResult);
        }

    }


    private void postRequestByURLConnection() {
        IGGLogUtils.printInfo("post request url:");
        // This is the first attempt, against SERVERS[0]. MAX_SIZE is passed on to IGGHttpFlow
        // unchanged on every attempt.
        httpFlow.asyncPostRequestByURLConnection(SERVERS[0] + API_SUBMIT, heads, params, files, IGGImageUtils.MAX_SIZE, submitCallback);
    }


    public class SubmitCallback implements IGGBaseHttpCallback {

        private SubmitResultListener submitResultListener;
        /**
         * Index of the next server to try; it starts at 1 because the first request already went
         * to SERVERS[0].
         */
        private int urlPos = 1;

        public SubmitCallback(SubmitResultListener submitResultListener) {
            this.submitResultListener = submitResultListener;
        }

        @Override
        public void onResponse(byte[] response) {
            String result = new String(response);
            IGGLogUtils.printInfo("upload", "upload result:" + result);
            try {
                // A reply must be a JSON object holding an error object with an integer code;
                // unparsable text or a missing key throws JSONException, handled as DATA_ERROR,
                // which moves on to the next server like any other failure.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject errorObject = jsonObject.getJSONObject(RESULT_ERROR);
                int code = errorObject.getInt(RESULT_ERROR_CODE);
                // Only code 0 counts as success, and only then is data.SN read. Any other code
                // triggers a retry with the server's message.
                if (code == 0) {
                    String sn = jsonObject.getJSONObject(RESULT_DATA).getString(RESULT_SN);
                    if (submitResultListener != null) {
                        IGGSubmitResult submitResult = new IGGSubmitResult();
                        submitResult.isOK = true;
                        submitResult.errorCode = 0;
                        submitResult.message = "";
                        submitResult.sn = sn;
                        submitResultListener.onFinish(submitResult);
                    }
                } else {
                    String message = errorObject.getString(RESULT_ERROR_MESSAGE);
                    handleError(message, code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleError(e.getMessage(), ErrorCode.DATA_ERROR);
            }

        }

        @Override
        public void onFailure(Exception e) {
            handleError(e.getMessage(), ErrorCode.REQUEST_ERROR);
        }


        // Retries on the next server until all have been tried
        private void handleError(String message, int errorCode) {
            // Traced with six servers: the first failure posts to SERVERS[1] and leaves urlPos at
            // 2, and so on until the SERVERS[5] attempt fails with urlPos at 6 and the result is
            // reported, six attempts in all; only that last attempt's code and message reach the
            // listener.
            if (urlPos == SERVERS.length) {
                if (submitResultListener != null) {
                    IGGSubmitResult submitResult = new IGGSubmitResult();
                    submitResult.isOK = false;
                    submitResult.errorCode = errorCode;
                    submitResult.message = message;
                    submitResultListener.onFinish(submitResult);
                }
            } else {
                httpFlow.asyncPostRequestByURLConnection(SERVERS[urlPos++] + API_SUBMIT, heads, params, files, IGGImageUtils.MAX_SIZE, this);
            }
        }
    }


    public interface SubmitResultListener {
        void onFinish(IGGSubmitResult submitResult);
    }
}
