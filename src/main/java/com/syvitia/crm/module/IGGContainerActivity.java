/*
 * Hosts the FAQ and support-ticket screens as a stack of fragments. onCreate reads the intent
 * extras, registers a broadcast receiver for close, hide and error actions, then picks the first
 * fragment from the entrance type; on API 13 or lower it shows one fallback fragment and skips
 * image loader and progress dialog setup. Fragments move between screens through the
 * SwitchFragmentHelper singleton, which casts the fragment's host to this activity and calls its
 * goto methods, each adding a new fragment with addContent(..., true). Two ticket routes first
 * query the ticket service and choose between chat, question list and question form from the
 * reply. Activity results reach the payment helper set by setIGGPayment before the fragments.
 */
package com.syvitia.crm.module;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.activity.IGGTipActivity;
import com.syvitia.crm.common.component.activity.IGGTitleActivity;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGTipDialog;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.ext.appevent.AppEventUtil;
import com.syvitia.crm.ext.compat.LowVersionCRMFragment;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.protocol.ConfirmState;
import com.syvitia.crm.model.ticket.response.TicketBriefCallback;
import com.syvitia.crm.model.ticket.response.TicketDetailCallback;
import com.syvitia.crm.module.faq.fragment.FAQContentFragment;
import com.syvitia.crm.module.faq.fragment.FAQListFragment;
import com.syvitia.crm.module.faq.fragment.FAQPrimaryTypesFragment;
import com.syvitia.crm.module.faq.fragment.FAQSearchFragment;
import com.syvitia.crm.module.faq.fragment.FAQSubTypesFragment;
import com.syvitia.crm.module.ticket.fragment.OrderBriefFragment;
import com.syvitia.crm.module.ticket.fragment.RelatedFAQListFragment;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.crm.module.ticket.fragment.TicketEvaluationFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionFormFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionListFragment;
import com.syvitia.sdk.payment.IGGPayment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The activity of FAQ ui display.
 *
 */
public class IGGContainerActivity extends IGGTitleActivity {
    /**
     * Broadcast actions handled by OperationMessageReceiver: HIDE moves the task to the back,
     * CLOSE finishes the activity, and SHOW_ERROR_DIALOG shows an error dialog built from
     * EXTRA_ERROR_CODE.
     */
    public static final String HIDE_ACTION = "Action_Hide_FAQContainerActivity";
    public static final String CLOSE_ACTION = "Action_Close_FAQContainerActivity";
    /**
     * Intent extra keys read by obtainParams; ENTRANCE_TYPE_KEY takes one of the entrance
     * constants below.
     */
    public static final String GOTO_QUESTION_WAY_KEY = "goto_question_way";
    public static final String ENTRANCE_TYPE_KEY = "entrance";
    public static final String SERVER_ID_KEY = "server_id";
    public static final String TICKET_ID = "ticket_id";
    public static final String VIP_TYPE_KEY = "vip_level";
    /**
     * Entrance values dispatched in gotoSpecialFragmentByEntrance; any other value, including the
     * 0 that a missing extra yields, adds no fragment there.
     */
    public static final int FAQ_ENTRANCE = 2;
    public static final int QUESTIONS_ENTRANCE = 3;
    public static final String SHOW_ERROR_DIALOG_ACTION = "Show_Error_Dialog_FAQContainerActivity";
    public static final int LOGINING_FAIL_FAQ_ENTRANCE = 1;
    public static final int LOGINED_MESSAGE_ENTRANCE = 4;
    public static final String EXTRA_ERROR_CODE = "error_code";

    /**
     * Extra key for the category name, passed on to the question form as its selected category.
     */
    public static final String CATEGORY_SENCE = "category_sence";

    /**
     * Registered in onCreate and unregistered in onDestroy, so the three actions are only handled
     * while the activity exists.
     */
    private OperationMessageReceiver operationMessageReceiver;

