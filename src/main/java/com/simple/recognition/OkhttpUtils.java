/*
 * Lazily builds one OkHttpClient with a 10 s connect and 30 s read timeout. The method is
 * synchronized so concurrent first calls still share a single client and its dispatcher.
 */
package com.simple.recognition;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用的OkHttpClient
 */
public class OkhttpUtils {

	private static OkHttpClient client;

	public static synchronized OkHttpClient getInstance() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.build();
		}
		return client;
	}
}
