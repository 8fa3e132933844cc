/*
 * Creates one AsyncHttpClient on first use and hands the same instance to every caller. getClient
 * is only another name for getInstance.
 */
package com.kk.engine;

import com.loopj.android.http.AsyncHttpClient;

public class MyAsyncHttpClient {

	private static AsyncHttpClient client;

	/**
	 * Synchronized so that two first calls at the same time still create only one client.
	 */
	public static synchronized AsyncHttpClient getInstance() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	public static AsyncHttpClient getClient() {
		return getInstance();
	}
}
