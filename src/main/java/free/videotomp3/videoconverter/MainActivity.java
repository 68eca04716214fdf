/*
 * Lets the user pick a video and extract its audio to mp3, aac, wav, m4a or wma by running an
 * ffmpeg binary through FfmpegController. A convert press picks an unused output name in the
 * chosen folder. On first use CopyFfmpegTask copies the binary out of the assets and asks for
 * confirmation; then FfmpegTask builds the controller and ffmpegJob runs the job on its own
 * thread. FfmpegCallback passes each output line to getAudioJobProgress, which drives a progress
 * dialog and a notification. On success it turns the notification into a play link, scans the file
 * and, for mp3 only, writes ID3 text tags and cover art. The steps share state through fields: the
 * selected video, the format position con_type, the static output file, the tags and the
 * converting flag.
 */
package free.videotomp3.videoconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Handles clicks on the thumbnail, browse, tag and convert buttons, and changes of the format
 * spinner.
 */
public class MainActivity extends ActionBarActivity implements OnClickListener,OnItemSelectedListener
{



	/**
	 * pathNew stays null until a video comes back from the picker, and the thumbnail click uses
	 * that to choose between picking and playing. aud_path is the output folder read on each
	 * convert press.
	 */
	String pathNew,aud_path;
	/**
	 * Comes from the movie list entry or a MediaStore micro thumbnail, and is embedded as PNG
	 * cover art in mp3 output.
	 */
	Bitmap thumbnail;
	String mp3Name;
	ProgressDialog dialogP;
	File videoFile;
	FfmpegTask ffmp;
	String[] bitrateData;
	AdView adView;
	String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	InterstitialAd interstitialAd;
	/**
	 * Both counters are whole seconds parsed from ffmpeg output. totSeconds stays 0 until a
	 * Duration line is seen, and no progress is shown before then.
	 */
	int totSeconds = 0;
	int currentTime = 0;
	private NotificationCompat.Builder aBuilder;
	/**
	 * Set to the selected video's MediaStore id and reused as the notification id, so each video
	 * gets its own notification.
	 */
	int id;
	private NotificationManager aNotificationManager;
	/**
	 * All start as empty strings. The tag dialog's OK button fills them, and its Cancel button
	 * clears them again.
	 */
	String tagArtist, tagAlbum, tagTitle, tagGenre, tagYear;
	/**
	 * An image picked in the tag dialog. It is written after the thumbnail, so it wins over the
	 * thumbnail.
	 */
	Uri coverart_uri;
	Button meta;
	private Toolbar toolbar;
	File outFile;
	FfmpegController ffmpeg = null;
	/**
	 * copy is reloaded from preferences on every convert press. converting blocks a second start
	 * while the asset copy or its confirmation is pending.
	 */
	boolean copy,converting = false;
	int con_type = 0;
	String basename,videoType;
	/**
	 * Counts restarts after a failed start and is never reset.
	 */
	int retries = 0;
	Button convertButton,browseButton;
	ImageView imv_id3,imgView;
	TextView filenameText;
	Spinner bitrateSpinner, formatSpinner;
	/**
	 * Static so the static writeimage can reach it. It holds the output chosen by the latest
	 * convert press and is read again by the callback, the cancel button and the notification.
	 */
	static File audioFile;

	public MainActivity() {
	}

	/**
	 * Sets a second ad unit and an initial pos. The system creates activities through the
	 * no-argument constructor, so this one applies only when code calls it directly.
	 */
	public MainActivity(int p){
		AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
		pos = p;
	}

