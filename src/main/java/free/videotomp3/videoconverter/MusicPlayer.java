/*
 * Plays the audio file named by the intent's "path_to_trim" extra, draws its waveform, and lets
 * the user pick a range to save as a new mp3 file. onCreate sets up the views and starts a 100 ms
 * polling loop, and initAudio starts playback with the visualizer. Range changes update prog_min
 * and prog_max in milliseconds, and the polling loop pauses playback once it passes prog_max. A
 * trim click picks a free output name and copies the ffmpeg binary from assets if it is not there
 * yet (CopyFfmpegTask). It then runs FfmpegTask, whose worker thread reports output lines and the
 * exit code to FfmpegCallback, which drives the shared progress dialog dialogP.
 */
package free.videotomp3.videoconverter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenromex.rangeseekbar.RangeSeekBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicPlayer extends ActionBarActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

	MediaPlayer mMediaPlayer;
	SeekBar seekbar;
	/**
	 * Selected range in milliseconds: prog_min starts at 0 and prog_max at the full duration, and
	 * both change only in onRangeSeekBarValuesChanged.
	 */
	int prog_min,prog_max;
	File audioFile;
	RangeSeekBar<Integer> rangeSeekBar;
	RelativeLayout seekBarLayout;
	Visualizer mVisualizer;
	Visualizerview mVisualizerView;
	ImageView play_pause_but;
	String path,name;
	TextView current_dur,max_dur,min_dur;
	/**
	 * Track length in milliseconds from the intent; 0 when the extra is absent.
	 */
	int duration;
	Button trim;
	AdView adView;
	InterstitialAd interstitialAd;
	ProgressDialog dialogP;
	Handler mHandler = new Handler();
	/**
	 * Seconds parsed from the converter's output lines by getAudioJobProgress; progress is shown
	 * only once totSeconds is non-zero.
	 */
	int totSeconds;
	int currentTime;
	/**
	 * Kept as a field so the catch in copyAssets can delete a partly written binary.
	 */
	File outFile;
	FfmpegTask ffmp;
	FfmpegController ffmpeg=null;
	/**
	 * Set by onCompletion and cleared by the next play click.
	 */
	boolean completed=false;
	String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if(mMediaPlayer != null){
				int currentDuration = mMediaPlayer.getCurrentPosition();
				seekbar.setProgress( currentDuration );
				current_dur.setText(convert(currentDuration));
				// Reschedules itself every 100 ms for as long as the player exists. onPause nulls
				// the player when finishing, and onDestroy otherwise; that is what stops the loop.
				mHandler.postDelayed(this, 100);
				if(mMediaPlayer.isPlaying())
					play_pause_but.setImageDrawable(ContextCompat.getDrawable(MusicPlayer.this, R.drawable.ic_action_pause));
				else
					play_pause_but.setImageDrawable(ContextCompat.getDrawable(MusicPlayer.this, R.drawable.ic_action_play));
				// With prog_max zero, as when the duration extra was missing, no end limit
				// applies.
				if(prog_max!=0){
					// Polling every 100 ms means the position is usually past prog_max rather than
					// equal to it, so the check also accepts greater values. Playback can run up
					// to about 100 ms beyond the range end.
					if(prog_max == mMediaPlayer.getCurrentPosition() || prog_max < mMediaPlayer.getCurrentPosition())
					{ 	
						mMediaPlayer.pause();
					}
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicplayer);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {    
			toolbar.setTitle(getResources().getString(R.string.app_name));
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		trim=(Button) findViewById(R.id.trim);
		path=getIntent().getStringExtra("path_to_trim");
		name=new File(path).getName();
		duration=getIntent().getIntExtra("duration_to_trim",0);

		seekbar = (SeekBar) findViewById(R.id.seekBar1);//for setting progress bar of autio
		mVisualizerView = (Visualizerview) findViewById(R.id.myvisualizerview);//for visulizing
		play_pause_but=(ImageView) findViewById(R.id.play_pause_button);
		seekBarLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);//for seek bar for selecting  audio time

		min_dur=(TextView) findViewById(R.id.textView1);
		max_dur=(TextView) findViewById(R.id.textView2);
		current_dur=(TextView) findViewById(R.id.textView3);

		play_pause_but.setOnClickListener(this);

		seekbar.setProgress(0);
		seekbar.setMax(duration);
		max_dur.setText(convert(duration));
		min_dur.setText("00:00:00");
		updateProgressBar();

		seekbar.setOnSeekBarChangeListener(this);//for setting seekbar progress change listener
		rangeSeekBar = new RangeSeekBar<>(0, duration, MusicPlayer.this);//new rangeseekbar

		seekBarLayout.addView(rangeSeekBar);
		rangeSeekBar.setOnRangeSeekBarChangeListener(this);//for setting range seekbar change listener
		trim.setOnClickListener(this);
		prog_max=duration;
		initAudio();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String convert(long miliSeconds){

		int hrs = (int) TimeUnit.MILLISECONDS.toHours(miliSeconds) % 24;
		int min = (int) TimeUnit.MILLISECONDS.toMinutes(miliSeconds) % 60;
		int sec = (int) TimeUnit.MILLISECONDS.toSeconds(miliSeconds) % 60;
		return String.format("%02d:%02d:%02d", hrs,min,sec);
	}

	private void initAudio() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);//for handeling volume
		// Must run after onCreate has read path; the visualizer built next needs this player's
		// audio session id.
		mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(path)));//for initialising mediaplayer

		setupVisualizerFxAndUI();//for visulizing audio
		mVisualizer.setEnabled(true);

		mMediaPlayer.setOnCompletionListener(this);

		mMediaPlayer.start();
		play_pause_but.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_pause));
	} 

	@Override
	protected void onPause() {
		super.onPause();	
		if (isFinishing() && mMediaPlayer != null) {
			mVisualizer.release();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed without finishing, as on rotation, the player and visualizer are released here.
		if (mMediaPlayer != null) {
			mVisualizer.release();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void setupVisualizerFxAndUI() {
		// Captures only waveform data (true, false), at the largest capture size and half the
		// maximum rate, and hands each buffer to mVisualizerView.
		mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());//setting visulization capture size
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mVisualizer.setDataCaptureListener(
				new Visualizer.OnDataCaptureListener() {
					public void onWaveFormDataCapture(Visualizer visualizer,
							byte[] bytes, int samplingRate) {
						mVisualizerView.updateVisualizer(bytes);
					}
					public void onFftDataCapture(Visualizer visualizer,
							byte[] bytes, int samplingRate) {}
				}, Visualizer.getMaxCaptureRate() / 2, true, false);
	} 

	@SuppressWarnings("deprecation")
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.play_pause_button://for playing or pause
			// When playback has reached the range end, a click restarts from the range start.
			// Example: with the range 10 000–30 000 and the player paused at 30 050, it seeks to
			// 10 000 and plays.
			if(prog_max==mMediaPlayer.getCurrentPosition() || prog_max < mMediaPlayer.getCurrentPosition()) 
			{ 
				mMediaPlayer.seekTo(prog_min);
				seekbar.setProgress(prog_min);
				seekbar.setSecondaryProgress(prog_min);

				mMediaPlayer.start();
				mVisualizer.setEnabled(true);
				completed=false;
			}
			else {
				// After the track has played to completion, the next click starts playback, and
				// the ones after it toggle again.
				if(completed){mMediaPlayer.start();completed=false;}
				else{
					if(mMediaPlayer.isPlaying())
					{ 
						mMediaPlayer.pause();
						mVisualizer.setEnabled(false);
					}
					else {
						mMediaPlayer.start();
						mVisualizer.setEnabled(true);
					}
				}
			}		
			break;
		case R.id.trim://for selecting trim button 
			// armeabi shows a toast. Every other ABI goes on to trimming; a device that cannot run
			// the binary gets the message of a process that did not start.
			String cpu=android.os.Build.CPU_ABI;

			if(cpu.equals("armeabi"))
			{
				Toast.makeText(this,getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
			}
			else
			{
				SharedPreferences shprf = getSharedPreferences("location", MODE_PRIVATE);
				// Output folder comes from the "changed_loc" preference, or else a folder under
				// external storage; it is created if missing.
				String aud_path = shprf.getString("changed_loc", Environment.getExternalStorageDirectory()+"/Video To Audio Converter Extractor");

				File file = new File(aud_path);
				if(!file.exists()) file.mkdirs();

				// Only the text before the first dot is kept. Example: "song.mp4" gives "song",
				// then "song_ringtone", so the file is "song_ringtone.mp3".
				String[] name_ar = name.split("\\.");
				String name_only = name_ar[0];
				if(!name_only.contains("_ringtone"))
					name_only = name_only + "_ringtone";

				audioFile = new File(aud_path+File.separator+name_only+".mp3");


				// If that name is taken, tries "song_ringtone-0.mp3", "-1" and so on, and stops at
				// the first name that does not exist.
				for(int r = 0; r>=0; r++){
					if(audioFile.exists()){
						audioFile = new File(aud_path+File.separator+name_only+"-"+String.valueOf(r)+".mp3");
					}
					else break;
				}

				mMediaPlayer.pause();

				// Same path that copyAssets writes to. Without the binary, the copy task runs
				// first and asks for confirmation; with it, trimming starts directly without that
				// dialog.
				if(!new File(getDir("users", MODE_PRIVATE)+File.separator+"/ffmpeg").exists())
				{
					new CopyFfmpegTask().execute();
				}
				else
				{
					ffmp=new FfmpegTask();
					ffmp.execute();
				}
			}	
			break;
		}
	}

	/**
	 * Runs the trim on a new thread so neither the UI thread nor the AsyncTask thread waits for
	 * it. If ffmpeg is null, nothing is started and no callback fires.
	 */
	private void ffmpegJob(final File fileToConvert) {
		new Thread(new Runnable() {
			public void run() {
				// Prepares a Looper so code on this worker thread can create Handlers. It is quit
				// after the trim call returns, so Looper.loop() returns and the thread ends.
				Looper.prepare();
				FfmpegCallback shell = new FfmpegCallback();
				try {
					if (ffmpeg != null) {
						// Milliseconds are truncated to whole seconds. Example: prog_min 12 700
						// and prog_max 45 300 give start 12 and length 33.
						int convert_min=(int) (prog_min/1000.0);
						int convert_max=(int)(prog_max/1000.0);

						ffmpeg.Trim_audio(fileToConvert, audioFile, convert_min, (convert_max-convert_min), shell);
					}
				} catch (IOException e) {
					e.printStackTrace();
					shell.processNotStartedCheck(false);
				} catch (InterruptedException e) {
					e.printStackTrace();
					shell.processNotStartedCheck(false);
				}
				Looper.myLooper().quit();
				Looper.loop();

			}
		}).start();
	}
	/**
	 * Receives each output line and the exit code from the trim call. Its methods run on the
	 * worker thread, so dialog and toast work is posted with runOnUiThread.
	 */
	private class FfmpegCallback implements Shell.ShellCallback {
		@Override
		public void shellOut(String shellLine) {
			getAudioJobProgress(shellLine);
		}

		/**
		 * Called from the worker thread. Exit code 0 runs a media scan so the new file shows up,
		 * sets result 100 and closes this screen. Any other code closes the progress dialog and
		 * says so.
		 */
		public void processComplete(int exitValue) {
			if (exitValue == 0) {
				dialogP.dismiss();
				MediaScannerUtils.scanMedia(MusicPlayer.this, new String[] {audioFile.getAbsolutePath() },new String[] {"audio/*"});
				// Result code 100 tells the calling activity a file was written.
				setResult(100);
				
				if(MusicPlayer.this != null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (interstitialAd != null && interstitialAd.isLoaded()) {
								interstitialAd.show();
							}
							// Tapping the notification opens the new file with an ACTION_VIEW
							// intent for audio. Id 1 is fixed, so each success replaces the
							// previous notification.
							NotificationCompat.Builder aBuilder = new NotificationCompat.Builder(MusicPlayer.this);
							NotificationManager aNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							Intent inten = new Intent(android.content.Intent.ACTION_VIEW);
							inten.setDataAndType(Uri.fromFile(audioFile), "audio/*");
							inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							PendingIntent contentIntent  = PendingIntent.getActivity(MusicPlayer.this, 0, inten, PendingIntent.FLAG_UPDATE_CURRENT);
							aBuilder.setContentIntent(contentIntent);
							aBuilder.setAutoCancel(true);
							aBuilder.setSmallIcon(R.drawable.ic_launcher);
							aBuilder.setContentTitle(getResources().getString(R.string.app_name));
							aBuilder.setContentText(getResources().getString(R.string.suc_trim_audio));
							aNotificationManager.notify(1, aBuilder.build());
						}
					});
				}
				finish();
			} else {
				processNotStartedCheck(false);
			}
		}

		/**
		 * Does nothing when started is true; otherwise dismisses the progress dialog and shows a
		 * retry toast.
		 */
		public void processNotStartedCheck(boolean started) {
			if (!started) {
				if(MusicPlayer.this != null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogP.dismiss();		
							Toast.makeText(MusicPlayer.this, getResources().getString(R.string.please_try), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

	private void getAudioJobProgress(String shellLine) {
		// Example: "Duration: 00:03:25.48" sets totSeconds to 205, and "time=00:00:12.60" sets
		// currentTime to 13, because the fraction is above 50.
		Pattern totalTimePattern = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
		Matcher totalTimeMatcher = totalTimePattern.matcher(shellLine);
		if (totalTimeMatcher.find()) {
			totSeconds = getTotSeconds(totalTimeMatcher);
		}
		Pattern currentTimePattern = Pattern.compile("time=(..):(..):(..)\\.(..)");
		Matcher currentTimeMatcher = currentTimePattern.matcher(shellLine);
		if (currentTimeMatcher.find()) {
			currentTime = getTotSeconds(currentTimeMatcher);
		}
		if ((totSeconds!=0) && this != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog maximum is the range length in seconds. Example: (45 300 /
					// 1000.0) − (12 700 / 1000.0) = 32.6, shown as 32.
					dialogP.setMax((int)((prog_max/1000.0)-(prog_min/1000.0)));
					dialogP.setProgress(currentTime);
				}
			});
		}
	}

	/**
	 * Each group is two characters, and group 4 is hundredths. A fraction above 50 rounds up by a
	 * second, so ".51" adds one and ".50" adds nothing.
	 */
	private int getTotSeconds(Matcher timeMatcher) {
		int h = Integer.parseInt(timeMatcher.group(1));
		int m = Integer.parseInt(timeMatcher.group(2));
		int s = Integer.parseInt(timeMatcher.group(3));
		int f = Integer.parseInt(timeMatcher.group(4));
		long hToSec = TimeUnit.HOURS.toSeconds(h);
		long mToSec = TimeUnit.MINUTES.toSeconds(m);

		int tot = (int) (hToSec + mToSec + s);
		if (f>50) {
			tot += 1;
		}
		return tot;
	}

	/**
	 * Empty: moving this bar by hand does not change the playback position.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * Stops the polling loop while the thumb is held so it does not overwrite the drag;
	 * onStopTrackingTouch restarts it.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		updateProgressBar();
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,Integer maxValue) {
		// Only the thumb that moved triggers a seek. A moved max thumb seeks one second before it,
		// so the end can be heard: a max of 30 000 seeks to 29 000, and the poll pauses at 30 000.
		// If both moved, the second seek wins.
		if(prog_min!=minValue)mMediaPlayer.seekTo(minValue);
		if(prog_max!=maxValue)mMediaPlayer.seekTo(maxValue-1000);
		prog_min=minValue;prog_max=maxValue;
		max_dur.setText(convert(prog_max));	
		min_dur.setText(convert(prog_min));
		seekbar.setSecondaryProgress(minValue);
		seekbar.setProgress(minValue);
		// A new interstitial is built and loaded on every range change; it is shown after a
		// successful trim, a cancel or a move to the background.
		interstitialAd=new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest1);

	}

	public void onCompletion(MediaPlayer mp) {
		completed=true;
	}

	/**
	 * Writes the asset "file1" to the users directory under the name ffmpeg, overwriting any
	 * earlier copy. An IOException deletes the partial file, so the existence check in onClick
	 * fails and the next trim copies again.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
		}
		for (String filename : files) {
			try {
				InputStream in = assetManager.open("file1");
				File usersDir = getDir("users", MODE_PRIVATE);
				if(!usersDir.exists()) usersDir.mkdirs();
				outFile = new File(usersDir + File.separator + "/ffmpeg");
				OutputStream out = new FileOutputStream(outFile);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				if (outFile != null) outFile.delete();
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Shows a non-cancelable dialog while copyAssets runs in the background, then a confirmation
	 * dialog naming the destination. OK starts FfmpegTask. Cancel only closes the dialog, and the
	 * binary stays copied, so the next trim skips this step.
	 */
	public class CopyFfmpegTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		Dialog dialog1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(MusicPlayer.this);
			pd.setMessage(getResources().getString(R.string.processing));
			pd.setCancelable(false);
			pd.show();

		}
		@Override
		protected Void doInBackground(Void... params) {
			copyAssets();						
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();

			dialog1 = new Dialog(MusicPlayer.this);
			dialog1.setContentView(R.layout.confirm_convert);
			dialog1.setCancelable(false);
			dialog1.setTitle(getResources().getString(R.string.conversion));

			TextView destination=(TextView) dialog1.findViewById(R.id.destination);
			Button okButton=(Button) dialog1.findViewById(R.id.button_ok1);
			Button cancelButton=(Button) dialog1.findViewById(R.id.button_folder_cancel1);

			destination.setText(getResources().getString(R.string.destiny)+audioFile);
			dialog1.show();
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();		
				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ffmp=new FfmpegTask();
					ffmp.execute();
					dialog1.dismiss();

				}
			});
		}
	}
	/**
	 * onPreExecute builds dialogP on the UI thread before doInBackground runs, so the callbacks
	 * always find it set.
	 */
	private class FfmpegTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				ffmpeg = new FfmpegController(MusicPlayer.this);
				// ffmpegJob starts its own thread, so this returns at once. Progress and
				// completion come through FfmpegCallback callbacks.
				ffmpegJob(new File(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Called from the background thread; processNotStartedCheck posts its dialog and
				// toast work to the UI thread.
				new FfmpegCallback().processNotStartedCheck(false);
			} catch (IOException e) {
				e.printStackTrace();
				new FfmpegCallback().processNotStartedCheck(false);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogP = new ProgressDialog(MusicPlayer.this);      
			dialogP.setMessage(getResources().getString(R.string.destiny)+":"+audioFile);
			dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogP.setCancelable(false);
			dialogP.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel has an effect only once the process exists. It destroys the process,
					// closes the dialog, and deletes the partly written output file.
					if (ffmpeg != null && ffmpeg.process!=null) {

						ffmpeg.process.destroy();
						dialogP.dismiss();
						if(audioFile.exists()) audioFile.delete();
						if (interstitialAd != null && interstitialAd.isLoaded()) {
							interstitialAd.show();
						}						
					}				
				}
			});
			// Run in background only hides the dialog. The job keeps running, and processComplete
			// still finishes this activity when it ends.
			dialogP.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.run_bg),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (interstitialAd != null && interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
					dialogP.dismiss();				
				}
			});	
			dialogP.show();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);				
		}	
	}
}
