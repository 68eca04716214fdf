/*
 * Bundles a set of parallel-looking video lists with an album name and a cover file for passing
 * around as one Serializable object. It has no logic: each field has a getter and a setter that
 * store and return references unchanged. No code ties the lists' sizes or orders together, so any
 * matching between entries is up to the callers.
 */
package free.videotomp3.videoconverter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds video lists, an album name and one thumbnail file. Nothing initializes the fields, so each
 * stays null until its setter runs. File, ArrayList, String and Integer are all serializable, so
 * default serialization covers the whole object.
 */
public class VideoAlbum implements Serializable {
	/**
	 * `bit_map` is a File rather than a Bitmap, which keeps the object serializable; it is read
	 * and written through `getBitMap` and `setBitMap`.
	 */
	private File bit_map;
	private ArrayList<File> video_bitmap_list;
	private ArrayList<String> video_path_list;
	/**
	 * These three String lists share one declaration but are set and read independently.
	 */
	private ArrayList<String> video_name_list, video_size_list, video_dur_list;
	private String album_name;
	/**
	 * Durations and ids are kept as boxed Integers, so a list may hold null entries.
	 */
	private ArrayList<Integer> video_duration1_list,video_id_list;
	private ArrayList<String> video_name_only_list;

	/**
	 * This returns null until `setBitMap` has been called.
	 */
	public File getBitMap() {
		return bit_map;
	}

	public void setBitMap(File video_thumbnails) {
		this.bit_map = video_thumbnails;
	}

	public ArrayList<String> getVideopathList() {
		return video_path_list;
	}

	/**
	 * Setters keep the caller's list itself and getters hand that same list back, so changes made
	 * through either reference show up here.
	 */
	public void setVideopathList(ArrayList<String> video_path_list) {
		this.video_path_list = video_path_list;
	}

	public String getAlbumName() {
		return album_name;
	}

	public void setAlbumName(String album_name) {
		this.album_name = album_name;
	}

	public ArrayList<File> getVideo_bitmap_list() {
		return video_bitmap_list;
	}

	public void setVideo_bitmap_list(ArrayList<File> video_bitmap_list) {
		this.video_bitmap_list = video_bitmap_list;
	}

	public ArrayList<String> getVideo_name_list() {
		return video_name_list;
	}

	public void setVideo_name_list(ArrayList<String> video_name_list) {
		this.video_name_list = video_name_list;
	}

	public ArrayList<String> getVideo_size_list() {
		return video_size_list;
	}

	public void setVideo_size_list(ArrayList<String> video_size_list) {
		this.video_size_list = video_size_list;
	}

	public ArrayList<String> getVideo_dur_list() {
		return video_dur_list;
	}

	public void setVideo_dur_list(ArrayList<String> video_dur_list) {
		this.video_dur_list = video_dur_list;
	}

	public ArrayList<String> getVideo_name_only_list() {
		return video_name_only_list;
	}

	public void setVideo_name_only_list(ArrayList<String> video_name_only_list) {
		this.video_name_only_list = video_name_only_list;
	}

	public ArrayList<Integer> getVideo_duration1_list() {
		return video_duration1_list;
	}

	public void setVideo_duration1_list(ArrayList<Integer> video_duration1_list) {
		this.video_duration1_list = video_duration1_list;
	}

	public ArrayList<Integer> getVideo_id_list() {
		return video_id_list;
	}

	public void setVideo_id_list(ArrayList<Integer> video_id_list) {
		this.video_id_list = video_id_list;
	}

}
