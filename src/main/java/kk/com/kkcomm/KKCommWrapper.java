/*
 * Sends two JSON commands through HomeworkProtocolDoc.postCmd on the shared MyAsyncHttpClient.
 * Each reply's text goes, with the caller's tag, to the listener on the main thread, and failures
 * turn into one fixed error JSON.
 */
package kk.com.kkcomm;

import android.os.Looper;

import com.kk.engine.HomeworkProtocolDoc;
import com.kk.engine.MyAsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Client for the JSON command endpoint Tag.URL; each reply goes to the latest listener on the main thread.
 */
public class KKCommWrapper {

	private static KKCommWrapper wrapper;

	private IKKCommListener listener;

	/**
	 * Creates the single instance on first use. Every call replaces the listener, so replies to
	 * earlier callers reach the newest listener.
	 */
	public static KKCommWrapper instance(IKKCommListener listener) {
		if (wrapper == null) {
			wrapper = new KKCommWrapper();
		}
		wrapper.listener = listener;
		return wrapper;
	}

	public void changeUserLampComment(Object tag, int uid, int userLampId, String comment) {
		try {
			JSONObject content = new JSONObject();
			content.put("uid", uid);
			content.put("user_lamp_id", userLampId);
			content.put("comment", comment);
			request(tag, "userLamp", "changeLampComment", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getUserReport(Object tag, int uid, int lampId, String date) {
		try {
			JSONObject content = new JSONObject();
			content.put("uid", uid);
			content.put("lamp_id", lampId);
			content.put("date", date);
			request(tag, "userReport", "getUserReport", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void request(final Object tag, String mainCmd, String subCmd, JSONObject content) throws Exception {
		HomeworkProtocolDoc.postCmd(MyAsyncHttpClient.getInstance(), null, mainCmd, subCmd, content,
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// new String(byte[]) decodes the body with the platform default charset.
						listener.onRequestFinished(tag, new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Every failure gives the same JSON with error_code -1, whatever the
						// status or body.
						listener.onRequestFinished(tag, "{\"error_code\":-1,\"error_msg\":\"网络出错，请重试\"}");
					}
				});
	}
}
