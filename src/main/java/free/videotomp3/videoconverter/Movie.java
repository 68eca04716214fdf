/*
 * Captures one video from a media provider cursor. The cursor must already sit on a row that has
 * the ID, TITLE, DATA and MIME_TYPE columns. The values are copied once in the constructor; only
 * the thumbnail can change later, through `setThumb`.
 */
package free.videotomp3.videoconverter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * One video of the picker, read from the media provider's current row. Its thumbnail comes from the
 * video's thumbnail row when that has a file, and later from Thumbloader.
 */
public class Movie {
	private final int id;
	private final String moviePath, title, mimeType;
	private Bitmap thumb;

	public Movie(Cursor videoCursor, Cursor thumbnailCursor, Context context) {
		id = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
		title = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
		moviePath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
		mimeType = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
		// An empty or null thumbnail cursor leaves `thumb` null. Otherwise its first column is
		// read as a file path, and `decodeFile` yields null when that file can't be decoded.
		if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
			thumb = BitmapFactory.decodeFile(thumbnailCursor.getString(0));
		}
	}

	public int getid() {
		return id;
	}

	public String getMoviePath() {
		return moviePath;
	}

	public String getTitle() {
		return title;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
}
