/*
 * Wraps the support-ticket and payment HTTP endpoints as callback-style methods. Each public
 * method builds a parameter map, and a path through String.format where needed, then hands it with
 * the dynamic common headers to the CRM or pay request singleton. The asynchronous string reply is
 * turned into typed beans with Gson before the method's own callback is called. Most CRM replies
 * are parsed in two attempts: first as a ResultData envelope around the expected bean, then, if
 * Gson rejects that shape, as an envelope around a list of strings. An IOException thrown while
 * starting a request and a failure reported later by the request service both end in
 * callback.onFailure. The class adds no instance state, and each response handler creates its own
 * Gson.
 */
package com.syvitia.crm.model.ticket.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.IGGCRMRequestService;
import com.syvitia.crm.model.IGGHttpCallback;
import com.syvitia.crm.model.IGGModuleBaseRequest;
import com.syvitia.crm.model.IGGPayRequestService;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.ticket.bean.Category;
import com.syvitia.crm.model.ticket.bean.CategoryInfo;
import com.syvitia.crm.model.ticket.bean.CommitTicketParam;
import com.syvitia.crm.model.ticket.bean.CommitTicketRepose;
import com.syvitia.crm.model.ticket.bean.PayItem;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.model.ticket.bean.ReplyId;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.bean.TicketChatContent;
import com.syvitia.crm.model.ticket.bean.TicketDetail;
import com.syvitia.crm.model.ticket.bean.TicketEvaluation;
import com.syvitia.crm.model.ticket.response.CategorieInfoCallback;
import com.syvitia.crm.model.ticket.response.CategoriesCallback;
import com.syvitia.crm.model.ticket.response.CommitReplyCallback;
import com.syvitia.crm.model.ticket.response.CommitTicketCallback;
import com.syvitia.crm.model.ticket.response.PayItemCallback;
import com.syvitia.crm.model.ticket.response.RepaymentCallback;
import com.syvitia.crm.model.ticket.response.TicketBriefCallback;
import com.syvitia.crm.model.ticket.response.TicketChatContentCallback;
import com.syvitia.crm.model.ticket.response.TicketDetailCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 工单请求API
 */
public class TicketRequestService extends IGGModuleBaseRequest {

    //获取工单分类列表
    private static final String API_CATEGORIES = "/support/categories";
    /**
     * Optional query keys for the category list; requestCategories adds each only when its
     * argument carries a value, so a request may send neither, one or both.
     */
    private static final String API_CATEGORIES_PARENT_ID_PARAM = "parent_id";
    private static final String API_CATEGORIES_FILTER_PARAM = "filter";

    //获取单个分类信息
    private static final String API_CATEGORIE_INFO = "/support/category/%d";

    //获取默认分类
    private static final String API_CATEGORY_DEFAULT = "/support/category/default";
    private static final String API_CATEGORY_DEFAULT_KEY_PARAM = "Key";

    //创建工单
    private static final String API_COMMIT_TICKET = "/support/ticket/new";
    /**
     * Keys of the new-ticket body. Category, server and VIP level go out in both commit methods,
     * while form_data is set only by commitTicket and email, iggid and game_info only by
     * commitTicketWithCustomBody.
     */
    private static final String API_COMMIT_TICKET_CATEGORY_ID_PARAM = "category_id";
    private static final String API_COMMIT_TICKET_SERVER_ID_PARAM = "server_id";
    private static final String API_COMMIT_TICKET_VIP_LEVEL_PARAM = "vip_level";
    private static final String API_COMMIT_TICKET_DEVICE_INFO_PARAM = "device_info";
    /**
     * Public, unlike its neighbours, so other classes can name this field;
     * commitTicketWithCustomBody never sets it itself, so there it can arrive only through
     * extraParams.
     */
    public static final String API_COMMIT_TICKET_FORM_DATA_PARAM = "form_data";
    private static final String API_COMMIT_TICKET_EMAIL_PARAM = "email";
    private static final String API_COMMIT_TICKET_IGGID_PARAM = "iggid";
    private static final String API_COMMIT_TICKET_GAME_INFO_PARAM = "game_info";

    //获取工单详情
    private static final String API_TICKET_DETAIL = "/support/ticket/%s";
    /**
     * The only query field of the detail request; the ticket id itself travels in the path.
     */
    private static final String API_TICKET_DETAIL_AMOUNT_PARAM = "amount";

