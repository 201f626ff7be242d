/*
 * Turns a list of Menu rows into the RecyclerView for the home page, plus one extra spacer row at
 * the end whose height comes from the height_playing_bar dimension. getItemViewType picks each
 * row's view type in one of two ways: from the legacy menu type when isnew is false, or from the
 * pattern string when it is true. onCreateViewHolder maps that type to a holder, and
 * onBindViewHolder fills only banner, titled-category and untitled-category holders. Banner and
 * slider taps go through onSliderEvent or a similar switch on the slide type, which opens a
 * screen, starts playback or launches a mini program. The menus and both maps are held by
 * reference and rewritten in place by setDataSource, which raises no change notification itself.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.bumptech.glide.Glide;
import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.Menu;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.online.SliderContent;
import com.lannero.music.bean.online.recommend.Subject;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.glide.GlideImageLoader;
import com.lannero.music.util.itemdecoration.GridHoriziontalDecoration;
import com.lannero.music.widget.slideview.BaseSliderView;
import com.lannero.music.widget.slideview.InfiniteIndicatorLayout;
import com.lannero.music.widget.slideview.TextSliderView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChosenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Slide type strings. setSwiperContent, CarouselAdapter and onSliderEvent compare a slide's
     * type against these; the comparisons are case-sensitive.
     */
    private static final String SWIPER_TYPE_ALBUM = "album";
    private static final String SWIPER_TYPE_MUSICLIST = "musiclist";
    private static final String SWIPER_TYPE_URL = "url";
    /**
     * Legacy view types 0 to 6. getItemViewType uses them only for menus whose isnew flag is
     * false.
     */
    private static final int HEADER_VIEW = 0;
    private static final int LINE_TITLE_ALBUM_VIEW = 1;
    private static final int SUBJECT_VIEW = 2;
    private static final int ONE_ALBUM_VIEW = 3;
    private static final int MORE_ALBUM_VIEW = 4;
    private static final int LINK_VIEW = 5;
    private static final int FOOTER_VIEW = 6;
    /**
     * Catch-all type. onCreateViewHolder gives it a bare View and onBindViewHolder skips it, so
     * the row shows nothing.
     */
    private static final int PLACE_HOLDER_VIEW = 999;
    /**
     * Matched against getMenutype() in the legacy branch. MENU_TYPE_PLACE_HOLDER has no case of
     * its own, so such menus take the default branch and get PLACE_HOLDER_VIEW.
     */
    public static final String MENU_TYPE_ALBUM_HEAD = "album_head";
    public static final String MENU_TYPE_ALBUM = "album";
    public static final String MENU_TYPE_ALBUM_ONE = "album_one";
    public static final String MENU_TYPE_ALBUM_MORE = "album_more";
    public static final String MENU_TYPE_ALBUM_WEEK = "album_week";
    public static final String MENU_TYPE_ALBUM_NEW = "album_new";
    public static final String MENU_TYPE_MUSICLIST = "musiclist";
    public static final String MENU_TYPE_PLACE_HOLDER = "place_holder";

    /**
     * Matched, case-sensitively, against getPattern() for menus whose isnew flag is true.
     */
    public static final String PATTERN_BANNER = "Banner";
    public static final String PATTERN_H1X1 = "H1X1";
    public static final String PATTERN_H2X1 = "H2X1";
    public static final String PATTERN_H2X2 = "H2X2";
    public static final String PATTERN_H3X1 = "H3X1";
    public static final String PATTERN_H3X2 = "H3X2";
    public static final String PATTERN_RC = "RC";
    public static final String PATTERN_URL = "URL";
    public static final String PATTERN_V1 = "V1";
    public static final String PATTERN_V2 = "V2";
    public static final String PATTERN_L1 = "L1";
    public static final String PATTERN_L2 = "L2";
    public static final String PATTERN_GOODS = "Goods";
    public static final String PATTERN_P3X1 = "P3X1";
    public static final String PATTERN_MP = "MP";

    /**
     * These values serve twice: as outer view types, and as the item type handed to
     * AlbumCategoryAdapter. Because they lie from 10 to 24, they never collide with the legacy
     * types 0 to 6 or with 999.
     */
    public static final int TYPE_BANNER = 10;
    public static final int TYPE_H1X1 = 11;
    public static final int TYPE_H2X1 = 12;
    public static final int TYPE_H2X2 = 13;
    public static final int TYPE_H3X1 = 14;
    public static final int TYPE_H3X2 = 15;
    public static final int TYPE_RC = 16;
    public static final int TYPE_URL = 17;
    public static final int TYPE_V1 = 18;
    public static final int TYPE_V2 = 19;
    public static final int TYPE_L1 = 20;
    public static final int TYPE_L2 = 21;
    public static final int TYPE_GOODS = 22;
    public static final int TYPE_P3X1 = 23;
    public static final int TYPE_MP = 24;


    private boolean isSwiperLoaded;
    private Activity context;
    private List<Menu> menus;
    private String URL_HOMEPAGE = "https://wap.koudaitong.com/v2/showcase/homepage?alias=YOUR_SHOP_ALIAS";
    private Map<Long, AlbumDetail> detailMap;
    private Map<Long, Subject> subjectMap;
    private boolean isConnected;
    /**
     * Read in setBanner, to mark ad slides completed, and at click time in the banner click
     * listener, which ignores taps on slides whose isSuccess is true.
     */
    private boolean channelADPublished = false;
    private static final int MESSAGE_WHAT_UPDATE_WM_AD = 1000;
    /**
     * 10 × 60 × 1000 = 600000 ms, so the refresh fires every ten minutes.
     */
    private static final int UPDATE_WM_AD_DELAYED = 10 * 60 * 1000;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * handleMessage runs there. Each delivery rebinds position 0 and then queues the next
     * delivery, so once started the cycle repeats.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_UPDATE_WM_AD) {
                Log.i("ChosenAdapter", "got message");
                // Position 0 is the first menu row. Rebinding it runs setBanner again when that
                // row holds a HeaderViewHolder.
                notifyItemChanged(0);
                autoUpdateWMAd();
            }
        }
    };

    public void setChannelADPublished(boolean channelADPublished) {
        this.channelADPublished = channelADPublished;
    }

    /**
     * Only stores the flag; no shown method reads it.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Keeps the given list and maps themselves, not copies. setDataSource later clears and refills
     * these same objects, so the caller sees every change.
     */
    public ChosenAdapter(Activity context, List<Menu> menus, Map<Long, AlbumDetail> detailMap,
                         Map<Long, Subject> subjectMap) {
        this.context = context;
        this.menus = menus;
        this.detailMap = detailMap;
        this.subjectMap = subjectMap;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount reports one more than menus.size(), and that extra last position is the
        // footer spacer. With an empty list, position 0 is the footer.
        if (position == menus.size()) {
            return FOOTER_VIEW;
        }
        // Legacy branch. It switches on getMenutype(), and any type not listed falls to
        // PLACE_HOLDER_VIEW.
        if (!menus.get(position).isIsnew()) {
            switch (menus.get(position).getMenutype()) {
                case MENU_TYPE_ALBUM_HEAD:
                    return HEADER_VIEW;
                case MENU_TYPE_MUSICLIST:
                    return SUBJECT_VIEW;
                case MENU_TYPE_ALBUM:
                    return LINK_VIEW;
                case MENU_TYPE_ALBUM_ONE:
                    return ONE_ALBUM_VIEW;
                case MENU_TYPE_ALBUM_MORE:
                    return MORE_ALBUM_VIEW;
                case MENU_TYPE_ALBUM_NEW:
                // New-album and weekly-album menus share the same line-title layout.
                case MENU_TYPE_ALBUM_WEEK:
                    return LINE_TITLE_ALBUM_VIEW;
                default:
                    return PLACE_HOLDER_VIEW;
            }
        } else {
            // A null or empty pattern must stop here, because a switch on a null String throws
            // NullPointerException.
            if (TextUtils.isEmpty(menus.get(position).getPattern())) {
                return PLACE_HOLDER_VIEW;
            }
            // Example: a menu with isnew true and pattern "H2X2" returns TYPE_H2X2 (13).
            // onCreateViewHolder then builds a CategoryViewHolder with span 2, and setAdapter lays
            // out a two-row horizontal grid.
            switch (menus.get(position).getPattern()) {
                case PATTERN_BANNER:
                    return TYPE_BANNER;
                case PATTERN_H1X1:
                    return TYPE_H1X1;
                case PATTERN_H2X1:
                    return TYPE_H2X1;
                case PATTERN_H2X2:
                    return TYPE_H2X2;
                case PATTERN_H3X1:
                    return TYPE_H3X1;
                case PATTERN_H3X2:
                    return TYPE_H3X2;
                case PATTERN_RC:
                    return TYPE_RC;
                case PATTERN_URL:
                    return TYPE_URL;
                case PATTERN_V1:
                    return TYPE_V1;
                case PATTERN_V2:
                    return TYPE_V2;
                case PATTERN_L1:
                    return TYPE_L1;
                case PATTERN_L2:
                    return TYPE_L2;
                case PATTERN_GOODS:
                    return TYPE_GOODS;
                case PATTERN_P3X1:
                    return TYPE_P3X1;
                case PATTERN_MP:
                    return TYPE_MP;
            }
        }
        // Reached when the pattern matches no case, for example "h1x1" in lower case.
        return PLACE_HOLDER_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // A zero-content View in a FooterHolder. onBindViewHolder returns early for this type,
            // so nothing is ever bound to it.
            case PLACE_HOLDER_VIEW:
                View placeholderView = new View(context);
                holder = new FooterHolder(placeholderView);
                break;
            case HEADER_VIEW:
                holder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider_header_new, parent, false));
                break;
            case LINE_TITLE_ALBUM_VIEW:
                holder = new LineTitleAlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider_type_album, parent, false));
                break;
            case SUBJECT_VIEW:
                holder = new SubjectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider_type_subject, parent, false));
                break;
            case ONE_ALBUM_VIEW:
                holder = new OneAlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider_type_one, parent, false));
                break;
            case MORE_ALBUM_VIEW:
                holder = new MoreAlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider_type_album_more, parent, false));
                break;
            case LINK_VIEW:
                holder = new LinkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider_type_link, parent, false));
                break;
            case FOOTER_VIEW:
                View view = new View(context);
                // Width 0 with a fixed height. The footer only adds vertical space below the last
                // menu row.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, context.getResources().getDimensionPixelOffset(R.dimen.height_playing_bar));
                view.setLayoutParams(lp);
                holder = new FooterHolder(view);
                break;
            // The span given here only sizes the GridHoriziontalDecoration. setAdapter picks the
            // inner grid's row count separately from the pattern. H3X1, for example, gets a
            // decoration span of 3 but a one-row grid.
            case TYPE_V1:
            case TYPE_RC:
            case TYPE_GOODS:
                holder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_category, parent, false), 1);
                break;
            case TYPE_V2:
            case TYPE_H2X1:
            case TYPE_H2X2:
                holder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_category, parent, false), 2);
                break;
            case TYPE_H1X1:
            case TYPE_L1:
            case TYPE_L2:
            case TYPE_MP:
            case TYPE_P3X1:
                holder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_category, parent, false), 1);
                break;
            case TYPE_H3X1:
            case TYPE_H3X2:
                holder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_category, parent, false), 3);
                break;
            // The Banner pattern reuses the legacy header layout and holder, so setBanner handles
            // both kinds of banner row.
            case TYPE_BANNER:
                holder = new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_slider_header_new, parent, false));
                break;
            case TYPE_URL:
                // The URL pattern uses the untitled layout, with no name or "more" link.
                holder = new NoTitleCategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_category_notitle, parent, false), 1);
                break;
            default:
                //空白
                View placerHodler = new View(context);
                holder = new FooterHolder(placerHodler);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With no menus, the only row is the footer, so there is nothing to bind.
        if (menus.size() <= 0) return;
        // The footer and placeholder holders have no child views to fill. getItemViewType is
        // evaluated again for each check.
        if (getItemViewType(position) == FOOTER_VIEW) return;
        if (getItemViewType(position) == PLACE_HOLDER_VIEW) return;
        Menu menu = menus.get(position);
        // A null slider list becomes an empty one, so setBanner, canShow and the nested adapters
        // can loop without null checks.
        List<SliderContent> sliders = menu.getSliderContent();
        if (sliders == null) {
            sliders = new ArrayList<>();
        }
        // The holder's class decides the binding. Subject, one-album, more-album, line-title and
        // link holders match no branch, so they keep their layout defaults.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).setBanner(sliders);
        } else if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder rollholder = (CategoryViewHolder) holder;
            rollholder.mNameTV.setText(menu.getMenuname());
            rollholder.mMoreTV.setVisibility(menu.isHasmore() ? View.VISIBLE : View.GONE);
            // The lambda captures this bind's menu. A recycled holder has its listener replaced on
            // each bind, so it never opens a stale menu.
            rollholder.mMoreTV.setOnClickListener(v -> UIHelper.startCategoryAlbumListActivity(context, menu));
            // The pattern cannot be null or empty here, because those menus were already sent to
            // PLACE_HOLDER_VIEW, and setAdapter switches on it.
            rollholder.setAdapter(sliders, menu.getPattern());
        } else if (holder instanceof NoTitleCategoryViewHolder) {
            ((NoTitleCategoryViewHolder) holder).setAdapter(sliders);
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer that getItemViewType returns at position menus.size().
        return menus.size() + 1;
    }

    /**
     * Adds one TextSliderView per slider to the indicator. Existing slides are not removed, so
     * calling this twice shows each slide twice.
     */
    public void setSwiperContent(List<SliderContent> sliders, InfiniteIndicatorLayout indicator) {
        for (SliderContent slider : sliders) {
            final TextSliderView textSliderView = new TextSliderView(context);
            textSliderView
                    .image(slider.getImgUrl())
                    .showImageResForEmpty(R.drawable.album_cover_whole_default)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The bundle is filled after the listener is attached, but it is read
                            // only when the slide is tapped, so every key is present by then.
                            String type = slider.getBundle().getString("type");
                            if (type.equals(SWIPER_TYPE_ALBUM)) {
                                UIHelper.startAlbumDetailActivity(context, slider.getBundle().getLong("albumId"));
                            } else if (type.equals(SWIPER_TYPE_MUSICLIST)) {
                                UIHelper.startAlbumDetailActivity(context, slider.getBundle().getLong("albumId"), true);
                            } else {
                                PicassoHelper.loadBitmap(slider.getBundle().getString("imageUrl"), 90, 90, new PicassoHelper.BitmapCallBack() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {

                                        UIHelper.startMagazineWebViewActivity(context, slider.getBundle().getString("url"), slider.getBundle().getString("title"), bitmap, true);
                                    }

                                    @Override
                                    public void onBitmapFailed() {
                                        UIHelper.startMagazineWebViewActivity(context, slider.getBundle().getString("url"), slider.getBundle().getString("title"), null, true);
                                    }
                                });
                            }
                        }
                    });
            // These bundle keys are the only link between a slide and its click handler, which
            // reads them back by the same names.
            textSliderView.getBundle().putLong("albumId", slider.getContentId());
            textSliderView.getBundle().putString("type", slider.getType());
            textSliderView.getBundle().putString("url", slider.getLinkUrl());
            textSliderView.getBundle().putString("title", slider.getContentTitle());
            textSliderView.getBundle().putString("imageUrl", slider.getImgUrl());
            indicator.addSlider(textSliderView);
        }
    }

    /**
     * Each held collection is cleared and then filled from the argument. The arguments must
     * therefore be different objects from the held ones, or clear() would empty them before the
     * copy. Callers must refresh the adapter afterwards, since nothing here notifies it.
     */
    public void setDataSource(List<Menu> menus, Map<Long, Subject> getSubject, Map<Long, AlbumDetail> albumDetailnew) {
        this.menus.clear();
        this.menus.addAll(menus);
        this.detailMap.clear();
        this.detailMap.putAll(albumDetailnew);
        this.subjectMap.clear();
        this.subjectMap.putAll(getSubject);
    }

    /**
     * A titled section with a "more" link and a nested horizontal grid whose layout depends on the
     * menu pattern.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTV, mMoreTV;
        RecyclerView mRecyclerView;

        public CategoryViewHolder(View itemView, int spanCount) {
            super(itemView);
            mNameTV = itemView.findViewById(R.id.tv_album_category_name);
            mMoreTV = itemView.findViewById(R.id.tv_more);
            mRecyclerView = itemView.findViewById(R.id.rv_album);
            // The decoration is added once, in the constructor, so a recycled holder keeps exactly
            // one decoration however often setAdapter runs.
            mRecyclerView.addItemDecoration(new GridHoriziontalDecoration(spanCount,
                    itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_horizontal),
                    itemView.getContext().getResources().getDimensionPixelSize(R.dimen.recycler_view_divider)));
        }

        /**
         * Every bind installs a fresh GridLayoutManager and AlbumCategoryAdapter, so a recycled
         * holder never keeps the layout of the pattern it showed before.
         */
        public void setAdapter(List<SliderContent> sliderContents, String pattern) {
            // Disables nested scrolling on the inner list so it does not take part in the outer
            // list's nested scrolling.
            mRecyclerView.setNestedScrollingEnabled(false);
            switch (pattern) {
                case PATTERN_H1X1:
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_H1X1));
                    break;
                case PATTERN_H2X1:
                // H2X1 and H3X1 both render as one row of TYPE_H2X1 items. They differ only in the
                // decoration span chosen in onCreateViewHolder.
                case PATTERN_H3X1:
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_H2X1));
                    break;
                case PATTERN_H2X2:
                case PATTERN_H3X2:
                    // A horizontal grid with 2 rows fills column by column: items 0 and 1 form the
                    // first column, items 2 and 3 the second.
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 2, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_H2X1));
                    break;
                // MP has no item type of its own and is shown exactly like RC.
                case PATTERN_MP:
                case PATTERN_RC:
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_RC));
                    break;
                case PATTERN_P3X1:

                    // Three rows. Items 0 to 2 fill the first column.
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 3, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_P3X1));
                    break;
                case PATTERN_L1:
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_L1));
                    break;
                case PATTERN_L2:
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_L2));
                    break;
                case PATTERN_V1:
                    // V1 shows groups of up to three contents, one group per cell of a single-row
                    // horizontal list.
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    // group the contents in threes, one group per item
                    List<SliderContent> albumGroups = new ArrayList<>();
                    if (sliderContents != null && sliderContents.size() != 0) {
                        // This is a ceiling division. For 7 contents, 7 % 3 = 1, so count = 7 / 3
                        // + 1 = 3 groups. For 6 contents, count = 2.
                        int count = sliderContents.size() % 3 == 0 ? sliderContents.size() / 3 : sliderContents.size() / 3 + 1;
                        for (int i = 0; i < count; i++) {
                            List<SliderContent> contents1 = new ArrayList<>();
                            // k runs from i × 3 to i × 3 + 2. For the third group of 7 contents,
                            // it tries 6, 7 and 8, and only 6 passes the bound check below, so the
                            // last group holds a single content.
                            for (int k = i * 3; k <= (i + 1) * 3 - 1; k++) {
                                if (k <= sliderContents.size() - 1) {
                                    SliderContent content = sliderContents.get(k);
                                    contents1.add(content);
                                }
                            }
                            // A wrapper SliderContent that carries only the sub-list.
                            // AlbumCategoryAdapter receives these wrappers instead of the original
                            // contents.
                            SliderContent content = new SliderContent();
                            content.setSliderContents(contents1);
                            albumGroups.add(content);
                        }
                    }
                    // A null or empty input leaves albumGroups empty, so the nested list shows no
                    // items.
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(albumGroups, TYPE_V1));
                    break;
                case PATTERN_V2:
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_V2));
                    break;
                case PATTERN_GOODS:
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_GOODS));
                    break;
                default:
                    // Any other pattern gets the single-row H1X1 layout.
                    mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_H1X1));
                    break;
            }
        }
    }

    /**
     * Same nested grid as CategoryViewHolder but without title or "more" views. Its decoration is
     * built with an extra false argument.
     */
    public static class NoTitleCategoryViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;

        public NoTitleCategoryViewHolder(View itemView, int spanCount) {
            super(itemView);
            mRecyclerView = itemView.findViewById(R.id.rv_album);
            mRecyclerView.addItemDecoration(new GridHoriziontalDecoration(spanCount,
                    itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_horizontal),
                    itemView.getContext().getResources().getDimensionPixelSize(R.dimen.recycler_view_divider),
                    false));
        }

        /**
         * Always a single row of TYPE_URL items, whatever the slide contents.
         */
        public void setAdapter(List<SliderContent> sliderContents) {
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
            mRecyclerView.setAdapter(new AlbumCategoryAdapter(sliderContents, TYPE_URL));
        }
    }

    /**
     * Non-static, so its listeners can read the adapter's context and channelADPublished at the
     * moment of a tap.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View mConnectDevicesView, mMusicListView, mShopMallView, mRadioStationView, mMusicCategoryView;
        private Point down = null;
        private Point up = null;
        Banner banner;

        HeaderViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            mConnectDevicesView = itemView.findViewById(R.id.view_connect_devices);
            // Forced visible in code, whatever visibility the layout sets.
            mConnectDevicesView.setVisibility(View.VISIBLE);
            mMusicListView = itemView.findViewById(R.id.view_music_list);
            mShopMallView = itemView.findViewById(R.id.view_shap_mall);
            mShopMallView.setVisibility(View.VISIBLE);
            mRadioStationView = itemView.findViewById(R.id.view_radio_station);
            mMusicCategoryView = itemView.findViewById(R.id.view_music_category);
            initBanner();
            initListener();
        }

        private void initBanner() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) itemView.getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int dimen = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.margin_horizontal);
            // Height is 0.48 of the screen width minus both side margins. Example: width 1080 px
            // and margin 48 px give (1080 − 96) × 0.48 = 472.32, stored as 472.
            params.height = (int) ((dm.widthPixels - dimen*2) * 0.48);
            banner.setImageLoader(new GlideImageLoader());
            // The slide is looked up by page position in the banner's image list. A bad index or a
            // failed cast is swallowed, so the tap does nothing.
            banner.setOnBannerListener(position -> {

                try {
                    SliderContent slide = (SliderContent)banner.getImages().get(position);
                    // After the cast, this test is false only when the list element is null.
                    if(slide instanceof SliderContent) {
                        //投放广告，拦截点击。
                        if (channelADPublished && slide.isSuccess) {
                            return;
                        }
                        onSliderEvent(context, slide);
                    }
                }catch (Exception e){

                }
            });
            // Forwards the current page's slide to onSliderEvent on touch. Unlike the click
            // listener, this path has no channel-ad check.
            banner.setOnBannerTounchListener((View view, MotionEvent event, int current) -> {
                SliderContent advert = null;
                try {
                    advert = (SliderContent) banner.getImages().get(current);
                    if (advert instanceof SliderContent) {
                        onSliderEvent(context, advert);
                    }
                }catch (Exception e){

                }
            });
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    SliderContent bannerInfo = null;
                    try {
                        // The selected slide is read only into this local variable. A failed
                        // lookup is logged and otherwise ignored.
                        bannerInfo = (SliderContent) banner.getImages().get(position);
                    }catch (Exception e){
                        Log.e("ChosenAdapter", "旺脉信息数据异常");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }

        private void initListener() {
            // Each shortcut view opens its own screen. None of them depend on the bound menu, so
            // binding a new menu leaves them unchanged.
            mConnectDevicesView.setOnClickListener(v -> UIHelper.startDeviceActivity(context, 1));

            mMusicListView.setOnClickListener(v -> UIHelper.startSubjectListActivity(context));

            mShopMallView.setOnClickListener(v -> {
                //启动【商城】小程序支持
                if (WxApiHelper.isWeChatSupport() < 0) {
                    return;
                }
                WxApiHelper.launchMiniProgram("YOUR_MINI_PROGRAM_ID", "pages/home/dashboard/index");
            });

            mRadioStationView.setOnClickListener(v -> UIHelper.startPlayerActivity(context, "jumpFromFm"));

            mMusicCategoryView.setOnClickListener(v -> UIHelper.startChannelActivity(context));
        }

        /**
         * Every slide leaves this loop with isSuccess false. When a channel ad is published, ad
         * slides with an activity code are also marked completed, so showBanner can show them.
         */
        public void setBanner(List<SliderContent> sliders) {
            for (SliderContent slide : sliders) {
                if (channelADPublished && slide.isADPublished() && !TextUtils.isEmpty(slide.getADActivityCode())) {
                    slide.isCompleted = true;
                    // the ad content type must be present here
                    slide.getAdContentType().hashCode();
                    slide.isSuccess = false;
                } else {
                    slide.isSuccess = false;
                }
            }
            // Slides not marked completed in this loop keep whatever isCompleted value they
            // already had, and canShow checks that value.
            showBanner(sliders);
        }

        /**
         * True only when every slide is completed. An empty list passes, so showBanner then sets
         * no images and still starts the banner.
         */
        private boolean canShow(List<SliderContent> sliders) {
            for (SliderContent slider : sliders) {
                if (!slider.isCompleted)
                    return false;
            }
            return true;
        }

        private void showBanner(List<SliderContent> sliders) {
            // If any slide is incomplete, the banner keeps its previous images and is not
            // restarted.
            if (!canShow(sliders))
                return;
            banner.setImages(sliders);
            banner.start();
        }
    }

    /**
     * A bare holder shared by the footer, the placeholder and the unknown-type fallback. It holds
     * no views of its own.
     */
    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only looks up its child views. onBindViewHolder never fills this holder, so the layout shows
     * its defaults.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder {
        TextView tv_enter_play_list;
        TextView tv_title;
        ImageView iv_background;
        RecyclerView rv_album;

        SubjectViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_enter_play_list = itemView.findViewById(R.id.tv_enter_play_list);
            rv_album = itemView.findViewById(R.id.rv_album);
            rv_album.setNestedScrollingEnabled(false);
            iv_background = itemView.findViewById(R.id.iv_background);
        }
    }

    class MoreAlbumViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        View ll_title;
        RecyclerView rv_album;

        MoreAlbumViewHolder(View itemView) {
            super(itemView);
            rv_album = itemView.findViewById(R.id.rv_album);
            rv_album.setNestedScrollingEnabled(false);
            tv_title = itemView.findViewById(R.id.tv_title);
            ll_title = itemView.findViewById(R.id.ll_title);
        }
    }

    class OneAlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_small;
        TextView tv_album_name;
        TextView tv_artist_name;
        ImageView iv_back;

        OneAlbumViewHolder(View itemView) {
            super(itemView);
            iv_album_small = itemView.findViewById(R.id.iv_album_small);
            tv_album_name = itemView.findViewById(R.id.tv_album_name);
            tv_artist_name = itemView.findViewById(R.id.tv_artist_name);
            iv_back = itemView.findViewById(R.id.iv_back);
        }
    }


    class LineTitleAlbumViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        RecyclerView rv_album;

        LineTitleAlbumViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            rv_album = itemView.findViewById(R.id.rv_album);
            rv_album.setNestedScrollingEnabled(false);
        }
    }

    class LinkViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;

        LinkViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
        }
    }

    /**
     * Removing any pending message before queuing a new one leaves at most one refresh waiting, so
     * repeated calls do not stack timers.
     */
    private synchronized void autoUpdateWMAd() {
        Log.i("ChosenAdapter", "send message");
        mHandler.removeMessages(MESSAGE_WHAT_UPDATE_WM_AD);
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_WM_AD, UPDATE_WM_AD_DELAYED);
    }

    /**
     * Static nested class, so `context` and `itemList` here are the LoopingPagerAdapter fields,
     * not the outer adapter's.
     */
    @Deprecated
    static class CarouselAdapter extends LoopingPagerAdapter<SliderContent> {

        public CarouselAdapter(Context context, List<SliderContent> itemList, boolean isInfinite) {
            super(context, itemList, isInfinite);
        }

        @Override
        protected View inflateView(int viewType, ViewGroup container, int listPosition) {
            // Inflated with a null parent, so the item root's layout parameters are not taken from
            // the pager.
            return LayoutInflater.from(context).inflate(R.layout.item_banner, null);
        }

        @Override
        protected void bindView(View convertView, int listPosition, int viewType) {
            ImageView imageView = convertView.findViewById(R.id.iv_banner);
            final SliderContent data = itemList.get(listPosition);
            if (TextUtils.isEmpty(data.getSourceType())) {    //做一下兼容，如果banner接口没有sourceType，默认为img
                Glide.with(convertView.getContext())
                        .load(data.getImgUrl())
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.album_cover_default)
                        .error(R.drawable.album_cover_default)
                        .into(imageView);
            } else if (data.getSourceType().equals("img")) {
                Glide.with(convertView.getContext())
                        .load(data.getImgUrl())
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.album_cover_default)
                        .error(R.drawable.album_cover_default)
                        .into(imageView);
            } else if (data.getSourceType().equals("gif")) {
                // GIF items load from getGifUrl rather than getImgUrl. Any other source type loads
                // no image into the recycled view.
                Glide.with(convertView.getContext())
                        .asGif()
                        .load(data.getGifUrl())
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.album_cover_default)
                        .error(R.drawable.album_cover_default)
                        .into(imageView);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Album and musiclist open the detail screen, the second with the extra true
                    // flag. The url type first loads a 90 × 90 thumbnail. Other types do nothing
                    // on tap.
                    switch (data.getType()) {
                        case SWIPER_TYPE_ALBUM:
                            UIHelper.startAlbumDetailActivity(context, data.getContentId());
                            break;
                        case SWIPER_TYPE_MUSICLIST:
                            UIHelper.startAlbumDetailActivity(context, data.getContentId(), true);
                            break;
                        case SWIPER_TYPE_URL:
                            PicassoHelper.loadBitmap(data.getImgUrl(), 90, 90, new PicassoHelper.BitmapCallBack() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    UIHelper.startMagazineWebViewActivity(context, data.getLinkUrl(), data.getContentTitle(), bitmap, true);
                                }

                                @Override
                                public void onBitmapFailed() {
                                    UIHelper.startMagazineWebViewActivity(context, data.getLinkUrl(), data.getContentTitle(), null, true);
                                }
                            });
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shared action for a tapped slide, chosen by its type string. Types that match no case do
     * nothing.
     */
    public static void onSliderEvent(Context context, SliderContent slider) {
        switch (slider.getType()) {
            case SWIPER_TYPE_ALBUM:
                UIHelper.startAlbumDetailActivity(context, slider.getContentId());
                break;
            case SWIPER_TYPE_MUSICLIST:
                UIHelper.startAlbumDetailActivity(context, slider.getContentId(), true);
                break;
            // "url" and "safari" both open the web view with no thumbnail, unlike the url path in
            // setSwiperContent.
            case "url":
            case "safari":
                UIHelper.startMagazineWebViewActivity(context, slider.getLinkUrl(), slider.getContentTitle(), null, true);
                break;
            case "charge":
                // Recharge needs a login. Without one, the login broadcast is sent instead of
                // opening the screen.
                if (Status.hasLogined()) {
                    UIHelper.startWalletRechargeActivity(context, -1.0F);
                } else {
                    BroadcastHelper.sendBroadcast("com.lannero.music.receiver.login");
                }
                break;
            case "vipPay":
                if (Status.hasLogined()) {
                    UIHelper.startVipWebViewActivity(context, true);
                } else {
                    BroadcastHelper.sendBroadcast("com.lannero.music.receiver.login");
                }
                break;
            case "goods":
                if (WxApiHelper.isWeChatSupport() < 0) {
                    return;
                }
                Uri uri = Uri.parse(slider.getLinkUrl());
                WxApiHelper.launchMiniProgram(uri.getHost(), uri.getEncodedQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getEncodedQuery());
                break;
            case "track":
                // The request tag is "getmusicdetail" followed by the content id. Failure shows a
                // toast; success starts playback of that one track.
                OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(slider.getContentId())), "getmusicdetail" + slider.getContentId(), new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                    }

                    @Override
                    public void onResponse(Call call, MusicDetail response) {
                        // The static MusicService fields are written before the playlist is
                        // replaced. typeid and detailaurl both receive the album id.
                        MusicService.type = "single";
                        MusicService.typeid = String.valueOf(response.getAlbumid());
                        MusicService.detailaurl = String.valueOf(response.getAlbumid());
                        MusicService.musicid = String.valueOf(response.getId());
                        List<AbstractMusic> musics = new ArrayList<>();
                        musics.add(new RMusic(response));
                        // The playlist is replaced with a single RMusic built from the response,
                        // and then the play service is started.
                        OnlinePlayer.getInstance().setPlaylist(musics);
                        OnlinePlayer.getInstance().startPlayService();
                    }
                });
                break;
            case "mv":
            case "video":
                // Ongoing playback is stopped before the video screen opens.
                if (OnlinePlayer.getInstance().isPlaying()) {
                    OnlinePlayer.getInstance().stopService();
                }
                UIHelper.startMVActivity(context, slider.getContentId(), slider.getTitle(), slider.getSubTitle());
                break;
            case "broadcast":
                UIHelper.startPlayerActivity(context, "jumpFromFm");
                break;
        }
    }

}
