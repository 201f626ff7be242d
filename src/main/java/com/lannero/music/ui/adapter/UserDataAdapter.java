/*
 * Renders UserDataInfo entries as rows of one layout, each with a title and four text fields, and
 * turns at most one of those fields blue and clickable according to the entry's flags. Each bind
 * first restores the field colors saved by the view holder and removes old listeners, so a
 * recycled row never keeps an earlier entry's highlight. A click on the content field opens one of
 * four screens through UIHelper, chosen by the entry's jump target string. Clicks on the other
 * three fields only write a log line.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.UserDataInfo;
import com.lannero.music.ui.UIHelper;

import java.util.ArrayList;

public class UserDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<UserDataInfo> userDataInfos;
    /**
     * This is overwritten on every bind, so it holds the item type of the row bound most recently,
     * not of any particular row.
     */
    private String itemType;

    public UserDataAdapter(Activity activity, ArrayList<UserDataInfo> userDataInfos) {
        this.activity = activity;
        this.userDataInfos = userDataInfos;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share this one layout whatever the viewType.
        return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_userdata_list_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.title.setText(userDataInfos.get(position).getTitle());
        headerViewHolder.content.setText(userDataInfos.get(position).getContent());
        // Each of the four fields carries a string tag naming its role, and the tag stays on the
        // view across rebinds.
        headerViewHolder.content.setTag("content");
        headerViewHolder.objective.setText(userDataInfos.get(position).getObjective());
        headerViewHolder.objective.setTag("objective");
        headerViewHolder.scene.setText(userDataInfos.get(position).getScene());
        headerViewHolder.scene.setTag("scene");
        headerViewHolder.situation.setText(userDataInfos.get(position).getSituation());
        headerViewHolder.situation.setTag("situation");
        itemType = userDataInfos.get(position).getItemType();
        // These resets must run before the flags are checked. A recycled holder may still have
        // blue text or a listener from an earlier entry, and after the reset the flags below are
        // the only source of highlighting.
        headerViewHolder.content.setTextColor(headerViewHolder.contentColors);
        headerViewHolder.content.setOnClickListener(null);
        headerViewHolder.objective.setTextColor(headerViewHolder.objectiveColors);
        headerViewHolder.objective.setOnClickListener(null);
        headerViewHolder.scene.setTextColor(headerViewHolder.sceneColors);
        headerViewHolder.scene.setOnClickListener(null);
        headerViewHolder.situation.setTextColor(headerViewHolder.situationColors);
        headerViewHolder.situation.setOnClickListener(null);
        // The flags are tested in the order content, objective, scene, situation, and only the
        // first true one takes effect. An entry with both isContentClick and isSceneClick true
        // gets a blue, clickable content field, while scene keeps its default color and has no
        // listener.
        if (userDataInfos.get(position).isContentClick()) {
            headerViewHolder.content.setTextColor(activity.getResources().getColor(R.color.blue));
            headerViewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("xcvbm", "onClick: content");
                    // The jump target is compared against four fixed keys. Any other value makes
                    // the click do nothing beyond the log line. The position used is the one
                    // captured when the row was bound.
                    if (userDataInfos.get(position).getJumpToWhere().equals("VIPInfoActivity")) {
                        UIHelper.startVIPInfoActivity(activity);
                    } else if (userDataInfos.get(position).getJumpToWhere().equals("collection")) {
                        UIHelper.startCollectedMusicsActivity(activity);
                    } else if (userDataInfos.get(position).getJumpToWhere().equals("download")) {
                        UIHelper.startDownloadMusicActivity(activity);
                    } else if (userDataInfos.get(position).getJumpToWhere().equals("recent")) {
                        UIHelper.startRecentPlayMusicActivity(activity);
                    }
                }
            });
        } else if (userDataInfos.get(position).isObjectiveClick()) {
            headerViewHolder.objective.setTextColor(activity.getResources().getColor(R.color.blue));
            headerViewHolder.objective.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("xcvbm", "onClick: objective");
                }
            });
        } else if (userDataInfos.get(position).isSceneClick()) {
            headerViewHolder.scene.setTextColor(activity.getResources().getColor(R.color.blue));
            headerViewHolder.scene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("xcvbm", "onClick: scene");
                }
            });
        } else if (userDataInfos.get(position).isSituationClick()) {
            headerViewHolder.situation.setTextColor(activity.getResources().getColor(R.color.blue));
            headerViewHolder.situation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("xcvbm", "onClick: situation");
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // The list must be non-null here, and its size is the row count with no extra rows.
        return userDataInfos.size();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title, content, objective, scene, situation;
        ColorStateList contentColors, objectiveColors, sceneColors, situationColors;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            objective = (TextView) itemView.findViewById(R.id.objective);
            scene = (TextView) itemView.findViewById(R.id.scene);
            situation = (TextView) itemView.findViewById(R.id.situation);
            // The colors are saved once, before any bind can change them, so onBindViewHolder can
            // put back the layout's own text colors after a blue highlight.
            contentColors = content.getTextColors();
            objectiveColors = objective.getTextColors();
            sceneColors = scene.getTextColors();
            situationColors = situation.getTextColors();
        }

    }
}
