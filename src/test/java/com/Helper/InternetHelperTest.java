/*
 * Runs PingGoogleTask for real against the environment from Host.setUp, with Online providing an
 * answer the request can reach. The first test turns that answer off partway through; the second
 * removes the network while the answer is still available. Together they show each of the two
 * stages can make the result false.
 */
package com.Helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cydelin.findthedifferenceforkids.Host;
import com.cydelin.findthedifferenceforkids.Online;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connection check: online through a proxy of the test's own on 127.0.0.1, and offline. */
@RunWith(RobolectricTestRunner.class)
public class InternetHelperTest {

	private static boolean ping(Context context) throws Exception {
		// get() blocks the test until doInBackground has returned, so the Boolean is read
		// synchronously.
		return new InternetHelper.PingGoogleTask().execute(context).get();
	}

	@Test
	public void pingIsTrueWhenGoogleAnswersAndFalseWhenNothingAnswers() throws Exception {
		Context context = Host.setUp();
		try (Online online = new Online()) {
			assertTrue(ping(context));

			// Same Context and same network, so only the missing answer can turn this ping false.
			online.stop();
			assertFalse(ping(context));
		}
	}

	@Test
	public void pingIsFalseWithoutANetworkEvenIfAnAnswerWouldCome() throws Exception {
		Context context = Host.setUp();
		try (Online online = new Online()) {
			// Only ConnectivityManager's view changes, so a false here shows the network check
			// runs before any request is sent.
			shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			assertFalse(ping(context));
		}
	}
}