    //获取上次未完成的工单
    private static final String API_LAST_UNCOMPLETED_TICKET = "/support/ticket/last";

    //获取工单列表
    private static final String API_TICKET_BRIEF_LIST = "/support/tickets";
    /**
     * Paging keys for the ticket list: from and amount are always sent as decimal text and sort
     * through String.valueOf, while email and filter are sent only when non-empty.
     */
    private static final String API_TICKET_BRIEF_FROM_PARAM = "from";
    private static final String API_TICKET_BRIEF_AMOUNT_PARAM = "amount";
    private static final String API_TICKET_BRIEF_SORT_PARAM = "sort";
    private static final String API_TICKET_BRIEF_EMAIL_PARAM = "email";
    private static final String API_TICKET_BRIEF_FILTER_PARAM = "filter";

    //获取工单聊天内容
    private static final String API_TICKET_CHAT_CONTENT = "/support/ticket/%s/context";
    /**
     * Chat-content query keys; all four are put into the map unconditionally, so null sort or type
     * arguments reach the request service as map entries.
     */
    private static final String API_TICKET_CHAT_CONTENT_FROM_PARAM = "from";
    private static final String API_TICKET_CHAT_CONTENT_AMOUNT_PARAM = "amount";
    private static final String API_TICKET_CHAT_CONTENT_SORT_PARAM = "sort";
    private static final String API_TICKET_CHAT_CONTENT_TYPE_PARAM = "type";

    //提交用户回复
    private static final String API_COMMIT_REPLY = "/support/ticket/%s/reply";
    /**
     * Reply body keys: type is a plain form field, and values carries a JSON object string built
     * around the content key.
     */
    private static final String API_COMMIT_REPLY_TYPE_PARAM = "type";
    private static final String API_COMMIT_REPLY_VALUES_PARAM = "values";
    /**
     * "image" serves twice in commitReplyWithCustomBody, as the multipart file part name and as
     * the text stored under content, giving {"content":"image"}.
     */
    private static final String API_COMMIT_REPLY_VALUES_PARAM_PIC_NAME_KEY = "image";
    private static final String API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY = "content";
    public static final String API_COMMIT_REPLY_EVALUATION_RESOLVED_KEY = "solution";
    public static final String API_COMMIT_REPLY_EVALUATION_SERVICE_KEY = "service";
    public static final String API_COMMIT_REPLY_EVALUATION_SUGGESTINFO_KEY = "suggestion";

    //支付相关
    private static final String API_PAY = "/api/get_money_by_card.php";
    private static final String API_PAY_G_ID_PARAM = "g_id";
    private static final String API_PAY_PRICE_PARAM = "price";
    private static final String API_PAY_CURR_PARAM = "curr";
    private static final String API_PAY_P_NAME_PARAM = "p_name";

    private static final String API_VERIFY_PAY = "/api/repayment_verify.php";
    private static final String API_VERIFY_PAY_RMID_PARAM = "rmid";

    /**
     * Sentinel for requestCategories: passing it leaves parent_id out of the query instead of
     * sending "-1".
     */
    public static final int INVALID_PARENT_ID = -1;

