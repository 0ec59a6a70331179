/*
 * Checks whether a host accepts TCP connections on a port. start arms the timer and queues run on
 * the shared AsyncTask pool. run connects, writes a short probe, reads one line and builds a
 * result with the connect and response times. onTimeout and stop are the other ways to finish:
 * each builds a failed result from the same configuration and hands it to the listener, which is
 * cleared after delivery, so a path that finishes after another has reported skips the callback.
 * setConfigure must be called before start, setTimeout or any finishing path, since all of them
 * read the configuration.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPortReachableServlet extends
		IGGAbstractServlet<IGGPortReachableConfigure> {

	// Share of the timeout used for connecting; the rest is used for reading.
	private static final float CONNECT_OCCUPY = 0.3f;

	/**
	 * Milliseconds, like the bounds below; setTimeout keeps any later value between minTimeout and
	 * maxTimeout.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;

	private static final long DEFAULT_MIN_TIMEOUT = 20000;

	private static final long DEFAULT_MAX_TIMEOUT = 40000;

	private long timeout = DEFAULT_TIMEOUT;

	private long minTimeout = DEFAULT_MIN_TIMEOUT;

	private long maxTimeout = DEFAULT_MAX_TIMEOUT;

	private Context context;

	/**
	 * Last result built by run, stop or onTimeout; getResult returns it, and it is null until one
	 * of them has finished.
	 */
	private IGGIServletResult result;

	private IGGPortReachableConfigure configure;

	private IGGServletResultListener servletResultListener;

	public IGGPortReachableServlet(Context context,
			IGGServletResultListener servletResultListener) {
		this.context = context;
		this.servletResultListener = servletResultListener;
	}

	@Override
	public void run() {
		IGGLogUtils.printInfo("PortReachable start");

		Socket socket = new Socket();
		String data = null;

		// Built before the try so the success and failure branches both fill in the same object,
		// with domain, port and subject already set.
		IGGPortReachableResult servletResult = getPortReachableResult();
		StringBuilder output = new StringBuilder("");

		try {
			long connectingStart, connectingFinish, responseStart = 0, responseFinish = 0;
			InetSocketAddress remote = new InetSocketAddress(
					configure.getDomain(), configure.getPort());

			output.append(getDateTime() + " Connecting to "
					+ configure.getDomain() + " on port "
					+ configure.getPort() + "\n");
			// isUnresolved is true when the constructor's name lookup failed; the log then records
			// that instead of an address, and connect below throws into the catch.
			output.append(getDateTime()
					+ " socket:"
					+ socket
					+ " didConnectToHost:"
					+ (!remote.isUnresolved() ? remote.getAddress()
							.getHostAddress() : "Unable to resolve host "
							+ configure.getDomain()) + " port:"
					+ configure.getPort() + "\n");
			connectingStart = System.currentTimeMillis();
			// Connect gets 30% of the timeout and the read below the remaining 70%; with the
			// default 30000 ms that is about 9000 ms to connect and 21000 ms to read, and
			// exceeding either throws into the catch.
			socket.connect(remote, (int) (timeout * CONNECT_OCCUPY));
			connectingFinish = System.currentTimeMillis();

			socket.getOutputStream().write("test".getBytes());

			output.append(getDateTime() + " socket:" + socket
					+ " didWriteDataWithTag:test" + "\n");

			socket.setSoTimeout((int) (timeout * (1 - CONNECT_OCCUPY)));
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			responseStart = System.currentTimeMillis();
			// Blocks until a newline, end of stream (data is then null) or the read timeout; a
			// null line still counts as success, because only an exception changes the outcome.
			data = buf.readLine();
			responseFinish = System.currentTimeMillis();

			output.append(getDateTime() + " socket:" + socket
					+ " didReadData:" + data + "\n");
			IGGLogUtils.printInfo("PortReachable-reach data: " + data);

			// Finish reason 1 marks this completed path, against 4 in the catch below, 2 from
			// onTimeout and 3 from stop.
			servletResult.setFinishReason(1);
			servletResult.setSuccess(true);
			SecondsElapsed result = new SecondsElapsed();
			TimeInfo timeInfo = new TimeInfo();
			// Millisecond differences become seconds, e.g. 1250 ms gives 1.25.
			timeInfo.connecting = (float) ((connectingFinish - connectingStart) / 1000.0);
			timeInfo.response = (float) ((responseFinish - responseStart) / 1000.0);
			result.timeInfo = timeInfo;
			servletResult.setResult(result);
			servletResult.setOutput(output.toString());
		} catch (Exception e) {
			e.printStackTrace();
			servletResult
					.setFinishReason(4);
			servletResult.setSuccess(false);
			output.append(getDateTime() + " socket:" + socket + " Exception:"
					+ e.getClass().getSimpleName() + "  withError:"
					+ e.getMessage() + "\n");
			servletResult.setOutput(output.toString());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Stored even if onTimeout or stop already reported; the listener was cleared then, so
		// this result is not delivered a second time.
		result = servletResult;
		if (servletResultListener != null) {
			servletResultListener.onServletResult(result);
			servletResultListener = null;
		}

		// Stops the timer so onTimeout does not fire after a finished run.
		cancelTimer();

		IGGLogUtils.printInfo("timeout", "PORTREACHABLE("
				+ configure.getDomain() + "," + configure.getPort()
				+ ") complete");

		IGGLogUtils.printInfo("PortReachable complete");
	}

	/**
	 * Shared by every finishing path; it reads configure, so setConfigure must have run.
	 */
	private IGGPortReachableResult getPortReachableResult() {
		IGGPortReachableResult servletResult = new IGGPortReachableResult();
		servletResult.setDomain(configure.getDomain());
		servletResult.setPort(configure.getPort());
		servletResult.setSubject("Test connectivity of "
				+ configure.getDomain() + ":" + configure.getPort());
		return servletResult;
	}

	@Override
	public void start() {
		// The timer is armed before queuing, so time spent waiting for a pool thread counts
		// against the timeout.
		startTimer(timeout);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
	}

	@Override
	public void stop() {
		IGGLogUtils.printInfo("timeout", "PORTREACHABLE("
				+ configure.getDomain() + "," + configure.getPort() + ") stop");
		cancelTimer();
		IGGPortReachableResult servletResult = getPortReachableResult();
		servletResult
				.setFinishReason(3);
		servletResult.setSuccess(false);
		servletResult.setResult("");
		servletResult.setOutput(getDateTime() + " force stop for timeout");
		result = servletResult;
		stopServlet(servletResult);
	}

	@Override
	public void complete() {

	}

	@Override
	public void fail() {

	}

	@Override
	public void setConfigure(IGGPortReachableConfigure configure) {
		this.configure = configure;

	}

	@Override
	public IGGIServletResult getResult() {
		return result;
	}

	@Override
	public void setTimeout(long timeout) {
		// Clamps to [minTimeout, maxTimeout]: with the defaults 5000 becomes 20000, 50000 becomes
		// 40000 and 25000 stays. If the bounds cross, maxTimeout wins because it is applied last.
		// The bounds are read only here, so set them before calling this.
		if (timeout <= minTimeout) {
			timeout = minTimeout;
		}
		this.timeout = timeout >= maxTimeout ? maxTimeout : timeout;
		IGGLogUtils.printInfo("timeout", "PORTREACHABLE("
				+ configure.getDomain() + "," + configure.getPort()
				+ ") timeout:" + this.timeout);
	}

	@Override
	public void onTimeout() {
		IGGLogUtils.printInfo("timeout", "PORTREACHABLE("
				+ configure.getDomain() + "," + configure.getPort()
				+ ") timeout");
		cancelTimer();
		IGGPortReachableResult servletResult = getPortReachableResult();
		servletResult
				.setFinishReason(2);
		servletResult.setSuccess(false);
		servletResult.setResult("");
		servletResult.setOutput(getDateTime() + " timeout");
		result = servletResult;
		stopServlet(servletResult);
	}

	private void stopServlet(IGGIServletResult result) {
		((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).remove(this);
		if (servletResultListener != null) {
			servletResultListener.onServletResult(result);
			servletResultListener = null;
		}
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
		// Matches case 4 in IGGServletFactory.getServlet.
		return 4;
	}

	/**
	 * Wraps the timings under the key seconds_elapsed; the annotation names that key for Gson, and
	 * toString writes the same key with org.json.
	 */
	private static class SecondsElapsed {
		private static final String SECONDS_ELAPSED = "seconds_elapsed";

		@SerializedName(SECONDS_ELAPSED)
		public TimeInfo timeInfo;

		@Override
		public String toString() {
			JSONObject object = new JSONObject();
			try {
				object.put(SECONDS_ELAPSED, timeInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object.toString();
		}
	}

	/**
	 * Connect and response durations in seconds; toString writes them as a Gson JsonObject keyed
	 * connecting and response.
	 */
	private static class TimeInfo {

		private static final String CONNECTING = "connecting";
		private static final String RESPONSE = "response";

		public float connecting;
		public float response;

		@Override
		public String toString() {
			JsonObject object = new JsonObject();
			object.addProperty(CONNECTING, connecting);
			object.addProperty(RESPONSE, response);
			return object.toString();
		}
	}

}
