/*
 * Feeds a RecyclerView with news rows built from a NewsList: one header row at position 0 shows
 * the first top entry, then one row per list entry, then a loading footer. Rows map to list
 * indices by subtracting headerViewCount, and getItemCount adds the header and footer counts to
 * the list size, so getItemViewType, getItemCount and onBindViewHolder must all agree on this
 * layout. Tapping the header or a row passes that entry's news URL to toWebView. setDataSource
 * swaps the backing NewsList and setFinishMode hides the footer's loading view; neither notifies
 * the RecyclerView, so callers must refresh it themselves.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.NewsList;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.common.CommonLoadingFooterViewHolder;
import com.lannero.music.util.DateUtil;
import com.lannero.music.util.StringUtil;
import com.lannero.music.util.glide.GlideHepler;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = getClass().getSimpleName();
    private Activity activity;
    private NewsList newsList;
    private TypedValue typedValue;
    /**
     * Handed to the web view activity on every tap; this adapter never assigns it, so it is passed
     * as null here.
     */
    private Bitmap magazineBitmap;

      /**
       * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
       * onBindViewHolder; the three values must stay distinct.
       */
      private final int HEADER_VIEW = 0;
    private final int NORMAL_VIEW = 1;
    private final int FOOTER_VIEW = 2;
    
    /**
     * Rows placed before the first list entry, so list index = position - headerViewCount. With 3
     * entries, position 0 is the header, positions 1 to 3 are entries and position 4 is the
     * footer.
     */
    private int headerViewCount = 1;
    private int footerViewCount = 1;

    /**
     * Set to true by setFinishMode and never cleared, so once finished the footer's loading view
     * stays hidden on every later bind.
     */
    private boolean isFinishMode = false;

    /**
     * The NewsList may be null; getItemCount then reports no rows, so nothing is bound.
     */
    public NewsAdapter(Activity activity, NewsList newsList) {
        this.activity = activity;
        this.newsList = newsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout matching the type from getItemViewType; an unknown type yields null.
        switch (viewType) {
            case HEADER_VIEW:
                return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_news_header, parent, false));
            case NORMAL_VIEW:
                View view = LayoutInflater.from(activity).inflate(R.layout.item_news, parent, false);
                typedValue = new TypedValue();
                return new NewsViewHolder(view);
            case FOOTER_VIEW:
                return new CommonLoadingFooterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_common_footer_loading, parent, false));
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits right after the last entry: with 3 entries and one header, position 3 +
        // 1 = 4 is the footer and positions 1 to 3 are normal rows.
        if (position == 0) {
            return HEADER_VIEW;
        } else if (position == newsList.getList().size() + headerViewCount) {
            return FOOTER_VIEW;
        }
        return NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the position, so each case's cast matches the holder that
        // onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
                switch (viewType) {
            case HEADER_VIEW:
                // With no usable first top entry, the header row keeps its views but has no click
                // action, and still takes position 0.
                holder.itemView.setOnClickListener(null);
                if (newsList.getTop() == null) {
                    return;
                }
                if (newsList.getTop().size() == 0) {
                    return;
                }
                // Only the first top entry is shown; any later top entries are ignored.
                if (newsList.getTop().get(0) != null) {
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.tv_top_title.setText(newsList.getTop().get(0).getTitle());

                    PicassoHelper
                            .with()
                            .load(newsList.getTop().get(0).getPic())
                            .placeholder(R.drawable.album_cover_default)
                            .into(headerViewHolder.iv_top_big);

                    // The listener reads the first top entry again at tap time, so it follows
                    // whatever NewsList is current when clicked.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             String url = newsList.getTop().get(0).getNewsUrl();
                        toWebView(newsList.getTop().get(0).getNewsUrl());
                        }
                    });
                }
                break;
            case NORMAL_VIEW:
                // A null entry clears the row's views and click listener, then returns early.
                NewsViewHolder normalViewHolder = (NewsViewHolder) holder;
                // Position 1 reads list entry 0, because the header takes position 0.
                if (newsList.getList().get(position - headerViewCount) == null) {
                    normalViewHolder.tv_title.setText(null);
                    normalViewHolder.tv_from.setText(null);
                    normalViewHolder.tv_date.setText(null);
                    normalViewHolder.iv_thumb.setImageResource(R.drawable.album_cover_default);
                    holder.itemView.setOnClickListener(null);
                    return;
                }

                normalViewHolder.tv_title.setText(newsList.getList().get(position - headerViewCount).getTitle());
                normalViewHolder.tv_from.setText(newsList.getList().get(position - headerViewCount).getSource());
                // newsDate is turned into a String before DateUtil.stampToDate formats it for
                // display.
                normalViewHolder.tv_date.setText(DateUtil.stampToDate(String.valueOf(newsList.getList().get(position - headerViewCount).getNewsDate())));
                // An empty pic skips the load, so iv_thumb shows the default cover.
                if (!StringUtil.isEmpty(newsList.getList().get(position - headerViewCount).getPic())) {
                    // The default cover is passed as both placeholder and error image; the other
                    // arguments go to GlideHepler as given.
                    GlideHepler.showImage(normalViewHolder.iv_thumb, newsList.getList().get(position - headerViewCount).getPic(), 8, R.drawable.album_cover_default, R.drawable.album_cover_default, true);
                } else {
                    normalViewHolder.iv_thumb.setImageResource(R.drawable.album_cover_default);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bound position is captured here, and the list entry is looked up
                        // again only when the row is tapped.
                        toWebView(newsList.getList().get(position - headerViewCount).getNewsUrl());
                    }
                });

                break;
            case FOOTER_VIEW:
                CommonLoadingFooterViewHolder loadingHolder = (CommonLoadingFooterViewHolder) holder;
                // The loading view is visible until setFinishMode is called, then GONE so it takes
                // no space.
                loadingHolder.getLoadingView().setVisibility(isFinishMode? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * Opens the news URL in the magazine web view activity, passing magazineBitmap along with
     * fixed null and true arguments.
     */
    private void toWebView(String newsUrl) {
        UIHelper.startMagazineWebViewActivity(activity, newsUrl, null, magazineBitmap, true);
    }

    @Override
    public int getItemCount() {
        // A null NewsList or null list gives zero rows, so neither the header nor the footer is
        // shown.
        if (newsList == null || newsList.getList() == null) {
            return 0;
        }
        // For example, 10 entries give 12 rows: a header, 10 entries and a footer.
        return newsList.getList().size() + headerViewCount + footerViewCount;
    }

    /**
     * Lets callers convert adapter positions to list indices.
     */
    public int getHeaderViewCount() {
        return headerViewCount;
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_from;
        TextView tv_date;
        ImageView iv_thumb;

        public NewsViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_from = (TextView) itemView.findViewById(R.id.tv_from);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_top_big;
        TextView tv_top_title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            iv_top_big = (ImageView) itemView.findViewById(R.id.iv_top_big);
            tv_top_title = (TextView) itemView.findViewById(R.id.tv_top_title);
        }
    }

    public void setDataSource(NewsList newsList) {
        this.newsList = newsList;
    }

    /**
     * Requires a data source to be set; a null newsList makes this call throw.
     */
    public List<NewsList.News> getList() {
        return newsList.getList();
    }

    public void setFinishMode() {
        this.isFinishMode = true;
    }
}
