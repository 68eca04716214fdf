/*
 * A final-field picture record that MyID3 builds from a tag's album image and reads field by
 * field.
 */
package org.cmc.music.metadata;

/** Replacement for the ID3 library's picture, which no registry serves: bytes, MIME type, description and ID3 picture type. */
public class ImageData {
	public final byte[] imageData;
	public final String mimeType;
	public final String description;
	public final int pictureType;

	public ImageData(byte[] imageData, String mimeType, String description, int pictureType) {
		this.imageData = imageData;
		this.mimeType = mimeType;
		this.description = description;
		this.pictureType = pictureType;
	}
}
