/*
 * Swaps the device's network and the JVM's HTTP proxy for a local one for as long as an instance
 * is open, and is meant for try-with-resources. The previous proxy properties are read in field
 * initializers, which run before the constructor body overwrites them; close() puts them back. The
 * constructor marks a Wi-Fi network as connected, starts an HttpServer on a free port and points
 * http.proxyHost and http.proxyPort at it. Every exchange runs on its own thread after waiting on
 * gate, which hold() replaces with a closed latch and release() opens.
 */
package com.cydelin.findthedifferenceforkids;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: the connection check's online branch. The device gets a connected network, and a
 * small HTTP server of the test's own on 127.0.0.1 answers every request while the JVM's standard
 * proxy settings point at it. hold() makes it a slow network: answers wait for release(). close()
 * restores the settings (Host.setUp leaves the device offline).
 */
public final class Online implements AutoCloseable {
	private final HttpServer server;
	/**
	 * Null when the property was unset; restore then clears the property instead of setting it.
	 */
	private final String host = System.getProperty("http.proxyHost");
	private final String port = System.getProperty("http.proxyPort");
	/**
	 * A latch with count 0 is already open, so by default exchanges run at once; volatile lets
	 * handler threads see the latch that hold() installs.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);

	public Online() throws IOException {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// 204 with a length of -1 sends no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		// Each exchange waits for the gate; any status (the ping's URL has no path: 404) answers.
		server.setExecutor(exchange -> new Thread(() -> {
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
			exchange.run();
		}).start());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The port actually bound, since 0 was requested.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Answers wait until release(), longer than the connection check waits. */
	public void hold() {
		// Swaps the reference: exchanges already waiting on the old latch keep waiting on that
		// one, so hold() only affects exchanges that start after it.
		gate = new CountDownLatch(1);
	}

	public void release() {
		// With no hold() before it, the count is already 0 and this does nothing.
		gate.countDown();
	}

	/** Stops answering: the proxy port is then closed. */
	public void stop() {
		release();
		// Releases first so held threads are freed; stop(0) does not wait for exchanges still
		// running.
		server.stop(0);
	}

	@Override
	public void close() {
		stop();
		restore("http.proxyHost", host);
		restore("http.proxyPort", port);
	}

	private static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
