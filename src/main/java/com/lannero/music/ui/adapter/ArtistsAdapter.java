/*
 * Lists artist search results with a thumbnail and a name per row, reusing each row's holder
 * through the view tag. Tapping a row opens that artist's album list, passing the artist's content
 * id and name.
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
import com.lannero.music.bean.online.search.Artist;
import com.lannero.music.ui.UIHelper;

import java.util.List;

public class ArtistsAdapter extends BaseAdapter {
	private final Context mContext;
	private List<Artist> items;
	public ArtistsAdapter(Context context, List<Artist> items) {
		this.items = items;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_artist_list, parent, false);
			mHolder.albumCover = (ImageView) convertView.findViewById(R.id.artist_head);
			mHolder.artist = (TextView) convertView.findViewById(R.id.artist);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final Artist item = items.get(position);
		// Appends a fixed suffix to the image URL and shows the default cover while the image
		// loads.
		PicassoHelper.with().load(item.getImgurl() + "@!150")
				.placeholder(R.drawable.album_cover_default)
				.into(mHolder.albumCover);
		mHolder.artist.setText(item.getName());

		// Binding replaces the listener, so a recycled row opens the artist it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startArtistAlbumlistActivity(mContext, item.getContentid(), item.getName());
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView albumCover;
		TextView artist;
	}
}
