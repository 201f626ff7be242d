/*
 * Shows each pack from a SubjectPacks object as a row of the item_subject layout. onBindViewHolder
 * fills in the pack name and track total, and loads the pack's big image through PicassoHelper. A
 * tap on that image opens the album detail screen for the pack's id. The row count follows the
 * pack list, and setDataSource replaces the whole object in place.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.recommend.SubjectPacks;
import com.lannero.music.ui.UIHelper;

public class SubjectPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private SubjectPacks subjectPacks;


    public SubjectPackAdapter(Activity context, SubjectPacks subjectPacks) {
        this.context = context;
        this.subjectPacks = subjectPacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType plays no part here.
        return new SubjectPackViewHolder(LayoutInflater.from(context).inflate(R.layout.item_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SubjectPackViewHolder subjectPackHolder = ((SubjectPackViewHolder) holder);
        // The position indexes getPacks() directly, and getItemCount keeps it inside that list's
        // size.
        final SubjectPacks.Pack pack = subjectPacks.getPacks().get(position);

        subjectPackHolder.tv_title.setText(pack.getName());
        // Concatenating with an empty string hands setText a piece of text, so a numeric total is
        // never read as a resource id.
        subjectPackHolder.tv_song_count.setText(pack.getTrackstotal() + "");

        // The default album cover shows until the image finishes loading, and it stays if the load
        // never succeeds.
        PicassoHelper.with().load(pack.getBigimg()).placeholder(R.drawable.album_cover_default).into(subjectPackHolder.iv_background);
        subjectPackHolder.iv_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pack is a final local captured by the listener, so each row opens the pack it
                // was bound to at that moment.
                UIHelper.startAlbumDetailActivity(context, pack.getId(), true);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null SubjectPacks, a null pack list or an empty one all give 0 rows, so the adapter
        // can be attached before data arrives.
        if (subjectPacks != null && subjectPacks.getPacks() != null && subjectPacks.getPacks().size() > 0) {
            return subjectPacks.getPacks().size();
        }
        return 0;
    }


    class SubjectPackViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_background;
        View iv_play_button;
        TextView tv_title;
        TextView tv_song_count;

        public SubjectPackViewHolder(View itemView) {
            super(itemView);
            iv_background = (ImageView) itemView.findViewById(R.id.iv_background);
            iv_play_button = itemView.findViewById(R.id.iv_play_button);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_song_count = (TextView) itemView.findViewById(R.id.tv_song_count);

        }
    }

    /**
     * This swaps the data without notifying observers, so the list only redraws after a separate
     * notifyDataSetChanged call.
     */
    public void setDataSource(SubjectPacks packs) {
        this.subjectPacks = packs;
    }
}
