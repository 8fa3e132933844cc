/*
 * Starts pay-related HTTP calls for purchase, tipping, renewal, product-day lookup and coupon
 * exchange on the caller's AsyncHttpClient, and reports back only by posting Message objects to
 * the given Handler. Each success puts the raw body, as a string, into the Bundle under a key and
 * a what code (886 to 890) that depend on the call. Purchase and tip replies go through
 * sendMessage, keyed "WX" or "AL", on both success and failure. The other three calls send their
 * failures to sendErrorMessage. No state is kept between calls.
 */
package com.kk.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kk.utils.Constants;
import com.kk.utils.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PPPPayProtocolDoc {

	// Forwards the response body, keyed by the pay channel, to the UI handler
	private static void sendMessage(final Handler uiHandler,
			 byte[] responseBody, String payChannel, int what) {
		// A null body, as when no connection was made, goes out as the shared error (104) instead.
		if(responseBody!= null){
			// The body is decoded with the platform default charset.
			String content = new String(responseBody);
			Logger.info(payChannel+"   :" + content);
			Message msg = new Message();
			msg.what = what;
			Bundle bundle=new Bundle();
			// The channel name doubles as the Bundle key, so the receiver reads "WX" or "AL"
			// depending on the channel requested.
			bundle.putString(payChannel, content);
			msg.setData(bundle);
			uiHandler.sendMessage(msg);
		}else{
			// statusCode 0 is passed so the error carries the no-connection message. The
			// Throwable's message is the channel name, which only reaches the log.
			sendErrorMessage(new Throwable(payChannel), 0, null, uiHandler);
		}
	}

	/**
	 * 购买
	 */
	public static void getHwBuyFull(AsyncHttpClient client, int uid,
			int productId,final String payChannel, final Handler uiHandler) {
		String url=Constants.WX_PAY;
		// Only the exact lowercase "wx" picks WX_PAY. Any other value, including "WX", goes to
		// ALI_PAY.
		if(payChannel.equals("wx")){
			url=Constants.WX_PAY;
		}else{
			url=Constants.ALI_PAY;
		}
		// Path segments are appended directly, so uid 5 and productId 7 add "5/7/" to the chosen
		// base.
		url+=uid+"/"+productId+"/";
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(payChannel.equals("wx")){
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"WX", 888);
				}else{
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"AL", 888);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure that has a body is forwarded with what 888, the same code as a
				// success, so the receiver can only tell the two apart by the content.
				if(payChannel.equals("wx")){
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"WX", 888);
				}else{
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"AL", 888);
				}
			}
		});
	}

	/*
	 * 打赏
	 * **/
	public static void getAdmirePay(AsyncHttpClient client, int uid,
								   int teacherId, int homeworkOrderId,int amount,final String payChannel, final Handler uiHandler) {
		String url=Constants.ADMIRE_WX_PAY;
		// This check is for uppercase "WX". Anything else, including "wx", selects ADMIRE_ALI_PAY.
		if(payChannel.equals("WX")){
			url=Constants.ADMIRE_WX_PAY;
		}else{
			url=Constants.ADMIRE_ALI_PAY;
		}
		// uid 5, teacherId 3 and homeworkOrderId 9 append "5/t/3/o/9/". The app and amount values
		// travel as query parameters.
		url = url + uid + "/t/"+teacherId+"/o/"+homeworkOrderId+"/";
		RequestParams params=new RequestParams();
		params.put("app", "k8");
		params.put("amount", amount);
		Logger.info("params: " +url +"?" +params);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(payChannel.equals("WX")){
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"WX", 890);
				}else{
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"AL", 890);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(payChannel.equals("WX")){
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"WX", 890);
				}else{
					PPPPayProtocolDoc.sendMessage(uiHandler, responseBody,"AL", 890);
				}
			}
		});
	}


	/**
	 * 续费
	 */
	public static void getHwRenewFull(AsyncHttpClient client, int uid,
			int recordId, String payChannel, final Handler uiHandler) {
		// Renewal posts form fields to a fixed URL instead of building a path. A null payChannel
		// is sent as the text "null".
		String url = Constants.HW_BUY_FULL;
		RequestParams params = new RequestParams();
		params.add("uid", "" + uid);
		params.add("recordId", ""+recordId);
		params.add("payChannel", "" + payChannel);
		params.add("client", "k8");
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Logger.info("App作业服务续费:订单：  " + content);
				Message msg = new Message();
				msg.what = 887;
				Bundle bundle=new Bundle();
				bundle.putString("hwRenewFull", content);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
				sendErrorMessage(error, statusCode, responseBody, uiHandler);
			}
		});
	}

	/**
	 * 查询vip剩余天数
	 */
	public static void getUserProductsFull(AsyncHttpClient client, int uid,
			final Handler uiHandler) {
		// No separator is added, so uid 5 gives USER_PRODUCTS_FULL followed by "5".
		String url = Constants.USER_PRODUCTS_FULL+ uid;
		client.get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Logger.info("查询vip剩余天数：  " + content);
				Message msg = new Message();
				msg.what = 886;
				Bundle bundle=new Bundle();
				bundle.putString("userProductsFull", content);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				sendErrorMessage(error, statusCode, responseBody, uiHandler);
			}
		});
	}

	/**
	 * 优惠券兑换作业服务
	 */
	public static void getCouponExchangeFul(AsyncHttpClient client, int uid,
			String couponId, final Handler uiHandler) {
		String url = Constants.COUPON_EXCHANGE_FUL;
		RequestParams params = new RequestParams();
		params.add("uid", "" + uid);
		// couponId is passed through exactly as given.
		params.add("couponId", couponId);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Logger.info("星星E卡兑换作业服务：  " + content);
				Message msg = new Message();
				msg.what = 889;
				Bundle bundle=new Bundle();
				bundle.putString("couponExchangeFul", content);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
				sendErrorMessage(error, statusCode, responseBody, uiHandler);
			}
		});
	}
	/**
	 * Failures of renew, product query and coupon exchange land here, and purchase and tip failures
	 * without a body. what is 104 unless the body
	 * parses as JSON with a "content" object, which turns it into 404; "errorMessage" is always
	 * set.
	 */
	private static void sendErrorMessage(Throwable error, int statusCode, byte[] responseBody, Handler uiHandler) {
		String message = "网络出错，请重试";
		// statusCode 0 means no HTTP status was received. The sendMessage path always passes 0.
		if(statusCode == 0){
			message = "网络无法连接..";
		}
		Message msg = new Message();
		msg.what = 104;
		Bundle bundle=new Bundle();
		if(responseBody != null && responseBody.length > 0){
			String json = new String(responseBody);
			Logger.error("error---json     " + json);
			try {
				JSONObject jsObject = new JSONObject(json);
				// optInt yields 0 when "errorCode" is absent.
				bundle.putInt("errorCode", jsObject.optInt("errorCode"));
				// getJSONObject throws when "content" is missing or is not an object, which skips
				// the switch to 404 even though errorCode is already in the bundle. For example,
				// {"errorCode":3,"content":{"ext":"x"}} yields what 404, errorCode 3 and errorText
				// "x".
				bundle.putString("errorText", jsObject.getJSONObject("content").optString("ext"));
				// the server answered with a parsable error
				msg.what = 404;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// String.valueOf logs "null" when the Throwable has no message.
		Logger.error(statusCode+"      error      "+ String.valueOf(error.getMessage()));

		bundle.putString("errorMessage", message);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}

}
