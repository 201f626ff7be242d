/*
 * Maps each Visitable to one of five view types by its class, and anything unmatched counts as a
 * title. There are only three holder layouts, so titles, the hot-comments link and the footer all
 * share TextHolder. onBindViewHolder works out the type from the item again and sets or clears the
 * row's click listener on every bind, because recycled holders keep the old listener. Comment and
 * footer clicks reach the host only if the activity implements ItemClickListener or
 * OnRefreshListener; otherwise they do nothing. The header row either opens the album or finishes
 * this screen, depending on isFromScan.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.Visitable;
import com.lannero.music.bean.comment.CategoryTitle;
import com.lannero.music.bean.comment.Comment;
import com.lannero.music.bean.comment.Footer;
import com.lannero.music.bean.comment.HeaderAlbum;
import com.lannero.music.bean.comment.ToAllHot;
import com.lannero.music.ui.UIHelper;

import java.util.List;

/**
 * The album comment list: album header, section titles, comments, the "all hot comments" row
 * (opens HotCommentActivity) and a footer. A tapped comment goes to the host's ItemClickListener
 * (to reply to it); a footer with nothing more to load is tapped to reload through the host's
 * OnRefreshListener. The host activity implements both.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These type codes are used only inside this adapter, to pick holders and bind branches.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_TO_ALL_HOT = 3;
    private static final int TYPE_FOOTER = 4;

    private final Activity activity;
    private final List<Visitable> items;
    private final long albumId;
    private final boolean isFromScan;

    public interface ItemClickListener {
        void onCommentItemClick(Comment comment);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * @param isFromScan the screen was opened from a scanned code, not from the album page, so
     *                   the header opens the album; otherwise it leads back to it
     */
    public CommentAdapter(Activity activity, List<Visitable> items, long albumId, boolean isFromScan) {
        this.activity = activity;
        this.items = items;
        this.albumId = albumId;
        this.isFromScan = isFromScan;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the class checks decides the type; any other item falls through to
        // TYPE_TITLE, and onBindViewHolder then reads it as a CategoryTitle.
        Visitable item = items.get(position);
        if (item instanceof HeaderAlbum) {
            return TYPE_HEADER;
        } else if (item instanceof Comment) {
            return TYPE_COMMENT;
        } else if (item instanceof ToAllHot) {
            return TYPE_TO_ALL_HOT;
        } else if (item instanceof Footer) {
            return TYPE_FOOTER;
        }
        return TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Only header and comment have their own layouts; title, hot-comments link and footer all
        // get TextHolder.
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_comment_album, parent, false));
            case TYPE_COMMENT:
                return new CommentHolder(inflater.inflate(R.layout.item_comment_row, parent, false));
            default:
                return new TextHolder(inflater.inflate(R.layout.item_comment_text, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Visitable item = items.get(position);
        // The type is worked out again from the item, so it matches the holder created for this
        // position.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((HeaderHolder) holder).bind((HeaderAlbum) item);
                break;
            case TYPE_COMMENT:
                final Comment comment = (Comment) item;
                ((CommentHolder) holder).bind(comment);
                // A fresh listener on each bind captures this comment, so a recycled row never
                // replies to an old one.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A host that does not implement ItemClickListener gets no reply action.
                        if (activity instanceof ItemClickListener) {
                            ((ItemClickListener) activity).onCommentItemClick(comment);
                        }
                    }
                });
                break;
            case TYPE_TO_ALL_HOT:
                ((TextHolder) holder).bind("查看全部热门评论 >", false, false);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the album id given to the constructor, not one taken from the list
                        // items.
                        UIHelper.startHotCommentActivity(activity, albumId);
                    }
                });
                break;
            case TYPE_FOOTER:
                // While more comments are expected, the footer shows the spinner and the loading
                // text, and taps are cleared (null listener).
                final boolean hasMore = ((Footer) item).isHasMore();
                // No comment row before the footer: nothing has been posted yet.
                boolean empty = position == 0 || !(items.get(position - 1) instanceof Comment);
                ((TextHolder) holder).bind(hasMore ? "加载中..." : empty ? "暂无评论，点击刷新" : "没有更多了", hasMore, false);
                // Example: [Header, Title, Footer(no more)] gives the empty-list text because a
                // Title sits before the footer, while [..., Comment, Footer(no more)] gives the
                // end-of-list text; either way a tap asks the host to refresh.
                holder.itemView.setOnClickListener(hasMore ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof OnRefreshListener) {
                            ((OnRefreshListener) activity).onRefresh();
                        }
                    }
                });
                break;
            default:
                ((TextHolder) holder).bind(((CategoryTitle) item).getTitle(), false, true);
                // Titles take no taps; this also clears a listener left on a recycled TextHolder.
                holder.itemView.setOnClickListener(null);
                break;
        }
    }

    /**
     * Not static, because a header tap needs the adapter's activity and isFromScan.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        private final TextView artists;

        HeaderHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_comment_album_cover);
            name = (TextView) itemView.findViewById(R.id.tv_comment_album_name);
            artists = (TextView) itemView.findViewById(R.id.tv_comment_album_artists);
        }

        void bind(final HeaderAlbum header) {
            name.setText(header.getName());
            artists.setText(header.getArtists());
            // With no image the default cover is set directly; otherwise the URL, with a fixed
            // suffix added, is loaded over the placeholder, so a recycled row never shows the
            // previous cover.
            if (!TextUtils.isEmpty(header.getImg())) {
                PicassoHelper.with().load(header.getImg() + "@!150").placeholder(R.drawable.album_cover_default).into(cover);
            } else {
                cover.setImageResource(R.drawable.album_cover_default);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album comes from the header item's own albumId; when the screen was not
                    // opened from a scan, it is simply closed.
                    if (isFromScan) {
                        UIHelper.startAlbumDetailActivity(activity, header.getAlbumId());
                    } else {
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * One comment: avatar, name, time and text (a reply names the comment's author it answers).
     * MVCommentAdapter shows its comments with it too.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        private final ImageView avatar;
        private final TextView name;
        private final TextView time;
        private final TextView content;

        CommentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_comment_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_comment_name);
            time = (TextView) itemView.findViewById(R.id.tv_comment_time);
            content = (TextView) itemView.findViewById(R.id.tv_comment_content);
        }

        void bind(Comment comment) {
            name.setText(comment.getCustomerName());
            time.setText(comment.getCreateTime());
            // Example: reply name "A" and content "hi" give "回复 A：hi"; with an empty reply name
            // only "hi" is shown.
            content.setText(TextUtils.isEmpty(comment.getReplyName()) ? comment.getContent()
                    : "回复 " + comment.getReplyName() + "：" + comment.getContent());
            // A missing avatar URL shows the default avatar at once, so a recycled row never keeps
            // another user's picture.
            if (!TextUtils.isEmpty(comment.getHeadimgurl())) {
                PicassoHelper.with().load(comment.getHeadimgurl()).placeholder(R.drawable.my_avator).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.my_avator);
            }
        }
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final View progress;

        TextHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_comment_text);
            progress = itemView.findViewById(R.id.pb_comment_loading);
        }

        void bind(String value, boolean loading, boolean isTitle) {
            text.setText(value);
            // Titles are 15sp, left-aligned and vertically centred; every other text row is 13sp
            // and centred.
            text.setTextSize(isTitle ? 15 : 13);
            text.setGravity(isTitle ? android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL : android.view.Gravity.CENTER);
            // The spinner shows only for the footer while more comments are loading.
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
