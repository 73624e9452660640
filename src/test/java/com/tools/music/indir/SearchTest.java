/*
 * Drives the search screen, opened through the start screen, and checks its list by drawing every
 * adapter row as text. It covers the phone's three local tracks before any search, filtering by
 * typed text, opening a local track, and online results fetched by button or by Enter. It also
 * covers Back returning to the local list and then leaving, the server's and the network's
 * messages, and the goster switch that removes online search.
 */
package com.tools.music.indir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import host.Host;
import java.io.File;
import org.junit.Test;

/** The phone's tracks and the online search. */
public class SearchTest extends AppTest {

	/** Each row of the list as "number title mm:ss". */
	static String rows(ListView liste) {
		// Each row is built fresh with a null convertView, so the text reflects only the adapter's
		// data at position i.
		String rows = "";
		for (int i = 0; i < liste.getAdapter().getCount(); i++) {
			View row = liste.getAdapter().getView(i, null, liste);
			rows += text(row, R.id.row_title2) + " " + text(row, R.id.row_title) + " "
					+ text(row, R.id.row_title3) + "\n";
		}
		return rows;
	}

	@Test
	public void localTracksAreListedFilteredAndOpened() throws Exception {
		SearchActivity search = openSearch();
		// Moving focus off the box leaves it showing the header text rather than an empty string.
		search.tikla.requestFocus();
		assertEquals(search.getString(R.string.txt_some_header), search.searchBox.getText().toString());
		assertEquals("1 Sabah Rüzgarı 01:35\n2 Gece Yolu 03:34\n3 Sahil Yolu 01:02\n", rows(search.liste));

		search.searchBox.requestFocus();
		// "yolu" matches two titles regardless of case, and the rows are renumbered from 1.
		search.searchBox.setText("yolu");
		assertEquals("1 Gece Yolu 03:34\n2 Sahil Yolu 01:02\n", rows(search.liste));

		// Position 1 of the filtered list is Sahil Yolu: its file goes as "kelime" and its length
		// in seconds as "drs", 62 for 01:02.
		search.liste.performItemClick(null, 1, 1);
		Intent zub = Host.started().get(0);
		assertEquals(ZubActivity.class.getName(), zub.getComponent().getClassName());
		assertEquals("sahil.wav", new File(zub.getStringExtra("kelime")).getName());
		assertEquals("62", zub.getStringExtra("drs"));
	}

	@Test
	public void onlineSearchListsResultsAndBackReturns() throws Exception {
		SearchActivity search = openSearch();
		search.searchBox.setText("deniz");
		search.tikla.performClick();
		Host.settle();
		assertEquals("1 Deniz Kenarı 03:05\n2 Deniz Feneri 04:01\n", rows(search.liste));

		// The server lowercases both sides with Locale.ROOT, so "YAĞMUR" matches "Yağmur Sonrası".
		search.searchBox.setText("YAĞMUR");
		search.searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.settle();
		// Minutes are not wrapped into hours: 3725 seconds gives 3725 / 60 = 62 and 3725 % 60 = 5,
		// which is 62:05.
		assertEquals("1 Yağmur Sonrası 62:05\n", rows(search.liste));
		// Enter searched in place and started no other screen.
		assertTrue(Host.started().isEmpty());

		// The first Back drops the online results, but the local list is still filtered by
		// "YAĞMUR", which matches nothing; clearing the box brings back all three rows, and a
		// second Back finishes the screen.
		search.onBackPressed();
		assertEquals("", rows(search.liste));
		search.searchBox.setText("");
		assertEquals(3, search.liste.getAdapter().getCount());
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	static String searchFor(SearchActivity search, String text) throws Exception {
		search.searchBox.setText(text);
		search.tikla.performClick();
		Host.settle();
		return message(Host.started());
	}

	@Test
	public void onlineSearchMessages() throws Exception {
		SearchActivity search = openSearch();
		// "zzz" matches no title, so the reply has only its header section, which the app answers
		// with the syogun message.
		assertEquals(search.getString(R.string.syogun), searchFor(search, "zzz"));

		// A changed version field in the reply makes the app show the server's message instead of
		// results.
		Host.services.data.getJSONObject("search").put("version", "24");
		assertEquals("Lütfen uygulamanın yeni sürümünü yükleyin.", searchFor(search, "deniz"));

		offline();
		assertEquals(search.getString(R.string.internetyok), searchFor(search, "deniz"));
		// Enter is sent down and up: only one message may be started, so the key acts once for
		// each press.
		search.searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("one press, one answer", search.getString(R.string.internetyok), message(Host.started()));
	}

	@Test
	public void withoutGosterThereIsNoOnlineSearch() throws Exception {
		// goster 0 in the announcement reply hides the search button and makes Enter do nothing,
		// so neresi stays 0.
		Host.services.data.getJSONObject("announcement").put("goster", 0);
		SearchActivity search = openSearch();
		assertEquals(View.GONE, search.tikla.getVisibility());

		search.searchBox.setText("deniz");
		search.searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.settle();
		assertEquals(0, search.neresi);
		assertTrue(Host.started().isEmpty());
	}
}
