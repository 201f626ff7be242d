/*
 * Binds a list of Comment objects to RecyclerView rows by reusing CommentAdapter's CommentHolder
 * and the item_comment_row layout, so each row is drawn through CommentHolder.bind.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannero.music.R;
import com.lannero.music.bean.comment.Comment;

import java.util.List;

/**
 * Comments under an MV: a plain list of comment rows, drawn like the album comments.
 */
public class MVCommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {
    private final Context context;
    private final List<Comment> comments;

    public MVCommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentAdapter.CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the RecyclerView's layout
        // params but leaves attaching it to the RecyclerView.
        return new CommentAdapter.CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentAdapter.CommentHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called on it.
        return comments == null ? 0 : comments.size();
    }
}
