/*
 * Gives the tests static helpers for three jobs: making real media with the host's ffmpeg and
 * ffprobe, found on the PATH; standing in for the media provider through the inner Media class;
 * and waiting for work on the app's threads. Waiting combines running the main looper's queued
 * tasks with polling the stack traces of live threads, because conversions and cover loading run
 * off the main thread and post back to it. Helpers such as pick, songs and convert chain activity
 * launches and results the way Android would deliver them.
 */
package free.videotomp3.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host's parts for the tests: media made with Debian's ffmpeg, the media provider, and waiting
 * on the app's own threads.
 */
class Host {
	/** The app's output folder while the settings keep their default. */
	static File output(String name) {
		// This matches the default folder that Settingclass shows when nothing is saved.
		return new File(Environment.getExternalStorageDirectory(), "Video To Audio Converter Extractor/" + name);
	}

	/** Runs ffmpeg with these arguments, writing out. */
	static File ffmpeg(File out, String... args) throws Exception {
		// "-y" lets files be remade, and "-loglevel error" limits the printed output to errors.
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
		command.addAll(Arrays.asList(args));
		command.add(out.getPath());
		out.getParentFile().mkdirs();
		// `inheritIO` shows ffmpeg's errors in the test log, and any non-zero exit fails the
		// calling test.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return out;
	}

	/** A video with a test picture and a tone. */
	static File video(String name, int seconds) throws Exception {
		// Two lavfi inputs, a 64x48 test picture at 5 fps and a sine tone, both last the given
		// number of seconds; the container follows the name's extension.
		return ffmpeg(new File(Environment.getExternalStorageDirectory(), name), "-f", "lavfi", "-i",
				"testsrc=size=64x48:rate=5:duration=" + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds);
	}

	/** An audio file with a tone, its format by its extension. */
	static File audio(File file, int seconds) throws Exception {
		return ffmpeg(file, "-f", "lavfi", "-i", "sine=duration=" + seconds);
	}

	/** A small PNG picture, of one colour from lavfi's colour names. */
	static File picture(String colour) throws Exception {
		// A single 32x32 frame is written as a PNG named after the colour, for example "red.png".
		return ffmpeg(new File(Environment.getExternalStorageDirectory(), colour + ".png"), "-f", "lavfi", "-i",
				"color=c=" + colour + ":size=32x32", "-frames:v", "1");
	}

	/** Lists these files as the device's videos; the host's thumbnails are a frame of the first. */
	static void videos(File... files) throws Exception {
		// The list is static so the provider's `query` can read it. `setupContentProvider`
		// registers Media under the "media" authority that MediaStore URIs use.
		Media.videos = Arrays.asList(files);
		Robolectric.setupContentProvider(Media.class, "media");
		// The frame is saved next to the first video, for example "clip.mp4.png". Robolectric's
		// MediaStore returns that stub for every thumbnail request.
		File frame = ffmpeg(new File(files[0].getPath() + ".png"), "-i", files[0].getPath(), "-frames:v", "1");
		ShadowMediaStore.setStubBitmapForThumbnails(BitmapFactory.decodeFile(frame.getPath()));
	}

	/** Opens the picker from the main screen's pick button and taps the given row. */
	static void pick(MainActivity main, int row) {
		main.findViewById(R.id.gallery).performClick();
		MoviePlayerActivity picker = start(main, MoviePlayerActivity.class);
		ListView list = picker.movieListView;
		// The tap waits until the picker's adapter holds every listed video.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == Media.videos.size());
		// A null view is passed, with the row used as both position and id.
		list.performItemClick(null, row, row);
		// The picker's result is handed back to MainActivity as `onActivityResult` would receive
		// it.
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Opens the songs list from the main screen's menu and waits until its covers are loaded. */
	static ActivityS2 songs(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_songslist);
		ActivityS2 songs = start(main, ActivityS2.class);
		// The wait lasts until no thread is inside CoverLoader, so every row's cover has been set.
		until(() -> !running(ActivityS2.CoverLoader.class));
		return songs;
	}

