/*
 * Turns a list of playlist summaries into RecyclerView rows, either horizontal cards or vertical
 * rows, and adds a loading footer after the last row in vertical mode only. Each row shows the
 * playlist name, its track count followed by "首歌", and a cover image loaded through PicassoHelper.
 * Tapping a row opens the playlist detail screen for that row's playlist ID. setDataSource and
 * setFinishMode only change fields, so the list shows the change only after the caller notifies
 * the adapter.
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
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.common.CommonLoadingFooterViewHolder;
import com.lannero.music.util.StringUtil;

import java.util.List;

public class ALLPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Written in onCreateViewHolder and read again in onBindViewHolder for the vertical "more"
     * area. This works because RecyclerView always creates a holder before it binds it.
     */
    private TypedValue typedValue;
    private List<AllPlaylistData> mPlaylistItems;
    /**
     * When true, the footer's loading view is hidden. The flag is read only at bind time.
     */
    private boolean isFinishMode = false;
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_NORMAL = 1;
    private Activity activity;
    /**
     * Chooses the row layout, whether a footer slot exists, and which child views ItemViewHolder
     * looks up.
     */
    private boolean isHorizontal;

    public ALLPlaylistAdapter(Activity activity, List<AllPlaylistData> mPlaylistItems, boolean isHorizontal) {
        this.activity = activity;
        this.mPlaylistItems = mPlaylistItems;
        this.isHorizontal = isHorizontal;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just after the last playlist is the footer. With 5 playlists, positions 0–4 are
        // normal rows and 5 is the footer, but that slot only exists when getItemCount adds it.
        if (position == mPlaylistItems.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    //Item数量
    @Override
    public int getItemCount() {
        // A null or empty list gives no rows at all, so a footer is never shown on its own.
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return 0;
        }
        // Vertical mode reserves one extra slot for the footer. For example, 5 playlists give 6
        // rows, while horizontal mode gives 5.
        return isHorizontal ? mPlaylistItems.size() : mPlaylistItems.size() + 1;
    }

    //隐藏底部视图
    public void setFinishMode(boolean flag) {
        isFinishMode = flag;
    }

    //创建视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_NORMAL:
                if (isHorizontal) {
                    view = LayoutInflater.from(activity).inflate(R.layout.item_play_list, parent, false);
                } else {
                    view = LayoutInflater.from(activity).inflate(R.layout.item_play_list_vertical, parent, false);
                }
                // Resolves the theme's selectableItemBackground to a resource ID and uses it as
                // the row background.
                typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
                view.setBackgroundResource(typedValue.resourceId);
                return new ItemViewHolder(view);
            case TYPE_FOOTER:
                view = LayoutInflater.from(activity).inflate(R.layout.item_common_footer_loading, parent, false);
                return new CommonLoadingFooterViewHolder(view);
            default:
                // getItemViewType only returns TYPE_NORMAL or TYPE_FOOTER, so this branch is not
                // reached.
                return null;
        }
    }

    //绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return;
        }
        switch (getItemViewType(position)) {
            case TYPE_NORMAL:
                ItemViewHolder normalHolder = (ItemViewHolder) holder;
                normalHolder.itemView.setClickable(true);
                // Only the vertical layout has the "more" area. In horizontal mode ll_more was
                // never looked up and stays null.
                if (!isHorizontal) {
                    normalHolder.ll_more.setBackgroundResource(typedValue.resourceId);
                    normalHolder.ll_more.setClickable(true);
                    // The "more" area has its own click listener, so a tap on it shows a toast
                    // instead of opening the playlist.
                    normalHolder.ll_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.getInstance().showShortToast("点击了Item");
                        }
                    });
                }

                normalHolder.tv_playlist_name.setText(mPlaylistItems.get(position).getName());
                normalHolder.tv_music_count.setText(String.valueOf(mPlaylistItems.get(position).getTotal()) + "首歌");
                // Prefers the playlist's own cover, then its default cover, and otherwise uses an
                // empty string. Both getters must return non-null, because isEmpty is called on
                // them.
                String url = "";
                if (!mPlaylistItems.get(position).getCoverUrl().isEmpty()) {
                    url = mPlaylistItems.get(position).getCoverUrl();
                } else if (!mPlaylistItems.get(position).getDefaultCoverUrl().isEmpty()) {
                    url = mPlaylistItems.get(position).getDefaultCoverUrl();
                }
                // A URL that does not start with "http" is treated as a relative path and gets the
                // image server prefix. For example, "a/b.jpg" becomes prefix + "a/b.jpg".
                if (!StringUtil.isBlank(url)) {
                    //相对路径补全图片服务器地址
                    if (!url.substring(0, 4).equals("http")) {
                        url = "http://pic.cdn.example/" + url;
                    }
                    PicassoHelper.with().load(url).placeholder(R.drawable.album_cover_default)
                            .into(normalHolder.iv_album_small);
                } else {
                    // Setting the default image explicitly stops a recycled row from keeping the
                    // previous playlist's cover.
                    normalHolder.iv_album_small.setImageResource(R.drawable.album_cover_default);
                }

                // The list item is looked up at click time through the mPlaylistItems field. If
                // the data source has been replaced, the tap reads the new list at the same index.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.startPlaylistDetailActivity(activity, mPlaylistItems.get(position).getPlaylistID()
                                , true,true);
                    }
                });
                break;
            case TYPE_FOOTER:
                View loadingView = ((CommonLoadingFooterViewHolder) holder).getLoadingView();
                // The footer is never removed; only its loading view is hidden or shown.
                loadingView.setVisibility(isFinishMode ? View.GONE : View.VISIBLE);
                break;
        }

    }

    //设置数据源
    public void setDataSource(List<AllPlaylistData> playlistItems) {
        mPlaylistItems = playlistItems;
    }

    /**
     * This is an inner class so it can read the outer isHorizontal when it caches child views.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_small;
        TextView tv_playlist_name;
        TextView tv_music_count;
        View ll_more;
        ImageView iv_is_downloaded;

        public ItemViewHolder(View view) {
            super(view);
            iv_album_small = (ImageView) view.findViewById(R.id.iv_album_small);
            tv_playlist_name = (TextView) view.findViewById(R.id.tv_playlist_name);
            tv_music_count = (TextView) view.findViewById(R.id.tv_music_count);
            // Each layout has a different extra view. In vertical mode iv_is_downloaded stays
            // null, and in horizontal mode ll_more stays null.
            if (!isHorizontal) {
                ll_more = view.findViewById(R.id.ll_more);
            } else {
                iv_is_downloaded = (ImageView) view.findViewById(R.id.iv_is_downloaded);
            }
        }
    }

}
