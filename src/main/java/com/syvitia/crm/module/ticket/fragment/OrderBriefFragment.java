/*
 * Shows a static order summary page titled with the pay string. The layout is inflated once and
 * the same view is returned on later onCreateView calls, and each resume sets the host activity's
 * pop-twice flag to false.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;

public class OrderBriefFragment extends IGGBaseMenuFragment {
    //订单概要
    private View orderBrief = null;

    @Override
    public String onCreateTitleContent() {
        return getString(R.string.pay);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (orderBrief != null) {
            return orderBrief;
        }
        orderBrief = inflater.inflate(R.layout.fragment_order_brief, container, false);
        return orderBrief;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMenuFragmentActivity().setPopTwice(false);
    }
}
