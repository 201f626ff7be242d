/*
 * A bottom popup offering edit, delete, add and share actions for a playlist. The caller inflates
 * menu_online_playlist with getLayoutView and passes the view to the constructor, which finds the
 * items and shows or hides the title bar. Callers then hide items with the disable methods, attach
 * listeners, and call show. show dims the parent activity's window and dismiss restores it unless
 * setShareViewClicked(true) was called first, so those two calls share the activity window and
 * that flag.
 */
package com.lannero.music.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.util.StringUtil;

public class PlaylistMenu extends PopupWindow {

	private Activity parentActivity;
	private View parentView;
	private View editView;
	private View shareView;
	private View deleteView;
	private View addView;
	private TextView mewnuTitleTV;//菜单标题
	private RelativeLayout layout_title;
	private ImageView menuBackIV;//返回
	/**
	 * Bottom offset for showAtLocation. It stays 0 unless a navigation bar is found on API 19 or
	 * above.
	 */
	private int navigationBarOffset;
	/**
	 * If set true, dismiss skips restoring the host alpha and the window stays dimmed.
	 */
	private boolean isShareViewClicked=false;
	public PlaylistMenu(Activity context, View contentView,View parentView,String title) {
		super(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		this.parentActivity = context;
		this.parentView = parentView;

		// Every one of these ids must exist in contentView, or the matching disable or set method
		// will throw a NullPointerException on the null field.
		editView = contentView.findViewById(R.id.edit_layout);
		deleteView = contentView.findViewById(R.id.delete_layout);
		addView = contentView.findViewById(R.id.add_layout);
		shareView=contentView.findViewById(R.id.share_layout);
		//标题
		mewnuTitleTV=(TextView)contentView.findViewById(R.id.ID_menuTile);
		mewnuTitleTV.setText(title);
		layout_title=(RelativeLayout)contentView.findViewById(R.id.layout_title);
		// An empty title hides the title bar, including the back arrow that would otherwise
		// dismiss the menu.
		if(StringUtil.isEmpty(title)){
			layout_title.setVisibility(View.GONE);
		}else{
			layout_title.setVisibility(View.VISIBLE);
		}
		//返回
		menuBackIV=(ImageView)contentView.findViewById(R.id.ID_menu_back);
		menuBackIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PlaylistMenu.this.dismiss();
			}
		});
	}

	public static View getLayoutView(Activity parent) {
		// Null root, so the item views keep the GridLayout.LayoutParams assigned inside the
		// layout, which the disable methods cast to.
		return LayoutInflater.from(parent).inflate(
				R.layout.menu_online_playlist, null);
	}
	public void setShareViewClicked(boolean shareViewClicked) {
		isShareViewClicked = shareViewClicked;
	}

	/**
	 * Hides the edit item and gives it a zero-size column spec at index 0 so it no longer takes a
	 * grid column. The other disable methods do the same for their items.
	 */
	public void disableEditdown() {
		editView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) editView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		editView.setLayoutParams(params);
	}

	public void disableDelete() {
		deleteView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) deleteView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		deleteView.setLayoutParams(params);
	}

	public void disableAdd() {
		addView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) addView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		addView.setLayoutParams(params);
	}

	public void disableShare() {
		shareView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) shareView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		shareView.setLayoutParams(params);
	}

	/**
	 * Null listeners are ignored here and in the other set...Action methods, so an earlier
	 * listener is never cleared this way.
	 */
	public void setDeleteAction(View.OnClickListener listener) {
		if (listener != null) {
			deleteView.setOnClickListener(listener);
		}
	}


	public void setAddAction(View.OnClickListener listener) {
		if (listener != null) {
			addView.setOnClickListener(listener);
		}
	}

	public void setEditAction(View.OnClickListener listener) {
		if (listener != null) {
			editView.setOnClickListener(listener);
		}
	}

	public void setShareAction(View.OnClickListener listener) {
		if (listener != null) {
			shareView.setOnClickListener(listener);
		}
	}

	public void show() {
		// Computed before showAtLocation uses it. Once a bar height is stored, a later show
		// without a bar keeps that height.
		initNavigationBarIfHas();
		this.setBackgroundDrawable(new ColorDrawable(0x0000000));
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		WindowManager.LayoutParams params = parentActivity.getWindow()
				.getAttributes();
		// Dims the host activity's whole window to 0.7 while the menu is open. dismiss returns it
		// to 1.
		params.alpha = 0.7f;
		parentActivity.getWindow().setAttributes(params);
		setOutsideTouchable(true);
		setFocusable(true);
		// Anchored to the bottom of parentView's window and raised by navigationBarOffset.
		showAtLocation(parentView, Gravity.BOTTOM, 0, navigationBarOffset);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
			update();
		}
	}

	@Override
	public void dismiss() {
		// With the share flag set, the host window remains at 0.7 alpha after the popup closes.
		if (!isShareViewClicked) {
			WindowManager.LayoutParams params = parentActivity.getWindow()
					.getAttributes();
			params.alpha = 1f;
			parentActivity.getWindow().setAttributes(params);
		}
		super.dismiss();
	}
	/**
	 * The navigation bar height becomes the upward offset. Otherwise navigationBarOffset stays 0.
	 */
	@SuppressLint("NewApi")
	public void initNavigationBarIfHas(){
		/**
		 * 底部菜单偏移（如果有导航栏的话偏移导航栏高度）
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			if(NavigationBarUtil.checkDeviceHasNavigationBar(parentActivity)){
				navigationBarOffset = NavigationBarUtil.getNavigationBarHeight(parentActivity);

			}
		}
	}
}
