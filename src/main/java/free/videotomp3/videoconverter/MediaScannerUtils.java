/*
 * Passes the paths and MIME types straight to `MediaScannerConnection.scanFile` without a
 * completion listener, so callers get no signal when scanning finishes.
 */
package free.videotomp3.videoconverter;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Hands new or changed files to the media scanner, so that the media provider lists them. */
public class MediaScannerUtils {
	public static void scanMedia(Context context, String[] paths, String[] mimeTypes) {
		MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
	}
}
