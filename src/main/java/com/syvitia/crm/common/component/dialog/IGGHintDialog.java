/*
 * Wraps one AlertDialog per instance and shows it with a caller-supplied layout, sized as
 * fractions of the screen and placed either centered or at the bottom. The constructor builds the
 * dialog. Each showDialog call stores the listener, can arrange for a text field to take focus and
 * raise the soft keyboard once the dialog appears, shows the dialog, swaps in the layout, and then
 * sizes and positions the window. The stored listener is read both by the dialog's key handling
 * and at the end of showDialog, so the listener from the latest call governs key events.
 */
package com.syvitia.crm.common.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * @Description dialog manager
 */
public class IGGHintDialog {

    //=================================common dialog functions========================================================
    Dialog dialog = null;
    private Activity activity = null;
    private IHintDialogListener listener = null;
    private View alertDialogView;

    public IGGHintDialog(Activity activity, int theme) {

        this.activity = activity;

        // Anonymous AlertDialog subclass that lets the listener decide key handling: super always
        // runs first, but when a listener is set its return value replaces the dialog's own
        // result.
        dialog = new AlertDialog(activity, theme) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean handled = super.onKeyDown(keyCode, event);
                return listener != null ? listener.onKeyDown(keyCode, event) : handled;
            }
        };

        // Back key and taps outside the window both cancel the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * the function is used to show a dialog
     *
     * @param iLayoutResId
     * @param dialogPositions
     * @param wFactor
     * @param Hfactor
     */
    public void showDialog(int iLayoutResId, DialogPositions dialogPositions, double wFactor, double Hfactor, IHintDialogListener listener) {
        // Shows the layout without soft keyboard handling.
        showDialog(iLayoutResId, dialogPositions ,wFactor,Hfactor,false,0, listener);
    }

    /**
     * the function is used to show a dialog
     *
     * @param iLayoutResId
     * @param dialogPositions
     * @param wFactor
     * @param Hfactor
     */
    public void showDialog(int iLayoutResId,  DialogPositions dialogPositions,
                           double wFactor, double Hfactor, boolean ifSoftKeyBoard, int viewById, IHintDialogListener listener) {

        // A layout id of 0 means there is nothing to show, so the call returns silently and the
        // previous listener is kept.
        if (dialog == null || iLayoutResId == 0) return;

        // Stored before show so the onKeyDown override sees this call's listener from the first
        // key event.
        this.listener = listener;

        // The layout is inflated here, before show, so the EditText reference exists when the show
        // listener is built; both a true flag and a nonzero view id are required.
        if(ifSoftKeyBoard && viewById != 0){
            alertDialogView = View.inflate(activity, iLayoutResId, null);
            final EditText editTextView = (EditText) alertDialogView.findViewById(viewById);
            // The field can only receive focus once the window is visible, so focusing is done in
            // onShow.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Log.e("HintDialog", "showDialog->>setOnShowListener");
                    editTextView.setFocusable(true);
                    editTextView.setFocusableInTouchMode(true);
                    editTextView.requestFocus();
                        Handler handler=new Handler();
                        // The keyboard toggle is posted 50 ms later so it runs after the
                        // just-requested focus has settled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager)editTextView.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }, 50);
                }
            });
        }

        // show comes before setContentView because AlertDialog installs its own content when it is
        // first created, and setting the view afterwards replaces that content.
        dialog.show();
        if (ifSoftKeyBoard && viewById != 0) {
            // The layout whose field the show listener focuses.
            dialog.setContentView(alertDialogView);
        } else {
            dialog.setContentView(iLayoutResId);
        }

        Window window = dialog.getWindow();
        // AlertDialog sets this flag when it finds no text-entry view, and that blocks the input
        // method; clearing it lets EditTexts in the custom layout use the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams pramas = window.getAttributes();

        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Width and height are fractions of the screen, e.g. 1080 px * 0.8 = 864 px.
        pramas.width = (int) (screenWidth * wFactor);
        pramas.height = (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * Hfactor);

        // Any position other than HORIZONTAL_BOTTOM is centered.
        if (dialogPositions == DialogPositions.HORIZONTAL_BOTTOM) {
            pramas.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // setting a margin for bottom
            pramas.y = 10;
        } else {
            pramas.gravity = Gravity.CENTER;
        }

        // The computed size and gravity apply only once the attributes are written back to the
        // window.
        dialog.getWindow().setAttributes(pramas);
        // The listener gets the window last, so anything it changes overrides the size and
        // position set above.
        if (this.listener != null) {
            this.listener.showWindowDetail(window);
        }
    }

    /**
     * dismiss the show dialog
     */
    public void dismissDialog() {
        // Calling this when nothing is showing, or calling it twice, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * to get the dialog showing state
     *
     * @return
     */
    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * HORIZONTAL_MIDDLE centers the window, and HORIZONTAL_BOTTOM anchors it to the bottom edge,
     * centered horizontally.
     */
    public enum DialogPositions {

        HORIZONTAL_MIDDLE, HORIZONTAL_BOTTOM
    }

    public interface IHintDialogListener {

        /**
         * Its return value becomes the dialog's own onKeyDown result.
         */
        boolean onKeyDown(int keyCode, KeyEvent event);

        /**
         * Receives the dialog window after size and gravity are applied, and before showDialog
         * returns.
         */
        void showWindowDetail(Window window);
    }

}
