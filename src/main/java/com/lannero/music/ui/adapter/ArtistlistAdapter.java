/*
 * Shows artists from an Artists collection as rows with a thumbnail and a name, reusing each row's
 * holder through the view tag. No click handling is set here; it only binds data to rows.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.Artist;
import com.lannero.music.bean.online.Artists;

public class ArtistlistAdapter extends BaseAdapter {
	private final Context mContext;
	private final Artists items;
	private static final String TAG = ArtistlistAdapter.class.getSimpleName();

	public ArtistlistAdapter(Context context, Artists items) {
		this.items = items;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null collection counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Artist getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHoler mHolder;
		if (convertView == null) {
			mHolder = new ViewHoler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_artist_list, parent, false);
			mHolder.albumCover = (ImageView) convertView.findViewById(R.id.artist_head);
			mHolder.artist = (TextView) convertView.findViewById(R.id.artist);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHoler) convertView.getTag();
		}

		Artist data = items.get(position);
		// The thumbnail URL gets a fixed suffix and is resized and centre-cropped to 150 by 150.
		// The default cover shows both while it loads and if it fails.
		PicassoHelper.with().load(data.getSmallimg() + "@!150")
				.placeholder(R.drawable.album_cover_default)
				.error(R.drawable.album_cover_default)
				.resize(150, 150).centerCrop()
				.into(mHolder.albumCover);
		mHolder.artist.setText(data.getName());
		return convertView;
	}

	/**
	 * Holds the thumbnail and name views, found once per inflated row.
	 */
	class ViewHoler {
		ImageView albumCover;
		TextView artist;
	}
}
