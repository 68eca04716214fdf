package org.cmc.music.metadata;

/** Replacement for the ID3 library's tag view, which no registry serves. */
public interface IMusicMetadata {
}
