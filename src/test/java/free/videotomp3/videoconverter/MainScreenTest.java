/*
 * Robolectric tests of MainActivity's main screen: its toolbar title and views, the five formats
 * in the format spinner, the bitrate spinner enabled only for the first format, and the rating
 * dialog that back raises. The last test builds a second activity to check that a refusal is
 * remembered.
 */
package free.videotomp3.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 4 and 13: the main screen, the format choice, and the rating asked on leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * JUnit makes one instance per test method, so each test gets its own activity, already taken
	 * through create, start and resume by setup.
	 */
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void showsItsViews() {
		assertEquals("Video To Audio Converter", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
		for (int id : new int[] {R.id.adView, R.id.imageView1, R.id.tvMainName, R.id.gallery, R.id.spin, R.id.meta, R.id.conversion}) {
			assertNotNull(main.findViewById(id));
		}
		Spinner formats = main.formatSpinner;
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < formats.getCount(); i++) {
			entries.append(formats.getItemAtPosition(i)).append(' ');
		}
		// A space follows every entry, the last included, in adapter order, so position 0 is mp3
		// and position 1 is aac.
		assertEquals("mp3 aac wav m4a wma ", entries.toString());
	}

	@Test
	public void bitrateIsForMp3Only() {
		Spinner formats = main.formatSpinner;
		// Position 1 (aac) must switch the bitrate spinner off and position 0 (mp3) back on; each
		// check waits for Host.idle so the selection has reached the screen.
		formats.setSelection(1);
		Host.idle();
		assertFalse(main.findViewById(R.id.spin).isEnabled());
		formats.setSelection(0);
		Host.idle();
		assertTrue(main.findViewById(R.id.spin).isEnabled());
	}

	@Test
	public void backAsksForRatingUntilNoThanks() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A full press and release of back raises exactly one dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		main.onBackPressed();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rating.isShowing());
		assertFalse(main.isFinishing());
		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(main.isFinishing());

		// A new activity finishes on the first key-down and the latest alert dialog is still the
		// old one, so the refusal outlives the activity that received it.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertEquals(rating, ShadowAlertDialog.getLatestAlertDialog());
	}
}
