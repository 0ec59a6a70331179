/*
 * Runs one diagnosis upload on the shared AsyncTask thread pool. start queues this task, and run
 * copies every field of the upload configuration into a submit bean and hands it to the diagnosis
 * service. The service's callback turns its answer into an upload result, which is stored for
 * getResult and passed to the listener. stop clears the listener, so a later callback stores
 * nothing and notifies nobody.
 */
package com.syvitia.diagnosis_tool.lib.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.syvitia.diagnosis_tool.lib.net.service.IGGDiagnosisToolService;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitBean;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.util.concurrent.ThreadPoolExecutor;

public class IGGUploadService implements Runnable {

    private Context context;

    private IGGUploadConfigure uploadConfigure;
    private IGGUploadResultListener uploadResultListener;
    private IGGUploadResult result;


    public IGGUploadService(Context context,
                            IGGUploadConfigure uploadConfigure, IGGUploadResultListener listener) {

        this.context = context;
        this.uploadConfigure = uploadConfigure;
        this.uploadResultListener = listener;
    }

    public void start() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    public void stop() {
        // ThreadPoolExecutor.remove only drops the task while it is still waiting in the queue. A
        // run already in progress continues, and clearing the listener first keeps its callback
        // silent.
        uploadResultListener = null;
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).remove(this);
    }

    public void complete() {
    }

    public void fail() {
    }

    @Override
    public void run() {
        IGGLogUtils.printInfo("UploadTask start");
        // Without a configuration nothing is sent and the listener is never called, so getResult
        // stays null.
        if (uploadConfigure == null) {
            IGGLogUtils.logRelease("warning:uploadConfigure is null.");
            return;
        }

        IGGDiagnosisToolService networkCheckService = IGGDiagnosisToolService
                .getInstance();

        IGGSubmitBean submitBean = new IGGSubmitBean();
        submitBean.setIGGID(uploadConfigure.getIGGID());
        submitBean.setGameID(uploadConfigure.getGameID());
        submitBean.setDeviceInfo(uploadConfigure.getDeviceInfo());
        submitBean.setReports(uploadConfigure.getReports());
        submitBean.setVersion(uploadConfigure.getVersion());
        submitBean.setScreenshots(uploadConfigure.getScreenshots());
        submitBean.setLogs(uploadConfigure.getLogs());
        submitBean.setOthers(uploadConfigure.getOthers());


        networkCheckService.submitCheckResult(submitBean,
                new IGGDiagnosisToolService.SubmitResultListener() {

                    @Override
                    public void onFinish(IGGSubmitResult submitResult) {
                        // The field is read once into a local, so a stop that runs during this
                        // callback cannot null it between the check and the call.
                        IGGUploadResultListener listener = uploadResultListener;
                        if (null != listener) {
                            IGGUploadResult result = new IGGUploadResult();
                            result.setOK(submitResult.isOK);
                            result.setSN(submitResult.sn);
                            result.setErrorCode(submitResult.errorCode);
                            result.setMessage(submitResult.message);
                            // The result is kept only when a listener is present; otherwise
                            // getResult keeps returning null.
                            IGGUploadService.this.result = result;
                            listener.onUploadResult(IGGUploadService.this.result);
                        }
                        IGGLogUtils.printInfo("UploadTask complete");
                    }
                });
    }

    public IGGUploadResult getResult() {
        return this.result;
    }
}
