/*
 * Feeds a pull-to-zoom RecyclerView for an artist's album list, laid out as one header row, then
 * one row per album, then one footer row. getViewTypeByPosition and getItemCount derive that
 * layout from the album list and the fixed header and footer counts. The three holder factories
 * registered in the constructor build the matching rows. The header shows the artist name, the
 * album total from setTotal, and a cover image whose first successful load also drives the zoom
 * view, the activity's blur callback and a glass background. Album rows carry their Album as the
 * view tag, so the shared onClick can hand it to the registered item listener.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.Album;
import com.lannero.music.bean.online.ArtistDetail;
import com.lannero.music.helper.image.ImageHelper;
import com.lannero.music.ui.activity.ArtistAlbumListActivity;
import com.lannero.music.util.StringUtil;
import com.lannero.music.widget.SpringProgressView;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.lannero.music.widget.pulltozoom.RecyclerListAdapter;
import com.idlestar.ratingstar.SimpleRatingStarView;

import java.util.List;

public class AlbumlistAdapter extends RecyclerListAdapter implements View.OnClickListener {
    private static final String TAG = AlbumlistAdapter.class.getSimpleName();
    /**
     * The header registers its zoom image and container with this view, and it also receives the
     * glass background.
     */
    private PullZoomRecyclerView recyclerView = null;
    private Activity context = null;
    private List<Album> items = null;
    private ArtistDetail artistDetail = null;
    /**
     * Album count shown in the header. It is only set through setTotal and reads 0 until then.
     */
    private int total;
    private ArtistAlbumListActivity.BlurBackgroundListener blurBackgroundListener;
    private boolean isFinishLoading = false;
    /**
     * Rows before the first album. getItem and onBindViewHolder index albums as position - 1,
     * which matches this count of 1.
     */
    private int headViewCount = 1;
    /**
     * One footer row after the last album, counted in getItemCount and used by nothing else.
     */
    private int footerViewCount = 1;


    public int getHeaderViewCount() {
        return headViewCount;
    }

    public void setIsFinishLoading(boolean isFinishLoading) {
        this.isFinishLoading = isFinishLoading;
    }

    /**
     * Keeps references to the given list and listeners and registers the three row factories, so
     * every view type has a builder before the RecyclerView asks for holders.
     */
    public AlbumlistAdapter(Activity context, PullZoomRecyclerView recyclerView, ArtistDetail artistDetail, List<Album> items,
                            ArtistAlbumListActivity.BlurBackgroundListener blurBackgroundListener) {
        this.items = items;
        this.artistDetail = artistDetail;
        this.context = context;
        this.recyclerView = recyclerView;
        this.blurBackgroundListener = blurBackgroundListener;
        addViewType();
    }

    public void setArtistDetail(ArtistDetail artistDetail) {
        this.artistDetail = artistDetail;
    }

    /**
     * Swaps the list reference only. The item count and row types are recomputed from it on each
     * call, so the new list takes effect on the next layout pass.
     */
    public void setItems(List<Album> items) {
        this.items = items;
    }

    @Override
    public Album getItem(int position) {
        Object object = null;
        if (getViewTypeByPosition(position) == ItemViewType.HEADER_TYPE.ordinal()) {
        } else if (getViewTypeByPosition(position) == ItemViewType.FOOTER_TYPE.ordinal()) {

        } else {
            if (position > 0 && items != null && position - 1 < items.size())
                object = items.get(position - 1);
        }
        return (Album) object;
    }


    @Override
    public int getViewTypeByPosition(int position) {
        if (position == 0) {
            // 第一个item应该加载Header
            return ItemViewType.HEADER_TYPE.ordinal();
        } else {
            if (position == items.size() + headViewCount) {
                // 最后一个应该加载Footer
                return ItemViewType.FOOTER_TYPE.ordinal();
            }
        }
        return ItemViewType.ALBUM_ITEM_TYPE.ordinal();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Base binding runs for every row type. Only album rows then get their Album stored as the
        // tag that onClick reads back.
        super.onBindViewHolder((RecyclerListAdapter.ViewHolder) holder, position);
        if (holder.getItemViewType() != ItemViewType.ALBUM_ITEM_TYPE.ordinal()) return;
        holder.itemView.setTag(items.get(position - 1));
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Reads back the Album tagged on the row in onBindViewHolder. Clicks do nothing while
            // no listener is set.
            mOnItemClickListener.onItemClick(v, (Album) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        // Album count plus one header and one footer. Three albums give five rows, and an empty
        // list still gives two.
        return items.size() + headViewCount + footerViewCount;
    }

    /**
     * 添加viewtype
     */
    private void addViewType() {
        // Each view type is keyed by its enum ordinal, the same value getViewTypeByPosition
        // returns.
        addViewType(ItemViewType.HEADER_TYPE.ordinal(), new ViewHolderFactory<PullZoomHeaderHolder>() {
            @Override
            public PullZoomHeaderHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomHeaderHolder(parent);
            }
        });
        addViewType(ItemViewType.ALBUM_ITEM_TYPE.ordinal(), new ViewHolderFactory<PullZoomAlbumHolder>() {
            @Override
            public PullZoomAlbumHolder onCreateViewHolder(ViewGroup parent) {
                PullZoomAlbumHolder holder = new PullZoomAlbumHolder(parent);
                // The adapter itself is the click listener for every album row, so a single
                // onClick serves all of them.
                holder.view.setOnClickListener(AlbumlistAdapter.this);
                return holder;
            }
        });
        addViewType(ItemViewType.FOOTER_TYPE.ordinal(), new ViewHolderFactory<PullZoomFooterHolder>() {
            @Override
            public PullZoomFooterHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomFooterHolder(parent);
            }
        });
    }


    /**
     * The ordinals of these constants serve as the view type ids used throughout the adapter.
     */
    enum ItemViewType {
        HEADER_TYPE,
        ALBUM_ITEM_TYPE,
        FOOTER_TYPE
    }

    /**
     * Header row. The constructor hides the artist, the play button and the collect and comment
     * icons, and shows the album count block; bind then hides the heat and score widgets.
     */
    private class PullZoomHeaderHolder extends ViewHolder<Object> {
        private ImageView zoomView;
        private TextView albumName;
        private TextView artist;
        private ImageView playAlbum;
        /**
         * Per-holder flag, so the cover, blur callback and glass background are applied only from
         * the first successful load, even though bind requests the image again each time.
         */
        private boolean isInitedGlassBg = false;
        private ViewGroup zoomHeaderContainer;
        private View ll_album_count;
        private TextView tv_album_count;

        private View iv_collect;
        private View iv_comment;

        private SpringProgressView heat_progress_bar;
        private View ll_heat;

        private TextView tv_score;
        private SimpleRatingStarView rsv_rating;
        private View cl_score;

        public PullZoomHeaderHolder(View itemView) {
            super(itemView);
            zoomView = (ImageView) itemView.findViewById(R.id.album_cover);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            artist = (TextView) itemView.findViewById(R.id.artist);
            playAlbum = (ImageView) itemView.findViewById(R.id.play_album);
            zoomHeaderContainer = (ViewGroup) itemView.findViewById(R.id.zoom_header_container);
            ll_album_count = itemView.findViewById(R.id.ll_album_count);
            tv_album_count = (TextView) itemView.findViewById(R.id.tv_album_count);

            artist.setVisibility(View.GONE);
            playAlbum.setVisibility(View.GONE);
            ll_album_count.setVisibility(View.VISIBLE);

            iv_collect = itemView.findViewById(R.id.iv_collect);
            iv_comment = itemView.findViewById(R.id.iv_comment);

            // INVISIBLE keeps the space these icons take in the layout, unlike GONE used for the
            // artist and play views above.
            iv_collect.setVisibility(View.INVISIBLE);
            iv_comment.setVisibility(View.INVISIBLE);

            heat_progress_bar = (SpringProgressView) itemView.findViewById(R.id.heat_progress_bar);
            ll_heat = itemView.findViewById(R.id.ll_heat);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            rsv_rating = (SimpleRatingStarView) itemView.findViewById(R.id.rsv_rating);
            cl_score = itemView.findViewById(R.id.cl_score);
        }

        public PullZoomHeaderHolder(ViewGroup parent) {
            this(LayoutInflater.from(context).inflate(R.layout.item_pull_albumlist_header, parent, false));
        }

        @Override
        public void bind(Object item, int position) {
            // Registers this holder's views with the RecyclerView on every bind, so whichever
            // header holder is bound drives the zoom behaviour.
            recyclerView.setZoomView(zoomView);
            recyclerView.setHeaderContainer(zoomHeaderContainer);

            heat_progress_bar.setVisibility(View.GONE);
            ll_heat.setVisibility(View.GONE);
            tv_score.setVisibility(View.GONE);
            rsv_rating.setVisibility(View.GONE);
            cl_score.setVisibility(View.GONE);

            // Without artist details, the header gets only the widget hiding above; its name,
            // image and count are left as they were.
            if (artistDetail != null) {
                albumName.setText(artistDetail.getArtistName());
                // Requests a 520 by 520 bitmap from the artist image URL with a fixed suffix
                // appended. A failed load is ignored and leaves the header image unchanged.
                PicassoHelper.loadBitmap(artistDetail.getImgurl() + "@!520", 520, 520, new PicassoHelper.BitmapCallBack() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (!isInitedGlassBg) {
                            zoomView.setImageBitmap(bitmap);
                            blurBackgroundListener.onBlurBackground(bitmap);
                            ImageHelper.setGlassBackground(context, recyclerView, bitmap);
                            isInitedGlassBg = true;
                        }
                    }

                    @Override
                    public void onBitmapFailed() {

                    }
                });
                // Turns the int total into text, showing whatever setTotal last stored.
                tv_album_count.setText(total + "");
            }
        }
    }

    /**
     * Album row showing cover, album name and artist. Its item view is exposed as view so the
     * factory can attach the adapter's click listener.
     */
    private class PullZoomAlbumHolder extends ViewHolder<Album> {

        public View view;

        private ImageView albumCover;
        private TextView albumName;
        private TextView artist;

        public PullZoomAlbumHolder(ViewGroup parent) {
            this(LayoutInflater.from(context).inflate(R.layout.item_pull_zoom_album, parent, false));
        }


        public PullZoomAlbumHolder(View itemView) {
            super(itemView);
            view = itemView;
            albumCover = (ImageView) itemView.findViewById(R.id.album_cover);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            artist = (TextView) itemView.findViewById(R.id.artist);
        }

        @Override
        public void bind(Album item, int position) {
            // A null item leaves the row showing whatever it was last bound with.
            if (item == null) {
                return;
            }
            // Name and artist are trimmed before display and must be non-null, or trim() throws.
            String name = item.getName().trim();
            albumName.setText(name);
            String artistTeam = item.getArtist().trim();
            artist.setText(artistTeam);

            // 加载专辑封面
            if (!StringUtil.isEmpty(item.getSmallimg())) {
                // Loads the small image with a fixed suffix appended, showing the default cover
                // until it arrives.
                PicassoHelper.with().load(item.getSmallimg() + "@!150")
                        .placeholder(R.drawable.album_cover_default)
                        .into(albumCover);
            } else {
                // Cancelling any pending load on this recycled ImageView stops an earlier album's
                // cover from arriving later and replacing the default.
                PicassoHelper.with().cancelRequest(albumCover);
                albumCover.setImageResource(R.drawable.album_cover_default);
            }
        }
    }

    /**
     * Footer row with nothing bound; it only inflates the common footer layout.
     */
    private class PullZoomFooterHolder extends ViewHolder<Object> {
        private ProgressBar more;
        private TextView content;

        public PullZoomFooterHolder(View itemView) {
            super(itemView);
        }

        public PullZoomFooterHolder(ViewGroup parent) {
            this(LayoutInflater.from(context).inflate(R.layout.item_common_footer, parent, false));
        }

        @Override
        public void bind(Object item, int position) {
        }
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * Receives the clicked row view and the Album tagged on it.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, Album mData);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Takes effect in the header the next time it is bound.
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
