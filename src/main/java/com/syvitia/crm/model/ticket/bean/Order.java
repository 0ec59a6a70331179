package com.syvitia.crm.model.ticket.bean;

/**
 * A pay item shown in the repayment dialog and whether it has been paid.
 */
public class Order {

    private PayItem payItem;
    private boolean pay;

    public PayItem getPayItem() {
        return payItem;
    }

    public void setPayItem(PayItem payItem) {
        this.payItem = payItem;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }
}
