/*
 * Wraps the FAQ endpoints of the CRM server: evaluating a question, fetching one question by ID,
 * keyword search, a from/amount slice of a category's questions, and category lookup. Each method
 * sends its request through the shared IGGCRMRequestService instance under the v1 prefix with the
 * base class's dynamic common headers; the evaluation is a POST and the rest are GETs. The four
 * read requests parse the reply first as their expected payload and, on a JSON syntax error, as a
 * string-list result; in that case the list goes to getResultDataContent and the caller receives
 * null. The evaluation reply is parsed only as a string list. Any IOException raised while
 * building or sending a request is printed and passed to the callback's onFailure.
 */
package com.syvitia.crm.model.faq.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.model.IGGCRMRequestService;
import com.syvitia.crm.model.IGGHttpCallback;
import com.syvitia.crm.model.IGGModuleBaseRequest;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQKeywordSearchResult;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.response.CommitEvaluationCallback;
import com.syvitia.crm.model.faq.response.FAQCategoriesCallback;
import com.syvitia.crm.model.faq.response.FAQListCallback;
import com.syvitia.crm.model.faq.response.FAQSearchByIdCallback;
import com.syvitia.crm.model.faq.response.FAQSearchCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *  FAQ 模块 网络请求服务
 *
 */

public class FAQRequestService extends IGGModuleBaseRequest {
    //root FAQ 分类ID
    public static final int INVALID_PARENT_ID = -1;

    /**
     * The category ID is formatted into %d, while from and amount travel as request parameters,
     * not in the path.
     */
    private static final String API_FAQ = "/faq/category/%d/questions";
    private static final String API_FAQ_FROM_PARAM = "from";
    private static final String API_FAQ_AMOUNT_PARAM = "amount";

    /**
     * Categories come from one fixed path; parent_id is added only when the caller's parent ID is
     * not INVALID_PARENT_ID.
     */
    private static final String API_FAQ_CATEGORIES = "/faq/categories";
    private static final String API_FAQ_CATEGORIES_PARENT_ID_PARAM = "parent_id";

    private static final String API_FAQ_SEARCH = "/faq/questions";
    private static final String API_FAQ_SEARCH_KEYWORDS_PARAM = "keywords";

    private static final String API_FAQ_SEARCH_BY_ID = "/faq/question/%d";

    private static final String API_FAQ_SEARCH_QUESTION_IDS_PARAM = "question_ids";


    /**
     * %d takes the question ID. Type and values are posted as request parameters, with values
     * holding a JSON object under the content key.
     */
    private static final String API_FAQ_EVALUATION = "/faq/question/%d/reply";

    private static final String API_FAQ_EVALUATION_TYPE_PARAM = "type";
    private static final String API_FAQ_EVALUATION_VALUES_PARAM = "values";
    private static final String API_FAQ_EVALUATION_VALUES_PARAM_JSON_CONTENT_KEY = "content";

    /**
     * Desc: 提交对常见问题 评价内容
     * @param commitEvaluationCallback: 数据响应回调
     * @param faqID: 常见问题 ID
     * @param evaluationType: 评价类型
     * @param evaluationContent: 评价内容
     */
    public void commitEvaluationByQuestionId(final int faqID, final String evaluationType, String evaluationContent, final CommitEvaluationCallback  commitEvaluationCallback){

        // A null type or content returns at once without calling either callback method, so the
        // caller hears nothing back.
        if (evaluationType == null || evaluationContent == null){
            return;
        }

        try {
            Map<String, String> requestParam = new HashMap<>();
            requestParam.put(API_FAQ_EVALUATION_TYPE_PARAM, evaluationType);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(API_FAQ_EVALUATION_VALUES_PARAM_JSON_CONTENT_KEY, evaluationContent);
            // The JSON object is sent as a string inside the flat map: content Helpful becomes
            // values={"content":"Helpful"}.
            requestParam.put(API_FAQ_EVALUATION_VALUES_PARAM, jsonObject.toString());

            // Locale.ENGLISH keeps the formatted digits ASCII whatever the default locale is;
            // faqID 42 gives /faq/question/42/reply.
            final String api = String.format(Locale.ENGLISH, API_FAQ_EVALUATION, faqID);
            IGGCRMRequestService.getInstance().postRequestByURLConnection("/v1", api, getDynamicCommonHeadParam(), requestParam, new IGGHttpCallback() {
                @Override
                public void onResponse(String result) {
                    ResultData<ArrayList<String>>  resultData = null;
                    Gson gson = new Gson();
                    try {
                        // The anonymous TypeToken subclass keeps the full generic type, which a
                        // plain class literal would lose to erasure. A syntax error leaves
                        // resultData null.
                        resultData = gson.fromJson(result, new TypeToken<ResultData<ArrayList<String>>>(){}.getType());
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                    }
                    // Whatever getResultDataContent yields, including for a null resultData after
                    // a failed parse, goes straight to the caller's onResponse.
                    ArrayList<String> evaluationContent = getResultDataContent(resultData);
                    commitEvaluationCallback.onResponse(evaluationContent);
                }

                @Override
                public void onFailure(Exception exception) {
                    commitEvaluationCallback.onFailure(exception);
                }
            });

        } catch (IOException e) {
            // On an IOException onFailure gets it; the other FAQ requests behave the same way.
            e.printStackTrace();
            commitEvaluationCallback.onFailure(e);
        }
    }

