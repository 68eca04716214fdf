/*
 * Shows the audio files of one folder, chosen by the "changed_loc" preference, as a list and runs
 * per-file actions from a pop-up menu: play, rename, delete and share, plus set as ringtone, edit
 * tags and trim for names containing ".mp3". loader scans the folder into index-aligned lists
 * (song, send_filter, audioList), and a background CoverLoader then fills in cover thumbnails. The
 * tapped row is kept in position, and the menu handlers, dialog buttons and onActivityResult all
 * read it together with selectedPath and selectedFile. Any change to the folder is followed by
 * clearing the adapter and calling loader again. Tags are read with MediaMetadataRetriever and
 * written with MyID3.
 */
package free.videotomp3.videoconverter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class ActivityS2 extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Folder listed by the last loader call; menu actions build selectedPath from it.
	 */
	File folder;
	File selectedFile;
    /**
     * Static and replaced on each loader call; writeimage, CoverLoader and the dialog handlers
     * notify whichever instance is current.
     */
    static AudioListAdapter adapter;
	String selectedPath;
	/**
	 * Rows shown in the list. Created once in onCreate and only appended to by loader, so each
	 * reload is preceded by adapter.clear().
	 */
	private ArrayList<Audi_info> audioList;
	/**
	 * Folder path from preferences; the play, delete, share and rename actions build their file
	 * paths from it.
	 */
	String location1;
	 File[] filter;
	/**
	 * Names of the listed audio files. Index i matches send_filter and audioList because loader
	 * adds to all three under the same test.
	 */
	List<String> song;
	/**
	 * Files behind the list rows, in list order; reassigned to a new list by each loader pass.
	 */
	public static ArrayList<File> send_filter;
	/**
	 * One size label per folder entry, audio or not, so its indices do not follow the list rows.
	 */
	List<String> songsize;
	EditText et_name2;
	Button okrename;
	Button cancelrename;
	Dialog dialog1;
	/**
	 * Like songsize, holds a path for every folder entry, not just the listed ones.
	 */
	List<String> audio_path;
	ListView songs_list;
	/**
	 * Row last tapped. It is kept after the menu closes so the rename dialog, tag editor and
	 * image-picker result act on the same row.
	 */
	int position;
	String song_file_name;
	String song_file_name1;
	/**
	 * Extension after the last dot of the file being renamed; appended when the new name has none
	 * of the known extensions.
	 */
	String song_file_ext;
	MediaMetadataRetriever mmr;
	ImageView imv_id3;
	Uri coverart_uri;
	/**
	 * Bytes of a cover chosen in the image picker; written into the file by writeimage when the
	 * tag dialog is confirmed.
	 */
	byte[] inputData = null;
	/**
	 * Filled by mp3metadata to prefill the tag dialog, then overwritten with what the user typed
	 * when OK is pressed.
	 */
	String tagTitle;
	String tagAlbum;
	String tagArtist;
	String tagGenre;
	String tagYear;
	
	/**
	 * Filled by mp3metadata_forringtone. Each is null when the file lacks that key, and the
	 * duration is a decimal string of milliseconds.
	 */
	String tagTitle_ring;
	String duration_of_ring;
	String tagArtist_ringtone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences shprf =getSharedPreferences("location", MODE_PRIVATE);
		// Falls back to a folder under external storage when no location was saved.
		location1=shprf.getString("changed_loc", Environment.getExternalStorageDirectory()+"/Video To Audio Converter Extractor");
		MediaScannerUtils.scanMedia(getApplicationContext(), new String[] { location1 },new String[] {"audio/*"});
		
		File chk=new File(location1);
		// Without the folder, only the layout, toolbar and ad are set up. No list is loaded, no
		// item listener is attached, and audioList stays null.
		if(!chk.exists())
		{
			setContentView(R.layout.activity_a1_11);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	          if (toolbar != null)
	          {
	              toolbar.setTitle(getResources().getString(R.string.app_name));
	              setSupportActionBar(toolbar);
	              getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	          }	          
	          AdView mAdView = (AdView) findViewById(R.id.adView);
	  		  AdRequest adRequest = new AdRequest.Builder().build();
	  		  mAdView.loadAd(adRequest);
	   
		}
		else
		{
		setContentView(R.layout.activity_a1_11);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
          if (toolbar != null)
          {
              toolbar.setTitle(getResources().getString(R.string.app_name));
              setSupportActionBar(toolbar);
              getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          }
	          

		  AdView mAdView = (AdView) findViewById(R.id.adView);
		  AdRequest adRequest = new AdRequest.Builder().build();
		  mAdView.loadAd(adRequest);
		MediaScannerUtils.scanMedia(getApplicationContext(), new String[] { location1 },new String[] {"audio/*"});
		audioList = new ArrayList<Audi_info>();
		loader();
		// loader assigns songs_list, so the listener can only be attached after it runs.
		songs_list.setOnItemClickListener(this);
		}
	}	

	@Override
	public void onItemClick(AdapterView<?> a, View arg1, int pos, long arg3) 
	{
			// Stored in a field because the menu handlers run later and read it.
			position = pos;
		String play = getResources().getString(R.string.play);
		String rename = getResources().getString(R.string.rename1);
		String delete = getResources().getString(R.string.delete1);
		String share = getResources().getString(R.string.share1);
		String edit_id3=getResources().getString(R.string.edit_meta);
		String trim_audio=getResources().getString(R.string.trim_audio);
		String set_as=getResources().getString(R.string.set_as);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(ActivityS2.this);
		builderSingle.setIcon(R.drawable.ic_launcher);
	    builderSingle.setTitle(getResources().getString(R.string.app_name));
	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ActivityS2.this, android.R.layout.select_dialog_item);
	    arrayAdapter.add(play);
	    arrayAdapter.add(rename);
	    arrayAdapter.add(delete);
	    arrayAdapter.add(share);
	    // Substring test on the full path. The three extra items are added in this order so that
	    // their positions 4, 5 and 6 match the which checks below; other files get a four-item
	    // menu.
	    if(send_filter.get(position).toString().contains(".mp3"))
	    {
	    	arrayAdapter.add(set_as);
			arrayAdapter.add(edit_id3);
			arrayAdapter.add(trim_audio);
	    }		
	    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() 
	        {
	            @Override
	        	public void onClick(DialogInterface dialog, int which) 
	            {
		            // selectedPath and selectedFile are refreshed on every menu choice; the tag
		            // editor and writeimage later act on whatever file they point to.
		            selectedPath= folder.getAbsolutePath()+File.separator+song.get(position);
		            selectedFile=new File(selectedPath);
		            // which is the position in arrayAdapter: 0 play, 1 rename, 2 delete, 3 share,
		            // then the .mp3-only items.
		            if(which==0)
		            {
		            	  Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		            	  intent.setDataAndType(Uri.fromFile(new File(location1+File.separator+song.get(position))), "audio/*");
		            	  startActivity(Intent.createChooser(intent,null));
		            }
		            else if(which==1)
		            {	
		            	song_file_name1=song.get(position);		            	
		            	// Drops the last four characters, which are the dot and a three-letter
		            	// extension: "track.mp3" becomes "track".
		            	song_file_name=song_file_name1.substring(0, song_file_name1.length() - 4);		            	
		            	// Splits on dots and takes the last piece as the extension, so
		            	// "my.track.mp3" gives "mp3".
		            	String[] song_file=song.get(position).split("\\.");
		        		song_file_ext=song_file[song_file.length-1];
		        		dialog1 = new Dialog(ActivityS2.this);
		    			dialog1.setContentView(R.layout.dail_ren);  
		    			dialog1.setTitle(getResources().getString(R.string.rename1));
		    			et_name2 = (EditText) dialog1.findViewById(R.id.editText_Folder_name1);
		    			okrename=(Button)dialog1.findViewById(R.id.button_ok1);
		    			cancelrename=(Button)dialog1.findViewById(R.id.button_folder_cancel1);
		    			et_name2.setText(song_file_name);
		    			dialog1.show();
		    			// Both buttons go to this activity's onClick, which tells them apart by
		    			// view id.
		    			okrename.setOnClickListener(ActivityS2.this);
		    			cancelrename.setOnClickListener(ActivityS2.this);
		            }
		            else if(which==2)
		            {		            	
		            	final AlertDialog ad1 = new AlertDialog.Builder(ActivityS2.this).create();  
		    		    ad1.setTitle(getResources().getString(R.string.delete1));  
		    		    ad1.setMessage(getResources().getString(R.string.delete_message));
		    		 
		    		    ad1.setButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() 
		    		    {  
		    		        public void onClick(DialogInterface dialog, int which) 
		    		        {
		    		            // Reads position when Yes is tapped; this is still the row chosen
		    		            // when the menu opened.
		    		            File delete_file=new File(location1+File.separator+song.get(position));		    		            
		    		            delete_file.delete();		            
		    		            // Reloading after the delete removes the row and realigns the
		    		            // index-matched lists.
		    		            adapter.clear();
		    		            loader();
		    		            
		    		        }
		    		    });
		    		    ad1.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() 
		    		    {  
		    		            public void onClick(DialogInterface dialog, int which) 
		    		            {  
		    		                    ad1.dismiss();  
		    		            }  
		    		    });
		    		    ad1.show();
		            }
		            else if(which==3)
		            {
		            	String sharePath = location1+File.separator+song.get(position);
		            	Intent share = new Intent(Intent.ACTION_SEND);
		                share.setType("audio/*");
		                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharePath))); 
		                startActivity(Intent.createChooser(share, "Share audio file"));
		            }
		            else if(which==4)
		            {
		            	mmr = new MediaMetadataRetriever();
		            	mmr.setDataSource(send_filter.get(position).toString());
		            	// Length cast to int for the SIZE column.
		            	int ringtone_size = (int) send_filter.get(position).length();
		            	final File k = new File(send_filter.get(position).toString());
		            	 // Fills tagTitle_ring, duration_of_ring and tagArtist_ringtone, which the
		            	 // values below use.
		            	 mp3metadata_forringtone(send_filter.get(position).toString());
		            	 
			        	final ContentValues values = new ContentValues();
			        	values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
			    		        	// A missing or empty title falls back to the file name, and a
			    		        	// missing or empty artist falls back to a fixed label.
			    		        	if(tagTitle_ring!=null &&!tagTitle_ring.equalsIgnoreCase(""))
			    		        	{
			    		        		values.put(MediaStore.MediaColumns.TITLE, tagTitle_ring);
			    		        	}
			    		        	else
			    		        	{		    		        		
			    		        		values.put(MediaStore.MediaColumns.TITLE, send_filter.get(position).getName());
			    		        	}
			        	        values.put(MediaStore.MediaColumns.SIZE, ringtone_size);
			        	        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			        	        if(tagArtist_ringtone!=null &&!tagArtist_ringtone.equalsIgnoreCase(""))
			    		        	{
			    		        		values.put(MediaStore.Audio.Media.ARTIST, tagArtist_ringtone);
			    		        	}
			    		        	else
			    		        	{		    		        		
			    		        		values.put(MediaStore.Audio.Media.ARTIST, "Video To Audio Converter");
			    		        	}
			        	        // Parses the millisecond string, e.g. "215000" for a 3:35 track.
			        	        values.put(MediaStore.Audio.Media.DURATION, Integer.valueOf(duration_of_ring));
			        	        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			        	        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			        	        values.put(MediaStore.Audio.Media.IS_ALARM, false);
			        	        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			        	       
			        	        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
			        	        // Any existing media-store rows for this path are deleted before
			        	        // the insert, so the file ends up with one row carrying the
			        	        // ringtone flags.
			        	        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { k.getAbsolutePath() });
			        	        Uri newUri = getContentResolver().insert(uri, values);
			        	        // Any Throwable from setting the default ringtone is reported with
			        	        // a toast instead of propagating.
			        	        try
								{
			        	        RingtoneManager.setActualDefaultRingtoneUri(ActivityS2.this, RingtoneManager.TYPE_RINGTONE, newUri); 
			        	        Toast.makeText(ActivityS2.this, "Ringtone successfully changed", Toast.LENGTH_SHORT).show();
			        	        }
			        	        catch (Throwable e)
								{
								  Toast.makeText(ActivityS2.this, "Ringtone not changed", Toast.LENGTH_SHORT).show();
								}
		            }
		            else if(which==5)
		            {
		            	editId3Tags();
		            }
		            else if(which==6)
		            {
		            	mmr = new MediaMetadataRetriever();
		            	mmr.setDataSource(send_filter.get(position).toString());	
		            	// Reads duration_of_ring so the trimmer receives the length in
		            	// milliseconds.
		            	mp3metadata_forringtone(send_filter.get(position).toString());
		            	Intent trim_intent=new Intent(ActivityS2.this,MusicPlayer.class);
		            	trim_intent.putExtra("path_to_trim", send_filter.get(position).toString());
		            	trim_intent.putExtra("duration_to_trim", Integer.valueOf(duration_of_ring));
		            	// onActivityResult reloads the list when the trimmer finishes with result
		            	// code 100.
		            	startActivityForResult(trim_intent, 100);
		            }
	        }
	    });
	    builderSingle.show();
	}

	public void showAlbum()
	{
		 
	}
   @Override
   protected void onRestart() {
   super.onRestart();
   }

