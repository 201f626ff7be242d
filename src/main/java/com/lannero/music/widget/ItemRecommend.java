/*
 * Builds a horizontal row with one large album card and a two-column grid of small album cards,
 * giving the two halves equal width. The child views are created lazily on the first setSwitch
 * call, which also fixes which side the large card is on. Because of that, setSwitch must run
 * before refreshDataSource or refreshBigImageData, which use those views. The data list feeds the
 * large card from index 4 and the grid from indices 0–3. Tapping the large card or a grid cell
 * opens the album detail screen through UIHelper.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.Album;
import com.lannero.music.ui.UIHelper;

import java.util.List;

public class ItemRecommend extends LinearLayout {
    GridView child;
    MyAdapter adapter;
    ImageView imageView;
    TextView album_name;
    TextView songer_name;
    View view1;
    private List<Album> dataSource;
    //用于保存是否用第一张为大图片还是第二张图片
    private boolean isEven = true;
    /**
     * Set after init, so views are built once; later setSwitch calls change isEven but do not
     * reorder the children.
     */
    private boolean isLoaded;
    /**
     * Saved for the deferred init call and for the click handlers.
     */
    private Context context;

    public ItemRecommend(Context context) {
        super(context);
        this.context = context;
    }

    public ItemRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void init(Context context) {
        //初始化为水平的布局
        setOrientation(LinearLayout.HORIZONTAL);
        //生成单独的View的布局
        view1 = LayoutInflater.from(context).inflate(R.layout.recommend_album, null);
        imageView = (ImageView) view1.findViewById(R.id.iv_album_small);
        album_name = (TextView) view1.findViewById(R.id.tv_album_name);
        songer_name = (TextView) view1.findViewById(R.id.tv_songer_name);
        // Returns early when no data has been set yet.
        refreshBigImageData();
        //初始化网格的子布局
        child = new GridView(context);
        //设置网格的列数为2
        child.setNumColumns(2);
        // Spacing between grid cells in pixels.
        child.setHorizontalSpacing(10);
        child.setVerticalSpacing(10);
        adapter= new MyAdapter();
        child.setAdapter(adapter);
        child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions are 0–3, which map directly to list indices.
                if (dataSource != null && dataSource.size() > 0) {
                    UIHelper.startAlbumDetailActivity(context, dataSource.get(position).getId());
                }
            }
        });
        //isEven时大图片在左边，否则GridView在左边
        if (isEven) {
            addView(view1);
            addView(child);
        } else {
            addView(child);
            addView(view1);
        }

        //这个循环用来设置两个视图的weight一样，并设置两者之间的边距
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
            if (i == 0) {
                layoutParams.rightMargin = 10;
            }
            if (i == 1) {
                layoutParams.leftMargin = 10;
            }
            // Equal weights share the width; the 10px margins on facing sides give a 20px gap.
            layoutParams.weight = 1f;
        }
    }

    public void setSwitch(int posindex) {
        //下标为偶数时用正常方式排序，否则切换排序方式
        if ((posindex % 2) == 0) {
            isEven = true;
        } else {
            // An odd index toggles the flag instead of setting it, so the result depends on
            // earlier calls, e.g. true then 1 gives false, then 3 gives true.
            isEven = !isEven;
        }
        //开始生成视图,如果已经生成过就忽略
        if (!isLoaded) {
            // init reads isEven, so only the first call decides the layout order.
            init(context);
            isLoaded = true;
        }
    }

    public void setDataSource(List<Album> albumList) {
        // Stores the list only; nothing updates until refreshDataSource is called.
        dataSource = albumList;
    }

    /**
     * Requires init to have run, since it uses view1 and the adapter.
     */
    public void refreshDataSource() {
        refreshBigImageData();
        refreshGridData();
    }

    private void refreshGridData() {
        adapter.notifyDataSetChanged();
    }

    public void refreshBigImageData() {
        if (dataSource == null || dataSource.size() <= 0) {
            return;
        }

        // Index 4 is reserved for the large card, so the list needs at least five albums.
        final Album album = dataSource.get(4);

        album_name.setText(album.getName());

        songer_name.setText(album.getArtist());

        // Loads the album's small-image URL with a size suffix, shows a placeholder while loading,
        // and center-crops it to 520x520.
        PicassoHelper.with().load(album.getSmallimg() + "@!520").placeholder(R.drawable.album_cover_whole_default)
                .centerCrop().resize(520, 520).into(imageView);
        // The listener is replaced on each refresh so it captures the current album.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startAlbumDetailActivity(context, album.getId());
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always four cells, whatever the list length.
            return 4;
        }

        @Override
        public Album getItem(int position) {
            if (dataSource == null || dataSource.size() <= 0) {
                // An empty Album stands in for each cell when no data is set.
                return new Album();
            }

            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_layout, null);
                // The holder is tagged so recycled views skip the lookups.
                convertView.setTag(holder);
                holder.imageView = (ImageView) convertView.findViewById(R.id.nciv_pug);
                holder.album_name = (TextView) convertView.findViewById(R.id.album_name);
            }

            holder.album_name.setText(getItem(position).getName());

            // Same loading pattern as the large card, at 250x250 and with an error image.
            PicassoHelper.with().load(getItem(position).getSmallimg() + "@!250")
                    .placeholder(R.drawable.album_cover_whole_default)
                    .error(R.drawable.album_cover_whole_default).centerCrop().resize(250, 250).into(holder.imageView);

            return convertView;
        }

        class ViewHolder {
            ImageView imageView = null;
            TextView album_name;
        }
    }
}