    /**
     * Desc: 根据Question ID 查询指定FAQ
     * @param faqID: 常见问题 ID
     * @param faqSearchByIdCallback: 数据响应回调
     */
    public void requestSearchFAQById(final int faqID, final FAQSearchByIdCallback faqSearchByIdCallback){
        try {

            String api = String.format(Locale.ENGLISH, API_FAQ_SEARCH_BY_ID, faqID);
            // This is a plain GET: the question ID is in the path and null is passed in place of a
            // parameter map.
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", api, getDynamicCommonHeadParam(), null, new IGGHttpCallback() {
                @Override
                public void onResponse(String result) {
                    ResultData<FAQInfo> faqInfo = null;
                    ResultData<ArrayList<String>>  resultData =  null;

                    Gson gson = new Gson();

                    try {
                        // The reply is read as an FAQInfo payload first; only a JSON syntax error
                        // leads to the second try as a string list.
                        faqInfo = gson.fromJson(result, new TypeToken<ResultData<FAQInfo>>(){}.getType());
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                        try {
                            resultData = gson.fromJson(result, new TypeToken<ResultData<ArrayList<String>>>(){}.getType());
                        }catch (JsonSyntaxException e2){
                            e2.printStackTrace();
                        }
                    }
                    FAQInfo content = null;
                    // Example: the first parse throws and the second succeeds, so resultData is
                    // set, its list goes to getResultDataContent with the return dropped, and the
                    // caller gets null. If both throw, resultData stays null and the null faqInfo
                    // is passed on instead.
                    if (resultData == null) {
                        content = getResultDataContent(faqInfo);
                    }else {
                        getResultDataContent(resultData);
                    }

                    // onResponse runs for every reply the transport delivers, parsed or not.
                    // onFailure is reached only through the transport's failure or the IOException
                    // handler.
                    faqSearchByIdCallback.onResponse(content);
                }

                @Override
                public void onFailure(Exception exception) {
                    faqSearchByIdCallback.onFailure(exception);

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            faqSearchByIdCallback.onFailure(e);
        }

    }
    /**
     * Desc: 搜寻 FAQ
     * @param keywords: 搜寻关键字，发送前进行 Url 编码
     * @param requestSearchFAQCallback: FAQ 搜寻结果，数据响应回调
     */
    public void requestSearchFAQByKeywords(String keywords, final FAQSearchCallback requestSearchFAQCallback ){
        try {
            Map<String, String> requestParam = new HashMap<>();
            //url encode
            keywords = URLEncoder.encode(keywords, "UTF-8");
            requestParam.put(API_FAQ_SEARCH_KEYWORDS_PARAM, keywords);
            // Sent as a GET with keywords as its only parameter.
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", API_FAQ_SEARCH, getDynamicCommonHeadParam(), requestParam, new IGGHttpCallback() {
                @Override
                public void onResponse(String result) {
                    ResultData<FAQKeywordSearchResult> faqKeyworldSearchResults = null;
                    ResultData<ArrayList<String>>  resultData =  null;
                    Gson gson = new Gson();
                    try {
                        // Same two-step parse as the by-ID lookup, with FAQKeywordSearchResult as
                        // the expected payload.
                        faqKeyworldSearchResults = gson.fromJson(result, new TypeToken<ResultData<FAQKeywordSearchResult>>(){}.getType());
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                        try {
                            resultData = gson.fromJson(result, new TypeToken<ResultData<ArrayList<String>>>(){}.getType());
                        }catch (JsonSyntaxException e2){
                            e2.printStackTrace();
                        }
                    }
                    FAQKeywordSearchResult content = null;
                    // A non-null resultData means the reply parsed only as a string list, so
                    // content stays null for the caller.
                    if (resultData == null) {
                        content = getResultDataContent(faqKeyworldSearchResults);
                    }else {
                        getResultDataContent(resultData);
                    }

                    requestSearchFAQCallback.onResponse(content);
                }

                @Override
                public void onFailure(Exception exception) {
                    requestSearchFAQCallback.onFailure(exception);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            requestSearchFAQCallback.onFailure(e);
        }
    }

    /**
     * Desc: 获取FAQ 列表
     * @param from: 参数值为 FAQ 列表序号
     * @param amount: 参数指明本次响应结果中包含的 FAQ 条目数
     * @param categoryID: 指定FAQ种类
     * @param faqListCallback: FAQ 查询结果，数据响应回调
     */
    public void requestFAQListByCategoriesId(int from, int amount, int categoryID, final FAQListCallback faqListCallback){
        try {
            Map<String, String> requestParam = new HashMap<>();
            // Both values are sent as decimal strings with no range check here; from 0 and amount
            // 20 give from=0 and amount=20.
            requestParam.put(API_FAQ_FROM_PARAM, String.valueOf(from));
            requestParam.put(API_FAQ_AMOUNT_PARAM, String.valueOf(amount));

            // Example: categoryID 7 yields /faq/category/7/questions.
            String api = String.format(Locale.ENGLISH, API_FAQ, categoryID);
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", api, getDynamicCommonHeadParam(), requestParam, new IGGHttpCallback() {
                @Override
                public void onResponse(String result) {
                    ResultData<ArrayList<FAQInfo>> faqInfos = null;
                    ResultData<ArrayList<String>>  resultData =  null;

                    Gson gson = new Gson();
                    try {
                        // The expected payload is a list of FAQInfo; a syntax error falls back to
                        // the string-list parse below.
                        faqInfos = gson.fromJson(result, new TypeToken<ResultData<ArrayList<FAQInfo>>>(){}.getType());
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                        try {
                            resultData = gson.fromJson(result, new TypeToken<ResultData<ArrayList<String>>>(){}.getType());
                        }catch (JsonSyntaxException e2){
                            e2.printStackTrace();
                        }
                    }
                    ArrayList<FAQInfo> content = null;
                    if (resultData == null) {
                        // Reached when the second parse was not needed or also failed; in the
                        // latter case faqInfos is null too.
                        content = getResultDataContent(faqInfos);
                    }else {
                        getResultDataContent(resultData);
                    }

                    faqListCallback.onResponse(content);
                }

                @Override
                public void onFailure(Exception exception) {
                    faqListCallback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            faqListCallback.onFailure(e);
        }
    }

    /**
     * Desc: 按条件查询常见问题分类
     * @param parentID:父FAQ分类ID
     * @param faqCategoriesCallback: FAQ 分类查询结果
     */
    public void requestFAQCategories(final int parentID, final FAQCategoriesCallback faqCategoriesCallback){
        try {
            Map<String, String> requestParam = null;
            // For INVALID_PARENT_ID (-1), requestParam stays null and no parent_id is sent;
            // parentID 5 sends parent_id=5.
            if (parentID != INVALID_PARENT_ID) {
                requestParam = new HashMap<>();
                requestParam.put(API_FAQ_CATEGORIES_PARENT_ID_PARAM, String.valueOf(parentID));
            }

            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", API_FAQ_CATEGORIES, getDynamicCommonHeadParam(), requestParam, new IGGHttpCallback() {
                @Override
                public void onResponse(String result) {
                    ResultData<ArrayList<FAQType>> faqTypes = null;
                    ResultData<ArrayList<String>>  resultData =  null;

                    Gson gson = new Gson();
                    try {
                        // The expected payload is a list of FAQType, with the same string-list
                        // fallback on a syntax error.
                        faqTypes = gson.fromJson(result, new TypeToken<ResultData<ArrayList<FAQType>>>(){}.getType());
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                        try {
                            resultData = gson.fromJson(result, new TypeToken<ResultData<ArrayList<String>>>(){}.getType());
                        }catch (JsonSyntaxException e2){
                            e2.printStackTrace();
                        }
                    }
                    ArrayList<FAQType> content = null;
                    if (resultData == null) {
                        content = getResultDataContent(faqTypes);
                    }else {
                        getResultDataContent(resultData);
                    }
                    // Content is null whenever the reply only parsed as a string list.
                    faqCategoriesCallback.onResponse(content);
                }

                @Override
                public void onFailure(Exception exception) {
                    faqCategoriesCallback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            faqCategoriesCallback.onFailure(e);
        }
    }
}
