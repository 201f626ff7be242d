/*
 * A bottom-sheet popup of song actions. The caller inflates the content with getLayoutView and
 * passes it to the constructor, which looks up each action item, sets the title and wires the
 * title-bar controls to close the menu. Callers then hide unwanted items with the disable methods,
 * attach handlers with the set...Action methods, choose between the grid and the not-published
 * panel with setPublishedCtrl, and finally call show. show dims the host activity's window and
 * dismiss brightens it again. Those two methods share the parentActivity window and the
 * isShareViewClicked flag, which decides whether the brightening happens.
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

public class OMoreMenu extends PopupWindow {

	private Activity parentActivity;
	private View parentView;
	private View downloadView;
	private View shareView;
	private View artistView;
	private View albumeView;
	private View deleteView;
	private View addView;
	private View countdownView;
	private GridLayout menu_GridLayout;
	private RelativeLayout ly_noPublished;
	private TextView deleteView_delete_label;
	/**
	 * Vertical offset passed to showAtLocation in show. It starts at 0 and changes only when
	 * initNavigationBarIfHas finds a navigation bar.
	 */
	private int navigationBarOffset;
	/**
	 * While true, dismiss leaves the host window dimmed at 0.7 alpha, so whoever sets it must
	 * bring the alpha back to 1 itself.
	 */
	private boolean isShareViewClicked=false;
	private TextView mewnuTitleTV,ID_AddMusic;//菜单标题
	private RelativeLayout layout_title;
	private ImageView menuBackIV;//返回
	public OMoreMenu(Activity context, View contentView,View parentView,String title) {
		// Created non-focusable. show switches focus on just before showAtLocation, so the setting
		// takes effect for the displayed window.
		super(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		this.parentActivity = context;
		this.parentView = parentView;
		// contentView must contain all of these ids, as the menu_online_more layout from
		// getLayoutView is expected to. A missing one leaves its field null, and the setText or
		// setOnClickListener calls on it throw a NullPointerException.
		menu_GridLayout = (GridLayout) contentView.findViewById(R.id.menu_GridLayout);
		ly_noPublished = (RelativeLayout) contentView.findViewById(R.id.ly_noPublished);
		downloadView = contentView.findViewById(R.id.download_layout);
		shareView = contentView.findViewById(R.id.share_layout);
		artistView = contentView.findViewById(R.id.artist_layout);
		albumeView = contentView.findViewById(R.id.albume_layout);
		deleteView = contentView.findViewById(R.id.delete_layout);
		addView = contentView.findViewById(R.id.add_layout);
		countdownView = contentView.findViewById(R.id.countdown_layout);
		mewnuTitleTV=(TextView)contentView.findViewById(R.id.ID_menuTile);
		mewnuTitleTV.setText(title);
		//标题
		layout_title=(RelativeLayout)contentView.findViewById(R.id.layout_title);
		deleteView_delete_label = (TextView) contentView.findViewById(R.id.delete_label);
		ID_AddMusic = (TextView) contentView.findViewById(R.id.ID_AddMusic);
		// Tapping this text only closes the menu. It goes through the overridden dismiss, so the
		// host alpha is restored just as with the back arrow.
		ID_AddMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OMoreMenu.this.dismiss();
			}
		});
		// An empty title hides the whole title bar, back arrow included. The title text is still
		// set but cannot be seen.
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
				OMoreMenu.this.dismiss();
			}
		});
	}

	public static View getLayoutView(Activity parent) {
		// Inflated with a null root. The item views still receive GridLayout.LayoutParams from
		// their GridLayout parent inside the layout, which the casts in the disable methods depend
		// on.
		return LayoutInflater.from(parent).inflate(
				R.layout.menu_online_more, null);
	}

	public void setShareViewClicked(boolean shareViewClicked) {
		isShareViewClicked = shareViewClicked;
	}

	/**
	 * Besides hiding the item, this sets its column spec to start 0 with size 0 so it claims no
	 * grid column. Every disable method repeats this for its own item, and they should be called
	 * before show.
	 */
	public void disableAlbume() {
		albumeView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) albumeView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		albumeView.setLayoutParams(params);
	}

	public void disableDownload() {
		downloadView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) downloadView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		downloadView.setLayoutParams(params);
	}

	public void disableDelete() {
		deleteView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) deleteView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		deleteView.setLayoutParams(params);
	}

	public void disableArtist() {
		artistView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) artistView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		artistView.setLayoutParams(params);
	}

	public void disableShare() {
		shareView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) shareView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		shareView.setLayoutParams(params);
	}

	public void disableAdd() {
		addView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) addView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		addView.setLayoutParams(params);
	}
	public void disableCountdown() {
		countdownView.setVisibility(View.GONE);
		GridLayout.LayoutParams params = (GridLayout.LayoutParams) countdownView
				.getLayoutParams();
		params.columnSpec = GridLayout.spec(0, 0);
		countdownView.setLayoutParams(params);
	}

	/**
	 * A null listener is ignored, so any listener attached earlier stays in place. Each
	 * set...Action method follows the same rule.
	 */
	public void setDownloadAction(View.OnClickListener listener) {
		if (listener != null) {
			downloadView.setOnClickListener(listener);
		}
	}

	public void setShareAction(View.OnClickListener listener) {
		if (listener != null) {
			shareView.setOnClickListener(listener);
		}
	}

	public void setArtistAction(View.OnClickListener listener) {
		if (listener != null) {
			artistView.setOnClickListener(listener);
		}
	}

	public void setAlbumeAction(View.OnClickListener listener) {
		if (listener != null) {
			albumeView.setOnClickListener(listener);
		}
	}

	public void setDeleteAction(View.OnClickListener listener) {
		if (listener != null) {
			deleteView.setOnClickListener(listener);
		}
	}

	/**
	 * Blank text is ignored and the label keeps its current wording.
	 */
	public void setDeleteActionText(String delete_text) {
		if(!StringUtil.isBlank(delete_text)) {
			deleteView_delete_label.setText(delete_text);
		}
	}

	public void setAddAction(View.OnClickListener listener) {
		if (listener != null) {
			addView.setOnClickListener(listener);
		}
	}

	public void setCountdownAction(View.OnClickListener listener) {
		if (listener != null) {
			countdownView.setOnClickListener(listener);
		}
	}

	/**
	 * 0 shows the not-published panel in place of the grid, and 1 shows the grid. Any other value
	 * leaves both visibilities as they were.
	 */
	public void setPublishedCtrl(int ctrl){
		if(ctrl==0){
			//未发布
			menu_GridLayout.setVisibility(View.GONE);
			ly_noPublished.setVisibility(View.VISIBLE);
		}else if(ctrl==1){
			//已发布
			menu_GridLayout.setVisibility(View.VISIBLE);
			ly_noPublished.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the menu at the bottom, raised by navigationBarOffset, which is the navigation bar
	 * height when there is one.
	 */
	public void show() {
		// Runs first so that showAtLocation below receives the current offset.
		initNavigationBarIfHas();
		this.setBackgroundDrawable(new ColorDrawable(0x0000000));
		//弹出窗体动画效果
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		WindowManager.LayoutParams params = parentActivity.getWindow()
				.getAttributes();
		// Dims the entire host activity window to 70% opacity while the menu is up. dismiss sets
		// it back to 1 unless the share flag is set.
		params.alpha = 0.7f;
		parentActivity.getWindow().setAttributes(params);
		//点击窗体外部可取消
		setOutsideTouchable(true);
		//聚焦
		setFocusable(true);
		// 在底部显示
		showAtLocation(parentView, Gravity.BOTTOM, 0, navigationBarOffset);
		// Only below API 24 (N), update() re-applies the popup's current settings to the window
		// that was just shown.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
			update();
		}
	}

	@Override
	public void dismiss() {
		// When the share flag is set, the restore is skipped and the host stays at 0.7 alpha.
		// super.dismiss closes the popup in either case.
		if (!isShareViewClicked) {
			WindowManager.LayoutParams params = parentActivity.getWindow()
					.getAttributes();
			params.alpha = 1f;
			parentActivity.getWindow().setAttributes(params);
		}
		super.dismiss();

	}
	/**
	 * navigationBarOffset stays 0 below API 19 or when there is no navigation bar. Once set, it is
	 * never reset on later shows.
	 */
	@SuppressLint("NewApi")
	public void initNavigationBarIfHas(){
		/**
		 * 底部菜单偏移（如果有导航栏的话偏移导航栏高度）
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Only runs from API 19. On a device without a navigation bar, any earlier offset is
			// kept.
			if(NavigationBarUtil.checkDeviceHasNavigationBar(parentActivity)){
				navigationBarOffset = NavigationBarUtil.getNavigationBarHeight(parentActivity);

			}
		}
	}

}
