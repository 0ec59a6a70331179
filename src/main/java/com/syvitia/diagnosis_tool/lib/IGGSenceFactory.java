/*
 * A lazily created, process-wide factory that maps a scene bean's type to a scene object. Type 1
 * builds an IGGDiagnosisSence from the bean's delegate; any other type, or a null bean, yields
 * null.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.bean.IGGSenceBean;
import com.syvitia.diagnosis_tool.lib.sence.IGGDiagnosisSence;
import com.syvitia.diagnosis_tool.lib.sence.IGGSence;

public class IGGSenceFactory {

    private IGGSenceFactory(Context context) {
        this.context = context;
    }

    private static IGGSenceFactory instance = null;
    private Context context;

    /**
     * Double-checked creation keeps the context from the first call; contexts passed later are
     * ignored.
     */
    public static IGGSenceFactory shareInstance(Context context) {
        if (instance == null) {
            synchronized (IGGSenceFactory.class) {
                if (instance == null) {
                    instance = new IGGSenceFactory(context);
                }
            }
        }
        return instance;
    }

    public IGGSence getIGGSence(IGGSenceBean senceBean) {
        IGGDiagnosisSence sence = null;
        if (senceBean == null) {
            return null;
        }
        switch (senceBean.getType()) {
            case 1:
                // The cast throws ClassCastException if the bean's delegate is not a
                // DiagnosisSenceDelegate.
                sence = new IGGDiagnosisSence(context, (IGGDiagnosisSence.DiagnosisSenceDelegate) senceBean.getDelegate());
                break;
            default:
                break;
        }

        return sence;
    }


}
