/*
 * Runs a two-level ticket form. On first view it loads the top-level categories. Choosing one
 * loads its sub-categories, and choosing a sub-category loads that category's info, which fills a
 * related-FAQ list and builds the category's dynamic form fields. Submit checks the choice and the
 * contact fields and caches them in the "cache_info" preferences. It then builds device and game
 * JSON in an AsyncTask and posts the ticket with the dynamic form's extras and files. Network
 * answers may arrive off the UI thread, so view work is posted with runOnUiThread, and the
 * formLoad counter drops answers from a form load that a later one replaced.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.adapter.IGGGeneralAdapter;
import com.syvitia.crm.common.component.adapter.IGGSimpleGeneralAdapter;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.view.BottomLineEditText;
import com.syvitia.crm.common.component.view.ListViewInScrollView;
import com.syvitia.crm.common.component.view.PicturePickView;
import com.syvitia.crm.common.utils.IGGDeviceUtils;
import com.syvitia.crm.common.utils.IGGDisplayUtils;
import com.syvitia.crm.common.utils.IGGImageUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGStringUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.ext.appevent.AppEventUtil;
import com.syvitia.crm.ext.configure.IGGConfigure;
import com.syvitia.crm.model.ErrorCode;
import com.syvitia.crm.model.IGGRequestServiceManager;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.response.FAQSearchByIdCallback;
import com.syvitia.crm.model.ticket.bean.Category;
import com.syvitia.crm.model.ticket.bean.CategoryInfo;
import com.syvitia.crm.model.ticket.bean.CommitTicketParam;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.request.TicketRequestService;
import com.syvitia.crm.model.ticket.response.CategorieInfoCallback;
import com.syvitia.crm.model.ticket.response.CategoriesCallback;
import com.syvitia.crm.model.ticket.response.CommitTicketCallback;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.adapter.QuestionFormTypeAdapter;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormFactory;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormHelper;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormPicturePicker;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance listens to both spinners, the submit and see-more clicks and the related-FAQ list.
 * onItemSelected tells the spinners apart by comparing the parent view, and onClick compares view
 * ids.
 */
