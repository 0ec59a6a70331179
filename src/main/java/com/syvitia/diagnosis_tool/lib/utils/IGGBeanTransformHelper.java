/*
 * Expands each test target into the list of diagnostic configurations to run, tagging each one
 * with a type code from 1 to 4. Codes 2 and 4 are the same codes the lookup and port results
 * report.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.text.TextUtils;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTraceRouteConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个检测Bean的转换、配置Helper
 */
public class IGGBeanTransformHelper {
    /**
     * A null input yields an empty list. For domain "example.com" and port 80, the output holds
     * types 1, 2, 3 and 4 in that order. An empty domain with port 443 yields only type 4, built
     * with that empty domain, and port 0 leaves type 4 out.
     */
    public static <T> List<IGGServletConfigure<T>> testBeansToServletConfigures(List<IGGTestBean> testBeans) {
        List<IGGServletConfigure<T>> servletConfigures = new ArrayList<IGGServletConfigure<T>>();
        if (null != testBeans) {
            for (IGGTestBean testBean : testBeans) {
                String domain = testBean.getDomain();
                int port = testBean.getPort();

                if (!TextUtils.isEmpty(domain)) {
                    IGGServletConfigure ping = new IGGServletConfigure<IGGPingConfigure>(1, new IGGPingConfigure(domain, port));
                    servletConfigures.add(ping);

                    IGGServletConfigure nsLookup = new IGGServletConfigure<IGGNSLookupConfigure>(2, new IGGNSLookupConfigure(domain, port));
                    servletConfigures.add(nsLookup);

                    IGGServletConfigure traceRoute = new IGGServletConfigure<IGGTraceRouteConfigure>(3, new IGGTraceRouteConfigure(domain, port));
                    servletConfigures.add(traceRoute);
                }

                if (0 != testBean.getPort()) {
                    IGGServletConfigure portReachable = new IGGServletConfigure<IGGPortReachableConfigure>(4, new IGGPortReachableConfigure(domain, port));
                    servletConfigures.add(portReachable);
                }
            }
        }

        return servletConfigures;
    }
}
