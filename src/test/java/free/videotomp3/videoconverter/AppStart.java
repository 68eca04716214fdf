/*
 * Starts MainActivity under Robolectric with native graphics, prints its view tree to stdout with
 * indentation, and renders the decor view into a PNG. It runs as a JUnit test only so that
 * Robolectric can supply an Android environment.
 */
package free.videotomp3.videoconverter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: launches MainActivity as Android would, prints what its screen shows and saves
 * a picture of it to target/main-screen.png. Run by README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// `setup` drives the activity through create, start, resume and visible, so the decor view
		// has been laid out and has a size.
		View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		print(screen, "");
		// `createBitmap` throws when the width or height is 0, so the screen must have been laid
		// out first.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target folder must already exist, or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png");
	}

	private static void print(View view, String indent) {
		// TextView subclasses such as Button and EditText print their text; Spinners print their
		// selected item.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof Spinner ? " " + ((Spinner) view).getSelectedItem() : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of depth adds two spaces of indentation.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
