/*
 * Previews a local audio item and lets the user set it as the default ringtone, notification or
 * alarm sound. onCreate reads kelime, which serves both as a media Uri for playback and as a file
 * path for copying, and the length in seconds. It then prepares mPlayer synchronously and starts
 * the once-per-second seek bar loop at once. Each of the three set buttons copies the file into a
 * musicapp_zilsesi folder under a name chosen by type, adds it to MediaStore and makes it the
 * system default for that type. Each button then swaps itself for its b__ counterpart.
 */
package com.tools.music.indir;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ZubActivity extends Activity implements View.OnClickListener {
	
	private AdView mAdView4;

	 ImageButton oynat, durdur, duraklat, btnBack,btnLike;
	 ImageButton b_1, b_2, b_3,b__1, b__2, b__3;
	 TextView tv_title,t_1,t_1_1,t_1_2,t_1_3,t_2,t_3;
	 public static String[] dege;
	
    /**
     * Track length as text from the extras, parsed at onCreate; it must be a plain integer string,
     * and it stays null when there are no extras.
     */
    String drsw;
	
	 public DownloadManager downloadManager;
	 public static long downloadReference;
	
	int durum=0;
	        int yuzde=0;
	        SeekBar kaydir;
	        int progresss;
	        TextView bas,son;
		
	String kelime;
	Uri myUri1;
	
		Handler seekHandler = new Handler();
	String sonuc = "";

	ProgressDialog progressDialog;
	 String CBYFMD="music_app_muzikler";
	 /**
	  * Track length in whole seconds; used as the seek bar maximum and for the end label.
	  */
	 int drs=0;
	 /**
	  * Player for the preview; every playback, seek and position read in this class goes through
	  * it.
	  */
	 MediaPlayer mPlayer = new MediaPlayer();
	 MediaPlayer myMediaPlayer = new MediaPlayer();
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdView4 = new AdView(this);
	
	 setContentView(R.layout.activity_sub_red_3);

	 ViewGroup vg = (ViewGroup) findViewById(R.id.root);
	 Utils.setFontAllView(vg);
		Bundle extras = getIntent().getExtras();
	 // The banner is shown only when MainActivity.ts, parsed as an integer, exceeds
	 // MainActivity.fs, the same test used in onStart and onStop.
	 if(Integer.parseInt(MainActivity.ts) > MainActivity.fs){
		 mAdView4.setAdUnitId(getString(R.string.banner4));	
		        mAdView4.setAdSize(AdSize.BANNER);   
		        LinearLayout layout = (LinearLayout)findViewById(R.id.reklam4);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
				layout.addView(mAdView4,params);
				mAdView4.loadAd(new AdRequest.Builder().build());}
	 
	 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	if(extras != null) {
		kelime =extras.getString("kelime");
		drsw =extras.getString("drs");
	     }	

	drs=Integer.parseInt(drsw);

	 btnBack = (ImageButton) findViewById(R.id.btnImg_Back);
	 oynat= (ImageButton) findViewById(R.id.oynat);
	 durdur= (ImageButton) findViewById(R.id.durdur);
	 duraklat= (ImageButton) findViewById(R.id.duraklat);
	 
	 b_1 = (ImageButton) findViewById(R.id.b_1);
	 b_2= (ImageButton) findViewById(R.id.b_2);
	 b_3= (ImageButton) findViewById(R.id.b_3);
	 
	 b__1 = (ImageButton) findViewById(R.id.b__1);
	 b__2= (ImageButton) findViewById(R.id.b__2);
	 b__3= (ImageButton) findViewById(R.id.b__3);
	 
	 t_1_1= (TextView) findViewById(R.id.t_1);
	 t_1_2= (TextView) findViewById(R.id.t_2);
	 t_1_3= (TextView) findViewById(R.id.t_3);
	 tv_title= (TextView) findViewById(R.id.tv_title);
	 t_1_1.setText(getString(R.string.szes1));
	 t_1_2.setText(getString(R.string.szes2));
	 t_1_3.setText(getString(R.string.szes3));
	 tv_title.setText(getString(R.string.ayarla));

	 bas= (TextView) findViewById(R.id.bas);
	 son= (TextView) findViewById(R.id.son);
	
	 kaydir = (SeekBar) findViewById(R.id.seekBar1);
	 son.setText(fmd_cevir(drs));
	
	 // Capture button clicks
	 btnBack.setOnClickListener(this);
	 oynat.setOnClickListener(this);
	 duraklat.setOnClickListener(this);
	 durdur.setOnClickListener(this);
	 
	 b_1.setOnClickListener(this);
	 b_2.setOnClickListener(this);
	 b_3.setOnClickListener(this);
	 
	 myUri1 = Uri.parse(kelime); 
	        // prepare runs synchronously on the main thread. IllegalArgumentException,
	        // SecurityException and IllegalStateException are ignored, and IOException is only
	        // printed, so a failure leaves mPlayer unprepared.
	        try {
	 			mPlayer.setDataSource(getApplicationContext(), myUri1) ;
	 			mPlayer.prepare();
	 		} catch (IllegalArgumentException e) { }
	 		  catch (SecurityException e) { } 
	 		  catch (IllegalStateException e) { } 
	 		  catch (IOException e) {
	 			e.printStackTrace();
	 		}
	 	
	 	 kaydir.setMax(drs);
	        // Called directly rather than posted, so the first update happens now and later ones
	        // every 1000 ms.
	        seekUpdation();
	 	  kaydir.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	          
	 	        @Override
	 	        public void onStopTrackingTouch(SeekBar seekBar) {
	 	        	// Seconds to milliseconds, e.g. 30 seeks to 30000.
	 	        	mPlayer.seekTo(progresss*1000);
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
		 mPlayer.start();
		  duraklat.setVisibility(View.VISIBLE);
		  oynat.setVisibility(View.GONE);
	    }
	  
	  if (v.getId() == R.id.durdur) 
	    {
		  duraklat.setVisibility(View.GONE);
		  oynat.setVisibility(View.VISIBLE);
		  mPlayer.pause();
		  // Unlike the pause branch, this also rewinds; bas is left as it is and the next loop
		  // tick rewrites it.
		  mPlayer.seekTo(0);
		  kaydir.setProgress(0);
	    }
	  
	  if (v.getId() == R.id.duraklat) 
	    {
		 duraklat.setVisibility(View.GONE);
		 oynat.setVisibility(View.VISIBLE);
		 mPlayer.pause();
	    }
	  
	  if (v.getId() == R.id.b_1) 
	    {
		 // b__1 takes b_1's place before saving; no listener is set on the b__ buttons, so each
		 // set button works once per visit.
		 b_1.setVisibility(View.GONE);
		 b__1.setVisibility(View.VISIBLE);
		 if(saveas(RingtoneManager.TYPE_RINGTONE,kelime))
			 Toast.makeText(getApplicationContext(), getResources().getString(R.string.azya1), Toast.LENGTH_LONG).show();
		} 
	  
	  if (v.getId() == R.id.b_2) 
	    {
		 b_2.setVisibility(View.GONE);
		 b__2.setVisibility(View.VISIBLE);
		 
		 if(saveas(RingtoneManager.TYPE_NOTIFICATION,kelime))
			 Toast.makeText(getApplicationContext(), getResources().getString(R.string.azya2), Toast.LENGTH_LONG).show();		  
	    }
	  if (v.getId() == R.id.b_3) 
	    {
		 b_3.setVisibility(View.GONE);
		 b__3.setVisibility(View.VISIBLE);
		 if(saveas(RingtoneManager.TYPE_ALARM,kelime))
			 Toast.makeText(getApplicationContext(), getResources().getString(R.string.azya3), Toast.LENGTH_LONG).show();		  
	    }
	}
	 
	 
	 /**
	  * Same conversion as in the other screen, e.g. 59 gives "00:59" and 60 gives "01:00".
	  */
	 public String fmd_cevir(int f){
	    	int g=f%60;
	    	int h=f-g;
	    	int j=h/60;
	    	
	    	return String.format("%02d:%02d", j,g);
	    }
	 
	 
	 public void seekUpdation() {
		
		    // Milliseconds to whole seconds, matching the bar's scale.
		    int ma= (mPlayer.getCurrentPosition()/1000);
		    kaydir.setProgress(ma);

		    bas.setText(fmd_cevir(ma));
		    seekHandler.postDelayed(run, 1000);
		}
	 
	  Runnable run = new Runnable() {
	    @Override
	    public void run() {
	    	seekUpdation();
	    }
	    };

	 // Copies the file and registers it as the ringtone, notification or alarm sound
