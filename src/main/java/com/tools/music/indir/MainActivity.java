/*
 * Launch screen that asks a remote service for an announcement and a list of promoted apps, then
 * decides whether to open the search screen. onCreate reads stored preferences, caches the
 * installed-app list and, when online, starts BackgroundTask2. Its background step duyuru_al posts
 * the request and leaves the raw reply in sonuc; onPostExecute, on the UI thread, parses that
 * reply, updates preferences, counts how many listed apps are installed and fills the list through
 * aramaYap. The seconds timestamp ts, set in onCreate, is also read by onStart and onStop, which
 * gate analytics the same way the banner is gated.
 */
package com.tools.music.indir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.enma.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	ProgressDialog progressDialog;
	Button uygula;
	ImageButton btnSearch;
	ImageButton btnSettings;
	/**
	 * sonuc holds the raw server reply written by duyuru_al on the background thread and read only
	 * afterwards in onPostExecute.
	 */
	String sonuc,aresult;
	String[] anadizi;
	public static String ts;
	Bitmap cachedBitmap;
    public static Long tsLong;
    /**
     * Threshold in epoch seconds; the banner and analytics only run when the current time ts is
     * past it.
     */
    public static int fs = 1449705600 ;
    String duyuruno = "0";
	TextView duyru;
	/**
	 * Epoch seconds, as a string, of the last time enough listed apps were found installed; "0"
	 * means never.
	 */
	String zmn="0";
	String[] gecici;
	private PackageManager packageManager = null;
	private List<ApplicationInfo> applist = null;
	ListView liste;
	SimpleCursorAdapter mAdapter;
	/**
	 * Cursor schema filled by createCursor3: row number, image URL, title, package id.
	 */
	String[] columns = new String[] { "_id","_baslik",  "_sure","_pid" };
	/**
	 * Columns handed to the adapter, matched by position to the three row views in aramaYap.
	 */
	String[] columns2 = new String[] { "_id","_baslik" , "_sure" };
	String[] oyunlar;
	String[] resimler;
	String[] idler;
	
    private AdView mAdView5;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewGroup vg = (ViewGroup)findViewById(R.id.root);
		Utils.setFontAllView(vg);
	    // Seconds since the epoch; stored in static fields so onStart, onStop and onPostExecute
	    // compare against the same instant.
	    tsLong = System.currentTimeMillis() / 1000;
	    ts = tsLong.toString();
	    
        mAdView5 = new AdView(this);
		if (Integer.parseInt(ts) > fs) {
			mAdView5.setAdUnitId(getString(R.string.banner5));
			mAdView5.setAdSize(AdSize.BANNER);
		   LinearLayout layout = (LinearLayout)findViewById(R.id.reklam5);
		   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		   layout.addView(mAdView5, params);
		   mAdView5.loadAd(new AdRequest.Builder().build());	
		}
      
	    duyru = (TextView)findViewById(R.id.duyru);
		// Placeholder text built with a count of 2; onPostExecute reformats it with the count sent
		// by the server.
		aresult = String.format(getString(R.string.aciklama), 2);
	    if(getString(R.string.dil).equals("en")) {
			duyru.setVisibility(View.GONE);
			duyru.setText("");
		} else {
			duyru.setVisibility(View.VISIBLE);
			duyru.setText(aresult);
			}

	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// A default of "0" makes the one-day check in onPostExecute fail on first launch.
		zmn = settings.getString("zmn", "0");
		
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		liste = (ListView)findViewById(R.id.liste);
		uygula = (Button)findViewById(R.id.uygulama);
		
		// Last announcement number seen; it is sent to the server so the reply can be relative to
		// it.
		duyuruno =  settings.getString("duyuruno", "0");
		
		packageManager = getPackageManager();
        // Snapshot taken once here; onPostExecute scans it to count installed promoted apps.
        applist = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        
        uygula.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				MainActivity.this.startActivity(intent);

			}			
		});
		
		// Without a connection no request is made, the list stays empty and only a notice screen
		// is shown.
		if (isNetworkAvailable()) {
			new BackgroundTask2().execute((Void) null);				
		} else {
			Intent intent = new Intent(this, NotificationUyar.class);
			intent.putExtra("metin", getString(R.string.internetyok));
			startActivity(intent);
		}

		
	}

	  /**
	   * Opens the store details page for the given package id; it is wired to each row's button by
	   * setOnClick.
	   */
	  public void gonder(String uyg) {
			String url = "market://details?id="+uyg;
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	  
		/**
		 * Must be called before spinner_durdur2 or spinner_deger2, which use the dialog it
		 * creates.
		 */
		public void spinner_calistir2(String mesaj) {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.setMessage(mesaj); 
			progressDialog.setIndeterminate(false); 
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		public void spinner_durdur2() {
			progressDialog.dismiss();
		}
		
		public void spinner_deger2(Integer currentProgress) {
			progressDialog.setProgress(currentProgress.intValue());
		}

		  /**
		   * Runs on the AsyncTask worker thread, so the blocking post is off the UI thread; the
		   * language code, last announcement number and account email go in the JSON body.
		   */
		  public void duyuru_al() {
         
		        JSONObject jsonObjSend = new JSONObject();
				try {
					jsonObjSend.put("dil", getString(R.string.dil));
					jsonObjSend.put("duyuru", duyuruno);
					 jsonObjSend.put("email", SearchActivity.getEmail(getBaseContext()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
			         sonuc = HttpClient.SendHttpPost2("http://service.example/fmd_l23.php", jsonObjSend);
		        
		 		
		  }
		  
			private boolean isNetworkAvailable() {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				return activeNetworkInfo != null && activeNetworkInfo.isConnected();
			}

			
			public class BackgroundTask2 extends AsyncTask<Void, Integer, Void> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					spinner_calistir2(getString(R.string.soruluyor));
				}

				@Override
				protected Void doInBackground(Void... params) {

					duyuru_al();


					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					spinner_durdur2();

				     // The reply is a ":fmd:"-separated record; more than five parts are needed
				     // because index 5 is read below. Example:
				     // "a:fmd:7:fmd:hi:fmd:1:fmd:p1:x:p2:y:T1:x:T2:y:u1:x:u2:fmd:2" gives six
				     // parts: announcement 7, message "hi", show flag 1, the app block and a
				     // required count of 2.
				     anadizi = sonuc.split(":fmd:");
				     if(anadizi.length > 5){



				 		SharedPreferences ipreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
						SharedPreferences.Editor ieditor = ipreferences.edit();
					      ieditor.putString("duyuruno", anadizi[1]);
		                   
					      if(getString(R.string.dil).equals("en")) {
					    	  
					    	  ieditor.putInt("goster", 0);
					      } else {
					      // Index 3 must be numeric here, or parseInt throws.
					      ieditor.putInt("goster", Integer.parseInt(anadizi[3]));
					      }
					      ieditor.commit();
					      
						  // If the last unlock was within 86400 seconds of now, for example zmn =
						  // ts − 3600, the search screen opens at once without recounting.
						  if (Integer.parseInt(zmn)>=  Integer.parseInt(ts)-86400) {
								Intent intent = new Intent(MainActivity.this, SearchActivity.class);
								if(!anadizi[2].equals("")) intent.putExtra("metin", anadizi[2]);
	                            MainActivity.this.startActivity(intent);

						  }
						
						  // The app block splits on ":y:" into ids, titles and image URLs, each a
						  // ":x:" list; in the example above, idler = [p1, p2], oyunlar = [T1, T2]
						  // and resimler = [u1, u2].
						  gecici = anadizi[4].split(":y:");
						  oyunlar = gecici[1].split(":x:");
			              idler= gecici[0].split(":x:");
			              resimler= gecici[2].split(":x:");
			              

							 int kac=0;
							 String var = "";

				        	 // Counts apps that are both in the server's id list and launchable;
				        	 // kac ends at 2 in the example if p1 and p2 are installed with
				        	 // launcher entries.
				        	 for (ApplicationInfo packageInfo : applist) {
				                 try {
				                     if(packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null && Arrays.asList(idler).contains(packageInfo.packageName))
				                     {
				                     var = var + packageInfo.packageName;
				                     kac++;

					                     
				                     }
				                 } catch (Exception e) {
				                     e.printStackTrace();
				                 }
				            }

							aresult = String.format(getString(R.string.aciklama), Integer.parseInt(anadizi[5]));
							duyru.setText(aresult);
                             // Meeting the server's count saves now as zmn, which starts a new
                             // one-day window, and opens the search screen.
                             if (kac >= Integer.parseInt(anadizi[5])) {

							      	SharedPreferences ipreferences4 = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getApplicationContext());
						    		SharedPreferences.Editor ieditor4 = ipreferences4.edit();

							      	ieditor4.putString("zmn",ts );							      	
									ieditor4.commit();

								
								 Intent intent = new Intent(MainActivity.this, SearchActivity.class);
								 if(!anadizi[2].equals("")) intent.putExtra("metin", anadizi[2]);
		                         MainActivity.this.startActivity(intent);
							 
								 
							 }
							
							
							
							aramaYap();  
							
				        	 // A non-empty message is also shown on a notice screen, independently
				        	 // of the branches above.
				        	 if(!anadizi[2].equals("")) {
				        		 Intent intent = new Intent(MainActivity.this, NotificationUyar.class);
				        		 intent.putExtra("metin", anadizi[2]);
		                         MainActivity.this.startActivity(intent);

				        	 }
					     
					     
					       
				     } else {
							// A reply with too few parts is treated as a service notice and the
							// list is not built.
							Intent intent = new Intent(MainActivity.this, NotificationUyar.class);
							intent.putExtra("metin", getString(R.string.syogun));
							MainActivity.this.startActivity(intent);	 
				     }

			

				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);

					spinner_deger2(values[0]);

				}

			}		  



			/**
			 * Builds one row per title and indexes resimler and idler with the same index, so
			 * those arrays must be at least as long as oyunlar; row ids start at 1.
			 */
			public Cursor createCursor3(String gelen) {
				final MatrixCursor cursor = new MatrixCursor(this.columns);
				this.startManagingCursor(cursor);
				   for(int i = 0; i < (oyunlar.length); i++) {

					   cursor.addRow(new Object[] {  ""+(i+1),resimler[i],oyunlar[i],idler[i] });
				
				   }

				
				

				return cursor;

			}	

			public void aramaYap() {

				// Column 1 (image URL) goes to the image view, column 2 (title) to the button and
				// column 0 to the text view, but the binder below overrides the first two.
				mAdapter = new SimpleCursorAdapter(
						this,
						R.layout.uygulama_select_row, 
						createCursor3(""), 
						columns2,
						new int[] {	R.id.simageView1,R.id.git,R.id.textView1 } 
						);

				mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

					@Override
					public boolean setViewValue(View view, Cursor cursor,
							int columnIndex) {
						boolean ret = false;

						if (view.getId() == R.id.simageView1) {

							// Each bind starts a fresh download from the URL in column 1 into this
							// row's image view.
							new DownloadImageTask((ImageView) view).execute(cursor.getString(1));    
							ret = true;
						} 
						else if (view.getId() == R.id.git) { 
							ImageButton readButton = (ImageButton) view; 
							// Column 3 holds the package id, so the button opens that app's store
							// page.
							setOnClick(readButton, cursor.getString(3));
							ret = true; }
						// Returning false lets the adapter bind textView1 with the default text
						// binding.
						return ret;
					}
				});

				// For the "en" build the list stays empty, matching the hidden announcement text.
				if(getString(R.string.dil).equals("en")) {
					liste.setAdapter(null);
				} else {
				liste.setAdapter(mAdapter);
				}

			}

			private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
				ImageView bmImage;

				public DownloadImageTask(ImageView bmImage) {
					this.bmImage = bmImage;
				}

				/**
				 * Any failure is logged and null is returned, so the image view is cleared rather
				 * than left with an old bitmap.
				 */
				protected Bitmap doInBackground(String... urls) {
					String urldisplay = urls[0];
					Bitmap mIcon11 = null;
					try {
						InputStream in = new java.net.URL(urldisplay).openStream();
						mIcon11 = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						Log.e("Error", "" + e.getMessage());
						e.printStackTrace();
					}
					return mIcon11;
				}

				protected void onPostExecute(Bitmap result) {
					bmImage.setImageBitmap(result);
				}
			}

			private void setOnClick(ImageButton btn,final String id) {
				btn.setOnClickListener(new ImageButton.OnClickListener() {

					public void onClick(View v) {
						 gonder(id);

					}
				});
			}

		
			@Override
			public void onDestroy() {
				super.onDestroy();
				// The dialog may still be showing if the activity is destroyed before the task
				// finishes.
				if (progressDialog != null) progressDialog.dismiss();
				getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			
			@Override
			protected void onStart() {
				super.onStart();
				// ts was set in onCreate, which always runs before onStart, so the same time gate
				// is applied as for the banner.
				if (Integer.parseInt(ts) > fs) {
					// Google Analytics
					EasyTracker.getInstance(this).activityStart(this);
				}
			}
			@Override
			protected void onStop() {
				super.onStop();
				if (Integer.parseInt(ts) > fs) {
					// Google Analytics
					EasyTracker.getInstance(this).activityStop(this);
				}
			}

}
