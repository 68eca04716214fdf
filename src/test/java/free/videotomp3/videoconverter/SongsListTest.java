/*
 * Robolectric tests of the songs list (ActivityS2) opened from the main screen: which files it
 * lists and what each item of a row's menu does, checked on disk through mp3agic or in the
 * provider and settings that the actions write. Files go into Host's output folder before the list
 * opens, and Host.choose taps a row, then a menu item by index: 0 play, 1 rename, 2 delete, 3
 * share, 4 ringtone, 5 tags.
 */
package free.videotomp3.videoconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 7 to 10: the songs list and what a tap on a listed file offers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongsListTest {
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void listsTheAudioFilesOnly() throws Exception {
		Host.audio(Host.output("a.mp3"), 1);
		Host.audio(Host.output("b.wav"), 1);
		Files.write(Host.output("notes.txt").toPath(), new byte[] {1});
		// The text file in the same folder is left out; only the mp3 and wav names come back, in
		// this order.
		assertEquals(Arrays.asList("a.mp3", "b.wav"), Host.names(Host.songs(main)));
	}

	@Test
	public void playsSharesRenamesAndDeletes() throws Exception {
		File song = Host.audio(Host.output("a.mp3"), 1);
		ActivityS2 songs = Host.songs(main);
		Host.choose(songs, 0, 0);
		// Play and share start a chooser, so the intent under test is the one carried in
		// EXTRA_INTENT.
		Intent play = shadowOf(songs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(song), play.getData());
		assertEquals("audio/*", play.getType());
		Host.choose(songs, 0, 3);
		Intent share = shadowOf(songs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(song), share.getParcelableExtra(Intent.EXTRA_STREAM));

		Host.choose(songs, 0, 1);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.editText_Folder_name1);
		// The rename field starts with the name minus its extension, and the .mp3 extension is
		// kept after the new name.
		assertEquals("a", name.getText().toString());
		name.setText("renamed");
		rename.findViewById(R.id.button_ok1).performClick();
		assertEquals(Arrays.asList("renamed.mp3"), Host.names(songs));

		Host.choose(songs, 0, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(Host.output("renamed.mp3").exists());
		assertEquals(0, songs.songs_list.getCount());
	}

	@Test
	public void renameLeavesAFileWithTheNewNameAlone() throws Exception {
		Host.audio(Host.output("a.mp3"), 1);
		ActivityS2 songs = Host.songs(main);
		// taken.mp3 is written only after the list opens, so the list's one row is still a.mp3
		// when the rename is tried.
		Host.audio(Host.output("taken.mp3"), 2);
		Host.choose(songs, 0, 1);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.editText_Folder_name1)).setText("taken");
		rename.findViewById(R.id.button_ok1).performClick();
		assertEquals(Arrays.asList("a.mp3", "taken.mp3"), Host.names(songs));
		// The refused rename leaves taken.mp3 untouched: it still lasts 2000 ms (within 100), not
		// the 1000 ms of a.mp3.
		assertEquals(2000, new Mp3File(Host.output("taken.mp3")).getLengthInMilliseconds(), 100);
	}

	@Test
	public void setsAnMp3AsRingtone() throws Exception {
		File song = Host.audio(Host.output("a.mp3"), 2);
		// Host.Media answers for the media authority, so the ringtone row the app inserts lands in
		// Host.Media.audio for the checks below.
		Robolectric.setupContentProvider(Host.Media.class, "media");
		// The shadow retriever knows only the durations added to it, so the file's 2000 ms is
		// registered for its URI first.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, Uri.fromFile(song)),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		Host.choose(Host.songs(main), 0, 4);
		assertEquals(song.getPath(), Host.Media.audio.get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(Host.Media.audio.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// The system ringtone must point at row 1 under the media URI for the file's path.
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(song.getPath()) + "/1",
				Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
	}

	@Test
	public void editsAnMp3sTagsAndCover() throws Exception {
		File song = Host.audio(Host.output("a.mp3"), 1);
		File other = Host.audio(Host.output("b.mp3"), 1);
		ActivityS2 songs = Host.songs(main);
		// Rows are found by name, so the test does not depend on the order the list gives a.mp3
		// and b.mp3.
		Host.choose(songs, songs.song.indexOf("a.mp3"), 5);
		AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
		String[] values = {"Artist", "Title", "Album", "Jazz", "1999"};
		Host.fillTags(tags, values);
		tags.findViewById(R.id.id3_img_btn).performClick();
		File cover = Host.picture("blue");
		// The cover button starts an activity for a result; the test answers it as a picker would,
		// with the picture file's URI.
		shadowOf(songs).receiveResult(shadowOf(songs).peekNextStartedActivityForResult().intent,
				ActivityS2.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
		tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();

		ID3v2 tag = new Mp3File(song).getId3v2Tag();
		// All five typed values read back from the file's ID3v2 tag, and the cover is stored byte
		// for byte.
		assertArrayEquals(values, new String[] {tag.getArtist(), tag.getTitle(), tag.getAlbum(), tag.getGenreDescription(), tag.getYear()});
		assertArrayEquals(Files.readAllBytes(cover.toPath()), tag.getAlbumImage());

		// b.mp3 gets the same values but no chosen cover and must end up with no image, so the
		// cover picked for a.mp3 is not carried into the next edit.
		Host.choose(songs, songs.song.indexOf("b.mp3"), 5);
		Host.fillTags(ShadowAlertDialog.getLatestAlertDialog(), values);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(null, new Mp3File(other).getId3v2Tag().getAlbumImage());
	}
}
