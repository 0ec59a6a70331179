/*
 * Runs one support ticket's chat screen. It loads the ticket detail once and turns its form
 * fields, auto response and messages into rows of chatList. The user can send text and pictures,
 * pull for older messages, and answer whether a resolved or auto-answered ticket helped.
 * Background fetches run on one HandlerThread, where the 15 s poll, push notifications and
 * pull-to-refresh each call a blocking method that fetches messages and then waits on the
 * fragment's monitor until the fetch's finish task, run on the UI thread, notifies it. After each
 * fetch the ticket state is requested again, and the bottom panel switches between the text
 * editor, the helped/resolved question and the evaluation button. The first poll is scheduled when
 * the first detail load ends; onPause removes the pending poll and onResume schedules it again.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.view.ExtendRelativeLayout;
import com.syvitia.crm.common.component.view.PasteEditText;
import com.syvitia.crm.common.utils.IGGImageUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGStringUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.ext.message.MessageType;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.protocol.ConfirmState;
import com.syvitia.crm.model.ticket.response.CommitReplyCallback;
import com.syvitia.crm.model.ticket.response.TicketChatContentCallback;
import com.syvitia.crm.model.ticket.response.TicketDetailCallback;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.adapter.ChatMessageAdapter;
import com.syvitia.sdk.bean.PushCommonMessageInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements OnClickListener for the send, picture, evaluate, yes and no buttons,
 * OnRefreshListener for pulling older messages, and OnContextMenuClosedListener to clear the
 * long-press mark after the delete menu closes.
 */
public class TicketChatFragment extends IGGBaseMenuFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, IGGContainerActivity.OnContextMenuClosedListener {
    private static final String TAG = "TicketChatFragment";
    private TextView moreDataTip;
    private PasteEditText sendContent;
    private ProgressBar loadingChatList;
    private PullToRefreshListView refreshChatContentList;
    private ListView chatContentList;
    private ImageView sendPicButton;
    private ImageButton sendTextButton;
    private LinearLayout chatEditLayout;
    private RelativeLayout helpAndEvaluateLayout;
    private RelativeLayout askIfHelpLayout;
    private RelativeLayout evaluateLayout;
    private TextView ifHelpOrResolveTip;
    private Button evaluateButton;
    private Button haveHelpButton;
    private Button noHelpButton;
    /**
     * Row view that onCreateContextMenu marked as long-pressed; onContextMenuClosed clears the
     * mark and sets this back to null.
     */
    private ExtendRelativeLayout currentContextMenuView;
    /**
     * Holds every chat row: local form and auto-response rows with id "0", sent rows that have no
     * id until the server answers, and server rows. It is changed from the UI thread, the refresh
     * thread and network callbacks, and getStartId reads it to anchor each fetch.
     */
    private List<LocalChatContent> chatList = new ArrayList<LocalChatContent>();
    private ChatMessageAdapter chatMessageAdapter;

    /**
     * Root view, inflated once; later onCreateView calls return the same view, so views are bound
     * and the initial load runs only on the first call.
     */
    private View faqChat = null;

    /**
     * Argument keys. TICKET_ID_KEY holds the ticket id as a string; it goes with every request and
     * is parsed as an int for the push listener.
     */
    public static final String IS_FROM_COMMIT_TICKET_KEY = "is_from_commit_ticket";
    public static final String AUTO_RESPONSE_CONTENT_KEY = "auto_response";
    public static final String SHOW_IF_HELP_LAYOUT_KEY = "show_if_help_layout";
    public static final String TICKET_ID_KEY = "ticketId";
    /**
     * Handler on refreshChatHandlerThread; the blocking fetch methods run here so the UI thread
     * never waits on the monitor.
     */
    private Handler refreshChatHandler;
    private HandlerThread refreshChatHandlerThread;
    private Runnable refreshChatRunnable;

    private IGGMessageManager.IGGCRMExternalMessageListener crmExternalMessageListener;
    /**
     * True when the arguments carried a non-empty auto response. It picks the tip text, the yes/no
     * values sent and what happens after the answer; a successful no answer clears it.
     */
    private boolean isAutoResponse;
    /**
     * Set once an auto-response row was added; getStartId then leaves index 0 out of its scan and
     * addTicketChatContentFromServer leaves index 1 out of its duplicate check.
     */
    private boolean hasListContainAutoResponse;
    /**
     * Taken by the three blocking fetch methods for the whole fetch, including the time they spend
     * in wait.
     */
    private Lock lock = new ReentrantLock();
    // <editor-fold desc="被抽离的对象">
    private IGGContainerActivity.SwitchFragmentHelper helper = IGGContainerActivity.SwitchFragmentHelper.shareInstance();

