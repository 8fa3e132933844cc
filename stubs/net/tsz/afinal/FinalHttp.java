// Stand-in for afinal's HTTP client: postJSON hands the POST on to loopj and reports the reply body to the AjaxCallBack.
package net.tsz.afinal;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.nio.charset.StandardCharsets;

/**
 * Sends the JSON as a UTF-8 entity with no Android context. A missing success body arrives as an
 * empty string, and a failure message falls back to the error's text.
 */
public class FinalHttp {
	private final AsyncHttpClient client = new AsyncHttpClient();

	public void postJSON(String url, String json, String contentType, final AjaxCallBack<Object> callBack) {
		StringEntity entity = new StringEntity(json, StandardCharsets.UTF_8);
		client.post(null, url, entity, contentType, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callBack.onSuccess(responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String msg = responseBody != null ? new String(responseBody, StandardCharsets.UTF_8)
						: error != null ? error.getMessage() : null;
				callBack.onFailure(error, statusCode, msg);
			}
		});
	}
}
