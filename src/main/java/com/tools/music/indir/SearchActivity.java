/*
 * Lists songs matching the text in searchBox, first from the device and then, on request, from a
 * server. Every edit runs ilk(), which queries MediaStore and shows the local rows (neresi = 0).
 * Enter or the button starts BackgroundTask when the network is up. The task posts the query to
 * ADRES and splits the reply into the static dege arrays, which aramaYap() then shows (neresi =
 * 1). A row click uses neresi to pick either paths/durationsSec for ZubActivity or
 * dege8/dege7/dege3/dege2 for SubActivity, and banner, interstitial and EasyTracker work runs only
 * while Integer.parseInt(MainActivity.ts) exceeds MainActivity.fs.
 */
package com.tools.music.indir;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.enma.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	EditText searchBox;
	Button tikla;
	String response;
	String response2;
	String response3;
	byte[] fileContent;
	SimpleCursorAdapter mAdapter;
	Cursor cursor;
	ProgressDialog progressDialog;
	ProgressDialog progressDialog2;
	ListView liste;
	String[] listItems;
	ArrayAdapter<String> arrayAdapter;
	List<String> songs = new ArrayList<String>();
	String[] paths;
	String[] durationsSec;
	String sasa;
	ProgressDialog progressBar;

	boolean pending = false;
	boolean okFlag = false;
	boolean direk = false;

	/**
	 * Columns of both MatrixCursors; SimpleCursorAdapter needs a column named _id, and _pid
	 * carries the 0-based row position.
	 */
	String[] columns = { "_id", "_baslik", "_sure", "_pid" };
	/**
	 * Subset bound to the row views in order row_title2, row_title, row_title3, so _pid is kept in
	 * the cursor but never shown.
	 */
	String[] columns2 = { "_id", "_baslik", "_sure" };
	String duyur = "0";
	String dilcik = "";
	String duyuruno = "0";
	String[] varm;
	/**
	 * Is 0 while the list holds local MediaStore rows and 1 while it holds server results; item
	 * clicks and onBackPressed branch on it.
	 */
	int neresi = 0;
	int bikere = 0;

	String metin = "";

	/**
	 * Sections of the last server reply, static and shared by every instance; dege2 to dege8 are
	 * parallel arrays indexed by list position.
	 */
	public static String[] dege;
	public static String[] klm;
	public static String[] dege2;
	public static String[] dege3;
	public static String[] dege4;
	public static String[] dege5;
	public static String[] dege6;
	public static String[] dege7;
	public static String[] dege8;
	public static String[] duy;

	private AdView mAdView1;
	private AdView mAdView2;
	private InterstitialAd mInterstitial;

	public static final int sifir = 0;
	public static final int bir = 1;
	public static final int iki = 2;
	public static final int uc = 3;
	public static final int dort = 4;

	static String[] adCache1 = new String[2];
	static String[] adCache2 = new String[2];
	static String[] adCache3 = new String[2];
	static String[] adCache4 = new String[2];
	static String[] adCache5 = new String[2];

	public static final int p1 = 1;
	public static final int p2 = 2;
	private static final String FMD_VERSION = "23";
	public static final String ADRES = "http://api.musicsearch.example/query_v" + FMD_VERSION + ".php";
	public static final String ADRES2 = "http://api.musicsearch.example/query_m" + FMD_VERSION + ".php";
	public static final String ADRES5 = "http://api.musicsearch.example/query_l" + FMD_VERSION + ".php";

	public static int suan;
	public static int nezaman;

	public static String[] reklams = new String[15];
	public static int dahafazla = 0;
	public static int turum = 0;
	public static int okundu = 0;
	public static int sayac = 0;
	public static int versi = 0;
	public static int ilk = 0;

	/**
	 * Read from the "goster" preference; 1 shows the search button and lets Enter start an online
	 * search, while any other value hides the button and Enter then does nothing.
	 */
	public static int buttongoster = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		mAdView1 = new AdView(this);
		mAdView2 = new AdView(this);
		mInterstitial = new InterstitialAd(this);

		// When this comparison fails, the AdViews and the interstitial are still created but never
		// given unit ids or ad requests.
		if (Integer.parseInt(MainActivity.ts) > MainActivity.fs) {
			mAdView1.setAdUnitId(getString(R.string.banner1));
			mAdView1.setAdSize(AdSize.BANNER);
			LinearLayout reklam1 = (LinearLayout) findViewById(R.id.reklam1);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			reklam1.addView(mAdView1, params1);
			mAdView1.loadAd(new AdRequest.Builder().build());

			mAdView2.setAdUnitId(getString(R.string.banner2));
			mAdView2.setAdSize(AdSize.BANNER);
			LinearLayout reklam2 = (LinearLayout) findViewById(R.id.reklam2);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			reklam2.addView(mAdView2, params2);
			mAdView2.loadAd(new AdRequest.Builder().build());

			mInterstitial.setAdUnitId(getString(R.string.gecis1));
			mInterstitial.loadAd(new AdRequest.Builder().build());

		}

		// Keeps the screen on while this activity is shown; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			metin = extras.getString("metin");
		}

		// Without extras metin keeps its initial value, so NotificationUyar opens only for a
		// message passed in by the caller.
		if (!metin.equals("")) {
			Intent intent = new Intent(this, NotificationUyar.class);
			intent.putExtra("metin", metin);
			startActivity(intent);
		}

		ViewGroup vg = (ViewGroup) findViewById(R.id.root);
		Utils.setFontAllView(vg);

		liste = (ListView) this.findViewById(R.id.listView1);
		searchBox = (EditText) findViewById(R.id.kutu);
		tikla = (Button) this.findViewById(R.id.ara);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		duyuruno = settings.getString("duyuruno", "0");
		buttongoster = settings.getInt("goster", 0);

		if (buttongoster == 1) {
			tikla.setVisibility(View.VISIBLE);
		} else {
			tikla.setVisibility(View.GONE);
		}

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Every edit reruns the local query, so the list filters live and any online
				// results are replaced by local rows.
				ilk();

			}

			@Override
			public void onTextChanged(CharSequence icerik, int start, int before, int count) {

				if (icerik.equals("")) {
					return;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

		});

		// The hint txt_some_header lives in the box as real text: focus clears it and leaving an
		// empty box restores it. createCursor2 treats the hint like empty input.
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (view.getId() == R.id.kutu) {
					if (hasFocus) {
						if (searchBox.getText().toString().equals(getString(R.string.txt_some_header))) {
							searchBox.setText("");
						}
					} else {
						if (searchBox.getText().toString().equals("")) {
							searchBox.setText(getString(R.string.txt_some_header));
						}
					}
				}
			}
		});

		searchBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

					// One press sends a key-down and a key-up; only the key-down searches.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					if (isNetworkAvailable()) {
						// The list is cleared before the task runs, so old rows vanish while the
						// spinner shows.
						if (buttongoster == 1) {
							liste.setAdapter(null);
							new BackgroundTask().execute((Void) null);
						}
					} else {
						Intent intent = new Intent(SearchActivity.this, NotificationUyar.class);
						intent.putExtra("metin", getString(R.string.internetyok));
						startActivity(intent);
					}
					// Consuming Enter keeps the EditText from also handling the key, for example
					// inserting a line break.
					return true;
				}
				return false;
			}
		});

		ilk();

		/* local rows open ZubActivity, online results open SubActivity */
		liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {

				// neresi decides which arrays position indexes: paths/durationsSec filled by
				// createCursor2, or the dege arrays from the last reply.
				if (neresi == 0) {

					Intent intent = new Intent(SearchActivity.this, ZubActivity.class);
					intent.putExtra("kelime", paths[position]);
					intent.putExtra("drs", durationsSec[position]);
					startActivity(intent);

				}

				if (neresi == 1) {
					if (isNetworkAvailable()) {
						if (Integer.parseInt(MainActivity.ts) > MainActivity.fs) {
							if (mInterstitial.isLoaded()) {
								// The interstitial is shown first, then SubActivity is started;
								// both open at once.
								mInterstitial.show();
							}
						}
						Intent intent = new Intent(SearchActivity.this, SubActivity.class);
						intent.putExtra("adres", dege8[position]);
						intent.putExtra("drs", dege7[position]);
						intent.putExtra("did", dege3[position]);
						// The title gets ".mp3" appended before it is passed on as the ads extra.
						intent.putExtra("ads", dege2[position] + ".mp3");
						startActivity(intent);
					} else {
						Intent intent = new Intent(SearchActivity.this, NotificationUyar.class);
						intent.putExtra("metin", getString(R.string.internetyok));
						startActivity(intent);
					}
				}

			}
		});

		/* search button */
		tikla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No buttongoster check is needed here, because the button is only visible when
				// buttongoster is 1.
				if (isNetworkAvailable()) {
					liste.setAdapter(null);
					new BackgroundTask().execute((Void) null);
				} else {
					Intent intent = new Intent(SearchActivity.this, NotificationUyar.class);
					intent.putExtra("metin", getString(R.string.internetyok));
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Makes one row per entry in dege2 and pairs it by index with dege4 and dege5, which must be
	 * at least as long; _id counts from 1, so three titles give ids 1, 2 and 3.
	 * startManagingCursor ties the cursor to the activity lifecycle.
	 */
	public Cursor createCursor3(String filter) {

		MatrixCursor cursor = new MatrixCursor(columns);
		startManagingCursor(cursor);

		for (int i = 0; i < dege2.length; i++) {
			cursor.addRow(new Object[] { "" + (i + 1), dege2[i], dege4[i], dege5[i] });
		}

		return cursor;
	}

	/**
	 * Switches to online mode and rebinds the list; it must run only after onPostExecute has
	 * filled dege2 to dege8.
	 */
	public void aramaYap() {
		neresi = 1;
		mAdapter = new SimpleCursorAdapter(this, R.layout.media_select_row, createCursor3(""), columns2, new int[] { R.id.row_title2, R.id.row_title, R.id.row_title3 });
		liste.setAdapter(mAdapter);

		// When direk is set, the first result opens at once, using the same extras as a click on
		// row 0.
		if (direk == true) {
			Intent intent = new Intent(this, SubActivity.class);
			intent.putExtra("adres", dege8[0]);
			intent.putExtra("drs", dege7[0]);
			intent.putExtra("did", dege3[0]);
			intent.putExtra("ads", dege2[0] + ".mp3");
			startActivity(intent);
		}
	}

	public Cursor createCursor2(String filter) {

		MatrixCursor matrixCursor = new MatrixCursor(columns);
		startManagingCursor(matrixCursor);

		// IS_MUSIC != 0 keeps out non-music audio; the title filter is added only for real input
		// and is bound as a selection argument.
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.IS_MUSIC + " != 0");
		String[] selectionArgs = null;
		if (!searchBox.getText().toString().equals(getString(R.string.txt_some_header)) && !searchBox.getText().toString().equals("")) {
			where.append(" AND " + MediaStore.Audio.Media.TITLE + " LIKE ? ");
			selectionArgs = new String[] { "%" + searchBox.getText().toString() + "%" };
		}
		String[] projection = { MediaStore.Audio.Media._ID, // 0
				MediaStore.Audio.Media.ARTIST, // 1
				MediaStore.Audio.Media.TITLE, // 2
				MediaStore.Audio.Media.DATA, // 3
				MediaStore.Audio.Media.DISPLAY_NAME, // 4
				MediaStore.Audio.Media.DURATION // 5
		};

		cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where.toString(), selectionArgs, null);
		// j is 1-based for the _id column, while j - 1 is both the array index and the _pid value
		// that item clicks rely on.
		int j = 1;
		liste.setAdapter(null);
		paths = new String[cursor.getCount() + 1];
		durationsSec = new String[cursor.getCount() + 1];
		while (cursor.moveToNext()) {
			paths[j - 1] = cursor.getString(3);
			// The duration is turned from milliseconds into whole seconds by truncation: 215900 ms
			// is stored as "215" and shown as "03:35".
			durationsSec[j - 1] = "" + (cursor.getInt(5) / 1000);
			matrixCursor.addRow(new Object[] { "" + j, "" + cursor.getString(2), fmd_cevir(cursor.getInt(5) / 1000), "" + (j - 1) });
			j = j + 1;
		}
		// The MediaStore cursor is closed once copied; only the MatrixCursor stays with the
		// adapter.
		cursor.close();

		return matrixCursor;
	}

	/**
	 * Resets to local mode; it runs at startup, after every text change and on back from online
	 * results.
	 */
	public void ilk() {
		neresi = 0;
		mAdapter = new SimpleCursorAdapter(this, R.layout.media_select_row, createCursor2(""), columns2, new int[] { R.id.row_title2, R.id.row_title, R.id.row_title3 });
		liste.setAdapter(mAdapter);
	}

	/* seconds to mm:ss */
	public String fmd_cevir(int duration) {

		// h is the seconds part, k the whole minutes in seconds, m the minutes: 215 gives h = 35,
		// k = 180, m = 3, "03:35". Minutes are not wrapped into hours, so 3725 gives "62:05".
		int h, k, m;

		h = duration % 60;
		k = duration - h;
		m = k / 60;

		return String.format("%02d:%02d", m, h);

	}

	public void sonuc_getir() {

		// The query text is sent as bytes in the platform default charset, Base64-encoded without
		// padding.
		byte[] ptext = searchBox.getText().toString().getBytes();
		JSONObject jsonObjSend = new JSONObject();

		try {
			jsonObjSend.put("fmd", Base64.encodeToString(ptext, Base64.NO_PADDING));
			// The value is the name of the first Google account, or null when the device has none.
			jsonObjSend.put("email", getEmail(getBaseContext()));
			jsonObjSend.put("vers", FMD_VERSION);

		} catch (JSONException e1) {
			// A JSONException is only printed, and the post below is still sent with whatever
			// fields were put.
			e1.printStackTrace();
		}

		// Runs on the AsyncTask worker thread and blocks until the reply arrives; onPostExecute
		// reads response afterwards.
		response = HttpClient.SendHttpPost2(ADRES, jsonObjSend);

	}

	/**
	 * onPreExecute shows a spinner on the UI thread, doInBackground posts the query off it, and
	 * onPostExecute parses the reply back on the UI thread.
	 */
	public class BackgroundTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SearchActivity.this);
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.setMessage(getString(R.string.soruluyor));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... voids) {

			sonuc_getir();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// Response: header, then ":x:"-separated sections whose items are ":fmd:"-separated
			dege = response.split(":x:");

			// A reply with no ":x:" separator splits into one element and is shown as the syogun
			// notice instead of results.
			if (dege.length == 1) {
				Intent intent = new Intent(SearchActivity.this, NotificationUyar.class);
				intent.putExtra("metin", getString(R.string.syogun));
				startActivity(intent);
			} else {
				// The header must carry FMD_VERSION at index 1: for "A:fmd:23:fmd:B" the results
				// are parsed, and with any other second field B is shown as the message.
				klm = dege[0].split(":fmd:");
				if (!klm[1].equals(FMD_VERSION)) {
					Intent intent = new Intent(SearchActivity.this, NotificationUyar.class);
					intent.putExtra("metin", klm[2]);
					startActivity(intent);
				} else {
					// Sections 1 to 7 become dege2 to dege8, one field per array, aligned by item
					// index; the reply needs at least eight sections.
					dege2 = dege[1].split(":fmd:");
					dege3 = dege[2].split(":fmd:");
					dege4 = dege[3].split(":fmd:");
					dege5 = dege[4].split(":fmd:");
					dege6 = dege[5].split(":fmd:");
					dege7 = dege[6].split(":fmd:");
					dege8 = dege[7].split(":fmd:");

					aramaYap();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0]);
		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Counts as available only when an active network exists and is connected; no active
		// network gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker: manufacturer "foo" with model "foo 1" gives "Foo 1", and
		// with model "Z1" gives "Foo Z1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private String capitalize(String s) {
		// Null or empty input gives an empty string instead of failing on charAt(0).
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	static String getEmail(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);

		if (account == null) {
			return null;
		} else {
			return account.name;
		}
	}

	private static Account getAccount(AccountManager accountManager) {
		// Only "com.google" accounts are considered, and the first one returned wins.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	public String getPhoneName() {
		return getMyPhoneNumber();
	}

	private String getMyPhoneNumber() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

	private String getMy10DigitPhoneNumber() {
		String s = getMyPhoneNumber();
		// Drops the first two characters of the line number.
		return s.substring(2);
	}

	@Override
	public void onBackPressed() {
		// From online results, Back returns to the local list; from the local list it closes the
		// activity.
		if (neresi > 0) {
			ilk();
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Tracking start and stop use the same condition, so every activityStart is paired with an
		// activityStop.
		if (Integer.parseInt(MainActivity.ts) > MainActivity.fs) {
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Integer.parseInt(MainActivity.ts) > MainActivity.fs) {
			EasyTracker.getInstance(this).activityStop(this);
		}
	}

}