    // </editor-fold>
    private static final long PERIOD_REFRESH_CHAT = 15 * 1000;
    /**
     * True when the last detail fetch reported the state "Resolved". Written from network
     * callbacks and read by changeBottomPanelState on the UI thread; volatile makes those writes
     * visible there.
     */
    private volatile boolean ifShowHelp;
    /**
     * Last confirm state from the server, or CONFIRM_UNEVALUATION after showEvaluate; it chooses
     * the panel whenever ifShowHelp or isAutoResponse is set.
     */
    private int confirmState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IGGLogUtils.printInfo("FAQChatFragment->onCreate");
        // The refresh thread must exist before onCreateView, because its getTicketDetail call
        // removes and posts on refreshChatHandler.
        initChatState();
        initRefreshChatTask();
        subscribeMessage();
    }

    private void initRefreshChatTask() {
        refreshChatHandlerThread = new HandlerThread("refreshChat");
        refreshChatHandlerThread.start();
        refreshChatHandler = new Handler(refreshChatHandlerThread.getLooper());
        // Not posted here. getTicketDetail schedules the first run after the initial load, and
        // onPause removes it until onResume.
        refreshChatRunnable = new Runnable() {
            @Override
            public void run() {
                doPeriodGetResponse();
                // The repost happens only after doPeriodGetResponse returns, and that call blocks
                // until the fetch finishes. So polls are 15 s apart from the end of one to the
                // start of the next, not on a fixed rate. A copy that onResume posted meanwhile is
                // dropped, so one poll chain remains.
                refreshChatHandler.removeCallbacks(refreshChatRunnable);
                refreshChatHandler.postDelayed(refreshChatRunnable, PERIOD_REFRESH_CHAT);
            }
        };
    }

    private void initChatState() {
        isAutoResponse = false;
        hasListContainAutoResponse = false;
        ifShowHelp = false;
    }

    public void subscribeMessage() {
        crmExternalMessageListener = new IGGMessageManager.IGGCRMExternalMessageListener() {
            @Override
            public void onMessageReceive(boolean isUpdate, PushCommonMessageInfo commonMessage, Message crmMessage,
                                         Support crmSupport) {
                // Each push of the SUPPORT type becomes an ascending fetch on the refresh thread,
                // so it queues behind any poll or pull already running there.
                refreshChatHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doMessageRec();
                    }
                });

            }

            @Override
            public int getId() {
                // Integer.parseInt throws NumberFormatException if the ticket id argument is not
                // numeric.
                return Integer.parseInt(getArguments().getString(TICKET_ID_KEY));
            }
        };
        IGGMessageManager.sharedMessageManager().subscribeMessage(MessageType.SUPPORT, crmExternalMessageListener);
    }

    /**
     * Runs on the refresh thread. The finish task needs the fragment's monitor to notify, and this
     * method keeps that monitor until wait releases it, so a finish task on another thread cannot
     * notify before the wait starts and the signal is not lost. The thread stays blocked until the
     * fetch ends, so other queued work waits too.
     */
    private synchronized void doPeriodGetResponse() {
        IGGLogUtils.printInfo(TAG, "doPeriodGetResponse");
        lock.lock();
        refreshChat("asc", new Runnable() {
            @Override
            public void run() {
                synchronized (TicketChatFragment.this) {
                    IGGLogUtils.printInfo(TAG, "doPeriodGetResponse notify");
                    TicketChatFragment.this.notify();
                }
            }
        });
        try {
            this.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lock.unlock();
    }

    /**
     * Same blocking pattern as doPeriodGetResponse, started by a push message instead of the
     * timer; it does not reschedule the poll.
     */
    private synchronized void doMessageRec() {
        IGGLogUtils.printInfo(TAG, "doMessageRec");
        lock.lock();
        refreshChat("asc", new Runnable() {
            @Override
            public void run() {
                synchronized (TicketChatFragment.this) {
                    IGGLogUtils.printInfo(TAG, "doMessageRec notify");
                    TicketChatFragment.this.notify();
                }
            }
        });
        try {
            this.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lock.unlock();
    }

    /**
     * Pull-to-refresh path that fetches older rows with "desc". NORMAL transcript mode scrolls to
     * the bottom on new rows only if the last row was already in view, so inserting older rows
     * does not jump the list. The finish task closes the pull header before it wakes this thread.
     */
    private synchronized void doRefreshChat() {
        IGGLogUtils.printInfo(TAG, "doRefreshChat");
        chatContentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        lock.lock();
        refreshChat("desc", new Runnable() {
            @Override
            public void run() {
                synchronized (TicketChatFragment.this) {
                    IGGLogUtils.printInfo(TAG, "doRefreshChat notify");
                    refreshChatContentList.onRefreshComplete();
                    TicketChatFragment.this.notify();
                }

            }
        });
        try {
            this.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lock.unlock();
    }

    /**
     * "asc" asks for up to 10 entries after the newest server id, "desc" for up to 10 before the
     * oldest; without a server id the anchor is 0. The ticket state is requested every time, and
     * the bottom panel is rebuilt from it.
     */
    private void refreshChat(String sort, Runnable finishTask) {
        Pair<Integer, String> ret = new Pair<Integer, String>(0, "user");
        try {
            ret = getStartId(sort);
            // The fetch releases the waiting caller through finishTask; the state request below is
            // not waited for.
            getNewTicketChatContent(ret.first, 10, ret.second, sort, finishTask);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric row id makes getStartId throw and no fetch is sent, so running
            // finishTask here is what still wakes the thread blocked in wait.
            runOnUiThread(finishTask);
        }
        // Sent right after the fetch request, not after its reply, so the two requests overlap;
        // the panel is rebuilt on the UI thread once the state arrives or fails.
        refreshTicketState(new Runnable() {
            @Override
            public void run() {
                changeBottomPanelState();
            }
        });
    }

    /**
     * Returns the server id and reply type of the first row with a real id: "asc" scans from the
     * newest end, anything else from the oldest. The type is "cs" for received rows and "user" for
     * sent ones; rows with a null id (not yet sent) or "0" (local) are passed over. Example
     * without an auto-response row: ids "0", "15", null, "16" give 16 for "asc" and 15 for "desc";
     * a list with no real id gives (0, "user").
     */
    private Pair<Integer, String> getStartId(String sort) {
        int startId = 0;
        Pair<Integer, String> result = new Pair<Integer, String>(0, "user");
        if ("asc".equals(sort)) {
            // When an auto-response row exists, index 0 is left out of the scan.
            for (int i = chatList.size() - 1; i >= (hasListContainAutoResponse ? 1 : 0); i--) {
                LocalChatContent tmpChatContent = chatList.get(i);
                String id = tmpChatContent.getTicketChatContent().getId();
                String replyType = tmpChatContent.getChatType() == ChatMessageAdapter.MESSAGE_TYPE_RECV ? "cs" : "user";
                if (id != null && !"0".equals(id)) {
                    // parseInt throws NumberFormatException for a non-numeric id; refreshChat
                    // catches it.
                    startId = Integer.parseInt(id);
                    result = new Pair<Integer, String>(startId, replyType);
                    break;
                }
            }
        } else {
            int size = chatList.size();
            for (int i = hasListContainAutoResponse ? 1 : 0; i < size; i++) {
                LocalChatContent tmpChatContent = chatList.get(i);
                String id = tmpChatContent.getTicketChatContent().getId();
                String replyType = tmpChatContent.getChatType() == ChatMessageAdapter.MESSAGE_TYPE_RECV ? "cs" : "user";
                if (id != null && !"0".equals(id)) {
                    startId = Integer.parseInt(id);
                    result = new Pair<Integer, String>(startId, replyType);
                    break;
                }
            }
        }
        IGGLogUtils.printInfo("startid:" + startId);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IGGLogUtils.printInfo("FAQChatFragment->onCreateView");
        if (this.faqChat == null) {
            this.faqChat = inflater.inflate(R.layout.fragment_faq_chat, container, false);
            initView(faqChat);
            // First load of the ticket. Its finish task hides the spinner, which also lets later
            // onResume calls reschedule polling, then sets the bottom panel from the fetched
            // state.
            getTicketDetail(new Runnable() {
                @Override
                public void run() {
                    loadingChatList.setVisibility(View.GONE);
                    changeBottomPanelState();
                    IGGMessageManager.sharedMessageManager().updateCRMState();
                }
            });
        }
        return faqChat;
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.hideSoftInputFromWindowByEditText(this, sendContent);
        // Stops polling. onResume reschedules it.
        refreshChatHandler.removeCallbacks(refreshChatRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing first keeps pushes from posting new work to the thread that is about to
        // quit.
        unsubscribeMessage();
        // Ends the refresh thread, also when it waits for a finish task that a detached fragment
        // never runs.
        refreshChatHandlerThread.quit();
        refreshChatHandlerThread.interrupt();
    }

    public void unsubscribeMessage() {
        IGGMessageManager.sharedMessageManager().unsubscribeMessage(MessageType.SUPPORT, crmExternalMessageListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IGGLogUtils.printInfo("FAQChatFragment->onActivityCreated");
    }

    /**
     * Adds the server's auto-response text in every branch; the arguments only decide
     * isAutoResponse, which is set when they carry a non-empty auto response. The argument's own
     * text is not shown by this overload.
     */
    private void addAutoResponseContent(Bundle bundle, String autoResponse, long time) {
        if (bundle != null) {
            String autoResponseFromBundle = bundle.getString(AUTO_RESPONSE_CONTENT_KEY);
            if (!TextUtils.isEmpty(autoResponseFromBundle)) {
                addAutoResponseContent(autoResponse, time);
                isAutoResponse = true;
            } else {
                addAutoResponseContent(autoResponse, time);
            }
        } else {
            addAutoResponseContent(autoResponse, time);
        }
    }

    /**
     * Used when the detail request returned nothing: the text comes from the arguments and gets
     * the current time in seconds, since no ticket time is available.
     */
    private void addAutoResponseContent(Bundle bundle) {
        if (bundle != null) {
            String autoResponseFromBundle = bundle.getString(AUTO_RESPONSE_CONTENT_KEY);
            if (!TextUtils.isEmpty(autoResponseFromBundle)) {
                addAutoResponseContent(autoResponseFromBundle, new Date().getTime() / 1000);
                isAutoResponse = true;
            }
        }
    }

    /**
     * Builds a received, already-successful row with id "0", so getStartId skips it. Empty text
     * adds nothing and leaves hasListContainAutoResponse unchanged.
     */
    private void addAutoResponseContent(String autoResponse, long time) {
        if (!TextUtils.isEmpty(autoResponse)) {
            LocalChatContent info = new LocalChatContent();
            info.setChatType(ChatMessageAdapter.MESSAGE_TYPE_RECV);
            info.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_SUCCESS);

            TicketChatContent ticketChatContent = new TicketChatContent();
            info.setTicketChatContent(ticketChatContent);
            ticketChatContent.setContentType("text");
            ticketChatContent.setContent(autoResponse);
            ticketChatContent.setTime(time);
            ticketChatContent.setId("0");
            ticketChatContent.setName(getString(R.string.auto_reponse));


            chatList.add(info);
            hasListContainAutoResponse = true;
        }
    }

    /**
     * Turns the submitted form into sent rows with id "0" and the ticket time. Each
     * comma-separated path in a "file" field becomes its own image row, added as found; all other
     * non-empty fields become "Title:value" lines of one text row, added after the images and only
     * if some text was collected. Example: fields A with "x" and B with "y" give one row whose
     * lines are "A:x" and "B:y".
     */
    private void addFormContent(ArrayList<FormItem> formFields, long time) {

        if (formFields != null && formFields.size() > 0) {
            LocalChatContent textInfo = new LocalChatContent();
            textInfo.setChatType(ChatMessageAdapter.MESSAGE_TYPE_SEND);
            textInfo.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_SUCCESS);
            TicketChatContent textChatContent = new TicketChatContent();
            textInfo.setTicketChatContent(textChatContent);
            textChatContent.setId("0");
            textChatContent.setContentType("text");
            textChatContent.setTime(time);
            for (FormItem formFiled : formFields) {
                String value = formFiled.getValue();
                if (!TextUtils.isEmpty(value)) {
                    if ("file".equals(formFiled.getType())) {
                        // String.split drops trailing empty strings, so "a.jpg,b.jpg," yields two
                        // image rows.
                        String[] pics = value.split(",");
                        if (pics != null && pics.length > 0) {
                            for (int i = 0; i < pics.length; i++) {
                                LocalChatContent info = new LocalChatContent();
                                info.setChatType(ChatMessageAdapter.MESSAGE_TYPE_SEND);
                                info.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_SUCCESS);
                                TicketChatContent ticketChatContent = new TicketChatContent();
                                info.setTicketChatContent(ticketChatContent);
                                ticketChatContent.setId("0");
                                ticketChatContent.setContentType("image");
                                ticketChatContent.setContent(pics[i]);
                                ticketChatContent.setTime(time);
                                chatList.add(info);
                            }
                        }
                    } else {
                        String type = formFiled.getType();
                        if (type != null && type.equals("datetime")) {
                            // Datetime values lose everything from the first "(" on, unless "(" is
                            // the first character. Example: "12:30 (local)" becomes "12:30 ".
                            int index = value.indexOf("(");
                            if (index > 0) {
                                value = value.substring(0, index);
                            }
                        }
                        // The first line starts the content and later lines are appended, so the
                        // row keeps field order.
                        if (TextUtils.isEmpty(textChatContent.getContent())) {
                            textChatContent.setContent(formFiled.getTitle() + ":" + value + "\n");
                        } else {
                            textChatContent.setContent(textChatContent.getContent() + formFiled.getTitle() + ":" + value + "\n");
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(textChatContent.getContent())) {
                chatList.add(textInfo);
            }
        }
    }

    protected void initView(View root) {
        moreDataTip = (TextView) root.findViewById(R.id.tv_more_tip);
        sendContent = (PasteEditText) root.findViewById(R.id.pet_sendmessage);
        loadingChatList = (ProgressBar) root.findViewById(R.id.pb_load_chat_list);
        refreshChatContentList = (PullToRefreshListView) root.findViewById(R.id.ptrlv_chat_content);
        sendPicButton = (ImageView) root.findViewById(R.id.iv_chat_send_pic);
        sendTextButton = (ImageButton) root.findViewById(R.id.bt_send);
        evaluateButton = (Button) root.findViewById(R.id.bt_evaluate);
        haveHelpButton = (Button) root.findViewById(R.id.bt_yes);
        noHelpButton = (Button) root.findViewById(R.id.bt_no);
        ifHelpOrResolveTip = (TextView) root.findViewById(R.id.tv_ifhelp_tip);
        chatEditLayout = (LinearLayout) root.findViewById(R.id.ll_chat);
        askIfHelpLayout = (RelativeLayout) root.findViewById(R.id.rl_ifhelp);
        evaluateLayout = (RelativeLayout) root.findViewById(R.id.rl_evaluate);
        helpAndEvaluateLayout = (RelativeLayout) root.findViewById(R.id.rl_ifhelp_and_evalution);
        // Touching the input makes the list always scroll to its last row, so the newest rows stay
        // in view while typing; returning false lets the edit text handle the touch as usual.
        sendContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatContentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                return false;
            }
        });
        // Only pulling from the top is enabled; it loads older messages through onRefresh.
        refreshChatContentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshChatContentList.setOnRefreshListener(this);
        chatContentList = refreshChatContentList.getRefreshableView();
        // One-shot check before the first draw: the listener removes itself, then stacks rows from
        // the bottom only when the last visible row ends within 12 px of the list's height.
        // Example: with height 800, a bottom of 790 is above 788 and stacks from the bottom, while
        // 700 keeps rows at the top; an empty list gives 0.
        chatContentList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                chatContentList.getViewTreeObserver().removeOnPreDrawListener(this);
                int count = chatContentList.getChildCount();
                View lastChild = chatContentList.getChildAt(count - 1);
                int lastChildBottom = lastChild == null ? 0 : lastChild.getBottom();
                IGGLogUtils.printInfo("lastChildBottom:" + lastChildBottom + "," + "Height:" + chatContentList.getHeight());
                if (lastChildBottom > chatContentList.getHeight() - 12) {
                    chatContentList.setStackFromBottom(true);
                } else {
                    chatContentList.setStackFromBottom(false);
                }
                chatContentList.requestLayout();
                // Returning true lets this frame draw.
                return true;
            }
        });

        chatContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IGGLogUtils.printInfo(TAG, "chatContentList onItemClickclick");
                helper.hideSoftInputFromWindowByEditText(TicketChatFragment.this, sendContent);
            }
        });
        sendPicButton.setOnClickListener(this);
        sendTextButton.setOnClickListener(this);
        evaluateButton.setOnClickListener(this);
        haveHelpButton.setOnClickListener(this);
        noHelpButton.setOnClickListener(this);
        // initChatContentList sets the adapter on chatContentList, so it must run after that field
        // is assigned above.
        initChatContentList();
    }

    /**
     * Called on the UI thread after each state fetch. The tip text depends only on isAutoResponse;
     * the panel follows confirmState when the ticket had an auto response or is resolved, and
     * shows the text editor otherwise. A confirmState outside the three cases leaves the panel as
     * it was.
     */
    private void changeBottomPanelState() {

        if (isAutoResponse) {
            ifHelpOrResolveTip.setText(R.string.is_help_tip);
        } else {
            ifHelpOrResolveTip.setText(R.string.is_resolve_tip);
        }
        if (isAutoResponse || ifShowHelp) {
            // confirm state: 0 = not confirmed, 1 = awaiting evaluation, 2 = done
            switch (confirmState) {
                case ConfirmState.UNCONFIRM_UNEVALUATION:
                    showIfHelp();
                    break;
                case ConfirmState.CONFIRM_UNEVALUATION:
                    showEvaluate();
                    break;
                case ConfirmState.CONFIRM_EVALUATION:
                    hideBottomOperation();
                    break;
            }
        } else {
            showChat();
        }


    }

    private void initChatContentList() {
        chatMessageAdapter = new ChatMessageAdapter(getActivity(), chatList);
        // Retry on a row: marks it running, sets its time to now in seconds and resends it by
        // content type. The commit callbacks then mark it failed again or give it the server id;
        // rows of any other type are only marked running.
        chatMessageAdapter.setOnRetryListener(new ChatMessageAdapter.OnRetryListener() {
            @Override
            public void onRetry(View adapterItemView, Object itemData) {
                chatContentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                LocalChatContent localChatContent = (LocalChatContent) itemData;
                localChatContent.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_RUNING);
                localChatContent.getTicketChatContent().setTime(new Date().getTime() / 1000);
                notifyChatListView();
                if ("text".equals(localChatContent.getTicketChatContent().getContentType())) {
                    commitTicketChatTextReply(localChatContent.getTicketChatContent().getContentType(), localChatContent
                            .getTicketChatContent().getContent(), localChatContent);
                }
                if ("image".equals(localChatContent.getTicketChatContent().getContentType())) {
                    commitTicketChatPicReply(localChatContent.getTicketChatContent().getContentType(), localChatContent
                            .getTicketChatContent().getContent(), IGGImageUtils.MAX_SIZE, localChatContent);
                }
            }
        });
        // Tapping a row's info part opens the order brief page.
        chatMessageAdapter.setInfoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.gotoOrderBriefFragment(TicketChatFragment.this);
            }
        });
        chatContentList.setAdapter(chatMessageAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        IGGLogUtils.printInfo("FAQChatFragment->onResume");
        boolean isFromCommitTicket = false;//从提交ticket页面打开聊天界面
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromCommitTicket = bundle.getBoolean(IS_FROM_COMMIT_TICKET_KEY, false);
        }
        if (isFromCommitTicket) {
            getMenuFragmentActivity().setPopTwice(true);
        } else {
            getMenuFragmentActivity().setPopTwice(false);
        }
        // Restarts the polling that onPause stopped. While the initial load runs, its callbacks
        // schedule the first poll.
        if (loadingChatList.getVisibility() != View.VISIBLE) {
            refreshChatHandler.removeCallbacks(refreshChatRunnable);
            refreshChatHandler.postDelayed(refreshChatRunnable, PERIOD_REFRESH_CHAT);
        }
    }

    @Override
    public String onCreateTitleContent() {
        return getString(R.string.contact_service);
    }

    @Override
    public View onCreateMenu() {
        return null;
    }

    //<editor-fold desc="contact menu">
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Marks the long-pressed row's content view, which onContextMenuClosed undoes. Item id 1
        // is the delete action that onContextItemSelected handles.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        currentContextMenuView = (ExtendRelativeLayout) info.targetView.findViewById(R.id.rl_chat_content);
        currentContextMenuView.setLongPressState(true);
        menu.setHeaderTitle(R.string.context_menu_title);
        menu.add(0, 1, 0, R.string.delete);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row is taken from the list's adapter at the menu position and removed from chatList
        // with remove(Object); no request goes to the server.
        LocalChatContent localChatContent = (LocalChatContent) chatContentList.getAdapter().getItem(itemInfo.position);
        switch (item.getItemId()) {
            case 1: {
                chatList.remove(localChatContent);
                chatMessageAdapter.notifyDataSetChanged();
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Posts to the UI thread, so network callbacks can show or close the dialog.
     */
    private void showCommitProgressDialog(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.showProgressDialog(TicketChatFragment.this, txt);
            }
        });
    }

    private void dismissCommitProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.dismissProgressDialog(TicketChatFragment.this);
            }

        });

    }

    @Override
    public void onClick(View v) {
        // Each button is matched by id in separate if blocks; a view has one id, so one block
        // runs.
        int viewId = v.getId();
        if (viewId == R.id.bt_send) {
            IGGLogUtils.printInfo("bt_send");
            String s = sendContent.getText().toString();
            // The field is cleared before the blank check, so blank input is erased too and only a
            // toast is shown.
            sendContent.setText("");
            if (!IGGStringUtils.isBlankString(s)) {
                sendText(s);
            } else {
                IGGToast.sharedInstance(getMenuFragmentActivity()).show(R.string.no_txt_send);
            }
        }
        if (viewId == R.id.iv_chat_send_pic) {
            IGGLogUtils.printInfo("iv_chat_send_pic");
            chatContentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            selectPicFromLocal();
        }
        if (viewId == R.id.bt_evaluate) {
            gotoTicketEvaluation();
        }
        // Answers yes: "useful" for an auto response, "solved" otherwise. On success a normal
        // ticket switches to the evaluation panel and opens the evaluation page, while an
        // auto-answered ticket finishes the activity with a tip. A failure only closes the
        // progress dialog and leaves the question shown.
        if (viewId == R.id.bt_yes) {
            String values;
            showCommitProgressDialog(getString(R.string.commiting));
            if (isAutoResponse) {
                values = "useful";
            } else {
                values = "solved";
            }
            commitTicketConfirmationReply("confirmation", values, new CommitReplyCallback() {
                @Override
                public void onResponse(ArrayList<String> rpcResults) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAutoResponse) {
                                showEvaluate();
                                gotoTicketEvaluation();
                            } else {
                                getMenuFragmentActivity().finish();
                                helper.finishOp(TicketChatFragment.this, R.string.useless_tip);
                            }
                        }
                    });
                    dismissCommitProgressDialog();
                }

                // Only the rpcResults callback drives the follow-up here; the ReplyId variant does
                // nothing for confirmations.
                @Override
                public void onResponse(ReplyId replyId) {

                }

                @Override
                public void onFailure(Exception exception) {
                    dismissCommitProgressDialog();
                }
            });
        }
        // Answers no: "useless" or "unsolved". A normal ticket goes back to the text editor; an
        // auto-answered one leaves by finishing the activity or by popping two back-stack entries,
        // depending on the goto-question way. isAutoResponse is cleared in both cases.
        if (viewId == R.id.bt_no) {
            String values;
            showCommitProgressDialog(getString(R.string.commiting));
            if (isAutoResponse) {
                values = "useless";
            } else {
                values = "unsolved";
            }
            commitTicketConfirmationReply("confirmation", values, new CommitReplyCallback() {
                @Override
                public void onResponse(ArrayList<String> rpcResults) {
                    dismissCommitProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAutoResponse) {
                                showChat();
                            } else {
                                if (helper.getGotoQuestionWay(TicketChatFragment.this) == Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1) {
                                    getMenuFragmentActivity().finish();
                                } else {
                                    getMenuFragmentActivity().popBackStack();
                                    getMenuFragmentActivity().popBackStack();
                                }
                                helper.finishOp(TicketChatFragment.this, R.string.finish_ticket_tip);
                            }
                            isAutoResponse = false;
                        }
                    });

                }

                @Override
                public void onResponse(ReplyId replyId) {

                }

                @Override
                public void onFailure(Exception exception) {
                    dismissCommitProgressDialog();
                }
            });
        }
    }

    /**
     * The evaluation page gets the ticket id under "ticket_id", not TICKET_ID_KEY.
     */
    private void gotoTicketEvaluation() {
        Bundle bundle = new Bundle();
        bundle.putString("ticket_id", getArguments().getString(TICKET_ID_KEY));
        helper.gotoTicketEvaluation(this, bundle);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Posted to the refresh thread because doRefreshChat blocks until the fetch ends; it waits
        // behind any poll or push fetch already running.
        refreshChatHandler.post(new Runnable() {
            @Override
            public void run() {
                doRefreshChat();
            }
        });
    }

    //</editor-fold>
    private void showChat() {
        // Editor shown, question and evaluation panel hidden.
        chatEditLayout.setVisibility(View.VISIBLE);
        helpAndEvaluateLayout.setVisibility(View.GONE);
    }

    private void hideBottomOperation() {
        chatEditLayout.setVisibility(View.GONE);
        helpAndEvaluateLayout.setVisibility(View.GONE);
    }

    /**
     * Also records CONFIRM_UNEVALUATION, so a panel rebuild before the next state fetch keeps the
     * evaluation panel.
     */
    private void showEvaluate() {
        confirmState = ConfirmState.CONFIRM_UNEVALUATION;
        chatEditLayout.setVisibility(View.GONE);
        helpAndEvaluateLayout.setVisibility(View.VISIBLE);
        evaluateLayout.setVisibility(View.VISIBLE);
        askIfHelpLayout.setVisibility(View.GONE);
    }

    private void showIfHelp() {
        chatEditLayout.setVisibility(View.GONE);
        helpAndEvaluateLayout.setVisibility(View.VISIBLE);
        askIfHelpLayout.setVisibility(View.VISIBLE);
        evaluateLayout.setVisibility(View.GONE);
    }

    /**
     * Request code 0 is the one onActivityResult handles.
     */
    public void selectPicFromLocal() {
        Intent intent = new Intent(getMenuFragmentActivity(), PhotoSelectorActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Adds the picture as a running sent row at once, then uploads it off the UI thread in an
     * AsyncTask; the upload's callbacks mark the row failed or give it its server id. The repaint
     * after 600 ms runs on a Handler of the calling thread, the UI thread when called from
     * onActivityResult.
     */
    private void sendPicture(String filePath, boolean isShare) {
        final LocalChatContent info = new LocalChatContent();
        info.setChatType(ChatMessageAdapter.MESSAGE_TYPE_SEND);
        info.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_RUNING);
        TicketChatContent ticketChatContent = new TicketChatContent();
        info.setTicketChatContent(ticketChatContent);
        ticketChatContent.setContentType("image");
        ticketChatContent.setContent(filePath);
        ticketChatContent.setTime(new Date().getTime() / 1000);
        chatList.add(info);
        // Re-sorted with LocalChatContent's natural ordering after the insert.
        Collections.sort(chatList);
        chatMessageAdapter.notifyDataSetChanged();
        AsyncTask<String, Integer, Void> sendPicture = new AsyncTask<String, Integer, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                commitTicketChatPicReply("image", params[0], IGGImageUtils.MAX_SIZE, info);
                return null;
            }
        };
        sendPicture.execute(filePath);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatMessageAdapter.notifyDataSetChanged();
            }
        }, 600);
    }

    /**
     * Like sendPicture for text, but the commit starts from the calling thread. The row has no id
     * until setReplyId, so getStartId and the duplicate check pass it over meanwhile.
     */
    private void sendText(String text) {
        final LocalChatContent info = new LocalChatContent();
        info.setChatType(ChatMessageAdapter.MESSAGE_TYPE_SEND);
        info.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_RUNING);
        TicketChatContent ticketChatContent = new TicketChatContent();
        info.setTicketChatContent(ticketChatContent);
        ticketChatContent.setContentType("text");
        ticketChatContent.setContent(text);
        ticketChatContent.setTime(new Date().getTime() / 1000);
        chatList.add(info);
        Collections.sort(chatList);
        chatMessageAdapter.notifyDataSetChanged();
        commitTicketChatTextReply("text", text, info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Each selected photo is sent as its own row, in list order.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    if (photos != null && !photos.isEmpty()) {
                        for (PhotoModel photo : photos) {
                            sendPicture(photo.getOriginalPath(), false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        // Clears the long-press mark set in onCreateContextMenu.
        if (currentContextMenuView != null) {
            currentContextMenuView.setLongPressState(false);
            currentContextMenuView = null;
        }
    }

    /**
     * Merges fetched messages: each gets a send or receive side from its "user" type and is
     * skipped when a row with the same id exists. New messages with empty content are not shown,
     * but their pay row may still be added. Being synchronized with setReplyId, a sent row cannot
     * get its id between this duplicate check and the insert.
     */
    private synchronized void addTicketChatContentFromServer(ArrayList<TicketChatContent> ticketChatContents) {
        if (ticketChatContents != null) {
            int size = ticketChatContents.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    TicketChatContent tmpTicketChatContent = ticketChatContents.get(i);
                    // Every fetched message, the user's included, gets this display name.
                    tmpTicketChatContent.setName("IGG Support");
                    LocalChatContent info = new LocalChatContent();
                    if ("user".equals(tmpTicketChatContent.getType())) {
                        info.setChatType(ChatMessageAdapter.MESSAGE_TYPE_SEND);
                    } else {
                        info.setChatType(ChatMessageAdapter.MESSAGE_TYPE_RECV);
                    }
                    info.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_SUCCESS);
                    info.setTicketChatContent(tmpTicketChatContent);
                    boolean isContain = false;
                    int chatSize = chatList.size();
                    for (int j = 0; j < chatSize; j++) {
                        // With an auto-response row present, index 1 is left out of the check.
                        if (hasListContainAutoResponse && j == 1) {
                            continue;
                        }
                        LocalChatContent localChatContent = chatList.get(j);
                        // Ids are compared as strings, so a server item with id "0" matches the
                        // local form and auto-response rows.
                        if (info.getTicketChatContent().getId().equals(localChatContent.getTicketChatContent().getId())) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        if (!TextUtils.isEmpty(info.getTicketChatContent().getContent())) {
                            chatList.add(info);
                            // Sorted after each insert, so rows stay ordered while the loop
                            // continues.
                            Collections.sort(chatList);
                        }
                        addPayItemifNeed(tmpTicketChatContent);
                    }
                }
            }
        }
    }

    /**
     * Gives a sent row its server id. A poll that ran while the row was sent may already have added
     * the server's copy; then the sent row is dropped. Synchronized with the poll's duplicate check.
     */
    private synchronized void setReplyId(LocalChatContent localChatContent, ReplyId replyId) {
        // Example: reply id 42 becomes "42"; if a polled row already has "42", the sent row is
        // removed, otherwise the sent row takes "42" and success status.
        String id = "" + replyId.getId();
        for (LocalChatContent row : chatList) {
            if (id.equals(row.getTicketChatContent().getId())) {
                chatList.remove(localChatContent);
                return;
            }
        }
        localChatContent.getTicketChatContent().setId(id);
        localChatContent.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_SUCCESS);
    }

    /**
     * Adds a second row of content type "pay" for a message whose amount parses to a positive
     * number; a non-numeric amount counts as 0 and adds nothing. The pay row is built with
     * TicketChatContent's copy constructor and takes the message's send or receive side. Example:
     * "9.99" adds a pay row, "0" or "abc" does not.
     */
    private void addPayItemifNeed(TicketChatContent ticketChatContent) {
        float amount = 0;
        try {
            amount = Float.parseFloat(ticketChatContent.getAmount());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (amount > 0) {
            LocalChatContent pay = new LocalChatContent();
            if ("user".equals(ticketChatContent.getType())) {
                pay.setChatType(ChatMessageAdapter.MESSAGE_TYPE_SEND);
            } else {
                pay.setChatType(ChatMessageAdapter.MESSAGE_TYPE_RECV);
            }
            pay.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_SUCCESS);
            TicketChatContent payTicketChatContent = new TicketChatContent(ticketChatContent);
            payTicketChatContent.setContentType("pay");
            pay.setTicketChatContent(payTicketChatContent);
            chatList.add(pay);
            Collections.sort(chatList);
        }
    }

    /**
     * Posts the repaint to the UI thread so network callbacks can call it.
     */
    private void notifyChatListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Re-reads only the ticket state: "Resolved" sets ifShowHelp, any other state clears it, and
     * confirmState is copied. A null detail or a failure keeps the old values, and finishTask runs
     * on the UI thread either way.
     */
    private void refreshTicketState(final Runnable finishTask) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestTicketDetail(
                10, ticketId, new TicketDetailCallback() {
                    @Override
                    public void onResponse(TicketDetail ticketDetail) {
                        if (ticketDetail != null) {
                            String state = ticketDetail.getState();
                            if ("Resolved".equals(state)) {
                                IGGLogUtils.printInfo("state:" + state);
                                ifShowHelp = true;
                            } else {
                                IGGLogUtils.printInfo("state:" + state);
                                ifShowHelp = false;
                            }
                            confirmState = ticketDetail.getConfirmState();
                        }
                        runOnUiThread(finishTask);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        runOnUiThread(finishTask);
                    }
                });
    }

    // <editor-fold desc="发往服务器的请求">
    private void getTicketDetail(final Runnable finishTask) {
        // Initial load. Any queued poll is removed, and the first poll is scheduled only from the
        // reply or the failure, so polling cannot run before the first rows exist. The reply sets
        // the state, then adds form rows, the auto response and the fetched messages, in that
        // order.
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        loadingChatList.setVisibility(View.VISIBLE);
        refreshChatHandler.removeCallbacks(refreshChatRunnable);
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestTicketDetail(
                10, ticketId, new TicketDetailCallback() {
                    @Override
                    public void onResponse(final TicketDetail ticketDetail) {
                        if (ticketDetail != null) {
                            String state = ticketDetail.getState();
                            if ("Resolved".equals(state)) {
                                IGGLogUtils.printInfo("state:" + state);
                                ifShowHelp = true;
                            } else {
                                IGGLogUtils.printInfo("state:" + state);
                                ifShowHelp = false;
                            }
                            confirmState = ticketDetail.getConfirmState();
                            IGGLogUtils.printInfo("AutoResponse:" + ticketDetail.getAutoResponse());
                            addFormContent(ticketDetail.getFormFields(), ticketDetail.getTime());
                            addAutoResponseContent(getArguments(), ticketDetail.getAutoResponse(), ticketDetail.getTime());
                            final ArrayList<TicketChatContent> ticketChatContents = ticketDetail.getContext();
                            moreDataTip.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Fewer than 10 messages means nothing older is left to pull.
                                    // Example: 7 gives the no-more text, 10 the pull-more text.
                                    if (10 > ticketChatContents.size()) {
                                        moreDataTip.setText(R.string.no_more);
                                    } else {
                                        moreDataTip.setText(R.string.pull_more);
                                    }
                                }

                            });
                            addTicketChatContentFromServer(ticketChatContents);
                            notifyChatListView();
                        } else {
                            // Without a detail only the auto response from the arguments is shown.
                            addAutoResponseContent(getArguments());
                            moreDataTip.post(new Runnable() {
                                @Override
                                public void run() {
                                    moreDataTip.setText(R.string.no_more);
                                }

                            });
                            notifyChatListView();
                        }
                        // Schedules the first poll now that the initial rows are in place.
                        refreshChatHandler.postDelayed(refreshChatRunnable, PERIOD_REFRESH_CHAT);
                        runOnUiThread(finishTask);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        refreshChatHandler.postDelayed(refreshChatRunnable, PERIOD_REFRESH_CHAT);
                        runOnUiThread(finishTask);

                    }
                });
    }

    /**
     * Sends a text reply for the row; the rpcResults callback does nothing. A null ReplyId goes
     * through onFailure, which marks the row failed and repaints.
     */
    private void commitTicketChatTextReply(String type, String values,
                                           final LocalChatContent localChatContent) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().commitReply(ticketId, type,
                values, new CommitReplyCallback() {
                    @Override
                    public void onResponse(ArrayList<String> rpcResults) {


                    }

                    @Override
                    public void onFailure(Exception exception) {
                        localChatContent.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_FAILED);
                        notifyChatListView();
                    }

                    @Override
                    public void onResponse(ReplyId replyId) {
                        // A reply without an id cannot be matched to the row, so it counts as a
                        // failure.
                        if (replyId == null) {
                            onFailure(null);
                            return;
                        }
                        setReplyId(localChatContent, replyId);
                        notifyChatListView();
                    }
                });
    }

    /**
     * Same handling as the text reply; the image at path is sent with commitReplyWithCustomBody
     * and maxSize is passed along.
     */
    private void commitTicketChatPicReply(String type, String path, int maxSize, final LocalChatContent localChatContent) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().commitReplyWithCustomBody(ticketId,
                type, path, maxSize, new CommitReplyCallback() {
                    @Override
                    public void onResponse(ArrayList<String> rpcResults) {
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        localChatContent.setStatus(ChatMessageAdapter.MESSAGE_SEND_STATE_FAILED);
                        notifyChatListView();
                    }

                    @Override
                    public void onResponse(ReplyId replyId) {
                        if (replyId == null) {
                            onFailure(null);
                            return;
                        }
                        setReplyId(localChatContent, replyId);
                        notifyChatListView();
                    }
                });
    }

    /**
     * Sends a confirmation value; the caller's callback handles both results.
     */
    private void commitTicketConfirmationReply(String type, String value, CommitReplyCallback callback) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().commitReply(ticketId, type,
                value, callback);
    }

    /**
     * Fetches count messages from startId in the given order. Only a "desc" fetch updates the
     * more-data tip, with the same fewer-than-10 rule as the initial load, and a null list in that
     * order shows no more. finishTask runs on the UI thread after a reply and after a failure,
     * which is what releases the thread waiting in the blocking fetch methods.
     */
    private void getNewTicketChatContent(int startId, int count, String startReplyType, final String sort, final Runnable finishTask) {
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestTicketChatContent(startId,
                count, startReplyType, sort, ticketId, new TicketChatContentCallback() {
                    @Override
                    public void onResponse(final ArrayList<TicketChatContent> ticketChatContents) {
                        if (ticketChatContents != null) {
                            if ("desc".equals(sort)) {
                                moreDataTip.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (10 > ticketChatContents.size()) {
                                            moreDataTip.setText(R.string.no_more);
                                        } else {
                                            moreDataTip.setText(R.string.pull_more);
                                        }
                                    }

                                });
                            }
                            // The list the adapter shows changes on the UI thread, before the
                            // finish task below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addTicketChatContentFromServer(ticketChatContents);
                                    chatMessageAdapter.notifyDataSetChanged();
                                }
                            });
                        } else if ("desc".equals(sort)) {
                            moreDataTip.post(new Runnable() {
                                @Override
                                public void run() {
                                    moreDataTip.setText(R.string.no_more);
                                }

                            });
                        }
                        runOnUiThread(finishTask);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        runOnUiThread(finishTask);
                    }
                });
    }

    // </editor-fold>
}
