/*
 * Runs the system traceroute binary against a resolved host and turns its text output into a
 * result. start arms the timer and queues run on the AsyncTask pool. run resolves the domain, and
 * traceroute executes the binary and returns its stdout or an error string prefixed with E:, which
 * run splits into route lines. onTimeout and stop build failed results instead; like run, they
 * clear the listener after calling it, so a path that finishes after another has reported skips
 * the callback. setConfigure must come before start or setTimeout, both of which read the
 * configuration.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTraceRouteConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTracerouteResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;
import com.syvitia.diagnosis_tool.lib.utils.IGGTracerouteInstaller;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ThreadPoolExecutor;

public class IGGTraceRouteServlet extends IGGAbstractServlet<IGGTraceRouteConfigure> {

	private static final int DEFAULT_TIMEOUT = 30000;

	private static final long DEFAULT_MIN_TIMEOUT = 20000;

	/**
	 * Milliseconds; setTimeout clamps any later value into [minTimeout, maxTimeout].
	 */
	private static final long DEFAULT_MAX_TIMEOUT = 60000;

	private long timeout = DEFAULT_TIMEOUT;

	private long minTimeout = DEFAULT_MIN_TIMEOUT;

	private long maxTimeout = DEFAULT_MAX_TIMEOUT;

	private Context context;

	/**
	 * Last result from run, stop or onTimeout; null until one of them finishes.
	 */
	private IGGIServletResult result;

	private IGGTraceRouteConfigure configure;
	
	private IGGServletResultListener servletResultListener;

	public IGGTraceRouteServlet(Context context,IGGServletResultListener servletResultListener) {
		this.context = context;
		this.servletResultListener = servletResultListener;
	}

	@Override
	public void start() {
		// Armed before queuing, so waiting for a pool thread counts against the timeout.
		startTimer(timeout);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
	}

	@Override
	public void stop() {
		IGGLogUtils.printInfo("timeout", "TRACEROUTE("
				+ configure.getDomain() + "," + configure.getPort() + ") stop");
		cancelTimer();
		IGGTracerouteResult servletResult = getTracerouteResult();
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
	public void run() {
		IGGLogUtils.printInfo("traceroute start");
		try {
			// Resolves the name first so the binary gets an address; a failed lookup skips
			// traceroute and lands in the UnknownHostException branch with finish reason 4.
			InetAddress inet = InetAddress.getByName(configure.getDomain());
			String result = traceroute(inet.getHostAddress());

			IGGLogUtils.printInfo("traceroute("
					+ configure.getDomain() + "):" + result);
			
			// Cancelled only after the binary returns, so a long trace can still trigger onTimeout
			// while the process runs.
			cancelTimer();
			IGGTracerouteResult servletResult = getTracerouteResult();
			servletResult
					.setFinishReason(1);
			// Any E: in the text marks failure, including the prefix traceroute adds on a nonzero
			// exit or empty stdout; the run still gets finish reason 1.
			if (result.contains("E:")) {
				servletResult.setSuccess(false);
			} else {
				servletResult.setSuccess(true);
			}
			servletResult.setOutput(getDateTime() + " " + result);
			servletResult.setResult("");
			try {
				BufferedReader bufreader = new BufferedReader(new StringReader(
						result));
				String line = null;
				int lineNum = 0;
				while ((line = bufreader.readLine()) != null) {
					// the first line is the traceroute header, not a hop
					if (lineNum++ == 0) {
						continue;
					}
					IGGLogUtils.printInfo("line:" + line);
					// Remaining lines are stored unparsed; an E: error string is a single line, so
					// it is skipped as the header and adds no routes.
					servletResult.addRoute(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.result = servletResult;
			// Cleared after the call, so a later onTimeout or stop finds it null and does not
			// report again.
			if (servletResultListener != null) {
				servletResultListener.onServletResult(this.result);
				servletResultListener = null;
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			cancelTimer();
			IGGTracerouteResult servletResult = getTracerouteResult();
			servletResult
					.setFinishReason(4);
			servletResult.setSuccess(false);
			servletResult.setOutput(getDateTime() + " error:" + e.getLocalizedMessage()
					+ " Exception:" + e.getClass().getSimpleName());
			servletResult.setResult("");
			
			this.result = servletResult;
			if (servletResultListener != null) {
				servletResultListener.onServletResult(this.result);
				servletResultListener = null;
			}
		}
		
		IGGLogUtils.printInfo("timeout", "TRACEROUTE("
				+ configure.getDomain() + "," + configure.getPort() + ") complete");
		
		IGGLogUtils.printInfo("traceroute complete");
	}

	private IGGTracerouteResult getTracerouteResult() {
		IGGTracerouteResult servletResult = new IGGTracerouteResult();
		servletResult.setDomain(configure.getDomain());
		servletResult.setPort(configure.getPort());
		servletResult.setSubject("traceroute " + configure.getDomain());
		return servletResult;
	}

	private String traceroute(String ip) {
		String result = "";

		IGGLogUtils.printInfo("ip:" + ip);

		BufferedReader in = null;
		BufferedReader inError = null;

		try {
			// The command is one string, the installer's path, a space, then the IP; exec splits
			// it on whitespace.
			Process pro = Runtime.getRuntime().exec(
					IGGTracerouteInstaller.getTraceroutePath(context) + " " + ip);
			// Waits for exit first; both streams are read afterwards, and the status decides which
			// one is used.
			int status = pro.waitFor();
			InputStream input = pro.getInputStream();
			InputStream inputError = pro.getErrorStream();
			in = new BufferedReader(new InputStreamReader(input));
			inError = new BufferedReader(new InputStreamReader(inputError));
			String line = null;
			StringBuffer buffer = new StringBuffer();
			while ((line = in.readLine()) != null) {
				buffer.append(line + "\n");
			}

			StringBuffer bufferError = new StringBuffer();
			while ((line = inError.readLine()) != null) {
				// Error lines are joined without separators, so a multi-line error becomes one
				// line.
				bufferError.append(line);
			}

			// Stdout is kept only on exit status 0; otherwise, or if it was empty, the result
			// becomes E: plus the stderr text, e.g. status 1 with stderr unknown host gives
			// E:unknown host.
			if (status == 0) {
				result = buffer.toString();
			}
			
			if(TextUtils.isEmpty(result))
			{
				result = "E:" + bufferError.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from exec or reading is reported with the same E: prefix, so run marks
			// it as a failure.
			result = "E:" + e.getLocalizedMessage() + " Exception:" + e.getClass().getSimpleName();
		}
		return result;
	}

	@Override
	public void setConfigure(IGGTraceRouteConfigure configure) {
		this.configure = configure;
	}

	@Override
	public IGGIServletResult getResult() {
		return result;
	}

	@Override
	public void setTimeout(long timeout) {
		// Clamps to [minTimeout, maxTimeout]: with the defaults 10000 becomes 20000 and 90000
		// becomes 60000; if the bounds cross, maxTimeout wins.
		if (timeout <= minTimeout) {
			timeout = minTimeout;
		}
		this.timeout = timeout >= maxTimeout ? maxTimeout : timeout;
		IGGLogUtils.printInfo("timeout", "TRACEROUTE("
				+ configure.getDomain() + "," + configure.getPort()
				+ ") timeout:" + this.timeout);
	}

	@Override
	public void onTimeout() {
		IGGLogUtils.printInfo("timeout", "TRACEROUTE("
				+ configure.getDomain() + "," + configure.getPort() + ") timeout");
		cancelTimer();
		IGGTracerouteResult servletResult = getTracerouteResult();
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
		// Matches case 3 in IGGServletFactory.getServlet.
		return 3;
	}

}
