/*
 * Wraps an upload service behind a start/complete listener. init builds the service with the
 * configuration and a result listener, start records the state listener, announces the start and
 * then starts the service, and the service's result is forwarded as the isOK flag and the getSN
 * value. start calls the service without a null check, so init must run before it, and again after
 * stop.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.upload.IGGUploadConfigure;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadResult;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadResultListener;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadService;

public class IGGUploadBusiness {

    public interface UploadTaskStateListener {
        void onUploadTaskStart();

        void onUploadTaskComplete(boolean isOk, String sn);
    }


    private IGGUploadBusiness(Context context) {
        this.context = context;
    }
    private Context context;
    private IGGUploadService upload;
    private UploadTaskStateListener uploadTaskStateListener;
    public static IGGUploadBusiness getInstance(Context context) {
        return new IGGUploadBusiness(context);
    }

    public void init(IGGUploadConfigure uploadConfigure){
        upload = new IGGUploadService(context, uploadConfigure, new IGGUploadResultListener() {
            @Override
            public void onUploadResult(IGGUploadResult uploadResult) {
                // The listener is read when the result arrives, so the one from the latest start
                // gets the result; when none is set, the result is dropped.
                if(uploadTaskStateListener != null) {
                    uploadTaskStateListener.onUploadTaskComplete(uploadResult.isOK(), uploadResult.getSN());
                }
            }
        });
    }

    public void start(UploadTaskStateListener uploadTaskStateListener) {
        this.uploadTaskStateListener = uploadTaskStateListener;
        if (this.uploadTaskStateListener != null) {
            // Called synchronously, before the service starts.
            this.uploadTaskStateListener.onUploadTaskStart();
        }
        upload.start();
    }

    public void stop() {
        if (upload != null) {
            upload.stop();
            // Clearing the service means a later start needs a fresh init.
            upload = null;
        }
    }

}
