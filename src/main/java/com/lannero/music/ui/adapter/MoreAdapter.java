/*
 * Shows a "more" list of CurrencyInfo entries, where the type string given at construction picks
 * one row layout for every item and also decides where a tap goes. A tap can open an album, open a
 * music list, play a video, open a WeChat mini program for goods, or open a web page. Music-list,
 * URL and video rows size the title and description from the item's introduce text. A footer
 * holder shows or hides itself from showLoading, and showLoading and hideLoading refresh the last
 * position.
 */
package com.lannero.music.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.entity.CurrencyInfo;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.glide.GlideHepler;

import java.util.List;

/**
 * 更多列表适配器
 */
public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CurrencyInfo> mData;

    private final int TYPE_ALBUM = 0;

    private final int TYPE_MUSIC_LIST = 1;

    private final int TYPE_VIDEO = 2;

    private final int TYPE_GOODS = 3;

    private final int TYPE_URL = 4;

    private final int TYPE_FOOTER = 5;

    /**
     * One of "Album", "Musiclist", "Video", "Goods" or "URL"; it is fixed per adapter and controls
     * both the layout and the tap action.
     */
    private String type;

    /**
     * Read only when a FooterViewHolder is bound, to show or hide the loading row.
     */
    private boolean showLoading = false;

    public MoreAdapter(List<CurrencyInfo> mData, String type) {
        this.mData = mData;
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        int currentType = TYPE_ALBUM;
        switch (type) {
            case "Album":
                currentType = TYPE_ALBUM;
                break;
            case "Musiclist":
                currentType = TYPE_MUSIC_LIST;
                break;
            case "Video":
                currentType = TYPE_VIDEO;
                break;
            case "Goods":
                currentType = TYPE_GOODS;
                break;
            case "URL":
                currentType = TYPE_URL;
                break;
        }
        return currentType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ALBUM) {
            View albumView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albumlist,
                    parent, false);
            return new AlbumViewHolder(albumView);
        } else if (viewType == TYPE_MUSIC_LIST) {
            View musicList = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_music_list,
                    parent, false);
            return new MoreAdapter.MusicListViewHolder(musicList);
        } else if (viewType == TYPE_VIDEO) {
            View videoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_video,
                    parent, false);
            return new MoreAdapter.VideoViewHolder(videoView);
        } else if (viewType == TYPE_URL || viewType == TYPE_GOODS) {
            View urlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_url,
                    parent, false);
            return new MoreAdapter.URLViewHolder(urlView);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_loading,
                    parent, false);
            return new FooterViewHolder(footerView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read before the holder type is checked, so every bound position must exist
        // in mData.
        CurrencyInfo item = mData.get(position);

        //点击跳转
        holder.itemView.setOnClickListener(v -> {
            try {
                switch (type) {
                    case "Album":   //单一专辑
                        // When the screen was opened to add music, the album opens in the picker
                        // for adding tracks to a playlist; otherwise it opens album details.
                        // Either way getId is used, with getAlbumId as the fallback when getId is
                        // null.
                        if (BaseActivity.comeFrom.equals("addMusic")) {//添加音乐过来时
                            UIHelper.startChooseMusicToPlaylistActivity(holder.itemView.getContext(), (item.getId() == null ? item.getAlbumId() : item.getId()), 0);
                        } else {
                            UIHelper.startAlbumDetailActivity(holder.itemView.getContext(), (item.getId() == null ? item.getAlbumId() : item.getId()));
                        }
                        break;
                    case "Musiclist":  //自定义音乐列表
                        UIHelper.startAlbumDetailActivity(holder.itemView.getContext(), item.getMusicListId(), true);
                        break;
                    case "Video":
                        UIHelper.startMVActivity(holder.itemView.getContext(), item.getId(), item.getTitle(), item.getIntroduce());
                        break;
                    case "Goods":
                        int result = WxApiHelper.isWeChatSupport();
                        if(result < 0)
                            return;
                        // The goods URL is split so that its host becomes the mini program id and
                        // its path plus encoded query becomes the page. For example, host "abc",
                        // path "/pages/x" and query "id=3" open page "/pages/x?id=3" in "abc".
                        Uri uri = Uri.parse(item.getUrl());
                        WxApiHelper.launchMiniProgram(uri.getHost(), uri.getEncodedQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getEncodedQuery());
                        break;
                    case "URL":
                        UIHelper.startMagazineWebViewActivity(holder.itemView.getContext(), item.getUrl(), item.getTitle(), null, true);
                        break;
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "数据异常");
            }
        });

        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            GlideHepler.showImage(albumViewHolder.mAlbumCoverView, (item.getSmallImg()), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            // The Chinese title is preferred, and the plain title is used when the Chinese title
            // is null or empty.
            albumViewHolder.mAlbumNameView.setText((TextUtils.isEmpty(item.getCnTitle()) ? item.getTitle() : item.getCnTitle()));
            albumViewHolder.mArtistView.setText(item.getArtist());
        } else if (holder instanceof MusicListViewHolder) {
            MusicListViewHolder musicListViewHolder = (MusicListViewHolder) holder;
            GlideHepler.showImage(musicListViewHolder.mImageView, (item.getSmallImg()), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            // A row with no introduce text lets the name wrap to two lines, and a row with
            // introduce text keeps the name to one line above the description.
            musicListViewHolder.mNameView.setMaxLines(TextUtils.isEmpty(item.getIntroduce()) ? 2 : 1);
            musicListViewHolder.mNameView.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
            musicListViewHolder.mDescribeView.setText(TextUtils.isEmpty(item.getIntroduce()) ? "" : item.getIntroduce());
            // Posting defers the check until the view has been laid out. The description is shown
            // only when the adapter holds exactly one item and the introduce text is not empty.
            musicListViewHolder.mNameView.post(() -> musicListViewHolder.mDescribeView.setVisibility((getItemCount() == 1) && !TextUtils.isEmpty(item.getIntroduce()) ? View.VISIBLE : View.GONE));
        } else if (holder instanceof URLViewHolder) {
            URLViewHolder urlViewHolder = (URLViewHolder) holder;
            GlideHepler.showImage(urlViewHolder.mImageView, (item.getSmallImg()), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            urlViewHolder.mNameView.setMaxLines(TextUtils.isEmpty(item.getIntroduce()) ? 2 : 1);
            urlViewHolder.mNameView.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
            urlViewHolder.mDescribeView.setText(TextUtils.isEmpty(item.getIntroduce()) ? "" : item.getIntroduce());
            urlViewHolder.mNameView.post(() -> urlViewHolder.mDescribeView.setVisibility((getItemCount() == 1) && !TextUtils.isEmpty(item.getIntroduce()) ? View.VISIBLE : View.GONE));
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            GlideHepler.showImage(videoViewHolder.mImageView, (item.getSmallImg()), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            videoViewHolder.mNameView.setMaxLines(TextUtils.isEmpty(item.getIntroduce()) ? 2 : 1);
            videoViewHolder.mNameView.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
            videoViewHolder.mDescribeView.setText(TextUtils.isEmpty(item.getIntroduce()) ? "" : item.getIntroduce());
            videoViewHolder.mNameView.post(() -> videoViewHolder.mDescribeView.setVisibility((getItemCount() == 1) && !TextUtils.isEmpty(item.getIntroduce()) ? View.VISIBLE : View.GONE));
        } else if (holder instanceof FooterViewHolder) {
            // INVISIBLE rather than GONE keeps the footer's space, so the list height does not
            // jump when loading toggles.
            holder.itemView.setVisibility(showLoading ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /*
     * ViewHolder 1
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAlbumCoverView;
        private TextView mAlbumNameView;
        private TextView mArtistView;

        public AlbumViewHolder(View view) {
            super(view);
            mAlbumCoverView = (ImageView) view.findViewById(R.id.album_cover);
            mAlbumNameView = (TextView) view.findViewById(R.id.album_name);
            mArtistView = (TextView) view.findViewById(R.id.artist);
        }
    }

    public static class MusicListViewHolder extends RecyclerView.ViewHolder
            implements ViewTreeObserver.OnGlobalLayoutListener {

        private ImageView mImageView;
        private TextView mNameView;
        private TextView mDescribeView;

        public MusicListViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.iv_music_list_logo);
            mNameView = (TextView) view.findViewById(R.id.tv_music_list_name);
            mDescribeView = (TextView) view.findViewById(R.id.tv_music_list_describe);
            // The layout listener is registered once, when the holder is created, so it reacts to
            // the first layout pass only.
            mNameView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            mNameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mDescribeView.setVisibility( (mNameView.getLineCount() > 1) && TextUtils.isEmpty(mDescribeView.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    public static class URLViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageView;
        private TextView mNameView;
        private TextView mDescribeView;

        public URLViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_url_bg);
            mNameView = (TextView) itemView.findViewById(R.id.tv_name);
            mDescribeView = (TextView) itemView.findViewById(R.id.tv_describe);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageView;
        private TextView mNameView;
        private TextView mDescribeView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_video_logo);
            mNameView = (TextView) itemView.findViewById(R.id.tv_video_name);
            mDescribeView = (TextView) itemView.findViewById(R.id.tv_video_describe);
        }
    }

    /**
     * ViewHolder Footer
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 展示加载状态
     */
    public void showLoading() {
        showLoading = true;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 隐藏加载状态
     */
    public void hideLoading() {
        showLoading = false;
        notifyItemChanged(getItemCount() - 1);
    }
}
