/*
 * A single process-wide factory maps a configuration's numeric type to a new diagnostic servlet.
 * It hands the servlet the listener and the inner configuration and returns it ready for start.
 * The Context captured by the first shareInstance call is reused for every servlet.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;

public class IGGServletFactory {

	private Context context;

	private static IGGServletFactory instance;

	private IGGServletFactory(Context context) {
		this.context = context;
	}

	@SuppressWarnings("static-access")
	public static IGGServletFactory shareInstance(Context context) {
		// Double-checked locking: the outer check avoids the lock once the instance exists, and
		// the inner one stops two threads from both constructing it. Any context passed on a later
		// call is ignored.
		if (instance == null) {
			synchronized (IGGServletFactory.class) {
				if (instance == null) {
					instance = new IGGServletFactory(context);
				}
			}
		}

		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> IGGIServlet<T> getServlet(IGGServletConfigure<T> servletConfigure,
			IGGServletResultListener servletResultListener) {
		
		IGGIServlet servlet = null;

		// Types other than 1 to 4 leave servlet null, and the method returns null, so callers must
		// check.
		switch (servletConfigure.getType()) {
		case 1:
			servlet = new IGGPingServlet(context, servletResultListener);
			servlet.setConfigure(servletConfigure.getConfigure());
			break;
		case 2:
			servlet = new IGGNSLookupServlet(context, servletResultListener);
			servlet.setConfigure(servletConfigure.getConfigure());
			break;
		case 3:
			servlet = new IGGTraceRouteServlet(context, servletResultListener);
			servlet.setConfigure(servletConfigure.getConfigure());
			break;
		case 4:
			servlet = new IGGPortReachableServlet(context, servletResultListener);
			servlet.setConfigure(servletConfigure.getConfigure());
			break;
		}
		if(servlet == null)
		{
			return null;
		}
		return (IGGIServlet<T>) servlet;
	}
}
