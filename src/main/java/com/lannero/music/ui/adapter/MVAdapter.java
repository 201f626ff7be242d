/*
 * Shows up to three slider entries in a RecyclerView, using two card layouts. The first card uses
 * the "one" layout and the rest use the "two" layout. Each card shows a title, a subtitle and an
 * image, which is an animated GIF when the source type is "gif". A tap is handed to
 * ChosenAdapter.onSliderEvent with the bound item.
 */
package com.lannero.music.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.SliderContent;
import com.lannero.music.util.glide.GlideHepler;

import java.util.List;

/**
 * MV 适配器
 */
public class MVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SliderContent> mData;
    private final int TYPE_ONE = 0;
    private final int TYPE_TWO = 1;

    /**
     * 构造器
     */
    public MVAdapter(List<SliderContent> mData) {
        this.mData = mData;
    }

    /**
     * 返回item的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Only every third position gets TYPE_ONE; because of the count cap, that means position 0
        // gets the first layout and positions 1 and 2 get the second.
        return position % 3 == 0 ? TYPE_ONE : TYPE_TWO;
    }

    /**
     * 加载不同的样式
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ONE) {
            View oneView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_video_child_one,
                    parent, false);
            return new OneViewHolder(oneView);
        } else {
            View twoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_video_child_two,
                    parent, false);
            return new TwoViewHolder(twoView);
        }
    }

    /**
     * 设置不同样式中的内容
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SliderContent item = mData.get(position);
        // The lambda captures this bind's item, so a reused holder opens the entry it is currently
        // showing.
        holder.itemView.setOnClickListener(v -> ChosenAdapter.onSliderEvent(holder.itemView.getContext(), item));

        if (holder instanceof OneViewHolder) {
            OneViewHolder viewHolder = (OneViewHolder) holder;
            viewHolder.nameView.setText(item.getTitle());
            viewHolder.describeView.setText(item.getSubTitle());
            // A "gif" source loads getGifUrl through roundGif; any other source loads the static
            // getImgUrl. Both fall back to the default cover while loading and on error.
            if (item.getSourceType().equals("gif")) {
                GlideHepler.roundGif(viewHolder.imageView, (item.getGifUrl()), 8, R.drawable.album_cover_default, R.drawable.album_cover_default);
            } else {
                GlideHepler.showImage(viewHolder.imageView, item.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            }
        } else if (holder instanceof TwoViewHolder) {
            TwoViewHolder viewHolder = (TwoViewHolder) holder;
            viewHolder.nameView.setText(item.getTitle());
            viewHolder.describeView.setText(item.getSubTitle());
            if (item.getSourceType().equals("gif")) {
                GlideHepler.roundGif(viewHolder.imageView, (item.getGifUrl()), 8, R.drawable.album_cover_default, R.drawable.album_cover_default);
            } else {
                GlideHepler.showImage(viewHolder.imageView, item.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            }
        }
    }

    /**
     * 设置长度
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (mData != null) {
            // The count is capped at three: a list of 5 shows 3 items, a list of 2 shows 2, and a
            // null list shows 0.
            count = mData.size() <= 3 ? mData.size() : 3;
        }
        return count;
    }

    /**
     * ViewHolder 2
     */
    public static class TwoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView describeView;

        public TwoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_video_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
            describeView = (TextView) itemView.findViewById(R.id.tv_video_describe);
        }
    }

    /**
     * ViewHolder 1
     */
    public static class OneViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView describeView;

        public OneViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_video_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
            describeView = (TextView) itemView.findViewById(R.id.tv_video_describe);
        }
    }

}
