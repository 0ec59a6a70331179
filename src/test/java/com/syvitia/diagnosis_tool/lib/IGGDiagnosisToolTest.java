package com.syvitia.diagnosis_tool.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.diagnosis_tool.lib.bean.IGGSenceBean;
import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.net.service.IGGDiagnosisToolService;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitBean;
import com.syvitia.diagnosis_tool.lib.net.service.bean.IGGSubmitResult;
import com.syvitia.diagnosis_tool.lib.sence.IGGDiagnosisActivity;
import com.syvitia.diagnosis_tool.lib.sence.IGGDiagnosisSence;
import com.syvitia.diagnosis_tool.lib.sence.IGGSence;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletFactory;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGBaseServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadConfigure;
import com.syvitia.diagnosis_tool.lib.utils.IGGImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.DiagnosisEndpoints;
import server.GameServer;

/**
 * The network check on this machine: probes against 127.0.0.1, names looked up through the local
 * dnsmasq that .ci/run starts (its address in the system property diagnosis.dns; its hosts file
 * names diagnosis.test), upload to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGDiagnosisToolTest {

    private static final String DNS = System.getProperty("diagnosis.dns", "127.0.0.153");

    private Application app;
    private GameServer server;
    /**
     * Loopback socket on an ephemeral port; the connectivity probe in the first test connects to
     * it, and the answering thread writes "ok\n" and closes each connection.
     */
    private ServerSocket listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both factories keep the first Context for the life of the process; give each test its own.
        for (Class<?> factory : new Class<?>[]{IGGSenceFactory.class, IGGServletFactory.class}) {
            // Setting the static field to null makes the next shareInstance call build a new
            // instance; if the field is renamed, getDeclaredField throws and every test fails in
            // setUp.
            Field instance = factory.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Robolectric's override makes any read of the system property net.dns1 return DNS instead
        // of the emulated device's value.
        ShadowSystemProperties.override("net.dns1", DNS);
        server = GameServer.start();
        listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Any exception ends the loop, including the SocketException that accept throws once
        // tearDown closes the listener.
        Thread answering = new Thread(() -> {
            while (true) {
                try (Socket socket = listener.accept()) {
                    socket.getOutputStream().write("ok\n".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    return;
                }
            }
        });
        // As a daemon, this thread cannot keep the JVM alive if it is still blocked in accept.
        answering.setDaemon(true);
        answering.start();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the listener first unblocks accept, so the answering thread ends before the
        // server stops.
        listener.close();
        server.stop();
    }

    @Test
    public void checkOfLoopbackSucceedsUploadsItsReportAndShowsTheSn() throws Exception {
        // Two cache files whose contents must come back as attachment_logs[0] and [1], in this
        // order.
        final ArrayList<String> logs = new ArrayList<>(Arrays.asList(file("a.log", "first"), file("b.log", "second")));
        final ArrayList<IGGTestBean> beans = new ArrayList<>(Arrays.asList(new IGGTestBean("127.0.0.1", listener.getLocalPort())));
        IGGSence sence = IGGSenceFactory.shareInstance(app).getIGGSence(new IGGSenceBean(1, new IGGDiagnosisSence.DiagnosisSenceDelegate() {
            public long getTaskTimeout() { return 0; }
            public ArrayList<IGGTestBean> getNetworkCheckbeans() { return beans; }
            public String getIGGID() { return "1001"; }
            public String getGameID() { return "2002"; }
            public String getVersion() { return "1.0"; }
            public ArrayList<String> getScreenshots() { return null; }
            public ArrayList<String> getLogs() { return logs; }
            public ArrayList<String> getOthers() { return null; }
        }));
        sence.open();
        // open() only starts an activity; the test takes that Intent from the shadow application
        // and builds the activity from it, so the activity gets the same extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        IGGDiagnosisActivity activity = Robolectric.buildActivity(IGGDiagnosisActivity.class, started).setup().get();
        TextView progress = activity.findViewById(R.id.tv_progress_tip);
        TextView tip = activity.findViewById(R.id.tv_other_tip);

        // Clicking the operation button starts the check.
        activity.findViewById(R.id.bt_operation).performClick();
        List<String> progressShown = new ArrayList<>();
        // The probes run on real threads; the timers run on the main looper, moved at the real pace.
        for (long end = System.currentTimeMillis() + 60000; !tip.getText().toString().contains("SN:") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            progressShown.add(progress.getText().toString());
        }

        // At least one sample must read like "37.5%" (digits, a dot, one digit, a percent sign);
        // the failure message lists every sample.
        assertTrue(progressShown.toString(), progressShown.stream().anyMatch(p -> p.matches("\\d+\\.\\d%")));
        String text = tip.getText().toString();
        // Expected form: the success string, two spaces, "SN:", then the serial.
        assertTrue(text, text.startsWith(activity.getString(R.string.success) + "  SN:"));
        DiagnosisEndpoints.Submission submission = DiagnosisEndpoints.received(text.substring(text.indexOf("SN:") + 3));
        assertNotNull(text, submission);
        assertEquals("1001", submission.fields.get("iggid"));
        assertTrue(JsonParser.parseString(submission.fields.get("device_info")).getAsJsonObject().has("osVersion"));
        assertEquals("first", new String(submission.files.get("attachment_logs[0]"), StandardCharsets.UTF_8));
        assertEquals("second", new String(submission.files.get("attachment_logs[1]"), StandardCharsets.UTF_8));
        JsonArray reports = JsonParser.parseString(submission.fields.get("reports")).getAsJsonArray();
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < reports.size(); i++) {
            JsonObject report = reports.get(i).getAsJsonObject();
            assertTrue(report.toString(), report.get("success").getAsBoolean());
            subjects.add(report.get("subject").getAsString());
        }
        // With the minimum 60 s for four probes each gets a share, clamped to its own limits: ping
        // waits timeout/3000 = 2 s per reply.
        Collections.sort(subjects);
        assertEquals(Arrays.asList("Test connectivity of 127.0.0.1:" + listener.getLocalPort(), "nslookup 127.0.0.1",
                "ping -c 3 -W 2 127.0.0.1", "traceroute 127.0.0.1"), subjects);

        // close() posts the finish to the main looper, so idle() must run before isFinishing can
        // turn true.
        sence.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lookupAsksTheLocalDnsAndRefusedPortOrUnknownNameFail() throws Exception {
        // Type 2 is the lookup servlet; diagnosis.test is answered from the resolver's hosts file,
        // so its records hold exactly 127.0.0.1.
        IGGBaseServletResult known = runServlet(new IGGServletConfigure<>(2, new IGGNSLookupConfigure("diagnosis.test", 0)));
        assertTrue(known.getOutput(), known.isSuccess());
        assertEquals("{\"records\":\"127.0.0.1\"}", known.getResult().toString());

        // Nothing listens on this port once freePort returns, so connecting to it is refused.
        int closed = freePort();
        // Type 4 is the port check; on failure the result is null and the output names the
        // exception.
        IGGBaseServletResult port = runServlet(new IGGServletConfigure<>(4, new IGGPortReachableConfigure("127.0.0.1", closed)));
        assertFalse(port.isSuccess());
        assertNull(port.getResult());
        assertTrue(port.getOutput(), port.getOutput().contains("Exception:ConnectException"));

        IGGBaseServletResult lookup = runServlet(new IGGServletConfigure<>(2, new IGGNSLookupConfigure("no-such-host.test", 0)));
        assertFalse(lookup.isSuccess());
        // An unknown name yields an empty-string result, not null as in the port failure above.
        assertEquals("", lookup.getResult());
        assertTrue(lookup.getOutput(), lookup.getOutput().contains("E: Exception:UnknownHostException"));
    }

    @Test
    public void deadUploadServerMovesOnToTheNext() throws Exception {
        // The first server accepts the connection and drops it; the next one is the stand-in.
        final ServerSocket dead = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The live URL is kept before the property is pointed at the dead socket, so the thread
        // below can restore it.
        final String live = server.url();
        // The upload reads its server address from this system property.
        System.setProperty(GameServer.SERVER_PROPERTY, "http://127.0.0.1:" + dead.getLocalPort());
        new Thread(() -> {
            try (Socket socket = dead.accept()) {
                System.setProperty(GameServer.SERVER_PROPERTY, live);
                dead.close();
            } catch (Exception ignored) {
            }
        }).start();
        IGGUploadConfigure configure = new IGGUploadConfigure();
        configure.setIGGID("1001");
        configure.setDeviceInfo("{}");
        configure.setReports("[]");
        final BlockingQueue<String> sn = new LinkedBlockingQueue<>();
        // The shared instance must get init(configure) before start.
        IGGUploadBusiness upload = IGGUploadBusiness.getInstance(app);
        upload.init(configure);
        upload.start(new IGGUploadBusiness.UploadTaskStateListener() {
            public void onUploadTaskStart() {
            }

            public void onUploadTaskComplete(boolean isOk, String result) {
                // Joins the outcome and the result with ':', e.g. "true:<SN>", so that a single
                // queue carries both.
                sn.add(isOk + ":" + result);
            }
        });

        // Returns null if no callback arrives within 30 s, which the next assertion reports.
        String answer = sn.poll(30, TimeUnit.SECONDS);
        assertNotNull(answer);
        assertTrue(answer, answer.startsWith("true:"));
        assertEquals("1001", DiagnosisEndpoints.received(answer.substring(5)).fields.get("iggid"));
    }

    @Test
    public void serverErrorWithoutDataKeepsItsCode() throws Exception {
        final BlockingQueue<IGGSubmitResult> results = new LinkedBlockingQueue<>();
        IGGSubmitBean bean = new IGGSubmitBean();
        bean.setDeviceInfo("{}");
        IGGDiagnosisToolService.getInstance().submitCheckResult(bean, results::add);

        IGGSubmitResult result = results.poll(30, TimeUnit.SECONDS);
        assertFalse(result.isOK);
        // With no data in the response, errorCode must still carry the server's status code.
        assertEquals(DiagnosisEndpoints.BAD_REQUEST, result.errorCode);
    }

    @Test
    public void imageCompressedByQualityComesBackWithItsBytes() throws Exception {
        File png = new File(app.getCacheDir(), "shot.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // An 8×8 ARGB bitmap saved as PNG at quality 100 gives a small file to compress.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image is well under MAX_SIZE, and the returned stream must still begin with the PNG
        // file signature.
        ByteArrayInputStream compressed = IGGImageUtils.compressImageByQuality(png.getPath(), IGGImageUtils.MAX_SIZE);
        byte[] start = new byte[4];
        assertEquals(4, compressed.read(start));
        assertEquals("\u0089PNG", new String(start, StandardCharsets.ISO_8859_1));
    }

    /**
     * Builds the servlet through the shared factory, starts it and takes the first result from the
     * queue; it returns null after 30 s without one.
     */
    private IGGBaseServletResult runServlet(IGGServletConfigure<?> configure) throws InterruptedException {
        final BlockingQueue<IGGBaseServletResult> results = new LinkedBlockingQueue<>();
        IGGServletFactory.shareInstance(app).getServlet(configure, r -> results.add((IGGBaseServletResult) r)).start();
        return results.poll(30, TimeUnit.SECONDS);
    }

    private String file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    /**
     * Binds an ephemeral loopback port, closes it and returns its number, so nothing listens there
     * afterwards.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
