/*
 * Builds the recommendation home screen: a list whose header holds an auto-scrolling slider, a
 * looping cover flow and shortcut buttons, filled from two network requests. processExtraData
 * checks connectivity and either calls accessNetwork or inflates a no-network stub whose reload
 * button runs the check again. accessNetwork fetches slider content and a list of groups. Slider
 * items 1 to 3 become slides, and items from index 5 onward feed the cover flow. Each group then
 * starts its own album request, and the results land in a shared SparseArray, keyed by group
 * position, that the ClassifyAdapter reads. A receiver registered in onResume and removed in
 * onPause closes the login progress dialog.
 */
package com.lannero.music.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.Album;
import com.lannero.music.bean.online.AlbumList;
import com.lannero.music.bean.online.Content;
import com.lannero.music.bean.online.GroupItem;
import com.lannero.music.bean.online.Slider;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.ClassifyAdapter;
import com.lannero.music.ui.adapter.MyFancyCoverLoopFlowAdapter;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.ui.mobile_login_register_reset.MobileLoginActivity;
import com.lannero.music.util.DensityUtil;
import com.lannero.music.util.NetworkUtils;
import com.lannero.music.widget.fancycoverflow.FancyCoverFlow;
import com.lannero.music.widget.slideview.BaseSliderView;
import com.lannero.music.widget.slideview.InfiniteIndicatorLayout;
import com.lannero.music.widget.slideview.TextSliderView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 推荐页面
 * 
 */
