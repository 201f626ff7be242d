/*
 * Shows download-history entries as checkable list rows, one row per DownloadHistory in
 * historyList. Checks live in the shared isChecked array, which is indexed by list position.
 * Tapping a row flips its flag and redraws the list, then tells the registered ItemCheckListener.
 * Each bind also asks DBManager for the track's DownloadTask, and shows the downloaded marker only
 * when that task is in the FINISH state.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.DownloadHistory;
import com.lannero.music.bean.streammealinfo.AudioFile;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.helper.DBManager;

import java.util.List;

/**
 * 다운로드 이력 어댑터
 */

public class DownloadHistoryAdapter extends BaseAdapter {

    /**
     * One check flag per history entry, read and written by list position, so it must be at least
     * as long as historyList.
     */
    private boolean[] isChecked;

    private List<DownloadHistory> historyList;
    private LayoutInflater mInflater;

    /**
     * Called after every row tap, once the flag has flipped and the list has been asked to redraw.
     */
    private ItemCheckListener itemCheckListener;

    /**
     * The arrays and lists are kept by reference, so a caller that changes them later sees those
     * changes on the next redraw.
     */
    public DownloadHistoryAdapter(Activity context, ListView listView, boolean[] isChecked, List<DownloadHistory>
            historyList) {
        this.isChecked = isChecked;
        this.historyList = historyList;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public DownloadHistory getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_download_history, parent, false);

            holder = new ViewHolder();
            holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_music_name);///음악명
            holder.iv_category_logo = (ImageView) convertView.findViewById(R.id.iv_category_logo);  ///타이틀앞에 음질 로고 표식
            holder.iv_is_downloaded = (ImageView) convertView.findViewById(R.id.iv_is_downloaded);
            holder.tv_downloaded_size = (TextView) convertView.findViewById(R.id.tv_downloaded_size);  ///타이틀에 음악사이즈
            holder.tv_artist = (TextView) convertView.findViewById(R.id.tv_artist);  ///타이틀아래 아티스트명
            holder.tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);///타이틀아래 앨범명
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DownloadHistory downloadHistory = historyList.get(position);   

        holder.tv_music_name.setText(downloadHistory.getName());///다운로드 리력관리의 음악 이름

        // The category id is mapped to a quality string, and only "mp3", "16" and "24" pick a
        // logo; any other value sets no image here.
        switch (AudioFile.getBitDepthByAudioCategoryId(downloadHistory.getAudioCategoryId())) {
            case "mp3":
                holder.iv_category_logo.setImageResource(R.drawable.icon_quality_mp3_selected);
                break;
            case "16":
                holder.iv_category_logo.setImageResource(R.drawable.icon_quality_16bit_selected);
                break;
            case "24":
                holder.iv_category_logo.setImageResource(R.drawable.icon_quality_24bit_selected);
                break;
        }

        // A database lookup is made on every bind; a missing task or one in any state other than
        // FINISH hides the marker.
        DownloadTask task = DBManager.getInstance().getDownloadTaskByMusicId(downloadHistory.getTrackId());

        if (task != null && task.getDownloadState() == DownloadState.FINISH.ordinal()) {

            holder.iv_is_downloaded.setVisibility(View.VISIBLE);///다운로드 표식자 표시됨
        } else {
            holder.iv_is_downloaded.setVisibility(View.GONE);
        }

        // The size is shown with an "M" suffix, so a size of 12 displays as "12M".
        holder.tv_downloaded_size.setText(downloadHistory.getSize() + "M");///다운된 음악 사이즈
        holder.tv_artist.setText(downloadHistory.getArtistName());   ///타이틀 아래 아티스트명
        holder.tv_album_name.setText(downloadHistory.getAlbumName());///음악의 해당 앨범

        holder.cb_check.setClickable(false);   ///체크박스는 항목 클릭으로만 바뀜
        // The box shows the stored flag rather than its own state, so reused rows cannot carry
        // over an old check.
        holder.cb_check.setChecked(isChecked[position]);   

        final CheckBox checkBox = holder.cb_check;  ///다운로드 이력에 해당 항목의 체크박스
        // The listener is set again on each bind, so the position it captures is always the row's
        // current one.
        convertView.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                // The new flag is the opposite of what the box shows, so each tap toggles: shown
                // checked gives false, shown unchecked gives true.
                if (checkBox.isChecked()) {    
                    isChecked[position] = false;
                } else {  
                    isChecked[position] = true;
                }
                notifyDataSetChanged();///체크여부에 따라 체크박스 변화 표시
                itemCheckListener.callBack();   
            }
        });

        return convertView;
    }

    public void setItemCheckListener(ItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }

    /**
     * Swaps the array reference without redrawing; the caller has to call notifyDataSetChanged
     * afterwards.
     */
    public void setIsChecked(boolean[] isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Replaces the backing list without redrawing, so isChecked must be replaced to match its
     * length.
     */
    public void setHistoryList(List<DownloadHistory> historyList) {
        this.historyList = historyList;
    }

    class ViewHolder {
        CheckBox cb_check;

        TextView tv_music_name;

        ImageView iv_category_logo;

        ImageView iv_is_downloaded;

        TextView tv_downloaded_size;
        TextView tv_artist;
        TextView tv_album_name;
    }

    public interface ItemCheckListener {
        void callBack();
    }
}
