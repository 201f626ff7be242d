/*
 * Binds finished download tasks to list rows in one of two layouts, picked on each getView call by
 * the shared BaseActivity.comeFrom value. In the "addMusic" mode each row shows a track with an
 * add/remove toggle whose state comes from the shared BaseActivity.musicIdList. Tapping the toggle
 * posts an add or delete request for BaseActivity.currentPlaylistId, and a successful reply
 * updates that list and redraws the rows. In the other mode each row shows number, name, size and
 * quality badge, and highlights the track PlayListManager reports as playing. Its more-options
 * menu can delete the task, its file and its list entry. setMulChoice swaps that menu button for a
 * checkbox whose changes are broadcast with the task attached.
 */
package com.lannero.music.ui.adapter.downloadmusic;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.MenuAddToPlayListListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.StringUtil;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the list it is given, so the delete action removes the task from the caller's
 * own list object.
 */
public class DownloadedAdapter extends ArrayAdapter<DownloadTask> {
    private List<DownloadTask> downloadTasks;
    private LayoutInflater mInflater;
    private Activity activity;
    private static final String TAG = "DownloadedAdapter";
    private ListView listView;
    private LoginPopupWindow loginPopupWindow;
    /**
     * Read only inside getView, so changing it affects rows only when they are next bound.
     */
    private boolean isMulChoice = false;

    public DownloadedAdapter(Activity activity, int textViewResourceId, List<DownloadTask> downloadTasks, ListView listView, LoginPopupWindow loginPopupWindow) {
        super(activity, textViewResourceId, downloadTasks);
        this.downloadTasks = downloadTasks;
        this.activity = activity;
        this.listView = listView;
        this.loginPopupWindow = loginPopupWindow;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return downloadTasks == null ? 0 : downloadTasks.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; getView shows it plus one as the visible row number.
        return position;
    }

