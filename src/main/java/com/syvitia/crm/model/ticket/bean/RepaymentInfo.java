package com.syvitia.crm.model.ticket.bean;

import java.util.List;

/**
 * What a repayment still needs: the items to pay with per platform and the unpaid sum.
 */
public class RepaymentInfo {

    private PayList paylist;
    private float unpay;

    public PayList getPaylist() {
        return paylist;
    }

    public float getUnpay() {
        return unpay;
    }

    public static class PayList {
        private List<PayItem> android;

        public List<PayItem> getAndroid() {
            return android;
        }
    }
}
