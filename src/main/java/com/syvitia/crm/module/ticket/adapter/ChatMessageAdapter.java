/*
 * Turns a list of ticket chat entries into list rows. Every row inflates one shared layout, and
 * each bind toggles its sender-side or receiver-side widgets. getView picks the direction from the
 * entry's chat type and the content kind from its content-type string via formatMessageTypeToInt,
 * then calls the matching bind method to fill a cached ChatItemViewHolder. Image loads call
 * notifyDataSetChanged when they finish, so visible rows rebind. Long-pressing a non-image bubble
 * opens a menu that can copy the entry's content. The info listener is read when a pay row binds;
 * the retry listener is read only when its icon is tapped.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.view.ExtendRelativeLayout;
import com.syvitia.crm.common.utils.IGGLocalUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.module.ticket.dialog.PayOrderDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Serves as the long-click listener for every row's content bubble, so one instance handles them
 * all; the row position reaches onLongClick through the bubble's tag.
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnLongClickListener {

    private static final String TAG = "ChatMessageAdapter";

    //消息类型
    public static final int MESSAGE_TYPE_SEND = 1;
    /**
     * Compared with getChatType() in getView; any other value skips both branches, leaving the
     * reused row with the visibility and data it last had.
     */
    public static final int MESSAGE_TYPE_RECV = 2;
    //消息内容类型
    public static final int MESSAGE_CONTENT_TYPE_TEXT = 1;
    /**
     * Codes produced by formatMessageTypeToInt from the content-type string; the pay code is
     * rendered only for received entries.
     */
    public static final int MESSAGE_CONTENT_TYPE_IMAGE = 2;
    public static final int MESSAGE_CONTENT_TYPE_PAY = 3;
    //消息发送状态
    public static final int MESSAGE_SEND_STATE_SUCCESS = 1;
    /**
     * Status codes matched in the send bind methods; any other status leaves all three state views
     * hidden, as showSend set them.
     */
    public static final int MESSAGE_SEND_STATE_FAILED = 2;
    public static final int MESSAGE_SEND_STATE_RUNING = 3;

    /**
     * Must be an Activity for a pay row click, since the pay dialog is created with a cast of this
     * context.
     */
    private Context context;

    /**
     * Held as given rather than copied, so callers change this same list and then call refresh; a
     * null list shows zero rows.
     */
    private List<LocalChatContent> chatMessages;

    private LayoutInflater layoutInflater;

    private OnRetryListener onRetryListener;

    /**
     * Shared by every image load, so each completed load redraws the whole list instead of one
     * row.
     */
    private ImageLoadingListener imageLoadingListener;


    private View.OnClickListener infoClickListener;

    private View.OnClickListener chatPayClickListener;

    public static final String IMAGE_DIR = "chat/image/";


    public ChatMessageAdapter(Context context, List<LocalChatContent> localChatContents) {
        this.context =context;
        this.layoutInflater = LayoutInflater.from(context);
        this.chatMessages = localChatContents;
        imageLoadingListener = new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Maps the content-type string to a content code with exact, case-sensitive comparisons. Null
     * or unknown strings fall back to text, because the literal is the receiver of equals. For
     * example, "image" gives 2, while "Image" gives 1.
     */
    private static final int formatMessageTypeToInt(String ticketchatcontentType) {

        int type = ChatMessageAdapter.MESSAGE_CONTENT_TYPE_TEXT;

        if("text".equals(ticketchatcontentType) ){
            type = ChatMessageAdapter.MESSAGE_CONTENT_TYPE_TEXT;
        }

        if("image".equals(ticketchatcontentType) ){
            type = ChatMessageAdapter.MESSAGE_CONTENT_TYPE_IMAGE;
        }

        if("pay".equals(ticketchatcontentType) ){

            type = ChatMessageAdapter.MESSAGE_CONTENT_TYPE_PAY;
        }

        return type;

    }

    /**
     * Treats 0 as "now"; any other value is taken as seconds since the epoch and multiplied by
     * 1000 for Date, so 1 becomes 1000 ms. The pattern gives the month without padding, the day
     * and a 12-hour hour padded to two digits, and no AM/PM marker.
     */
    private static final String formatDate(long date){

        Date c;
        if(date == 0){
            c = new Date();
        }else{
            c = new Date(date*1000);
        }

        return DateFormat.format("M/dd hh:mm", c).toString();
    }


    @Override
    public int getCount() {
        return chatMessages == null ? 0 : chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    /**
     * 刷新集合，调用notifyDataSetChanged
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    /**
     * Reuses convertView when given, or inflates a row and caches its views in a holder. It then
     * rebinds the listeners and the position tag, and chooses the direction and content layout for
     * this entry.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Assumes the position is within the list and that the entry's ticket content is non-null,
        // as the calls below dereference it.
        final LocalChatContent message = chatMessages.get(position);

        final ChatItemViewHolder chatItemViewHolder ;
        if (convertView == null) {
            chatItemViewHolder = new ChatItemViewHolder();

            convertView = layoutInflater.inflate(R.layout.chat_item_layout, null);
            chatItemViewHolder.recTime = (TextView) convertView.findViewById(R.id.tv_rec_time);
            chatItemViewHolder.recState = (RelativeLayout) convertView.findViewById(R.id.rl_rec_state);
            chatItemViewHolder.recStateProgress = (LinearLayout) convertView.findViewById(R.id.ll_rec_state_progress);
            chatItemViewHolder.recProgressValue = (TextView) convertView.findViewById(R.id.tv_rec_state_progress_value);
            chatItemViewHolder.recName = (TextView) convertView.findViewById(R.id.tv_rec_name);

            chatItemViewHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            chatItemViewHolder.sendMessageState = (RelativeLayout) convertView.findViewById(R.id.rl_send_state);
            chatItemViewHolder.sendStateIcon = (ImageView) convertView.findViewById(R.id.iv_send_state_icon);
            chatItemViewHolder.sendStateTip = (TextView) convertView.findViewById(R.id.tv_send_state_tip);
            chatItemViewHolder.sendProgress = (LinearLayout) convertView.findViewById(R.id.ll_send_state_progress);
            chatItemViewHolder.sendProgressValue = (TextView) convertView.findViewById(R.id.tv_send_state_progress_value);
            chatItemViewHolder.sendIGGID = (TextView) convertView.findViewById(R.id.tv_send_iggid);

            chatItemViewHolder.chatContent = (RelativeLayout) convertView.findViewById(R.id.rl_chat_content);
            chatItemViewHolder.chatText = (TextView) convertView.findViewById(R.id.tv_chat_text);
            chatItemViewHolder.chatPic = (ImageView) convertView.findViewById(R.id.iv_chat_pic);
            chatItemViewHolder.chatPay = (RelativeLayout) convertView.findViewById(R.id.rl_pay);
            chatItemViewHolder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            chatItemViewHolder.info = (ImageView) convertView.findViewById(R.id.iv_info);
            // Registered only when the row is first inflated; reused rows keep it, and the
            // position tag below keeps it pointing at the current entry.
            chatItemViewHolder.chatContent.setOnLongClickListener(this);


            // Stored in the row tag so a recycled convertView reaches the same holder without
            // repeating the findViewById lookups.
            convertView.setTag(chatItemViewHolder);
        } else {
            chatItemViewHolder = (ChatItemViewHolder) convertView.getTag();
        }

        // Rebuilt on every bind so the click captures this row view and the current message, not
        // the entry a recycled row showed earlier.
        final View convertViewTmp = convertView ; 
        chatItemViewHolder.sendStateIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onRetryListener != null){
                    onRetryListener.onRetry(convertViewTmp, message);
                }
                
            }
        });

        // Read back by onLongClick as an Integer to find the entry.
        chatItemViewHolder.chatContent.setTag(position);

        int chatType = message.getChatType();
        IGGLogUtils.printInfo("ContentType:"+message.getTicketChatContent().getContentType());
        int messageType = formatMessageTypeToInt(message.getTicketChatContent().getContentType());

        // Casts the row root, so chat_item_layout must have a LinearLayout as its root; gravity
        // pushes sent bubbles right and received ones left.
        if(chatType == MESSAGE_TYPE_SEND){
            ((LinearLayout) convertView).setGravity(Gravity.RIGHT);

            // Sent entries handle only image and text content.
            if (messageType == MESSAGE_CONTENT_TYPE_IMAGE) {
                chatItemViewHolder.showSendPicLayout();
                bindSendPicLayoutData(message, chatItemViewHolder);
            } else if(messageType == MESSAGE_CONTENT_TYPE_TEXT){
                chatItemViewHolder.showSendTextLayout();
                bindSendTextLayoutData(message, chatItemViewHolder);
            }
            
        }else if(chatType == MESSAGE_TYPE_RECV){
            ((LinearLayout) convertView).setGravity(Gravity.LEFT);
            if (messageType == MESSAGE_CONTENT_TYPE_IMAGE) {
                chatItemViewHolder.showRecPicLayout();
                bindRecPicLayoutData(message, chatItemViewHolder);
            } else if(messageType == MESSAGE_CONTENT_TYPE_TEXT){
                chatItemViewHolder.showRecTextLayout();
                bindRecTextLayoutData(message, chatItemViewHolder);
            } else if(messageType == MESSAGE_CONTENT_TYPE_PAY){
                chatItemViewHolder.showPayLayout();
                bindRecPayLayoutData(message, chatItemViewHolder);
            }
        }

        return convertView;
    }

    /**
     * Captures amount, currency and rmid as finals so the click handler uses this entry's values
     * even after the row is reused.
     */
    private void bindRecPayLayoutData(final LocalChatContent localChatContent, ChatItemViewHolder chatItemViewHolder){
        chatItemViewHolder.setRecTime(formatDate(localChatContent.getTicketChatContent().getTime()));
        chatItemViewHolder.setRecName(TextUtils.isEmpty(localChatContent.getTicketChatContent().getName())?"":localChatContent.getTicketChatContent().getName());
        final String tmpAmount = localChatContent.getTicketChatContent().getAmount();
        final String curr = localChatContent.getTicketChatContent().getCurrency();
        final int rmid = localChatContent.getTicketChatContent().getRmid();

        chatItemViewHolder.setAmount(tmpAmount, curr);
        chatItemViewHolder.setInfoClickListener(infoClickListener);

        chatItemViewHolder.chatPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayOrderDialog payOrderDialog ;
                // Stays 0 when parsing fails, so text like "abc" ends in the error toast rather
                // than a dialog.
                float amount = 0;
                try {
                    amount = Float.parseFloat(tmpAmount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Written as a negated comparison so NaN also shows the toast: "12.5" opens the
                // dialog, while "0", "-3" or "NaN" do not.
                if(!(amount > 0) ){
                    IGGToast.sharedInstance(context).show(R.string.pay_sum_error_tip);
                }else{
                    payOrderDialog = PayOrderDialog.createPayOrderDialog((Activity)context);
                    payOrderDialog.show(amount, curr, rmid);
                }
            }
        });
    }
    
    /**
     * Parses received content as HTML and sets black text, then sizes the bubble to the rendered
     * text.
     */
    private void bindRecTextLayoutData(LocalChatContent localChatContent, ChatItemViewHolder chatItemViewHolder){
        chatItemViewHolder.setRecTime(formatDate(localChatContent.getTicketChatContent().getTime()));
        chatItemViewHolder.setRecName(TextUtils.isEmpty(localChatContent.getTicketChatContent().getName())?"":localChatContent.getTicketChatContent().getName());
        // Resets the color on each bind because sent rows set white on this same recycled
        // TextView.
        chatItemViewHolder.chatText.setTextColor(Color.BLACK);
        chatItemViewHolder.chatText.setText(
        Html.fromHtml(localChatContent.getTicketChatContent().getContent()), TextView.BufferType.SPANNABLE);

        IGGLogUtils.printInfo("BOARD:"+Build.BOARD+",BRAND:"+Build.BRAND);
        resetTextLen(chatItemViewHolder);

    }
    
    
    /**
     * Shows sent content as plain text, not HTML, in white, then reveals exactly one state view
     * for status 1, 2 or 3.
     */
    private void bindSendTextLayoutData(LocalChatContent localChatContent, ChatItemViewHolder chatItemViewHolder){

        chatItemViewHolder.setSendTime(formatDate(localChatContent.getTicketChatContent().getTime()));
        chatItemViewHolder.setSendIGGID(IGGCRM.getIGGCRMDelegate().getIGGId());
        chatItemViewHolder.chatText.setText(localChatContent.getTicketChatContent().getContent(), TextView.BufferType.SPANNABLE);
        chatItemViewHolder.chatText.setTextColor(Color.WHITE);

        switch (localChatContent.getStatus()) {
            case MESSAGE_SEND_STATE_FAILED:
                chatItemViewHolder.sendFailedState();
                break;
            case MESSAGE_SEND_STATE_RUNING:
                chatItemViewHolder.sendRunningState();
                break;
            case MESSAGE_SEND_STATE_SUCCESS:
                
                chatItemViewHolder.sendSuccessState();
                break;
            default:
                break;
        }
        
        

        IGGLogUtils.printInfo("BOARD:"+Build.BOARD+",BRAND:"+Build.BRAND);
        resetTextLen(chatItemViewHolder);
    }

    // 按文字宽度设置文本框宽度，不超过最大宽度
    private void resetTextLen(ChatItemViewHolder chatItemViewHolder){
        float len = chatItemViewHolder.chatText.getPaint().measureText(chatItemViewHolder.chatText.getText().toString()) + 50;

        float maxLen = chatItemViewHolder.chatText.getMaxWidth();
        IGGLogUtils.printInfo("len:"+len+",maxLen:"+ maxLen);
        ViewGroup.LayoutParams lp =  chatItemViewHolder.chatText.getLayoutParams();
        IGGLogUtils.printInfo("pre width:"+lp.width);

        lp.width = len<maxLen?(int) len:(int)maxLen;
        // Writes the width back into the same params object and requests layout, so a reused row
        // does not keep the width it had before.
        chatItemViewHolder.chatText.setLayoutParams(lp);
        chatItemViewHolder.chatText.requestLayout();
    }
    private void bindSendPicLayoutData(LocalChatContent localChatContent, ChatItemViewHolder chatItemViewHolder){

        chatItemViewHolder.setSendTime(formatDate(localChatContent.getTicketChatContent().getTime()));
        chatItemViewHolder.setSendIGGID(IGGCRM.getIGGCRMDelegate().getIGGId());

        String filePath = localChatContent.getTicketChatContent().getContent();
        IGGLogUtils.printInfo("pic url:"+ filePath);

        if(URLUtil.isHttpUrl(filePath) || URLUtil.isHttpsUrl(filePath)){
            ImageLoader.getInstance().displayImage(localChatContent.getTicketChatContent().getContent(), chatItemViewHolder.chatPic, imageLoadingListener);
        }else if (filePath != null && new File(filePath).exists()){
            String fileURL = "file://"+filePath;
            ImageLoader.getInstance().displayImage(fileURL, chatItemViewHolder.chatPic, imageLoadingListener);
        }else{
            // No picture, rather than the one a recycled row showed before.
            ImageLoader.getInstance().displayImage(null, chatItemViewHolder.chatPic);
        }

        switch (localChatContent.getStatus()) {
            case MESSAGE_SEND_STATE_FAILED:
                chatItemViewHolder.sendFailedState();
                break;
            case MESSAGE_SEND_STATE_RUNING:
                chatItemViewHolder.sendRunningState();
                break;
            case MESSAGE_SEND_STATE_SUCCESS:
                
                chatItemViewHolder.sendSuccessState();
                break;
            default:
                break;
        }
    }

    /**
     * Passes received content straight to the loader, so it must already be a URI the loader
     * accepts; no state views are shown for received pictures.
     */
    private void bindRecPicLayoutData(LocalChatContent localChatContent, ChatItemViewHolder chatItemViewHolder){
        chatItemViewHolder.setRecTime(formatDate(localChatContent.getTicketChatContent().getTime()));
        chatItemViewHolder.setRecName(TextUtils.isEmpty(localChatContent.getTicketChatContent().getName())?"":localChatContent.getTicketChatContent().getName());

        IGGLogUtils.printInfo("pic url:"+ localChatContent.getTicketChatContent().getContent());

        ImageLoader.getInstance().displayImage(localChatContent.getTicketChatContent().getContent(), chatItemViewHolder.chatPic, imageLoadingListener);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    /**
     * Applied to pay rows when they bind, so rows already on screen keep the previous listener
     * until they rebind.
     */
    public void setInfoClickListener(View.OnClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    public void setChatPayClickListener(View.OnClickListener chatPayClickListener) {
        this.chatPayClickListener = chatPayClickListener;
    }

    /**
     * Caches one row's views. Each row combines a direction method, showRec or showSend, which
     * sets the time, name, state views and bubble background, with a content method, showText,
     * showPic or showPay. The two groups touch separate views.
     */
    private static class ChatItemViewHolder {
        public TextView recTime;
        public RelativeLayout recState;
        public LinearLayout recStateProgress;
        public TextView recProgressValue;
        public TextView recName;

        public TextView sendTime;
        public TextView sendIGGID;
        public RelativeLayout sendMessageState;
        public ImageView sendStateIcon;
        public TextView sendStateTip;
        public LinearLayout sendProgress;
        public TextView sendProgressValue;

        public RelativeLayout chatContent;
        public TextView chatText;
        public ImageView chatPic;
        public RelativeLayout chatPay;

        public TextView amount;
        public ImageView info;
        public ImageView sendAvatar;
        public ImageView recAvatar;


        public void showRecTextLayout(){
            showRec();
            showText();
        }

        public void showRecPicLayout(){
            showRec();
            showPic();
        }
        public void showPayLayout(){
            showRec();
            showPay();
        }

        public void showSendTextLayout(){
            showSend();
            showText();
        }

        public void showSendPicLayout(){
            showSend();
            showPic();
        }



        public void setRecTime(String recTime) {
            this.recTime.setText(recTime);
        }

        public void setRecName(String recName) {
            this.recName.setText(recName);
        }

        /**
         * 设置接收时图片消息状态
         *
         * @param visibility
         */
        public void setRecPicStateVisibility(int visibility) {
            recState.setVisibility(visibility);
        }

        /**
         * 设置接收时图片信息上传下载进度值
         *
         * @param recProgressValue
         */
        public void setRecProgressValue(String recProgressValue) {
            this.recProgressValue.setText(recProgressValue);
        }

        /**
         * Shows only the tip; the retry icon and progress are hidden.
         */
        public void sendSuccessState(){
            setSendStateIconVisibility(View.GONE);
            setSendStateTipVisibility(View.VISIBLE);
            setSendProgressVisibility(View.GONE);
        }

        /**
         * Shows only the icon, which is the view whose click calls onRetry.
         */
        public void sendFailedState(){
            setSendStateIconVisibility(View.VISIBLE);
            setSendStateTipVisibility(View.GONE);
            setSendProgressVisibility(View.GONE);
        }

        public void sendRunningState(){
            setSendStateIconVisibility(View.GONE);
            setSendStateTipVisibility(View.GONE);
            setSendProgressVisibility(View.VISIBLE);
        }



        public void setSendTime(String sendTime) {
            this.sendTime.setText(sendTime);
        }

        public void setSendIGGID(String sendIGGID) {
            this.sendIGGID.setText(sendIGGID);
        }

        /**
         * 设置发送时图片消息状态
         *
         * @param visibility
         */
        public void setSendStateIconVisibility(int visibility) {
            sendStateIcon.setVisibility(visibility);
        }
        public void setSendStateTipVisibility(int visibility){
            sendStateTip.setVisibility(visibility);
        }

        public void setSendStateTip(String sendStateTip) {
            this.sendStateTip.setText(sendStateTip);
        }
        /**
         * 设置发送时图片消息上传下载进度
         *
         * @param visibility
         */
        public void setSendProgressVisibility(int visibility) {
            sendProgress.setVisibility(visibility);
        }

        /**
         * 设置发送时图片消息上传下载进度值
         *
         * @param sendProgressValue
         */
        public void setSendProgressValue(String sendProgressValue) {
            this.sendProgressValue.setText(sendProgressValue);
        }

        public void setSendProgressValueVisibility(int visibility) {
            sendProgressValue.setVisibility(visibility);
        }

        /**
         * Puts the currency symbol in front of the amount string as received, for example symbol +
         * "9.99", with no number formatting.
         */
        public void setAmount(String amountValue, String curr) {
            this.amount.setText(IGGLocalUtils.currencySimpleNameToSymbol(curr)+amountValue);
        }

        public void setInfoClickListener(View.OnClickListener onClickListener){
            this.info.setOnClickListener(onClickListener);
        }

        /**
         * Each content method shows one of text, picture or pay and hides the other two, plus the
         * send progress value.
         */
        private void showText(){

            chatText.setVisibility(View.VISIBLE);
            chatPic.setVisibility(View.GONE);
            chatPay.setVisibility(View.GONE);
            setSendProgressValueVisibility(View.GONE);
        }

        private void showPic(){
            chatText.setVisibility(View.GONE);
            chatPic.setVisibility(View.VISIBLE);
            chatPay.setVisibility(View.GONE);
            setSendProgressValueVisibility(View.GONE);
        }

        private void showPay(){
            chatText.setVisibility(View.GONE);
            chatPic.setVisibility(View.GONE);
            chatPay.setVisibility(View.VISIBLE);
            setSendProgressValueVisibility(View.GONE);
        }

        /**
         * Shows the receiver time, name and state area but hides its progress block, hides the
         * sender views, and uses the incoming bubble background.
         */
        private void showRec(){
            recTime.setVisibility(View.VISIBLE);
            recState.setVisibility(View.VISIBLE);
            recStateProgress.setVisibility(View.GONE);
            recName.setVisibility(View.VISIBLE);

            sendTime.setVisibility(View.GONE);
            sendMessageState.setVisibility(View.GONE);
            sendIGGID.setVisibility(View.GONE);
            chatContent.setBackgroundResource(R.drawable.chatfrom_bg);
        }


        /**
         * Hides all three send-state views; the bind method's status switch then reveals the one
         * that matches.
         */
        private void showSend(){

            recTime.setVisibility(View.GONE);
            recState.setVisibility(View.GONE);
            recName.setVisibility(View.GONE);

            sendTime.setVisibility(View.VISIBLE);
            sendMessageState.setVisibility(View.VISIBLE);
            sendIGGID.setVisibility(View.VISIBLE);

            sendStateIcon.setVisibility(View.GONE);
            sendStateTip.setVisibility(View.GONE);
            sendProgress.setVisibility(View.GONE);
            chatContent.setBackgroundResource(R.drawable.chatto_bg);
        }
    }

    /**
     * Called with the row view and the LocalChatContent bound to it when the failed-send icon is
     * tapped.
     */
    public interface OnRetryListener {
        /**
         * 点击发送失败图标时回调
         *
         * @param convertView
         * 列表项的视图
         * @param contentItem
         * 聊天内容对象
         */
        void onRetry(View convertView, Object contentItem);
    }


    /**
     * Images return false with no menu. For other entries, the bubble is marked long-pressed, a
     * menu is shown, and the mark is cleared when an item is chosen or the menu is cancelled.
     * Returns false on both paths.
     */
    @Override
    public boolean onLongClick(final View v) {
        
        IGGLogUtils.printInfo(TAG, "onLongClick");


        // The cast works because v is the content bubble, whose tag getView sets to the position.
        final int position = (Integer) v.getTag();
        LocalChatContent localChatContent = chatMessages.get(position);
        
        if(formatMessageTypeToInt(localChatContent.getTicketChatContent().getContentType()) == MESSAGE_CONTENT_TYPE_IMAGE){
            return false;
        }
        
        ((ExtendRelativeLayout)v).setLongPressState(true);
        AlertDialog.Builder builder;
        // Menu labels come from an array resource; only index 0, the copy action, has a handler.
        builder = new AlertDialog.Builder(context).setTitle(R.string.context_menu_title).setItems(context.getResources().getStringArray(R.array.chat_list_content_menu_list),
                new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                IGGLogUtils.printInfo(TAG, "which:" + which);
                 ((ExtendRelativeLayout)v).setLongPressState(false);
                switch (which) {
                    case 0:
                        // Reads the entry again by position when the item is chosen, not the one
                        // read at the long press.
                        LocalChatContent localChatContent = chatMessages.get(position);
                        String value = localChatContent.getTicketChatContent().getContent() ;
                        copy(value);
                        break;
                    default:
                        break;
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
              ((ExtendRelativeLayout)v).setLongPressState(false);
            }
        });

        builder.show();

        return false;
    }

    /**
     * @Description: 复制信息
     * @param value
     */
    @SuppressWarnings("deprecation")
    private void copy(String value) {
        // Uses the older text-only clipboard call on the system service; the deprecation warning
        // is suppressed for it.
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(value);
    }

}
