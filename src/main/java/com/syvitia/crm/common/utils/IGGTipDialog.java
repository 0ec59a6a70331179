/*
 * A dialog with title, content and link text views and an OK view that dismisses it.
 * createTipDialog applies the tip_dialog style and layout and turns off cancelling; show(String,
 * String, String) stores the three texts and shows the dialog, and onCreate copies them into the
 * views.
 */
package com.syvitia.crm.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.crm.R;

public class IGGTipDialog extends Dialog implements View.OnClickListener {
    private TextView ok;
    private TextView title;
    private TextView content;
    private TextView link;
    private String titleTxt;
    private String contentTxt;
    private String linkTxt;

    public IGGTipDialog(Context context) {
        super(context);
    }

    public IGGTipDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
    }

    public IGGTipDialog(Context context, int defStyle) {
        super(context, defStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views come from the content view, so a dialog built directly with a constructor
        // needs R.layout.tip_dialog set before it is shown, or these lookups return null.
        ok = (TextView) this.findViewById(R.id.tv_ok);
        title = (TextView) this.findViewById(R.id.tv_title);
        content = (TextView) this.findViewById(R.id.tv_content);
        link = (TextView) this.findViewById(R.id.tv_link);
        ok.setOnClickListener(this);
        // Dialog runs onCreate once, on first show, so the texts must be stored before that show.
        title.setText(titleTxt);
        content.setText(contentTxt);
        link.setText(linkTxt);
    }

    /**
     * Creates a non-cancelable tip dialog.
     *
     * @param context
     * @return
     */
    public static IGGTipDialog createTipDialog(Context context) {
        IGGTipDialog dialog = new IGGTipDialog(context, R.style.tip_dialog);
        dialog.setContentView(R.layout.tip_dialog);
        // With cancelling off, back presses and outside touches leave it open; only the OK view
        // closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            this.dismiss();
        }
    }

    /**
     * set text
     *
     * @param messageTxt
     * @param content
     * @param linkText
     */
    public void show(String messageTxt, String content, String linkText) {
        titleTxt = messageTxt;
        contentTxt = content;
        linkTxt = linkText;
        this.show();
    }
}
