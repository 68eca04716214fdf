/*
 * Holds the MusicMetadata that MyID3.read builds and that update falls back on.
 */
package org.cmc.music.metadata;

/** Replacement for the ID3 library's read result, which no registry serves: the tags a file holds. */
public class MusicMetadataSet {
	private final MusicMetadata simplified;

	public MusicMetadataSet(MusicMetadata simplified) {
		this.simplified = simplified;
	}

	public MusicMetadata getSimplified() {
		return simplified;
	}
}
