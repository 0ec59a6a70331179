/*
 * Collects a ticket rating from two radio groups plus a free-text suggestion, and sends it as a
 * reply of type "evaluation" for the ticket id in the TICKET_ID_KEY argument. A submit click reads
 * each checked button's string tag as a score and checks the suggestion rule. Then
 * commitEvaluation shows a progress dialog, builds the JSON body and calls the ticket service. The
 * callbacks dismiss the dialog and either close the host activity or show a network-error toast.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.utils.IGGStringUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.crm.model.ticket.response.CommitReplyCallback;
import com.syvitia.crm.module.IGGContainerActivity;

import java.util.ArrayList;

public class TicketEvaluationFragment extends IGGBaseMenuFragment implements View.OnClickListener {

    public static final String TICKET_ID_KEY = "ticket_id";

    private RadioGroup serviceEvaluation;
    private RadioGroup resolvedEvaluation;

    private EditText otherSuggest;

    private Button submit;

    /**
     * Kept across onCreateView calls, so the form is inflated and its submit listener set only
     * once per fragment instance.
     */
    private View faqEvaluation = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.faqEvaluation != null) {
            return this.faqEvaluation;
        }
        this.faqEvaluation = inflater.inflate(R.layout.fragment_faq_evaluation, container, false);

        this.serviceEvaluation = (RadioGroup)this.faqEvaluation.findViewById(R.id.rg_service_group);
        this.resolvedEvaluation = (RadioGroup)this.faqEvaluation.findViewById(R.id.rg_resolve_group);
        this.otherSuggest = (EditText)this.faqEvaluation.findViewById(R.id.et_suggest_info);
        this.submit = (Button)this.faqEvaluation.findViewById(R.id.bt_submit);
        this.submit.setOnClickListener(this);
        return this.faqEvaluation;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMenuFragmentActivity().setPopTwice(false);
    }

    @Override
    public String onCreateTitleContent() {
        return getResources().getString(R.string.evaluate_title);
    }

    @Override
    public View onCreateMenu() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The submit button is the only view this listener is attached to.
        if (v.getId() == R.id.bt_submit) {
            submitEvaluation();
        }
    }

    private void submitEvaluation() {
        int serviceEvaluationCheckID = this.serviceEvaluation.getCheckedRadioButtonId();
        // Looks up the checked radio button itself, because its tag, not its id, carries the
        // score.
        View serviceCheckView = this.serviceEvaluation.findViewById(serviceEvaluationCheckID);

        int resolvedEvaluationCheckID = this.resolvedEvaluation.getCheckedRadioButtonId();
        View resolvedCheckView = this.resolvedEvaluation.findViewById(resolvedEvaluationCheckID);

        String suggestInfo = this.otherSuggest.getText().toString();

        // Each radio button's tag must be a numeric string; it is parsed as the score sent to the
        // server.
        int serviceEvaluation = Integer.valueOf((String)serviceCheckView.getTag()).intValue();
        int resolvedEvaluation = Integer.valueOf((String)resolvedCheckView.getTag()).intValue();

        // A suggestion is required only when either score is below 3. Service 2 and resolution 5
        // with blank text shows the toast and sends nothing, while 3 and 4 with blank text is
        // submitted.
        if (IGGStringUtils.isBlankString(suggestInfo) && (serviceEvaluation < 3 || resolvedEvaluation < 3)) {
            IGGToast.sharedInstance(getContext()).show(R.string.suggest_info_is_null);
            return;
        }
        commitEvaluation(serviceEvaluation, resolvedEvaluation, suggestInfo);
    }

    /**
     * Posted to the UI thread so it can be called from any thread; dismissCommitProgressDialog
     * below does the same.
     */
    private void showCommitProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGGContainerActivity.SwitchFragmentHelper.shareInstance().showProgressDialog(TicketEvaluationFragment.this, R.string.commiting);
            }
        });
    }

    private void dismissCommitProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGGContainerActivity.SwitchFragmentHelper.shareInstance().dismissProgressDialog(TicketEvaluationFragment.this);
            }
        });
    }

    private void commitEvaluation(final int serviceScore, final int resolvedScore, final String suggestInfo) {
        showCommitProgressDialog();
        // The body has the form {"service":s,"solution":r,"suggestion":text} and is sent as a
        // string together with the reply type "evaluation".
        String ticketId = getArguments().getString(TICKET_ID_KEY);
        JsonObject values = new JsonObject();
        values.addProperty("service", serviceScore);
        values.addProperty("solution", resolvedScore);
        values.addProperty("suggestion", suggestInfo);

        IGGRequestServiceManager.sharedInstance().getTicketRequestService().commitReply(ticketId, "evaluation", values.toString(), new CommitReplyCallback() {
            @Override
            public void onResponse(ReplyId replyId) {

            }

            @Override
            public void onResponse(ArrayList<String> rpcResults) {
                dismissCommitProgressDialog();
                // A successful commit closes the whole host activity, not just this fragment.
                getMenuFragmentActivity().finish();
            }

            @Override
            public void onFailure(Exception e) {
                dismissCommitProgressDialog();
                // The toast is posted to the UI thread because the failure callback may come on
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IGGToast.sharedInstance(getContext()).show(R.string.net_error);
                    }
                });
            }
        });
    }
}
