/*
 * Plays one track from a remote address and can hand that address to the system download service.
 * onCreate reads the lookup id, address, length in seconds and title from the intent extras, then
 * starts BackgroundTask2, whose background call to cal prepares the player and leaves it paused.
 * When the address is empty, "0" or "1", cal leaves geldi at 0, and BackgroundTask2 then starts
 * BackgroundTask. BackgroundTask posts the Base64 id to a fixed address and, if the reply carries
 * a usable address, stores it in adres and runs BackgroundTask2 again. A handler loop, first
 * posted from cal, moves the seek bar and the elapsed-time label once per second.
 */
package com.tools.music.indir;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.enma.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SubActivity extends Activity implements View.OnClickListener {
	
	private AdView mAdView3;
	 ImageButton oynat, durdur, duraklat, btnBack,indir,indir2,btnLike;
	 TextView tv_title;
	 /**
	  * Holds the pieces of the last lookup reply after splitting on ":x:"; it is static, so it is
	  * shared by every instance of this screen.
	  */
	 public static String[] dege;
	
    /**
     * Track length in seconds as text, defaulting to "0". onCreate passes it to Integer.parseInt,
     * so any value supplied in the extras must be a plain integer string.
     */
    String drs="0";
    /**
     * Title shown in tv_title, also used as the file name for downloads.
     */
    String ads="musicapp.mp3";
	
	 public DownloadManager downloadManager;
	 /**
	  * Id returned by the latest DownloadManager.enqueue call, kept in a static field.
	  */
	 public static long downloadReference;
	
	int durum=0;
	        int yuzde=0;
	        /**
	         * Set to 1 when cal found adres usable and to 0 otherwise;
	         * BackgroundTask2.onPostExecute reads it to decide whether a lookup is needed.
	         */
	        int geldi=0;
	        
	        SeekBar kaydir;
	        /**
	         * Last seek bar position in seconds, written on every change and applied only when the
	         * drag ends.
	         */
	        int progresss;
	        TextView bas,son;
	
		 Integer[] layouts = {R.layout.activity_sub_green, 
				 R.layout.activity_sub_blue,
				 R.layout.activity_sub_lilac, 
				 R.layout.activity_sub_red, 
				 R.layout.activity_sub_orange, 
				 R.layout.activity_sub_purple, 
				 R.layout.activity_sub_yellow 
				};
		/**
		 * Created during field initialisation on the main thread, so runnables posted to it run on
		 * the main thread even when cal posts them from a background thread.
		 */
		Handler seekHandler = new Handler();
	String sonuc = "";

	ProgressDialog progressDialog;
	 String CBYFMD="music_app_muzikler";
	 String did="";
	 String adres="";
	 /**
	  * Lookup endpoint that sonuc_getir posts the id to.
	  */
	 String adres2="http://000.musicapp.example/app_m23.php";
	 /**
	  * One player is reused for every address; cal resets it before each new data source.
	  */
	 MediaPlayer myMediaPlayer = new MediaPlayer();
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		mAdView3 = new AdView(this);
	
	 setContentView(R.layout.activity_sub_red);

	 ViewGroup vg = (ViewGroup) findViewById(R.id.root);
	 Utils.setFontAllView(vg);
	 
	 // The banner is added only when MainActivity.ts, parsed as an integer, exceeds
	 // MainActivity.fs; onStart and onStop use the same test for tracking.
	 if(Integer.parseInt(MainActivity.ts) > MainActivity.fs){
	 mAdView3.setAdUnitId(getString(R.string.banner3));	
	        mAdView3.setAdSize(AdSize.BANNER);   
	        LinearLayout layout = (LinearLayout)findViewById(R.id.reklam3);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			layout.addView(mAdView3,params);
			mAdView3.loadAd(new AdRequest.Builder().build());}

	 // Keeps the screen on while this screen exists; onDestroy clears the flag.
	 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	if(extras != null) {
		did =extras.getString("did");
		adres =extras.getString("adres");
		
		drs =extras.getString("drs");
	ads =extras.getString("ads");
	     }	
	 
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(ads);

	 btnBack = (ImageButton) findViewById(R.id.btnImg_Back);
	 indir= (ImageButton) findViewById(R.id.indir);
	 indir2= (ImageButton) findViewById(R.id.indir2);
	 
	 oynat= (ImageButton) findViewById(R.id.oynat);
	 durdur= (ImageButton) findViewById(R.id.durdur);
	 duraklat= (ImageButton) findViewById(R.id.duraklat);
	
	 bas= (TextView) findViewById(R.id.bas);
	 son= (TextView) findViewById(R.id.son);
	
	 kaydir = (SeekBar) findViewById(R.id.seekBar1);
	 // End label from the length, e.g. drs "185" gives "03:05".
	 son.setText(fmd_cevir(Integer.parseInt(drs)));
	
	 // Capture button clicks
	 btnBack.setOnClickListener(this);
	 indir.setOnClickListener(this);
	 oynat.setOnClickListener(this);
	 duraklat.setOnClickListener(this);
	 durdur.setOnClickListener(this);
	 
	 // execute runs onPreExecute synchronously, so progressDialog is already assigned when
	 // onCreate returns; onDestroy dismisses it without checking.
	 new BackgroundTask2().execute((Void) null);
	 // The bar counts whole seconds, so its maximum is the track length in seconds.
	 kaydir.setMax(Integer.parseInt(drs)); 
	 kaydir.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
     
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	// Converts seconds to milliseconds, e.g. position 90 seeks to 90000.
	        	myMediaPlayer.seekTo(progresss*1000);
	        }
	       
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	       
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	            boolean fromUser) {
	          progresss=progress;
	        }
	       });
	 }

	 @Override
	 public void onClick(View v) {
	 
	  if (v.getId() == R.id.btnImg_Back) 
	  {
		finish();
		
	  } 
	
	  if (v.getId() == R.id.oynat) 
	    {
		  myMediaPlayer.start();
		  duraklat.setVisibility(View.VISIBLE);
		  oynat.setVisibility(View.GONE);
	    }
	  
	  if (v.getId() == R.id.durdur) 
	    {
		  duraklat.setVisibility(View.GONE);
		  oynat.setVisibility(View.VISIBLE);
		  myMediaPlayer.pause();
		  myMediaPlayer.seekTo(0);
		  kaydir.setProgress(0);
		bas.setText(fmd_cevir(0));

	    }
	  
	  if (v.getId() == R.id.duraklat) 
	    {
		 oynat.setVisibility(View.VISIBLE);
		 duraklat.setVisibility(View.GONE);
		  myMediaPlayer.pause();
	    }
	  
	  // indir is hidden here and nothing in this class shows it again, so the button enqueues at
	  // most one download per visit.
	  if (v.getId() == R.id.indir) {
		  indir.setVisibility(View.GONE);
		  indir2.setVisibility(View.VISIBLE);
		  down_yap(adres,ads);
	  }
	 }

	 // Prepares the player for the current address; geldi tells whether an address was usable
	 public String cal(){
		 
		 // "0" and "1" are treated like an empty address and trigger the lookup.
		 if(adres.equals("") || adres.equals("0") || adres.equals("1") ){
			 geldi=0;
		 }else{
			 geldi=1;

	   try {
	    // This starts the once-per-second refresh loop on the main thread before preparing; every
	    // call reposts itself.
	    seekHandler.post(run);
	    // reset returns the player to its idle state so setDataSource accepts a new address on the
	    // second pass.
	    myMediaPlayer.reset();
		   myMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		   myMediaPlayer.setDataSource(adres);
		   // prepare blocks until the stream is ready; start followed by pause leaves the player
		   // paused at the beginning, so oynat's start resumes from there.
		   myMediaPlayer.prepare();
		   myMediaPlayer.start();
		   myMediaPlayer.pause();
	   } catch (Exception e) {
	    e.printStackTrace();
	   } 
	   
	   return "";
		 }
		 return "";
	 }
	 
	 
	 public void seekUpdation() {
			
			    // Milliseconds to whole seconds, e.g. 65400 becomes 65.
			    int ma= (myMediaPlayer.getCurrentPosition()/1000);
			    kaydir.setProgress(ma);

			    bas.setText(fmd_cevir(ma));
			    // Reposts itself every 1000 ms; only removeCallbacks in onDestroy ends the loop.
			    seekHandler.postDelayed(run, 1000);
			}
	 
	  Runnable run = new Runnable() {
	    @Override
	    public void run() {
	    	seekUpdation();
	    }
	    };
	    
	    /**
	     * Turns seconds into "mm:ss" with minutes left uncapped: 3725 gives g=5, h=3720, j=62, so
	     * the result is "62:05".
	     */
	    public String fmd_cevir(int f){
	    	int g=f%60;
	    	int h=f-g;
	    	int j=h/60;
	    	
	    	return String.format("%02d:%02d", j,g);
	    }
	 
	 public void spinner_calistir2(String mesaj) {

		  progressDialog = new ProgressDialog(this);

		  // In spinner style no bar is drawn, so the max and progress are not shown.
		  progressDialog.setMax(Integer.parseInt(drs));
		  progressDialog.setProgress(0);
		  progressDialog.setMessage(mesaj);
		  progressDialog.setIndeterminate(false);

		  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		  progressDialog.show();

		}
		public void spinner_durdur2() {

		  progressDialog.dismiss();
		  // Pausing again after the dialog closes keeps the prepared track silent until the user
		  // taps oynat.
		  myMediaPlayer.pause();

		}
		public void spinner_deger2(Integer currentProgress) {

		  progressDialog.setProgress(currentProgress);

		}

		public class BackgroundTask2 extends AsyncTask<Void, Integer, Void> {
			
			 @Override
			 protected void onPreExecute() {
			  super.onPreExecute();

			  spinner_calistir2(getString(R.string.soruluyor));

			 }

			 @Override
			 protected Void doInBackground(Void... params) {
				 cal();
			  return null;

			 }

			 @Override
			 protected void onProgressUpdate(Integer... values) {

			  super.onProgressUpdate(values);

			  spinner_deger2(values[0]);

			 }

			 @Override
			 protected void onPostExecute(Void result) {

			  super.onPostExecute(result);
			 
			  spinner_durdur2();
			  
			  // geldi is 0 only when cal found adres empty, "0" or "1".
			  if(geldi==0){
				  
				  new BackgroundTask().execute((Void) null);
			  }
			 }
			}
	
	 public void spinner_calistir(String mesaj) {

		  progressDialog = new ProgressDialog(this);

		  progressDialog.setMax(100);
		  progressDialog.setProgress(0);
		  progressDialog.setMessage(mesaj);
		  progressDialog.setIndeterminate(false);

		  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		  progressDialog.show();

		}
		public void spinner_durdur() {

		  progressDialog.dismiss();
		 myMediaPlayer.pause();

		}
		public void spinner_deger(Integer currentProgress) {

		  progressDialog.setProgress(currentProgress);

		}
	 
	 
	public void sonuc_getir(){
		
		 // getBytes uses the platform default charset.
		 byte[] ptext = did.getBytes(); 
		
		 JSONObject jsonObjSend = new JSONObject();
		 try {
			// Sends {"fmd": id in Base64} without '=' padding, e.g. "ab" is sent as "YWI".
			jsonObjSend.put("fmd", Base64.encodeToString(ptext,Base64.NO_PADDING));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 // sonuc is written on the background thread and read in BackgroundTask.onPostExecute
		 // after doInBackground returns.
		 sonuc = HttpClient.SendHttpPost2(adres2,jsonObjSend);
	}    
	
	public class BackgroundTask extends AsyncTask<Void, Integer, Void> {

		 @Override
		 protected void onPreExecute() {
		  super.onPreExecute();

		  spinner_calistir(getString(R.string.soruluyor));

		 }

		 @Override
		 protected Void doInBackground(Void... params) {
			  sonuc_getir();

		  return null;

		 }

		 @Override
		 protected void onProgressUpdate(Integer... values) {

		  super.onProgressUpdate(values);

		  spinner_deger(values[0]);

		 }

		 @Override
		 protected void onPostExecute(Void result) {

		  super.onPostExecute(result);
		 
		  spinner_durdur();
			   // A reply without a second field (a failed lookup) or with "0" there means no file;
			   // any other value is used as the playback address.
			   dege=sonuc.split(":x:");
				// For example "a:x:b" splits into ["a", "b"], so b becomes the new address.
				if(dege.length < 2 || dege[1].equals("0")){
					geldi=0;
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.dosyainmez), Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
					adres=dege[1];
					geldi=1;
					// BackgroundTask2 runs cal off the main thread, so prepare() does not hold the UI.
					new BackgroundTask2().execute((Void) null);
				}
		 }

		}
	
	@Override
	public void onDestroy() {

	super.onDestroy();
	
	// The loop is removed before the player is stopped and reset, so seekUpdation no longer reads
	// its position.
	seekHandler.removeCallbacks(run);
	progressDialog.dismiss();
	myMediaPlayer.stop();
	myMediaPlayer.reset();
	adres="";

	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	 public void down_yap(String adres,String ad){   //download dosyasn indirme
			
			// A musicapp folder under the external storage root; mkdirs runs only when it is
			// missing, and its result is not checked.
			File direct = new File(Environment.getExternalStorageDirectory() + "/musicapp");
			if(!direct.exists())
			{
				direct.mkdirs();
			}
			downloadManager = (DownloadManager)getSystemService(getApplicationContext().DOWNLOAD_SERVICE);
			Uri Download_Uri = Uri.parse(adres);

			DownloadManager.Request request = new 
			DownloadManager.Request(Download_Uri);
			// The download may use Wi-Fi or mobile data, but setAllowedOverRoaming(false) blocks
			// it while roaming.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setTitle(ad);
			request.setDescription(getResources().getString(R.string.indi_ba2));
			
			// The file ad in the musicapp folder under external storage that is created above.
			request.setDestinationUri(Uri.fromFile(new File(direct, ad)));
			// After enqueue the system service owns the transfer, which goes on after this screen
			// closes.
			downloadReference = downloadManager.enqueue(request);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.basladi), Toast.LENGTH_LONG).show();
						
		}

		 @Override
		    protected void onStart() {
		        super.onStart();
		        
		        if(Integer.parseInt(MainActivity.ts) > MainActivity.fs){
		        EasyTracker.getInstance(this).activityStart(this);
		        }
		    }

		    @Override
		    protected void onStop() {
		        super.onStop();
		        if(Integer.parseInt(MainActivity.ts) > MainActivity.fs){
		        EasyTracker.getInstance(this).activityStop(this);
		        }
		    }
					 
}
