/*
 * Shows playlists in a RecyclerView either as a horizontal strip or as a vertical list, chosen
 * once by the constructor's isHorizontal flag. The vertical form adds a loading footer after the
 * last item and a per-row more button offering delete and rename; each sends a POST through
 * OkHttpClientManager and, on success, updates mPlaylistItems and refreshes the rows. Tapping a
 * row opens the playlist detail screen. onCreateViewHolder resolves the theme's selectable
 * background into the shared typedValue, which onBindViewHolder reuses for the more button, so
 * binds depend on a holder having been created first.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.CommonPlaylistResult;
import com.lannero.music.bean.online.PlaylistListItem;
import com.lannero.music.helper.DialogHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.common.CommonLoadingFooterViewHolder;
import com.lannero.music.util.Config;
import com.lannero.music.util.StringUtil;

import java.util.List;

import okhttp3.Call;

public class PlayListListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled with the selectableItemBackground resource id in onCreateViewHolder and read again
     * when binding vertical rows.
     */
    private TypedValue typedValue;
    private Activity activity;
    private List<PlaylistListItem> mPlaylistItems;
    /**
     * Fixed at construction; ItemViewHolder also reads it to decide which child views to look up.
     */
    private boolean isHorizontal;
    /**
     * False shows the footer's loading view and true hides it; it takes effect at the footer's
     * next bind.
     */
    private boolean isFinishMode = false;
    
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_FOOTER = 0;  //footerview
    private static final int TYPE_NORMAL = 1;

    public PlayListListAdapter(Activity activity, List<PlaylistListItem> mPlaylistItems, boolean isHorizontal) {
        this.activity = activity;
        this.mPlaylistItems = mPlaylistItems;
        this.isHorizontal = isHorizontal;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last item is the footer. With 5 items in vertical mode,
        // positions 0 to 4 are normal and 5 is the footer; in horizontal mode getItemCount stops
        // at 5 rows, so the footer position is never reached.
        if (position == mPlaylistItems.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the footer is hidden as well.
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return 0;
        }
        if (isHorizontal) {
            return mPlaylistItems.size();
        } else {
            // One extra row for the loading footer.
            return mPlaylistItems.size() + 1;
        }
    }

    /**
     * Unlike a one-way switch, this can also clear the flag to show the loading view again.
     */
    public void setFinishMode(boolean isFinishMode) {
        this.isFinishMode = isFinishMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NORMAL:
                View view = null;
                // The vertical layout is the one containing the ll_more button.
                if (isHorizontal) {
                    view = LayoutInflater.from(activity).inflate(R.layout.item_play_list, parent, false);
                } else {
                    view = LayoutInflater.from(activity).inflate(R.layout.item_play_list_vertical, parent, false);
                }
                typedValue = new TypedValue();
                // Resolves the theme attribute to a drawable resource id and stores it in
                // typedValue for reuse during binding.
                activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
                view.setBackgroundResource(typedValue.resourceId);
                return new ItemViewHolder(view);
            case TYPE_FOOTER:
                return new CommonLoadingFooterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_common_footer_loading, parent, false));
        }
        // Unknown view types yield null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ignores binds while the list is null or empty.
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return;
        }
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_NORMAL:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.itemView.setClickable(true);
                // Only vertical rows have ll_more; in horizontal rows ItemViewHolder leaves it
                // null.
                if (!isHorizontal) {
                    itemViewHolder.ll_more.setBackgroundResource(typedValue.resourceId);
                    itemViewHolder.ll_more.setClickable(true);
                    //竖下--自己创建的歌单more按钮监听
                    itemViewHolder.ll_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The id is captured when the menu opens, so both requests target this
                            // playlist even if rows shift while the dialogs are showing.
                            final long playlistId = mPlaylistItems.get(position).getPlaylistId();

                            // The title shows the playlist name; menu item 0 is delete and item 1
                            // is rename, matching the switch cases below.
                            new AlertDialog.Builder(activity)
                                    .setTitle("歌单：" + mPlaylistItems.get(position).getName())
                                    .setItems(new CharSequence[]{"删除此歌单", "编辑歌单名称"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:// delete
                                                    // Asks for confirmation before any delete request is
                                                    // sent.
                                                    DialogHelper.getConfirmDialog(activity, "删除歌单", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // The second argument is "delete" followed by the
                                                            // id, so playlist 42 gives "delete42". On an error
                                                            // the list is left untouched and a failure toast is
                                                            // shown.
                                                            OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDeletePlaylistNewUrl(), "delete" + playlistId, Config.getDeletePlaylistParams(playlistId), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    ToastHelper.getInstance().showShortToast("歌单删除失败，请稍后再试");
                                                                }

                                                                @Override
                                                                public void onResponse(Call call, CommonPlaylistResult response) {
                                                                    // Success needs a non-null response whose
                                                                    // isResultCode is true; any other result is treated
                                                                    // as a failure.
                                                                    if (response != null && response.isResultCode()) {
                                                                        ToastHelper.getInstance().showShortToast("歌单删除成功");
                                                                        // The item is removed by its playlist id in the
                                                                        // current list. The full refresh that follows rebinds
                                                                        // every row, so listeners pick up the shifted
                                                                        // positions.
                                                                        for (int i = 0; i < mPlaylistItems.size(); i++) {
                                                                            if (mPlaylistItems.get(i).getPlaylistId() == playlistId) {
                                                                                mPlaylistItems.remove(i);
                                                                                // Stops at the first matching id, so only one row is
                                                                                // removed.
                                                                                break;
                                                                            }
                                                                        }
                                                                        // A full refresh rebinds every row, so the listeners
                                                                        // pick up the new positions and the footer moves up.
                                                                        notifyDataSetChanged();
                                                                    } else {
                                                                        ToastHelper.getInstance().showShortToast("歌单删除失败，请稍后再试");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }).show();
                                                    break;
                                                case 1:// rename
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setTitle("重命名歌单");
                                                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rename_play_list, null);
                                                    builder.setView(view);
                                                    final EditText edt_playlist_name = (EditText) view.findViewById(R.id.edt_playlist_name);
                                                    edt_playlist_name.setText(mPlaylistItems.get(position).getName());
                                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            final String newName = edt_playlist_name.getText().toString();

                                                            // A blank name closes the dialog without sending a
                                                            // request.
                                                            if (StringUtil.isBlank(newName)) {
                                                                return;
                                                            }

                                                            // Sends the captured playlist id together with the
                                                            // new name; the list changes only after the server
                                                            // reports success.
                                                            OkHttpClientManager.gsonPostRequest(HttpHelper.getRenamePlaylistUrl(), "RenamePlaylist", Config.getRenamePlaylistParams(playlistId, newName), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    ToastHelper.getInstance().showShortToast("歌单重命名失败");
                                                                }

                                                                @Override
                                                                public void onResponse(Call call, CommonPlaylistResult response) {
                                                                    if (response != null && response.isResultCode()) {
                                                                        ToastHelper.getInstance().showShortToast("歌单重命名成功");
                                                                        // Updates the name locally and redraws only this
                                                                        // row, so no reload of the list is needed.
                                                                        mPlaylistItems.get(position).setName(newName);
                                                                        notifyItemChanged(position);
                                                                    } else {
                                                                        ToastHelper.getInstance().showShortToast("歌单重命名失败");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });

                                                    // Cancel adds nothing beyond the dialog's own
                                                    // dismiss.
                                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });

                                                    builder.show();
                                                    break;
                                            }
                                        }
                                    }).create().show();
                        }
                    });
                }

                itemViewHolder.tv_playlist_name.setText(mPlaylistItems.get(position).getName());
                // The count is followed by a fixed Chinese suffix meaning songs, so a count of 12
                // shows as "12首歌".
                itemViewHolder.tv_music_count.setText(mPlaylistItems.get(position).getCount() + "首歌");
                // An empty image URL falls back to the default cover. Otherwise a five-character
                // size suffix is appended, which gives substring(0, 4) enough characters, and a
                // URL not starting with "http" gets a fixed base address prefixed.
                if (!mPlaylistItems.get(position).getImgurl().isEmpty()) {
                    String url = mPlaylistItems.get(position).getImgurl() + "@!250";
                    if (!url.substring(0, 4).equals("http")) {
                        url = "http://pic.example/" + url;
                    }
                    PicassoHelper
                            .with()
                            .load(url)
                            .placeholder(R.drawable.album_cover_default)
                            .into(itemViewHolder.iv_album_small);
                } else {
                    itemViewHolder.iv_album_small.setImageResource(R.drawable.album_cover_default);
                }

                // Opens the playlist detail screen, passing the playlist id as a String along with
                // two fixed true flags.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转 歌单详情
                        UIHelper.startPlaylistDetailActivity(activity, String.valueOf(mPlaylistItems.get(position).getPlaylistId()), true, true);
                    }
                });
                break;
            case TYPE_FOOTER:
                CommonLoadingFooterViewHolder loadingHolder = (CommonLoadingFooterViewHolder) holder;
                // The loading view is visible while isFinishMode is false, and GONE once it is
                // true.
                loadingHolder.getLoadingView().setVisibility(isFinishMode ? View.GONE : View.VISIBLE);
                break;
        }

    }

    /**
     * Non-static so it can read isHorizontal; it looks up ll_more only for vertical rows and
     * iv_is_downloaded only for horizontal ones, leaving the other field null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_small;
        TextView tv_playlist_name;
        TextView tv_music_count;
        View ll_more;
        ImageView iv_is_downloaded;

        public ItemViewHolder(View itemView) {
            super(itemView);

            iv_album_small = (ImageView) itemView.findViewById(R.id.iv_album_small);
            tv_playlist_name = (TextView) itemView.findViewById(R.id.tv_playlist_name);
            tv_music_count = (TextView) itemView.findViewById(R.id.tv_music_count);

            if (!isHorizontal) {
                ll_more = itemView.findViewById(R.id.ll_more);
            } else {
                iv_is_downloaded = (ImageView) itemView.findViewById(R.id.iv_is_downloaded);
            }
        }
    }

    /**
     * Swaps the list without notifying the RecyclerView; the new list's size also changes
     * getItemCount and the footer position.
     */
    public void setDataSource(List<PlaylistListItem> playlistItems) {
        this.mPlaylistItems = playlistItems;
    }
}
