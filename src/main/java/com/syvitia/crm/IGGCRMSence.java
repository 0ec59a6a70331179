package com.syvitia.crm;

import android.content.Context;

/**
 * Opens the support centre at one entrance: IGGContainerActivity.LOGINING_FAIL_FAQ_ENTRANCE,
 * FAQ_ENTRANCE, QUESTIONS_ENTRANCE or LOGINED_MESSAGE_ENTRANCE.
 */
public class IGGCRMSence extends IGGSence {

    private final int entrance;

    public IGGCRMSence(Context context, IGGCRMSenceDelegate delegate, int entrance) {
        super(context, delegate);
        this.entrance = entrance;
    }

    @Override
    public void open() {
        startFAQContainerActivity(entrance);
    }

    /**
     * Going back reopens the entrance.
     */
    @Override
    public void back() {
        open();
    }
}
