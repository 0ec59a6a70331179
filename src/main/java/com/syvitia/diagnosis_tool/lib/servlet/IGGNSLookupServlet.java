/*
 * Resolves a configured domain through the device's default DNS resolver and reports the result
 * once to a listener. start arms the base timer and queues run on the shared AsyncTask pool.
 * Whichever of run, onTimeout or stop reports first clears the listener, so later paths stay
 * silent. Finish reason 1 marks a completed lookup, 2 the timer firing and 3 an explicit stop.
 * setConfigure must come before start, setTimeout or stop, since each reads the configure.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupResult;
import com.syvitia.diagnosis_tool.lib.utils.IGGLogUtils;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;

import java.util.concurrent.ThreadPoolExecutor;

public class IGGNSLookupServlet extends IGGAbstractServlet<IGGNSLookupConfigure> {

	private IGGNSLookupConfigure configure;

	private IGGIServletResult result;

	private IGGServletResultListener servletResultListener;

	/**
	 * Milliseconds the timer runs. setTimeout keeps it between minTimeout and maxTimeout.
	 */
	private long timeout = DEFAULT_TIMEOUT;

	private long minTimeout = DEFAULT_MIN_TIMEOUT;

	private long maxTimeout = DEFAULT_MAX_TIMEOUT;

	private static final long DEFAULT_TIMEOUT = 6000;

	private static final long DEFAULT_MIN_TIMEOUT = 3000;

	private static final long DEFAULT_MAX_TIMEOUT = 15000;

	private Context context;

	public IGGNSLookupServlet(Context context,
			IGGServletResultListener servletResultListener)
	{
		this.context = context;
		this.servletResultListener = servletResultListener;
	}

	@Override
	public void start() {
		// The timer starts before the task is queued, so time spent waiting in the pool counts
		// toward the timeout.
		startTimer(timeout);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
	}

	@Override
	public void stop() {

		IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain()
				+ "," + configure.getPort() + ") stop");
		cancelTimer();
		IGGNSLookupResult servletResult = getNSLookupResult();
		servletResult.setFinishReason(3);
		servletResult.setSuccess(false);
		servletResult.setResult("");
		servletResult.setOutput(getDateTime()+" force stop for timeout");
		result = servletResult;
		stopServlet(result);

	}

	@Override
	public void complete() {

	}

	@Override
	public void fail() {

	}

	@Override
	public void run() {

		IGGLogUtils.printInfo("nslookup start");
		String result = getData(configure.getDomain());
		IGGLogUtils.printInfo("NSLookup(" + configure.getDomain() + "):"
				+ result);
		cancelTimer();
		IGGNSLookupResult servletResult = getNSLookupResult();
		servletResult.setFinishReason(1);
		servletResult.setIPs(result);
		servletResult.setOutput(getDateTime()+" "+result);
		// Every error string from getData starts with "E:", so its presence marks failure and the
		// result stays empty.
		if (result.contains("E:")) {
			servletResult.setResult("");
			servletResult.setSuccess(false);
		} else {
			Result tmp = new Result();
			tmp.records = result;
			servletResult.setResult(tmp);
			servletResult.setSuccess(true);
		}
		this.result = servletResult;
		if (this.servletResultListener != null) {
			servletResultListener.onServletResult(this.result);
			// Cleared after the first report, so a timer firing or stop that comes later does not
			// report again.
			servletResultListener = null;
		}
		IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain()
				+ "," + configure.getPort() + ") complete");
		IGGLogUtils.printInfo("nslookup complete");
	}

	private IGGNSLookupResult getNSLookupResult() {
		IGGNSLookupResult servletResult = new IGGNSLookupResult();
		servletResult.setDomain(configure.getDomain());
		servletResult.setPort(configure.getPort());
		servletResult.setSubject("nslookup " + configure.getDomain());
		return servletResult;
	}

	/**
	 * Returns the resolved addresses joined by commas, or an "E:" message when the query yields
	 * null or throws, so the caller always gets a non-null string.
	 */
	private String getData(String domain) {
		String result = "";
		try {
			IResolver[] resolvers = { AndroidDnsServer.defaultResolver(context) };
			DnsManager dns = new DnsManager(NetworkInfo.normal, resolvers);
			String[] info = dns.query(domain);
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					result += info[i];
					if (i < info.length - 1) {
						result += ",";
					}
				}

			} else {
				result = "E:unresolve " + domain;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "E: Exception:" + e.getClass().getSimpleName() + " Message:"
					+ e.getLocalizedMessage();
		}
		return result;
	}

	@Override
	public void setConfigure(IGGNSLookupConfigure configure) {
		this.configure = configure;

	}

	@Override
	public IGGIServletResult getResult() {
		return result;
	}

	@Override
	public void setTimeout(long timeout) {
		// Clamps into [minTimeout, maxTimeout]: with the defaults, 1000 becomes 3000, 20000
		// becomes 15000 and 6000 stays.
		if (timeout <= minTimeout) {
			timeout = minTimeout;
		}

		this.timeout = timeout >= maxTimeout ? maxTimeout : timeout;
		IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain()
				+ "," + configure.getPort() + ") timeout:" + this.timeout);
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

		// Type code that tells this lookup apart from the ping servlet, which returns 1.
		return 2;
	}

	@Override
	public void onTimeout() {
		IGGLogUtils.printInfo("timeout", "NSLOOKUP(" + configure.getDomain()
				+ "," + configure.getPort() + ") timeout");
		cancelTimer();
		IGGNSLookupResult servletResult = getNSLookupResult();
		servletResult.setFinishReason(2);
		servletResult.setSuccess(false);
		servletResult.setResult("");
		servletResult.setOutput(getDateTime()+" timeout");
		result = servletResult;
		stopServlet(result);

	}

	private void stopServlet(IGGIServletResult servletResult) {
		((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).remove(this);
		if (this.servletResultListener != null) {
			servletResultListener.onServletResult(servletResult);
			servletResultListener = null;
		}
	}

	
	/**
	 * Wrapper whose toString serialises the records as a one-field JSON object through Gson.
	 */
	private static class Result
	{
		private static final String RECORDS = "records";
		public String records;
		@Override
		public String toString() {
			JsonObject o = new JsonObject();
			o.addProperty(RECORDS, records);
			return o.toString();
		}
	}
}
