/*
 * Decides "online" off the UI thread in two stages. First, the system ConnectivityManager must
 * report an active connected network. Only then is a single HTTP request made, and any status code
 * counts as an answer. Every failure path, whether a missing Context, no network, a timeout or
 * another IOException, collapses to false.
 */
package com.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connection check used before anything that needs the internet.
 */
public class InternetHelper {
	private static final String PING_URL = "http://www.google.com";
	/**
	 * Applied separately to connecting and to reading, so a host that accepts but never answers
	 * can hold the task for about 3 s in all.
	 */
	private static final int TIMEOUT_MS = 1500;

	/**
	 * Answers true when the device has an active connected network and an HTTP request to Google
	 * gets any response, false otherwise (never null). Callers act on the answer in onPostExecute,
	 * on the UI thread. The request goes through HttpURLConnection, so the JVM proxy settings apply.
	 */
	public static class PingGoogleTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Context... params) {
			// No Context, or no connected network, answers false at once, with no request sent.
			if (params.length == 0 || params[0] == null || !isNetworkConnected(params[0])) {
				return false;
			}
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(PING_URL).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				// Not following a redirect keeps the check to one request; the first response's
				// code is all that is read.
				connection.setInstanceFollowRedirects(false);
				connection.setUseCaches(false);
				// any status line (200, 204, a redirect...) means Google answered
				return connection.getResponseCode() > 0;
			} catch (IOException e) {
				return false;
			} finally {
				if (connection != null) {
					// Runs on every return path, including the successful one, after the response
					// code has been read.
					connection.disconnect();
				}
			}
		}
	}

	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
