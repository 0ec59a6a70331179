/*
 * Base for support-center entry points: subclasses supply open and back, while hide and close send
 * broadcasts with fixed action names and attach no extras. startFAQContainerActivity builds a
 * Bundle of launch extras from the delegate, skipping the values the delegate leaves unset, and
 * starts IGGContainerActivity in a new task.
 */
package com.syvitia.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;

/**
 * 入口，打开支持中心前通过代理提供关键数据。
 *
 */
public abstract class IGGSence {

    /**
     * Used both to send the hide and close broadcasts and to start the container activity.
     */
    private Context context;
    private IGGCRMSenceDelegate iggCRMSenceConfigureDelegate;

    public IGGSence(Context context, IGGCRMSenceDelegate iggCRMSenceDelegate) {
        this.context = context;
        this.iggCRMSenceConfigureDelegate = iggCRMSenceDelegate;
    }

    public abstract void open();

    /**
     * 暂时隐藏页面
     */
    public void hide() {
        // The intent carries only an action, so any receiver registered for that action gets it.
        final Intent intent = new Intent();
        intent.setAction("Action_Hide_FAQContainerActivity");
        context.sendBroadcast(intent);
    }

    /**
     * 关闭页面
     */
    public void close() {
        final Intent intent = new Intent();
        intent.setAction("Action_Close_FAQContainerActivity");
        context.sendBroadcast(intent);
    }

    /**
     * 返回上一层
     */
    public abstract void back();

    /**
     * enterFrom is always stored; the other extras are added only when the delegate supplies them.
     */
    protected void startFAQContainerActivity(int enterFrom) {
        final Intent intent = new Intent();
        final Bundle bundle = generateCommonParamBundle(enterFrom);
        if (iggCRMSenceConfigureDelegate.getServerId() != null) {
            setServerIdParam(bundle, iggCRMSenceConfigureDelegate.getServerId());
        }
        //直接打开指定工单
        if (iggCRMSenceConfigureDelegate.getTicketId() != null) {
            setTicketIdParam(bundle, iggCRMSenceConfigureDelegate.getTicketId());
        }
        //主动设置VIP类型
        if (iggCRMSenceConfigureDelegate.getVipType() != null) {
            // The VIP type is passed as its enum ordinal, so reordering Constant.VIPType changes
            // the numbers the activity reads; a null type falls back to PROFILE.
            setVipTypeParam(bundle, iggCRMSenceConfigureDelegate.getVipType().ordinal());
        } else {
            //默认VIP类型
            setVipTypeParam(bundle, Constant.VIPType.PROFILE.ordinal());
        }
        //从游戏进入问题界面分支
        if (iggCRMSenceConfigureDelegate.getGotoTicketWay() != -1){
            setGotoTicketWay(bundle,iggCRMSenceConfigureDelegate.getGotoTicketWay());
        }
        //问题分类场景
        if (!TextUtils.isEmpty(iggCRMSenceConfigureDelegate.getCategorySence())){
            setCategorySence(bundle,iggCRMSenceConfigureDelegate.getCategorySence());
        }
        intent.putExtras(bundle);
        // Needed because the context may not be an Activity; starting an activity from a
        // non-Activity context without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, IGGContainerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returning null, or -1 for getGotoTicketWay, leaves the matching extra out; a null getVipType
     * gives the PROFILE default.
     */
    public interface IGGCRMSenceDelegate {
        public String getServerId();
        public String getTicketId();
        public Constant.VIPType getVipType();
        public int getGotoTicketWay();
        public String getCategorySence();
    }

    private Bundle generateCommonParamBundle(int enterFrom) {
        Bundle bundle = new Bundle();
        //NOTE:标识客服入口，不能省略
        bundle.putInt("entrance", enterFrom);
        return bundle;
    }

    private void setServerIdParam(Bundle bundle, String serverId) {
        bundle.putString("server_id", serverId);
    }

    private void setTicketIdParam(Bundle bundle, String ticketId) {
        bundle.putString("ticket_id", ticketId);
    }

    private void setVipTypeParam(Bundle bundle, int vipType) {
        bundle.putInt("vip_level", vipType);
    }

    private void setGotoTicketWay(Bundle bundle, int gotoTicketWay) {
        bundle.putInt("goto_question_way", gotoTicketWay);
    }

    private void setCategorySence(Bundle bundle, String categorySence) {
        bundle.putString("category_sence", categorySence);
    }
}
