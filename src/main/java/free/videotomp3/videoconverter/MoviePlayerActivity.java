/*
 * Lists the device's videos from the media store and returns the position of the picked row to the
 * calling activity. onCreate starts MovieLoader, which fills the static movieList in the
 * background while a progress dialog shows. When it finishes, it binds the adapter and starts
 * Thumbloader, which fetches a small thumbnail for each entry and refreshes the list after each
 * one. Picking a row or pressing back cancels the thumbnail loading.
 */
package free.videotomp3.videoconverter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MoviePlayerActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "MoviePlayer";

	MovieListAdapter movieListAdapter;
	ListView movieListView;
	/**
	 * Static, so it is shared by every instance of this activity, and each load replaces it with a
	 * new list.
	 */
	static ArrayList<Movie> movieList;
	Thumbloader thumbload;
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_player);
		thumbload = new Thumbloader();
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(R.string.app_name));
			toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_launcher));
			setSupportActionBar(toolbar);
		}
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
		movieListView = (ListView) findViewById(R.id.movieListView);
		// Only the scan runs here; the adapter is bound in onPostExecute once movieList is
		// complete.
		new MovieLoader().execute();
		movieListView.setOnItemClickListener(this);

	}

public class MovieLoader extends AsyncTask<String, Void, String> {
	private ProgressDialog mDialog;

	@Override
	protected String doInBackground(String... params) {
		try {
			movieList = new ArrayList<Movie>();
			Context con = MoviePlayerActivity.this;
			String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA };
			String[] projection_1 = { MediaStore.Video.Thumbnails.DATA };
				Cursor videocursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						proj, null, null, null);
				if (videocursor != null && videocursor.moveToFirst()) {
					do {
						int _id = videocursor.getInt(videocursor.getColumnIndex(MediaStore.Video.Media._ID));
						// Limits the thumbnail query to this video's rows; for example, _id 42
						// gives VIDEO_ID + "=42".
						String c = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + _id;
						Cursor vid = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
										projection_1, c, null, null);
						// The Movie is built while the thumbnail cursor is still open, since that
						// cursor is closed right after.
						Movie mo = new Movie(videocursor, vid, con);
						Log.d(LOG_TAG, mo.toString());
						movieList.add(mo);
						if (vid != null) vid.close();
					} while (videocursor.moveToNext());
				}
				if (videocursor != null) videocursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		try {
			mDialog = new ProgressDialog(MoviePlayerActivity.this);
			mDialog.setMessage(getResources().getString(R.string.loading));
			// Not cancelable, so the user cannot dismiss it and reach an empty list before the
			// scan is done.
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			mDialog.cancel();
			movieListAdapter = new MovieListAdapter(MoviePlayerActivity.this, movieList);
			movieListView.setAdapter(movieListAdapter);
			// Thumbnails start only after the adapter exists, because each progress update calls
			// notifyDataSetChanged on movieListAdapter.
			thumbload.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra("position", position);
		// Result code 2, with "position" set to the zero-based row index, so tapping the third row
		// sends 2.
		setResult(2, result);
		if(thumbload!=null)
		{
			thumbload.cancel(true);
		}
		finish();
	}

class Thumbloader extends AsyncTask<Void, Void, Void> {
	Bitmap cover;

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		// Redraws the list after each thumbnail, so covers appear one row at a time.
		movieListAdapter.notifyDataSetChanged();
		if (cover != null) {
			cover = null;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < movieList.size(); i++) {
			int id_list = movieList.get(i).getid();
			// Looks the thumbnail up by the media id, in the micro size, and stores it on the
			// matching Movie.
			Bitmap cover = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id_list, MediaStore.Video.Thumbnails.MICRO_KIND, null);
			movieList.get(i).setThumb(cover);
			publishProgress();
		}
		return null;
	}
}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (thumbload != null) {
			thumbload.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also cancels thumbnail loading before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (thumbload != null) {
				thumbload.cancel(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button finishes the activity without setting a result and without
				// cancelling Thumbloader.
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
