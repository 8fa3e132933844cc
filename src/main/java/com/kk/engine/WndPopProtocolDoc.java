/*
 * Both calls reuse HomeworkProtocolDoc.replyTo, so replies arrive as raw body strings and failures
 * arrive as its 104 or 404 messages. The 504 code is also used by two HomeworkProtocolDoc calls,
 * so a handler that serves both has to check the Bundle key.
 */
package com.kk.engine;

import android.os.Handler;

import com.kk.utils.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Popup-window tasks: the unpopped list (503 "unpoppedTasks") and the popped mark (504 "taskPoped").
 */
public class WndPopProtocolDoc {

	public static void getUserUnpoppedTasks(AsyncHttpClient client, int uid, Handler uiHandler) {
		client.get(Constants.USER_UNPOPPED_TASKS + uid, HomeworkProtocolDoc.replyTo(uiHandler, "unpoppedTasks", 503));
	}

	public static void setUserTaskPoped(AsyncHttpClient client, int uid, int taskId, Handler uiHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("taskId", taskId);
		client.post(Constants.USER_TASK_POPED, params, HomeworkProtocolDoc.replyTo(uiHandler, "taskPoped", 504));
	}
}
