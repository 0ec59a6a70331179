/*
 * Drives the ticket screens of the support centre inside Robolectric: the question form, my
 * tickets, chat, evaluation and repayment, plus request-service answers from a local HttpServer.
 * setUp starts a GameServer and initialises IGGCRM. open() opens an IGGCRMSence at an entrance and
 * builds IGGContainerActivity through an ActivityController that tests later pause, resume or
 * destroy. newTicket makes tickets straight through the request service, and CrmEndpoints plants
 * replies, resolutions and repayment requests on the server side. stub serves a body chosen per
 * path and sets GameServer.SERVER_PROPERTY to its address. Waiting goes through
 * ServiceTestSupport.await; awaitPoll moves the clock 15 s a round so chat polls fire, and
 * current() drains the main looper before reading fl_content.
 */
package com.syvitia.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.photoselector.model.PhotoModel;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.crm.common.component.activity.IGGTipActivity;
import com.syvitia.crm.common.net.IGGHttpFlow;
import com.syvitia.crm.ext.message.MessageType;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.ticket.bean.CommitTicketParam;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.request.TicketRequestService;
import com.syvitia.crm.model.ticket.response.CommitTicketCallback;
import com.syvitia.crm.model.ticket.response.RepaymentCallback;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.dialog.PayStateDialog;
import com.syvitia.crm.module.ticket.dialog.UnPayDialog;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormFactory;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormHelper;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormPicturePicker;
import com.syvitia.crm.module.ticket.fragment.RelatedFAQListFragment;
import com.syvitia.crm.module.ticket.fragment.TicketChatFragment;
import com.syvitia.crm.module.ticket.fragment.TicketEvaluationFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionFormFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionListFragment;
import com.syvitia.crm.module.ticket.fragment.TicketsFragment;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.ServiceTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import server.CrmEndpoints;
import server.GameServer;

