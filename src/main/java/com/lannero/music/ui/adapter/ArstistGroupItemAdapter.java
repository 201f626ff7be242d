/*
 * Fills a grid of artist group names. Each cell gets a coloured selector background, a font loaded
 * from the app assets, and a click that opens that group's detail page. Colours alternate from one
 * row of three cells to the next.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.ArtistGroupItem;
import com.lannero.music.bean.online.ArtistGroupList;
import com.lannero.music.ui.ImageSelector;
import com.lannero.music.ui.UIHelper;

public class ArstistGroupItemAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArtistGroupList items;
    /**
     * Cells per grid row; getView uses it to group positions for the colour alternation.
     */
    private static final int ROW_NUM = 3;
    private Typeface typeface;

    public ArstistGroupItemAdapter(Context context, ArtistGroupList items) {
        this.items = items;
        mContext = context;
        // Loaded once here and shared by every cell.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/FZLTCXHJW.TTF");
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the group's name rather than the group object.
        return items.get(position).getName();
    }

    private final int[] textColors = {R.color.text_color_1, R.color.text_color_2};


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArtistGroupItem gridItem = items.get(position);

        // Integer division gives the row and the modulo picks one of the two colours. Position 4
        // is row 1 and uses text_color_2; position 7 is row 2 and uses text_color_1.
        int selectorIndex = position / ROW_NUM % textColors.length;
        ColorDrawable solid = new ColorDrawable(mContext.getResources().getColor(textColors[selectorIndex]));
        int selectorColor = mContext.getResources().getColor(textColors[selectorIndex]);
        // The last argument keeps the colour's RGB and replaces its alpha byte with 51, giving a
        // mostly transparent version of the same colour.
        Drawable drawable = ImageSelector.drawSelector(mContext, solid, selectorColor, (51 << 24) | (selectorColor & 0x00FFFFFF));

        if (convertView == null) {
            // No holder is kept, so the name view is looked up on every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discover_gridview_layout, parent, false);
        }
        TextView artistName = (TextView) convertView.findViewById(R.id.artist_name);
        artistName.setBackgroundDrawable(drawable);
        artistName.setTypeface(typeface);
        artistName.setText(gridItem.getName());
        artistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UIHelper.startArtistGroupDetailActivity(mContext, gridItem);
            }
        });
        return convertView;
    }
}
