/*
 * Runs the diagnosis screen: one button starts the configured check tasks, progress is shown as a
 * percentage, and when the checks finish the results are uploaded together with device details and
 * the outcome is displayed. Settings arrive as intent extras read once in onCreate. The task
 * manager and upload business report back through the listener methods here, which switch to the
 * main thread with runOnUiThread before touching views. The screen moves through idle, checking,
 * checks done, uploading and result states, and broadcasts can close it or send it to the
 * background.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.diagnosis_tool.lib.IGGDiagnaosisTaskManager;
import com.syvitia.diagnosis_tool.lib.IGGProgressCalculator;
import com.syvitia.diagnosis_tool.lib.IGGUploadBusiness;
import com.syvitia.diagnosis_tool.lib.R;
import com.syvitia.diagnosis_tool.lib.bean.IGGDeviceInfo;
import com.syvitia.diagnosis_tool.lib.bean.IGGReportItem;
import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGBaseServletResult;
import com.syvitia.diagnosis_tool.lib.upload.IGGUploadConfigure;
import com.syvitia.diagnosis_tool.lib.utils.IGGDeviceUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGTracerouteInstaller;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class IGGDiagnosisActivity extends Activity implements View.OnClickListener, IGGProgressCalculator.OnProgressChangeListener, IGGDiagnaosisTaskManager.CheckTasksStateListener, IGGUploadBusiness.UploadTaskStateListener {

    /**
     * Extra keys read by obtainParams; HIDE_ACTION and CLOSE_ACTION are broadcast actions the
     * receiver below reacts to while this screen is registered.
     */
    public static final String GAME_ID = "game_id";
    public static final String TASK_TIMEOUT = "timeout";
    public static final String TEST_BEANS = "test_beans";
    public static final String SCREENSHOTS = "screenshots";
    public static final String LOGS = "logs";
    public static final String OTHERS = "others";
    public static final String HIDE_ACTION = "Action_Hide_NetworkCheckActivity";
    public static final String CLOSE_ACTION = "Action_Close_NetworkCheckActivity";
    public static final String IGG_ID = "igg_id";
    public static final String VERSION = "version";


    private Button operation;
    private Handler handler;
    private IGGLoadingAnimator loadingAnimator;
    private ImageView animation;
    private TextView checkProgressTip;
    private TextView otherTip;

    private IGGDiagnaosisTaskManager taskManager;
    private List<IGGBaseServletResult> checkTaskResults;
    private List<IGGTestBean> testBeans;
    private List<String> screenshots;
    private List<String> logs;
    private List<String> others;
    private IGGUploadBusiness uploadBusiness;

    private OperationMessageReceiver operationMessageReceiver;
    private String iggID;
    private String gameID;
    private String version;
    /**
     * The timeout is in milliseconds: DEFAULT_TIMEOUT is 60000 ms. This default applies when the
     * intent carries no timeout.
     */
    private long timeout = IGGProgressCalculator.DEFAULT_TIMEOUT;
    /**
     * Result text carried from setUploadResultUI to setFinishUploadUI, which shows it four seconds
     * later.
     */
    private String tip = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networkcheck);
        // Installs the traceroute executable only when it is not already present.
        if (!IGGTracerouteInstaller.isTracerouteInstalled(getApplicationContext())) {
            IGGTracerouteInstaller.installExecutable(getApplicationContext());
        }
        loadingAnimator = new IGGLoadingAnimator(IGGDiagnosisActivity.this);
        handler = new Handler();
        // Registered here and unregistered in onDestroy, so close and hide broadcasts are handled
        // for the whole life of the screen.
        registerOperationMessageReceiver();
        obtainParams();

        IGGLogUtils.printInfo("cache:" + getFilesDir().getPath());

        animation = (ImageView) findViewById(R.id.iv_animation);
        checkProgressTip = (TextView) findViewById(R.id.tv_progress_tip);
        otherTip = (TextView) findViewById(R.id.tv_other_tip);
        operation = (Button) findViewById(R.id.bt_operation);
        operation.setOnClickListener(this);
        setupUI();
        taskManager = IGGDiagnaosisTaskManager.getInstance(getApplicationContext());
        uploadBusiness = IGGUploadBusiness.getInstance(getApplicationContext());
    }

    private void registerOperationMessageReceiver() {
        operationMessageReceiver = new OperationMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_ACTION);
        intentFilter.addAction(HIDE_ACTION);
        registerReceiver(operationMessageReceiver, intentFilter);
    }

    /**
     * With no extras at all every field stays null and the timeout keeps its default; a missing
     * test_beans extra leaves testBeans null, which onClick passes as is to the task manager.
     */
    private void obtainParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key keeps the 60000 ms default.
            timeout = bundle.getLong(TASK_TIMEOUT, timeout);
            testBeans = (List<IGGTestBean>) bundle.getSerializable(TEST_BEANS);
            iggID = bundle.getString(IGG_ID);
            gameID = bundle.getString(GAME_ID);
            version = bundle.getString(VERSION);
            screenshots = bundle.getStringArrayList(SCREENSHOTS);
            logs = bundle.getStringArrayList(LOGS);
            others = bundle.getStringArrayList(OTHERS);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with onCreate: stop is called on the task manager and upload business obtained
        // there, and the receiver registered there is removed here.
        taskManager.stop();
        uploadBusiness.stop();
        unregisterReceiver(operationMessageReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_operation) {
            // Timeout and tasks are set before start so the run uses this screen's settings; this
            // activity serves as both the progress listener and the task state listener.
            taskManager.setTaskTimeout(timeout);
            taskManager.setTask(testBeans);
            taskManager.start(IGGDiagnosisActivity.this, IGGDiagnosisActivity.this);
        }
    }

    /**
     * Idle state: button enabled in the check_1 color with the check label and no progress text.
     * setFinishUploadUI later restores the same enabled look so another check can be run.
     */
    private void setupUI() {
        checkProgressTip.setVisibility(View.INVISIBLE);
        otherTip.setText("");
        operation.setEnabled(true);
        operation.setBackgroundColor(getResources().getColor(R.color.check_1));
        operation.setText(R.string.check);
    }

    /**
     * The button is disabled while checks run, so a second start cannot be pressed mid-run.
     */
    private void setCheckingUI() {
        checkProgressTip.setVisibility(View.VISIBLE);
        otherTip.setText("");
        operation.setEnabled(false);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));
        animation.setVisibility(View.VISIBLE);
        loadingAnimator.start(animation);
    }


    /**
     * Re-enables the button and stops the animation once checks end; the upload itself is started
     * in onCheckTasksComplete right after this.
     */
    private void setUploadUI() {
        checkProgressTip.setVisibility(View.VISIBLE);
        otherTip.setText("");
        operation.setEnabled(true);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));
        animation.setVisibility(View.INVISIBLE);
        loadingAnimator.stop();
    }


    private void setUploadingUI() {
        operation.setEnabled(false);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));
        setProgressTip("");
        otherTip.setText(getString(R.string.uploading));
    }

    /**
     * The other tip is not changed yet: the text built here is kept in tip and displayed only by
     * setFinishUploadUI, for a success the success label followed by two spaces, SN: and the
     * returned sn.
     */
    private void setUploadResultUI(boolean isOK, String sn) {
        operation.setEnabled(false);
        operation.setBackgroundColor(getResources().getColor(R.color.check_2));
        if (isOK) {
            tip = getString(R.string.success) + "  SN:" + sn;
        } else {
            tip = getString(R.string.fail);
        }
        setProgressTip("");
    }


    private void setFinishUploadUI() {
        operation.setEnabled(true);
        operation.setBackgroundColor(getResources().getColor(R.color.check_1));
        otherTip.setText(tip);
    }

    private void setProgressTip(String tip) {
        checkProgressTip.setText(tip);
    }

    private void setProgressTipColor(int color) {
        checkProgressTip.setTextColor(color);
    }

    @Override
    public void onProgress(final float value) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pattern always shows one decimal and at least one integer digit, for example
                // 5 becomes 5.0% and 12.34 becomes 12.3%.
                DecimalFormat fnum = new DecimalFormat("##0.0");
                setProgressTip(fnum.format(value) + "%");
            }
        });

    }

    @Override
    public void onCheckTasksStart() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCheckingUI();
            }
        });

    }

    @Override
    public void onCheckTasksComplete(final List<IGGBaseServletResult> taskResults) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUploadUI();
                // Device lookups, JSON building and the upload start run in doInBackground, off
                // the main thread; nothing is handed back to the UI from it, so later screen
                // changes come only through onUploadTaskStart and onUploadTaskComplete.
                new AsyncTask<Object, Integer, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        checkTaskResults = taskResults;
                        IGGUploadConfigure uploadConfigure = new IGGUploadConfigure();
                        uploadConfigure.setGameID(gameID);
                        uploadConfigure.setIGGID(iggID);
                        uploadConfigure.setVersion(version);
                        uploadConfigure.setScreenshots(screenshots);
                        uploadConfigure.setLogs(logs);
                        uploadConfigure.setOthers(others);

                        IGGDeviceInfo deviceInfo = new IGGDeviceInfo();
                        deviceInfo.setCountry(IGGDeviceUtils.getCountry());
                        deviceInfo.setOSVersion(IGGDeviceUtils.getOSVersion());
                        deviceInfo.setModel(IGGDeviceUtils.getDeviceModel());
                        deviceInfo.setTimezone(IGGDeviceUtils.getTimeZone());
                        deviceInfo.setCarrierCode(IGGDeviceUtils.getSimOperator(IGGDiagnosisActivity.this));
                        deviceInfo.setCarrierName(IGGDeviceUtils.getSimOperatorName(IGGDiagnosisActivity.this));
                        deviceInfo.setOSLanguage(IGGDeviceUtils.getLanguage());
                        deviceInfo.setAndroidID(IGGDeviceUtils.getAndroidID(IGGDiagnosisActivity.this));
                        deviceInfo.setAdID(IGGDeviceUtils.getAdID(IGGDiagnosisActivity.this));
                        deviceInfo.setNetType(IGGDeviceUtils.getNetWorkTypeOfStr(IGGDiagnosisActivity.this));
                        deviceInfo.setIp(IGGDeviceUtils.getIPAddress(true));
                        deviceInfo.setIpMask(IGGDeviceUtils.getNetmask(IGGDiagnosisActivity.this));
                        // Concatenation turns a null DNS value into the text null, so the field
                        // always holds two parts around a comma, for example dns1 a and dns2 null
                        // give a,null.
                        deviceInfo.setDnsServer(IGGDeviceUtils.getDns1(IGGDiagnosisActivity.this) + "," + IGGDeviceUtils.getDns2(IGGDiagnosisActivity.this));
                        IGGLogUtils.printInfo("commit device info:"+deviceInfo);
                        uploadConfigure.setDeviceInfo(deviceInfo.toString());

                        // Each task result becomes one report item with the same four values, in
                        // the order of taskResults, and Gson serializes the list to a JSON array
                        // string; an empty result list gives an empty array.
                        ArrayList<IGGReportItem> reportItems = new ArrayList<>();
                        for (IGGBaseServletResult result : taskResults) {
                            IGGReportItem reportItem = new IGGReportItem();
                            reportItem.setSuccess(result.isSuccess());
                            reportItem.setSubject(result.getSubject());
                            reportItem.setResult(result.getResult());
                            reportItem.setOutput(result.getOutput());
                            reportItems.add(reportItem);
                        }
                        Gson gson = new Gson();
                        IGGLogUtils.printInfo("commit tests:"+gson.toJson(reportItems));
                        uploadConfigure.setReports(gson.toJson(reportItems));
                        uploadBusiness.init(uploadConfigure);
                        uploadBusiness.start(IGGDiagnosisActivity.this);
                        return null;
                    }
                }.execute((Object) null);

            }
        });

    }

    @Override
    public void onUploadTaskStart() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUploadingUI();
            }
        });
    }

    @Override
    public void onUploadTaskComplete(final boolean isOK, final String sn) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUploadResultUI(isOK, sn);
                // The result stays on screen with the button disabled for 4000 ms, then
                // setFinishUploadUI shows the stored tip and re-enables the button.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFinishUploadUI();
                    }
                }, 4000);
            }
        });
    }

    private class OperationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // CLOSE_ACTION finishes the activity; HIDE_ACTION moves the whole task to the
            // background and keeps the activity alive. Any other action is ignored.
            String action = intent.getAction();
            if (CLOSE_ACTION.equals(action)) {
                finish();
            }
            if (HIDE_ACTION.equals(action)) {
                moveTaskToBack(true);
            }
        }
    }

}
