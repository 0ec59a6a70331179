package com.syvitia.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in IGG account: login type, IGG id, access key, bind flag, expiry time and the
 * third-party token and id it came from. The last session created or changed is kept on the device,
 * so restoreAsCurrent brings it back on the next start.
 */
public class IGGAccountSession {

    private static final String TAG = "IGGAccountSession";

    // storage name and key
    private static final String STORAGE_NAME = "igg_account_session";
    private static final String SESSION = "session";

    /**
     * The session the SDK works with. Login flows assign it themselves after quickCreate.
     */
    public static IGGAccountSession currentSession;

    public interface IGGSessionListener {
        /**
         * @param checkedFromRemote true if the server was asked; the check here is local only
         * @param isExpired         true if the session's expiry time has passed
         * @param session           the session checked
         */
        void onSessionExpired(boolean checkedFromRemote, boolean isExpired, IGGAccountSession session);
    }

    private IGGSDKConstant.IGGLoginType loginType = IGGSDKConstant.IGGLoginType.NONE;
    private String iggId = "";
    private String accessKey = "";
    private boolean hasBind;
    // "yyyy-MM-dd HH:mm:ss" in the device's time zone, as IGGAccountLogin.getExpireTime writes it
    private String expireTime = "";
    private String thirdPlatformToken = "";
    private String thirdPlatformId = "";
    private HashMap<String, String> extra = new HashMap<String, String>();

    private IGGAccountSession() {
    }

    /**
     * Builds a session and keeps it on the device. It does not become currentSession here.
     */
    public static IGGAccountSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String iggId, String accessKey,
                                                boolean hasBind, String expireTime, String thirdPlatformToken,
                                                String thirdPlatformId) {
        IGGAccountSession session = new IGGAccountSession();
        session.loginType = loginType;
        session.iggId = valueOf(iggId);
        session.accessKey = valueOf(accessKey);
        session.hasBind = hasBind;
        session.expireTime = valueOf(expireTime);
        session.thirdPlatformToken = valueOf(thirdPlatformToken);
        session.thirdPlatformId = valueOf(thirdPlatformId);
        session.save();
        return session;
    }

    /**
     * Makes the session kept on the device current and returns it; a blank, invalid session when
     * none is kept.
     */
    public static IGGAccountSession restoreAsCurrent() {
        IGGAccountSession session = new IGGAccountSession();
        String json = storage().readString(SESSION);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                session.loginType = IGGSDKConstant.IGGLoginType.valueOf(object.getString("loginType"));
                session.iggId = object.getString("iggId");
                session.accessKey = object.getString("accessKey");
                session.hasBind = object.getBoolean("hasBind");
                session.expireTime = object.getString("expireTime");
                session.thirdPlatformToken = object.getString("thirdPlatformToken");
                session.thirdPlatformId = object.getString("thirdPlatformId");
                JSONObject extra = object.getJSONObject("extra");
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    session.extra.put(key, extra.isNull(key) ? null : extra.getString(key));
                }
            } catch (JSONException | IllegalArgumentException e) {
                Log.e(TAG, "stored session unreadable", e);
                session = new IGGAccountSession();
            }
        }
        currentSession = session;
        return session;
    }

    /**
     * Forgets the kept session and makes a blank, invalid session current.
     */
    public static IGGAccountSession invalidateCurrentSession() {
        storage().writeString(SESSION, "");
        currentSession = new IGGAccountSession();
        return currentSession;
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccesskey() {
        return accessKey;
    }

    public IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public String getThirdPlatformId() {
        return thirdPlatformId;
    }

    /**
     * True when the session holds an IGG id and an access key. Expiry is reported by verifyIfNeed.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(iggId) && !TextUtils.isEmpty(accessKey);
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
        save();
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : extra;
        save();
    }

    /**
     * Reports whether the expiry time has passed; an unreadable time counts as expired.
     */
    public void verifyIfNeed(IGGSessionListener listener) {
        boolean expired = true;
        try {
            Date expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(expireTime);
            expired = !expire.after(new Date());
        } catch (ParseException e) {
            Log.e(TAG, "unreadable expire time: " + expireTime);
        }
        listener.onSessionExpired(false, expired, this);
    }

    public void dumpToLogCat() {
        Log.i(TAG, "loginType: " + loginType + ", iggId: " + iggId + ", hasBind: " + hasBind
                + ", expireTime: " + expireTime + ", thirdPlatformId: " + thirdPlatformId);
    }

    public void dumpAll() {
        dumpToLogCat();
        Log.i(TAG, "accessKey: " + accessKey + ", thirdPlatformToken: " + thirdPlatformToken + ", extra: " + extra);
    }

    private void save() {
        try {
            JSONObject object = new JSONObject();
            object.put("loginType", loginType.name());
            object.put("iggId", iggId);
            object.put("accessKey", accessKey);
            object.put("hasBind", hasBind);
            object.put("expireTime", expireTime);
            object.put("thirdPlatformToken", thirdPlatformToken);
            object.put("thirdPlatformId", thirdPlatformId);
            JSONObject extraObject = new JSONObject();
            for (String key : extra.keySet()) {
                extraObject.put(key, extra.get(key) == null ? JSONObject.NULL : extra.get(key));
            }
            object.put("extra", extraObject);
            storage().writeString(SESSION, object.toString());
        } catch (JSONException e) {
            Log.e(TAG, "session not kept", e);
        }
    }

    private static LocalStorage storage() {
        return new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE_NAME);
    }

    private static String valueOf(String text) {
        return text == null ? "" : text;
    }
}
