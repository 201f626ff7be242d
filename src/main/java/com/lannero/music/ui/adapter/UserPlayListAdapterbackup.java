/*
 * Shows a user's playlists in a RecyclerView as one header row followed by one row per playlist,
 * and lets the user mark playlists and delete them on the server. Adapter position 0 is the header
 * and position p binds list index p-1, so the list and the boolean array selectedList share
 * indices. Binding the header wires the multi-select controls: entering selection sizes
 * selectedList to the list, the row check boxes and the select-all box write into it, and the
 * delete icon posts one request per marked entry. Each control ends with notifyDataSetChanged, so
 * header and rows are rebound from isMulSeclcting and selectedList together.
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
import com.lannero.music.R;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DensityUtil;
import com.lannero.music.util.StringUtil;
import com.lannero.music.widget.CustomLoadingDailog;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单列表 适配器
 */
public class UserPlayListAdapterbackup extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the header row, which getItemViewType returns for position 0 only.
     */
    private final int HEADER_VIEW = 0;
    private final int NORMAL_VIEW = 1;
    private Activity activity;
    private RecyclerView recyclerView;
    private TypedValue typedValue;
    /**
     * Receives the reload request after a delete batch ends, whether it succeeded or failed.
     */
    private OnRefreshListener mOnRefreshListener;
    /**
     * True while the header shows the delete and cancel controls and the rows show check boxes; it
     * is read on every bind.
     */
    boolean isMulSeclcting;
    /**
     * One flag per playlist, indexed like mPlaylistItems; it is null outside selection mode and is
     * replaced when its length no longer matches the list.
     */
    boolean[] selectedList;
    /**
     * Number of delete responses still awaited; it is counted up from selectedList when the delete
     * icon is pressed and counted down by each successful response.
     */
    int deleteCount = 0;
    /**
     * Playlist total supplied by the caller; the header shows it when fewer playlists than this
     * are loaded.
     */
    private int defPlaylistSize = 0;
    private List<AllPlaylistData> mPlaylistItems;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 0;
    /**
     * Delegates to the listener passed to the constructor; it is called when a delete batch
     * finishes.
     */
    final void refresh() {
        mOnRefreshListener.onRefresh();
    }
    /**
     * Keeps the caller's list object itself, so changes made to it show after the next notify
     * call.
     */
    public UserPlayListAdapterbackup(final Activity activity, final List<AllPlaylistData> playlistItems, RecyclerView recyclerView, int playlistSize, OnRefreshListener onRefreshListener) {
        this.activity = activity;
        this.mPlaylistItems = playlistItems;
        this.recyclerView = recyclerView;
        defPlaylistSize = playlistSize;
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, e.g. 5 playlists give 6 rows; a null or empty list gives 0
        // rows, so not even the header appears.
        if (mPlaylistItems!=null&&!mPlaylistItems.isEmpty()) {
            return mPlaylistItems.size() + 1;
        }
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER_VIEW:
                holder = new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user_playlist_header, parent, false));
                break;
            case NORMAL_VIEW:
                holder = new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user_playlist, parent, false));
                // Resolves the theme's selectable background and sets it on each new row, giving
                // the rows the themed press feedback.
                typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
                holder.itemView.setBackgroundResource(typedValue.resourceId);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Guards against binding after the list was emptied or replaced through setDataSource.
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return;
        }
        int type = getItemViewType(position);
        // Maps the adapter position to a list index past the header, e.g. position 3 binds
        // mPlaylistItems index 2; only the row branch uses it.
        final int actualPosition = position - 1;
        switch (type) {
            case NORMAL_VIEW:
                final ItemViewHolder itemHolder = (ItemViewHolder)holder;
                itemHolder.itemView.setClickable(true);
                // 设置歌单名称和歌单歌曲数量
                Log.i("xxcvb","user: position -->"+position);
                itemHolder.tv_playlist_name.setText(mPlaylistItems.get(actualPosition).getName());
                itemHolder.tv_music_count.setText(String.valueOf(mPlaylistItems.get(actualPosition).getTotal()) + "首歌");


                // 设置封面
                String coverUrl = "";
                // Picks the playlist's own cover, else its default cover, else leaves the string
                // empty so the placeholder drawable is shown.
                if (!mPlaylistItems.get(actualPosition).getCoverUrl().isEmpty()) {
                    coverUrl = mPlaylistItems.get(actualPosition).getCoverUrl();
                } else if (!mPlaylistItems.get(actualPosition).getDefaultCoverUrl().isEmpty()) {
                    coverUrl = mPlaylistItems.get(actualPosition).getDefaultCoverUrl();
                }
                if (!StringUtil.isBlank(coverUrl)) {
                    // A cover that does not begin with "http" is treated as a relative path and
                    // prefixed with a fixed host.
                    if (!coverUrl.substring(0, 4).equals("http")){
                        coverUrl = "http://pic.cover.example/" + coverUrl;
                    }
                    PicassoHelper
                            .with()
                            .load(coverUrl)
                            .placeholder(R.drawable.album_cover_default)
                            .into(itemHolder.iv_album_small);
                } else {
                    itemHolder.iv_album_small.setImageResource(R.drawable.album_cover_default);
                }
                // In selection mode every row except the last shows its check box from
                // selectedList and shifts the cover and text right by 30dp; the last row, and all
                // rows outside selection mode, hide the box and reset the shift, which matters
                // because recycled holders keep earlier translations.
                if(isMulSeclcting&&actualPosition< mPlaylistItems.size()-1){
                    itemHolder.check_box.setVisibility(View.VISIBLE);
                    itemHolder.check_box.setChecked(selectedList[actualPosition]);
                    itemHolder.ly_album_cover.setTranslationX(DensityUtil.getInstance().dp2px(30));
                    itemHolder.music_info.setTranslationX(DensityUtil.getInstance().dp2px(30));
                }else{
                    itemHolder.check_box.setVisibility(View.GONE);
                    itemHolder.ly_album_cover.setTranslationX(0);
                    itemHolder.music_info.setTranslationX(0);
                }
                // Tapping a row opens that playlist's detail screen; actualPosition is captured on
                // each bind, so the listener follows the row's position as of its latest bind.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到歌单详情
                        UIHelper.startPlaylistDetailActivity(activity, mPlaylistItems.get(actualPosition).getPlaylistID(),true,true);
                    }
                });
                // Flips this entry's flag and its box, then rebinds everything so the header can
                // switch the delete icon between its active and inactive image.
                itemHolder.check_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isMulSeclcting =true;
                        if(selectedList[actualPosition]){
                            itemHolder.check_box.setChecked(false);
                            selectedList[actualPosition] =false;
                        }else{
                            itemHolder.check_box.setChecked(true);
                            selectedList[actualPosition] =true;
                        }
                        notifyDataSetChanged();
                    }
                });
                break;
            case HEADER_VIEW:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header count is the larger of the loaded list size and defPlaylistSize, e.g.
                // 3 loaded with defPlaylistSize 10 shows 10.
                if(mPlaylistItems.size()>=defPlaylistSize){
                    headerViewHolder.tv_playlist_num.setText(mPlaylistItems.size()+"张歌单");
                }else{
                    headerViewHolder.tv_playlist_num.setText(defPlaylistSize+"张歌单");
                }
                // Selection mode swaps the multi-select button and playlist count for the delete
                // and cancel controls; the else branch restores them.
                if(isMulSeclcting){
                    headerViewHolder.ll_mul_choice.setVisibility(View.GONE);
                    headerViewHolder.ly_delete.setVisibility(View.VISIBLE);
                    headerViewHolder.ly_playlist_num.setVisibility(View.GONE);
                    headerViewHolder.ly_select_cancel.setVisibility(View.VISIBLE);
                }else{
                    headerViewHolder.ll_mul_choice.setVisibility(View.VISIBLE);
                    headerViewHolder.ly_delete.setVisibility(View.GONE);
                    headerViewHolder.ly_playlist_num.setVisibility(View.VISIBLE);
                    headerViewHolder.ly_select_cancel.setVisibility(View.GONE);
                }
                // Shows the active delete image if any entry is marked and the inactive one
                // otherwise; the scan returns from the bind at its first marked entry.
                if(isMulSeclcting){
                    for (boolean b: selectedList) {
                        if(b){
                            headerViewHolder.iv_delete.setImageResource(R.drawable.delete);
                            return;
                        }
                    }
                    headerViewHolder.iv_delete.setImageResource(R.drawable.delete_no);
                }
                // Entering selection mode keeps the existing flags when the array already matches
                // the list size, so marks survive; otherwise a fresh all-false array is made.
                headerViewHolder.ll_mul_choice.setOnClickListener((view)->{
                    isMulSeclcting =true;
                    if(selectedList==null||selectedList.length!= mPlaylistItems.size()){
                        selectedList = new boolean[ mPlaylistItems.size()];
                    }
                    notifyDataSetChanged();
                });
                // Cancel leaves selection mode, drops all flags and unticks select-all before
                // rebinding.
                headerViewHolder.tv_cancel.setOnClickListener((view)->{
                    isMulSeclcting =false;
                    selectedList = null;
                    headerViewHolder.check_box_all.setChecked(false);
                    notifyDataSetChanged();
                });
                headerViewHolder.iv_delete.setOnClickListener((view)->{
                    CustomLoadingDailog dailog = new CustomLoadingDailog(activity);
                    // Counts the marked entries first so the response callbacks know how many
                    // successes to wait for; with none marked, no dialog is shown and no request
                    // is sent.
                    for (boolean b :selectedList) {
                        if(b){
                            deleteCount++;
                        }
                    }

                    if(deleteCount>0){
                        dailog.setTitle("删除中");
                        dailog.show();
                        for(int i=0;i<selectedList.length;i++){
                            if(selectedList[i]){

                                // Each marked playlist gets its own request, whose JSON body
                                // carries the account number and that playlist's ID; selectedList
                                // index i matches mPlaylistItems index i.
                                RequestPlaylistBean requestSongsBody = new RequestPlaylistBean();
                                requestSongsBody.setAccountNo(DataManager.getInstance().getAccountno());
                                String playlistID = mPlaylistItems.get(i).getPlaylistID();
                                requestSongsBody.setPlaylistID(playlistID);

                                Gson gson = new Gson();
                                String json = gson.toJson(requestSongsBody);


                                OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeletePlaylistDetaillUrl(), "DEL_PLAYLIST", json, new OkHttpClientManager.StringResultCallBack() {
                                    @Override
                                    public void onResponse(Call call, String response) {
                                        try {
                                            JSONObject jsonObj = new JSONObject(response);
                                            int res = jsonObj.getInt("result");
                                            String massa = jsonObj.getString("massage");
                                            // A result of 0 counts one delete as done; only when
                                            // the last one arrives does the dialog report success,
                                            // selection mode end and the list reload.
                                            if(res==0){
                                                deleteCount--;
                                                if(deleteCount==0){
                                                    deleteCount=0;
                                                    dailog.onSuccess("歌单删除成功");
                                                    isMulSeclcting = false;
                                                    selectedList = null;
                                                    refresh();
                                                }
                                            }else{
                                                // Any non-zero result ends the whole batch at once:
                                                // the counter is zeroed, the server's message is
                                                // shown and the list reloads.
                                                deleteCount=0;
                                                dailog.onFailure("歌单删除失败: "+massa);
                                                selectedList = null;
                                                isMulSeclcting = false;
                                                refresh();

                                            }
                                        }catch(JSONException e) {
                                            e.printStackTrace();
                                            // The counter check lets only the first failure in a
                                            // batch report and reload; later failures see zero and
                                            // do nothing.
                                            if(deleteCount>0){
                                                deleteCount=0;
                                                dailog.onFailure("删除失败");
                                                selectedList = null;
                                                isMulSeclcting = false;
                                                refresh();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Network errors take the same path as an unparseable
                                        // reply and are reported once per batch through the
                                        // zero-counter check.
                                        if(deleteCount>0){
                                            deleteCount=0;
                                            dailog.onFailure("删除失败");
                                            selectedList = null;
                                            isMulSeclcting = false;
                                            refresh();
                                        }

                                    }
                                });
                            }
                        }
                    }
                });
                headerViewHolder.check_box_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isMulSeclcting =true;
                        // The click has already toggled the box. Its new state decides whether
                        // every entry with a check box (all but the last) is selected, or every
                        // entry is cleared.
                        if(headerViewHolder.check_box_all.isChecked()){
                            headerViewHolder.check_box_all.setChecked(true);
                            // Select-all stops one short of the end, matching the rows that show a
                            // check box; clearing covers the whole array.
                            for(int i=0;i<selectedList.length-1;i++){
                                selectedList[i] =true;
                            }
                        }else {
                            headerViewHolder.check_box_all.setChecked(false);
                            for(int i=0;i<selectedList.length;i++){
                                selectedList[i] =false;
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
                break;
        }


    }

    /**
     * 更新数据源
     * @param playlist
     */
    public void setDataSource(List<AllPlaylistData> playlist) {
        // Replaces the list without notifying the adapter; selectedList keeps its old length until
        // selection mode is entered again or cancelled.
        this.mPlaylistItems = playlist;
    };

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; all other positions are playlist rows.
        if (position == 0) {
            //第一个item应该加载Header
            return HEADER_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Holds the views of one playlist row, looked up once per inflated layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_small;
        TextView tv_playlist_name;
        TextView tv_music_count;
        View ly_album_cover;
        CheckBox check_box;
        View music_info;
        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_album_small = (ImageView) itemView.findViewById(R.id.iv_album_small);
            tv_playlist_name = (TextView) itemView.findViewById(R.id.tv_playlist_name);
            tv_music_count = (TextView) itemView.findViewById(R.id.tv_music_count);
            check_box = (CheckBox)itemView.findViewById(R.id.check_box);
            ly_album_cover = itemView.findViewById(R.id.ly_album_cover);
            music_info = itemView.findViewById(R.id.music_info);
        }
    }
    /**
     * Holds the header's count, multi-select, delete, cancel and select-all views, looked up once
     * per inflated layout.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_playlist_num;
        LinearLayout ll_mul_choice;
        LinearLayout ly_delete;
        TextView tv_cancel;
        ImageView iv_delete;
        LinearLayout ly_select_cancel;
        LinearLayout ly_playlist_num;
        CheckBox check_box_all;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_playlist_num = (TextView) itemView.findViewById(R.id.tv_playlist_num);
            ll_mul_choice = (LinearLayout)itemView.findViewById(R.id.ll_mul_choice);
            ly_delete = (LinearLayout)itemView.findViewById(R.id.ly_delete);
            tv_cancel = (TextView)itemView.findViewById(R.id.tv_cancel);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            ly_select_cancel = (LinearLayout)itemView.findViewById(R.id.ly_select_cancel);
            ly_playlist_num = (LinearLayout)itemView.findViewById(R.id.ly_playlist_num);
            check_box_all = (CheckBox)itemView.findViewById(R.id.check_box_all);
        }
    }

}
