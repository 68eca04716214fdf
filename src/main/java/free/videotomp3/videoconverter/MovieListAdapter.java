/*
 * Renders Movie items into rows of `activity_sup_n2`, reusing a recycled row when one is given.
 */
package free.videotomp3.videoconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** The picker's rows: each video's thumbnail (glossy while it has none) and title. */
public class MovieListAdapter extends ArrayAdapter<Movie> {

	public MovieListAdapter(Context context, ArrayList<Movie> movies) {
		// The resource given to super is the same layout that `getView` inflates itself.
		super(context, R.layout.activity_sup_n2, movies);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.activity_sup_n2, parent, false);
		Movie movie = getItem(position);
		// The views are looked up on every call, because no holder is cached in the row.
		ImageView thumb = (ImageView) row.findViewById(R.id.imageView1);
		if (movie.getThumb() != null) {
			thumb.setImageBitmap(movie.getThumb());
		} else {
			thumb.setImageResource(R.drawable.glossy);
		}
		((TextView) row.findViewById(R.id.tvname21d)).setText(movie.getTitle());
		return row;
	}
}