    /**
     * Optional listener, null until setOnContextMenuClosedListener is called; onContextMenuClosed
     * checks it before use.
     */
    private OnContextMenuClosedListener onContextMenuClosedListener;

    /**
     * These defaults hold only when the intent has no extras at all; with extras present, a
     * missing server id or ticket id becomes "" instead.
     */
    private String serverId = "10110";
    private String ticketId = "";
    private int entranceType;
    /**
     * When extras exist but lack VIP_TYPE_KEY, obtainParams overwrites this default with 0.
     */
    private int vipType = Constant.VIPType.PROFILE.ordinal();
    /**
     * Created only by initProgressDialog on the newer-API path, so showProgressDialog and
     * dismissProgressDialog need that setup to have run first.
     */
    private ProgressDialog progressDialog;
    private int gotoQuestionWay = Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2;
    private String categorySence = "login";
    /**
     * Created on the first error broadcast and reused for later ones.
     */
    private IGGTipDialog dialog;
    /**
     * Null until setIGGPayment is called; while null, onActivityResult passes every result
     * straight to super.
     */
    private IGGPayment paymentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parameters are read first so entranceType, gotoQuestionWay and categorySence are set
        // before showContent picks the first fragment.
        obtainParams();
        registerOperationMessageReceiver();
        showContent();
    }

    private void showContent(){
        // API level 13 or lower gets only the fallback fragment; image loader, progress dialog and
        // entrance dispatch are skipped.
        if(Build.VERSION.SDK_INT <= 13){
            LowVersionCRMFragment lowVersionCRMFragment = new LowVersionCRMFragment();
            addContent(lowVersionCRMFragment, true);
        } else {
            initImageLoader();
            initProgressDialog();
            gotoSpecialFragmentByEntrance(entranceType);
        }
    }

    private void registerOperationMessageReceiver() {
        operationMessageReceiver = new OperationMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_ACTION);
        intentFilter.addAction(HIDE_ACTION);
        intentFilter.addAction(SHOW_ERROR_DIALOG_ACTION);
        registerReceiver(operationMessageReceiver, intentFilter);
    }

    private void obtainParams(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // getInt without a default returns 0 when the key is missing, which matches no
            // entrance constant.
            entranceType = extras.getInt(ENTRANCE_TYPE_KEY);
            serverId = extras.getString(SERVER_ID_KEY);
            if (serverId == null){
                serverId = "";
            }
            ticketId = extras.getString(TICKET_ID);
            if (ticketId == null){
                ticketId = "";
            }
            vipType = extras.getInt(VIP_TYPE_KEY);
            // Unlike the other keys, the question way and category fall back to WAY_2 and "login"
            // when absent.
            gotoQuestionWay = extras.getInt(GOTO_QUESTION_WAY_KEY, Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2);
            categorySence = extras.getString(CATEGORY_SENCE, "login");
        }
    }

    private void initProgressDialog(){
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it; only dismissProgressDialog does.
        progressDialog.setCancelable(false);
    }

    public void showProgressDialog(String msg){
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    private void initImageLoader() {
        // Default image options: caching in memory and on disk, a loading placeholder and a
        // failure image, and no delay before loading.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_picture_loading)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .delayBeforeLoading(0)
                .build();
        // Memory cache entries are decoded to at most 480 by 800 pixels and loading runs on a pool
        // of 5 threads; the config is applied to the process-wide ImageLoader singleton.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder
                (getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(480, 800).threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        IGGLogUtils.printInfo("onContextMenuClosed");
        // The superclass handles the closed menu first, then the registered listener is notified
        // if one is set.
        super.onContextMenuClosed(menu);
        if(onContextMenuClosedListener != null){
            onContextMenuClosedListener.onContextMenuClosed(menu);
        }
    }

    public void setOnContextMenuClosedListener(OnContextMenuClosedListener onContextMenuClosedListener) {
        this.onContextMenuClosedListener = onContextMenuClosedListener;
    }

    private void gotoSpecialFragmentByEntrance(int entranceType) {
        switch (entranceType) {

            case LOGINING_FAIL_FAQ_ENTRANCE:
                // For the login-failure entrance, WAY_1 checks the last uncompleted ticket and
                // WAY_2 checks the count of unfinished tickets; any other way value opens nothing.
                switch (gotoQuestionWay){
                    case Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1:
                        gotoTicketForWay1(categorySence);
                        break;
                    case Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2:
                        decideTargetByUnfinishTicketCount();
                        break;
                }
                break;

            case FAQ_ENTRANCE:
                // A help event is committed before the FAQ category screen opens.
                AppEventUtil.commitHelpEvent();
                gotoFaqPrimaryTypesFragment();
                break;

            case QUESTIONS_ENTRANCE:
                // For the questions entrance, WAY_2 goes straight to the question list without
                // querying the server first.
                switch (gotoQuestionWay) {
                    case Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1:
                        gotoTicketForWay1(categorySence);
                        break;
                    case Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2:
                        gotoTicketQuestionList();
                        break;
                }
                break;

            case LOGINED_MESSAGE_ENTRANCE:
                // With an empty ticket id (a missing extra became ""), this entrance opens no
                // fragment.
                if(!TextUtils.isEmpty(ticketId)){
                    gotoTicketChatWithTicketId(ticketId);
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; registerOperationMessageReceiver must not run a
        // second time without this.
        unregisterReceiver(operationMessageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach the in-app billing helper only after setIGGPayment has been
        // called, the helper exists and the payment reports itself available. Every result the
        // helper does not take goes to super, and so to the fragments, once.
        if(paymentManager != null){
            // Logs the request code, result code and extras (or null) of every result while a
            // payment manager is set.
            Log.d("PayActivity", "onActivityResult(" + requestCode + "," + resultCode + ","
                    + (data != null ? data.getExtras() : null));
            if (paymentManager.getIABHelper() != null
                    && paymentManager.isAvailable()
                    && paymentManager.getIABHelper().handleActivityResult(
                    requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setIGGPayment(IGGPayment paymentManager){
        this.paymentManager = paymentManager;
    }

    /**
     * Opens the tip activity with the text under "tip_info"; this activity stays open beneath it.
     */
    public void finishOp(String text) {
        Intent intent = new Intent(this, IGGTipActivity.class);
        intent.putExtra("tip_info", text);
        startActivity(intent);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getVipType() {
        return vipType;
    }


    public int getGotoQuestionWay() {
        return gotoQuestionWay;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    /**
     * Wraps the id under the "ticketId" key that the chat fragment's arguments carry.
     */
    public void gotoTicketChatWithTicketId(String ticketId){
        Bundle args = new Bundle();
        args.putString("ticketId", ticketId);
        gotoTicketChat(args);
    }

    public void gotoFaqPrimaryTypesFragment(){
        FAQPrimaryTypesFragment faqPrimaryTypesFragment = new FAQPrimaryTypesFragment();
        addContent(faqPrimaryTypesFragment, true);
    }

    /**
     * The ids reach the related-FAQ list under the "related_faq_ids" argument key.
     */
    public void gotoRelatedFaqFragment(int[] relatedFaqIds) {
        RelatedFAQListFragment relatedFAQListFragment = new RelatedFAQListFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray("related_faq_ids", relatedFaqIds);
        relatedFAQListFragment.setArguments(bundle);
        addContent(relatedFAQListFragment, true);
    }

    public void gotoFAQSearch() {
        FAQSearchFragment faqSearchFragment = new FAQSearchFragment();
        addContent(faqSearchFragment, true);
    }

    public void gotoFAQSubTypesFragment(Bundle args) {
        FAQSubTypesFragment faqSubTypesFragment = new FAQSubTypesFragment();
        faqSubTypesFragment.setArguments(args);
        addContent(faqSubTypesFragment, true);
    }

    public void gotoFAQListFragment(Bundle args) {
        FAQListFragment faqListFragment = new FAQListFragment();
        faqListFragment.setArguments(args);
        addContent(faqListFragment, true);
    }

    public void gotoFAQContentFragment(Bundle args) {
        FAQContentFragment faqContentFragment = new FAQContentFragment();
        faqContentFragment.setArguments(args);
        addContent(faqContentFragment, true);
    }

    /**
     * The category name reaches the form under "select_category_name"; callers in the helper pass
     * "" for none.
     */
    public void gotoTicketQuestionForm(String selectCategoryName){
        TicketQuestionFormFragment faqQuestionFragment = new TicketQuestionFormFragment();
        Bundle args = new Bundle();
        args.putString("select_category_name", selectCategoryName);
        faqQuestionFragment.setArguments(args);
        addContent(faqQuestionFragment, true);
    }

    public void gotoTicketChat(Bundle args) {
        TicketChatFragment faqChatFragment = new TicketChatFragment();
        faqChatFragment.setArguments(args);
        addContent(faqChatFragment, true);
    }

    public void gotoTicketQuestionList(){
        TicketQuestionListFragment faqQuestionListFragment = new TicketQuestionListFragment();
        addContent(faqQuestionListFragment, true);
    }

    public void gotoTicketEvaluation(Bundle args){
        TicketEvaluationFragment faqEvaluationFragment = new TicketEvaluationFragment();
        faqEvaluationFragment.setArguments(args);
        addContent(faqEvaluationFragment, true);
    }

    public void gotoOrderBriefFragment() {
        OrderBriefFragment orderBriefFragment = new OrderBriefFragment();
        addContent(orderBriefFragment, true);
    }

    public void gotoTicketForWay1(String selectCategoryName) {
        // Shows a blocking dialog before the request; both callbacks dismiss it once they have
        // chosen a screen or shown an error.
        showProgressDialog(getString(R.string.more));
        IGGRequestServiceManager.sharedInstance().getTicketRequestService()
                .requestLastUncompletedTicket(new TicketDetailCallback() {
                    @Override
                    public void onResponse(TicketDetail ticketDetail) {
                        // A chat opens only when a last uncompleted ticket exists and is in either
                        // unevaluated state; a null reply or any other state opens the question
                        // form. Example: a ticket with id 42 in CONFIRM_UNEVALUATION opens the
                        // chat with id "42".
                        if (ticketDetail != null && (ticketDetail.getConfirmState() == ConfirmState.CONFIRM_UNEVALUATION
                                || ticketDetail.getConfirmState() == ConfirmState.UNCONFIRM_UNEVALUATION)) {
                            // The numeric id is turned into a string by concatenating it with "".
                            gotoTicketChatWithTicketId(ticketDetail.getId() + "");
                        } else {
                            gotoTicketQuestionForm(selectCategoryName);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // The network-error toast is posted to the UI thread; no screen is opened
                        // on failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IGGToast.sharedInstance(IGGContainerActivity.this)
                                        .show(R.string.net_error);
                            }
                        });
                        dismissProgressDialog();
                    }
                });
    }


    /**
     * Asks for up to 10 unfinished ticket briefs from offset 0 in ascending order; only the count
     * of the reply is used.
     */
    private void decideTargetByUnfinishTicketCount(){
        IGGRequestServiceManager.sharedInstance().getTicketRequestService()
                .requestTicketBriefList(null,
                        "unfinish",
                        0, 10, "asc",
                        new TicketBriefCallback() {
                            @Override
                            public void onResponse(ArrayList<TicketBrief> result) {
                                // A null reply counts as zero unfinished tickets.
                                int unResolvedCount = 0;
                                if (result != null) {
                                    unResolvedCount = result.size();
                                }
                                Runnable task;
                                // Example: 3 briefs returned opens the question list; 0 briefs
                                // opens the question form with the current category.
                                if (unResolvedCount > 0) {
                                    task = new Runnable() {

                                        @Override
                                        public void run() {
                                            gotoTicketQuestionList();
                                        }
                                    };
                                } else {
                                    task = new Runnable() {

                                        @Override
                                        public void run() {
                                            gotoTicketQuestionForm(categorySence);
                                        }
                                    };
                                }
                                // Navigation always runs on the UI thread, whichever thread
                                // delivered the reply.
                                runOnUiThread(task);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // On failure the flow falls back to the question form silently,
                                // without the network-error toast that gotoTicketForWay1 shows.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        gotoTicketQuestionForm(categorySence);
                                    }
                                });
                            }
                        });
    }

    private void showErrorTip(Context context, Intent intent) {
        // One dialog instance serves every error broadcast over the activity's lifetime.
        if (dialog == null) {
            dialog = IGGTipDialog
                    .createTipDialog(IGGContainerActivity.this);
        }
        // While the dialog is showing, later error broadcasts are ignored; a missing error code is
        // formatted as 0 into the content string.
        if (!dialog.isShowing()) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            dialog.show(context.getString(R.string.error_tip_title), String.format(
                    context.getString(R.string.error_tip_content), errorCode), "");
        }
    }

    private class OperationMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions are checked independently; each broadcast carries one action, so at most
            // one branch runs.
            String action = intent.getAction();
            if (CLOSE_ACTION.equals(action)) {
                finish();
            }

            if (HIDE_ACTION.equals(action)) {
                // Passing true moves the whole task to the back whether or not this activity is
                // the task root.
                moveTaskToBack(true);
            }

            if (SHOW_ERROR_DIALOG_ACTION.equals(action)){
               showErrorTip(context, intent);
            }
        }
    }

    /**
     * Lets a fragment learn when the activity's context menu closes, after the superclass has
     * handled it.
     */
    public static interface OnContextMenuClosedListener{
        public void onContextMenuClosed(Menu menu);
    }

    /**
     * Lazily created singleton that lets fragments navigate and reach shared state without holding
     * this activity. Every method casts the fragment's host to IGGContainerActivity, so it may
     * only be used from fragments hosted here.
     */
    public static final class SwitchFragmentHelper{
        private static SwitchFragmentHelper instance;

        private SwitchFragmentHelper(){}

        /**
         * Double-checked creation: the lock is taken only while the instance is still null.
         */
        public static SwitchFragmentHelper shareInstance(){
            if(instance == null){
                synchronized (SwitchFragmentHelper.class){
                    if(instance == null){
                        instance = new SwitchFragmentHelper();
                    }
                }
            }
            return instance;
        }

        public void gotoFAQQuestionForm(IGGBaseMenuFragment baseMenuFragment){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoTicketQuestionForm("");
        }

        public void gotoFAQSearch(IGGBaseMenuFragment baseMenuFragment){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoFAQSearch();;
        }

        public void gotoFAQQuestionList(IGGBaseMenuFragment baseMenuFragment){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoTicketQuestionList();;
        }

        /**
         * Marks the chat as opened straight after a ticket was committed and passes the
         * auto-response text alongside the ticket id.
         */
        public void gotoFAQChat(IGGBaseMenuFragment baseMenuFragment, String ticketId, String autoResponse){
            Bundle args = new Bundle();
            args.putString("ticketId", ticketId);
            args.putString("auto_response", autoResponse);
            args.putBoolean("is_from_commit_ticket", true);
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoTicketChat(args);
        }

        /**
         * This method reaches the host through getActivity, not getMenuFragmentActivity as the
         * others do.
         */
        public void gotoTicketChat(IGGBaseMenuFragment baseMenuFragment, Bundle args){
            ((IGGContainerActivity)baseMenuFragment.getActivity()).gotoTicketChat(args);
        }

        public void gotoTicketChatWithTicketId(IGGBaseMenuFragment baseMenuFragment, String ticketId){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoTicketChatWithTicketId(ticketId);
        }

        public void gotoFAQContentFragment(IGGBaseMenuFragment baseMenuFragment, Bundle args) {
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoFAQContentFragment(args);
        }

        public void gotoFAQListFragment(IGGBaseMenuFragment baseMenuFragment, Bundle args) {
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoFAQListFragment(args);
        }


        public void gotoTicketEvaluation(IGGBaseMenuFragment baseMenuFragment, Bundle args){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoTicketEvaluation(args);
        }

        public void gotoRelatedFaqFragment(IGGBaseMenuFragment baseMenuFragment, int[] relatedFaqIds){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoRelatedFaqFragment(relatedFaqIds);
        }

        public void gotoOrderBriefFragment(IGGBaseMenuFragment baseMenuFragment){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoOrderBriefFragment();
        }

        /**
         * Starts the WAY_1 check with an empty category, which is passed on to the form if one
         * opens.
         */
        public void gotoTicketForWay1(IGGBaseMenuFragment baseMenuFragment){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).gotoTicketForWay1("");
        }

        /**
         * Resolves the string resource through the fragment before handing the text to finishOp.
         */
        public void finishOp(IGGBaseMenuFragment baseMenuFragment, int textResIdt){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).finishOp(baseMenuFragment.getString(textResIdt));
        }

        /**
         * Reads the values obtainParams stored from the launching intent, or those set later
         * through the activity's setters.
         */
        public int getGotoQuestionWay(IGGBaseMenuFragment baseMenuFragment){
           return ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).getGotoQuestionWay();
        }

        public int getVipType(IGGBaseMenuFragment baseMenuFragment){
            return ((IGGContainerActivity) baseMenuFragment.getMenuFragmentActivity()).getVipType();
        }

        public String getServerId(IGGBaseMenuFragment baseMenuFragment){
            return ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).getServerId();
        }


        public void dismissProgressDialog(IGGBaseMenuFragment baseMenuFragment){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).dismissProgressDialog();
        }


        public void showProgressDialog(IGGBaseMenuFragment baseMenuFragment, int textResId){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).showProgressDialog(baseMenuFragment.getString(textResId));
        }

        public void showProgressDialog(IGGBaseMenuFragment baseMenuFragment, String text){
            ((IGGContainerActivity)baseMenuFragment.getMenuFragmentActivity()).showProgressDialog(text);
        }

        public void hideSoftInputFromWindow(IGGBaseMenuFragment baseMenuFragment){
            InputMethodManager inputMethodManager =   (InputMethodManager)baseMenuFragment
                    .getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the activity has a focused view with a window token;
            // otherwise it does nothing.
            if(baseMenuFragment.getActivity().getCurrentFocus() != null
                    && baseMenuFragment.getActivity().getCurrentFocus()
                    .getWindowToken() != null){
                inputMethodManager
                        .hideSoftInputFromWindow(baseMenuFragment.getActivity()
                                        .getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }


        /**
         * Hides the keyboard bound to the given field's window, with no flags.
         */
        public void hideSoftInputFromWindowByEditText(IGGBaseMenuFragment baseMenuFragment,
                                                      EditText editText){
            InputMethodManager inputMethodManager =   (InputMethodManager)baseMenuFragment
                    .getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        public void showSoftInputByEditText(IGGBaseMenuFragment baseMenuFragment,
                                                      EditText editText){
            InputMethodManager inputMethodManager =   (InputMethodManager)baseMenuFragment
                    .getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Requests the keyboard for the given field; the field normally needs focus for this
            // to show.
            inputMethodManager.showSoftInput(editText, 0);
        }

        public void toggleSoftInput(IGGBaseMenuFragment baseMenuFragment){
            InputMethodManager inputMethodManager = (InputMethodManager) baseMenuFragment
                    .getMenuFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard implicitly if it is hidden, or hides it if it is showing and was
            // shown implicitly.
            inputMethodManager.toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

}
