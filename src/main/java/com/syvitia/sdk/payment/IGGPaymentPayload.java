/*
 * Collects the ids and order type attached to a purchase and serializes them to the JSON string
 * that startPay passes as the purchase payload. The JSON keys are u_id, server_id, cha_id,
 * game_item_id, pm_type and rmid.
 */
package com.syvitia.sdk.payment;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentPayload {

    private static final String TAG = "IGGPaymentPayload";

    /**
     * Every field starts as null and is filled only through its setter; startPay sets the ids it
     * has and never sets itemId.
     */
    private String serverId;
    private String characterId;
    private String iggId;
    private String itemId;
    private String orderType;
    private String rmId;


    /**
     * org.json drops a key whose value is null, so unset fields are absent from the output instead
     * of appearing as null.
     */
    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("u_id", iggId);
            json.put("server_id", serverId);
            json.put("cha_id", characterId);
            json.put("game_item_id", itemId);
            json.put("pm_type", orderType);
            json.put("rmid", rmId);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "failed to serialize:");
            Log.e(TAG, "IGGId: " + iggId);
            Log.e(TAG, "serverId: " + serverId);
            Log.e(TAG, "characterId: " + characterId);
            Log.e(TAG, "itemId: " + itemId);
            Log.e(TAG, "orderType: " + orderType);
            Log.e(TAG, "rmid: " + rmId);
            return null;
        }

        return json.toString();
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }
}
