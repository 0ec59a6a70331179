/*
 * Fetches game items and order numbers through IGGPaymentService and passes the results back
 * through this class's own listener interfaces. loadItems creates the payment service, turns its
 * JSON reply into IGGGameItem objects and reports an error and list pair. getOrderNumber uses the
 * service stored by the last loadItems call, so loadItems must run first on the same instance or
 * the field is still null.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycardOrderInfoService {
	
	private IGGPaymentService	paymentService;
	
	/**
	 * 載入遊戲商品
	 * 
	 * @param iggId
	 *            IGG ID
	 * @param channelName
	 *            渠道名稱
	 * @param listener
	 *            listener
	 */
	public void loadItems(String iggId,String channelName,final PaymentItemsListener listener){
		// Each call replaces the stored service, and later getOrderNumber calls use the newest
		// one.
		paymentService = new IGGPaymentService();
		paymentService.loadItems(iggId,channelName,new IGGPaymentService.PaymentItemsListener() {
			
			@Override
			public void onPaymentItemsLoadFinished(IGGException exError, String payment_items) {
				// Turns the IGGException into an IGGError, either a business error wrapping the
				// exception's text or a none error.
				IGGError error = exError.isOccurred() ? IGGError.businessError(new Exception(exError.toString())) : IGGError.noneError();
				if (error.isOccurred()) {
					listener.onPaymentItemsLoadFinished(error, null);
				} else{
					
					ArrayList<IGGGameItem> paymentItems = new ArrayList<IGGGameItem>();
					
					JSONArray jsItems;
					try {
						// The items come from data.card_data, which is read as text and parsed as
						// an array. For example, {"data":{"card_data":"[{...},{...}]"}} yields two
						// items.
						jsItems = new JSONArray(new JSONObject(payment_items).getJSONObject("data").getString("card_data"));
						for (int i = 0; i < jsItems.length(); i++) {
							JSONObject item = jsItems.getJSONObject(i);
							
							paymentItems.add(IGGGameItem.createFromJSON(item));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A bad reply or a bad item discards the whole list, so the listener gets
						// null items. The return keeps the success callback below from firing as
						// well.
						listener.onPaymentItemsLoadFinished(IGGError.businessError(e), null);
						return;
					}
					
					listener.onPaymentItemsLoadFinished(error, paymentItems);
				}
			}
		});
		
	}
	
	/**
	 * 要求跟 igg 訂單系統取得订单号
	 * 
	 * @param iggId
	 *            IGG ID
	 * @param item_id
	 *             選購道具id
	 * @param listener
	 *            listener
	 */
	
	public void getOrderNumber(String iggId,int item_id,int spending_point,PaymentItemsOrdersSerialListener listener){
		// Passes empty strings for the character and server ids.
		getOrderNumber(iggId,item_id,spending_point,"","",listener);
	}
	
	/**
	 * 要求跟 igg 訂單系統取得订单号，可夾帶遊戲的chaID serverID做訂單用
	 * 
	 * @param iggId
	 *            IGG ID
	 * @param item_id
	 *             選購道具id
	 * @param spending_point
	 *             數量
	 * @param chaID
	 *             遊戲用戶角色id
	 * @param serverID
	 *             遊戲用戶伺服器id
	 * @param listener
	 *            listener
	 */
	
	public void getOrderNumber(String iggId,int item_id,int spending_point,String chaID, String serverID,final PaymentItemsOrdersSerialListener listener){
		paymentService.getOrdersSerialNumber(iggId,item_id,spending_point,chaID,serverID,new IGGPaymentService.PaymentItemsOrdersSerialListener() {
			
			@Override
			public void onPaymentItemsOrdersSerialFinished(IGGError error, String orders_serial) {
				// A null serial becomes "", so the listener never gets null. The error argument is
				// not passed on, so callers see a failure only as an empty serial.
				if(orders_serial ==null){
					orders_serial="";
				}
				listener.onPaymentItemsOrdersSerialFinished(orders_serial);
			}
		});
	}
	
	/**
	 * 要求IGG商品单价
	 * 
	 */
	public interface PaymentItemsListener {
		
		/**
		 * @param error			 錯誤訊息
		 * @param items			 商品清單
		 */
		void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> items);
	}
	
	/**
	 * 要求IGG商品订单号
	 * 
	 */
	public interface PaymentItemsOrdersSerialListener {
		/**
		 * @param orders_serial	 訂單號
		 */
		void onPaymentItemsOrdersSerialFinished(String orders_serial);
	}
}
