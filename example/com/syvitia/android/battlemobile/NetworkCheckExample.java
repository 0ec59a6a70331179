package com.syvitia.android.battlemobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.syvitia.diagnosis_tool.lib.IGGSenceFactory;
import com.syvitia.diagnosis_tool.lib.R;
import com.syvitia.diagnosis_tool.lib.bean.IGGSenceBean;
import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.sence.IGGDiagnosisActivity;
import com.syvitia.diagnosis_tool.lib.sence.IGGDiagnosisSence;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;

import server.DiagnosisEndpoints;
import server.GameServer;

/**
 * Plays the game's part in opening the network check screen, which nothing in the game opens. It
 * starts the server stand-in, launches AppActivity and logs in as LuaExample does, then opens the
 * screen through IGGSenceFactory with the hosts in the system property "hosts" ("host[:port] ...",
 * "{server}" standing for the server stand-in's host and port) and the IGG id, game id and version
 * from the SDK. The device's DNS is the server .ci/run starts (system property "diagnosis.dns",
 * 127.0.0.153 by default). It presses the check button and prints what the screen shows until the
 * SN, then the report the server stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckExample {

    @Test
    public void checkNetwork() throws Exception {
        GameServer server = GameServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSystemProperties.override("net.dns1", System.getProperty("diagnosis.dns", "127.0.0.153"));
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.login(1);
        LuaExample.waitForAnswers(app);

        final ArrayList<IGGTestBean> beans = new ArrayList<>();
        for (String host : System.getProperty("hosts", "").replace("{server}", server.url().replace("http://", "")).trim().split("\\s+")) {
            int colon = host.lastIndexOf(':');
            beans.add(colon < 0 ? new IGGTestBean(host, 0) : new IGGTestBean(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))));
        }
        IGGSenceFactory.shareInstance(app).getIGGSence(new IGGSenceBean(1, new IGGDiagnosisSence.DiagnosisSenceDelegate() {
            public long getTaskTimeout() { return 0; }
            public ArrayList<IGGTestBean> getNetworkCheckbeans() { return beans; }
            public String getIGGID() { return IGGAccountSession.currentSession.getIGGId(); }
            public String getGameID() { return IGGSDK.sharedInstance().getGameId(); }
            public String getVersion() { return DeviceUtil.getAppVersionName(app); }
            public ArrayList<String> getScreenshots() { return null; }
            public ArrayList<String> getLogs() { return null; }
            public ArrayList<String> getOthers() { return null; }
        })).open();
        Intent started = shadowOf(app).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(IGGDiagnosisActivity.class.getName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("opens " + started.getComponent().getShortClassName() + " " + started.getExtras());
        IGGDiagnosisActivity screen = Robolectric.buildActivity(IGGDiagnosisActivity.class, started).setup().get();
        TextView progress = screen.findViewById(R.id.tv_progress_tip);
        TextView tip = screen.findViewById(R.id.tv_other_tip);

        screen.findViewById(R.id.bt_operation).performClick();
        String shown = "";
        // The probes run on real threads; the screen's timers run on the main looper at the real pace.
        for (long end = System.currentTimeMillis() + 180000; !tip.getText().toString().contains("SN:") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String now = "progress: " + progress.getText() + "  tip: " + tip.getText();
            if (!now.equals(shown)) {
                System.out.println(shown = now);
            }
        }
        String text = tip.getText().toString();
        DiagnosisEndpoints.Submission report = DiagnosisEndpoints.received(text.substring(text.indexOf("SN:") + 3));
        String probes = report.fields.remove("reports");
        System.out.println("server received " + report.fields + ", reports:");
        for (JsonElement probe : JsonParser.parseString(probes).getAsJsonArray()) {
            System.out.println("  " + probe);
        }
        server.stop();
    }
}