public boolean saveas(int type,String dos){
		 
	// The three types map to the _1_, _2_ and _3_ file names; any other type falls back to
	// "musicapp.mp3". The method returns false, registering nothing, when the copy fails.
	String filename = "musicapp.mp3";
		// For example TYPE_ALARM selects "_3_musicapp.mp3", so each type keeps its own copy.
		if( RingtoneManager.TYPE_RINGTONE == type ){
		filename = "_1_musicapp.mp3";
		}
		else if(RingtoneManager.TYPE_NOTIFICATION == type ){
		filename = "_2_musicapp.mp3";
		}
		else if(RingtoneManager.TYPE_ALARM == type ){
		filename = "_3_musicapp.mp3";
		}
		// The path ends in '/', so appending filename yields the full file path.
		String path = Environment.getExternalStorageDirectory().getPath()+"/musicapp_zilsesi/";
		boolean success = (new File(path)).exists();
			
			if (!success) { new File(path).mkdirs(); }
		boolean exists = (new File( path+filename)).exists();
		// Any old copy is deleted first; the delete result is only logged.
		if(exists) { 
			File yourFile = new  File( path+filename);
			boolean deleted  = yourFile.delete();
			if(deleted)
			{
				System.out.println("sildim ki");
			}
		
		}
		try {
			// kelime is read here as a plain file path.
			copyFileUsingFileChannels(new File(dos), new File( path+filename));
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path + filename )));
		
		 File k = new File(path,filename); 

         ContentValues values = new ContentValues();
         
         // DATA holds the absolute path of the copy, and TITLE its file name.
         values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
         values.put(MediaStore.MediaColumns.TITLE, filename);
         values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
         // Only the flag that matches type is set, so the file is marked for that one use.
         if( RingtoneManager.TYPE_RINGTONE == type )
        	 values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
         else if(RingtoneManager.TYPE_NOTIFICATION == type )
        	 values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
         else if(RingtoneManager.TYPE_ALARM == type )
			 values.put(MediaStore.Audio.Media.IS_ALARM, true);
         // Picks the MediaStore audio table that fits where the file's path lies.
         Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
         Uri newUri = this.getContentResolver().insert(uri, values);
         // type goes straight to RingtoneManager. newUri is null if the insert above returned
         // nothing.
         RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
         getContentResolver().insert(
        		    MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), 
        		    values);
		  return true;
		 }

/**
 * FileOutputStream creates or empties dest, then one transferFrom starting at position 0 copies up
 * to the source's size. Both channels are closed in finally, even when opening the output throws,
 * and any IOException reaches the caller, where saveas returns false.
 */
public static void copyFileUsingFileChannels(File source, File dest)throws IOException {
	    FileChannel inputChannel = null;
	    FileChannel outputChannel = null;
	    try {
	        inputChannel = new FileInputStream(source).getChannel();
	        outputChannel = new FileOutputStream(dest).getChannel();
	        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
	    } finally {
	        if (inputChannel != null) {
	            inputChannel.close();
	        }
	        if (outputChannel != null) {
	            outputChannel.close();
	        }
	    }
	}

	 
	@Override
	public void onDestroy() {

	super.onDestroy();
	
	// The refresh loop ends, then both players are released when the screen goes away.
	seekHandler.removeCallbacks(run);
	// Stopped, reset and then released, after which this player cannot be used again.
	mPlayer.stop();
	mPlayer.reset();
	mPlayer.release();
	myMediaPlayer.release();

	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
