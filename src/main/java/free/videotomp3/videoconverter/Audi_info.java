/*
 * Holds the name and the optional thumbnail of one audio file. The name is fixed at construction,
 * and the thumbnail can be replaced later through `setThumb`.
 */
package free.videotomp3.videoconverter;

import android.graphics.Bitmap;

/** One row of the audio list: the file's name and its cover once loaded. The size is not shown. */
public class Audi_info {
	private final String file_name;
	private Bitmap thumb;

	public Audi_info(String file_name, String size, Bitmap thumb) {
		this.file_name = file_name;
		this.thumb = thumb;
	}

	public String getFile_name() {
		return file_name;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
}
