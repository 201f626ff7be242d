/*
 * Loads recommended albums into a vertical list where a PagerSnapHelper settles one card at a
 * time, and each scroll flips the snapped card's cover. Tapping the play view takes the snapped
 * card's position, fetches that album's detail and plays it. A 24-bit album plays only if the
 * purchase records hold its id; otherwise a pay-confirmation popup opens. The popup's audition
 * callback plays the detail saved by the last successful fetch. mCurrentPosition is set only when
 * a detail response arrives, so tapping the same card again does nothing, while a failed fetch can
 * be retried.
 */
package com.lannero.music.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.RecommendAlbum;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.adapter.binder.RecommendViewBinder;
import com.lannero.music.ui.base.BaseListFragment;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.util.common.ListUtils;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.fourthline.cling.model.XMLUtil;

public class IntelligentRecommendFragment extends BaseListFragment implements PayConfirmPopupWindow.AuditionListener{

    private static final String TAG = IntelligentRecommendFragment.class.getSimpleName();
    private List<RecommendAlbum> mRecommendAlbumList;
    private LinearLayoutManager mLayoutManager;
    private PagerSnapHelper mPagerSnapHelper;
    private boolean loadSecondTime;
    private ImageView mBackgroundImage;
    private BlurView mBackgroundView;
    private AlbumDetail mCurrentAlbumDetail;
    /**
     * -1 means no album detail has been fetched yet; play() compares the snapped position against
     * this value.
     */
    private int mCurrentPosition = -1;
    private TextView mPlayView;
    /**
     * Holds the most recent flip so rotate() can tell whether one is still running.
     */
    private AnimatorSet mRotateAnimatorSet;

    public static IntelligentRecommendFragment newInstance() {
        return new IntelligentRecommendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_list;
    }

    @Override
    public void setLayoutManager() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void findViews() {
        super.findViews();
        mBackgroundImage = (ImageView)rootView.findViewById(R.id.iv_background_cover);
        mBackgroundView = (BlurView) rootView.findViewById(R.id.background_blur_view);
        mPlayView = (TextView)rootView.findViewById(R.id.tv_play);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is turned off; the list changes only through loadData's responses.
        mSwipeRefreshLayout.setEnabled(false);
        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if the RecyclerView
        // already has an OnFlingListener, so any existing one is cleared first.
        mRecyclerView.setOnFlingListener(null);
        mPagerSnapHelper = new PagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(mRecyclerView);
        // Lets the adapter render the RecommendAlbum items that loadData hands to setItems.
        mAdapter.register(RecommendAlbum.class, new RecommendViewBinder(getActivity()));
        setListener();
        loadData();
        blurBackground();
        return rootView;
    }

    private void blurBackground(){
        // Blurs mBackground, the view set up by the base class, at radius 25, and uses the
        // window's decor background to clear each frame before drawing the blur.
        mBackgroundView.setupWith(mBackground)
                .setFrameClearDrawable(getActivity().getWindow().getDecorView().getBackground())
                .setBlurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                .setBlurRadius(25f)
                .setHasFixedTransformationMatrix(false);
    }