public class TicketQuestionFormFragment extends IGGBaseMenuFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "FAQQuestionActivity";

    public static final String IS_WAY_2_KEY = "is_way_2";
    /**
     * Argument key read by selectPrimaryFAQType. Its string is compared with each top-level
     * category's key to preselect that category.
     */
    public static final String SELECT_CATEGORY_NAME_KEY = "select_category_name";

    private Spinner faqPrimaryType, faqSubType;
    private LinearLayout loadFAQPrimaryTypeState, loadFAQSubTypeState;
    private QuestionFormTypeAdapter primaryFAQTypesDataAdapter, subFAQTypesDataAdapter;
    /**
     * Lists that back the two spinners. Each adapter is given a hint string, and the code treats
     * spinner position 0 as "nothing chosen", so list index i sits at spinner position i + 1
     * throughout.
     */
    private List<Category> primaryFAQTypesData, subFAQTypesData;
    private IGGSimpleGeneralAdapter faqContentsAdapter;
    /**
     * Rows of the related-FAQ list. Only FAQInfo objects are added, which gotoFAQContent relies on
     * when it casts a clicked row.
     */
    private ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData> faqContents;
    /**
     * Every related FAQ id of the current category, passed whole to the see-more screen, while
     * only the first two are fetched into faqContents.
     */
    private int[] relatedFAQs;
    private ListViewInScrollView faqContentsView;
    private View faqContentLine;
    private TextView faqContentTip, seeMore;
    private BottomLineEditText email, iggid;
    private TextView completeInfoTip;
    private LinearLayout dynamicInfo, emailInfoLayout, iggidInfoLayout;
    private Button submit;
    /**
     * Root view kept across onCreateView calls, so coming back to this fragment reuses the
     * inflated form with its selections and entered text.
     */
    private View faqQuestion = null;
    private boolean isShowingForm = false;
    /**
     * Set only by a getCategoryInfo answer that belongs to the latest load. Submit reads it, and
     * while it is still null the background task builds and sends nothing.
     */
    private CategoryInfo currentCategoryInfo;
    // Counts the form loads; answers of a load that a later one replaced are dropped.
    private volatile int formLoad;


    /**
     * Shared singleton used for navigation, dialogs, hiding the keyboard and for looking up this
     * fragment's way, server id and vip type.
     */
    private IGGContainerActivity.SwitchFragmentHelper helper = IGGContainerActivity.SwitchFragmentHelper.shareInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the lists and the picture-click listener before onCreateView, which reads
        // primaryFAQTypesData.size() and hands the lists to the adapters.
        preInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IGGLogUtils.printInfo("onCreateView");
        // A cached view is returned as it is, so its listeners and adapters stay bound to the same
        // lists and nothing is fetched again.
        if (faqQuestion != null) {
            return faqQuestion;
        } else {
            faqQuestion = inflater.inflate(R.layout.fragment_faq_question_form, container, false);
            initView(faqQuestion);
            // Categories are fetched only when none are held yet. Otherwise the spinners are
            // simply switched out of their loading state.
            if (primaryFAQTypesData.size() == 0) {
                getPrimaryCategorys(new Runnable() {
                    @Override
                    public void run() {
                        if (primaryFAQTypesDataAdapter.getCount() > 1) {
                            primaryFAQTypesDataAdapter.notifyDataSetChanged();
                        }

                        // Runs after the list is filled, so the preselect position i + 1 exists in
                        // the adapter. The resulting selection goes through onItemSelected and
                        // loads that category's sub-categories.
                        selectPrimaryFAQType();
                        loadedFAQPrimaryTypeViewState();
                    }
                });
            } else {
                loadedFAQPrimaryTypeViewState();
            }
            return faqQuestion;
        }
    }


    /**
     * Preselects the primary category named in the arguments. The loop does not break, so with
     * several equal keys the last one wins. Example: keys [A, B, C] and title "B" give
     * setSelection(2). Outside way 2 the spinner is locked whenever a title was given and
     * categories exist, even if no key matched.
     */
    private void selectPrimaryFAQType() {
        String selectTitle = getArguments().getString(SELECT_CATEGORY_NAME_KEY);
        boolean isWay2 = (helper.getGotoQuestionWay(this) == Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2);
        int size = primaryFAQTypesData.size();
        if (!TextUtils.isEmpty(selectTitle) && size > 0) {
            for (int i = 0; i < size; i++) {
                Category categoryTmp = primaryFAQTypesData.get(i);
                if (selectTitle.equals(categoryTmp.getKey())) {
                    faqPrimaryType.setSelection(i + 1);
                }
            }
            if (!isWay2) {
                faqPrimaryType.setEnabled(false);
            }

        }


    }


    private PicturePickView currentPicturePickView;
    private PicturePickView.OnPicItemClickListener onPicItemClickListener;

    /**
     * Request code 0 is the one onActivityResult checks before reading the chosen photos.
     */
    public void selectPicFromLocal() {

        Intent intent = new Intent(getMenuFragmentActivity(), PhotoSelectorActivity.class);

        startActivityForResult(intent, 0);
    }

    /**
     * See-more is shown only when there are more than two ids, because initRelatedFAQList fetches
     * at most two. Example: 3 ids give two rows plus see-more, 2 ids give two rows without it.
     * This method never hides see-more; hideFAQContent does.
     */
    private void showFAQContent(final int faqCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faqContentLine.setVisibility(View.VISIBLE);
                faqContentTip.setVisibility(View.VISIBLE);
                faqContentsView.setVisibility(View.VISIBLE);
                if (faqCount > 2) {
                    seeMore.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private void hideFAQContent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faqContentLine.setVisibility(View.GONE);
                faqContentTip.setVisibility(View.GONE);
                faqContentsView.setVisibility(View.GONE);
                seeMore.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches at most the first two related FAQs, and only in way 2 with a non-empty id list;
     * otherwise the section is hidden. Example: [7] sets len to 1 and fetches one, while [7, 8, 9]
     * fetches 7 and 8 and shows see-more. Each fetch carries the load number, so rows from an
     * older load are not added.
     */
    private void initRelatedFAQList(CategoryInfo categoryInfo, int load) {
        int len = 2;
        int[] faqIds = categoryInfo.getFaqIds();
        // Stored even when the section stays hidden, so relatedFAQs always follows the last loaded
        // category.
        relatedFAQs = faqIds;
        boolean isWay2 = (helper.getGotoQuestionWay(this) == Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2);
        if (isWay2 && faqIds != null && faqIds.length != 0) {
            if (faqIds.length < 2) {
                len = faqIds.length;
            }
            showFAQContent(faqIds.length);

            for (int i = 0; i < len; i++) {
                getFAQById(faqIds[i], load, new Runnable() {
                    @Override
                    public void run() {
                        faqContentsAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {

            hideFAQContent();
        }


    }

    /**
     * Called by showForm before each load, so rows of the previous sub-category never mix with the
     * new ones. The list is cleared on the calling thread, while hiding is posted.
     */
    private void resetRelatedFAQList() {
        hideFAQContent();
        faqContents.clear();
        faqContentsAdapter.notifyDataSetChanged();


    }

    /**
     * Nothing is rebuilt when the category's form fields are null. The header runnable is posted
     * before the item runnables, so the container is emptied before any field is added.
     */
    private void buildDynamicInfolayout(CategoryInfo categoryInfo) {
        final List<FormItem> formItems = categoryInfo.getFormFields();
        if (null != formItems) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The form may have been left since the answer came.
                    if (getActivity() == null) {
                        return;
                    }
                    // The tip is hidden and the fixed fields reset before the container is
                    // emptied, then the tip is shown again once the old fields are gone.
                    completeInfoTip.setVisibility(View.GONE);
                    emailInfoLayout.setVisibility(View.GONE);
                    iggidInfoLayout.setVisibility(View.GONE);
                    dynamicInfo.removeAllViews();
                    completeInfoTip.setVisibility(View.VISIBLE);


                    String emailContent = getActivity().getSharedPreferences("cache_info", Context.MODE_PRIVATE).getString("cache_email", null);
                    String iggidContent = getActivity().getSharedPreferences("cache_info", Context.MODE_PRIVATE).getString("cache_iggid", null);

                    // Without an access key, the email and id rows appear only when nothing is
                    // cached. A cached value is written into the hidden field, so submit still
                    // reads it from the view. With an access key both rows stay hidden and their
                    // text is left as it is.
                    if (TextUtils.isEmpty(IGGCRM.getIGGCRMDelegate().getAccesskey())) {
                        if (TextUtils.isEmpty(emailContent)) {
                            emailInfoLayout.setVisibility(View.VISIBLE);
                        } else {
                            emailInfoLayout.setVisibility(View.GONE);
                            email.setText(emailContent);
                        }
                        if (TextUtils.isEmpty(iggidContent)) {
                            iggidInfoLayout.setVisibility(View.VISIBLE);
                        } else {
                            iggidInfoLayout.setVisibility(View.GONE);
                            iggid.setText(iggidContent);
                        }

                    } else {
                        emailInfoLayout.setVisibility(View.GONE);
                        iggidInfoLayout.setVisibility(View.GONE);
                    }

                }
            });

            for (final FormItem tmpFormItem : formItems) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because the factory creates views. An item for
                        // which the factory returns null adds nothing to the form.
                        View formItemView = DynamicFormFactory.getInstance().getFormItemByData(getMenuFragmentActivity(), tmpFormItem);
                        if (null != formItemView) {
                            // Picture pickers share one listener, which records the tapped picker
                            // so the chooser's result goes back to that picker.
                            if (formItemView instanceof DynamicFormPicturePicker) {
                                ((PicturePickView) formItemView).setOnPicItemClickListener(onPicItemClickListener);
                            }

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Each field gets a 20 dp gap above it and takes the full width.
                            lp.topMargin = IGGDisplayUtils.dpToPx(20);
                            dynamicInfo.addView(formItemView, lp);
                        }
                    }
                });

            }
        }

    }

    private void preInit() {
        primaryFAQTypesData = new ArrayList<Category>();
        subFAQTypesData = new ArrayList<Category>();
        faqContents = new ArrayList<IGGGeneralAdapter.IGGGeneralAdapterData>();
        // The tapped picker is stored before the chooser opens, because onActivityResult has no
        // other way to know which picker to fill.
        onPicItemClickListener = new PicturePickView.OnPicItemClickListener() {
            @Override
            public void onPicItemClick(View view) {
                currentPicturePickView = (PicturePickView) view;
                selectPicFromLocal();

            }
        };
    }

    /**
     * Binds the views and adapters. The FAQ section and the completion tip start hidden, because
     * they only make sense once a sub-category's info has loaded.
     */
    private void initView(View root) {
        initFaqType(root);


        faqContentLine = root.findViewById(R.id.v_select_problem);
        faqContentTip = (TextView) root.findViewById(R.id.tv_problem_ifhelp_tip);
        faqContentsView = (ListViewInScrollView) root.findViewById(R.id.lvisv_faq_content);
        seeMore = (TextView) root.findViewById(R.id.tv_faq_content_more);


        emailInfoLayout = (LinearLayout) root.findViewById(R.id.ll_email);
        email = (BottomLineEditText) root.findViewById(R.id.et_email);
        iggidInfoLayout = (LinearLayout) root.findViewById(R.id.ll_iggid);
        iggid = (BottomLineEditText) root.findViewById(R.id.et_iggid);
        dynamicInfo = (LinearLayout) root.findViewById(R.id.ll_dynamic_info);
        completeInfoTip = (TextView) root.findViewById(R.id.tv_complete_info);
        submit = (Button) root.findViewById(R.id.bt_submit);


        seeMore.setOnClickListener(this);

        faqContentsAdapter = new IGGSimpleGeneralAdapter(getMenuFragmentActivity(), faqContents, false);
        faqContentsView.setAdapter(faqContentsAdapter);
        faqContentsView.setOnItemClickListener(this);

        hideFAQContent();
        completeInfoTip.setVisibility(View.GONE);
        submit.setOnClickListener(this);
    }

    private void initFaqType(View root) {
        faqPrimaryType = (Spinner) root.findViewById(R.id.s_faq_primary_type);
        loadFAQPrimaryTypeState = (LinearLayout) root.findViewById(R.id.ll_load_faq_primary_type);
        faqSubType = (Spinner) root.findViewById(R.id.s_faq_sub_type);
        loadFAQSubTypeState = (LinearLayout) root.findViewById(R.id.ll_load_faq_sub_type);

        // The primary list is not cleared here, so categories fetched earlier survive a new view.
        // The sub list is cleared, because it depends on a primary choice that a new view does not
        // yet have.
        primaryFAQTypesDataAdapter = new QuestionFormTypeAdapter(getMenuFragmentActivity(), primaryFAQTypesData, R.string.please_select_problem_type_tip);
        faqPrimaryType.setAdapter(primaryFAQTypesDataAdapter);
        subFAQTypesData.clear();
        subFAQTypesDataAdapter = new QuestionFormTypeAdapter(getMenuFragmentActivity(), subFAQTypesData, R.string.please_select_detail_problem_tip);
        faqSubType.setAdapter(subFAQTypesDataAdapter);
        // Listeners are attached after the adapters, so the spinners report selections only once
        // they have data behind them.
        faqPrimaryType.setOnItemSelectedListener(this);
        faqSubType.setOnItemSelectedListener(this);
    }

    private void setLoadFAQPrimaryTypeStateVisibility(int visibility) {
        loadFAQPrimaryTypeState.setVisibility(visibility);
    }

    private void setLoadFAQSubTypeStateVisibility(int visibility) {
        loadFAQSubTypeState.setVisibility(visibility);
    }

    private void setFAQPrimaryTypeVisibility(int visibility) {
        faqPrimaryType.setVisibility(visibility);
    }

    private void setFAQSubTypeVisibility(int visibility) {
        faqSubType.setVisibility(visibility);
    }

    /**
     * INVISIBLE keeps the spinners' space in the layout while only the primary loading row shows.
     */
    private void loadingFAQPrimaryTypeViewState() {
        setFAQPrimaryTypeVisibility(View.INVISIBLE);
        setFAQSubTypeVisibility(View.INVISIBLE);
        setLoadFAQPrimaryTypeStateVisibility(View.VISIBLE);
        setLoadFAQSubTypeStateVisibility(View.GONE);
    }

    /**
     * The sub spinner stays visible next to its loading row, so its previous items remain on
     * screen until the answer replaces them.
     */
    private void loadingFAQSubTypeViewState() {
        setFAQSubTypeVisibility(View.VISIBLE);
        setLoadFAQSubTypeStateVisibility(View.VISIBLE);
    }

    private void loadedFAQPrimaryTypeViewState() {
        setFAQPrimaryTypeVisibility(View.VISIBLE);
        setFAQSubTypeVisibility(View.VISIBLE);
        setLoadFAQPrimaryTypeStateVisibility(View.INVISIBLE);
        setLoadFAQSubTypeStateVisibility(View.GONE);
    }

    private void loadedFAQSubTypeViewState() {
        setFAQSubTypeVisibility(View.VISIBLE);
        setLoadFAQSubTypeStateVisibility(View.GONE);
    }

    /**
     * Used for both the category-info load and the ticket submit, and posted so it can be called
     * from network callbacks.
     */
    private void showCommitProgressDialog(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.showProgressDialog(TicketQuestionFormFragment.this, txt);
            }
        });
    }

    private void dismissCommitProgressDialog() {
        // The answer pops this form off the UI thread, so the form may be gone when this runs;
        // the dialog is the activity's.
        final IGGContainerActivity activity = (IGGContainerActivity) getMenuFragmentActivity();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgressDialog();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches selectPicFromLocal. Each chosen photo's original path is handed,
        // in order, to the picker that opened the chooser.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    for (PhotoModel photo : photos) {
                        currentPicturePickView.setPic(photo.getOriginalPath());
                    }
                }
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Clears the activity's pop-twice flag each time this form comes to the front.
        this.getMenuFragmentActivity().setPopTwice(false);
    }

    @Override
    public String onCreateTitleContent() {
        return this.getResources().getString(R.string.link_us_desc);
    }

    @Override
    public View onCreateMenu() {
        return null;
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick");
        int viewId = v.getId();
        // Submit sends whatever category info loaded last; submit() itself checks that a
        // sub-category is chosen.
        if (viewId == R.id.bt_submit) {
            submit(currentCategoryInfo);
        }

        // 点击查看更多faqs
        if (v.getId() == R.id.tv_faq_content_more) {
            helper.gotoRelatedFaqFragment(this, relatedFAQs);
        }

    }


    /**
     * Checks first, then hands the slow part to an AsyncTask. Position 0 of the sub spinner means
     * no sub-category, which only shows a toast. Without an access key and without a cached email,
     * the typed email must pass checkEmail and is cached before sending; a cached email skips the
     * check. The IGG id is cached unchecked, even when empty.
     */
    private void submit(final CategoryInfo categoryInfo) {
        // 检查问题类型
        if (faqSubType.getSelectedItemPosition() == 0) {
            IGGToast.sharedInstance(getMenuFragmentActivity()).show(R.string.unusual_tip);
        } else {
            //check the email
            String emailContentCache = getActivity().getSharedPreferences("cache_info", Context.MODE_PRIVATE).getString("cache_email", null);
            if (TextUtils.isEmpty(IGGCRM.getIGGCRMDelegate().getAccesskey()) && TextUtils.isEmpty(emailContentCache)) {
                String emailContent = email.getText().toString();
                if (!IGGStringUtils.checkEmail(emailContent)) {
                    IGGToast.sharedInstance(getMenuFragmentActivity())
                            .show(getString(R.string.email_format_error, getString(R.string.crm_email_hint)));
                    return;
                }

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cache_info", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("cache_email", emailContent).commit();

            }

            String iggIdContentCache = getActivity().getSharedPreferences("cache_info", Context.MODE_PRIVATE).getString("cache_iggid", null);

            if (TextUtils.isEmpty(IGGCRM.getIGGCRMDelegate().getAccesskey()) && TextUtils.isEmpty(iggIdContentCache)) {
                String iggIdContent = iggid.getText().toString();
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cache_info", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("cache_iggid", iggIdContent).commit();
            }
            // 提交时关闭键盘
            helper.hideSoftInputFromWindow(this);

            AsyncTask<Void, Integer, Void> submitTask = new AsyncTask<Void, Integer, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    if (categoryInfo != null) {
                        final CommitTicketParam commitTicketParam = new CommitTicketParam();
                        // Spinner position minus one gives the chosen sub-category in
                        // subFAQTypesData, which is non-zero here because submit returned earlier
                        // on position 0.
                        commitTicketParam.setCategoryId(subFAQTypesData.get(faqSubType.getSelectedItemPosition() - 1).getId());
                        commitTicketParam.setServerId(helper.getServerId(TicketQuestionFormFragment.this));
                        commitTicketParam.setVipLevel(helper.getVipType(TicketQuestionFormFragment.this));
                        commitTicketParam.setEmail(email.getText().toString());
                        commitTicketParam.setIggId(iggid.getText().toString());

                        // Device details are sent as one JSON string in the device-info parameter.
                        JsonObject deviceInfo = new JsonObject();
                        deviceInfo.addProperty("dev_model", IGGDeviceUtils.getDeviceModel());
                        deviceInfo.addProperty("dev_os_version", IGGDeviceUtils.getOSVersion());
                        deviceInfo.addProperty("dev_network_type", IGGDeviceUtils.getNetWorkType(getMenuFragmentActivity()));
                        deviceInfo.addProperty("dev_sim_operator_type", IGGDeviceUtils.getSimOperatorName(getMenuFragmentActivity()));
                        deviceInfo.addProperty("dev_language", IGGDeviceUtils.getLanguage());
                        deviceInfo.addProperty("storage_size", IGGDeviceUtils.getStorageSize());
                        deviceInfo.addProperty("battery_percent", IGGDeviceUtils.getBatteryPercent(getMenuFragmentActivity()));
                        deviceInfo.addProperty("available_storage_size", IGGDeviceUtils.getAvailableStorageSize());
                        deviceInfo.addProperty("local", IGGDeviceUtils.getLocalName());
                        deviceInfo.addProperty("display", IGGDeviceUtils.getDeviceDisplayInfo(getMenuFragmentActivity()));
                        deviceInfo.addProperty("mac", IGGDeviceUtils.getMacAddress(getMenuFragmentActivity()));


                        IGGLogUtils.printInfo("device info:" + deviceInfo.toString());
                        commitTicketParam.setDeviceInfo(deviceInfo.toString());


                        // Game and character details from the delegate are sent as a second JSON
                        // string.
                        JsonObject gameInfo = new JsonObject();
                        gameInfo.addProperty("game_version_code", IGGDeviceUtils.getAppVersionCode(getMenuFragmentActivity()));
                        gameInfo.addProperty("game_target_version_code", IGGDeviceUtils.getTargetSdkVersion(getMenuFragmentActivity()));
                        gameInfo.addProperty("game_version_name", IGGDeviceUtils.getAppVersionName(getMenuFragmentActivity()));
                        gameInfo.addProperty("game_gcm_version", IGGDeviceUtils.getGMSVersion(getMenuFragmentActivity()));

                        gameInfo.addProperty("game_custom_info", IGGCRM.getIGGCRMDelegate().getGameCustomInfo());
                        gameInfo.addProperty("iggId", IGGCRM.getIGGCRMDelegate().getIGGId());
                        gameInfo.addProperty("gameId", IGGCRM.getIGGCRMDelegate().getGameId());
                        gameInfo.addProperty("serverId", IGGCRM.getIGGCRMDelegate().getServerId());
                        gameInfo.addProperty("characterName", IGGCRM.getIGGCRMDelegate().getCharName());
                        gameInfo.addProperty("characterLevel", IGGCRM.getIGGCRMDelegate().getCharLevel());
                        commitTicketParam.setGameInfo(gameInfo.toString());

                        // The pair's first value reports whether the dynamic fields are valid. On
                        // failure the second is a message string; on success it is a map holding
                        // "maxsize", "extra_parmas" and "files" entries, which the casts below
                        // rely on.
                        final Pair<Boolean, ?> result = DynamicFormHelper.formatDynamicFormDataToCustomBody(dynamicInfo, categoryInfo.getFormFields());
                        if (!result.first) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IGGToast.sharedInstance(getMenuFragmentActivity()).show((String) result.second);
                                }
                            });
                            // When the category has no form fields at all, the ticket is still
                            // sent with no extras or files and the default image size limit.
                            if (categoryInfo.getFormFields() == null) {
                                commitTicketWithCustomBody(commitTicketParam, null, null, IGGImageUtils.MAX_SIZE);
                            }
                        } else {
                            IGGLogUtils.printInfo("commit data:" + result.second);
                            int maxSize = IGGImageUtils.MAX_SIZE;
                            try {
                                // A value that is not a number keeps IGGImageUtils.MAX_SIZE.
                                // Example: "2048" gives a limit of 2048, while "abc" keeps the
                                // default.
                                maxSize = Integer.parseInt((String) ((Map) ((Map) result.second).get("maxsize")).get("maxsize"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // An email entered in the dynamic form wins over the fixed email
                            // field; an empty one falls back to the field's text.
                            String email = (String) ((Map) ((Map) result.second).get("extra_parmas")).get("email");
                            if (TextUtils.isEmpty(email)) {
                                email = commitTicketParam.getEmail();
                            }
                            commitTicketParam.setEmail(email);
                            commitTicketWithCustomBody(commitTicketParam, (Map<String, String>) ((Map) result.second).get("extra_parmas"), (Map<String, String>) ((Map) result.second).get("files"), maxSize);

                        }
                    }
                    return null;
                }
            };
            submitTask.execute((Void) null);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

        // Position 0 of the primary spinner is its hint row, so the sub list is emptied instead of
        // fetched.
        if (parent == faqPrimaryType) {
            if (position > 0) {
                getSubCategorys(primaryFAQTypesData.get(position - 1).getId(), new Runnable() {
                    @Override
                    public void run() {
                        // An answer that comes after the form was left changes nothing.
                        if (getActivity() == null) {
                            return;
                        }
                        loadedFAQSubTypeViewState();
                        subFAQTypesDataAdapter.notifyDataSetChanged();

                        // The listener is removed while the position is set from code, so that
                        // selection does not reach showForm through onItemSelected. showForm is
                        // called directly instead, and the listener comes back 500 ms later.
                        faqSubType.setOnItemSelectedListener(null);
                        faqSubType.setSelection(IGGConfigure.sharedInstance().getSubSelcetPos());
                        if (subFAQTypesData.size() > 0) {
                            // With an empty sub list there is nothing to load. A stored position
                            // of 0 makes showForm clear the dynamic area.
                            showForm(IGGConfigure.sharedInstance().getSubSelcetPos());
                        }

                        faqSubType.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                faqSubType.setOnItemSelectedListener(TicketQuestionFormFragment.this);
                            }
                        }, 500);

                    }
                });
            } else {
                // Emptying the list and going back to the hint also clears any form built for the
                // previous sub-category, through onItemSelected and showForm(0).
                subFAQTypesData.clear();
                subFAQTypesDataAdapter.notifyDataSetChanged();
                faqSubType.setSelection(0);
            }

        } else if (parent == faqSubType) {  // secondary type changed
            showForm(position);
        }

    }

    /**
     * Every call bumps formLoad, whether it loads or clears, so answers still pending from an
     * earlier choice are dropped. Example: choosing sub 2 (load 1) and then sub 3 (load 2) means
     * the answer for load 1 only dismisses the dialog. Position 0 clears the form right away.
     */
    private synchronized void showForm(int position) {
        //clear related faqs
        resetRelatedFAQList();
        formLoad++;

        if (position > 0) {
            showCommitProgressDialog(getString(R.string.more));
            getCategoryInfo(subFAQTypesData.get(position - 1).getId(), formLoad);
        } else {
            completeInfoTip.setVisibility(View.GONE);
            emailInfoLayout.setVisibility(View.GONE);
            iggidInfoLayout.setVisibility(View.GONE);
            dynamicInfo.removeAllViews();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The clicked position indexes faqContents directly, and go_back asks the FAQ screen to return
     * here.
     */
    private void gotoFAQContent(AdapterView<?> parent, int position) {
        Bundle bundle = new Bundle();
        FAQInfo faqInfo = (FAQInfo) faqContents.get(position);
        bundle.putSerializable("faq_info", faqInfo);
        bundle.putBoolean("go_back", true);
        helper.gotoFAQContentFragment(this, bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gotoFAQContent(parent, position);
    }


    private void getPrimaryCategorys(final Runnable finishTask) {
        loadingFAQPrimaryTypeViewState();
        // Passes INVALID_PARENT_ID where getSubCategorys passes a parent id. On failure the previous
        // list is kept, and finishTask still runs so the loading state ends.
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestCategories(TicketRequestService.INVALID_PARENT_ID, null, new CategoriesCallback() {
            @Override
            public void onResponse(ArrayList<Category> faqCategories) {
                // The list is replaced as a whole; a null answer leaves it empty.
                primaryFAQTypesData.clear();
                if (faqCategories != null) {
                    primaryFAQTypesData.addAll(faqCategories);
                }


                runOnUiThread(finishTask);
            }

            @Override
            public void onFailure(Exception exception) {
                runOnUiThread(finishTask);
            }
        });
    }

    /**
     * Same request as the primary load, with the chosen category's id as parent. On failure the
     * sub list is emptied, so the spinner offers only its hint.
     */
    private void getSubCategorys(int parentId, final Runnable finishTask) {
        loadingFAQSubTypeViewState();
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestCategories(parentId, null, new CategoriesCallback() {
            @Override
            public void onResponse(ArrayList<Category> faqCategories) {
                subFAQTypesData.clear();
                if (faqCategories != null) {
                    subFAQTypesData.addAll(faqCategories);


                }
                runOnUiThread(finishTask);
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                subFAQTypesData.clear();
                runOnUiThread(finishTask);
            }
        });
    }

    /**
     * An answer is used only if it is non-null and its load still equals formLoad. The dialog
     * opened by showForm is dismissed on every outcome.
     */
    private void getCategoryInfo(int categoryId, final int load) {
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().requestCategorieInfo(categoryId, new CategorieInfoCallback() {
            @Override
            public void onResponse(CategoryInfo categoryInfo) {
                if (categoryInfo != null && load == formLoad) {
                    TicketQuestionFormFragment.this.currentCategoryInfo = categoryInfo;
                    initRelatedFAQList(currentCategoryInfo, load);
                    buildDynamicInfolayout(currentCategoryInfo);
                }
                dismissCommitProgressDialog();
            }

            @Override
            public void onFailure(Exception exception) {
                dismissCommitProgressDialog();
            }
        });
    }


    @Deprecated
    private void commitTicket(CommitTicketParam param) {
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().commitTicket(param, new CommitTicketCallback() {
            @Override
            public void onResponse(ArrayList<CommitTicketRepose> commitTicketReposes, int resultCode) {
                if (commitTicketReposes == null || commitTicketReposes.size() <= 0) {
                    getMenuFragmentActivity().finish();
                    helper.finishOp(TicketQuestionFormFragment.this, R.string.finish_ticket_tip);
                }
                dismissCommitProgressDialog();
            }

            @Override
            public void onFailure(Exception exception) {
                dismissCommitProgressDialog();
            }
        });
    }

    /**
     * Shows a dialog, then sends the ticket with the dynamic form's extra params, files and image
     * size limit.
     */
    private void commitTicketWithCustomBody(CommitTicketParam param, Map<String, String> extraParams, Map<String, String> files, int maxSize) {
        showCommitProgressDialog(getString(R.string.commiting));
        IGGRequestServiceManager.sharedInstance().getTicketRequestService().commitTicketWithCustomBody(param, extraParams, files, maxSize, new CommitTicketCallback() {
            @Override
            public void onResponse(ArrayList<CommitTicketRepose> commitTicketReposes, int resultCode) {
                // Closed before anything else, so the dialog never stays open on either branch.
                dismissCommitProgressDialog();

                // MORE_UNCOMPLETED_TICKET only shows more_uncompleted_ticket and keeps this screen
                // open. Any other value counts as a submitted ticket.
                if (resultCode == ErrorCode.MORE_UNCOMPLETED_TICKET) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IGGToast.sharedInstance(getActivity()).show(R.string.more_uncompleted_ticket);
                        }
                    });

                } else {
                    AppEventUtil.commitNewTicketEvent();

                    // An auto-response from the first returned ticket opens a chat with that
                    // ticket's id. Otherwise way 2 pops back within the activity and other ways
                    // finish it; both show the finish tip.
                    if (commitTicketReposes != null && commitTicketReposes.size() > 0 && !TextUtils.isEmpty(commitTicketReposes.get(0).getAutoResponse())) {
                        helper.gotoFAQChat(TicketQuestionFormFragment.this, commitTicketReposes.get(0).getId(), commitTicketReposes.get(0).getAutoResponse());
                    } else if (helper.getGotoQuestionWay(TicketQuestionFormFragment.this) == Constant.IGGCRMGotoQuestionWayTypes.GOTO_QUESTION_WAY_2) {
                        getMenuFragmentActivity().popBackStack();
                        helper.finishOp(TicketQuestionFormFragment.this, R.string.finish_ticket_tip);
                    } else {
                        getMenuFragmentActivity().finish();
                        helper.finishOp(TicketQuestionFormFragment.this, R.string.finish_ticket_tip);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // A failed send keeps the form open with its input and shows only a network error
                // toast.
                dismissCommitProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IGGToast.sharedInstance(getMenuFragmentActivity()).show(R.string.net_error);
                    }
                });
            }
        });
    }


    /**
     * Adds one FAQ row if it belongs to the current load. finishTask runs on success and on
     * failure, so the adapter is notified either way.
     */
    private void getFAQById(int faqId, final int load, final Runnable finishTask) {
        IGGRequestServiceManager.sharedInstance().getFAQRequestService().requestSearchFAQById(faqId, new FAQSearchByIdCallback() {
            @Override
            public void onResponse(final FAQInfo faqInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list changes on the UI thread, before its notify.
                        if (faqInfo != null && load == formLoad) {
                            faqContents.add(faqInfo);
                        }
                        finishTask.run();
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                runOnUiThread(finishTask);
            }
        });
    }


}
