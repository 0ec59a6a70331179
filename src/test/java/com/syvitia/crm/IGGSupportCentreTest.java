/*
 * Walks the support centre's FAQ screens inside Robolectric and checks what reaches the GameServer
 * through CrmEndpoints. open initialises IGGCRM with a delegate, opens an IGGCRMSence at the FAQ
 * entrance, checks the intent it started and builds IGGContainerActivity from it. The tests then
 * follow whichever fragment sits in fl_content. Answers arrive on other threads, so await polls a
 * condition for up to 10 s and drains the main looper between checks, while awaitWithoutUi polls
 * without running the looper. A few tests call utilities directly: keyword colouring, file suffix
 * replacement and hint dialog focus.
 */
package com.syvitia.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.common.component.dialog.IGGHintDialog;
import com.syvitia.crm.common.utils.IGGColorSetKeyUtils;
import com.syvitia.crm.common.utils.IGGPathUtils;
import com.syvitia.crm.common.utils.IGGTipDialog;
import com.syvitia.crm.ext.message.MessageType;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.sdk.bean.PushCommonMessageInfo;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQListBaseFragment;
import com.syvitia.crm.module.faq.fragment.FAQContentFragment;
import com.syvitia.crm.module.faq.fragment.FAQListFragment;
import com.syvitia.crm.module.faq.fragment.FAQPrimaryTypesFragment;
import com.syvitia.crm.module.faq.fragment.FAQSearchFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionFormFragment;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.CrmEndpoints;
import server.GameServer;

