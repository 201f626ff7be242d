/*
 * Binds recommended-album cards. Each bind loads the cover image in the background and blurs it
 * behind the content, shows the like state, and fetches album detail to pick a bit-depth badge.
 * When logged in, the like state comes from the album's server flag; when logged out, it comes
 * from the local album table. Async callbacks compare the holder's itemView tag with the bound
 * album, so results that arrive after the holder is reused for another album are dropped. Taps on
 * the cover, introduction or name open album detail and notify the host through
 * OnClickToAlbumListener.
 */
package com.lannero.music.ui.adapter.binder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.CommonPlaylistResult;
import com.lannero.music.bean.online.RecommendAlbum;
import com.lannero.music.db.Album;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.Config;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;

import eightbitlab.com.blurview.BlurView;

import me.drakeet.multitype.ItemViewBinder;

import okhttp3.Call;

/**
 * 推荐界面viewBinder
 */
public class RecommendViewBinder extends ItemViewBinder<RecommendAlbum, RecommendViewBinder.ViewHolder> {

    private Activity mActivity;

    private static final String TAG = RecommendViewBinder.class.getSimpleName();

    /**
     * Holds the row inflated most recently; it is only ever written in onCreateViewHolder.
     */
    private View rootView;

    /**
     * The album-click listener is set only if the activity implements it. Taps on the cover,
     * introduction and name call it directly, so the host is expected to implement the interface.
     */
    public RecommendViewBinder(Activity activity) {
        this.mActivity = activity;
        if (mActivity instanceof OnClickToAlbumListener){
            mOnClickToAlbumListener = (OnClickToAlbumListener) mActivity;
        }
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_recommend_album, parent, false);
        rootView = root;
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull RecommendAlbum recommendAlbum) {
        // Before Lollipop, CardView adds padding for its shadow and corners. This turns off
        // overlap prevention and elevation and sets padding from the negated card position.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.mCardView.setPreventCornerOverlap(false);
            holder.mCardView.setCardElevation(0);
            holder.mCardView.setMaxCardElevation(0);
            holder.mCardView.setContentPadding((int) -holder.mCardView.getX(), (int) -holder.mCardView.getY(), (int) -holder.mCardView.getX(), (int) -holder.mCardView.getY());
        }

        Log.e(TAG, "onBindViewHolder: " + recommendAlbum.getName());
        // The album object becomes the tag before any async work starts. Callbacks compare it by
        // reference to find out whether this holder still shows the same album.
        holder.itemView.setTag(recommendAlbum);
        PicassoHelper.loadBitmap(recommendAlbum.getImg() + "@!520", new PicassoHelper.BitmapCallBack() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // If the holder was rebound while the image loaded, the tag is a different object
                // and this bitmap is thrown away.
                if (holder.itemView.getTag() != recommendAlbum) {
                    return;
                }
                holder.mAlbumCover.setImageBitmap(bitmap);
                holder.mImageToBlur.setImageBitmap(bitmap);

                // 25 is the largest radius that RenderScript's intrinsic blur accepts.
                float radius = 25f;

                BlurView blurView = holder.mBlurView;
                ConstraintLayout contentLayout = holder.mContentLayout;
                final View decorView = mActivity.getWindow().getDecorView();

                // Blurs what is drawn in the content layout and clears each frame with the
                // window's decor background. setupWith runs again every time a bitmap arrives for
                // this holder.
                blurView.setupWith(contentLayout)
                        .setFrameClearDrawable(decorView.getBackground())
                        .setBlurAlgorithm(new SupportRenderScriptBlur(mActivity))
                        .setBlurRadius(radius)
                        .setHasFixedTransformationMatrix(false);
            }

            // On failure nothing is reset, so a recycled holder keeps the images from its earlier
            // bind.
            @Override
            public void onBitmapFailed() {

            }
        });
        holder.mMusicName.setText(recommendAlbum.getName());
        holder.mArtistName.setText(recommendAlbum.getArtist());
        holder.mMusicName.setSelected(true);
        holder.mArtistName.setSelected(true);
        holder.mIntroduce.setText(recommendAlbum.getIntroduction());

        //收藏按钮逻辑
        if (Status.hasLogined()) {
            // Logged in: an isCollect value of 1 means liked. Logged out: the album counts as
            // liked if the local table has it by album id.
            if (recommendAlbum.getIsCollect() == 1) {
                holder.mLike.setImageResource(R.drawable.icon_like_selected);
            } else {
                holder.mLike.setImageResource(R.drawable.icon_like_no_selected);
            }
        } else {
            if (DBManager.getInstance().getAlbumById(recommendAlbum.getAlbumId()) == null) {
                holder.mLike.setImageResource(R.drawable.icon_like_no_selected);
            } else {
                holder.mLike.setImageResource(R.drawable.icon_like_selected);
            }
        }

        // Login is checked again at tap time. On the network path the button is made unclickable
        // until the request's callback turns it back on, which stops repeated requests. The local
        // path toggles at once.
        holder.mLike.setOnClickListener(view -> {
            if (Status.hasLogined()) {
                view.setClickable(false);
                if (recommendAlbum.getIsCollect() == 1) {
                    removeAlbumFromCollection(holder.mLike, recommendAlbum);
                } else {
                    addAlbumToCollection(holder.mLike, recommendAlbum);
                }
            } else {
                // Logged out, the like is a local toggle: an existing row is deleted, otherwise an
                // Album built from the recommendation is inserted and the like animation plays.
                if (DBManager.getInstance().getAlbumById(recommendAlbum.getAlbumId()) != null) {
                    DBManager.getInstance().deleteAlbumById(recommendAlbum.getAlbumId());
                    holder.mLike.setImageResource(R.drawable.icon_like_no_selected);
                } else {
                    Album album = new Album(recommendAlbum);
                    DBManager.getInstance().insert(album);
                    holder.mLike.setImageResource(R.drawable.icon_like_selected);
                    //收藏Button的动画效果
                    Animation mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_collect);
                    view.startAnimation(mAnimation);
                }
                view.setClickable(true);
            }
        });

        // The share listener gets the album id, image and name; it also needs the activity to be a
        // BaseActivity.
        holder.mShare.setOnClickListener(new ShareClickListener((BaseActivity) mActivity, holder.mShare, recommendAlbum.getAlbumId(), recommendAlbum.getImg(), null, recommendAlbum.getName()));

        // The cover, introduction and name all open the same album detail screen and then notify
        // the host.
        holder.mAlbumCover.setOnClickListener(view -> {
            UIHelper.startAlbumDetailActivity(mActivity, recommendAlbum.getAlbumId());
            mOnClickToAlbumListener.onClickToAlbum();
        });

        holder.mIntroduce.setOnClickListener(view -> {
            UIHelper.startAlbumDetailActivity(mActivity, recommendAlbum.getAlbumId());
            mOnClickToAlbumListener.onClickToAlbum();
        });

        holder.mMusicName.setOnClickListener(view -> {
            UIHelper.startAlbumDetailActivity(mActivity, recommendAlbum.getAlbumId());
            mOnClickToAlbumListener.onClickToAlbum();
        });

        // Album detail is fetched on every bind, only to choose the bit-depth badge. The request
        // tag includes the album id. "16" and "24" pick a badge, while any other value or an error
        // leaves the badge empty.
        holder.mBitDepth.setImageDrawable(null);
        // Builds the detail URL from the album id; the result only drives the badge below.
        String url = HttpHelper.getAlbumDetailUri(recommendAlbum.getAlbumId());
        Log.e(TAG, "loadData:  getAlbumDetailUri " + url);

        // Errors are ignored, so the badge stays cleared.
        OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest" + recommendAlbum.getAlbumId(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Call call, AlbumDetail albumDetail) {
                if (holder.itemView.getTag() != recommendAlbum) {
                    return;
                }
                // Only "16" and "24" set an image; the drawable was cleared before the request.
                if (albumDetail.getBitDepth().equals("16")) {
                    holder.mBitDepth.setImageResource(R.drawable.icon_buy_album_16bit_logo);
                } else if (albumDetail.getBitDepth().equals("24")) {
                    holder.mBitDepth.setImageResource(R.drawable.icon_buy_album_24bit_logo);
                }
            }
        });
    }

    /**
     * 取消专辑收藏
     *
     * @param view 收藏按钮
     */
    private void removeAlbumFromCollection(ImageView view, RecommendAlbum album) {
        // Posts the delete with the album id and type argument 1, the same as in the add call. On
        // error the button is re-enabled with its icon unchanged. On success it flips the icon and
        // the local isCollect, so the next bind or tap takes the add path.
        OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDeleteAlbumMusicCollectionUrl(), "delete collection" + album.getAlbumId(),
                Config.getDeleteMusicOrAlbumCollectionParams(album.getAlbumId(), 1),
                new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.setClickable(true);
                    }

                    @Override
                    public void onResponse(Call call, CommonPlaylistResult commonPlaylistResult) {
                        view.setClickable(true);
                        if (commonPlaylistResult.isResultCode()) {
                            view.setImageResource(R.drawable.icon_like_no_selected);
                            album.setIsCollect(0);
                        }
                    }
                });
    }

    /**
     * 专辑收藏
     *
     * @param view 收藏按钮
     */
    private void addAlbumToCollection(ImageView view, RecommendAlbum album) {
        // Posts the collect request. Network errors and a false result code each show a toast and
        // keep the icon. Success sets the liked icon, plays the animation and sets isCollect to 1,
        // so the next tap removes it. Every outcome makes the button clickable again.
        OkHttpClientManager.gsonDFPostRequest(HttpHelper.getCollectAlbumOrMusicUrl(), "collect" + album.getAlbumId(),
                Config.getCollectMusicOrAlbumParams(album.getAlbumId(), 1),
                new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("网络异常，收藏失败");
                        view.setClickable(true);
                    }

                    @Override
                    public void onResponse(Call call, CommonPlaylistResult commonPlaylistResult) {
                        if (commonPlaylistResult.isResultCode()) {
                            view.setImageResource(R.drawable.icon_like_selected);
                            Animation mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.anim_collect);
                            view.startAnimation(mAnimation);
                            album.setIsCollect(1);
                        } else {
                            ToastHelper.getInstance().showShortToast("添加失败");
                        }
                        view.setClickable(true);

                    }
                });
    }

    /**
     * Looks up the card's views once per inflated row and sizes the cover from the display.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mAlbumCover;

        ImageView mImageToBlur;

        BlurView mBlurView;

        LinearLayout mBackgroundLayout;

        ConstraintLayout mContentLayout;

        TextView mMusicName;

        TextView mArtistName;

        TextView mIntroduce;

        ImageView mLike;

        ImageView mShare;

        ImageView mBitDepth;

        CardView mCardView;

        ViewHolder(View view) {
            super(view);
            mAlbumCover = (ImageView) view.findViewById(R.id.iv_album_cover);
            mImageToBlur = (ImageView) view.findViewById(R.id.image_to_blur);
            mBlurView = (BlurView) view.findViewById(R.id.blur_view);
            mBackgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
            mContentLayout = (ConstraintLayout) view.findViewById(R.id.content_layout);
            mMusicName = (TextView) view.findViewById(R.id.tv_music_name);
            mArtistName = (TextView) view.findViewById(R.id.tv_artist_name);
            mIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
            mLike = (ImageView) view.findViewById(R.id.iv_like);
            mShare = (ImageView) view.findViewById(R.id.iv_share);
            mBitDepth = (ImageView) view.findViewById(R.id.iv_bit_depth);
            mCardView = (CardView) view.findViewById(R.id.card_view);
            // The cover's height is set to the screen width in pixels, so a cover that spans the
            // full width comes out square.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) view.getContext().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            mAlbumCover.getLayoutParams().height = dm.widthPixels;
        }
    }

    private OnClickToAlbumListener mOnClickToAlbumListener;

    /**
     * Implemented by the host activity, which is told after an album detail screen has been
     * started from a card.
     */
    public interface OnClickToAlbumListener{
        void onClickToAlbum();
    }
}
