/*
 * Pings a configured host three times through the system ping command and reports round-trip
 * statistics once to a listener. start arms the base timer and queues run on the shared AsyncTask
 * pool. run parses min, avg, max and mdev out of the summary, while onTimeout and stop report
 * failure with finish reasons 2 and 3. Whichever path reports first clears the listener, so only
 * one report is delivered. setConfigure must come before start, setTimeout and stop, because each
 * reads the configure.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ThreadPoolExecutor;

public class IGGPingServlet extends IGGAbstractServlet<IGGPingConfigure> {
	private IGGPingConfigure configure;

	private IGGIServletResult result;

	private IGGServletResultListener servletResultListener;

	/**
	 * Milliseconds for the timer. It is also divided by 3000 to give ping's -W value, so the
	 * default 5000 gives -W 1.
	 */
	private long timeout = DEFAULT_TIMEOUT;

	private long minTimeout = DEFAULT_MIN_TIMEOUT;

	private long maxTimeout = DEFAULT_MAX_TIMEOUT;

	private static final long DEFAULT_TIMEOUT = 5000;

	private static final long DEFAULT_MIN_TIMEOUT = 3000;

	/**
	 * With the default bounds, -W can only be 1 or 2: 3000 to 5999 gives 1 and 6000 to 8000 gives
	 * 2.
	 */
	private static final long DEFAULT_MAX_TIMEOUT = 8000;
	
	private Context context;
	
	public IGGPingServlet(Context context,IGGServletResultListener servletResultListener) {
		this.context = context;
		this.servletResultListener = servletResultListener;
	}

	@Override
	public void start() {
		// The timer takes the timeout current at this moment. The -W reply wait is computed from the
		// same field when run() executes.
		startTimer(timeout);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
	}

	@Override
	public void stop() {

		IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ","
				+ configure.getPort() + ") stop");
		cancelTimer();
		IGGPingResult servletResult = getPingResult();
		servletResult.setFinishReason(3);
		servletResult.setSuccess(false);
		servletResult.setResult("");
		servletResult.setOutput(getDateTime()+" force stop for timeout");
		result = servletResult;
		stopServlet(servletResult);

	}
	
	private void stopServlet(IGGIServletResult servletResult) {
		((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).remove(this);
		if (this.servletResultListener != null) {
			servletResultListener.onServletResult(servletResult);
			servletResultListener = null;
		}
	}

	@Override
	public void complete() {

	}

	@Override
	public void fail() {

	}

	@Override
	public void run() {
		IGGLogUtils.printInfo("ping start");
		String result = ping(timeout, configure.getDomain());
		IGGLogUtils.printInfo("ping(" + configure.getDomain() + "):" + result);
		// Cancelled before the result is built, so the timer does not fire onTimeout after a
		// completed ping.
		cancelTimer();
		IGGPingResult servletResult = getPingResult();
		servletResult.setFinishReason(1);
		servletResult.setOutput(getDateTime()+" "+result);
		// Any "E:" in the output marks failure. On success the stored result is the text from
		// "min/avg/max" onward, or the whole output when the summary has no such label.
		if (result.contains("E:")) {
			servletResult.setSuccess(false);
			servletResult.setResult("");
		} else {
			servletResult.setResult(result.substring(Math.max(0, result
					.indexOf("min/avg/max"))));

			servletResult.setSuccess(true);
			// For example, the summary "rtt min/avg/max/mdev = 10.1/12.3/15.0/2.1 ms" gives min
			// 10.1, avg 12.3, max 15.0 and mdev 2.1.
			String min = getMinRTT(result);
			IGGLogUtils.printInfo("min:" + min);
			servletResult.setMin(min);
			String avg = getAvgRTT(result);
			IGGLogUtils.printInfo("avg:" + avg);
			servletResult.setAvg(avg);
			String max = getMaxRTT(result);
			IGGLogUtils.printInfo("max:" + max);
			servletResult.setMax(max);
			String mdev = getMdevRTT(result);

			IGGLogUtils.printInfo("mdev:" + mdev);
			servletResult.setMdev(mdev);
		}
		this.result = servletResult;
		// Cleared after the first report, so a later timer firing or stop cannot deliver a second
		// result.
		if (this.servletResultListener != null) {
			servletResultListener.onServletResult(this.result);
			servletResultListener = null;
		}
		IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ","
				+ configure.getPort() + ") complete");
		IGGLogUtils.printInfo("ping complete");

	}

	private IGGPingResult getPingResult() {
		IGGPingResult servletResult = new IGGPingResult();
		servletResult.setDomain(configure.getDomain());
		servletResult.setPort(configure.getPort());
		// The subject mirrors the command built in ping(), with the same integer -W value.
		servletResult.setSubject("ping -c 3 -W "
				+ (timeout / 3000) + " " + configure.getDomain());
		return servletResult;
	}

	/**
	 * Each RTT getter skips 19 characters past the start of "min/avg/max/mdev", which is the label
	 * plus " = ", then splits on "/". Any parse error leaves "-1".
	 */
	private String getMinRTT(String result) {
		String min = "-1";

		if (!TextUtils.isEmpty(result)) {
			try {
				// skip past "min/avg/max/mdev = " to the values
				String temp = result.substring(result
						.indexOf("min/avg/max/mdev")
						+ 19);
				String[] temps = temp.split("/");
				min = temps[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return min;
	}

	private String getAvgRTT(String result) {
		String avg = "-1";
		if (!TextUtils.isEmpty(result)) {
			try {
				String temp = result.substring(result
						.indexOf("min/avg/max/mdev")
						+ 19);
				String[] temps = temp.split("/");
				avg = temps[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return avg;
	}

	private String getMaxRTT(String result) {
		String max = "-1";
		if (!TextUtils.isEmpty(result)) {
			try {
				String temp = result.substring(result
						.indexOf("min/avg/max/mdev")
						+ 19);
				String[] temps = temp.split("/");
				max = temps[2];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return max;
	}

	private String getMdevRTT(String result) {
		String mdev = "-1";
		if (!TextUtils.isEmpty(result)) {
			try {
				String temp = result.substring(result
						.indexOf("min/avg/max/mdev")
						+ 19);
				String[] temps = temp.split("/");
				// The last field still carries the unit, e.g. "2.1 ms", and dropping three
				// characters removes " ms" to leave "2.1".
				mdev = temps[3].substring(0, temps[3].length() - 3);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mdev;
	}

	private String ping(long timeout, String host) {
		String result = null;
		try {
			// A host beginning with "-" would be read by ping as an option, so it is rejected
			// before the command runs.
			if (host != null && host.startsWith("-")) {
				return "E:unknown host " + host;
			}
			// Passed as an argument array, so the host stays a single argument instead of being
			// split by a shell.
			String[] command = { "ping", "-c", "3", "-W",
					String.valueOf(timeout / 3000), host };
			Process p = Runtime.getRuntime().exec(command);
            // Waits for ping to exit before reading its output, then reads both streams in full.
            // Lines are joined without separators, so each line's text runs straight into the
            // next.
            int status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null){
              buffer.append(line);
            }
            
            InputStream errorInput = p.getErrorStream();
            BufferedReader errorIn = new BufferedReader(new InputStreamReader(errorInput));
            StringBuffer errorBuffer = new StringBuffer();
            String errorLine = "";
            while ((errorLine = errorIn.readLine()) != null){
            	errorBuffer.append(errorLine);
            }
            
            // A non-zero exit status marks failure with "E:" plus both outputs. An empty success
            // output is also turned into an "E:" result holding stderr.
            if(status==0){
               result = buffer.toString();
            }else{
            	result = "E:" + buffer.toString()+" "+errorBuffer.toString();
            }
            if(TextUtils.isEmpty(result)){
            	 result = "E:" + errorBuffer.toString();
            }
            IGGLogUtils.printInfo("Return ============"+buffer.toString());
            IGGLogUtils.printInfo("Return ============"+errorBuffer.toString());
           
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text is prefixed with "E:", so run treats it as a failure like any
			// other.
			result = "E:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName();
		}
		return result;
	}

	@Override
	public void setConfigure(IGGPingConfigure configure) {
		this.configure = configure;
	}

	@Override
	public IGGIServletResult getResult() {
		return result;
	}

	@Override
	public void onTimeout() {
		IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ","
				+ configure.getPort() + ") timeout");
		cancelTimer();
		IGGPingResult servletResult = getPingResult();
		servletResult.setFinishReason(2);
		servletResult.setSuccess(false);
		servletResult.setResult("");
		servletResult.setOutput(getDateTime()+" timeout");
		result = servletResult;
		stopServlet(servletResult);
	}

	@Override
	public void setTimeout(long timeout) {
		// Clamps into [minTimeout, maxTimeout]: with the defaults, 2000 becomes 3000, 10000
		// becomes 8000 and 5000 stays.
		if (timeout <= minTimeout) {
			timeout = minTimeout;
		}

		this.timeout = timeout >= maxTimeout ? maxTimeout : timeout;
		IGGLogUtils.printInfo("timeout", "PING(" + configure.getDomain() + ","
				+ configure.getPort() + ") timeout:" + this.timeout);
	}

	@Override
	public void setMinTimeout(long minTimeout) {
		this.minTimeout = minTimeout;
	}

	@Override
	public void setMaxTimeout(long maxTimeout) {
		this.maxTimeout = maxTimeout;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}

	@Override
	public int getServletType() {
		// Type code for ping. The DNS lookup servlet returns 2.
		return 1;
	}
}
