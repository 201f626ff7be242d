/*
 * Shows a popup listing the current play queue, dimming the host activity while open. The
 * constructor inflates the layout and registers the caller's item-click listener on the list.
 * Every showAtLocation call refills the list's adapter from PlayListManager, so the caller must
 * set a PopupMenuListAdapter on the list beforehand. Releasing a touch above the title closes the
 * popup, and dismiss restores full opacity.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lannero.music.R;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.adapter.PopupMenuListAdapter;

public class PlayListPopupWindow extends PopupWindow {
    private View mMenuView;
    private ListView listView;
    private PopupMenuListAdapter adapter;
    private Activity parentActivity;

    public PlayListPopupWindow(final Activity activity, AdapterView.OnItemClickListener onItemClickListener) {
        super(activity);
        this.parentActivity=activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.menu_popup_window_play_list, null);
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(activity.getResources().getDrawable(R.color.translucent_black_popup_play_list));
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Consumes every touch on the root view and dismisses only on ACTION_UP above the title's
        // top edge. Example: title top 120 and release at y=80 dismisses; release at y=200 keeps
        // it open.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.tv_title).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        listView = (ListView) mMenuView.findViewById(R.id.lv_play_list);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        //使背景半透明，产生变暗的效果
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);
        // The cast requires the adapter already set on listView to be a PopupMenuListAdapter. The
        // list is reloaded on every show, so it reflects the queue at that moment.
        adapter = (PopupMenuListAdapter) listView.getAdapter();
        adapter.setData(PlayListManager.getInstance().getPlayingMusicList());
    }


    @Override
    public void dismiss() {
        //恢复原来的透明度
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        parentActivity.getWindow().setAttributes(lp);
        super.dismiss();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Returns null until showAtLocation has run once, because the field is assigned only there.
     */
    public PopupMenuListAdapter getAdapter() {
        return adapter;
    }
}
