/*
 * Base for module request classes; its protected helpers unwrap a ResultData reply into its
 * payload and build identity headers from the IGGCRM delegate.
 */
package com.syvitia.crm.model;

import android.content.Context;
import android.content.Intent;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.module.Constant;

import java.util.HashMap;
import java.util.Map;

public class IGGModuleBaseRequest {

    protected static final String API_VERSION = "/v1";

    /**
     * Returns the data only when status equals API_REQUEST_SUCCEED; for null input or any other
     * status it returns null, so a null result covers both cases. On failure, error code 4003 also
     * broadcasts an intent with the code as an extra, and every failure is logged.
     */
    protected <T> T  getResultDataContent(ResultData<T> resultData){
        T resultContent = null;
        if(resultData!=null){
            if(resultData.getStatus()==Constant.APIStatus.API_REQUEST_SUCCEED){
                resultContent = resultData.getData();
            }else {
                //仅当错误码为4003时发起广播
                if(resultData.getError().getCode() == 4003) {
                    Context cxt = IGGCRM.getApplicationContext();
                    if (cxt != null) {
                        Intent intent = new Intent();
                        intent.setAction("Show_Error_Dialog_FAQContainerActivity");
                        intent.putExtra("error_code", resultData.getError().getCode());
                        cxt.sendBroadcast(intent);
                    }
                }
                IGGLogUtils.logRelease("error code:"+resultData.getError().getCode()+",error message:"+resultData.getError().getMessage());
            }

        }
        return  resultContent;
    }

    /**
     * Null values from the delegate become "" so all three header keys are always present; the
     * session is masked as *** in the log.
     */
    protected  Map<String,String> getDynamicCommonHeadParam(){
        Map<String ,String > httpHead = new HashMap<>();

        String gameId= IGGCRM.getIGGCRMDelegate().getGameId();
        String session = IGGCRM.getIGGCRMDelegate().getAccesskey();
        String deviceId= IGGCRM.getIGGCRMDelegate().getDeviceRegisterId();
        IGGLogUtils.printInfo("gameId:"+gameId+",session:"+(session == null ? "null" : "***")+" ,deviceId:"+deviceId);
        if (gameId == null) {
            gameId = "";
        }
        httpHead.put(IGGCRMRequestService.IGGCRM_GAMEID_KEY,gameId);
        if (session == null) {
            session = "";
        }
        httpHead.put(IGGCRMRequestService.IGGCRM_SESSION_KEY,session);
        if (deviceId == null) {
            deviceId = "";
        }
        httpHead.put(IGGCRMRequestService.IGGCRM_DEVICEID_KEY,deviceId);
        return httpHead;
    }
}
