/*
 * Shows the user's bought albums as a grid or a list; the layout is chosen once by isGrid in the
 * constructor. Each row binds the album name, artist, a bit-depth logo and a cover loaded through
 * PicassoHelper, and a tap opens the album detail for that album id. setDataSource swaps the
 * backing list, and getItemCount treats a null or empty list as zero rows.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.StringUtil;

import java.util.List;

public class BoughtRecordAdapter extends RecyclerView.Adapter<BoughtRecordAdapter.ViewHolder> {

    private String TAG = this.getClass().getSimpleName();
    private Activity activity;
    private List<BoughtItemInfo> boughtItemInfos;
    /**
     * Scratch value for theme attribute lookup, overwritten by each onCreateViewHolder call.
     */
    private TypedValue typedValue;
    private boolean isGrid;

    public BoughtRecordAdapter(Activity activity, List<BoughtItemInfo> boughtItemInfos, boolean isGrid) {
        this.activity = activity;
        this.boughtItemInfos = boughtItemInfos;
        this.isGrid = isGrid;

    }

    @Override
    public BoughtRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // isGrid applies to all rows; there is only one view type.
        if (isGrid) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_bought_album_grid, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_bought_album, parent, false);
        }
        //设置背景效果
        typedValue = new TypedValue();
        // resolveAttribute with resolveRefs true leaves the final drawable id in resourceId, which
        // gives each row the theme's touch feedback background.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BoughtRecordAdapter.ViewHolder holder, int position) {
        // getItemCount already returns 0 in this case, so this early return only matters if a bind
        // arrives after the list has been emptied or replaced.
        if (boughtItemInfos == null || boughtItemInfos.isEmpty()) {
            return;
        }

        holder.itemView.setClickable(true);
        // Returning false leaves the long click unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        final BoughtItemInfo boughtItemInfo = boughtItemInfos.get(position);
        holder.tv_album_name.setText(boughtItemInfo.getName());

        holder.tv_artist_name.setText(boughtItemInfo.getArtistname());
        // Only the prefixes "24" and "16" set a logo. Any other value clears the image view.
        if (boughtItemInfo.getAudioCategory().startsWith("24")) {
            holder.iv_category_logo.setImageResource(R.drawable.icon_buy_album_24bit_logo);
        }else if (boughtItemInfo.getAudioCategory().startsWith("16")){
            holder.iv_category_logo.setImageResource(R.drawable.icon_buy_album_16bit_logo);
        } else {
            holder.iv_category_logo.setImageDrawable(null);
        }
        if (boughtItemInfo != null && !StringUtil.isBlank(boughtItemInfo.getSmallImg())) {
            // Appending the five-character suffix makes imgurl at least five long, so substring(0,
            // 4) cannot throw. Example: "a/b.jpg" becomes "a/b.jpg@!250", which lacks "http" and
            // so gets the host prefix.
            String imgurl = boughtItemInfo.getSmallImg() + "@!250";
            if (!imgurl.substring(0, 4).equals("http")){
                imgurl = "http://pic.media-store.example/" + imgurl;
            }
            PicassoHelper.with().load(imgurl).placeholder(R.drawable.album_cover_default).into(holder.iv_bought_album_cover);
        } else {
            // A blank image path sets the default cover directly instead of going through Picasso.
            holder.iv_bought_album_cover.setImageResource(R.drawable.album_cover_default);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startAlbumDetailActivity(activity, boughtItemInfo.getAlbumId());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (boughtItemInfos == null || boughtItemInfos.isEmpty()) {
            return 0;
        }
        return boughtItemInfos.size();
    }

    /**
     * This only replaces the list reference; the caller must notify the adapter so the rows
     * rebind.
     */
    public void setDataSource(List<BoughtItemInfo> boughtItemInfos) {
        this.boughtItemInfos = boughtItemInfos;
    }

    private void refresh() {

    }

    /**
     * Caches the four views each row binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_bought_album_cover;
        TextView tv_album_name;
        TextView tv_artist_name;
        ImageView iv_category_logo;

        public ViewHolder(View view) {
            super(view);

            iv_bought_album_cover = (ImageView) view.findViewById(R.id.iv_bought_album_cover);
            tv_album_name = (TextView) view.findViewById(R.id.tv_album_name);
            tv_artist_name = (TextView) view.findViewById(R.id.tv_artist_name);
            iv_category_logo = (ImageView) view.findViewById(R.id.iv_category_logo);
        }
    }


}