@Override
   public void onClick(View v)
{
	// Only the two rename-dialog buttons are routed here.
	switch(v.getId())
	{
	case R.id.button_folder_cancel1:
		dialog1.dismiss();
		break;
		
	case R.id.button_ok1:
		// An empty field leaves the file as it is, but the dialog still closes and the list still
		// reloads.
		if(et_name2.length()!=0)
		{
			String ettext=et_name2.getText().toString();
			
			// keep the original extension unless the user typed one
			if(!ettext.contains(".mp3") && !ettext.contains(".aac") && !ettext.contains(".wav") && !ettext.contains(".m4a") && !ettext.contains(".wma"))
			{
				// "new song" becomes "new song.mp3". The test is a substring match, so a typed
				// "a.mp3x" counts as already having an extension.
				ettext=ettext+"."+song_file_ext;
			}
			File from = new File(location1+File.separator+song_file_name1);
	    	
	    	File to = new File(location1+File.separator+ettext);
	    	// A name that another file already has is left alone, so that file is not replaced.
	    	// The result of renameTo is not checked; the list is reloaded either way and shows
	    	// whatever the folder now holds.
	    	if(!to.exists() || ettext.equalsIgnoreCase(song_file_name1))
	    	from.renameTo(to);
		}
		dialog1.dismiss();
		
		// Reloads even when nothing was renamed.
		adapter.clear();
		loader();
		
		break;
}
	
	
}
   @Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	    finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		
		// Back finishes the activity here before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		    {
		finish();
		    }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Result code 100 from the trimmer reloads the
		// list; any other result with data is taken as an image from the picker started in
		// editId3Tags.
		if(resultCode==100)
		{
			adapter.clear();
			loader();
		}
		else
		{
		if(data!=null)
		{
		   coverart_uri =data.getData();
		   // imv_id3 is the image view of the most recently opened tag dialog.
		   imv_id3.setImageURI(coverart_uri);
		   InputStream iStream = null;
		   InputStream iStream1 = null;
		   try 
		   {
			iStream =   getContentResolver().openInputStream(coverart_uri);
			inputData = getBytes(iStream);
			// The URI is opened a second time because getBytes has read the first stream to its
			// end, leaving nothing for the decoder.
			iStream1 =   getContentResolver().openInputStream(coverart_uri);
			Bitmap build_thum = BitmapFactory.decodeStream(iStream1);
			// Updates the row's thumbnail in memory right away. The file itself changes only when
			// the tag dialog's OK button calls writeimage.
			audioList.get(position).setThumb(build_thum);
			
		} 
		   catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally{
			try {
				if (iStream != null)
					iStream.close();
				if (iStream1 != null)
					iStream1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		 
		}} 
	}
	/**
	 * Rewrites the tags of the file at selectedPath. When bbyte is non-null, the picture list is
	 * replaced by that single image; when it is null, the tags read from the file are written back
	 * unchanged.
	 */
	public void writeimage(final byte[] bbyte) 
	{
		 // selectedPath was set by the menu click that opened the tag editor.
		 final File src = new File(selectedPath);
		 MusicMetadataSet src_set = null;
		 try 
		 {
			src_set = new MyID3().read(src);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		 // A file that MyID3 cannot read is skipped without writing.
		 if (src_set == null) 
		 {
			 
		} 
		 else 
		{
			// When this runs after addId3Tags, the read picks up the text tags just written, so
			// the metadata passed to update includes them.
			IMusicMetadata meta = (MusicMetadata) src_set.getSimplified();
			if(bbyte!=null)
	          {
				Vector<ImageData> fileList = new Vector<ImageData>();
				ImageData data = new ImageData(bbyte, "", "", 1);
				fileList.add(data);
				((MusicMetadata) meta).setPictureList(fileList);	
			  }
		try 
		{
			new MyID3().update(src, src_set, (MusicMetadata) meta);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (ID3WriteException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		finally
		{
			// Runs whether or not the update threw.
			adapter.notifyDataSetChanged();
		}
		} 
	}
	public byte[] getBytes(InputStream inputStream) throws IOException 
	{
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

	    // Copies in 1 KB chunks until read returns -1. A 2500-byte stream that delivers full
	    // chunks takes reads of 1024, 1024 and 452 bytes. The stream is left open for the caller
	    // to close.
	    int bufferSize = 1024;
	    byte[] buffer = new byte[bufferSize];
	    
	    int len = 0;
	    while ((len = inputStream.read(buffer)) != -1) 
	    {
	     	byteBuffer.write(buffer, 0, len);
	    }
	    return byteBuffer.toByteArray();
	}
	
	/**
	 * mp3metadata reads from selectedFile, so the menu click must set selectedFile before this
	 * runs.
	 */
	public void editId3Tags() 
	{
	    // A cover picked for an earlier file is not carried over to this one.
	    inputData = null;
	    mp3metadata();
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityS2.this);
        View id3s =getLayoutInflater().inflate(R.layout.dialog_edit_id3, null);
        // Kept in a field so onActivityResult can show a picked cover in this dialog.
        imv_id3=(ImageView)id3s.findViewById(R.id.id3_image);
        
        final EditText artistEt = (EditText) id3s.findViewById(R.id.id3_et_artist);
        final EditText titleEt = (EditText) id3s.findViewById(R.id.id3_et_title);
        final EditText albumEt = (EditText) id3s.findViewById(R.id.id3_et_album);
        final EditText genreEt = (EditText) id3s.findViewById(R.id.id3_et_genre);
        final EditText yearEt = (EditText) id3s.findViewById(R.id.id3_et_year);
        Button choose_image=(Button) id3s.findViewById(R.id.id3_img_btn);
        try
        {
        	// Errors from setDataSource are swallowed; the picture lookup below uses the retriever
        	// either way.
        	mmr = new MediaMetadataRetriever();
        	mmr.setDataSource(send_filter.get(position).toString());
        }catch(Exception ex){}
		byte[] cover_array = mmr.getEmbeddedPicture();
		Bitmap cover=null;
		if (cover_array != null)
		{
		cover = BitmapFactory.decodeByteArray(cover_array, 0, cover_array.length);
		imv_id3.setImageBitmap(cover);
		}
		else
		{
			// Placeholder shown when the file has no embedded picture.
			imv_id3.setImageResource(R.drawable.glossy);
		}
		choose_image.setOnClickListener(new View.OnClickListener() 
	    {
        @Override
        public void onClick(View v) 
        {
        	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // The picker result comes back through onActivityResult, which fills inputData and
            // imv_id3.
            startActivityForResult(photoPickerIntent, 10);
        }	
	    });
		// Prefilled with the values mp3metadata just read from selectedFile.
		titleEt.setText(tagTitle);
		yearEt.setText(tagYear);
		artistEt.setText(tagArtist);
		albumEt.setText(tagAlbum);
		genreEt.setText(tagGenre);
		
		
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
			}
		});
        
        builder.setView(id3s)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
               tagArtist = artistEt.getText().toString();
               tagAlbum = albumEt.getText().toString();
               tagTitle = titleEt.getText().toString();
               tagGenre = genreEt.getText().toString();
               tagYear = yearEt.getText().toString();
               try 
						{
							// Text tags are written first, then writeimage adds the picture.
							// writeimage runs even if this write failed.
							addId3Tags(selectedFile, tagArtist, tagAlbum, tagTitle, tagGenre,tagYear);
						} 
						catch (ID3WriteException e)
						{
							e.printStackTrace();
							Toast.makeText(ActivityS2.this, R.string.please_try, Toast.LENGTH_SHORT).show();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
							Toast.makeText(ActivityS2.this, R.string.please_try, Toast.LENGTH_SHORT).show();
						}
					writeimage(inputData);	
					adapter.notifyDataSetChanged();
                }
            })
        .setNegativeButton((getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int id) 
        	{
        		// Cancel only clears the fields; nothing is written and the dialog closes.
        		artistEt.setText("");
               albumEt.setText("");
                titleEt.setText("");
                genreEt.setText("");
                yearEt.setText("");
            }
        });
        builder.show();
	}
	
	private void mp3metadata_forringtone(String path_ringtone) 
	{
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		Uri uri = Uri.fromFile(new File(path_ringtone));
		// Opens the file by URI with this context. extractMetadata returns null for absent keys,
		// and DURATION is milliseconds as a string.
		mediaMetadataRetriever.setDataSource(this, uri);
		tagTitle_ring = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		duration_of_ring = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		tagArtist_ringtone = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		// release is wrapped because it can declare IOException.
		try{mediaMetadataRetriever.release();}catch(IOException ex){}
	}
	
	@SuppressLint("InlinedApi")
	private void mp3metadata() 
	{
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		// Reads the five fields the tag dialog shows, in the same way as the ringtone reader.
		Uri uri = Uri.fromFile(selectedFile);
		mediaMetadataRetriever.setDataSource(this, uri);
		tagTitle = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		tagAlbum = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		tagArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		tagGenre = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
		tagYear = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		try{mediaMetadataRetriever.release();}catch(IOException ex){}
		
	}

	public void addId3Tags(File src, String artist, String album, String title,
			String genre, String year) throws IOException, ID3WriteException 
	{
		MusicMetadataSet src_set = new MyID3().read(src); 
		if (src_set == null) 
		{
			
		} 
		else 
		{
		// A fresh MusicMetadata holding only these fields is passed along with the set read from
		// the file. Null or empty artist, album and title become "", while genre and year are set
		// only when non-null; values from the dialog's EditTexts are never null.
		MusicMetadata meta = new MusicMetadata("mp3");
	        meta.setArtist(artist==null || artist.isEmpty() ? "" : artist);
	        meta.setAlbum(album==null || album.isEmpty() ? "" : album);
	        meta.setSongTitle(title==null || title.isEmpty() ? "" : title);
	        if(genre!=null)
	        meta.setGenre(genre);
	        if(year!=null)
	        meta.setYear(year);	 
	    new MyID3().update(src, src_set, meta);}
	}
	
	public void loader()
	{	 
		 songsize=new ArrayList<String>();
		 // Every list is recreated here except audioList, which keeps growing.
		 send_filter = new ArrayList<File>();
		 songs_list=(ListView)findViewById(R.id.listView1);
		 folder = new File(location1); 
		 song = new ArrayList<String>();
		 audio_path=new ArrayList<String>();
		 filter=folder.listFiles();
		 for (int i = 0; i < filter.length; i++) 
		 {
			 String size="";
		        String name = filter[i].getName();		        
		        // Integer division happens before the conversion to double, so sizes are whole
		        // kilobytes. For example, 5,000,000 bytes gives 4882 KB; that is above 1024, so it
		        // becomes 4.767 MB, shown as "4MB". Exactly 1024 KB stays "1024KB".
		        double kilobytes1 = (filter[i].length() / 1024);
		        
		        if(kilobytes1>1024)
		 	   {
		 	    	double megabytes1=kilobytes1/1024;
		 	    	
		 	    	if(megabytes1>1024)
		 	    	{
		 	    		double gigabytes1=megabytes1/1024;
		 	    		
		 	    		// Splitting on the dot keeps only the whole part, so labels are truncated,
		 	    		// not rounded; an 800-byte file shows "0KB".
		 	    		String[] zeroSplit1 = String.valueOf(gigabytes1).split("\\.");
		 	    		size=size+zeroSplit1[0]+"GB";
		 	    	}
		 	    	else
		 	    	{
		 	    		String[] zeroSplit1 = String.valueOf(megabytes1).split("\\.");
		 	    		size=size+zeroSplit1[0]+"MB";
		 	    	}
		 	   }
		        else
		 	   {
		        	String[] zeroSplit1 = String.valueOf(kilobytes1).split("\\.");
		        	size=size+zeroSplit1[0]+"KB";
		 	   }
		       		
		        String path = filter[i].getAbsolutePath();
		        // audio_path and songsize get an entry for every folder item, including non-audio
		        // ones.
		        audio_path.add(path);

		       

		        songsize.add(size);

		        
		        
		        // Substring test, so a name such as "clip.mp3.bak" also passes. The three lists
		        // added to here stay index-aligned.
		        if(name.contains(".mp3")||name.contains(".aac") || name.contains(".wav")||name.contains(".m4a") || name.contains(".wma"))
		        {		        	
		        	song.add(name);
		        	send_filter.add(filter[i]);
		        	 // The thumbnail starts as null and is filled in later by CoverLoader.
		        	 audioList.add(new Audi_info(name, size, null));
		        	
		        }
	        } 
		     

		adapter = new AudioListAdapter(this, R.layout.activity_sup_n2,
				audioList);
		songs_list.setAdapter(adapter);
		// Each reload starts a new CoverLoader bound to this pass's lists.
		new CoverLoader().execute();
		
	}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
  switch(item.getItemId())
  {

    // The toolbar's Up arrow, enabled in onCreate, closes the activity.
    case android.R.id.home:
    finish();
    break;
    default:
    break;

  }

    return super.onOptionsItemSelected(item);
}

        

        // Loads the embedded cover art of each listed file in the background.
        class CoverLoader extends AsyncTask<Void, Void, Void>
        {
     /**
      * Holds the last decoded bitmap; reset to null for files without a picture.
      */
     Bitmap cover;
     // The files and rows of the loader pass that started this task. A later pass clears and
     // rebuilds the shared lists, but not these.
     final List<File> files = send_filter;
     final List<Audi_info> rows = new ArrayList<Audi_info>(audioList);
     
     @Override
     protected void onProgressUpdate(Void... values) 
    {
     super.onProgressUpdate(values);
     // Runs on the UI thread after each file, so thumbnails appear one by one.
     adapter.notifyDataSetChanged();
    }
    
     @Override
     protected Void doInBackground(Void... params1) 
    {
     // Index i walks files and rows together; both were built in the same loader pass.
     for (int i = 0; i < files.size(); i++)
     {
      String path = null;
      // Each file gets its own retriever, released once its picture is read.
      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      try
      {
       path = files.get(i).toString();
       mmr.setDataSource(path);
      }
      catch (Exception ex)
      {
       
      }
      // If setDataSource failed, the picture lookup still runs on this retriever.
      byte[] cover_array = mmr.getEmbeddedPicture();
      try{mmr.release();}catch(IOException ex){}
      if (cover_array != null)
      {
       InputStream myInputStream = new ByteArrayInputStream(cover_array);
     BitmapFactory.Options options = new BitmapFactory.Options();
     // Decodes at half the width and height, a quarter of the pixels, to keep thumbnails small.
     options.inSampleSize = 2;
      cover = BitmapFactory.decodeStream(myInputStream,null, options);
      // rows holds the same Audi_info objects the adapter was given, so setting the thumb here
      // changes the shown row.
      rows.get(i).setThumb(cover);
      }
      else
      {
       cover=null;
      }
      // Published for every file, even one without a cover.
      publishProgress();
     }            
     return null;      
    }
    

        }
        

}
