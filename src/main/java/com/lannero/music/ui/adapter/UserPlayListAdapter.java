/*
 * Lists a user's playlists under one header row and supports checking several of them and deleting
 * them on the server. Position 0 is the header, with a count label, a multi-select entry,
 * select-all, cancel and delete controls; position p shows playlist p-1. A parallel Boolean list
 * holds each playlist's checked state, and isMulSeclcting switches every row between normal and
 * checkbox mode, with notifyDataSetChanged rebinding header and rows together after each change.
 * Deleting sends one request per checked playlist from a background executor and counts successful
 * replies down. On completion or failure it leaves multi-select, clears the selection and calls
 * the OnRefreshListener so the owner reloads.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.R;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DensityUtil;
import com.lannero.music.util.StringUtil;
import com.lannero.music.widget.CustomLoadingDailog;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserPlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType gives position 0 the type TYPE_FOOTER, which builds a HeaderViewHolder from
     * the header layout; every other position gets TYPE_NORMAL.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_NORMAL = 1;
    private Activity activity;
    List<AllPlaylistData> mPlaylistItems;
    private RecyclerView recyclerView;
    private final int HEADER_VIEW = 0;
    private final int NORMAL_VIEW = 1;
    /**
     * When true, rows show checkboxes with their content shifted right. The header then hides the
     * count and multi-select entry and shows the delete and select-all/cancel controls instead.
     */
    boolean isMulSeclcting;
    /**
     * Index i holds the checked state of playlist i, which is shown in row i+1. Rows read it while
     * in multi-select mode, so it must be at least as long as the playlist list by then;
     * setSelectedListDataSource is what fills it.
     */
    List<Boolean> selectedList = new ArrayList<>();
    /**
     * Counts the delete requests in the current batch that have not yet had a successful reply. A
     * value of 0 means no batch is open.
     */
    int deleteCount = 0;
    private TypedValue typedValue;
    /**
     * This is the lowest number the header count label will show.
     */
    private int defPlaylistSize = 0;
    private boolean isAllcheck = false;
    /**
     * refresh() calls this without a null check once a delete batch ends, successfully or not, so
     * it must be set.
     */
    private OnRefreshListener mOnRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    final void refresh() {
        mOnRefreshListener.onRefresh();
    }

    public UserPlayListAdapter(Activity activity, List<AllPlaylistData> mPlaylistItems, RecyclerView recyclerView, int defPlaylistSize, OnRefreshListener mOnRefreshListener) {
        this.activity = activity;
        this.mPlaylistItems = mPlaylistItems;
        this.recyclerView = recyclerView;
        this.defPlaylistSize = defPlaylistSize;
        this.mOnRefreshListener = mOnRefreshListener;
    }

    @Override
    public int getItemCount() {
        if (mPlaylistItems != null && !mPlaylistItems.isEmpty()) {
            // The extra row is the header, so 3 playlists give 4 rows. A null or empty list gives
            // 0 rows, which hides the header as well.
            return mPlaylistItems.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_FOOTER:
                View headerView = LayoutInflater.from(activity).inflate(R.layout.item_user_playlist_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_NORMAL:
                View view = LayoutInflater.from(activity).inflate(R.layout.item_user_playlist, parent, false);
                // Resolving selectableItemBackground from the activity theme gives every playlist
                // row the theme's touch feedback as its background.
                typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
                view.setBackgroundResource(typedValue.resourceId);
                holder = new ItemViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This matches getItemCount, so nothing is bound while there are no playlists.
        if (mPlaylistItems != null && !mPlaylistItems.isEmpty()) {

            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_NORMAL:
                    final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // The header occupies position 0, so row 1 shows playlist 0.
                    final int actualPosition = position - 1;
                    itemViewHolder.itemView.setClickable(true);
                    Log.i("xxcvb", "user: position -->" + position);
                    itemViewHolder.tv_playlist_name.setText(mPlaylistItems.get(actualPosition).getName());
                    itemViewHolder.tv_music_count.setText(String.valueOf(mPlaylistItems.get(actualPosition).getTotal()) + "首歌");
                    String allCoverUrl = "";
                    // The playlist's own cover is preferred and the default cover is the fallback.
                    // If both are empty, allCoverUrl stays empty and the placeholder drawable is
                    // set directly below.
                    if (!mPlaylistItems.get(actualPosition).getCoverUrl().isEmpty()) {
                        allCoverUrl = mPlaylistItems.get(actualPosition).getCoverUrl();
                    } else if (!mPlaylistItems.get(actualPosition).getDefaultCoverUrl().isEmpty()) {
                        allCoverUrl = mPlaylistItems.get(actualPosition).getDefaultCoverUrl();
                    }
                    if (!StringUtil.isBlank(allCoverUrl)) {
                        // A cover value that does not start with "http" is treated as a relative
                        // path, and the fixed image host base is put in front of it before
                        // loading.
                        if (!allCoverUrl.substring(0, 4).equals("http"))
                            allCoverUrl = "http://pic.musicstore.example/" + allCoverUrl;
                        PicassoHelper.with().load(allCoverUrl).placeholder(R.drawable.album_cover_default).into(itemViewHolder.iv_album_small);
                    } else {
                        itemViewHolder.iv_album_small.setImageResource(R.drawable.album_cover_default);
                    }

                    // In checkbox mode the checked state comes from selectedList, and the cover
                    // and text move 30 dp right to make room for the box. Otherwise the shift goes
                    // back to 0, because a recycled row may still be translated from an earlier
                    // bind.
                    if (isMulSeclcting&&actualPosition<mPlaylistItems.size()) {
                        itemViewHolder.check_box.setVisibility(View.VISIBLE);
                        itemViewHolder.check_box.setChecked(selectedList.get(actualPosition));
                        itemViewHolder.ly_album_cover.setTranslationX(DensityUtil.getInstance().dp2px(30));
                        itemViewHolder.music_info.setTranslationX(DensityUtil.getInstance().dp2px(30));

                    } else {
                        itemViewHolder.check_box.setVisibility(View.GONE);
                        itemViewHolder.ly_album_cover.setTranslationX(0);
                        itemViewHolder.music_info.setTranslationX(0);
                    }
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row tap opens the playlist captured at bind time, and it does so
                            // in both modes.
                            UIHelper.startPlaylistDetailActivity(activity, mPlaylistItems.get(actualPosition).getPlaylistID(), true, true);
                        }
                    });

                    itemViewHolder.check_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap toggles both the box and the matching selectedList entry. It
                            // then rebinds everything so the header's delete icon reflects whether
                            // anything is now checked.
                            isMulSeclcting = true;
                            if (selectedList.get(actualPosition)) {
                                itemViewHolder.check_box.setChecked(false);
                                selectedList.set(actualPosition, false);
                            } else {
                                itemViewHolder.check_box.setChecked(true);
                                selectedList.set(actualPosition, true);

                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;

                case TYPE_FOOTER:
                    final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    // The label shows the larger of the list size and defPlaylistSize. With 3
                    // playlists loaded and a default of 5 it shows 5; with 7 loaded it shows 7.
                    if (mPlaylistItems.size() >= defPlaylistSize) {
                        headerViewHolder.tv_playlist_num.setText(mPlaylistItems.size() + "张歌单");
                    } else {
                        headerViewHolder.tv_playlist_num.setText(defPlaylistSize + "张歌单");
                    }

                    if (isMulSeclcting) {
                        headerViewHolder.ll_mul_choice.setVisibility(View.GONE);
                        headerViewHolder.ly_delete.setVisibility(View.VISIBLE);
                        headerViewHolder.ly_playlist_num.setVisibility(View.GONE);
                        headerViewHolder.ly_select_cancel.setVisibility(View.VISIBLE);
                    } else {
                        headerViewHolder.ll_mul_choice.setVisibility(View.VISIBLE);
                        headerViewHolder.ly_delete.setVisibility(View.GONE);
                        headerViewHolder.ly_playlist_num.setVisibility(View.VISIBLE);
                        headerViewHolder.ly_select_cancel.setVisibility(View.GONE);
                    }

                    //删除按钮图标
                    if (isMulSeclcting) {
                        // The active delete drawable appears when at least one entry is true, and
                        // the inactive one otherwise.
                        boolean anyChecked = false;
                        for (boolean checked : selectedList) {
                            if (checked) {
                                anyChecked = true;
                                break;
                            }
                        }
                        headerViewHolder.iv_delete.setImageResource(anyChecked ? R.drawable.delete : R.drawable.delete_no);
                    }

                    //点击多选
                    headerViewHolder.ll_mul_choice.setOnClickListener(v -> {
                        // Entering multi-select only flips the flag. The rebind then shows
                        // checkboxes filled from the existing selectedList entries.
                        isMulSeclcting = true;
                        notifyDataSetChanged();
                    });

                    //取消多选
                    headerViewHolder.tv_cancel.setOnClickListener(v -> {
                        // Cancel clears every flag and the select-all box, so the next
                        // multi-select session starts with nothing checked.
                        isMulSeclcting = false;
                        for (int j = 0; j < selectedList.size(); j++)
                            selectedList.set(j, false);
                        headerViewHolder.check_box_all.setChecked(false);
                        notifyDataSetChanged();
                    });

                    headerViewHolder.iv_delete.setOnClickListener(v -> {

                        final CustomLoadingDailog dailog = new CustomLoadingDailog(activity);
                        // The counter is reset and then raised once per checked entry. With flags
                        // true, false, true it ends at 2, and toDelete holds playlists 0 and 2.
                        deleteCount = 0;
                        final List<AllPlaylistData> toDelete = new ArrayList<>();
                        for (int k = 0; k < selectedList.size(); k++) {
                            if (selectedList.get(k)) {
                                deleteCount++;
                                toDelete.add(mPlaylistItems.get(k));
                            }
                        }
                        // With nothing checked the tap does nothing: no broadcast, no dialog and
                        // no requests.
                        if (deleteCount > 0) {
                            // The broadcast goes out as soon as a non-empty batch begins, before
                            // any request is sent.
                            BroadcastHelper.sendBroadcast("com.lannero.music.playlist.delete");
                            dailog.setTitle("删除中");
                            dailog.show();

                            // The requests are issued from the shared executor, not the main
                            // thread. The loop sleeps 300 ms before each one, so n playlists take
                            // at least n × 300 ms to send.
                            QueryTask.executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (AllPlaylistData item : toDelete) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            final RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
                                            // Each request body is a RequestPlaylistBean
                                            // serialized by Gson, holding the current account
                                            // number and a single playlist ID.
                                            requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
                                            // Each entry was taken from mPlaylistItems on the main
                                            // thread when delete was tapped.
                                            requestPlaylistBean.setPlaylistID(item.getPlaylistID());
                                            Gson gson = new Gson();
                                            String params = gson.toJson(requestPlaylistBean);

                                            OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeletePlaylistDetaillUrl(), "DEL_PLAYLIST", params, new OkHttpClientManager.StringResultCallBack() {
                                                @Override
                                                public void onResponse(Call call, String obj) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(obj);
                                                        // The reply must be JSON with an int "result" and a
                                                        // string "massage". A missing key or non-JSON text
                                                        // goes to the catch block.
                                                        int result = jsonObject.getInt("result");
                                                        String massage = jsonObject.getString("massage");
                                                        // A result of 0 counts one success, and only the
                                                        // reply that brings the counter to 0 closes the
                                                        // batch. With 2 pending, the first success leaves 1
                                                        // and shows nothing; the second reaches 0, shows
                                                        // success, leaves multi-select and asks the owner to
                                                        // reload.
                                                        if (result == 0) {
                                                            deleteCount--;
                                                            if (deleteCount == 0) {
                                                                deleteCount = 0;
                                                                dailog.onSuccess("歌单删除成功");
                                                                isMulSeclcting = false;
                                                                // After this, selectedList is empty, so
                                                                // setSelectedListDataSource must run again before
                                                                // rows are bound in multi-select mode.
                                                                selectedList.clear();
                                                                refresh();
                                                            }


                                                        } else {
                                                            // Any non-zero result ends the batch at once. The
                                                            // failure dialog shows the server's message, and the
                                                            // same reset as on success follows.
                                                            deleteCount = 0;

                                                            dailog.onFailure("歌单删除失败: " + massage);
                                                            selectedList.clear();
                                                            isMulSeclcting = false;
                                                            refresh();
                                                        }
                                                        // The select-all box is unchecked after every reply
                                                        // that parsed.
                                                        headerViewHolder.check_box_all.setChecked(false);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        // A parse failure acts only while the batch is still
                                                        // open. Once the counter is at 0, further bad
                                                        // replies change nothing.
                                                        if (deleteCount > 0) {
                                                            deleteCount = 0;
                                                            dailog.onFailure("删除失败");
                                                            selectedList.clear();
                                                            isMulSeclcting = false;
                                                            refresh();
                                                            headerViewHolder.check_box_all.setChecked(false);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    // A transport error closes out the batch while
                                                    // deletes remain pending. Once the batch has ended,
                                                    // the error changes nothing here.
                                                    if (deleteCount > 0) {
                                                        deleteCount = 0;
                                                        dailog.onFailure("删除失败");
                                                        selectedList.clear();
                                                        isMulSeclcting = false;
                                                        refresh();
                                                        headerViewHolder.check_box_all.setChecked(false);
                                                    }
                                                }
                                            });
                                    }
                                }
                            });
                        }
                    });

                    headerViewHolder.ly_select_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The select-all box flips first, and then every selectedList entry is
                            // set to match it. With 3 playlists, tapping an unchecked box sets all
                            // 3 true, and tapping again sets all 3 false.
                            if (headerViewHolder.check_box_all.isChecked()) {
                                headerViewHolder.check_box_all.setChecked(false);
                            } else {
                                headerViewHolder.check_box_all.setChecked(true);
                            }
                            if (headerViewHolder.check_box_all.isChecked()) {
                                // isAllcheck mirrors the select-all box.
                                isAllcheck = true;
                                headerViewHolder.check_box_all.setChecked(true);
                                for (int i = 0; i < selectedList.size(); i++) {
                                    selectedList.set(i, true);
                                }

                            } else {
                                isAllcheck = false;
                                headerViewHolder.check_box_all.setChecked(false);
                                for (int i = 0; i < selectedList.size(); i++) {
                                    selectedList.set(i, false);
                                }
                            }
                            // Using select-all also puts the adapter into multi-select mode before
                            // the rebind.
                            isMulSeclcting = true;
                            notifyDataSetChanged();

                        }
                    });

                    break;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_album_small;
        TextView tv_playlist_name;
        TextView tv_music_count;
        CheckBox check_box;
        /**
         * These two views are the ones shifted right in multi-select mode.
         */
        View ly_album_cover, music_info;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_album_small = (ImageView) itemView.findViewById(R.id.iv_album_small);
            tv_playlist_name = (TextView) itemView.findViewById(R.id.tv_playlist_name);
            tv_music_count = (TextView) itemView.findViewById(R.id.tv_music_count);
            check_box = (CheckBox) itemView.findViewById(R.id.check_box);
            ly_album_cover = itemView.findViewById(R.id.ly_album_cover);
            music_info = itemView.findViewById(R.id.music_info);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tv_playlist_num;
        /**
         * ll_mul_choice and ly_playlist_num show in normal mode, and ly_delete and
         * ly_select_cancel show in multi-select mode.
         */
        LinearLayout ll_mul_choice, ly_delete, ly_select_cancel, ly_playlist_num;
        TextView tv_cancel;
        ImageView iv_delete;
        CheckBox check_box_all;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_playlist_num = (TextView) itemView.findViewById(R.id.tv_playlist_num);
            ll_mul_choice = (LinearLayout) itemView.findViewById(R.id.ll_mul_choice);
            ly_delete = (LinearLayout) itemView.findViewById(R.id.ly_delete);
            tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            ly_select_cancel = (LinearLayout) itemView.findViewById(R.id.ly_select_cancel);
            ly_playlist_num = (LinearLayout) itemView.findViewById(R.id.ly_playlist_num);
            check_box_all = (CheckBox) itemView.findViewById(R.id.check_box_all);
        }

    }


    /**
     * This does not resize selectedList or notify observers. A list of a different length
     * therefore also needs setSelectedListDataSource with the new size.
     */
    public void setDataSource(List<AllPlaylistData> results) {
        this.mPlaylistItems = results;
    }


    /**
     * Rebuilds the list as size entries, all false, which drops any earlier selection. size should
     * equal the number of playlists.
     */
    public void setSelectedListDataSource(int size) {
        selectedList.clear();
        for (int i = 0; i < size; i++) {
            selectedList.add(i, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }
}
