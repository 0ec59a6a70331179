/*
 * Shows one FAQ entry's title and HTML body in a WebView and lets the user rate it as useful or
 * useless. The entry arrives as a serialized FAQInfo in the arguments. If it has no content,
 * requestFAQInfo fetches it by id. The progress bar hides when the WebView reports 100, or at once
 * if the fetch fails or returns nothing. A rating click shows a progress dialog and posts the
 * evaluation; on success the tip text and buttons change, or the screen pops back when the go-back
 * argument is set. Contact us opens a ticket or a question form, depending on the helper's
 * configured way.
 */
package com.syvitia.crm.module.faq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.ext.appevent.AppEventUtil;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.response.CommitEvaluationCallback;
import com.syvitia.crm.model.faq.response.FAQSearchByIdCallback;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQBaseFragment;

import java.util.ArrayList;

/**
 * FAQ feedback
 */
public class FAQContentFragment extends FAQBaseFragment {

    /**
     * Inflated root kept for the fragment's lifetime; once set, onCreateView returns it and skips
     * all setup, including reading FAQINFO_KEY again.
     */
    private View faqContent = null;
    private TextView faqTip;
    private Button yesButton;
    private Button noButton;
    private Button contactUsButton;
    private TextView faqTitle;
    private WebView faqDescribe;
    private IGGContainerActivity.SwitchFragmentHelper helper = IGGContainerActivity.SwitchFragmentHelper.shareInstance();
    private FAQInfo faqInfo;
    private ProgressBar loadFAQContentProgress;
    /**
     * The argument under this key must be a FAQInfo; onCreateView casts it and calls getTitle with
     * no null check.
     */
    public static final String FAQINFO_KEY = "faq_info";
    /**
     * Optional boolean argument, false when absent; it decides what a successful "useless" rating
     * does.
     */
    public static final String GO_BACK_KEY = "go_back";
    private boolean isGoBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the cached-view check, so it is refreshed on every view creation;
        // getArguments must not be null.
        isGoBack = getArguments().getBoolean(GO_BACK_KEY, false);
        if (faqContent != null) {
            return faqContent;
        } else {
            faqContent = inflater.inflate(R.layout.fragment_faq_content, container, false);
            faqTip = (TextView) faqContent.findViewById(R.id.tv_ifhelp_tip);
            yesButton = (Button) faqContent.findViewById(R.id.bt_yes);
            noButton = (Button) faqContent.findViewById(R.id.bt_no);
            contactUsButton = (Button) faqContent.findViewById(R.id.bt_contact_us);
            faqTitle = (TextView) faqContent.findViewById(R.id.tv_faq_title);
            loadFAQContentProgress = (ProgressBar) faqContent.findViewById(R.id.pb_load_faq_content);
            faqDescribe = (WebView) faqContent.findViewById(R.id.wv_faq_content);
            // This is what hides the progress bar after a successful load, for both argument
            // content and fetched content, once loading reaches 100.
            faqDescribe.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    IGGLogUtils.printInfo("progress:" + progress);
                    if (progress == 100) {
                        loadFAQContentProgress.setVisibility(View.GONE);
                    }
                }
            });
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            contactUsButton.setOnClickListener(this);

            faqInfo = (FAQInfo) getArguments().getSerializable(FAQINFO_KEY);
            faqTitle.setText(faqInfo.getTitle());
            // Content already present is rendered as UTF-8 HTML with no request; only a null
            // content triggers the fetch by id.
            if (faqInfo.getContent() != null) {
                faqDescribe.loadDataWithBaseURL(null, faqInfo.getContent(), "text/html", "UTF-8", null);
            } else {
                requestFAQInfo();
            }

            return faqContent;
        }
    }

    private void requestFAQInfo() {
        // UI work in both callbacks is posted through runOnUiThread.
        IGGRequestServiceManager.sharedInstance().getFAQRequestService().requestSearchFAQById(faqInfo.getId(), new FAQSearchByIdCallback() {
            @Override
            public void onResponse(final FAQInfo faqInfo) {
                // The parameter shadows the field; the fetched content is only displayed, and the
                // faqInfo field keeps its original values.
                if (faqInfo != null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            faqDescribe.loadDataWithBaseURL(null, faqInfo.getContent(), "text/html", "UTF-8", null);
                        }
                    });
                } else {
                    // No entry means nothing will load, so the WebView will never reach 100 and
                    // the bar is hidden here instead.
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Exception error) {
                hideProgress();
            }
        });
    }

    /**
     * Posts the change so it can be called from request callbacks.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadFAQContentProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the host activity's pop-twice flag each time this screen resumes.
        getMenuFragmentActivity().setPopTwice(false);
    }

    @Override
    public void onCreateMenuFinish() {
        super.onCreateMenuFinish();
        // The search entry is hidden on this screen.
        hideSearch();
    }

    @Override
    public String onCreateTitleContent() {
        return getResources().getString(R.string.content_desc);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Three separate checks on distinct ids, so at most one branch runs per click.
        if (id == R.id.bt_yes) {
            // These exact strings are sent as the evaluation value and compared again in the
            // response handler, so the two places must match.
            commitFAQEvaluation("useful");
        }
        if (id == R.id.bt_no) {
            commitFAQEvaluation("useless");
        }
        if (id == R.id.bt_contact_us) {
            AppEventUtil.commitContactUsEvent();
            // GOTO_QUESTION_WAY_1 leads to a ticket screen; any other value leads to the FAQ
            // question form.
            int type = helper.getGotoQuestionWay(this);
            if (type == Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_1) {
                helper.gotoTicketForWay1(FAQContentFragment.this);
            } else {
                helper.gotoFAQQuestionForm(this);

            }
        }
    }

    @Override
    protected boolean isEnableVIP() {
        // VIP handling is turned off for this screen.
        return false;
    }

    @Override
    protected Constant.VIPType vipType() {
        int type = helper.getVipType(this);
        // Maps the helper's int to the enum by ordinal; for example, 0 gives the first declared
        // VIPType.
        return Constant.VIPType.values()[type];
    }

    private void showCommitProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                helper.showProgressDialog(FAQContentFragment.this, R.string.commiting);
            }
        });
    }

    private void dismissCommitProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                helper.dismissProgressDialog(FAQContentFragment.this);
            }
        });
    }

    /**
     * The contact us button is left as it was; only the tip and the rating buttons change.
     */
    private void usefulState() {
        faqTip.setText(R.string.yes_evalation_faq_tip);
        yesButton.setVisibility(View.INVISIBLE);
        noButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the useful state, this also makes contact us visible before hiding both rating
     * buttons.
     */
    private void uselessState() {
        faqTip.setText(R.string.no_evalation_faq_tip);
        contactUsButton.setVisibility(View.VISIBLE);
        decideIfShowLink();
        yesButton.setVisibility(View.INVISIBLE);
        noButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The value is posted under the key "evaluation" for the entry's id; the returned list is not
     * used.
     */
    private void commitFAQEvaluation(final String values) {
        showCommitProgressDialog();
        IGGRequestServiceManager.sharedInstance().getFAQRequestService().commitEvaluationByQuestionId(faqInfo.getId(), "evaluation", values, new CommitEvaluationCallback() {

            @Override
            public void onResponse(ArrayList<String> resultData) {
                getMenuFragmentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissCommitProgressDialog();
                        if ("useful".equals(values)) {
                            usefulState();
                        }
                        if ("useless".equals(values)) {
                            //判断是否是直接跳转过来的界面，如果不是则显示出联系我们的选项 如果是则返回上一个界面
                            if (!isGoBack) {
                                uselessState();
                            } else {
                                // With go-back set, a "useless" rating leaves this screen instead
                                // of offering contact us.
                                getMenuFragmentActivity().popBackStack();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception error) {
                // On failure the rating buttons stay visible, so the user can rate again after the
                // toast.
                dismissCommitProgressDialog();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        IGGToast.sharedInstance(getContext()).show(R.string.commit_fail);
                    }
                });
            }
        });
    }
}