    @Override
    public DownloadTask getItem(int position) {
        return downloadTasks.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The task is read straight from the held list, so position must be below that list's
        // size.
        final DownloadTask mTask = downloadTasks.get(position);
        // BaseActivity.comeFrom is static state shared across screens. "addMusic" selects the
        // playlist-picker row, and any other value selects the downloaded-list row.
        if (BaseActivity.comeFrom.equals("addMusic")) {
            CtrlViewHolder ctrlViewHolder;
            if (convertView == null) {
                ctrlViewHolder = new CtrlViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_albumlist_for_addtoplaylist, parent, false);
                ctrlViewHolder.albumName = (TextView) convertView.findViewById(R.id.album_name);
                ctrlViewHolder.artist = (TextView) convertView.findViewById(R.id.artist);
                ctrlViewHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
                ctrlViewHolder.ll_ctrl = (LinearLayout) convertView.findViewById(R.id.ll_ctrl);
                ctrlViewHolder.iv_category = (ImageView) convertView.findViewById(R.id.iv_category);
                convertView.setTag(ctrlViewHolder);
            } else {
                ctrlViewHolder = (CtrlViewHolder) convertView.getTag();
            }
            ctrlViewHolder.albumName.setText(mTask.getMusicName());
            ctrlViewHolder.albumName.setSelected(true);
            ctrlViewHolder.artist.setText(mTask.getArtist());
            // Category 1 and 2 get the 16-bit and 24-bit badges. Any other value clears the image
            // so a recycled row does not keep an earlier badge.
            if (mTask.getCategory() == 1) {
                ctrlViewHolder.iv_category.setImageResource(R.drawable.alert_16bit_logo);
            } else if (mTask.getCategory() == 2) {
                ctrlViewHolder.iv_category.setImageResource(R.drawable.alert_24bit_logo);
            } else {
                ctrlViewHolder.iv_category.setImageDrawable(null);
            }
            ctrlViewHolder.iv_add.setImageResource(R.drawable.add_before);
            // The flag lives on the task object and persists between binds, so it is reset before
            // the scan below decides it again.
            mTask.setAddToPlaylist(false);
            // Compares the music id as a string against each entry, so id 42 matches "42". On a
            // match the added icon and flag are set and the loop stops. An empty list keeps the
            // defaults set above.
            for (int i = 0; i < BaseActivity.musicIdList.size(); i++) {
                if (String.valueOf(mTask.getMusicId()).equals(BaseActivity.musicIdList.get(i))) {
                    ctrlViewHolder.iv_add.setImageResource(R.drawable.add_after);
                    mTask.setAddToPlaylist(true);
                    break;
                } else {
                    ctrlViewHolder.iv_add.setImageResource(R.drawable.add_before);
                    mTask.setAddToPlaylist(false);
                }

            }
            // The flag is read at click time, not bind time. The request callbacks change
            // musicIdList and call notifyDataSetChanged, which reruns this binding and flips the
            // icon.
            ctrlViewHolder.ll_ctrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTask.isAddToPlaylist()) {
                        delMusicFromPlaylist(BaseActivity.currentPlaylistId, String.valueOf(mTask.getMusicId()));
                    } else {
                        addMusicToPlaylist(BaseActivity.currentPlaylistId, String.valueOf(mTask.getMusicId()));
                    }

                }
            });
            return convertView;
        } else {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_download_finish, parent, false);
                holder = new ViewHolder();
                holder.filename_tv = (TextView) convertView.findViewById(R.id.download_finish_filename_tv);
                holder.category_iv = (ImageView) convertView.findViewById(R.id.download_finish_category_iv);
                holder.finish_iv = (ImageView) convertView.findViewById(R.id.download_finish_finish_iv);
                holder.artist_tv = (TextView) convertView.findViewById(R.id.download_finish_artist_tv);
                holder.more_option_layout = (LinearLayout) convertView.findViewById(R.id.downloaded_more_option_layout);
                holder.item_num_tv = (TextView) convertView.findViewById(R.id.downloaded_item_num_tv);
                holder.check_rl = (RelativeLayout) convertView.findViewById(R.id.rl_check);
                holder.total_size_tv = (TextView) convertView.findViewById(R.id.tv_downloaded_capacity);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.check_cb = (CheckBox) convertView.findViewById(R.id.cb_check);

            // A match with the playing id colours the name, the artist and, outside multi-choice
            // mode, the row number in the basic colour.
            boolean isPlaying = mTask.getMusicId().longValue() == PlayListManager.getInstance().getPlayingMusicId();

            if (isPlaying) {
                holder.filename_tv.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                if (!isMulChoice) {
                    holder.item_num_tv.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                }
                holder.artist_tv.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
            } else {
                holder.filename_tv.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                if (!isMulChoice) {
                    holder.item_num_tv.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                }
                holder.item_num_tv.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                holder.artist_tv.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
            }

            // For example, position 0 shows "1".
            holder.item_num_tv.setText(String.valueOf(getItemId(position) + 1));
            // A blank music name falls back to the file name, and both are shortened by subString.
            if (StringUtil.isBlank(mTask.getMusicName())) {
                holder.filename_tv.setText(subString(mTask.getFileName()));
            } else {
                holder.filename_tv.setText(subString(mTask.getMusicName()));
            }
            // Formatter.formatFileSize turns the byte count into a readable size such as "3.00 MB"
            // for the current locale.
            holder.total_size_tv.setText(Formatter.formatFileSize(AppContext.getMyContext(), mTask.getTotalSize()));
            // Category 0 shows the MP3 icon, and 1 and 2 show the bit-depth badges. Any other
            // value shows a separate MP3 logo.
            if (mTask.getCategory().intValue() == 0) {
                holder.category_iv.setImageResource(R.drawable.icon_quality_mp3_selected);
            } else if (mTask.getCategory().intValue() == 1) {
                holder.category_iv.setImageResource(R.drawable.alert_16bit_logo);
            } else if (mTask.getCategory().intValue() == 2) {
                holder.category_iv.setImageResource(R.drawable.alert_24bit_logo);
            } else {
                holder.category_iv.setImageResource(R.drawable.alert_mp3_logo);
            }

            holder.finish_iv.setImageResource(R.drawable.download_finish);
            holder.artist_tv.setText(subString(mTask.getArtist()));
            // The menu is built fresh on every tap, with its download and countdown entries
            // disabled and its delete label replaced.
            holder.more_option_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RMusic mRmusic = new RMusic(mTask);
                    View popGroup = OMoreMenu.getLayoutView(activity);
                    final OMoreMenu omm = new OMoreMenu(activity, popGroup, listView, "更 多");
                    omm.disableDownload();
                    omm.disableCountdown();
                    ((TextView) popGroup.findViewById(R.id.delete_label)).setText("删除下载");
                    // Removes the task's stored record and then its file through
                    // DownloadTaskManager, and drops it from the held list. It then broadcasts two
                    // update actions so other screens refresh, redraws the list and closes the
                    // menu.
                    omm.setDeleteAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadTaskManager.getInstance().deleteDownloadTask(mTask);
                            DownloadTaskManager.getInstance().deleteDownloadTaskFile(mTask);
                            downloadTasks.remove(mTask);
                            BroadcastHelper.sendBroadcast("com.lannero.update.last_downloading_task");
                            BroadcastHelper.sendBroadcast("com.lannero.update.downloadedlist");
                            notifyDataSetChanged();
                            omm.dismiss();
                        }
                    });

                    // The share, artist, add and album actions all work on one RMusic built from
                    // this task.
                    omm.setShareAction(new ShareClickListener(omm, (BaseActivity) activity, listView, mRmusic, null));
                    omm.setArtistAction(new ArtistClickListener(mRmusic, omm, activity));
                    omm.setAddAction(new MenuAddToPlayListListener(mRmusic, omm, activity, loginPopupWindow));
                    omm.setAlbumeAction(new AlbumClickListener(activity, mRmusic, omm));
                    omm.show();
                }

            });

            // Multi-choice mode hides the row number and the menu button and shows the checkbox;
            // normal mode reverses that.
            if (isMulChoice) {
                holder.item_num_tv.setVisibility(View.GONE);
                holder.check_cb.setVisibility(View.VISIBLE);
                holder.more_option_layout.setVisibility(View.GONE);
            } else {
                holder.item_num_tv.setVisibility(View.VISIBLE);
                holder.check_cb.setVisibility(View.GONE);
                holder.more_option_layout.setVisibility(View.VISIBLE);
            }
            final CheckBox checkBox = holder.check_cb;
            // By the time onClick runs the checkbox has already toggled. Its new state sets the
            // task's delete flag and picks a select or cancel broadcast that carries the task as
            // the "task" extra.
            holder.check_cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        mTask.setIstodelete(true);
                        Intent intent = new Intent("com.lannero.mulchoice.downloaded.selecttodelete");
                        intent.putExtra("task", mTask);
                        activity.sendBroadcast(intent);
                    } else {
                        mTask.setIstodelete(false);
                        Intent intent = new Intent("com.lannero.mulchoice.downloaded.canceldelete");
                        intent.putExtra("task", mTask);
                        activity.sendBroadcast(intent);
                    }
                }
            });

            // Rows are recycled, so the box is cleared first. Its checked state is then restored
            // from the task's delete flag, but only in multi-choice mode.
            checkBox.setChecked(false);
            if (isMulChoice) {
                if (mTask.getIstodelete()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }

            return convertView;
        }

    }

    /**
     * Strings of 20 characters or more keep their first 20 characters plus "...". A 25-character
     * name becomes 23 characters, and a name of exactly 20 characters still gets the ellipsis.
     */
    public String subString(String str) {
        return str.length() >= 20 ? str.substring(0, 20) + "..." : str;
    }

    public boolean isMulChoice() {
        return isMulChoice;
    }

    /**
     * Does not redraw; rows reflect the new mode only after the list is rebound.
     */
    public void setMulChoice(boolean isMulChoice) {
        this.isMulChoice = isMulChoice;
    }

    /**
     * Holder for the "addMusic" row layout, stored as the row view's tag.
     */
    class CtrlViewHolder {
        TextView albumName;
        TextView artist;
        ImageView iv_add;
        LinearLayout ll_ctrl;
        ImageView iv_category;
    }

    /**
     * Holder for the downloaded-list row layout, stored as the row view's tag.
     */
    public class ViewHolder {
        private TextView item_num_tv;
        private TextView filename_tv;
        private ImageView category_iv;
        private ImageView finish_iv;
        private TextView artist_tv;
        private LinearLayout more_option_layout;
        private CheckBox check_cb;
        private RelativeLayout check_rl;
        private TextView total_size_tv;
    }

    /**
     * Sends the account number from HttpHelper.getApikey, the playlist id and the track id as a
     * Gson-serialised JSON body to the add-track URL. The reply's "result" code picks the outcome,
     * and the callback updates musicIdList only on success.
     */
    private void addMusicToPlaylist(String playlistId, final String trackID) {
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
        requestPlaylistBean.setPlaylistID(playlistId);
        requestPlaylistBean.setTrackID(trackID);
        Gson gson = new Gson();
        String json = gson.toJson(requestPlaylistBean);
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getAddTracklUrl(), "ADD_PLAYLIST_TRACK", json, new OkHttpClientManager.StringResultCallBack() {
            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    // The reply has to carry the key "massage". If it is missing, getString throws
                    // and a failure toast is shown for any result.
                    String massage = jsonObject.getString("massage");
                    // Code 0 means success and -1001 has its own failure message. Any other code
                    // shows the server's message followed by a generic failure toast.
                    if (result == 0) {
                        BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.add");
                        ToastHelper.getInstance().showShortToast("添加成功");
                        // Recording the id here makes the next bind show this row as added and
                        // point its toggle at the delete path.
                        BaseActivity.musicIdList.add(trackID);
                        notifyDataSetChanged();
                    } else if (result == -1001) {
                        ToastHelper.getInstance().showShortToast("添加失败,24bit歌曲请先购买再添加歌单");
                    } else {
                        ToastHelper.getInstance().showShortToast(massage);
                        ToastHelper.getInstance().showShortToast("添加失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().showShortToast("添加失败");
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // Network or HTTP failures show the failure toast with the code from the callback
                // appended.
                ToastHelper.getInstance().showShortToast("添加失败" + i);
            }
        });
    }

    /**
     * Mirrors addMusicToPlaylist with the delete-track URL. Any nonzero result only shows the
     * server's message.
     */
    private void delMusicFromPlaylist(String playlistId, final String trackID) {
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
        requestPlaylistBean.setPlaylistID(playlistId);
        requestPlaylistBean.setTrackID(trackID);
        Gson gson = new Gson();
        String json = gson.toJson(requestPlaylistBean);
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeleteTrackUrl(), "DEL_PLAYLIST_TRACK", json, new OkHttpClientManager.StringResultCallBack() {
            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    // The reply must contain "massage"; without it the JSONException branch shows
                    // the failure toast whatever the result.
                    String massage = jsonObject.getString("massage");
                    if (result == 0) {
                        BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.delete");
                        ToastHelper.getInstance().showShortToast("歌曲删除成功");
                        // trackID is a String, so this is List.remove(Object), which removes the
                        // first equal entry and returns the toggle to its add state.
                        BaseActivity.musicIdList.remove(trackID);
                        notifyDataSetChanged();
                    } else {
                        ToastHelper.getInstance().showShortToast(massage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().showShortToast("歌曲删除失败");
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                // The code from the error callback is appended to the failure toast.
                ToastHelper.getInstance().showShortToast("歌曲删除失败" + i);
            }
        });
    }


}