    private void setListener(){
        mPlayView.setOnClickListener(v -> play());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findSnapView returns null when the layout manager has no children. Otherwise the
                // card nearest the snap point flips, unless a flip is still running.
                View centerView = mPagerSnapHelper.findSnapView(mLayoutManager);
                if (centerView == null) {
                    return;
                }
                rotate(centerView.findViewById(R.id.iv_album_cover));
            }
        });
    }

    @Deprecated
    public void processPlay(ImageView view){
        // With no list, or a position past its end, the list is reloaded and the position reset to
        // 0 instead of indexing out of range.
        if(mRecommendAlbumList == null || mCurrentPosition >= mRecommendAlbumList.size()) {
            loadData();
            mCurrentPosition = 0;
            return;
        }
        if(mCurrentPosition < 0) {
            return;
        }
        RecommendAlbum recommendAlbum = mRecommendAlbumList.get(mCurrentPosition);
        // Returns when the album at this position is the one already playing, matched by album id.
        if(recommendAlbum != null && PlayListManager.getInstance().getPlayingMusic() != null
                && PlayListManager.getInstance().getPlayingMusic().getAlbumid().longValue() == recommendAlbum.getAlbumId()){
            return;
        }
        if(view == null) {
            if(mPagerSnapHelper==null)
                return;
            View centerView = mPagerSnapHelper.findSnapView(mLayoutManager);
            if (centerView == null) {
                return;
            }
            view = (ImageView)centerView.findViewById(R.id.iv_album_cover);
        }
        // The background image shows the same drawable as the chosen cover.
        mBackgroundImage.setImageDrawable(view.getDrawable());
    }

    /**
     * Rotation animation
     * @param view the targetView below will rotate
     */
    private void rotate(final View view){
        // onScrolled fires many times during one scroll, so this guard keeps those calls from
        // restarting the flip; a new flip starts only after the previous one ends.
        if (mRotateAnimatorSet != null && mRotateAnimatorSet.isRunning()) {
            return;
        }
        // 7000 × 3.84 gives a camera distance of 26880. A larger distance flattens the perspective
        // of the Y rotation.
        view.setCameraDistance(7000 * 3.84f);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            Log.e(TAG, "rotate: "+view.getCameraDistance());
        }
        // The first half turns 0→90° while shrinking to 0.85; the second jumps to 270° and turns
        // to 360° while growing back to 1. At 90° and 270° the card is edge-on, so the jump cannot
        // be seen, and 360° leaves it facing front as it started.
        ObjectAnimator animator1=ObjectAnimator.ofFloat(view,"rotationY",0f,90f);
        ObjectAnimator animatorscale1=ObjectAnimator.ofFloat(view,"scaleX",1f,0.85f);
        ObjectAnimator animatorscale2=ObjectAnimator.ofFloat(view,"scaleY",1f,0.85f);
        ObjectAnimator animator2=ObjectAnimator.ofFloat(view,"rotationY",270f,360f);
        ObjectAnimator animatorscale3=ObjectAnimator.ofFloat(view,"scaleX",0.85f,1f);
        ObjectAnimator animatorscale4=ObjectAnimator.ofFloat(view,"scaleY",0.85f,1f);
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playSequentially(animator1,animator2);
        animatorSet.play(animator1).with(animatorscale1).with(animatorscale2);
        animatorSet.play(animator2).with(animatorscale3).with(animatorscale4);
        // setDuration on the set applies to each child, so each half runs 500 ms and the whole
        // flip takes about 1000 ms.
        animatorSet.setDuration(500);
        mRotateAnimatorSet = animatorSet;
        animatorSet.start();
    }
    private void play(){
        View centerView = mPagerSnapHelper.findSnapView(mLayoutManager);
        if(centerView ==null)
            return ;
        // getPosition of the snapped view; -1 (no adapter position) or the position already loaded
        // stops here.
        final int positionIdle = mLayoutManager.getPosition(centerView);
        if(mCurrentPosition == positionIdle||positionIdle<0)
            return ;
        RecommendAlbum recommendAlbum = mRecommendAlbumList.get(positionIdle);


        // The request tag includes the album id, so requests for different albums get different
        // tags.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumDetailUri(recommendAlbum.getAlbumId()),
                "getAlbumDetailRequest" + recommendAlbum.getAlbumId(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("网络错误");
                    }
                    @Override
                    public void onResponse(Call call, AlbumDetail response) {
                        mCurrentPosition = positionIdle;
                        mCurrentAlbumDetail = response;
                        // Only a bit depth of exactly "24" goes through the purchase check; any
                        // other value plays at once.
                        if (response.getBitDepth().equals("24")) {
                            check24bitBought(response);
                        } else {
                            startPlayAlbum(response);
                        }
                    }
                });
    }

    private void check24bitBought(AlbumDetail albumDetail) {
        String url = HttpHelper.getBuyInfoRecordUrl();
        Log.e(TAG, "getBuyInfo: " + url);
        // Fetches the purchase records, compares each record's album id with the detail's id, and
        // plays on the first match.
        OkHttpClientManager.gsonDFGetRequest(url, "getBuyInfoRecord AlbumDetailActivity", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "onError: ");
                ToastHelper.getInstance().showShortToast("网络错误");



            }

            @Override
            public void onResponse(Call call, List<BoughtItemInfo> response) {
                long albumId = albumDetail.getId();
                for (BoughtItemInfo itemInfo : response) {

                    if (itemInfo.getAlbumId() == albumId) {

                        startPlayAlbum(albumDetail);
                        return;
                    }
                }
                // Without an attached activity the popup cannot be built, so nothing happens.
                if (getActivity() == null) {
                    return;
                }
                // The popup is anchored on the background image and gets this fragment as its
                // AuditionListener, which leads back to onAuditionClick.
                new PayConfirmPopupWindow(mBackgroundImage, getActivity(), albumDetail,
                        null, IntelligentRecommendFragment.this).show();

            }
        });
    }

    private void startPlayAlbum(AlbumDetail albumDetail) {
        // Static MusicService fields record the source of playback: type "album", the album id,
        // and the detail URL with XML special characters escaped by Cling's XMLUtil.
        MusicService.type = "album";
        MusicService.typeid = String.valueOf(albumDetail.getId());
        MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getAlbumDetailUri(albumDetail.getId()));
        // The new disk list is set before the state is forced to Stopped and the service started,
        // so the restart plays this album.
        OnlinePlayer.getInstance().setPlayDiskList(albumDetail.getDisks(), false);
        // 强制停止原有的播放
        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
        OnlinePlayer.getInstance().startPlayService(true);
    }

    private void loadData(){
        String url= HttpHelper.getIntelligentRecommendUrl();
        Log.e(TAG,"loadData: "+url);
        OkHttpClientManager.gsonDFGetRequest(url, "getRecommend" ,new OkHttpClientManager.GsonResultCallback<List<RecommendAlbum>>() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Call call, List<RecommendAlbum> response) {
                try {
                    // The first response replaces the list, or an empty list stands in when the
                    // response is null or empty. Later non-empty responses have their null entries
                    // removed and are appended: 10 cards plus 5 gives 15.
                    if (mRecommendAlbumList != null && mRecommendAlbumList.size() > 0) {
                        if (response != null && response.size() > 0) {
                            ListUtils.removeNull(response);
                            mRecommendAlbumList.addAll(response);
                            loadSecondTime=true;
                        }
                    } else {
                        if (response == null ||response.isEmpty() ) {
                            mRecommendAlbumList = new ArrayList<>();
                        } else {
                            mRecommendAlbumList = response;
                        }
                    }
                    // The adapter gets the whole list each time, not just the new part.
                    mAdapter.setItems(mRecommendAlbumList);
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e){}
            }
        });
    }

    @Override
    public void onAuditionClick() {
        // Plays whichever detail the most recent play() response stored.
        startPlayAlbum(mCurrentAlbumDetail);
    }
}
