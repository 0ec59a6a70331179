/*
 * Checks that the app config service answers, through its listener, the raw string stored under a
 * config name on the test game server, and no config with no error when nothing is stored under
 * that name. Each test starts a server in setUp and stops it in tearDown, and the load helper
 * blocks until the listener has fired.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.GameServer;
import server.SdkEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGAppConfigServiceTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = ServiceTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns a two-element list, the error then the config, because the listener fires
     * asynchronously and the test needs both values from it.
     */
    private List<Object> load(String name) {
        final List<Object> answer = new ArrayList<>();
        new IGGAppConfigService().load(name, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT,
                new IGGAppConfigService.AppConfigListener() {
                    @Override
                    public void onAppConfigLoadFinished(IGGException error, IGGAppConfig appConfig) {
                        answer.add(error);
                        answer.add(appConfig);
                    }
                });
        // await runs the main looper until the list is filled, or fails after ten seconds; without
        // it the asserts would read an empty list.
        ServiceTestSupport.await(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void loadsWhatIsStoredUnderTheName() {
        SdkEndpoints.putAppConfig("server_config", "{\"zone\":\"eu-1\"}");

        List<Object> answer = load("server_config");

        assertTrue(((IGGException) answer.get(0)).isNone());
        assertEquals("{\"zone\":\"eu-1\"}", ((IGGAppConfig) answer.get(1)).getRawString());
    }

    @Test
    public void nameWithNothingStoredGivesNoConfig() {
        List<Object> answer = load("event_config");

        assertTrue(((IGGException) answer.get(0)).isNone());
        // isNone still holds: a name with nothing stored is not an error, it only gives a null
        // config.
        assertNull(answer.get(1));
    }
}
