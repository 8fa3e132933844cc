/*
 * Each method builds a URL or a body and hands it to the AsyncHttpClient it is given. Most replies
 * go through replyTo, which wraps the raw body as a string in a Message. There are two request
 * styles: plain GET or POST to a Constants URL with the uid in the path or params, and postCmd,
 * which puts a JSON object inside a command envelope sent to Tag.URL. Several what codes are
 * shared (504, 505, 506 and 507), so a handler that receives more than one of these calls has to
 * tell them apart by the Bundle key.
 */
package com.kk.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kk.utils.Constants;
import com.kk.utils.Logger;
import com.kk.utils.Tag;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Homework, student and account calls. Each posts the reply body to uiHandler under a fixed what
 * code and Bundle key; failures go out as 104 "errorMessage", the server's own if it sends one
 * (404 with "errorCode" when the body has content).
 */
public class HomeworkProtocolDoc {

	/**
	 * A form-encoded POST. On success the body is only logged and nothing reaches uiHandler. A
	 * failure still goes to uiHandler through sendErrorMessage.
	 */
	public static void updateChannelIdFull(AsyncHttpClient client, int uid, String channelId, String appId,
			final Handler uiHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("channelId", channelId);
		params.put("appId", appId);
		client.post(Constants.UPDATE_CHANNEL_ID_FULL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.info("updateChannelIdFull:  " + new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				sendErrorMessage(error, statusCode, responseBody, uiHandler);
			}
		});
	}

	/**
	 * The paging and filter values go as query parameters, and uid is appended to the end of
	 * USER_HOMEWORKS_FULL; for example, uid 42 gives that URL followed by 42. It replies as 504,
	 * which loginWithPassword and setUserTaskPoped also use.
	 */
	public static void getUserHomeworksBySubjectFull(AsyncHttpClient client, int uid, int subjectId, int start,
			int count, int wrongTitle, Handler uiHandler) {
		RequestParams params = new RequestParams();
		params.put("subjectId", subjectId);
		params.put("start", start);
		params.put("count", count);
		params.put("wrongTitle", wrongTitle);
		client.get(Constants.USER_HOMEWORKS_FULL + uid, params,
				replyTo(uiHandler, "userHomeworksBySubjectFull", 504));
	}

	public static void userProductsFull(AsyncHttpClient client, int uid, Handler uiHandler) {
		client.get(Constants.USER_PRODUCTS_FULL + uid, replyTo(uiHandler, "userProductsFull", 601));
	}

	public static void getStudentInfo(AsyncHttpClient client, int uid, Handler uiHandler) {
		// The path is the student base URL, then the uid, then /student.
		client.get(Constants.USER_STUDENT_FULL + uid + "/student", replyTo(uiHandler, "StudentInfo", 700));
	}

	public static void getUnreadOrderCountFull(AsyncHttpClient client, int uid, Handler uiHandler) {
		// Replies as 505, which checkIfNeedSetPwd also uses.
		client.get(Constants.UNREAD_ORDER_COUNT_FULL + uid, replyTo(uiHandler, "unreadOrderCountFull", 505));
	}

	public static void getUnreadReportCountFull(AsyncHttpClient client, int uid, Handler uiHandler) {
		client.get(Constants.UNREAD_REPORT_COUNT_FULL + uid, replyTo(uiHandler, "reportCountFull", 605));
	}

	public static void getSummaryOfTodayFull(AsyncHttpClient client, int uid, Handler uiHandler) {
		// Two endpoints return today's summary. This one replies as 506, which checkExistence also
		// uses; the New variant replies as 702.
		client.get(Constants.SUMMARY_OF_TODAY_FULL + uid, replyTo(uiHandler, "summaryOfTodayFull", 506));
	}

	public static void getSummaryOfTodayFullNew(AsyncHttpClient client, int uid, Handler uiHandler) {
		client.get(Constants.SUMMARY_OF_TODAY_FULL_NEW + uid, replyTo(uiHandler, "summaryOfTodayFullNew", 702));
	}

	public static void getFreeStatus(AsyncHttpClient client, int uid, Handler uiHandler) {
		// JSONObject.put and postCmd declare checked exceptions. If one is thrown it is only
		// printed, no request is made, and nothing reaches uiHandler.
		try {
			postCmd(client, null, "userHomework", "getFreeStatus", new JSONObject().put("uid", uid),
					replyTo(uiHandler, "freeStatus", 708));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getUserLampsFull(AsyncHttpClient client, int uid, Context context, Handler uiHandler) {
		try {
			// The only call here that passes a Context. postCmd forwards it to client.post, which
			// ties the request to that context so it can be cancelled together with the context's
			// other requests.
			postCmd(client, context, "userLamp", "getLamps", new JSONObject().put("uid", uid),
					replyTo(uiHandler, "LocalLamps", 301));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loginWithPassword(AsyncHttpClient client, String phoneNum, String passWord, Handler uiHandler) {
		try {
			// Phone number and password travel inside the content object of the command envelope,
			// not as form fields.
			postCmd(client, null, "userLogin", "loginWithPassword",
					new JSONObject().put("phoneNum", phoneNum).put("password", passWord),
					replyTo(uiHandler, "loginWithPassword", 504));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void checkIfNeedSetPwd(AsyncHttpClient client, int uid, Handler uiHandler) {
		client.get(Constants.CHECK_IF_NEED_SET_PWD + uid, replyTo(uiHandler, "checkIfNeedSetPwd", 505));
	}

	public static void forgetPwd(AsyncHttpClient client, String phoneNum, String verifyCode, String passWord,
			Handler uiHandler) {
		try {
			// The account is identified by phone number and verification code. The reply comes as
			// 507 under "forgetPwd", the same code and key that setPwd uses, so one handler branch
			// serves both.
			postCmd(client, null, "userLogin", "forgetPwd",
					new JSONObject().put("phoneNum", phoneNum).put("verifyCode", verifyCode).put("password", passWord),
					replyTo(uiHandler, "forgetPwd", 507));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sets the signed-in account's first password; replies as 507, the password step of the reset screen's chain. */
	public static void setPwd(AsyncHttpClient client, int uid, String token, String passWord, Handler uiHandler) {
		try {
			// Identifies the account by uid and token instead of a verification code.
			postCmd(client, null, "userLogin", "setPwd",
					new JSONObject().put("uid", uid).put("token", token).put("password", passWord),
					replyTo(uiHandler, "forgetPwd", 507));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void checkExistence(AsyncHttpClient client, String phoneNum, Handler uiHandler) {
		// Replies as 506 under "checkExistence".
		client.get(Constants.CHECK_EXISTENCE + phoneNum, replyTo(uiHandler, "checkExistence", 506));
	}

	public static void UpLoadUserVoiceInfo(AsyncHttpClient client, int uid, File voice, Handler uiHandler) {
		RequestParams params = new RequestParams();
		try {
			// put(String, File) throws FileNotFoundException when the file is missing. That is
			// printed, and the POST is still sent without a voice part.
			params.put("voice", voice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.post(Constants.USER_STUDENT_FULL + uid + "/student/voice", params,
				replyTo(uiHandler, "upLoadVoiceInfo", 609));
	}

	public static void getTextBooksInfo(AsyncHttpClient client, Handler uiHandler) {
		client.get(Constants.TEXTBOOKS_INFO, replyTo(uiHandler, "textBooksInfo", 608));
	}

	public static void UpLoadUserStudentFull(AsyncHttpClient client, int uid, String name, int sex, int grade,
			String province, String city, String district, int chBook, int enBook, int mtBook,
			ByteArrayInputStream avatar, Handler uiHandler, String pathSuffix) {
		// pathSuffix picks the endpoint under the student's base URL. The form carries the profile
		// fields, the chBook, enBook and mtBook values, and the avatar stream as a multipart part
		// named avatar.jpg of type image/jpeg.
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("gender", sex);
		params.put("grade", grade);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("chBook", chBook);
		params.put("enBook", enBook);
		params.put("mtBook", mtBook);
		params.put("avatar", avatar, "avatar.jpg", "image/jpeg");
		client.post(Constants.USER_STUDENT_FULL + uid + pathSuffix, params,
				replyTo(uiHandler, "UpLoadUserStudentFull", 607));
	}

	/**
	 * The body is {"main_cmd":mainCmd,"sub_cmd":subCmd,"content":content,"ver":"1500"}, sent as
	 * UTF-8 JSON to Tag.URL. For example, getFreeStatus with uid 7 sends main_cmd userHomework,
	 * sub_cmd getFreeStatus and content {"uid":7}. context is passed on as given, and every caller
	 * except getUserLampsFull passes null.
	 */
	public static void postCmd(AsyncHttpClient client, Context context, String mainCmd, String subCmd,
			JSONObject content, AsyncHttpResponseHandler responseHandler) throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("main_cmd", mainCmd);
		obj.put("sub_cmd", subCmd);
		obj.put("content", content);
		obj.put("ver", "1500");
		StringEntity stringEntity = new StringEntity(obj.toString(), "UTF-8");
		client.post(context, Tag.URL, stringEntity, "application/json", responseHandler);
	}

	/**
	 * Package-private because WndPopProtocolDoc builds its handlers here as well. A success gives
	 * exactly one Message with the given what and the whole body as a string under key; the
	 * receiver does the parsing.
	 */
	static AsyncHttpResponseHandler replyTo(final Handler uiHandler, final String key, final int what) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
				// Android.
				String content = new String(responseBody);
				Logger.info(key + ":  " + content);
				Message msg = new Message();
				msg.what = what;
				Bundle bundle = new Bundle();
				bundle.putString(key, content);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				sendErrorMessage(error, statusCode, responseBody, uiHandler);
			}
		};
	}

	/**
	 * Status 0 means no HTTP reply arrived, which gives the cannot-connect text; any other status
	 * gives the generic retry text.
	 */
	private static void sendErrorMessage(Throwable error, int statusCode, byte[] responseBody, Handler uiHandler) {
		String message = "网络出错，请重试";
		if (statusCode == 0) {
			message = "网络无法连接..";
		}
		Message msg = new Message();
		msg.what = 104;
		Bundle bundle = new Bundle();
		// A non-empty body is read as JSON. For example,
		// {"errorCode":3,"errorMessage":"x","content":{"ext":"y"}} gives what 404, errorCode 3,
		// errorText "y" and errorMessage "x". If the body has no content object, getJSONObject
		// throws after errorMessage and errorCode were already taken, so what stays 104 and
		// errorCode stays in the Bundle. A body that is not JSON leaves the default text and 104.
		if (responseBody != null && responseBody.length > 0) {
			String json = new String(responseBody);
			Logger.error("error---json     " + json);
			try {
				JSONObject jsObject = new JSONObject(json);
				message = jsObject.optString("errorMessage", message);
				bundle.putInt("errorCode", jsObject.optInt("errorCode"));
				bundle.putString("errorText", jsObject.getJSONObject("content").optString("ext"));
				msg.what = 404;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// String.valueOf prints a null error message as "null".
		Logger.error(statusCode + "      error      " + String.valueOf(error.getMessage()));
		bundle.putString("errorMessage", message);
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}
}
