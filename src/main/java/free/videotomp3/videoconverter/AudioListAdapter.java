/*
 * Builds the audio list's rows from Audi_info items, showing each item's thumbnail and file name.
 * The constructor initialises the process-wide ImageLoader with fixed display options. `getView`
 * reuses recycled rows through a ViewHolder kept in the row's tag and sets each bitmap directly
 * from the item.
 */
package free.videotomp3.videoconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class AudioListAdapter extends ArrayAdapter<Audi_info> {

	Context context;
	private int layoutId;
	/**
	 * This is the same list handed to super. `getView` indexes it by position, so every position
	 * the adapter reports must exist in it.
	 */
	ArrayList<Audi_info> audio_detail;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	public AudioListAdapter(Context con, int layoutResourceId,ArrayList<Audi_info> song) {
		super(con, layoutResourceId,song);
		this.context = con;
		this.layoutId = layoutResourceId;
		this.audio_detail = song;
		// ImageLoader is a process-wide singleton, so this setup is shared with every other user
		// of it.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		// Memory caching is off and images are down-sampled by powers of two. The launcher icon
		// stands in for empty or failed URIs.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.displayer(new FadeInBitmapDisplayer(0))
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).
				build();
		config = new ImageLoaderConfiguration.Builder(con)
				.defaultDisplayImageOptions(displayOptions)
				.build();
		// Every adapter that is constructed runs this init again on the shared loader instance.
		imageLoader.init(config);
	}

	/**
	 * Caches a row's image and name views, so a recycled row doesn't look them up again.
	 */
	public static class ViewHolder {
		ImageView imv;
		TextView mName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle. The holder in the tag lets reused
		// rows skip findViewById.
		if (row == null) {
			LayoutInflater lInflator =(LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout parameters declared on the row's root
			// element.
			row = lInflator.inflate(layoutId, null);
			holder.mName = (TextView) row.findViewById(R.id.tvname21d);
			holder.imv = (ImageView) row.findViewById(R.id.imageView1);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Both branches set an image because a recycled row still shows the previous item's
		// picture. A null thumbnail falls back to glossy.
		if (audio_detail.get(position).getThumb() != null) {
			holder.imv.setImageBitmap(audio_detail.get(position).getThumb());
		} else {
			holder.imv.setImageResource(R.drawable.glossy);
		}
		// The name is set on every call, because a recycled row still carries the previous item's
		// text.
		holder.mName.setText(audio_detail.get(position).getFile_name());
		return row;
	}

}