    public void requestVerifyPay(int rmid, final RepaymentCallback callback){
        // Asks the pay service to verify a repayment record by its id, then reports the parsed
        // RepaymentInfo together with the envelope's error code, or -1 when no code could be read.
        try {
            Map<String, String> param = new HashMap<>();
            // String concatenation gives the decimal text of the id, e.g. 42 becomes "42".
            param.put(API_VERIFY_PAY_RMID_PARAM, "" + rmid);
            IGGPayRequestService.getInstance().getRequestByURLConnection(API_VERIFY_PAY, null, param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<RepaymentInfo> result = null;
                    int resultCode = -1;
                    try {
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<RepaymentInfo>>() {
                        }.getType());
                        // An empty body parses to null, and the code then stays -1.
                        resultCode = result == null ? -1 : result.getError().getCode();
                    }catch(JsonSyntaxException e){
                        e.printStackTrace();
                        // When the data part does not fit RepaymentInfo, the body is parsed again
                        // with a String payload only to recover the error code; result stays null
                        // on this path.
                        try{
                            ResultData<String> resultString = gson.fromJson(crmResponse, new TypeToken<ResultData<String>>() {
                            }.getType());
                            resultCode = resultString.getError().getCode();
                        }catch(Exception ex){
                            ex.printStackTrace();
                            // Any failure of the second parse, including an exception thrown while
                            // reading the error object, sets the code back to -1.
                            resultCode = -1;
                        }

                    }
                    // result is null whenever the first parse threw or the body was empty, so the
                    // callback then gets whatever getResultDataContent yields for a null envelope,
                    // along with the code worked out above.
                    RepaymentInfo repaymentInfo = getResultDataContent(result);
                    callback.onResponse(repaymentInfo, resultCode);
                }

                @Override
                public void onFailure(Exception paramIOException) {
                    // Transport failures reported by the request service are passed straight to
                    // the caller.
                    callback.onFailure(paramIOException);
                }
            });
        }catch (IOException e){
            // An IOException thrown while starting the request goes through the same onFailure
            // path, so callers handle a single failure channel.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 请求支付列表
     * @param gameId 游戏ID
     * @param price 支付价格
     * @param curr 币种
     * @param callback 回调
     */
    public void requestPayList(String gameId, float price, String curr, final PayItemCallback callback){
        // Fetches payment items for a game, price and currency; unlike the CRM calls, the body is
        // read as a bare JSON array of PayItem, with no ResultData envelope.
        try{
            Map<String, String> param = new HashMap<>();
            param.put(API_PAY_G_ID_PARAM, gameId);
            // String.valueOf(float) gives Java's shortest float text, e.g. 4.99f becomes "4.99"
            // and 5f becomes "5.0".
            param.put(API_PAY_PRICE_PARAM, String.valueOf(price));
            param.put(API_PAY_CURR_PARAM, curr);
            // The platform name is fixed to "android" for every call.
            param.put(API_PAY_P_NAME_PARAM, "android");
            IGGPayRequestService.getInstance().getRequestByURLConnectionForPay(API_PAY, null, param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ArrayList<PayItem> payItems = null;
                    try{
                        // fromJson returns null for an empty body, and a body that is not a
                        // PayItem array throws and leaves payItems null; in both cases onResponse
                        // is called with null rather than onFailure.
                        payItems = gson.fromJson(crmResponse, new TypeToken<ArrayList<PayItem>>() { }.getType());
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                    }
                    callback.onResponse(payItems);
                }

                @Override
                public void onFailure(Exception paramIOException) {
                    callback.onFailure(paramIOException);
                }
            });
        }catch (IOException e){
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 提交带图片文件的工单回单
     *
     * @param ticketId 工单ID
     * @param type     内容类型
     * @param path     图片文件路径
     * @param maxSize  文件大小上限
     * @param callback 回调
     */
    public void commitReplyWithCustomBody(String ticketId, final String type, String path, int maxSize, final CommitReplyCallback callback) {
        // Uploads an image reply as a multipart request: form fields go in params, the file path
        // goes in files, and maxSize is handed to the request service with them.
        try {
            // If the ticket id, type or path is null or empty, nothing is sent and neither
            // callback method is called.
            if (!TextUtils.isEmpty(ticketId) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(path)) {
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> files = new HashMap<>();
                params.put(API_COMMIT_REPLY_TYPE_PARAM, type);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY, API_COMMIT_REPLY_VALUES_PARAM_PIC_NAME_KEY);
                params.put(API_COMMIT_REPLY_VALUES_PARAM, jsonObject.toString());
                files.put(API_COMMIT_REPLY_VALUES_PARAM_PIC_NAME_KEY, path);
                // The cast succeeds only if getDynamicCommonHeadParam returns a HashMap instance;
                // any other Map type would throw ClassCastException here.
                HashMap<String, String> head = (HashMap<String, String>) getDynamicCommonHeadParam();
                // The ticket id is inserted unchanged, e.g. "abc1" gives
                // "/support/ticket/abc1/reply".
                String api = String.format(Locale.ENGLISH, API_COMMIT_REPLY, ticketId);
                IGGCRMRequestService.getInstance().postRequestByURLConnection("/v1", api, head, params, files, maxSize, new IGGHttpCallback() {
                    @Override
                    public void onResponse(String crmResponse) {
                        Gson gson = new Gson();
                        // Text and image replies are expected to return a ReplyId payload; every
                        // other type is parsed as a list of strings and sent to the list overload
                        // of onResponse.
                        if ("image".equals(type) || "text".equals(type)) {
                            ResultData<ReplyId> result = null;
                            ResultData<ArrayList<String>> errorResult = null;
                            try {
                                // When the data part does not match ReplyId, for instance an array
                                // where an object is expected, Gson throws JsonSyntaxException and
                                // the body is tried again as a list-of-strings envelope.
                                result = gson.fromJson(crmResponse, new TypeToken<ResultData<ReplyId>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                try {
                                    errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                                    }.getType());
                                } catch (JsonSyntaxException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            ReplyId replyId = null;
                            // replyId is read from result only when the fallback envelope is null,
                            // that is, when the first parse succeeded or both parses failed; after
                            // a successful fallback the callback receives null and the return of
                            // getResultDataContent is not used.
                            if (errorResult == null) {
                                replyId = getResultDataContent(result);
                            } else {
                                getResultDataContent(errorResult);
                            }
                            callback.onResponse(replyId);
                        } else {
                            ResultData<ArrayList<String>> result = null;
                            try {
                                // A parse failure leaves result null, and it is handed to
                                // getResultDataContent as it is.
                                result = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            ArrayList<String> rpcResults = getResultDataContent(result);
                            callback.onResponse(rpcResults);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure(exception);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 提交工单回单
     * @param ticketId 工单ID
     * @param type 内容类型，如text/image/evaluation
     * @param values 内容 json字符串
     * @param callback 回调
     */
    public void commitReply(String ticketId, final String type, String values, final CommitReplyCallback callback) {
        // A null ticketId or type returns at once and calls neither callback method; empty strings
        // are not rejected here, unlike in commitReplyWithCustomBody.
        if(ticketId == null || type == null ){
            return;
        }
        try {
            Map<String, String> param = new HashMap<>();
            param.put(API_COMMIT_REPLY_TYPE_PARAM, type);
            if("evaluation".equals(type)){ //评价内容以json对象提交
                Gson gson = new Gson();
                // The evaluation text is mapped onto TicketEvaluation and serialised back, so only
                // keys that class maps survive the round trip; a malformed string throws
                // JsonSyntaxException out of commitReply, because only IOException is caught.
                TicketEvaluation ticketEvaluation = gson.fromJson(values, TicketEvaluation.class);
                JsonObject jsonObject = new JsonObject();
                // Here content holds a nested JSON object, {"content":{...}}, whereas the other
                // branch stores values as a JSON string.
                jsonObject.add(API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY, gson.toJsonTree(ticketEvaluation));
                param.put(API_COMMIT_REPLY_VALUES_PARAM, jsonObject.toString());
            }else{
                JsonObject jsonObject = new JsonObject();
                // addProperty escapes the text as a JSON string, e.g. values hi becomes
                // {"content":"hi"}; a values that is itself JSON is therefore sent as an escaped
                // string, not as a nested object.
                jsonObject.addProperty(API_COMMIT_REPLY_VALUES_PARAM_JSON_CONTENT_KEY, values);
                param.put(API_COMMIT_REPLY_VALUES_PARAM, jsonObject.toString());
            }
            String api = String.format(Locale.ENGLISH, API_COMMIT_REPLY, ticketId);
            // This overload takes no files or size limit, so the reply is sent as plain form
            // fields.
            IGGCRMRequestService.getInstance().postRequestByURLConnection("/v1", api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    // Same split as the multipart reply: ReplyId for text and image, a string list
                    // for evaluation and every other type.
                    if ("image".equals(type) || "text".equals(type)) {
                        ResultData<ReplyId> result = null;
                        ResultData<ArrayList<String>> errorResult = null;
                        try {
                            result = gson.fromJson(crmResponse, new TypeToken<ResultData<ReplyId>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            try {
                                errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                                }.getType());
                            } catch (JsonSyntaxException e2) {
                                e2.printStackTrace();
                            }
                        }
                        ReplyId replyId = null;
                        // As above, replyId comes from result only when no fallback envelope was
                        // parsed.
                        if (errorResult == null) {
                            replyId = getResultDataContent(result);
                        } else {
                            getResultDataContent(errorResult);
                        }
                        callback.onResponse(replyId);
                    } else {
                        ResultData<ArrayList<String>> result = null;
                        try {
                            result = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        ArrayList<String> rpcResults = getResultDataContent(result);
                        callback.onResponse(rpcResults);
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 新建工单
     * @param commitTicketParam 提交参数
     * @param extraParams 扩展参数
     * @param files 文件参数
     * @param maxSize 文件大小上限
     * @param callback 回调
     */
    public void commitTicketWithCustomBody(CommitTicketParam commitTicketParam, Map<String, String> extraParams, Map<String, String> files, int maxSize, final CommitTicketCallback callback) {
        // Creates a ticket as a multipart request carrying the fixed ticket fields, the caller's
        // extra fields and the files, then reports the created ticket list with a result code.
        try {
            HashMap<String, String> params = new HashMap<>();
            // Extra params are copied first, so any key that matches a fixed field below is
            // overwritten by the value from commitTicketParam.
            if (extraParams != null) {
                params.putAll(extraParams);
            }
            // commitTicketParam must be non-null, since its getters are called here and below
            // without any check; the category and server ids are logged before anything is sent.
            IGGLogUtils.printInfo("CategoryId:" + commitTicketParam.getCategoryId());
            IGGLogUtils.printInfo("ServerId:" + commitTicketParam.getServerId());
            // Category id and VIP level go through String.valueOf, so numeric values become
            // decimal text, e.g. 7 becomes "7".
            params.put(API_COMMIT_TICKET_CATEGORY_ID_PARAM, String.valueOf(commitTicketParam.getCategoryId()));
            params.put(API_COMMIT_TICKET_SERVER_ID_PARAM, commitTicketParam.getServerId());
            params.put(API_COMMIT_TICKET_VIP_LEVEL_PARAM, String.valueOf(commitTicketParam.getVipLevel()));
            params.put(API_COMMIT_TICKET_DEVICE_INFO_PARAM, commitTicketParam.getDeviceInfo());
            params.put(API_COMMIT_TICKET_GAME_INFO_PARAM, commitTicketParam.getGameInfo());
            params.put(API_COMMIT_TICKET_EMAIL_PARAM, commitTicketParam.getEmail());
            params.put(API_COMMIT_TICKET_IGGID_PARAM, commitTicketParam.getIggId());
            // Same HashMap cast requirement as in commitReplyWithCustomBody.
            HashMap<String, String> head = (HashMap<String, String>) getDynamicCommonHeadParam();
            // files maps part names to paths and maxSize travels with it; neither is checked here,
            // so a null files map is passed on unchanged.
            IGGCRMRequestService.getInstance().postRequestByURLConnection("/v1", API_COMMIT_TICKET, head, params, files, maxSize, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<CommitTicketRepose>> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        // The payload is expected as a list of CommitTicketRepose; a mismatched
                        // shape falls back to a list of strings, as in the other handlers.
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }
                    }

                    ArrayList<CommitTicketRepose> commitTicketInfos = null;
                    // Ticket infos are read from result only when no fallback envelope exists;
                    // after a successful fallback, null is passed with the fallback envelope's
                    // code.
                    if (errorResult == null) {
                        commitTicketInfos = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    // The code is read from whichever envelope parsed, result first; when both are
                    // null, as for an empty body or two failed parses, it stays -1.
                    int resultCode = -1;
                    if (result != null) {
                        resultCode = result.getError().getCode();
                    } else if (errorResult != null) {
                        resultCode = errorResult.getError().getCode();
                    }
                    callback.onResponse(commitTicketInfos, resultCode);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 新建工单
     * @param commitTicketParam 提交参数
     * @param callback 回调
     */
    public void commitTicket(CommitTicketParam commitTicketParam, final CommitTicketCallback callback){
        // Creates a ticket from plain form fields. Unlike the multipart variant, it sends
        // form_data but no email, iggid or game_info, and it takes no extra params or files.
        try {
            Map<String, String> param = new HashMap<>();
            param.put(API_COMMIT_TICKET_CATEGORY_ID_PARAM, String.valueOf(commitTicketParam.getCategoryId()));
            param.put(API_COMMIT_TICKET_SERVER_ID_PARAM, commitTicketParam.getServerId());
            param.put(API_COMMIT_TICKET_VIP_LEVEL_PARAM, String.valueOf(commitTicketParam.getVipLevel()));
            param.put(API_COMMIT_TICKET_FORM_DATA_PARAM, commitTicketParam.getFormData());
            param.put(API_COMMIT_TICKET_DEVICE_INFO_PARAM, commitTicketParam.getDeviceInfo());
            // The header map is passed on as returned, without the HashMap cast the multipart
            // calls need.
            IGGCRMRequestService.getInstance().postRequestByURLConnection("/v1", API_COMMIT_TICKET, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    // The code comes from whichever shape parsed, and stays -1 when neither did.
                    int errorCode = -1;
                    Gson gson = new Gson();
                    ResultData<ArrayList<CommitTicketRepose>> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<CommitTicketRepose>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }
                    }

                    ArrayList<CommitTicketRepose> commitTicketInfos = null;
                    if (errorResult == null) {
                        commitTicketInfos = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    if (result != null || errorResult != null) {
                        // result wins when both exist, but errorResult is assigned only inside the
                        // catch, so it is non-null only when result is null.
                        errorCode = (result != null ? result : errorResult).getError().getCode();
                    }
                    callback.onResponse(commitTicketInfos, errorCode);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 获取工单聊天内容
     * @param from 从哪一条开始
     * @param amount 获取量
     * @param replyType 类型
     * @param sort 排序方式
     * @param ticketId 工单id
     * @param callback 返回
     */
    public void requestTicketChatContent(int from, int amount, String replyType, String sort, String ticketId, final TicketChatContentCallback callback) {
        // Loads a window of a ticket's conversation: from and amount select the window, sort and
        // type are passed through unchanged, and the ticket id goes into the path.
        try {
            Map<String, String> param = new HashMap<>();
            // Numbers are sent as decimal text, e.g. from 20 and amount 10 become "20" and "10".
            param.put(API_TICKET_CHAT_CONTENT_AMOUNT_PARAM, String.valueOf(amount));
            param.put(API_TICKET_CHAT_CONTENT_FROM_PARAM, String.valueOf(from));
            param.put(API_TICKET_CHAT_CONTENT_SORT_PARAM, sort);
            param.put(API_TICKET_CHAT_CONTENT_TYPE_PARAM, replyType);
            // e.g. ticket id "t9" yields "/support/ticket/t9/context".
            String api = String.format(Locale.ENGLISH, API_TICKET_CHAT_CONTENT, ticketId);
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<TicketChatContent>> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<TicketChatContent>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }
                    }

                    ArrayList<TicketChatContent> ticketChatContents = null;
                    // Contents are read from result only when the fallback produced nothing; after
                    // a successful fallback, the callback receives null.
                    if (errorResult == null) {
                        ticketChatContents = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    callback.onResponse(ticketChatContents);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 查询上一次未完成的工单
     * @param callback 返回
     */
    public void requestLastUncompletedTicket(final TicketDetailCallback callback) {
        // Sends a GET to the last-ticket endpoint with headers only, since the parameter map is
        // null, and reports a TicketDetail payload.
        try {

            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", API_LAST_UNCOMPLETED_TICKET, getDynamicCommonHeadParam(), null, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<TicketDetail> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        // A payload that is not a TicketDetail object triggers the list-of-strings
                        // retry; unlike the commit methods, no error code is passed to this
                        // callback.
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<TicketDetail>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }
                    }

                    TicketDetail ticketDetail = null;
                    if (errorResult == null) {
                        // On a successful fallback this line is skipped and ticketDetail stays
                        // null.
                        ticketDetail = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    callback.onResponse(ticketDetail);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 获取工单详情
     * @param amount 获取量
     * @param ticketId 工单ID
     * @param callback 返回
     */
    public void requestTicketDetail(int amount, String ticketId, final TicketDetailCallback callback) {
        // Fetches one ticket's detail, with amount as the only query field and the ticket id in
        // the path.
        try {

            Map<String, String> param = new HashMap<>();
            param.put(API_TICKET_DETAIL_AMOUNT_PARAM, String.valueOf(amount));
            // e.g. id "t9" gives "/support/ticket/t9".
            String api = String.format(Locale.ENGLISH, API_TICKET_DETAIL, ticketId);
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", api, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<TicketDetail> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<TicketDetail>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }
                    }

                    TicketDetail ticketDetail = null;
                    if (errorResult == null) {
                        // The detail comes from result unless the fallback envelope parsed, in
                        // which case null is reported.
                        ticketDetail = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    callback.onResponse(ticketDetail);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 获取工单列表
     * @param email 过滤邮箱，可为空
     * @param filter 过滤内容，可为空
     * @param from 分页开始
     * @param amount 分页大小
     * @param sort 分页排序
     * @param callback 返回
     */
    public void requestTicketBriefList(String email, String filter, int from, int amount, String sort, final TicketBriefCallback callback) {
        // Loads a page of ticket summaries; email and filter narrow the list and are included only
        // when non-empty.
        try {

            Map<String, String> param = new HashMap<>();
            param.put(API_TICKET_BRIEF_FROM_PARAM, String.valueOf(from));
            param.put(API_TICKET_BRIEF_AMOUNT_PARAM, String.valueOf(amount));
            // String.valueOf turns a null sort into the text "null", so the sort key is always
            // present in the query.
            param.put(API_TICKET_BRIEF_SORT_PARAM, String.valueOf(sort));
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the email field
            // out.
            if (!TextUtils.isEmpty(email)) {
                param.put(API_TICKET_BRIEF_EMAIL_PARAM, email);
            }
            if (!TextUtils.isEmpty(filter)) {
                param.put(API_TICKET_BRIEF_FILTER_PARAM, filter);
            }
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", API_TICKET_BRIEF_LIST, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<TicketBrief>> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<TicketBrief>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }

                    }

                    ArrayList<TicketBrief> ticketBriefs = null;
                    if (errorResult == null) {
                        // Briefs are read from result only when no fallback envelope was parsed.
                        ticketBriefs = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    callback.onResponse(ticketBriefs);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 获取分类信息
     * @param categoriesId 分类id
     * @param callback 返回
     */
    public void requestCategorieInfo(int categoriesId, final CategorieInfoCallback callback) {
        try {
            // %d under Locale.ENGLISH always writes ASCII digits, whatever the device locale, e.g.
            // 12 gives "/support/category/12".
            String api = String.format(Locale.ENGLISH, API_CATEGORIE_INFO, categoriesId);
            // No query map is sent; the category id is carried only in the path.
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", api, getDynamicCommonHeadParam(), null, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<CategoryInfo> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<CategoryInfo>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }

                    }

                    CategoryInfo categoryInfo = null;
                    if (errorResult == null) {
                        // Category info is taken from result only when the fallback did not parse;
                        // otherwise null is reported.
                        categoryInfo = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    callback.onResponse(categoryInfo);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 获取分类列表
     * @param parentId 父类id
     * @param filter 过滤
     * @param callback 返回
     */
    public void requestCategories(int parentId, String filter, final CategoriesCallback callback) {
        try {
            // The map stays null unless a field is added, so a call with INVALID_PARENT_ID and an
            // empty filter sends no query map at all.
            Map<String, String> param = null;
            if(parentId != INVALID_PARENT_ID){
                // e.g. parentId 5 with filter "" gives {parent_id=5}, parentId -1 with filter
                // "game" gives {filter=game}, and setting both gives both keys.
                param = new HashMap<>();
                param.put(API_CATEGORIES_PARENT_ID_PARAM, String.valueOf(parentId));
            }
            if(!TextUtils.isEmpty(filter)){
                // The map may already exist from the parent step, so it is created here only when
                // it is missing.
                if(param == null){
                    param = new HashMap<>();
                }
                param.put(API_CATEGORIES_FILTER_PARAM, filter);
            }
            IGGCRMRequestService.getInstance().getRequestByURLConnection("/v1", API_CATEGORIES, getDynamicCommonHeadParam(), param, new IGGHttpCallback() {
                @Override
                public void onResponse(String crmResponse) {
                    Gson gson = new Gson();
                    ResultData<ArrayList<Category>> result = null;
                    ResultData<ArrayList<String>> errorResult = null;
                    try {
                        result = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<Category>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        try {
                            errorResult = gson.fromJson(crmResponse, new TypeToken<ResultData<ArrayList<String>>>() {
                            }.getType());
                        } catch (JsonSyntaxException e2) {
                            e2.printStackTrace();
                        }

                    }

                    ArrayList<Category> categories = null;
                    if (errorResult == null) {
                        // Categories are read from result only when no fallback envelope exists;
                        // otherwise null reaches the callback.
                        categories = getResultDataContent(result);
                    } else {
                        getResultDataContent(errorResult);
                    }
                    callback.onResponse(categories);
                }

                @Override
                public void onFailure(Exception exception) {
                    callback.onFailure(exception);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

}
