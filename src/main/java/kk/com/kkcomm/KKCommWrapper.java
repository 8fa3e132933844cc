package kk.com.kkcomm;

import android.os.Looper;

import com.kk.engine.MyAsyncHttpClient;
import com.kk.utils.Logger;
import com.kk.utils.Tag;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Client for the JSON command endpoint Tag.URL; each reply goes to the latest listener on the main thread.
 */
public class KKCommWrapper {

	private static KKCommWrapper wrapper;

	private IKKCommListener listener;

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
		JSONObject obj = new JSONObject();
		obj.put("main_cmd", mainCmd);
		obj.put("sub_cmd", subCmd);
		obj.put("content", content);
		obj.put("ver", "1500");
		Logger.info("obj:" + obj.toString());
		StringEntity stringEntity = new StringEntity(obj.toString(), "UTF-8");
		MyAsyncHttpClient.getInstance().post(null, Tag.URL, stringEntity, "application/json",
				new AsyncHttpResponseHandler(Looper.getMainLooper()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						listener.onRequestFinished(tag, new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						listener.onRequestFinished(tag, "{\"error_code\":-1,\"error_msg\":\"网络出错，请重试\"}");
					}
				});
	}
}
