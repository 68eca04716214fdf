/*
 * Tests conversion end to end. Each test makes real media with the host's ffmpeg and lists it
 * through Host.videos, then builds MainActivity and drives it by clicks. It waits with Host's
 * polling helpers for the background ffmpeg work, then inspects the output with mp3agic and
 * ffprobe. Because state such as spinner selections and the "location" preferences carries from
 * one conversion to the next within a test, the order of steps matters.
 */
package free.videotomp3.videoconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 5 and 6: convert the chosen video, with its tags, and the conversion's refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvertTest {
	/**
	 * The videos must be registered before the activity is built; row 0 is then chosen through the
	 * real picker screen.
	 */
	private MainActivity mainWith(File video) throws Exception {
		Host.videos(video);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.pick(main, 0);
		return main;
	}

	@Test
	public void convertsToCbrMp3WithTheThumbnailAsCover() throws Exception {
		MainActivity main = mainWith(Host.video("clip.mp4", 3));
		// The assertions below expect bitrate entry 1 to produce a 192 kbps constant-rate MP3.
		main.bitrateSpinner.setSelection(1);
		main.convertButton.performClick();
		// The first conversion shows a confirmation dialog naming the destination in the default
		// output folder.
		Host.until(() -> Host.confirmation() != null);
		assertEquals("Destination: " + Host.output("clip.mp3"),
				((TextView) Host.confirmation().findViewById(R.id.destination)).getText().toString());

		// `Host.convert` confirms the destination if asked and returns only after the ffmpeg job
		// has finished.
		File mp3 = Host.convert(main);
		assertEquals(Host.output("clip.mp3"), mp3);
		assertEquals(192, new Mp3File(mp3).getBitrate());
		byte[] cover = new Mp3File(mp3).getId3v2Tag().getAlbumImage();
		// The cover is the stub thumbnail, a frame of the 64x48 test video, so its width is 64.
		assertEquals(64, BitmapFactory.decodeByteArray(cover, 0, cover.length).getWidth());
		Notification done = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Conversion completed", shadowOf(done).getContentText());
		// The progress dialog's maximum matches the 3-second video, and the progress has reached
		// it.
		assertEquals(3, main.dialogP.getMax());
		assertEquals(3, main.dialogP.getProgress());

		// Converting the same video again writes "clip-0.mp3" rather than overwriting "clip.mp3".
		assertEquals(Host.output("clip-0.mp3"), Host.convert(main));
	}

	@Test
	public void convertsToVbrMp3AndWma() throws Exception {
		MainActivity main = mainWith(Host.video("clip.mp4", 2));
		// Bitrate entry 5 is expected to give variable-bitrate output.
		main.bitrateSpinner.setSelection(5);
		assertTrue(new Mp3File(Host.convert(main)).isVbr());
		// Format entry 4 is expected to give wmav2 audio; `idle` lets the spinner's selection
		// callback run before converting.
		main.formatSpinner.setSelection(4);
		Host.idle();
		assertEquals("wmav2", Host.codec(Host.convert(main)));
	}

	@Test
	public void settingChangesTheFolderThatConversionAndListUse() throws Exception {
		MainActivity main = mainWith(Host.video("clip.mp4", 2));
		shadowOf(main).clickMenuItem(R.id.setting);
		Settingclass setting = Host.start(main, Settingclass.class);
		// The app's external files folder is used as a writable place for the new output folder.
		File folder = new File(main.getExternalFilesDir(null), "My audio");
		setting.location.setText(folder.getPath());
		setting.findViewById(R.id.button_ok1).performClick();
		assertTrue(setting.isFinishing());

		// Format entry 2 is expected to write 16-bit PCM WAV into the folder just saved.
		main.formatSpinner.setSelection(2);
		Host.idle();
		File wav = Host.convert(main);
		assertEquals(new File(folder, "clip.wav"), wav);
		assertEquals("pcm_s16le", Host.codec(wav));
		// The songs list reads the same saved folder, so it shows only the new file.
		assertEquals(Arrays.asList("clip.wav"), Host.names(Host.songs(main)));
	}

	@Test
	public void tagsAndPickedCoverGoIntoTheMp3AndCancelClearsThem() throws Exception {
		Host.videos(Host.video("clip.mp4", 2));
		// This clears the stub thumbnail that Host.videos set, so the provider returns no frame
		// for the video.
		ShadowMediaStore.setStubBitmapForThumbnails(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.pick(main, 0);
		main.meta.performClick();
		AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
		String[] values = {"Artist", "Title", "Album", "Rock", "2024"};
		// The values are typed in the order artist, title, album, genre, year, which is the same
		// order the tag is read back in below.
		Host.fillTags(tags, values);
		tags.findViewById(R.id.id3_img_btn).performClick();
		Intent pickImage = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickImage.getAction());
		File cover = Host.picture("red");
		// The picked PNG is delivered to the activity as the result of the ACTION_PICK request.
		shadowOf(main).receiveResult(pickImage, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
		tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();

		ID3v2 tag = new Mp3File(Host.convert(main)).getId3v2Tag();
		assertArrayEquals(values, new String[] {tag.getArtist(), tag.getTitle(), tag.getAlbum(), tag.getGenreDescription(), tag.getYear()});
		// The picked file's bytes are expected unchanged as the embedded cover.
		assertArrayEquals(Files.readAllBytes(cover.toPath()), tag.getAlbumImage());

		// Reopening the dialog shows the saved values; pressing the negative button is expected to
		// clear them, which the last reopen checks.
		main.meta.performClick();
		assertEquals("Artist", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id3_et_artist)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		main.meta.performClick();
		assertEquals("", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.id3_et_artist)).getText().toString());
	}

	@Test
	public void refusesOnOldCpuWithoutVideoEmptyVideoAviAndWhileRunning() throws Exception {
		File real = Host.video("real.mp4", 2);
		File empty = new File(real.getParent(), "empty.mp4");
		empty.createNewFile();
		// "clip.avi" is made by re-encoding the real video, so only its container differs.
		Host.videos(real, empty, Host.ffmpeg(new File(real.getParent(), "clip.avi"), "-i", real.getPath()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the ABI set to "armeabi", conversion is refused before any video is picked;
		// "armeabi-v7a" lets the later checks get past the CPU test.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi");
		main.convertButton.performClick();
		assertEquals("This video or device is not supported", ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
		// Row 0 runs before any pick, then rows 1 and 2 pick the empty file and the AVI in turn.
		String[] expected = {"Please pick a video first", "The video file is empty", "This video or device is not supported"};
		for (int row = 0; row < 3; row++) {
			if (row > 0) {
				Host.pick(main, row);
			}
			main.convertButton.performClick();
			assertEquals(expected[row], ShadowToast.getTextOfLatestToast());
		}
		Host.pick(main, 0);
		main.convertButton.performClick();
		// The second click comes while the first job is still pending, so it is refused.
		main.convertButton.performClick();
		assertEquals("A conversion is already running", ShadowToast.getTextOfLatestToast());
		Host.until(() -> Host.confirmation() != null);
		// Cancelling the confirmation ends that attempt; a conversion with the ABI "arm64-v8a"
		// must then still produce a file.
		Host.confirmation().findViewById(R.id.button_folder_cancel1).performClick();
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
		assertTrue(Host.convert(main).exists());
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
	}

	@Test
	public void cancelDeletesThePartialOutput() throws Exception {
		// A 600-second video keeps ffmpeg busy long enough for the cancel to land mid-job.
		MainActivity main = mainWith(Host.video("long.mp4", 600));
		main.convertButton.performClick();
		Host.until(() -> Host.confirmation() != null);
		Host.confirmation().findViewById(R.id.button_ok1).performClick();
		// Cancelling only has something to destroy once the output file exists and ffmpeg's
		// process has started.
		Host.until(() -> MainActivity.audioFile.exists() && main.ffmpeg != null && main.ffmpeg.process != null);
		main.dialogP.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The wait lasts until no thread is inside FfmpegController code, meaning `run` has
		// returned after the process was killed.
		Host.until(() -> !Host.running(FfmpegController.class));
		assertFalse(MainActivity.audioFile.exists());
	}
}
