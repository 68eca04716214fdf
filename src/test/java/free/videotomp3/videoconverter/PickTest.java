/*
 * Picks the second of two registered videos on a fresh main screen, then checks the shown name,
 * the thumbnail and the viewer intent that a thumbnail tap starts; native graphics makes the
 * thumbnail a real bitmap for the width check.
 */
package free.videotomp3.videoconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Jobs 2 and 3: pick a video from the device's videos, then play it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickTest {
	@Test
	public void pickShowsTheVideoAndTheThumbnailPlaysIt() throws Exception {
		File second = Host.video("second.mp4", 2);
		Host.videos(Host.video("first.mp4", 2), second);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Index 1 chooses second.mp4, and the screen shows its name without the extension.
		Host.pick(main, 1);
		assertEquals("second", ((TextView) main.findViewById(R.id.tvMainName)).getText().toString());
		BitmapDrawable thumbnail = (BitmapDrawable) main.imgView.getDrawable();
		assertEquals(64, thumbnail.getBitmap().getWidth());

		main.imgView.performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(second), play.getData());
		assertEquals("video/*", play.getType());
	}
}
