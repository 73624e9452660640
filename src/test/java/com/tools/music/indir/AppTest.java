/*
 * Base class for the Robolectric tests. Before each test it brings up the host's servers and media
 * store and points the JVM's proxy at them, and after each test it stops them. It also offers
 * helpers that read a view's text, check that exactly one message screen was started, cut the
 * network, and open search through the start screen's button.
 */
package com.tools.music.indir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import host.Host;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part around each test, and the steps that the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The Robolectric application, used as the phone's context by the helpers and the subclasses.
	 */
	Context phone = RuntimeEnvironment.getApplication();

	@Before
	public void up() throws Exception {
		Host.up();
	}

	@After
	public void down() {
		Host.down();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The one screen that the app asked for, a message, and its text. */
	static String message(List<Intent> started) {
		assertEquals(1, started.size());
		assertEquals(NotificationUyar.class.getName(), started.get(0).getComponent().getClassName());
		return started.get(0).getStringExtra("metin");
	}

	void offline() {
		// With no active network info, the phone has no connection for the rest of the test.
		shadowOf((ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Search as the start screen's button opens it. */
	static SearchActivity openSearch() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		// Drains the intents the launch asked for, such as an announcement message, so that the
		// click's intent is the only one left to start.
		Host.started();
		main.uygula.performClick();
		return Host.start(Host.started().get(0));
	}
}
