/*
 * Lists the user's playlists as rows showing the name, the track count and a cover, with no header
 * or footer. Binding resets each row to a plain look: the check box is hidden and the cover and
 * info views are not shifted sideways. Tapping a row opens the choose-music screen for that
 * playlist, passing its ID as a long and the mode value 1. Callers replace the list with
 * setDataSource and then notify the adapter themselves.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.StringUtil;

import java.util.List;

public class AddMusicToPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AllPlaylistData> mPlaylistItems;
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_NORMAL = 1;
    private Activity activity;
    private TypedValue typedValue;
    private int deleteCount = 0;

    private RecyclerView recyclerView;
    private boolean[] selectedList;
    /**
     * refresh() calls this listener without a null check, so it must be non-null whenever refresh
     * runs.
     */
    private OnRefreshListener mOnRefreshListener;

    public AddMusicToPlaylistAdapter(Activity activity, List<AllPlaylistData> mPlaylistItems,
                                     RecyclerView recyclerView,
                                     OnRefreshListener onRefreshListener) {
        this.activity = activity;
        this.mPlaylistItems = mPlaylistItems;
        this.recyclerView = recyclerView;
        this.mOnRefreshListener = onRefreshListener;
    }

    private void refresh() {
        mOnRefreshListener.onRefresh();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type makes every row its own type. As a result,
        // RecyclerView reuses a holder only for the same position.
        return position;

    }

    @Override
    public int getItemCount() {

        // A null or empty list yields zero rows. Otherwise there is exactly one row per playlist.
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return 0;
        }
        return mPlaylistItems.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored here because every row uses the same layout.
        view = LayoutInflater.from(activity).inflate(R.layout.item_user_playlist, parent, false);
        // Resolves the theme's selectableItemBackground again for each new row and uses it as that
        // row's background.
        typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return;
        }
        ItemViewHolder normalHolder = (ItemViewHolder) holder;
        normalHolder.itemView.setClickable(true);
        Log.i("xxcvb", "Add: position -->" + position);
        normalHolder.tv_playlist_name.setText(mPlaylistItems.get(position).getName());
        normalHolder.tv_music_count.setText(String.valueOf(mPlaylistItems.get(position).getTotal()) + "首歌");
        // Chooses the playlist's own cover first, then its default cover, then an empty string.
        // Both getters must be non-null, because isEmpty is called on them.
        String url = "";
        if (!mPlaylistItems.get(position).getCoverUrl().isEmpty()) {
            url = mPlaylistItems.get(position).getCoverUrl();
        } else if (!mPlaylistItems.get(position).getDefaultCoverUrl().isEmpty()) {
            url = mPlaylistItems.get(position).getDefaultCoverUrl();
        }
        // Blank URLs fall back to the default drawable. A URL not starting with "http" gets the
        // image server prefix added in front.
        if (!StringUtil.isBlank(url)) {
            //相对路径补全图片服务器地址
            if (!url.substring(0, 4).equals("http")) {
                url = "http://pic.cdn.example/" + url;
            }
            PicassoHelper.with().load(url).placeholder(R.drawable.album_cover_default)
                    .into(normalHolder.iv_album_small);
        } else {
            normalHolder.iv_album_small.setImageResource(R.drawable.album_cover_default);
        }

        // Resets the check box and the sideways offsets so the row always appears in its plain
        // layout.
        normalHolder.check_box.setVisibility(View.GONE);
        normalHolder.ly_album_cover.setTranslationX(0);
        normalHolder.music_info.setTranslationX(0);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The String playlist ID is parsed with Long.valueOf. A non-numeric ID therefore
                // throws NumberFormatException when the row is tapped.
                UIHelper.startChooseMusicToPlaylistActivity(activity, Long.valueOf(mPlaylistItems.get(position).getPlaylistID())
                        , 1);
            }
        });


    }

    //设置数据源
    public void setDataSource(List<AllPlaylistData> playlistItems) {
        mPlaylistItems = playlistItems;
    }

    //Item ViewHolder类
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_small;
        TextView tv_playlist_name;
        TextView tv_music_count;
        CheckBox check_box;
        View ly_album_cover;
        View music_info;

        public ItemViewHolder(View view) {
            super(view);
            iv_album_small = (ImageView) view.findViewById(R.id.iv_album_small);
            tv_playlist_name = (TextView) view.findViewById(R.id.tv_playlist_name);
            tv_music_count = (TextView) view.findViewById(R.id.tv_music_count);
            check_box = (CheckBox) view.findViewById(R.id.check_box);
            ly_album_cover = view.findViewById(R.id.ly_album_cover);
            music_info = view.findViewById(R.id.music_info);
        }
    }

    /**
     * Implemented by the owner to reload the data that the adapter shows.
     */
    public interface OnRefreshListener {

        /**
         * 刷新数据
         */
        void onRefresh();
    }

}