/**
 * The support centre opened through a scene at the FAQ entrance, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGSupportCentreTest {

    private Application app;
    private GameServer server;
    /**
     * Null until open() runs; tearDown relies on that to stop the message manager only for tests
     * that built the support centre.
     */
    private IGGContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        if (activity != null) {
            IGGMessageManager.sharedMessageManager().stop();
        }
        server.stop();
    }

    @Test
    public void faqEntranceWalksCategoryPagedListAndContent() {
        open("");
        ListView categories = list();
        await(() -> categories.getCount() == 3);
        assertEquals("Account", ((FAQType) categories.getItemAtPosition(0)).getName());

        categories.performItemClick(null, 0, 0);
        FAQListFragment questions = await(FAQListFragment.class);
        ListView page = list();
        // The first page holds 10 questions and a pull up adds 2 more, so the category has 12, and
        // index 11 below is a question that came with the second page.
        await(() -> page.getCount() == 10);
        PullToRefreshListView pull = questions.getView().findViewById(R.id.ptrlv_faq_common_list);
        questions.onPullUpToRefresh(pull);
        await(() -> page.getCount() == 12);
        // A pull down loads the list again from its start.
        questions.onPullDownToRefresh(pull);
        await(() -> page.getCount() == 10);
        // The pull up after the reload must again end at 12, so the reload did not keep its
        // earlier pages.
        questions.onPullUpToRefresh(pull);
        await(() -> page.getCount() == 12);

        page.performItemClick(null, 11, 0);
        FAQContentFragment content = await(FAQContentFragment.class);
        WebView web = content.getView().findViewById(R.id.wv_faq_content);
        // The content is in once the WebView has received data through loadDataWithBaseURL, and
        // only then are the title and body compared.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("How do I turn on two-step login?", text(content.getView(), R.id.tv_faq_title));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Two-step login"));
        // This only checks events the server recorded, so the looper is not run while waiting.
        awaitWithoutUi(() -> CrmEndpoints.eventNames().contains("tap.help"));
    }

    @Test
    public void evaluationReachesServerAndUselessOffersContact() {
        // openQuestion(1, 0) opens the first question of category 1 and openQuestion(1, 1) its
        // second. The server must count exactly one useful vote for 201 and one useless vote for
        // 202.
        View useful = openQuestion(1, 0).getView();
        useful.findViewById(R.id.bt_yes).performClick();
        await(() -> CrmEndpoints.evaluations(201, "useful") == 1);
        await(() -> app.getString(R.string.yes_evalation_faq_tip).equals(text(useful, R.id.tv_ifhelp_tip)));

        View useless = openQuestion(1, 1).getView();
        View contact = useless.findViewById(R.id.bt_contact_us);
        useless.findViewById(R.id.bt_no).performClick();
        await(() -> CrmEndpoints.evaluations(202, "useless") == 1);
        await(() -> contact.getVisibility() == View.VISIBLE);

        // executePendingTransactions applies the transaction the click committed, so
        // findFragmentById sees the form at once.
        contact.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof TicketQuestionFormFragment);
        // The ticket form is part 2; only the server is watched from here on.
        awaitWithoutUi(() -> CrmEndpoints.eventNames().contains("tap.contact_us"));
    }

    @Test
    public void searchFindsQuestionWhoseTitleHoldsKeyword() {
        open("");
        await(() -> list().getCount() == 3);
        activity.findViewById(R.id.tv_faq_search).performClick();
        FAQSearchFragment search = await(FAQSearchFragment.class);
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("guild");
        // Moves the looper clock 1.5 s so any work the text change posted with a delay has run
        // before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ListView results = ((PullToRefreshListView) search.getView().findViewById(R.id.ptrlv_search_result)).getRefreshableView();
        await(() -> results.getCount() == 1);
        assertEquals("How do I join a guild?", ((FAQInfo) results.getItemAtPosition(0)).getTitle());

        // The box is cleared while the next search is on its way: its answer shows nothing.
        EditText box = activity.findViewById(R.id.et_search_text);
        box.setText("refund");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        box.setText("");
        // Waits without running the looper until a task is queued on it, which after the clearing
        // is the pending search's answer, then runs it. With the box empty, the list must stay
        // empty and the no-result view gone.
        awaitWithoutUi(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getCount());
        assertEquals(View.GONE, search.getView().findViewById(R.id.rl_no_result).getVisibility());
    }

    @Test
    public void searchKeywordWithEmptyPartColorsTheOtherPart() throws InterruptedException {
        // The call runs on a daemon thread joined for at most 10 s, so a call that never returns
        // fails the assert instead of hanging the test. The keyword ",guild" has an empty part
        // before its comma, and exactly one coloured span is expected.
        final SpannableString[] title = new SpannableString[1];
        Thread colouring = new Thread(() -> title[0] = IGGColorSetKeyUtils.settext(",guild", "How do I join a guild?", Color.RED));
        colouring.setDaemon(true);
        colouring.start();
        colouring.join(10000);
        assertTrue("colouring ended", title[0] != null);
        assertEquals(1, title[0].getSpans(0, title[0].length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void suffixOfFileNameWithoutFolderIsReplaced() {
        // replaceFileSuffix takes the new suffix first and a name with no folder; png becomes jpg.
        assertEquals("photo.jpg", IGGPathUtils.replaceFileSuffix("jpg", "photo.png"));
    }

    @Test
    public void hintDialogWithKeyboardFocusesItsShownField() {
        // The form's second field, which the window does not focus by itself.
        IGGHintDialog hint = new IGGHintDialog(Robolectric.buildActivity(Activity.class).setup().get(), 0);
        hint.showDialog(R.layout.fragment_faq_question_form, IGGHintDialog.DialogPositions.HORIZONTAL_MIDDLE, 0.8, 0.5, true, R.id.et_iggid, null);
        // The looper is drained after showDialog, so whatever the dialog posts has run before the
        // focus of et_iggid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_iggid).isFocused());
    }

    @Test
    public void sessionErrorShowsDialog() {
        // "revoked-session" is sent as the player's access key. The test expects it to end in an
        // IGGTipDialog that is showing and whose content mentions 4003.
        open("revoked-session");
        await(() -> ShadowDialog.getLatestDialog() instanceof IGGTipDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("4003"));
    }

    @Test
    public void closeBroadcastFinishesSupportCentre() {
        IGGCRMSence sence = open("");
        // close() is expected to reach the activity and finish it; await drains the looper so
        // anything posted for that can run.
        sence.close();
        await(() -> activity.isFinishing());
    }

    @Test
    public void pushedSupportMessageReachesSubscriberWithState() {
        open("");
        final Message[] received = new Message[1];
        // The listener keeps only deliveries carrying both a Message and a Support, so a delivery
        // lacking either leaves received empty and the wait fails.
        IGGMessageManager.sharedMessageManager().subscribeMessage(MessageType.SUPPORT, new IGGMessageManager.IGGCRMExternalMessageListener() {
            @Override
            public void onMessageReceive(boolean isUpdate, PushCommonMessageInfo info, Message crmMessage, Support support) {
                if (crmMessage != null && support != null) {
                    received[0] = crmMessage;
                }
            }
        });
        // The broadcast carries the push JSON under m_crm, and its id 42 must come back as the
        // Message id.
        app.sendBroadcast(new Intent(IGGNotificationMessageCenter.MESSAGE_ACTION).putExtra("m_crm", "{\"code\":101,\"id\":42}"));
        await(() -> received[0] != null);
        assertEquals(42, received[0].getId());
    }

    /** Starts the support centre at the FAQ entrance as a scene does, with the player's session. */
    private IGGCRMSence open(final String session) {
        IGGSDK.sharedInstance().setApplication(app);
        IGGCRM.init(app, new IGGCRMDelegate() {
            public String getAccesskey() { return session; }
            public String getGameId() { return "1051029902"; }
            public String getDeviceRegisterId() { return "device-1"; }
            public String getIGGId() { return ""; }
            public String getServerId() { return "10110"; }
            public String getCharName() { return "Hero"; }
            public String getCharLevel() { return "1"; }
            public String getGameCustomInfo() { return ""; }
        });
        IGGCRMSence sence = new IGGCRMSence(app, new IGGSence.IGGCRMSenceDelegate() {
            public String getServerId() { return "10110"; }
            public String getTicketId() { return null; }
            public Constant.VIPType getVipType() { return null; }
            public int getGotoTicketWay() { return -1; }
            public String getCategorySence() { return null; }
        }, IGGContainerActivity.FAQ_ENTRANCE);
        sence.open();
        // The scene starts the activity from the application, so the intent is taken from the
        // application's shadow, and the activity built from it carries the same extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IGGContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(IGGContainerActivity.FAQ_ENTRANCE, started.getIntExtra("entrance", 0));
        activity = Robolectric.buildActivity(IGGContainerActivity.class, started).setup().get();
        return sence;
    }

    private FAQContentFragment openQuestion(int category, int question) {
        // The first call opens the centre; later calls go back to the category screen and wait for
        // it, reusing the same activity.
        if (activity == null) {
            open("");
        } else {
            activity.gotoFaqPrimaryTypesFragment();
            await(() -> current() instanceof FAQPrimaryTypesFragment);
        }
        ListView categories = list();
        await(() -> categories.getCount() == 3);
        categories.performItemClick(null, category, 0);
        await(FAQListFragment.class);
        ListView questions = list();
        // Waits until the list is long enough for the requested index, so question 1 needs at
        // least 2 rows.
        await(() -> questions.getCount() > question);
        questions.performItemClick(null, question, 0);
        FAQContentFragment content = await(FAQContentFragment.class);
        await(() -> shadowOf((WebView) content.getView().findViewById(R.id.wv_faq_content)).getLastLoadDataWithBaseURL() != null);
        return content;
    }

    private Fragment current() {
        // Drains the main looper first so committed fragment transactions and posted answers are
        // applied before fl_content is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** The list of the FAQ list screen shown now. */
    private ListView list() {
        // The category screen and the question lists are both read through here; the wait also
        // covers a fragment whose view is not made yet.
        await(() -> current() instanceof FAQListBaseFragment && current().getView() != null);
        return ((PullToRefreshListView) current().getView().findViewById(R.id.ptrlv_faq_common_list)).getRefreshableView();
    }

    private <T extends Fragment> T await(Class<T> type) {
        // Returns the fragment in fl_content once it is of the given type and has a view; each
        // current() call drains the looper.
        await(() -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    private static void await(BooleanSupplier condition) {
        await(condition, true);
    }

    private static void awaitWithoutUi(BooleanSupplier condition) {
        await(condition, false);
    }

    /**
     * Polls every 5 ms until a deadline 10 s from the start. With runUi the main looper is drained
     * each round so callbacks posted by worker threads run. An interrupt becomes an AssertionError
     * so the test fails instead of carrying on.
     */
    private static void await(BooleanSupplier condition, boolean runUi) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            if (runUi) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
