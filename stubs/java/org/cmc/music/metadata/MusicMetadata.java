/*
 * Setters only store their value, every field starts null, and the constructor keeps nothing of
 * its name.
 */
package org.cmc.music.metadata;

import java.util.Vector;

/**
 * Replacement for the ID3 library's tag fields, which no registry serves. A field left null is not
 * written, so the file keeps its value.
 */
public class MusicMetadata implements IMusicMetadata {
	public String artist, album, songTitle, genre, year;
	public Vector<ImageData> pictureList;

	public MusicMetadata(String name) {
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setPictureList(Vector<ImageData> pictureList) {
		this.pictureList = pictureList;
	}
}