public class RecommendFragment extends BaseFragment implements
		BaseSliderView.OnSliderClickListener {

	private static final String TAG = "RecommendFragment";

	private LinearLayout ll_loading;
	private ListView listView;
	private InfiniteIndicatorLayout mDefaultIndicator;
	/**
	 * Maps a group's index in the group list to its album list; a new array replaces it on each
	 * loadNewData call.
	 */
	private SparseArray<List<Album>> albums;
	private int currentItem = 200;
	private ClassifyAdapter adapter = null;

	/**
	 * Becomes true once the first album list arrives, and stays true; after that, reloads no
	 * longer hide the list behind the loading panel.
	 */
	private boolean isLoadingFinish;
	private ProgressDialog mProgressDialog;

	private FancyCoverFlow fancyCoverFlow;

	private TextView tv_recommand_title;

	private List<Content> fancyCoverContents;

	private LinearLayout ll_taochangpian;

	private LinearLayout ll_fm;

	private LinearLayout ll_artist;

	private View iv_main_search;

	private ViewStub no_network;

	String URL_HOMEPAGE = "https://wap.koudaitong.com/v2/showcase/homepage?alias=YOUR_SHOP_ALIAS";

	public RecommendFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is cached, so the layout is inflated once and super.onCreateView runs only on
		// that first pass; returning the cached view skips any setup it does.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_recommend, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}

	@Override
	public void findViews() {
		listView = (ListView) rootView.findViewById(android.R.id.list);
		ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);

		// 添加1个headView,首页轮播图
		View inflateView = inflateView(R.layout.recomment_main);
		// Header and footer are added here, before accessNetwork sets the adapter, which older
		// ListView versions require.
		listView.addHeaderView(inflateView);
		// A blank spacer footer of 20dp, converted to pixels for the current screen density.
		View view = new View(getActivity());
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.getInstance().dp2px(getActivity(), 20.0F)));
		listView.addFooterView(view);
		mDefaultIndicator = (InfiniteIndicatorLayout) inflateView
				.findViewById(R.id.indicator_default_circle);

		ll_taochangpian = (LinearLayout) inflateView
				.findViewById(R.id.ll_taochangpian);
		ll_fm = (LinearLayout) inflateView.findViewById(R.id.ll_fm);
		ll_artist = (LinearLayout) inflateView.findViewById(R.id.ll_artist);

		fancyCoverFlow = (FancyCoverFlow) inflateView
				.findViewById(R.id.fancyCoverFlow);
		tv_recommand_title = (TextView) inflateView
				.findViewById(R.id.tv_recommand_title);
		iv_main_search = rootView.findViewById(R.id.iv_main_search);
	}
	@Override
	public void setViewListener() {
		ll_taochangpian.setOnClickListener(this);
		ll_artist.setOnClickListener(this);
		ll_fm.setOnClickListener(this);

		iv_main_search.setOnClickListener(this);
		fancyCoverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The loop adapter reports large positions, so the modulo maps them back
						// to a content index; with 7 items, position 23 gives 23 % 7 = 2.
						tv_recommand_title
								.setText(fancyCoverContents.get(
										position % fancyCoverContents.size())
										.getContentTitle());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guarded so the modulo and get are only reached when the list has items.
				if (fancyCoverContents != null && !fancyCoverContents.isEmpty()) {
					UIHelper.startAlbumDetailActivity(getActivity(),
							fancyCoverContents.get(position
									% fancyCoverContents.size()).getContentId());
				}
			}
		});
	}

	@Override
	public void processExtraData() {
		if (new NetworkUtils(getActivity()).isConnectingToInternet()) {
			// When the connection returns, a stub inflated by an earlier offline call is hidden
			// again.
			if (null != no_network) {
				no_network.setVisibility(View.GONE);
			}
			accessNetwork();
		} else {
			// A ViewStub can be inflated only once, so this runs on the first offline call only
			// and later offline calls leave the shown stub as it is.
			if (null == no_network) {
				no_network = (ViewStub) rootView.findViewById(R.id.no_network);
				no_network.inflate();
				View reload_network = rootView.findViewById(R.id.relood_network);
				reload_network.setOnClickListener(this);
			}
		}

	}

	private void accessNetwork() {
		// The loading panel covers the list only until isLoadingFinish is set by the first album
		// response.
		if (!isLoadingFinish) {
			listView.setVisibility(View.GONE);
			ll_loading.setVisibility(View.VISIBLE);
		}
		// 首页轮播图
		String sliderUri = HttpHelper.getSliderUri(45L);
		Log.e(TAG, "sliderUri: " + sliderUri);
		OkHttpClientManager.gsonDFGetRequest(sliderUri, "slider",
				new OkHttpClientManager.GsonResultCallback<Slider>() {

					@Override
					public void onResponse(Call arg0, Slider slider) {
						// A null response is dropped, and onError ignores failures, so the header
						// stays empty on any error.
						if (slider == null)
							return;
						List<Content> list = slider.getContent();
						// Needs at least 4 items, because initCircleIndicator reads indices 1
						// through 3; with 4 or 5 items the cover-flow list stays empty.
						if (list.size() > mediumIndex) {
							initCircleIndicator(list);
							// 第5个之后的内容用于封面流
							fancyCoverContents = new ArrayList<Content>();
							for (int j = 5; j < list.size(); j++) {
								fancyCoverContents.add(list.get(j));
							}
							// widthPixels / 2 is integer division before the float; spacing is
							// then -(w - 0.75w) / 2 = -0.125w, so on a 1080px screen w = 540, (540
							// - 405) / 2 = 67.5, cast to 67, spacing -67, making covers overlap.
							float intrinsicWidth = DensityUtil
									.getInstance().getMetric().widthPixels / 2;
							fancyCoverFlow
									.setSpacing(-(int) (((intrinsicWidth - 0.75F
											* intrinsicWidth) / 2.0f)));
							MyFancyCoverLoopFlowAdapter adapter = new MyFancyCoverLoopFlowAdapter(
									getActivity(), fancyCoverContents);
							fancyCoverFlow.setAdapter(adapter);
							// Starting at the adapter's middle position leaves room to scroll the
							// loop in both directions.
							fancyCoverFlow.setSelection(adapter
									.getMiddlePosition());
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {

					}
				});

		String focusColumsUri = HttpHelper.getFocusColumsUri();
		Log.e(TAG, "focusUrl: "+focusColumsUri);
		// The group request carries a channel query parameter; onError ignores failures.
		OkHttpClientManager
				.gsonGetRequest(focusColumsUri, "Classify",
						new OkHttpClientManager.GsonResultCallback<List<GroupItem>>() {

							@Override
							public void onError(Call arg0, Exception arg1,
									int arg2) {
							}

							@Override
							public void onResponse(Call call,
									List<GroupItem> list) {
								// The adapter is replaced on each response and must exist before
								// loadNewData, which hands it the albums array.
								adapter = new ClassifyAdapter(list,
										getActivity());
								listView.setAdapter(adapter);
								loadNewData(list);
							}
						}, new AbstractMap.SimpleEntry<String, String>("channel",
								"new_android"));
	}

	private void loadNewData(List<GroupItem> list) {
		// The array goes to the adapter before any request starts, so each callback's put writes
		// into the object the adapter reads.
		albums = new SparseArray<List<Album>>();
		adapter.setAlbums(albums);
		// Each group's request asks for 5 albums.
		int left = 5;// 每组加载5个专辑
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Long groupId = list.get(i).getId();
			Log.e(TAG,
					"getAlbumListUri" + i + ":"
							+ HttpHelper.getAlbumListUri(groupId, left));
			// The index is captured per request, so responses that arrive in any order still fill
			// their own group's slot; the tag "loadNewData" + i is also distinct for each group.
			final int position = i;
			OkHttpClientManager.gsonDFGetRequest(
					HttpHelper.getAlbumListUri(groupId, left), "loadNewData"
							+ i, new OkHttpClientManager.GsonResultCallback<AlbumList>() {

						@Override
						public void onResponse(Call call, AlbumList albumlist) {
							if (albumlist == null)
								return;
							albums.put(position, albumlist.getAlbum());
							// Whichever album response arrives first swaps the loading panel for
							// the list.
							if (!isLoadingFinish) {
								listView.setVisibility(View.VISIBLE);
								ll_loading.setVisibility(View.GONE);
								isLoadingFinish = true;
							}
							// Notified after every response, so groups fill in one at a time as
							// their albums arrive.
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onError(Call arg0, Exception arg1, int arg2) {
						}
					});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes the login progress dialog when the screen comes back to the front, even if no
		// success broadcast arrived.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Restarted on each resume; onDestroyView stops it.
		mDefaultIndicator.startAutoScroll();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannero.music.login.success");
		filter.addAction("com.lannero.music.mobilelogin.success");
		// Registered through mAttachedActivity and unregistered through getActivity in onPause, so
		// each resume must be matched by exactly one pause.
		mAttachedActivity.registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mDefaultIndicator.stopAutoScroll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	final private int sliderId = 45;// 轮播滑动id
	final private int startIndex = 1;// 滑动开头index
	/**
	 * Also the size threshold checked in accessNetwork before building the slides.
	 */
	final private int mediumIndex = 3;// 中部滑动图
	final private int endIndex = 20;// 滑动结尾index

	private void initCircleIndicator(List<Content> list) {

		// Indices 1 to 3 inclusive make three slides; index 0 and index 4 are used by neither the
		// slider nor the cover flow.
		for (int i = startIndex; i <= mediumIndex; i++) {
			Content content = list.get(i);
			TextSliderView sliderView = new TextSliderView(getActivity(),
					content.getContentTitle());
			sliderView
					.image(list.get(i).getImgUrl())
					.showImageResForEmpty(R.drawable.album_cover_whole_default)
					.setOnSliderClickListener(this);

			// 将内容类型和 连接url 传递进去
			sliderView.getBundle().putLong("albumId", content.getContentId());
			sliderView.getBundle().putString("type", content.getType());
			sliderView.getBundle().putString("url", content.getLinkUrl());
			sliderView.getBundle().putString("title", content.getContentTitle());
			sliderView.getBundle().putString("imageUrl", content.getImgUrl());
			mDefaultIndicator.addSlider(sliderView);
		}

		mDefaultIndicator
				.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);

		mDefaultIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i2) {
					}

					@Override
					public void onPageSelected(int i) {
					}

					@Override
					public void onPageScrollStateChanged(int i) {
					}
				});

		// 开始自动滚动
		mDefaultIndicator.startAutoScroll();
	}

	@Override
	public void onSliderClick(final BaseSliderView slider) {
		TextSliderView sliderView = (TextSliderView) slider;
		// Type "album" opens album detail by id; any other type opens a web page with the slide's
		// URL and title.
		if (slider.getBundle().getString("type").equals("album")) {
			UIHelper.startAlbumDetailActivity(getActivity(), slider.getBundle()
					.getLong("albumId"));
		} else {
			// The cover is loaded at 90x90 first; the failure callback opens the same page with a
			// null bitmap, so the page opens either way.
			PicassoHelper.loadBitmap(slider.getBundle().getString("imageUrl"),
					90, 90, new PicassoHelper.BitmapCallBack() {

						@Override
						public void onBitmapLoaded(Bitmap bitmap) {
							UIHelper.startWebViewActivity(getActivity(), slider
									.getBundle().getString("url"), slider
									.getBundle().getString("title"), bitmap,
									true);
						}

						@Override
						public void onBitmapFailed() {
							UIHelper.startWebViewActivity(getActivity(), slider
									.getBundle().getString("url"), slider
									.getBundle().getString("title"), null, true);
						}

					});
		}

	}
	private PopupWindow popupWindow;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_search:
			// 点击搜索
			UIHelper.startSearchActvity(getActivity());
			break;
		case R.id.ll_taochangpian:
			// 点击套唱片
			if (!Status.hasLogined()) {
				popLoginWindow();
			}
			break;
		case R.id.ll_fm:
			UIHelper.startPlayerActivity(getActivity(),
					"jumpFromFm");
			break;
		case R.id.ll_artist:
			UIHelper.startArtistGroupActivity(getActivity());
			break;
		// The reload button on the inflated no-network stub reruns the connectivity check and, if
		// online, the requests.
		case R.id.relood_network:
			processExtraData();
			break;
		default:
			break;
		}
	}

	/**
	 * A new popup is built on each call and kept in popupWindow so its buttons can close it.
	 */
	private void popLoginWindow() {
		LayoutInflater inflater = LayoutInflater.from(AppContext.getMyContext());
		View contentView = inflater.inflate(R.layout.pop_login, null);
		contentView.findViewById(R.id.weixin_login_1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissPopupWindow();
						// Kept in a field so onResume and the receiver can close it once login
						// finishes.
						mProgressDialog = new ProgressDialog(getActivity());
						mProgressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setCancelable(true);
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.setTitle("提示");
						mProgressDialog.setMessage("正在登录...");
						mProgressDialog.show();
						WxApiHelper.loginWx();
					}
				});
		contentView.findViewById(R.id.phone_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopupWindow();
						Intent intent2 = new Intent(AppContext.getMyContext(),
								MobileLoginActivity.class);
						startActivity(intent2);
					}
				});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Returning false leaves touches unconsumed, so the popup handles them as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		Drawable drawable = getResources().getDrawable(
				R.drawable.pop_login_bg_01);
		// Setting a background lets the popup close on outside touches on older platform versions.
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setAnimationStyle(R.style.loginpopwindow_anim_style);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private ProgressDialog yzLoginPd;

	// 登录成功后关闭进度框
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Both login actions have the same effect: cancel the progress dialog if one was
			// created.
			switch (action) {

			case "com.lannero.music.mobilelogin.success":
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				break;
			case "com.lannero.music.login.success":
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				break;
			}

		}

	};

}
