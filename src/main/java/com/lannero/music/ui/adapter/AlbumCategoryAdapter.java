/*
 * Builds the cards for one discover section. Every item is shown as the same card kind, given once
 * by the constructor's type value, so getItemViewType returns that value for every position and
 * onCreateViewHolder turns it into a layout and a holder class. onBindViewHolder then fills the
 * holder from the SliderContent at that position, choosing a branch by the holder's class. It also
 * attaches a click that passes the content to ChosenAdapter.onSliderEvent. Two card kinds hold a
 * nested list, horizontal in MusicListHolder1 and vertical in VideoViewHolder, and that list's
 * adapter is rebuilt on each bind. Album cards wait until layout to decide whether their subtitle
 * is shown.
 */
package com.lannero.music.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.AlbumGroupItemDetail;
import com.lannero.music.bean.online.SliderContent;
import com.lannero.music.util.glide.GlideHepler;
import com.lannero.music.util.glide.transformation.SomeRoundedCorner;
import com.lannero.music.util.itemdecoration.HoriziontalDecoration;

import java.util.List;

public class AlbumCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, not copied. Positions index straight into it, and a null list gives zero
     * items.
     */
    private List<SliderContent> mData;
    /**
     * One of the ChosenAdapter TYPE_ constants. It applies to every position, so one adapter never
     * mixes card kinds.
     */
    private int mType;

    public AlbumCategoryAdapter(List<SliderContent> contents, int type) {
        mData = contents;
        mType = type;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so any holder this adapter creates can be
        // recycled for any of its positions.
        return mType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // default shares the branch of the plain album cases, so any type not listed falls back to
        // the item_discover_album layout with an AlbumViewHolder.
        switch (viewType) {
            default:
            case ChosenAdapter.TYPE_H2X1:
            case ChosenAdapter.TYPE_H2X2:
            case ChosenAdapter.TYPE_H3X1:
            case ChosenAdapter.TYPE_H3X2:
            case ChosenAdapter.TYPE_L2:
                return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_album, parent, false));
            // RC and MP reuse AlbumViewHolder with other layouts, so those layouts must contain
            // the view ids that AlbumViewHolder looks up.
            case ChosenAdapter.TYPE_RC:
                return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_album_4, parent, false));
            case ChosenAdapter.TYPE_MP:
                return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_album_2, parent, false));
            case ChosenAdapter.TYPE_H1X1:
            // H1X1 and URL cards show only a cover image.
            case ChosenAdapter.TYPE_URL:
                return new AlbumViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_album_3, parent, false));
            case ChosenAdapter.TYPE_V1:
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_video, parent, false));
            case ChosenAdapter.TYPE_V2:
                return new VideoViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_video_2, parent, false));
            case ChosenAdapter.TYPE_BANNER:
                return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_banner, parent, false));
            case ChosenAdapter.TYPE_P3X1:
                return new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_top, parent, false));
            case ChosenAdapter.TYPE_L1:
                return new MusicListHolder1(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_music_list_1, parent, false));
            case ChosenAdapter.TYPE_GOODS:
                return new GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_goods, parent, false));

        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SliderContent content = mData.get(position);
        // The listener is set again on every bind, so a recycled view always acts on the content
        // now at its position. The captured content is this bind's item.
        holder.itemView.setOnClickListener(view -> ChosenAdapter.onSliderEvent(holder.itemView.getContext(), content));
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
            // The quality badge appears only for albums: MUSIC_ENCODE_16_BIT shows the 16-bit
            // icon, MUSIC_ENCODE_24_BIT the 24-bit one, and any other depth or a non-album type
            // hides it. Every path sets the visibility, because a recycled holder may still show a
            // badge from its previous item.
            if (content.getType().equals("album")) {
                albumHolder.mAlbumLabel.setVisibility(View.VISIBLE);
                if(content.getBitDepth()==SliderContent.MUSIC_ENCODE_16_BIT){
                    albumHolder.mAlbumLabel.setImageResource(R.drawable.ic_music_16bit);
                }else if(content.getBitDepth()==SliderContent.MUSIC_ENCODE_24_BIT){
                    albumHolder.mAlbumLabel.setImageResource(R.drawable.alert_24bit_logo);
                }else{
                    albumHolder.mAlbumLabel.setVisibility(View.GONE);
                }
            } else {
                albumHolder.mAlbumLabel.setVisibility(View.GONE);
            }
            // The title gets two lines only for a musiclist with an empty subtitle. For example, a
            // musiclist with subtitle "" gets 2, while an album gets 1 whatever its subtitle.
            albumHolder.mAlbumName.setMaxLines(!TextUtils.isEmpty(content.getSubTitle())
                    || !content.getType().equals("musiclist") ? 1 : 2);
            albumHolder.mAlbumName.setText(content.getTitle());
            albumHolder.mAlbumDescribe.setText(content.getSubTitle());
            // Removing before adding keeps this holder registered just once, even if the listener
            // from the previous bind has not fired yet. The first bind drops the constructor's
            // registration here and adds it back.
            albumHolder.mAlbumName.getViewTreeObserver().removeGlobalOnLayoutListener(albumHolder);
            albumHolder.mAlbumName.getViewTreeObserver().addOnGlobalLayoutListener(albumHolder);
            // A "gif" source type loads the gif url and anything else loads the image url. Each
            // branch below repeats this choice.
            if(content.getSourceType().equals("gif")){
                GlideHepler.roundGif(albumHolder.mAlbumLogo,content.getGifUrl(),8,R.drawable.album_cover_default,R.drawable.album_cover_default);
            }else {
                GlideHepler.showImage(albumHolder.mAlbumLogo, content.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            }
        }else if (holder instanceof MusicListHolder1) {
            MusicListHolder1 mMusicListHolder1 = (MusicListHolder1) holder;
            mMusicListHolder1.mAlbumTitleView.setText(content.getTitle());
            // A fresh nested adapter replaces whatever list the recycled holder showed before.
            mMusicListHolder1.setAdapter(content.getMusicListcontent());
            if(content.getSourceType().equals("gif")){
                // This branch passes a SomeRoundedCorner transformation to the helper rather than
                // a plain number.
                GlideHepler.roundGif(mMusicListHolder1.mAlbumBGView, content.getGifUrl(), new SomeRoundedCorner(8), R.drawable.album_cover_default);
            }else {
                GlideHepler.roundImage(mMusicListHolder1.mAlbumBGView, content.getImgUrl(), new SomeRoundedCorner(8), R.drawable.album_cover_default, R.drawable.album_cover_default);
            }
        } else if (holder instanceof AlbumViewHolder2) {
            AlbumViewHolder2 mAlbumViewHolder = (AlbumViewHolder2) holder;
            if(content.getSourceType().equals("gif")){
                GlideHepler.roundGif(mAlbumViewHolder.mAlbumLogoView,content.getGifUrl(),8,R.drawable.album_cover_default,R.drawable.album_cover_default);
            }else {
                GlideHepler.showImage(mAlbumViewHolder.mAlbumLogoView, content.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            }

        } else if (holder instanceof AlbumViewHolder3) {
            AlbumViewHolder3 mAlbumViewHolder = (AlbumViewHolder3) holder;
            if(content.getSourceType().equals("gif")){
                GlideHepler.roundGif(mAlbumViewHolder.mAlbumLogoView,content.getGifUrl(),8,R.drawable.album_cover_default,R.drawable.album_cover_default);
            }else {
                GlideHepler.showImage(mAlbumViewHolder.mAlbumLogoView, content.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            }

        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder mMvViewHolder = (VideoViewHolder) holder;
            // The video card has no fields of its own; only its nested list of slider contents is
            // bound.
            mMvViewHolder.setAdapter(content.getSliderContents());
        } else if (holder instanceof BannerViewHolder) {
            // banners need no binding beyond the click listener
        } else if (holder instanceof TopViewHolder) {
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            if(content.getSourceType().equals("gif")){
                GlideHepler.roundGif(topViewHolder.mAlbumLogoView,content.getGifUrl(),8,R.drawable.album_cover_default,R.drawable.album_cover_default);
            }else {
                GlideHepler.showImage(topViewHolder.mAlbumLogoView, content.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            }
            if (content.getType().equals("album")) {
                topViewHolder.mAlbumLabelView.setVisibility(View.VISIBLE);
                if(content.getBitDepth()==SliderContent.MUSIC_ENCODE_16_BIT){
                    topViewHolder.mAlbumLabelView.setImageResource(R.drawable.ic_music_16bit);
                }else if(content.getBitDepth()==SliderContent.MUSIC_ENCODE_24_BIT){
                    topViewHolder.mAlbumLabelView.setImageResource(R.drawable.alert_24bit_logo);
                }else{
                    topViewHolder.mAlbumLabelView.setVisibility(View.GONE);
                }
            } else {
                topViewHolder.mAlbumLabelView.setVisibility(View.GONE);
            }
            topViewHolder.mAlbumNameView.setText(content.getTitle());
            topViewHolder.mAlbumDescribeView.setText(content.getSubTitle());
            // The rank is the one-based position, so the first item shows "1" and the tenth shows
            // "10".
            topViewHolder.mRankingView.setText(String.valueOf(position + 1));
        } else if (holder instanceof VideoViewHolder2) {
            VideoViewHolder2 vh = (VideoViewHolder2) holder;
            vh.mVideoName.setText(content.getTitle());
            vh.mVideoDescribe.setText(content.getSubTitle());
            if(content.getSourceType().equals("gif")){
                GlideHepler.roundGif(vh.mVideoLogo,content.getGifUrl(),8,R.drawable.album_cover_default,R.drawable.album_cover_default);

            }else {
                GlideHepler.showImage(vh.mVideoLogo, content.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
            }

        }else if(holder instanceof GoodsViewHolder){
            GoodsViewHolder vh = (GoodsViewHolder) holder;
            vh.mNameView.setText(content.getTitle());
            vh.mDescribeView.setText(content.getSubTitle());
            if(content.getSourceType().equals("gif")){
                GlideHepler.roundGif(vh.mImageView, content.getGifUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default);
            }else {
                GlideHepler.showImage(vh.mImageView, content.getImgUrl(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);

            }
        }
    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    /**
     * Cover-only card, created for the H1X1 and URL types.
     */
    public static class AlbumViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView mAlbumLogoView;

        public AlbumViewHolder2(View itemView) {
            super(itemView);
            mAlbumLogoView = itemView.findViewById(R.id.iv_album_bg);

        }

    }

    /**
     * Holds cover, title and describe views. When bound, only its cover is filled.
     */
    public static class AlbumViewHolder3 extends RecyclerView.ViewHolder {
        private ImageView mAlbumLogoView;
        private TextView mAlbumNameView;
        private TextView mAlbumDescribeView;

        public AlbumViewHolder3(View itemView) {
            super(itemView);
            mAlbumLogoView = itemView.findViewById(R.id.iv_album_logo);
            mAlbumNameView = itemView.findViewById(R.id.tv_album_name);
            mAlbumDescribeView = itemView.findViewById(R.id.tv_album_describe);
        }

    }

    /**
     * Card with a title, a background cover and a horizontal strip of entries nested inside the
     * outer list.
     */
    public static class MusicListHolder1 extends RecyclerView.ViewHolder {

        private ImageView mAlbumBGView,mEnterView;
        private TextView mAlbumTitleView;
        private RecyclerView mMusicRV;
        private MusicListAdapter mAdapter;

        public MusicListHolder1(View itemView ) {
            super(itemView);
            mAlbumBGView = itemView.findViewById(R.id.iv_album_bg);
            mEnterView=itemView.findViewById(R.id.iv_enter);
            mAlbumTitleView = itemView.findViewById(R.id.tv_album_title);
            mMusicRV = itemView.findViewById(R.id.musicRV);
            // The decoration and layout manager are set once, at creation. Adding the decoration
            // on each bind would stack more spacing every time the holder is reused.
            mMusicRV.addItemDecoration(new HoriziontalDecoration(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_padding_8dp)));
            mMusicRV.setLayoutManager(new LinearLayoutManager(mMusicRV.getContext(),LinearLayoutManager.HORIZONTAL,false));
            // Keeps the inner strip from taking part in nested scrolling with the outer scrolling
            // parent.
            mMusicRV.setNestedScrollingEnabled(false);
        }


        /**
         * Called on each bind with the content's music list entries. It builds a new
         * MusicListAdapter each time rather than updating the old one.
         */
        public void setAdapter(List<AlbumGroupItemDetail> details ){
            mAdapter=new MusicListAdapter(details);
            mMusicRV.setAdapter(mAdapter);
        }

    }

    /**
     * A banner card binds nothing beyond the click listener.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;

        public BannerViewHolder(View itemView  ) {
            super(itemView);
            mImageView=itemView.findViewById(R.id.iv_banner);

        }



    }

    public static class VideoViewHolder2 extends RecyclerView.ViewHolder {

        private ImageView mVideoLogo;
        private TextView mVideoName , mVideoDescribe;

        public VideoViewHolder2(View itemView) {
            super(itemView);
            mVideoLogo = itemView.findViewById(R.id.iv_video_logo);
            mVideoName = itemView.findViewById(R.id.tv_video_name);
            mVideoDescribe = itemView.findViewById(R.id.tv_video_describe);
        }
    }


    /**
     * Ranked card with a cover, quality badge, title, subtitle and rank number.
     */
    public static class TopViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAlbumLogoView, mAlbumLabelView;
        private TextView mAlbumNameView, mAlbumDescribeView,mRankingView;

        public TopViewHolder(View itemView) {
            super(itemView);
            mAlbumLogoView = itemView.findViewById(R.id.iv_album_logo);
            mAlbumLabelView = itemView.findViewById(R.id.iv_album_label);
            mRankingView = itemView.findViewById(R.id.tv_top_ranking);
            mAlbumNameView = itemView.findViewById(R.id.tv_album_name);
            mAlbumDescribeView = itemView.findViewById(R.id.tv_album_describe);
        }


    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;
        private TextView mNameView, mDescribeView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            // The goods layout uses banner-named ids for its image and text views.
            mImageView = itemView.findViewById(R.id.iv_banner);
            mNameView = itemView.findViewById(R.id.tv_banner_name);
            mDescribeView = itemView.findViewById(R.id.tv_banner_describe);
        }

    }

    /**
     * Album card that also listens for global layout, so it can hide an empty subtitle once the
     * title's line count is known.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder implements ViewTreeObserver.OnGlobalLayoutListener {

        private ImageView mAlbumLogo, mAlbumLabel;
        private TextView mAlbumName, mAlbumDescribe;


        public AlbumViewHolder(View itemView) {
            super(itemView);
            mAlbumLogo = itemView.findViewById(R.id.iv_album_logo);
            mAlbumLabel = itemView.findViewById(R.id.iv_album_label);
            mAlbumName = itemView.findViewById(R.id.tv_album_name);
            mAlbumDescribe = itemView.findViewById(R.id.tv_album_describe);
            // First registration. onBindViewHolder removes it and adds it back on every bind.
            mAlbumName.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself on its first call, so the description's visibility is
            // decided once per bind, after the next layout. Each bind registers it again.
            // getLineCount is only meaningful after layout, which is why a
            // layout listener is used here.
            mAlbumName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // Example: a title laid out on two lines with an empty subtitle hides the subtitle. A
            // one-line title, or any non-empty subtitle, leaves it visible.
            mAlbumDescribe.setVisibility(mAlbumName.getLineCount() > 1
                    && TextUtils.isEmpty(mAlbumDescribe.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Card whose body is a vertical list built from the content's own slider contents.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        private MVAdapter mvAdapter;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mRecyclerView=itemView.findViewById(R.id.recyclerView);
            // A LinearLayoutManager built without an orientation lays out vertically.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            mRecyclerView.setNestedScrollingEnabled(false);
        }
        /**
         * Called on each bind, so every bind gets a new MVAdapter over that content's list.
         */
        public void setAdapter(List<SliderContent> mSliderContents){
            mvAdapter=new MVAdapter(mSliderContents);
            mRecyclerView.setAdapter(mvAdapter);
        }
    }
}