	/**
	 * Index into MoviePlayerActivity.movieList, taken from the picker's "position" extra.
	 */
	int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tags are set to "" so the dialog and addId3Tags get strings, not null. The meta
		// button gets no listener here; onActivityResult attaches it once a video is chosen, so
		// tags can be edited only after a pick.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			toolbar.setTitle(getResources().getString(R.string.app_name));
			setSupportActionBar(toolbar);
		}

		tagArtist = "";
		tagAlbum = "";
		tagTitle = "";
		tagGenre = "";
		tagYear = "";

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView .loadAd(adRequest);

		meta = (Button) findViewById(R.id.meta);
		filenameText = (TextView) findViewById(R.id.tvMainName);
		imgView = (ImageView) findViewById(R.id.imageView1);
		browseButton = (Button) findViewById(R.id.gallery);
		convertButton = (Button) findViewById(R.id.conversion);
		bitrateSpinner = (Spinner) findViewById(R.id.spin);
		formatSpinner = (Spinner) findViewById(R.id.mp3_aac);
		// Selecting a format stores its position in con_type and enables the bitrate spinner only
		// for mp3.
		formatSpinner.setOnItemSelectedListener(this);
		imgView.setOnClickListener(this);
		browseButton.setOnClickListener(this);
		convertButton.setOnClickListener(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.imageView1:

				// Before any pick, the click opens the picker with request code 2. After a pick,
				// it plays the chosen video in an external viewer.
				if(pathNew == null){
					Intent i1 = new Intent (MainActivity.this,MoviePlayerActivity.class);
					startActivityForResult(i1,2);
				} else {
					File exist_file = new File(pathNew);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(exist_file), "video/*");
					startActivity(intent);
				}
				break;

			case R.id.gallery:
				Intent i = new Intent(this, MoviePlayerActivity.class);
				startActivityForResult(i, 2);
				break;

			case R.id.meta:

				// Tags can be edited only while mp3 is selected, since only mp3 output is tagged.
				if(con_type == 0) {
					editId3Tags();
				}
				break;

			case R.id.conversion:

				// "armeabi" gets a message. Every other ABI goes on to convert; a device that cannot
				// run the binary gets the message of a process that did not start.
				String cpuAbi = Build.CPU_ABI;

				if(cpuAbi.equals("armeabi" )){
					Toast.makeText(MainActivity.this, getResources().getString(R.string.not_support), Toast.LENGTH_SHORT).show();
				} else {

					// videoType is set only in onActivityResult, so null means no video has been
					// chosen yet.
					if(videoType == null){
						Toast.makeText(MainActivity.this, getResources().getString(R.string.select_vid), Toast.LENGTH_SHORT).show();

					} else {
						videoFile = new File(pathNew);
						// File.length() returns 0 for a missing file as well as an empty one, so
						// both cases get the no-data message.
						if(videoFile.length() <=0){
							Toast.makeText(MainActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
						}else if(videoType.contains("avi")) {
							Toast.makeText(MainActivity.this, getResources().getString(R.string.not_support) ,  Toast.LENGTH_SHORT).show();
						}else {

							// A new interstitial is requested on each press. It is shown only if
							// it has loaded by the time the job ends, the user cancels, or the
							// user sends the job to the background.
							interstitialAd = new InterstitialAd(MainActivity.this);
							interstitialAd.setAdUnitId(AD_UNIT_ID);
							AdRequest adRequest1 = new AdRequest.Builder().build();
							interstitialAd.loadAd(adRequest1);

							SharedPreferences shprf = getSharedPreferences("location", MODE_PRIVATE);
							// The folder comes from the "changed_loc" key of the "location"
							// preferences, or else from a default folder in external storage.
							// mkdirs also creates any missing parent folders.
							aud_path = shprf.getString("changed_loc", Environment.getExternalStorageDirectory() + "/Video To Audio Converter Extractor");
							File file = new File(aud_path);
							if (!(file.exists())) {
								file.mkdirs();
							}
							// con_type is the format spinner position: 0 mp3, 1 aac, 2 wav, 3 m4a,
							// 4 wma. Only mp3 reads a bitrate; FfmpegTask passes nulls for the
							// others.
							if(con_type == 0) {
								// Returns {CBR or VBR, value}, which FfmpegTask passes on to
								// ffmpegJob.
								bitrateData = retrieveBitrateValuesFromSpinner(bitrateSpinner);
								// Tries name.mp3, then name-0.mp3, name-1.mp3 and so on, and stops
								// at the first that does not exist. Example: if song.mp3 and
								// song-0.mp3 exist, r=0 gives song-0, r=1 gives song-1, and at r=2
								// song-1 is missing, so song-1.mp3 is used.
								audioFile = new File(aud_path + File.separator + mp3Name + ".mp3");
								for (int r = 0; r < r + 1; r++) {
									if (audioFile.exists()) {
										audioFile = new File(aud_path + File.separator + mp3Name + "-" + r + ".mp3");
									} else {
										break;
									}
								}
							}else if(con_type == 1){
								// Same naming scheme as mp3, built from basename with the format's
								// extension.
								audioFile = new File(aud_path + File.separator + basename + ".aac");
								for (int r = 0; r < r + 1; r++) {
									if (audioFile.exists()) {
										audioFile = new File(aud_path + File.separator + basename + "-" + r + ".aac");
									} else {
										break;
									}
								}
							}else if(con_type == 2){
								audioFile = new File(aud_path + File.separator + basename + ".wav");
								for (int r = 0; r < r + 1; r++) {
									if (audioFile.exists()) {
										audioFile = new File(aud_path + File.separator + basename + "-" + r + ".wav");
									} else {
										break;
									}
								}
							} else if(con_type == 3){
								audioFile = new File(aud_path + File.separator + basename + ".m4a");
								for (int r = 0; r < r + 1; r++) {
									if (audioFile.exists()) {
										audioFile = new File(aud_path + File.separator + basename + "-" + r + ".m4a");
									} else {
										break;
									}
								}
							}else if(con_type == 4){
								audioFile = new File(aud_path + File.separator + basename + ".wma");
								for (int r = 0; r < r + 1; r++) {
									if (audioFile.exists()) {
										audioFile = new File(aud_path + File.separator + basename + "-" + r + ".wma");
									} else {
										break;
									}
								}
							}
							// "iscopy" is written once CopyFfmpegTask finishes, so the copy is
							// skipped only when the flag is set and the file exists.
							copy = getSharedPreferences("copy", MODE_PRIVATE).getBoolean("iscopy", false);
							// converting is set only when the asset copy is started here. It is
							// cleared when the confirmation is cancelled, and by FfmpegCallback when
							// the job ends or the process fails to start.
							if (!converting) {
								// This path matches the file copyAssets writes. The direct branch
								// starts without the confirmation dialog; the copy branch shows
								// that dialog after copying.
								if (new File(getDir("users", MODE_PRIVATE) + File.separator + "/ffmpeg").exists() && copy){
									ffmp = new FfmpegTask();
									ffmp.execute();
								}else{

									new CopyFfmpegTask().execute();
									converting = true;
								}
							}else{
								Toast.makeText(MainActivity.this, getResources().getString(R.string.already_running), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				break;
		}
	}


	/**
	 * Inflates the search menu; returning true shows it.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}
	//Options
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both items open another activity, and the base class's result is returned either way.
		switch (item.getItemId()) {
			case R.id.action_songslist:
				Intent songList = new Intent(this, ActivityS2.class);
				startActivity(songList);

				break;

			case R.id.setting:
				Intent setting = new Intent(MainActivity.this,Settingclass.class);
				startActivity(setting);

				break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * The type is CBR if the selected label contains "CBR", otherwise VBR. The value is the
	 * bitratevalues entry at the index whose bitrateEntries label equals the selection, or null if
	 * none matches. The two arrays are read as parallel. Example: a selection equal to
	 * bitrateEntries[2] gives {type, bitratevalues[2]}.
	 */
	private String[] retrieveBitrateValuesFromSpinner(Spinner sp) {

		String bitRate = null;
		String bitRateType;

		String bitrateEntry = String.valueOf(sp.getSelectedItem());
		String[] bitrateValues = getResources().getStringArray(R.array.bitratevalues);
		String[] bitrateEntries = getResources().getStringArray(R.array.bitrateEntries);

		if(bitrateEntry.contains("CBR")){
			bitRateType = "CBR";
		} else {
			bitRateType = "VBR";
		}

		for(int i = 0; i <bitrateValues.length; i++){

			if(bitrateEntry.equals(bitrateEntries[i])){
				bitRate = bitrateValues[i];
			}
		}
		return new String[]{bitRateType, bitRate};
	}
	/**
	 * Receives the output lines and the exit code of an ffmpeg run, and reports when the process
	 * did not start.
	 */
	private class FfmpegCallback implements Shell.ShellCallback {
		/**
		 * Each output line is parsed for the duration and the current encode time.
		 */
		public void shellOut(String msg) {
			getAudioJobProgress(msg);
		}

		/**
		 * Only exit value 0 counts as success. Any other value just closes the progress dialog,
		 * clears converting and keeps the partial file.
		 */
		public void processComplete(int exitValue) {
			if (exitValue == 0) {

				dialogP.dismiss();
				converting = false;
				if(MainActivity.this != null){
					runOnUiThread(new Runnable() {
						public void run() {
							if(interstitialAd.isLoaded()){
								interstitialAd.show();
							}
						}
					});
				}
				// The finished notification is no longer ongoing and opens the audio file in a
				// player when tapped. Request code 0 with FLAG_UPDATE_CURRENT means each
				// completion replaces the extras of the previous pending intent.
				aBuilder.setOngoing(false);
				aBuilder.setContentText(getResources().getString(R.string.completed));
				Intent inten = new Intent(Intent.ACTION_VIEW);
				inten.setDataAndType(Uri.fromFile(audioFile), "audio/*");
				inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.this, 0, inten, PendingIntent.FLAG_UPDATE_CURRENT);
				aBuilder.setContentIntent(contentIntent);
				// A max and progress of 0 remove the progress bar from the notification.
				aBuilder.setProgress(0, 0, false);
				aBuilder.setSmallIcon(R.drawable.ic_launcher);
				// Cancelling first and then notifying with the same id reposts the notification
				// with the finished content.
				aNotificationManager.cancel(id);
				aNotificationManager.notify(id, aBuilder.build());
				// Registers the new file with the media scanner so media apps can list it.
				MediaScannerUtils.scanMedia(MainActivity.this, new String[]{audioFile.getAbsolutePath()}, new String[]{"audio/*"});
				// Only mp3 output is tagged. Order matters. The video thumbnail, if it has one, is
				// embedded first, then the text tags are written, and a picked cover image, if any,
				// is written last so it replaces the thumbnail.
				if (con_type != 0) return;
				coverart();
				try {

					addId3Tags(audioFile, tagArtist, tagAlbum, tagTitle, tagGenre, tagYear);
					if (coverart_uri != null) {
						InputStream iStream = null;
						try {
							iStream = getContentResolver().openInputStream(coverart_uri);
							// Reads the picked image fully into memory; writeimage replaces the
							// picture list with it.
							writeimage(MainActivity.this.getBytes(iStream));

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (iStream != null) {
									iStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				} catch (ID3WriteException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}



			}else{
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						dialogP.dismiss();
						converting = false;
					}
				});
			}
		}

		/**
		 * Encodes the video thumbnail as PNG and stores it as the only picture. It does nothing if
		 * there is no thumbnail.
		 */
		private void coverart() {
			if (thumbnail == null) return;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/,
					bos);
			byte[] bbyte = bos.toByteArray();
			writeimage(bbyte);
		}

		/**
		 * When the process fails to start, it retries once for the life of this activity.
		 * retries is never reset, so later failures only show a toast.
		 */
		public void processNotStartedCheck(boolean started) {
			if (!started) {
				if (MainActivity.this != null) {
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							dialogP.dismiss();
							converting = false;
							if (retries == 0) {
								ffmp = new FfmpegTask();
								ffmp.execute();
								retries++;
							} else {
								Toast.makeText(MainActivity.this, getResources().getString(R.string.please_try), Toast.LENGTH_SHORT).show();
							}

						}
					});
				}
			}
		}
	}

	//converting video
	private void ffmpegJob(final File fileToConvert,final String bitRateType,final String bitRate) {

		// The conversion runs on its own thread. FfmpegTask.doInBackground returns as soon as
		// that thread starts, not when conversion ends.
		new Thread(new Runnable() {
			// Creates the notification first, because progress and completion reuse these fields.
			// Then it dispatches on con_type: 0 and 1 call extractAudio, 2 calls extractwav, and 3
			// and 4 call extract. If ffmpeg is null, nothing runs and no callback fires.
			public void run() {
				// Looper.prepare() gives this thread a message queue, which Handler-based calls
				// made from it need. The looper is quit once the job call returns, so Looper.loop()
				// returns and the thread ends.
				Looper.prepare();
				aBuilder = new NotificationCompat.Builder(MainActivity.this);
				aNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				aBuilder.setAutoCancel(true);
				aBuilder.setSmallIcon(R.drawable.ic_launcher);
				aBuilder.setContentTitle(basename);
				aBuilder.setContentText(getResources().getString(R.string.processing));
				// The notification id is the video's MediaStore id.
				aNotificationManager.notify(id, aBuilder.build());
				FfmpegCallback callback = new FfmpegCallback();
				try {
					if (ffmpeg != null) {
						if (con_type == 0) {
							ffmpeg.extractAudio(fileToConvert, audioFile, bitRateType, bitRate, callback);
						} else if (con_type == 1) {
							ffmpeg.extractAudio(fileToConvert, audioFile, bitRateType, bitRate, callback);
						} else if (con_type == 2) {
							ffmpeg.extractwav(fileToConvert, audioFile, bitRateType, bitRate, callback);
						}else{
							ffmpeg.extract(fileToConvert, audioFile, bitRateType, bitRate, callback);
						}
					}
				} catch (IOException e) {
					// An I/O or interrupt failure in the job call is handled as a process that did
					// not start, which restarts the job once.
					e.printStackTrace();
					callback.processNotStartedCheck(false);
				} catch (InterruptedException e) {
					e.printStackTrace();
					callback.processNotStartedCheck(false);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Reads ffmpeg's "Duration:" line into totSeconds and each "time=" line into currentTime, then
	 * shows currentTime out of totSeconds in the notification and the dialog. Example: "Duration:
	 * 00:03:25.40" gives 205, and "time=00:01:02.60" gives 63, so progress reads 63 of 205.
	 */
	private void getAudioJobProgress(String str) {
		// parse the duration of the file and the transcoded part
		// so we know what % of the job has been done

		Pattern p1,p2;
		Matcher m1,m2;
		// Each (..) takes exactly two characters, so the hours field matches only with two
		// characters.
		p1 = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
		m1 = p1.matcher(str);

		if (m1.find()) {
			totSeconds = getTotSeconds(m1);
		}

		p2 = Pattern.compile("time=(..):(..):(..)\\.(..)");
		m2 = p2.matcher(str);
		if (m2.find()) {
			currentTime = getTotSeconds(m2);
		}

		// Nothing is shown until a duration is known, so the bar never gets a max of 0.
		if (totSeconds != 0) {
			aBuilder.setProgress(totSeconds, currentTime, false);
			aNotificationManager.notify(id, aBuilder.build());
			if(MainActivity.this != null){
				runOnUiThread(new Runnable() {
					public void run() {
						dialogP.setMax(totSeconds);
						dialogP.setProgress(currentTime);
					}
				});
			}
		}
	}

	/**
	 * Group 4 is hundredths of a second and rounds up only above 50. Example: 01:02:03.75 gives
	 * 3600 + 120 + 3 = 3723, plus 1 for .75, so 3724; .50 stays at 3723.
	 */
	private int getTotSeconds(Matcher m) {
		// extract the hours,min,sec,milli from
		// the Matcher object
		int hours = Integer.parseInt(m.group(1));
		int mins = Integer.parseInt(m.group(2));
		int secs = Integer.parseInt(m.group(3));
		int millis = Integer.parseInt(m.group(4));
		long t1 = TimeUnit.HOURS.toSeconds(hours);
		long t2 = TimeUnit.MINUTES.toSeconds(mins);
		int ttlSecs = (int) (t1 + t2 + secs);
		if (millis > 50) {
			++ttlSecs;
		}
		return ttlSecs;
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		// position is the format index that the convert and callback code branch on; the id
		// parameter is the list row id, not the field.
		con_type = position;
		if(position ==0){
			bitrateSpinner.setEnabled(true);
		}else{
			bitrateSpinner.setEnabled(false);
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}


	/**
	 * Opens a tag dialog filled from the tag fields. OK copies the text back; Cancel clears every
	 * tag and the picked cover. Choose image starts a picker with request code 10, whose result
	 * onActivityResult shows in imv_id3.
	 */
	public void editId3Tags(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		final View id3s = getLayoutInflater().inflate(R.layout.dialog_edit_id3, null);
		imv_id3 = (ImageView) id3s.findViewById(R.id.id3_image);
		final EditText artistEt = (EditText) id3s.findViewById(R.id.id3_et_artist);
		final EditText titleEt = (EditText) id3s.findViewById(R.id.id3_et_title);
		final EditText albumEt = (EditText) id3s.findViewById(R.id.id3_et_album);
		final EditText genreEt = (EditText) id3s.findViewById(R.id.id3_et_genre);
		final EditText yearEt = (EditText) id3s.findViewById(R.id.id3_et_year);
		Button choose_image = (Button) id3s.findViewById(R.id.id3_img_btn);
		choose_image.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 10);
			}
		});

		titleEt.setText(tagTitle);
		yearEt.setText(tagYear);
		artistEt.setText(tagArtist);
		albumEt.setText(tagAlbum);
		genreEt.setText(tagGenre);
		// The preview shows the picked cover if there is one, else the video thumbnail.
		if(coverart_uri == null) {
			imv_id3.setImageBitmap(thumbnail);
		} else {
			imv_id3.setImageURI(coverart_uri);
		}

		builder.setView(id3s)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tagArtist = artistEt.getText().toString();
						tagAlbum = albumEt.getText().toString();
						tagTitle = titleEt.getText().toString();
						tagGenre = genreEt.getText().toString();
						tagYear = yearEt.getText().toString();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						coverart_uri = null;
						tagArtist = "";
						tagAlbum = "";
						tagTitle = "";
						tagGenre = "";
						tagYear = "";
						artistEt.setText("");
						albumEt.setText("");
						titleEt.setText("");
						genreEt.setText("");
						yearEt.setText("");
					}
				});
		builder.show();
	}
	/**
	 * Reads the file's existing metadata set and returns without writing if it is null. Otherwise
	 * it writes a new set of text fields: a null or empty artist, album or title becomes "", while
	 * genre and year are set whenever they are not null, even if empty.
	 */
	public void addId3Tags(File src, String artist, String album, String title,String genre, String year) throws IOException, ID3WriteException {
		MusicMetadataSet src_set = new MyID3().read(src);
		if (src_set == null)return ;
		MusicMetadata meta = new MusicMetadata("mp3");

		if(artist == null || artist.isEmpty()){
			artist = "";
		}
		meta.setArtist(artist);

		if(album == null || album.isEmpty()){
			album = "";
		}
		meta.setAlbum(album);

		if(title == null || title.isEmpty()){
			title = "";
		}

		meta.setSongTitle(title);
		if(genre != null){
			meta.setGenre(genre);

		}

		if(year != null){
			meta.setYear(year);

		}


		new MyID3().update(src, src_set, meta);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageDatareturn) {
		// resultCode 2 is the picker's own result code, not RESULT_OK; that branch does not check
		// the request code.
		super.onActivityResult(requestCode, resultCode, imageDatareturn);

		if (resultCode == 2 && imageDatareturn != null) {
			// The position indexes the static MoviePlayerActivity.movieList, and every field below
			// is read from that entry.
			pos = imageDatareturn.getIntExtra("position", -1);

			meta.setOnClickListener(this);
			id = MoviePlayerActivity.movieList.get(pos).getid();
			pathNew = MoviePlayerActivity.movieList.get(pos).getMoviePath();
			basename = MoviePlayerActivity.movieList.get(pos).getTitle();
			// Keeps the MIME subtype: "video/mp4" gives "mp4".
			videoType = MoviePlayerActivity.movieList.get(pos).getMimeType().split("\\/")[1];
			thumbnail = MoviePlayerActivity.movieList.get(pos).getThumb();

			if (thumbnail != null) {
				imgView.setImageBitmap(thumbnail);
			} else {
				// If the list entry has no thumbnail, asks MediaStore for a micro thumbnail by the
				// video's id.
				int id_for_thumb = MoviePlayerActivity.movieList.get(pos).getid();
				thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
						getContentResolver(), id_for_thumb,
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
				if (thumbnail != null) {
					imgView.setImageBitmap(thumbnail);
				}
			}
			filenameText.setText(basename);
			// mp3Name and basename hold the same title. The mp3 branch names its file from mp3Name
			// and the other formats from basename.
			mp3Name = basename;
		}
		// Request 10 comes only from the dialog's image button, so imv_id3 already exists when the
		// result arrives.
		if (requestCode == 10 && imageDatareturn != null) {
			coverart_uri = imageDatareturn.getData();
			imv_id3.setImageURI(coverart_uri);
		}
	}
	/**
	 * Works on the static audioFile, so it always tags the most recent output file. A null bbyte
	 * keeps the existing pictures but still rewrites the file.
	 */
	public static void writeimage(byte[] bbyte) {
		// Reads the current tags, swaps in a one-image picture list, and writes the set back. Read
		// and write errors are only printed.
		File src = audioFile;
		MusicMetadataSet src_set = null;

		try {
			src_set = new MyID3().read(src);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (src_set == null)return ;
		IMusicMetadata meta;

		meta = src_set.getSimplified();

		if(bbyte != null){
			Vector<ImageData> fileList = new Vector<ImageData>();
			ImageData data = new ImageData(bbyte, "", "", 1);
			fileList.add(data);
			((MusicMetadata) meta).setPictureList(fileList);
		}
		try {
			new MyID3().update(src, src_set, (MusicMetadata) meta);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ID3WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads in 1 KB chunks until read returns -1 and returns all the bytes. The caller keeps
	 * ownership of the stream and closes it.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}
	/**
	 * Copies the asset "file1" into the private "users" directory as "ffmpeg". IOExceptions are
	 * swallowed; a failed copy closes its streams and deletes the partial file, so the next press
	 * finds it missing and copies it again.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
		}
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;

			try {
				in = assetManager.open("file1");
				File usersDir = getDir("users",Context.MODE_PRIVATE);
				if(!usersDir.exists()){
					usersDir.mkdirs();
				}
				// Same path that onClick checks before deciding whether to copy again.
				outFile = new File(usersDir+File.separator+"/ffmpeg");
				out = new FileOutputStream(outFile);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e1) {
				}
				if (outFile != null) outFile.delete();
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until end of stream. Both streams stay open, and the caller closes
	 * them.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * The "checksum" preference defaults to true, and the rating prompt appears on every back
	 * press until "no thanks" stores false. Rate now opens the store page without finishing; later
	 * finishes. The dialog can be dismissed, which leaves the activity open.
	 */
	public void onBackPressed() {
		boolean exit_check = getSharedPreferences("share", MODE_PRIVATE).getBoolean("checksum", true);
		if (exit_check) {
			AlertDialog.Builder rate_dialog = new AlertDialog.Builder(MainActivity.this);
			rate_dialog.setMessage(R.string.rate);
			rate_dialog.setCancelable(true);
			rate_dialog.setTitle(R.string.rating);
			rate_dialog.setPositiveButton(R.string.rat_now, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
					MainActivity.this.startActivity(i);
					return;
				}
			});
			rate_dialog.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MainActivity.this.finish();
					return;
				}
			});
			rate_dialog.setNegativeButton(R.string.no_thnk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences sp1 = MainActivity.this.getSharedPreferences("share", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp1.edit();
					editor.putBoolean("checksum", false);
					editor.commit();
					MainActivity.this.finish();
					return;
				}
			});
			rate_dialog.show();
		} else {
			finish();
		}
	}
	/**
	 * Shows the same rating prompt as onBackPressed when the back key goes down.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean exit_check = getSharedPreferences("share", MODE_PRIVATE).getBoolean("checksum", true);
			if (exit_check) {
				AlertDialog.Builder rate_dialog = new AlertDialog.Builder(MainActivity.this);
				rate_dialog.setMessage(R.string.rate);
				rate_dialog.setCancelable(true);
				rate_dialog.setTitle(R.string.rating);
				rate_dialog.setPositiveButton(R.string.rat_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
						MainActivity.this.startActivity(i);
						return;
					}
				});
				rate_dialog.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.this.finish();
						return;
					}
				});
				rate_dialog.setNegativeButton(R.string.no_thnk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp1 = MainActivity.this.getSharedPreferences("share", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp1.edit();
						editor.putBoolean("checksum", false);
						editor.commit();
						MainActivity.this.finish();
						return;
					}
				});
				rate_dialog.show();
			} else {
				finish();
			}
			// Handled here, so the key's release does not reach onBackPressed and ask again.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Copies the binary behind a modal progress dialog, then shows the destination and waits. OK
	 * starts FfmpegTask; Cancel clears converting.
	 */
	public class CopyFfmpegTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		Dialog dialog1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(MainActivity.this);
			pd.setMessage(MainActivity.this.getResources().getString(R.string.processing));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			copyAssets();
			SharedPreferences shprf = getSharedPreferences("copy", MODE_PRIVATE);
			SharedPreferences.Editor editor = shprf.edit();
			// iscopy is set after copyAssets returns, whether or not the copy worked, so the next
			// press also checks that the file exists.
			editor.putBoolean("iscopy",true);
			editor.commit();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();

			dialog1 = new Dialog(MainActivity.this);
			dialog1.setContentView(R.layout.confirm_convert);
			dialog1.setCancelable(false);
			dialog1.setTitle(getResources().getString(R.string.conversion));
			TextView destination = (TextView) dialog1.findViewById(R.id.destination);
			Button okButton = (Button) dialog1.findViewById(R.id.button_ok1);
			Button cancelButton = (Button) dialog1.findViewById(R.id.button_folder_cancel1);
			// Shows the output file picked on the press that started this task.
			destination.setText(getResources().getString(R.string.destiny) + audioFile);
			dialog1.show();

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					converting = false;
					dialog1.dismiss();
				}
			});
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ffmp = new FfmpegTask();
					ffmp.execute();
					dialog1.dismiss();
				}
			});

		}
	}



	/**
	 * Constructing FfmpegController can throw, for a missing binary; that is handled as a process
	 * that did not start.
	 */
	private class FfmpegTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				ffmpeg = new FfmpegController(MainActivity.this);
				if(con_type == 0) {
					ffmpegJob(videoFile, bitrateData[0], bitrateData[1]);
				}else {
					ffmpegJob(videoFile, null, null);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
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
			dialogP = new ProgressDialog(MainActivity.this);
			dialogP.setMessage(getResources().getString(R.string.processing));
			dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogP.setCancelable(false);
			dialogP.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
											int which) {

							if (ffmpeg != null) {

								if (ffmpeg.process != null) {
									ffmpeg.process.destroy();

									dialogP.dismiss();
									if (audioFile.exists()) {
										audioFile.delete();
									}
									if(interstitialAd.isLoaded()){
										interstitialAd.show();
									}
									aBuilder.setAutoCancel(true);
									aNotificationManager.cancel(id);
								}
							}
						}
					});
			dialogP.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.run_bg),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							if(interstitialAd.isLoaded()){
								interstitialAd.show();
							}
							dialogP.dismiss();
						}
					});
			dialogP.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
