// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): the row shown at
// the pulled end of the list, with a spinner, a state text and the "last updated" label. Built in
// code; it has no resources of its own.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {
    static final String PULL_TEXT = "Pull to refresh";
    static final String RELEASE_TEXT = "Release to refresh";
    static final String REFRESHING_TEXT = "Loading...";

    private final ProgressBar spinner;
    private final TextView stateText;
    private final TextView lastUpdated;

    LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        spinner.setVisibility(GONE);
        addView(spinner);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        stateText = new TextView(context);
        lastUpdated = new TextView(context);
        lastUpdated.setVisibility(GONE);
        texts.addView(stateText);
        texts.addView(lastUpdated);
        addView(texts);
        setVisibility(GONE);
    }

    /** Shows the row for a pull in progress: whether letting go now would refresh. */
    void showPull(boolean releaseToRefresh) {
        spinner.setVisibility(GONE);
        stateText.setText(releaseToRefresh ? RELEASE_TEXT : PULL_TEXT);
        setVisibility(VISIBLE);
    }

    void showRefreshing() {
        spinner.setVisibility(VISIBLE);
        stateText.setText(REFRESHING_TEXT);
        setVisibility(VISIBLE);
    }

    void hide() {
        spinner.setVisibility(GONE);
        setVisibility(GONE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdated.setText(label);
        lastUpdated.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }
}