/**
 * The ticket side of the support centre (form, my tickets, chat, evaluation, repayment) against the
 * server stand-in, with billing answering unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGTicketTest {

    private Application app;
    private GameServer server;
    private IGGContainerActivity activity;
    /**
     * Kept so tests can pause, resume or destroy the activity the last open() built.
     */
    private ActivityController<IGGContainerActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GameServer.start();
        IGGSDK.sharedInstance().setApplication(app);
        IGGCRM.init(app, new IGGCRMDelegate() {
            public String getAccesskey() { return ""; }
            public String getGameId() { return "1051029902"; }
            public String getDeviceRegisterId() { return "device-7"; }
            public String getIGGId() { return "100000007"; }
            public String getServerId() { return "10110"; }
            public String getCharName() { return "Hero"; }
            public String getCharLevel() { return "12"; }
            public String getGameCustomInfo() { return ""; }
        });
    }

    @After
    public void tearDown() {
        IGGMessageManager.sharedMessageManager().stop();
        server.stop();
    }

    @Test
    public void formNeedsRequiredFieldsThenTicketShowsInMyTickets() {
        // Help from the login screen: no ticket yet, so the form opens on the "login" category.
        open(IGGContainerActivity.LOGINING_FAIL_FAQ_ENTRANCE, 2, null, "login");
        View form = await(TicketQuestionFormFragment.class).getView();
        ViewGroup fields = form.findViewById(R.id.ll_dynamic_info);
        // Five dynamic fields appear. The first submit leaves 1101 blank and must be refused with
        // the incomplete-form toast naming Player name.
        await(() -> fields.getChildCount() == 5);
        type(form.findViewById(R.id.et_email), "hero@mail.example");
        type(fields.findViewById(1102), "hero@mail.example");
        type(fields.findViewById(1104), "The game stops at the logo.");

        form.findViewById(R.id.bt_submit).performClick();
        await(() -> app.getString(R.string.form_uncomplete_tip, "Player name").equals(ShadowToast.getTextOfLatestToast()));

        // With 1101 filled, every field the form needs holds text, so the second submit goes to
        // the server.
        type(fields.findViewById(1101), "Hero");
        form.findViewById(R.id.bt_submit).performClick();
        // The answer comes on a worker thread, which finishes the form and then starts the tip.
        Intent tip = awaitValue(() -> shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertEquals(IGGTipActivity.class.getName(), tip.getComponent().getClassName());

        // Reopening at the questions entrance shows my tickets. tab(0) is the first tab, and it
        // must list the one ticket just sent under its category name.
        open(IGGContainerActivity.QUESTIONS_ENTRANCE, 2, null, null);
        await(TicketQuestionListFragment.class);
        Fragment unresolved = awaitValue(() -> tab(0));
        ListView tickets = ((PullToRefreshListView) unresolved.getView().findViewById(R.id.ptrlv_faq_common_list)).getRefreshableView();
        await(() -> tickets.getCount() == 1);
        assertEquals("I cannot log in", ((TicketBrief) tickets.getItemAtPosition(0)).getCategoryName());
    }

    @Test
    public void formShowsTwoRelatedQuestionsEachOpeningAndSeeMoreShowsAll() throws Exception {
        View form = null;
        // The "login" problem has three related questions; the form shows the first two.
        for (int i = 0; i < 5; i++) {
            // Five fresh opens, each of which must settle at exactly 2 rows.
            open(IGGContainerActivity.LOGINING_FAIL_FAQ_ENTRANCE, 2, null, "login");
            form = await(TicketQuestionFormFragment.class).getView();
            ListView related = form.findViewById(R.id.lvisv_faq_content);
            await(() -> related.getCount() >= 2);
            // Later selections, and answers of a load they replace, have time to add rows.
            for (int tick = 0; tick < 20; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // 20 rounds of 100 ms move the looper clock 2 s, with 20 ms of real sleep per round
            // for worker threads; the count must still be exactly 2.
            assertEquals(2, related.getCount());
        }

        // See more opens the related list, which must show all three questions with its empty text
        // hidden.
        form.findViewById(R.id.tv_faq_content_more).performClick();
        View more = await(RelatedFAQListFragment.class).getView();
        ListView all = ((PullToRefreshListView) more.findViewById(R.id.ptrlv_faq_common_list)).getRefreshableView();
        await(() -> all.getCount() == 3);
        assertFalse(more.findViewById(R.id.tv_empty).isShown());

        // An empty list shows the empty text.
        activity.gotoRelatedFaqFragment(new int[0]);
        // Waits for a fragment whose view differs from the earlier list, since the new list
        // replaces it in the same container.
        await(() -> current().getView() != null && current().getView() != more);
        assertTrue(current().getView().findViewById(R.id.tv_empty).isShown());
    }

    @Test
    public void formWithoutFieldsIsSubmittedUntilTooManyTicketsAreOpen() {
        // The first submit, with an e-mail, returns to my tickets. With two more tickets from
        // newTicket that makes three, and the fourth submit must be refused with the too-many
        // toast while the form stays up.
        open(IGGContainerActivity.QUESTIONS_ENTRANCE, 2, null, null);
        submitOtherProblem("hero@mail.example");
        await(TicketQuestionListFragment.class);
        newTicket(31);
        newTicket(31);
        submitOtherProblem(null);
        await(() -> app.getString(R.string.more_uncompleted_ticket).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof TicketQuestionFormFragment);
    }

    @Test
    public void chatShowsSupportRepliesAfterPollsAndSendsMessages() {
        // The chat opens on a ticket made just before; the progress bar going away marks the end
        // of its first load.
        String ticketId = newTicket(31);
        open(IGGContainerActivity.LOGINED_MESSAGE_ENTRANCE, 2, ticketId, null);
        View chat = await(TicketChatFragment.class).getView();
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        await(() -> chat.findViewById(R.id.pb_load_chat_list).getVisibility() == View.GONE);

        // The chat is still empty when the first reply comes.
        CrmEndpoints.supportReply(ticketId, "Hello, how can we help?");
        // awaitPoll moves the clock 15 s a round until a poll has fetched the reply into the empty
        // chat.
        awaitPoll(() -> rows.getCount() == 1);
        assertEquals(2, row(rows, 0).getChatType());

        type(chat.findViewById(R.id.pet_sendmessage), "I cannot see my guild.");
        chat.findViewById(R.id.bt_send).performClick();
        // The sent message adds a second row, and the wait also covers its status changing to 1
        // after the send.
        await(() -> rows.getCount() == 2 && row(rows, 1).getStatus() == 1);

        CrmEndpoints.supportReply(ticketId, "We are looking into it.");
        awaitPoll(() -> rows.getCount() == 3);
        assertEquals("We are looking into it.", row(rows, 2).getTicketChatContent().getContent());
    }

    @Test
    public void chatShowsRepliesBesideAPictureThatFailedToSend() {
        String ticketId = newTicket(31);
        open(IGGContainerActivity.LOGINED_MESSAGE_ENTRANCE, 2, ticketId, null);
        TicketChatFragment fragment = await(TicketChatFragment.class);
        ListView rows = ((PullToRefreshListView) fragment.getView().findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        await(() -> fragment.getView().findViewById(R.id.pb_load_chat_list).getVisibility() == View.GONE);

        // A picture whose file is gone fails to send and so has no id when the reply comes.
        fragment.onActivityResult(0, Activity.RESULT_OK, photo(new File(activity.getCacheDir(), "gone")));
        // onActivityResult was given a picker result for a file that does not exist; the row it
        // adds must reach status 2 before the reply is planted.
        await(() -> rows.getCount() == 1 && row(rows, 0).getStatus() == 2);
        CrmEndpoints.supportReply(ticketId, "Hello, how can we help?");
        // The reply still has to arrive as a second row next to the failed picture.
        awaitPoll(() -> rows.getCount() == 2);
    }

    @Test
    public void chatPollsAgainAfterPauseAndResumeAndEndsItsThreadWhenClosed() {
        String ticketId = newTicket(31);
        // Threads alive before opening are noted, so the refreshChat thread found later is the one
        // this chat started.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        open(IGGContainerActivity.LOGINED_MESSAGE_ENTRANCE, 2, ticketId, null);
        View chat = await(TicketChatFragment.class).getView();
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        await(() -> chat.findViewById(R.id.pb_load_chat_list).getVisibility() == View.GONE);

        // As when the photo picker opens and closes.
        controller.pause().resume();
        // After pause and resume, the poll must still fetch a new reply.
        CrmEndpoints.supportReply(ticketId, "Hello, how can we help?");
        awaitPoll(() -> rows.getCount() == 1);

        Thread refresh = awaitValue(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "refreshChat".equals(t.getName()) && !earlier.contains(t)).findFirst().orElse(null));
        // Full teardown through the controller, after which the refreshChat thread must end.
        controller.pause().stop().destroy();
        await(() -> !refresh.isAlive());
    }

    @Test
    public void formTipRowHasNoCategoryEmailFieldsTakeTextAndPictureFieldsKeepTheirOwnFiles() {
        open(IGGContainerActivity.QUESTIONS_ENTRANCE, 2, null, null);
        await(TicketQuestionListFragment.class);
        activity.findViewById(R.id.ib_create).performClick();
        // Four entries and no selected item are expected when the form is opened with +.
        Spinner categories = await(TicketQuestionFormFragment.class).getView().findViewById(R.id.s_faq_primary_type);
        await(() -> categories.getCount() == 4);
        assertNull(categories.getSelectedItem());

        open(IGGContainerActivity.LOGINING_FAIL_FAQ_ENTRANCE, 2, null, "login");
        ViewGroup fields = await(TicketQuestionFormFragment.class).getView().findViewById(R.id.ll_dynamic_info);
        await(() -> fields.getChildCount() == 5);
        // editText takes the EditText out of the field's group, and its input type must combine
        // TYPE_CLASS_TEXT with the e-mail variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, editText(fields.findViewById(1102)).getInputType());

        // An optional e-mail field left blank, and two picture fields with a file each.
        FormItem[] items = new Gson().fromJson("[{\"id\":\"1\",\"type\":\"text\",\"filter\":[\"email\"]},"
                + "{\"id\":\"2\",\"type\":\"file\"},{\"id\":\"3\",\"type\":\"file\"}]", FormItem[].class);
        // Each item becomes a view from DynamicFormFactory inside a bare LinearLayout, and the
        // pickers are then looked up by the items' ids.
        LinearLayout form = new LinearLayout(activity);
        for (FormItem item : items) {
            form.addView(DynamicFormFactory.getInstance().getFormItemByData(activity, item));
        }
        ((DynamicFormPicturePicker) form.findViewById(2)).setPic("/pictures/a.jpg");
        ((DynamicFormPicturePicker) form.findViewById(3)).setPic("/pictures/b.jpg");
        // first being true means the blank optional e-mail passes. Under FILES_KEY, each picture
        // field's value maps to its own path: a.jpg for item 2 and b.jpg for item 3.
        Pair<Boolean, ?> body = DynamicFormHelper.formatDynamicFormDataToCustomBody(form, Arrays.asList(items));
        assertTrue(body.first);
        Map<?, ?> files = (Map<?, ?>) ((Map<?, ?>) body.second).get(DynamicFormHelper.FILES_KEY);
        assertEquals("/pictures/a.jpg", files.get(items[1].getValue()));
        assertEquals("/pictures/b.jpg", files.get(items[2].getValue()));
    }

    @Test
    public void commitAndRepaymentCheckAnswerWhenTheBodyHoldsErrorStringsOrNothing() throws Exception {
        // The body is shared with the stub through an array so the next request can be answered
        // differently.
        final String[] body = {"{\"status\":200,\"data\":[\"too many open tickets\"],\"error\":{\"code\":5206,\"message\":\"\"}}"};
        HttpServer stub = stub(path -> body[0]);
        try {
            TicketRequestService service = IGGRequestServiceManager.sharedInstance().getTicketRequestService();
            // Callbacks run on request threads, so answers is a synchronized list that await
            // polls.
            List<Object> answers = Collections.synchronizedList(new ArrayList<>());
            CommitTicketCallback commit = new CommitTicketCallback() {
                @Override
                public void onResponse(ArrayList<CommitTicketRepose> reposes, int code) {
                    answers.add(reposes + " " + code);
                }

                @Override
                public void onFailure(Exception e) {
                    answers.add(e);
                }
            };
            service.commitTicket(new CommitTicketParam(), commit);
            await(() -> answers.size() == 1);
            // A status 200 body whose data holds strings and whose error holds 5206 must reach the
            // callback as a null list with code 5206.
            assertEquals("null 5206", answers.get(0));

            // An empty body goes out with no content at all (see stub). Commit and the repayment
            // check must both answer null with -1.
            body[0] = "";
            service.commitTicket(new CommitTicketParam(), commit);
            await(() -> answers.size() == 2);
            assertEquals("null -1", answers.get(1));
            service.requestVerifyPay(7, new RepaymentCallback() {
                @Override
                public void onResponse(RepaymentInfo repaymentInfo, int code) {
                    answers.add(repaymentInfo + " " + code);
                }

                @Override
                public void onFailure(Exception e) {
                    answers.add(e);
                }
            });
            await(() -> answers.size() == 3);
            assertEquals("null -1", answers.get(2));
        } finally {
            stub.stop(0);
        }
    }

    @Test
    public void myTicketsClosedBeforeTheStateAnswerLeavesNoSubscriber() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Every request blocks until answer is released, and a path ending in /ping also signals
        // asked, so the activity can be destroyed while that request is pending.
        HttpServer stub = stub(path -> {
            if (path.endsWith("/ping")) {
                asked.countDown();
            }
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return "";
        });
        try {
            open(IGGContainerActivity.QUESTIONS_ENTRANCE, 2, null, null);
            await(TicketQuestionListFragment.class);
            await(() -> asked.getCount() == 0);
            // The activity is destroyed first and the pending request released afterwards, so its
            // answer arrives for a closed screen.
            controller.pause().stop().destroy();
            answer.countDown();
            // The state callback has run once no request is left on the request threads.
            await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(IGGHttpFlow.class.getName()))));
            // The listeners map is read by reflection. No SUPPORT listener may be an inner class
            // of TicketQuestionListFragment once the late answer has been handled.
            Map<MessageType, List<?>> listeners = ReflectionHelpers.getField(IGGMessageManager.sharedMessageManager(), "allMessageTypesListeners");
            assertTrue(listeners.getOrDefault(MessageType.SUPPORT, Collections.emptyList()).stream()
                    .noneMatch(listener -> listener.getClass().getEnclosingClass() == TicketQuestionListFragment.class));
        } finally {
            stub.stop(0);
        }
    }

    @Test
    public void lowScoreWithoutSuggestionIsRefused() {
        String ticketId = newTicket(31);
        // The ticket is resolved first, so the chat offers the solved button that leads to the
        // evaluation.
        CrmEndpoints.resolve(ticketId);
        open(IGGContainerActivity.LOGINED_MESSAGE_ENTRANCE, 2, ticketId, null);
        View chat = await(TicketChatFragment.class).getView();
        View solved = chat.findViewById(R.id.bt_yes);
        await(() -> solved.isShown());
        solved.performClick();

        View evaluation = await(TicketEvaluationFragment.class).getView();
        ((RadioButton) evaluation.findViewById(R.id.rb_service_2)).setChecked(true);
        // A low score with an empty suggestion must raise the suggest_info_is_null toast and keep
        // the activity open; with text, the same submit finishes it.
        evaluation.findViewById(R.id.bt_submit).performClick();
        assertEquals(app.getString(R.string.suggest_info_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(evaluation.findViewById(R.id.et_suggest_info), "Answer faster, please.");
        evaluation.findViewById(R.id.bt_submit).performClick();
        await(() -> activity.isFinishing());
    }

    @Test
    public void repaymentWithBillingUnpaidEndsUnpaid() {
        String ticketId = newTicket(31);
        // The repayment request names a currency and two item ids, and the chat is expected to
        // show it as a second row.
        CrmEndpoints.requestRepayment(ticketId, "Please repay the refunded gems.", "USD", "10002", "10001");
        open(IGGContainerActivity.LOGINED_MESSAGE_ENTRANCE, 2, ticketId, null);
        View chat = await(TicketChatFragment.class).getView();
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.ptrlv_chat_content)).getRefreshableView();
        await(() -> rows.getCount() == 2);
        // The row view is made through the adapter and clicked there, rather than taken from the
        // list's children.
        View payRow = rows.getAdapter().getView(1, null, rows);
        payRow.findViewById(R.id.rl_pay).performClick();

        Dialog payOrder = ShadowDialog.getLatestDialog();
        GridView items = payOrder.findViewById(R.id.sahgv_orders);
        await(() -> items.getCount() == 2);
        // Picking the first of the two items runs the purchase. Billing answers unpaid, so a
        // PayStateDialog with its fail view and the purchase_fail_tip toast are expected.
        items.performItemClick(null, 0, 0);
        PayStateDialog state = (PayStateDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, state.findViewById(R.id.rl_fail).getVisibility());
        assertEquals(app.getString(R.string.purchase_fail_tip), ShadowToast.getTextOfLatestToast());

        state.dismiss();
        // Cancelling the order after a failed payment closes it and leaves an UnPayDialog showing.
        payOrder.findViewById(R.id.tv_cancel).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnPayDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(payOrder.isShowing());
    }

    /** From my tickets: "+", the category "Other" whose problem has no form fields, submit. */
    private void submitOtherProblem(String email) {
        await(TicketQuestionListFragment.class);
        activity.findViewById(R.id.ib_create).performClick();
        View form = await(TicketQuestionFormFragment.class).getView();
        Spinner categories = form.findViewById(R.id.s_faq_primary_type);
        await(() -> categories.getCount() == 4);
        // Index 3 is the last of the four entries; the submit waits until tv_complete_info shows.
        categories.setSelection(3);
        await(() -> form.findViewById(R.id.tv_complete_info).getVisibility() == View.VISIBLE);
        // A null e-mail leaves the box as it was.
        if (email != null) {
            type(form.findViewById(R.id.et_email), email);
        }
        form.findViewById(R.id.bt_submit).performClick();
    }

    /** Makes a ticket of the category through the request service, as the form does. */
    private String newTicket(int categoryId) {
        CommitTicketParam param = new CommitTicketParam();
        param.setCategoryId(categoryId);
        param.setServerId("10110");
        final String[] id = new String[1];
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().commitTicketWithCustomBody(param, null, null,
                2048, new CommitTicketCallback() {
                    @Override
                    public void onResponse(ArrayList<CommitTicketRepose> reposes, int code) {
                        id[0] = reposes.get(0).getId();
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
        // onFailure does nothing, so a failed commit is seen only as this wait never being met.
        await(() -> id[0] != null);
        return id[0];
    }

    /** Starts the support centre at the entrance as a scene does. */
    private void open(final int entrance, final int way, final String ticketId, final String category) {
        new IGGCRMSence(app, new IGGSence.IGGCRMSenceDelegate() {
            public String getServerId() { return "10110"; }
            public String getTicketId() { return ticketId; }
            public Constant.VIPType getVipType() { return null; }
            public int getGotoTicketWay() { return way; }
            public String getCategorySence() { return category; }
        }, entrance).open();
        // The scene starts the activity from the application, so its intent is taken from the
        // application's shadow and built through a controller kept for lifecycle steps.
        controller = Robolectric.buildActivity(IGGContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private Fragment tab(int index) {
        // Finds the my-tickets page whose ticket_list_category argument is index plus one, so
        // tab(0) is the page with category 1. Returns null until that page has a view.
        for (Fragment page : current().getChildFragmentManager().getFragments()) {
            if (page instanceof TicketsFragment && page.getView() != null
                    && index == page.getArguments().getInt("ticket_list_category") - 1) {
                return page;
            }
        }
        return null;
    }

    private static Intent photo(File file) {
        // Builds a result in the form a photo picker returns: a photos extra holding one
        // PhotoModel for the file's path.
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(file.getPath()));
        return new Intent().putExtra("photos", photos);
    }

    private static EditText editText(View field) {
        // Returns the first EditText among the field's direct children, or null; the field must be
        // a ViewGroup.
        for (int i = 0; i < ((ViewGroup) field).getChildCount(); i++) {
            if (((ViewGroup) field).getChildAt(i) instanceof EditText) {
                return (EditText) ((ViewGroup) field).getChildAt(i);
            }
        }
        return null;
    }

    /** Points the project's requests at a server that answers each path with the given body. */
    private static HttpServer stub(Function<String, String> body) throws IOException {
        // Port 0 lets the system choose a free port. The cached pool gives each request its own
        // thread, so a handler blocked on a latch does not hold up other requests.
        HttpServer stub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.setExecutor(Executors.newCachedThreadPool());
        stub.createContext("/", exchange -> {
            byte[] bytes = body.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // A zero-length body is sent with length -1, which for this server means no response
            // body; any other length is declared exactly.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        stub.start();
        // The address is set as a system property, which stays set after stop().
        System.setProperty(GameServer.SERVER_PROPERTY, "http://127.0.0.1:" + stub.getAddress().getPort());
        return stub;
    }

    private static LocalChatContent row(ListView rows, int position) {
        return (LocalChatContent) rows.getItemAtPosition(position);
    }

    private static void type(View field, String text) {
        // A plain EditText is filled directly; for a group, every direct EditText child gets the
        // text.
        if (field instanceof EditText) {
            ((EditText) field).setText(text);
            return;
        }
        for (int i = 0; i < ((ViewGroup) field).getChildCount(); i++) {
            if (((ViewGroup) field).getChildAt(i) instanceof EditText) {
                ((EditText) ((ViewGroup) field).getChildAt(i)).setText(text);
            }
        }
    }

    private Fragment current() {
        // Drains the main looper first so committed transactions and posted answers are in place
        // before fl_content is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private <T extends Fragment> T await(Class<T> type) {
        // current() is called for the check and again for the result, each time draining the
        // looper.
        await(() -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    private static <T> T awaitValue(Supplier<T> value) {
        // The lambda can only assign through an array, so the first non-null value is kept in
        // found and returned.
        final Object[] found = new Object[1];
        await(() -> (found[0] = value.get()) != null);
        @SuppressWarnings("unchecked")
        T result = (T) found[0];
        return result;
    }

    /** Lets the chat's 15 s polls run until the condition holds. */
    private static void awaitPoll(BooleanSupplier condition) {
        // Each round first moves the main looper 15 s, running anything due by then, and only then
        // checks the condition.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    private static void await(BooleanSupplier condition) {
        // Conditions here drain the looper themselves, through current() or awaitPoll, when they
        // need it.
        ServiceTestSupport.await(condition);
    }
}
