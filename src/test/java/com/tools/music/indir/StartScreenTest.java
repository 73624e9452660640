/*
 * Launches the app as the launcher would and checks the start screen. It covers the announcement
 * text with its count, the promoted-app list with icons loaded from the host server, and the
 * settings it saves. It then covers the message shown for new, already seen, two-field and failed
 * announcements, dismissing the dialog when the screen is left early, and the store links. Last,
 * it checks when search opens by itself, which depends on installed promoted apps and the time
 * kept in zmn.
 */
package com.tools.music.indir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import host.Host;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start screen, the store page, search opening by itself and by button, messages. */
public class StartScreenTest extends AppTest {

	/**
	 * Package names installed to count as promoted apps; APPS[1] is also the one the store test
	 * expects behind row 1.
	 */
	static final String[] APPS = { "com.example.radyo", "com.example.sozler", "com.example.ekolayzer" };

	/**
	 * The default preferences where the app keeps duyuruno, goster and zmn between launches.
	 */
	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(phone);

	@Test
	public void startScreenShowsCountAppsAndAnnouncement() throws Exception {
		MainActivity main = (MainActivity) Host.launch();

		assertEquals(String.format(main.getString(R.string.aciklama), 3), main.duyru.getText().toString());
		assertEquals(4, main.liste.getAdapter().getCount());
		View row = main.liste.getAdapter().getView(3, null, main.liste);
		assertEquals("Çalar Saat", text(row, R.id.textView1));
		// The row's icon is fetched in the background, so settle before reading its bitmap.
		Host.settle();
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.simageView1)).getDrawable()).getBitmap());
		// The announcement's number is saved; later requests send it back, and the server then
		// leaves the text empty.
		assertEquals("4", settings.getString("duyuruno", "0"));
		assertEquals(1, settings.getInt("goster", 0));
		assertEquals("Yeni şarkılar eklendi!", message(Host.started()));
	}

	@Test
	public void startScreenMessages() throws Exception {
		// With "4" stored, the server blanks the announcement text, so no message screen opens.
		settings.edit().putString("duyuruno", "4").commit();
		Host.launch();
		assertTrue("an announcement already seen is not shown again", Host.started().isEmpty());

		// Port 0 picks a free port. Pointing the proxy port at this server sends the app's next
		// request to it, and "duyuru:fmd:5" splits on ":fmd:" into only two fields.
		HttpServer shortReply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		shortReply.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("duyuru:fmd:5".getBytes());
			exchange.close();
		});
		shortReply.start();
		System.setProperty("http.proxyPort", String.valueOf(shortReply.getAddress().getPort()));
		Host.launch();
		assertEquals("a reply with two fields", phone.getString(R.string.syogun), message(Host.started()));
		shortReply.stop(0);

		// With the server stopped, the connection fails and HttpClient returns "", which the app
		// also treats as no answer.
		Host.services.stop();
		Host.launch();
		assertEquals(phone.getString(R.string.syogun), message(Host.started()));

		offline();
		Host.launch();
		assertEquals(phone.getString(R.string.internetyok), message(Host.started()));
	}

	@Test
	public void leavingWhileAskingClosesTheDialog() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The dialog is up right after setup because the announcement task is only queued, not yet
		// run.
		assertTrue(main.get().progressDialog.isShowing());
		main.pause().stop().destroy();
		assertFalse(main.get().progressDialog.isShowing());
		// Runs the task that was still queued when the screen was destroyed.
		Host.settle();
	}

	@Test
	public void messageScreenShowsTextAndCloses() throws Exception {
		Host.launch();
		// After a first launch, the first started intent is the announcement's message screen.
		NotificationUyar uyar = Host.start(Host.started().get(0));

		assertEquals("Yeni şarkılar eklendi!", text(uyar.getWindow().getDecorView(), R.id.metin));
		uyar.findViewById(R.id.tamam).performClick();
		assertTrue(uyar.isFinishing());
	}

	@Test
	public void storeButtonOpensThatAppsPage() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		// Drains the announcement's intent so that the store click's intent is first.
		Host.started();

		// Row 1's git view must open the store page for that row's app id.
		main.liste.getAdapter().getView(1, null, main.liste).findViewById(R.id.git).performClick();
		assertEquals(Uri.parse("market://details?id=com.example.sozler"), Host.started().get(0).getData());
	}

	/** Installs an app that the phone's launcher can start. */
	void install(String app) {
		// The activity name only has to exist, so it is made from the package name.
		ComponentName launcher = new ComponentName(app, app + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(phone.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(phone.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** The screens that a start asked for, by name. */
	static String opened() throws Exception {
		Host.launch();
		String names = "";
		for (Intent intent : Host.started()) {
			// Short class names joined with spaces, giving "" when nothing was started.
			names += intent.getComponent().getShortClassName() + " ";
		}
		return names.trim();
	}

	@Test
	public void searchOpensByItselfWithEnoughAppsOrWithinADay() throws Exception {
		// With only two of the three promoted apps installed, only the announcement opens and zmn
		// keeps its default.
		install(APPS[0]);
		install(APPS[1]);
		assertEquals(".NotificationUyar", opened());
		assertEquals("0", settings.getString("zmn", "0"));

		// With all three installed, search opens by itself and zmn saves MainActivity.ts. The
		// announcement is already saved as seen, so no message screen opens this time.
		install(APPS[2]);
		assertEquals(".SearchActivity", opened());
		assertEquals(MainActivity.ts, settings.getString("zmn", "0"));

		for (String app : APPS) {
			shadowOf(phone.getPackageManager()).removePackage(app);
		}
		// Even with no promoted apps left, a saved time within the last day still opens search.
		assertEquals("within a day", ".SearchActivity", opened());

		// 86401 is a day of 86400 seconds plus one, so the saved time is just past the day and
		// nothing opens.
		settings.edit().putString("zmn", String.valueOf(MainActivity.tsLong - 86401)).commit();
		assertEquals("", opened());
	}

	@Test
	public void searchButtonOpensSearch() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		// Drains the launch's intents so that only the button's intent remains.
		Host.started();

		main.uygula.performClick();
		assertEquals(SearchActivity.class.getName(), Host.started().get(0).getComponent().getClassName());
	}
}
