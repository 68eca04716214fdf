/*
 * Only wraps a message and a cause; MyID3.update throws it for mp3agic errors.
 */
package org.cmc.music.common;

/** Replacement for the ID3 library's write error, which no registry serves. */
public class ID3WriteException extends Exception {
	public ID3WriteException(String message, Throwable cause) {
		super(message, cause);
	}
}
