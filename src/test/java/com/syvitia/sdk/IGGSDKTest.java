/*
 * Checks the IGGSDK singleton. Observers hear only a real change of game id. initialize restores
 * the device register id that IGGDeviceStorage holds, and the id is empty when nothing is stored.
 * The custom push-handle flag reaches IGGPushStorageService.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.push.IGGPushStorageService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGSDKTest {

    @Test
    public void observersHearOnlyARealGameIdChange() {
        IGGSDK sdk = IGGSDK.sharedInstance();
        // Set before the observer is added, so only the calls below can be heard.
        sdk.setGameId("1056019902");
        final List<String> heard = new ArrayList<String>();
        sdk.addValueObservor(new IGGSDKObservior() {
            @Override
            public void SDKValueChanged(String key, String newValue) {
                heard.add(key + "=" + newValue);
            }
        });

        // Repeating the same id must not notify, and the expected list holds no entry for the
        // secret key either.
        sdk.setGameId("1056019902");
        sdk.setSecretKey("another key");
        sdk.setGameId("1056029902");

        assertEquals(Arrays.asList("gameId=1056029902"), heard);
        assertEquals("1056029902", sdk.getGameId());
    }

    @Test
    public void initializeRestoresTheStoredDeviceRegisterIdWhichReadsAsTheId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IGGSDK.IGGDeviceIdInfo stored = new IGGSDK.IGGDeviceIdInfo();
        stored.uuid = "3f2a-uuid";
        // Stores the JSON form of the id info as the device UID, which initialize reads back.
        new IGGDeviceStorage(app).setDeviceUID(stored.toJson());
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(app);
        final boolean[] finished = {false};

        sdk.initialize(new IGGSDK.IGGSDKinitFinishListener() {
            @Override
            public void finish() {
                finished[0] = true;
            }
        });

        // Checked right after initialize returns, so the listener must have been called
        // synchronously.
        assertTrue(finished[0]);
        assertEquals("3f2a-uuid", sdk.getDeviceRegisterId().toGuestDeviceId());
        // AppActivity.getDeviceRegisterId puts the object itself into the JSON for Lua.
        assertEquals("{\"RegisterId\":\"3f2a-uuid\"}",
                new JSONObject().put("RegisterId", sdk.getDeviceRegisterId()).toString());
    }

    @Test
    public void withNothingStoredTheDeviceRegisterIdIsEmpty() {
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setApplication(RuntimeEnvironment.getApplication());
        // A null listener must be accepted.
        sdk.initialize(null);
        assertEquals("", sdk.getDeviceRegisterId().toString());
    }

    @Test
    public void pushCustomHandleSettingReachesThePushStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // A new IGGPushStorageService reads the flag back, so the setting must be persisted rather
        // than held only in the SDK.
        IGGSDK.sharedInstance().setPushMessageCustomHandle(app, true);
        assertTrue(new IGGPushStorageService(app).isCustomHandleMessage());
    }
}
