/*
 * Lists the music records stored by DBManager and lets the user shuffle-play all of them, or enter
 * a multi-choice mode to mark records and delete them. loadData refills the items list, which the
 * adapter also holds, from the database on every resume and after each delete, then refreshes the
 * list view. The isSelecteds array holds the multi-choice state and is shared with the adapter,
 * which calls back onMulChoiceClick so the delete icon can be updated. A broadcast receiver is
 * registered in onResume and unregistered in onPause, and it dismisses the login popup when asked.
 */
package com.lannero.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.RMusic;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.interf.Loadable;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.CollectedMusicsAdapter;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.DataManager;

import java.util.ArrayList;
import java.util.List;

public class CollectedMusicsFragment extends BaseFragment implements Loadable, CollectedMusicsAdapter.OnMulChoiceItemClickListener {
	private LinearLayout ll_random_play;
	private LinearLayout progressContainer;
	private ListView listView;

	/**
	 * The adapter receives this same list instance, so loadData clears and refills it in place
	 * rather than assigning a new list, which the adapter would never see.
	 */
	private List<RMusic> items = new ArrayList<>();
	private CollectedMusicsAdapter adapter;
	private ImageView iv_downloaded_delete;
	private LinearLayout ll_more_option, ll_downloaded_select_cancel, ll_downloaded_delete_cancel;
	private CheckBox cb_downloaded_select_cancel;
	private TextView tv_downloaded_select_cancel, tv_downloaded_cancel,tv_downloaded_total_song;
	/**
	 * Each index matches the same index in items. The array is null until multi-choice first
	 * opens, and it is sized to items at that moment.
	 */
	private boolean[] isSelecteds;// 标记哪一项选中，true表示选中了
	private LoginPopupWindow loginPopupWindow;
	private WxLoginProgressDialog pg;
	public static CollectedMusicsFragment newInstance() {
		return new CollectedMusicsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and super.onCreateView runs only on the first call. Later calls
		// return the cached rootView unchanged.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_collected_musics, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}

	@Override
	public void findViews() {
		progressContainer = rootView.findViewById(R.id.progress_container);
		listView = rootView.findViewById(android.R.id.list);
		tv_downloaded_total_song=rootView.findViewById(R.id.tv_downloaded_total_song);
		ll_random_play = rootView.findViewById(R.id.ll_downloaded_random_play);
		ll_more_option = rootView.findViewById(R.id.ll_downloaded_more_option);
		ll_downloaded_select_cancel = rootView.findViewById(R.id.ll_downloaded_select_cancel);
		ll_downloaded_delete_cancel = rootView.findViewById(R.id.ll_downloaded_delete_cancel);
		cb_downloaded_select_cancel = rootView.findViewById(R.id.cb_downloaded_select_cancel);
		tv_downloaded_select_cancel = rootView.findViewById(R.id.tv_downloaded_select_cancel);
		iv_downloaded_delete = rootView.findViewById(R.id.iv_downloaded_delete);
		tv_downloaded_cancel = rootView.findViewById(R.id.tv_downloaded_cancel);
        // The progress dialog is passed into the popup, and the popup is passed into the adapter.
        // The fragment keeps the popup so myBroadcastReceiver can dismiss it.
        pg = new WxLoginProgressDialog(getActivity());
		loginPopupWindow=new LoginPopupWindow(getActivity(),rootView,pg);
		adapter = new CollectedMusicsAdapter(getActivity(), this, items, listView,loginPopupWindow,this);
		listView.setAdapter(adapter);
		// The spinner stays visible until loadData, called from onResume, hides it through
		// displayListView.
		showProgress(true);
	}

	@Override
	public void onResume() {
		// The database is re-read on every resume, before the superclass runs, so the list is
		// current each time the fragment returns.
		loadData();
		super.onResume();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
		getActivity().registerReceiver(myBroadcastReceiver,intentFilter);
		pg.disMissProgressDialog();
	}

	@Override
	public void loadData() {
		List<RMusic> allDownloadedMusics = DBManager.getInstance().getAllRMusics();
		items.clear();
		items.addAll(allDownloadedMusics);
		// The total-song text is refreshed on every load, showing zero when the list is empty.
		if(items.size()!=0){
			tv_downloaded_total_song.setText("随机播放歌曲（"+items.size()+"首）");
		}else{
			tv_downloaded_total_song.setText("随机播放歌曲（0首）");
		}
		displayListView();
	}

	private void displayListView() {
		showProgress(false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void showProgress(boolean loading) {
		progressContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
		listView.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	/**
	 * Restores the normal header by showing the shuffle and more-option bars and hiding the select
	 * and delete bars. It also turns off multi-choice in the adapter, but leaves isSelecteds as it
	 * is.
	 */
	private void cancleMulChoice() {
		ll_random_play.setVisibility(View.VISIBLE);
		ll_more_option.setVisibility(View.VISIBLE);
		ll_downloaded_select_cancel.setVisibility(View.GONE);
		ll_downloaded_delete_cancel.setVisibility(View.GONE);
		adapter.setMulChoice(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setViewListener() {
		//多选
		ll_more_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_random_play.setVisibility(View.GONE);
				ll_more_option.setVisibility(View.GONE);
				ll_downloaded_select_cancel.setVisibility(View.VISIBLE);
				ll_downloaded_delete_cancel.setVisibility(View.VISIBLE);
				adapter.setMulChoice(true);
				cb_downloaded_select_cancel.setChecked(false);
				tv_downloaded_select_cancel.setText("全选");
				// This resets the row to select-all, because a previous select-all may have left
				// it pointing at onCancleAllSelectClick.
				ll_downloaded_select_cancel.setOnClickListener(view -> onAllSelectClick());
				iv_downloaded_delete.setImageResource(R.drawable.delete_no);
				// Builds a fresh array with one unselected slot per current item and shares it
				// with the adapter. For example, 5 items give 5 false slots, and slot i marks
				// items.get(i).
				adapter.setIsSelecteds(isSelecteds = new boolean[items.size()]);
				adapter.notifyDataSetChanged();
			}
		});

		//取消mulchoice
		tv_downloaded_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleMulChoice();
			}
		});

		//随即播放
		ll_random_play.setOnClickListener(v -> randomPlayMusics());

		//删除
		iv_downloaded_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes every marked record by its id. The indices still match items because
				// items is refilled only afterwards, by loadData below.
				for (int i = 0; i < isSelecteds.length; i++) {
					if (isSelecteds[i]) {
						DBManager.getInstance().deleteRMusicById(items.get(i).getId());
					}
				}
				cancleMulChoice();
				loadData();
			}
		});
		// The checkbox ignores its own taps, so only the row handlers change its checked state.
		cb_downloaded_select_cancel.setClickable(false);
		cb_downloaded_select_cancel.setChecked(false);
		ll_downloaded_select_cancel.setOnClickListener(v -> onAllSelectClick());
	}

	private void randomPlayMusics() {
		// With an empty list, nothing is played.
		if (items!=null && items.size()>0) {
			List<AbstractMusic> playlist=new ArrayList<>();
			for(RMusic music : items){
				// Each database record is wrapped in the online RMusic bean so the player can take
				// it as an AbstractMusic.
				AbstractMusic abstractMusic = new  com.lannero.music.bean.online.RMusic(music);
				playlist.add(abstractMusic);
			}
			// The static MusicService fields are filled from the first track before the playlist
			// is set. Both typeid and detailaurl get its album id, and musicid gets its id.
			MusicService.type="single";
			MusicService.typeid=String.valueOf(playlist.get(0).getAlbumid());
			MusicService.detailaurl=String.valueOf(playlist.get(0).getAlbumid());
			MusicService.musicid=String.valueOf(playlist.get(0).getId());
			// Random mode is set on the player and also saved under "playMode" through
			// DataManager. Playback then starts at the first item's id.
			OnlinePlayer.getInstance().changePlayMode(PlayListManager.MODE_RANDOM_PLAY);
			OnlinePlayer.getInstance().setPlaylist(playlist,items.get(0).getId().longValue());
			DataManager.getInstance().putInt("playMode", PlayListManager.MODE_RANDOM_PLAY);
			OnlinePlayer.getInstance().startPlayService();
			UIHelper.startPlayerActivity(getActivity(), "jumpFromOther");
		}
	}

	/**
	 * Marks every slot, then points the row at onCancleAllSelectClick, so the row toggles between
	 * the two handlers. With at least one item, the final onMulChoiceClick call switches the
	 * delete icon to its active image.
	 */
	public void onAllSelectClick(){
		cb_downloaded_select_cancel.setChecked(true);
		tv_downloaded_select_cancel.setOnClickListener(null);
		for(int i=0;i<isSelecteds.length;i++){
			isSelecteds[i]=true;
		}
		adapter.notifyDataSetChanged();
		tv_downloaded_select_cancel.setText("取消全选");
		ll_downloaded_select_cancel.setOnClickListener(view->onCancleAllSelectClick());
		onMulChoiceClick();
	}

	/**
	 * Clears every slot and points the row back at onAllSelectClick. onMulChoiceClick then shows
	 * the inactive delete icon.
	 */
	public void onCancleAllSelectClick(){
		cb_downloaded_select_cancel.setChecked(false);
		tv_downloaded_select_cancel.setText("全选");
		for(int i=0;i<isSelecteds.length;i++){
			isSelecteds[i]=false;
		}
		adapter.notifyDataSetChanged();
		ll_downloaded_select_cancel.setOnClickListener(view->onAllSelectClick());
		onMulChoiceClick();
	}

	@Override
	public void processExtraData() {
		// do nothing
	}

	@Override
	public void onPause() {
		super.onPause();
		// This matches the registration in onResume, so the receiver is registered only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(myBroadcastReceiver);
	}

	private BroadcastReceiver myBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the popup-dismiss action is handled; any other action does nothing.
			switch (intent.getAction()) {
				case "com.lannero.music.receiver.dismissPopupWindow":
					if(loginPopupWindow!=null){
						loginPopupWindow.disMiss();
					}
					break;

			}
		}
	};

	@Override
	public void onMulChoiceClick() {
		// Shows the active icon as soon as any slot is true. For example, {false, true, false}
		// returns at index 1 with the delete image. An all-false or empty array falls through to
		// delete_no.
		for(boolean isSelectedItem : isSelecteds){
			if(isSelectedItem){
				iv_downloaded_delete.setImageResource(R.drawable.delete);
				return;
			}
		}
		iv_downloaded_delete.setImageResource(R.drawable.delete_no);
	}
}
