/*
 * Reads and rewrites an mp3's ID3v2 tag through mp3agic. read copies the tag's text fields and
 * album image into a MusicMetadata. update builds a fresh ID3v2.4 tag from the caller's values, or
 * the read ones where those are null, saves the result to a .tmp copy and renames that over the
 * file.
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

/**
 * Replacement for the ID3 library's reader and writer, which no registry serves. It hands on to
 * mp3agic.
 */
public class MyID3 {
	/** The file's ID3v2 tags, or null when the file can't be read as an mp3. */
	public MusicMetadataSet read(File file) throws IOException {
		Mp3File mp3;
		try {
			mp3 = new Mp3File(file);
		} catch (InvalidDataException | UnsupportedTagException e) {
			return null;
		}
		MusicMetadata meta = new MusicMetadata(file.getName());
		if (mp3.hasId3v2Tag()) {
			ID3v2 tag = mp3.getId3v2Tag();
			meta.setArtist(tag.getArtist());
			meta.setAlbum(tag.getAlbum());
			meta.setSongTitle(tag.getTitle());
			meta.setGenre(tag.getGenreDescription());
			meta.setYear(tag.getYear());
			byte[] image = tag.getAlbumImage();
			if (image != null) {
				Vector<ImageData> pictures = new Vector<ImageData>();
				pictures.add(new ImageData(image, tag.getAlbumImageMimeType(), "", 3));
				meta.setPictureList(pictures);
			}
		}
		return new MusicMetadataSet(meta);
	}

	/**
	 * Writes a new ID3v2 tag over the file's: each field that meta holds, else the one read into
	 * set. An empty text is left out. Only the first picture is written.
	 */
	public void update(File file, MusicMetadataSet set, MusicMetadata meta) throws IOException, ID3WriteException {
		MusicMetadata old = set.getSimplified();
		ID3v2 tag = new ID3v24Tag();
		tag.setArtist(pick(meta.artist, old.artist));
		tag.setAlbum(pick(meta.album, old.album));
		tag.setTitle(pick(meta.songTitle, old.songTitle));
		tag.setYear(pick(meta.year, old.year));
		Vector<ImageData> pictures = meta.pictureList != null ? meta.pictureList : old.pictureList;
		if (pictures != null && !pictures.isEmpty()) {
			ImageData picture = pictures.get(0);
			String mimeType = picture.mimeType.isEmpty() ? URLConnection.guessContentTypeFromStream(
					new ByteArrayInputStream(picture.imageData)) : picture.mimeType;
			tag.setAlbumImage(picture.imageData, mimeType == null ? "image/" : mimeType,
					(byte) picture.pictureType, picture.description);
		}
		File temp = new File(file.getPath() + ".tmp");
		try {
			// The genre is kept as free text, which ID3v2 allows beside the ID3v1 genre list.
			String genre = pick(meta.genre, old.genre);
			if (genre != null && !genre.isEmpty()) {
				ID3v2FrameSet frames = new ID3v2FrameSet("TCON");
				// A text frame's data: the encoding (3, UTF-8), then the text.
				byte[] text = genre.getBytes(StandardCharsets.UTF_8);
				byte[] data = new byte[text.length + 1];
				data[0] = 3;
				System.arraycopy(text, 0, data, 1, text.length);
				frames.addFrame(new ID3v2Frame("TCON", data));
				tag.getFrameSets().put("TCON", frames);
			}
			Mp3File mp3 = new Mp3File(file);
			// A tag with nothing in it is left out, because a tag of size zero can't be read back.
			if (tag.getFrameSets().isEmpty()) {
				mp3.removeId3v2Tag();
			} else {
				mp3.setId3v2Tag(tag);
			}
			mp3.save(temp.getPath());
		} catch (InvalidDataException | UnsupportedTagException | NotSupportedException e) {
			throw new ID3WriteException(e.getMessage(), e);
		}
		if (!temp.renameTo(file)) {
			throw new IOException("cannot replace " + file);
		}
	}

	private static String pick(String value, String old) {
		return value != null ? value : old;
	}
}
