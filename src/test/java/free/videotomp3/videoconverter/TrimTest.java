/*
 * Robolectric tests of MusicPlayer, the trim screen opened from item 6 of the songs list's menu:
 * picking a range on the range bar, writing and naming the trimmed mp3, failing on bad input,
 * releasing the player on recreation, and play/pause. trim() writes a 6 s mp3, registers its 6000
 * ms duration with the shadow retriever and player, then opens the screen; drag() turns times into
 * touches on the bar.
 */
package free.videotomp3.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Job 11: trim a listed mp3 into a ringtone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrimTest.PhoneVisualizer.class)
public class TrimTest {
	/** The host's visualizer, which answers its capture sizes as a phone does. */
	@Implements(Visualizer.class)
	public static class PhoneVisualizer extends ShadowVisualizer {
		/**
		 * Gives the smallest and largest capture sizes, in the two-element form that
		 * Visualizer.getCaptureSizeRange returns, in place of ShadowVisualizer's answer.
		 */
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] {128, 1024};
		}
	}

	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
	private ActivityS2 songs;

	/** Makes a 6 s mp3 in the output folder and opens it from the songs list's "trim" item. */
	private ActivityController<MusicPlayer> trim(String name) throws Exception {
		File song = Host.audio(Host.output(name), 6);
		DataSource source = DataSource.toDataSource(main, Uri.fromFile(song));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
		// MediaInfo gives the shadow player a 6000 ms duration and no preparation delay for this
		// source.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
		songs = Host.songs(main);
		Host.choose(songs, 0, 6);
		return Host.launch(songs, MusicPlayer.class);
	}

	/** Drags the range bar's thumb from one time to another, in ms of the 6 s file. */
	private static void drag(MusicPlayer player, int from, int to) {
		float half = player.rangeSeekBar.getHeight() / 2f;
		// A time t maps to half + t * (width - 2 * half) / 6000, keeping half the bar's height
		// free at each end; with a 600 by 40 bar, 1000 ms gives 20 + 1000 * 560 / 6000, about
		// 113.3.
		float[] x = {half + from * (player.rangeSeekBar.getWidth() - 2 * half) / 6000, half + to * (player.rangeSeekBar.getWidth() - 2 * half) / 6000};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			// Down lands at from, while move and up both land at to, on the bar's vertical middle.
			player.rangeSeekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x[Math.min(i, 1)], half, 0));
		}
	}

	@Test
	public void trimsTheChosenRangeIntoARingtone() throws Exception {
		MusicPlayer player = trim("song.mp3").get();
		drag(player, 0, 1000);
		// The start moves to 1 s and the end from 6 s back to 4 s, as the two labels show, leaving
		// a 3 s range.
		drag(player, 6000, 4000);
		assertEquals("00:00:01", ((TextView) player.findViewById(R.id.textView1)).getText().toString());
		assertEquals("00:00:04", ((TextView) player.findViewById(R.id.textView2)).getText().toString());

		Host.run(player.trim, () -> player.ffmpeg);
		Host.until(player::isFinishing);
		// The screen returns 100 on success; that result is handed to the songs list below, which
		// must finish its CoverLoader work before its names are read.
		assertEquals(100, shadowOf(player).getResultCode());
		assertEquals(Host.output("song_ringtone.mp3"), player.audioFile);
		// The output sits beside the source as name_ringtone.mp3 and lasts 4000 - 1000 = 3000 ms,
		// within 100 ms.
		assertEquals(3000, new Mp3File(player.audioFile).getLengthInMilliseconds(), 100);
		shadowOf(songs).receiveResult(shadowOf(songs).peekNextStartedActivityForResult().intent, 100, null);
		Host.until(() -> !Host.running(ActivityS2.CoverLoader.class));
		assertEquals(Arrays.asList("song.mp3", "song_ringtone.mp3"), Host.names(songs));
	}

	@Test
	public void aRingtoneKeepsItsNameAndATakenNameGetsANumber() throws Exception {
		// This run uses the arm64-v8a value of Build.CPU_ABI; the end of the test puts armeabi-v7a
		// back.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
		MusicPlayer player = trim("tone_ringtone.mp3").get();
		Host.run(player.trim, () -> player.ffmpeg);
		// A source already ending in _ringtone gets no second suffix, and because that name is the
		// source's own, -0 is added.
		assertEquals(Host.output("tone_ringtone-0.mp3"), player.audioFile);
		assertTrue(player.audioFile.exists());
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
	}

	@Test
	public void aFailedTrimClosesItsProgressAndSaysSo() throws Exception {
		MusicPlayer player = trim("song.mp3").get();
		// The source is overwritten with text after the screen opened, so the trim's input is not
		// audio.
		Files.write(Host.output("song.mp3").toPath(), "not audio".getBytes());
		Host.run(player.trim, () -> player.ffmpeg);
		Host.idle();
		assertFalse(player.dialogP.isShowing());
		assertEquals("Could not finish, please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScreenDestroyedWithoutFinishingReleasesItsPlayer() throws Exception {
		ActivityController<MusicPlayer> screen = trim("song.mp3");
		MediaPlayer player = screen.get().mMediaPlayer;
		// recreate destroys the screen without finish; the old MediaPlayer must still reach END,
		// the state that release leaves it in.
		screen.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void playPausePausesAndResumes() throws Exception {
		MusicPlayer player = trim("song.mp3").get();
		assertTrue(player.mMediaPlayer.isPlaying());
		player.play_pause_but.performClick();
		assertFalse(player.mMediaPlayer.isPlaying());
		assertFalse(player.mVisualizer.getEnabled());
		player.play_pause_but.performClick();
		assertTrue(player.mMediaPlayer.isPlaying());
		assertTrue(player.mVisualizer.getEnabled());

		// Seven seconds of looper time run past the end of the 6 s file; after a drag of the start
		// thumb, one click plays again and the next pauses.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		drag(player, 0, 1000);
		Host.idle();
		player.play_pause_but.performClick();
		assertTrue(player.mMediaPlayer.isPlaying());
		player.play_pause_but.performClick();
		assertFalse(player.mMediaPlayer.isPlaying());
	}
}