	/** Taps the list's row and the given item of the menu it shows. */
	static void choose(ActivityS2 songs, int row, int item) {
		songs.songs_list.performItemClick(null, row, row);
		// `idle` runs the handlers that the item click posts to the main thread.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Types artist, title, album, genre and year into the tag dialog. */
	static void fillTags(AlertDialog tags, String... values) {
		int[] fields = {R.id.id3_et_artist, R.id.id3_et_title, R.id.id3_et_album, R.id.id3_et_genre, R.id.id3_et_year};
		for (int i = 0; i < fields.length; i++) {
			((EditText) tags.findViewById(fields[i])).setText(values[i]);
		}
	}

	/** The names the songs list shows, sorted. */
	static List<String> names(ActivityS2 songs) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < songs.songs_list.getCount(); i++) {
			names.add(((Audi_info) songs.songs_list.getItemAtPosition(i)).getFile_name());
		}
		// Natural ordering keeps the result independent of the order in which files were listed.
		names.sort(null);
		return names;
	}

	/** Starts the activity that from last asked to start, with its intent, as Android would. */
	static <T extends Activity> T start(Activity from, Class<T> type) {
		return launch(from, type).get();
	}

	/** Starts it as start does, handing back its controller for what Android does to it later. */
	static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// This checks that the next launched intent targets the expected class before that
		// activity is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Presses convert and waits until the job, tags included, is done. */
	static File convert(MainActivity main) {
		run(main.convertButton, () -> main.ffmpeg);
		return MainActivity.audioFile;
	}

	/**
	 * Presses the button, confirms the destination on first use, and waits until the ffmpeg job
	 * that the screen's runner starts is done.
	 */
	static void run(View button, Supplier<FfmpegController> runner) {
		// The controller from before the click is remembered, so a new one shows that this click
		// started a job.
		FfmpegController before = runner.get();
		button.performClick();
		// Either the destination dialog appears, on first use, or the job starts straight away.
		until(() -> runner.get() != before || confirmation() != null);
		if (confirmation() != null) {
			confirmation().findViewById(R.id.button_ok1).performClick();
		}
		// The job counts as done once a new controller has a process and no thread is inside
		// FfmpegController, that is, once `run` has returned.
		until(() -> runner.get() != before && runner.get().process != null && !running(FfmpegController.class));
	}

	/** The showing dialog that names the destination, if any. */
	static Dialog confirmation() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The "destination" view identifies this dialog among any others the screen shows.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.destination) != null ? dialog : null;
	}

	/** Whether a thread is running code of this class. */
	static boolean running(Class<?> type) {
		// Every frame of every live thread is checked for an exact class-name match, so nested
		// classes such as CoverLoader count only under their own name.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals(type.getName()));
	}

	/** What ffprobe says of the file's audio stream: its codec name. */
	static String codec(File file) throws Exception {
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
				"stream=codec_name", "-of", "csv=p=0", file.getPath()).start();
		// With "csv=p=0", ffprobe prints just the codec name, for example "pcm_s16le"; a file with
		// several audio streams would give one line per stream.
		return new String(probe.getInputStream().readAllBytes()).trim();
	}

	static void idle() {
		// This runs the tasks queued on the main looper, including those posted by worker threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's due work until the condition holds, for at most a minute. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60_000;
		// The loop idles before every check so that callbacks posted by workers run, and sleeps 20
		// ms between checks so that worker threads can make progress.
		for (idle(); !condition.getAsBoolean(); idle()) {
			// The waiting test fails once 60 seconds have passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The media provider: it lists the videos given to it and keeps the audio rows put in it. */
	public static class Media extends ContentProvider {
		static List<File> videos = new ArrayList<>();
		static List<ContentValues> audio = new ArrayList<>();

		@Override
		public boolean onCreate() {
			// The audio rows are reset each time the provider is created, while the video list
			// keeps whatever Host.videos set.
			audio = new ArrayList<>();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only the external video URI returns rows; any other query gets an empty cursor with
			// the requested columns.
			for (int i = 0; uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && i < videos.size(); i++) {
				String name = videos.get(i).getName();
				// The values are placed by position, so the caller's projection must list exactly
				// six columns in this order; otherwise `addRow` throws. For example, "clip.mp4"
				// gives id 1, title "clip" and MIME type "video/mp4".
				cursor.addRow(new Object[] {i + 1, name.substring(0, name.indexOf('.')), 2000, videos.get(i).getPath(),
						"video/" + name.substring(name.indexOf('.') + 1), videos.get(i).getPath()});
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			audio.add(values);
			// Row ids count from 1: the first insert returns the URI with "/1" appended.
			return ContentUris.withAppendedId(uri, audio.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports the type "audio/mpeg", whatever it points to.
			return "audio/mpeg";
		}
	}
}
