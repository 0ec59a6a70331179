/*
 * Runs a batch of diagnostic servlets built from test beans at the same time, and hands the
 * collected results to a listener when progress reaches its end. setTask turns the beans into
 * servlets through the factory, wires each one to report back into handleCheckTasksResult, and
 * then sizes the per-servlet timeouts. start uses those servlets: it resets the counter, starts
 * the progress calculator and then starts every servlet. Each result that comes in is stored, and
 * the complete and remaining counts are pushed into the calculator. The calculator's progress
 * callback ends the run at 99.9 or more by stopping the servlets and delivering the result list.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.servlet.IGGIServlet;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletFactory;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletResultListener;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGBaseServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;
import com.syvitia.diagnosis_tool.lib.utils.IGGBeanTransformHelper;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class IGGDiagnaosisTaskManager {
    /**
     * Holds the servlets from the latest setTask; start and stop both walk this list, and its size
     * is the total used for the remaining count.
     */
    private List<IGGIServlet> concurrenceCheckTask = new ArrayList<>();
    /**
     * Iterating a copy-on-write list works on a snapshot, so results appended by servlet callbacks
     * while the completion loop runs do not break that loop.
     */
    private List<IGGBaseServletResult> checkTaskResult = new CopyOnWriteArrayList<>();
    private Context context;
    /**
     * Stays null until start creates it, so results are only counted once start has run.
     */
    private AtomicInteger completeCount;
    private IGGProgressCalculator progressCalculator;
    private CheckTasksStateListener checkTasksStateListener;
    private IGGProgressCalculator.OnProgressChangeListener onProgressChangeListener;


    private IGGDiagnaosisTaskManager(Context context) {
        this.context = context;
        // getInstance builds a new calculator on each call, so every manager has its own timer and
        // counts.
        progressCalculator = IGGProgressCalculator.getInstance(context);
    }

    public static IGGDiagnaosisTaskManager getInstance(Context context) {
        return new IGGDiagnaosisTaskManager(context);
    }

    /**
     * The calculator ignores values of one minute or less. Call this before setTask, because
     * confirmAllTimeout reads the timeout only at that point.
     */
    public void setTaskTimeout(long timeout) {
        progressCalculator.setTimeout(timeout);
    }

    /**
     * Clears the previous batch first, so a second call replaces the servlets instead of adding to
     * them. If the helper returns null, both lists stay empty and no timeouts are set.
     */
    public <T> void setTask(List<IGGTestBean> testBeans) {
        concurrenceCheckTask.clear();
        checkTaskResult.clear();
        List<IGGServletConfigure<T>> servletConfigures = IGGBeanTransformHelper.testBeansToServletConfigures(testBeans);
        if (servletConfigures != null) {
            for (IGGServletConfigure<T> servletConfigure : servletConfigures) {
                IGGIServlet servlet =
                        IGGServletFactory.shareInstance(context).getServlet(servletConfigure, new IGGServletResultListener() {
                            @Override
                            public void onServletResult(IGGIServletResult servletResult) {
                                IGGDiagnaosisTaskManager.this.handleCheckTasksResult(servletResult);
                            }
                        });
                // Whatever the factory returns is added, including null; start and stop skip null
                // entries.
                concurrenceCheckTask.add(servlet);
            }
            // Runs only after every servlet exists, because the split depends on the servlet
            // count.
            confirmAllTimeout();

        }
    }

    /**
     * Splits the overall timeout by how many rounds the processors need to run every servlet. For
     * example, 60000 ms, 8 processors and 10 servlets give rounds = 10 / 8 + 1 = 2, so types 1 to 4
     * each get 30000 ms.
     */
    private void confirmAllTimeout(){
        long taskTimeout = progressCalculator.getTimeout();
        int corePoolSize = Runtime.getRuntime().availableProcessors();
        int servletSize = concurrenceCheckTask.size();
        // The +1 gives an exact multiple one extra round too: 8 servlets on 8 processors give 8 /
        // 8 + 1 = 2 rounds.
        int rounds = servletSize / corePoolSize + 1;
        int servletPerTime = (int) (taskTimeout / rounds);
        IGGLogUtils.printInfo("timeout", "pre taskTimeout:" + taskTimeout + ",corePoolSize:" + corePoolSize + ",servletSize:" + servletSize + ",per:" + rounds + ",servletPerTime:" + servletPerTime);
        int sumTime = 0;
        for (IGGIServlet servlet : concurrenceCheckTask ) {
            // Servlets of any other type keep their own timeout, but it still adds to sumTime.
            int servletType = servlet.getServletType();
            switch (servletType){
                case 1:
                    servlet.setTimeout(servletPerTime);
                    break;
                case 2:
                    servlet.setTimeout(servletPerTime);
                    break;
                case 3:
                    servlet.setTimeout(servletPerTime);
                    break;
                case 4:
                    servlet.setTimeout(servletPerTime);
                    break;
                default:
                    break;
            }
            sumTime += servlet.getTimeout();
        }
        // This is the estimated time for the whole batch run in rounds. It can only raise the
        // overall timeout, and the calculator ignores any value not above one minute.
        int taskNeedTime = sumTime / rounds;
        IGGLogUtils.printInfo("timeout", "sumTime:" + sumTime + ",taskNeedTime:" + taskNeedTime);

        // Continuing the example: if all ten servlets are types 1 to 4, sumTime is 300000 and
        // taskNeedTime is 150000, which is above 60000, so the overall timeout becomes 150000.
        if(taskNeedTime > taskTimeout){
            progressCalculator.setTimeout(taskNeedTime);
        }
    }


    public void start(CheckTasksStateListener checkTasksStateListener,IGGProgressCalculator.OnProgressChangeListener onProgressChangeListener) {
        startCheckTasks(checkTasksStateListener,onProgressChangeListener);
    }

    public void stop() {
        stopCheckTasks();
    }

    private void startCheckTasks(CheckTasksStateListener checkTasksStateListener,IGGProgressCalculator.OnProgressChangeListener onProgressChangeListener) {

        this.checkTasksStateListener = checkTasksStateListener;
        this.onProgressChangeListener = onProgressChangeListener;
        // A fresh counter on each start makes a rerun count from zero.
        completeCount = new AtomicInteger(0);
        // Reports zero complete before the timer starts, so the first tick sees every servlet as
        // remaining.
        progressCalculator.setCompleteAndRemainCount(completeCount.get(),concurrenceCheckTask.size() - completeCount.get());
        if (this.checkTasksStateListener != null) {
            this.checkTasksStateListener.onCheckTasksStart();
        }
        progressCalculator.start(new IGGProgressCalculator.OnProgressChangeListener() {
            @Override
            public void onProgress(float percent) {
                if(IGGDiagnaosisTaskManager.this.onProgressChangeListener != null){
                    IGGDiagnaosisTaskManager.this.onProgressChangeListener.onProgress(percent);}

                // Completion is only handled when a state listener was given. The percent reaches
                // this point either when the calculator forces 100 once nothing remains, or when
                // onFinish reports 100 at timeout.
                if (IGGDiagnaosisTaskManager.this.checkTasksStateListener != null && percent >= 99.9) {

                    IGGLogUtils.printInfo("timeout", "task timeout");
                    // Stops any servlets still running and cancels the timer; the calculator also
                    // drops its listener and counts.
                    IGGDiagnaosisTaskManager.this.stopCheckTasks();

                    for (IGGIServletResult result:
                            checkTaskResult) {
                        IGGLogUtils.printInfo("result", "result:" + (result != null ? result.toString() : ""));
                    }
                    // Passes the manager's own list rather than a copy; on timeout it can hold
                    // fewer results than there are servlets.
                    IGGDiagnaosisTaskManager.this.checkTasksStateListener.onCheckTasksComplete(checkTaskResult);

                }
            }
        });
        // The servlets start only after the calculator is running.
        for (IGGIServlet servletTask : concurrenceCheckTask){
            if (servletTask != null) {
                servletTask.start();
            }
        }
    }

    private void stopCheckTasks() {
        for (IGGIServlet servletTask :
                concurrenceCheckTask) {
            if (servletTask != null) {
                servletTask.stop();
            }
        }
        progressCalculator.stop();
    }

    /**
     * Results may arrive from several servlets, so the count is atomic and read again under the
     * calculator's lock, so that a later update never hands it an older count. Every result must
     * be an IGGBaseServletResult, or the cast throws.
     */
    private void handleCheckTasksResult(IGGIServletResult result) {

                checkTaskResult.add((IGGBaseServletResult) result);
                completeCount.addAndGet(1);
                synchronized (progressCalculator) {
                    int complete = completeCount.get();
                    // The remaining count comes from the servlet total: 10 servlets and 3 results
                    // give 3 complete and 7 remaining.
                    progressCalculator.setCompleteAndRemainCount(complete, concurrenceCheckTask.size() - complete);
                }
        }


    /**
     * onCheckTasksStart is called inside start before any servlet starts; onCheckTasksComplete is
     * called from the progress callback.
     */
    public interface CheckTasksStateListener {
        void onCheckTasksStart();

        void onCheckTasksComplete(List<IGGBaseServletResult> task_result);
    }
}
