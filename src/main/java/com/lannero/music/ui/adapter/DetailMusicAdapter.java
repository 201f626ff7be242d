/*
 * Builds the scrolling detail page of an album, subject or playlist on a PullZoomRecyclerView,
 * with one holder class per row kind. calculateTotalCount turns albumDetail, the
 * isSubject/isPlaylist flags and the related-album list into row positions, getViewTypeByPosition
 * maps each position to an ItemType ordinal, and getItem resolves song rows to their RMusic.
 * Holders bind from these shared adapter fields. Plays go through playMusic or playWholeAlbum,
 * which weigh bit depth, quality setting, device and purchase before playByNetworkType hands the
 * disc list to OnlinePlayer; a purchase prompt may call back onAuditionClick. Multi-choice and
 * share actions leave through broadcasts, popups and WxApiHelper.
 */
package com.lannero.music.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.AlbumGroupItemDetail;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.interf.IParseHtml;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.WechatShareMenu;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.DownloadPopWindowListener;
import com.lannero.music.ui.adapter.listener.MenuAddToPlayListListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.popwindow.DownloadListPopupWindow;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DensityUtil;
import com.lannero.music.util.NumberFormatUtil;
import com.lannero.music.util.StringUtil;
import com.lannero.music.vipuserinfo.VipUserInfo;
import com.lannero.music.widget.LineationTextView;
import com.lannero.music.widget.SpringProgressView;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.lannero.music.widget.pulltozoom.RecyclerListAdapter;
import com.idlestar.ratingstar.SimpleRatingStarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.fourthline.cling.model.XMLUtil;

/**
 * Implements AuditionListener so that a PayConfirmPopupWindow opened from playMusic or
 * playWholeAlbum can hand control back through onAuditionClick, which then plays either the
 * remembered song or the whole album.
 */
public class DetailMusicAdapter extends RecyclerListAdapter implements PayConfirmPopupWindow.AuditionListener {
    private static final String TAG = "DetailMusicAdapter";

    /**
     * Row positions of the optional single rows; -1 means the row is absent, and since adapter
     * positions start at 0 an absent row can never match a position. These starting values apply
     * only until calculateTotalCount runs with a non-null album.
     */
    private int introduceItemIndex = 1;
    private int magazineItemIndex = -1;
    private int buy24bitItemIndex = -1;
    private int mulChoiceItemIndex = -1;
    private int correlativeAlbumIndex = -1;
    private int correlativeGoodsIndex = -1;

    /**
     * Position of the last row, the spacer footer; reset by every calculateTotalCount run that has
     * an album.
     */
    private int footerIndex = -1;

    /**
     * Position of each disc header row, in ascending order, one entry per disc. With an album that
     * has no discs the array keeps whatever it held before, starting with the single entry 2.
     */
    private int[] disksIndex = { 2 };

    /**
     * Related albums shown in one horizontal row; the row exists only while this list is non-null
     * and non-empty when calculateTotalCount runs.
     */
    private List<AlbumGroupItemDetail> correlativeAlbumList;

    private AlbumDetailActivity activity;
    private AlbumDetail albumDetail;
    /**
     * 90x90 copy of the magazine cover, filled by PullZoomMagazineItemHolder once its image loads
     * and passed to the magazine web view; null until then.
     */
    private Bitmap magazineBitmap;

    /**
     * Thumbnail used when sharing: the header sets a 90x90 copy of the cover, shareAlbum may
     * replace it with a 150x150 download, and the song share action reads it, possibly while still
     * null.
     */
    private Bitmap sharebitmap;

    private AlbumDetailActivity.BlurBackgroundListener blurBackgroundListener;

    /**
     * Cached row count returned by getItemCount; only calculateTotalCount produces it, so each
     * setter that changes the layout inputs reassigns it.
     */
    private int totalCount;

    /**
     * 320x320 copy of the cover handed to every PayConfirmPopupWindow; it stays null until the
     * header image has loaded once.
     */
    private Bitmap confirmBitmap;

    /**
     * Chooses the subject header layout, the "theme" playback type and pack detail URI, hides disc
     * numbers, enables the album action in the song menu and turns off the 24-bit download option.
     */
    private boolean  isSubject;
    /**
     * Chooses the playlist header layout; the header holder tests it before isSubject, so a
     * playlist flag wins when both are set.
     */
    private boolean  isPlaylist;
    private boolean isUserPrivate;
    /**
     * Supplies title, description, cover and source URL for the magazine row; holders check it for
     * null before use.
     */
    private IParseHtml htmlParser;
    private PullZoomRecyclerView recyclerView = null;

    private LoginPopupWindow loginPopupWindow;

    //试听专属
    private boolean gonnaPlaySingleTrack;
    //试听专属
    private RMusic musicGonnaPlay;

    /**
     * Colour painted on the header's mask view; 0 means no colour was set, and the header then
     * leaves the layout's own background in place.
     */
    private int maskColor;

    /**
     * Read by the header on every bind to show or hide the mask view together with its button
     * group.
     */
    private boolean isMaskVisible;

    private boolean isGonnaStartPlayerActivity;

    /**
     * Only stores the bitmap; rows already bound pick it up when their menu is next opened.
     */
    public void setSharebitmap(Bitmap sharebitmap) {
        this.sharebitmap = sharebitmap;
    }

    private int albumCommentCount;

    private int albumShareCount;

    /**
     * Takes effect on the header's next bind, since the value is read there and not pushed to the
     * view.
     */
    public void setMaskVisible(boolean isMaskVisible) {
        this.isMaskVisible = isMaskVisible;
    }

    /**
     * totalCount is computed before initType registers any factories. isSubject, isPlaylist and
     * isUserPrivate are still false here, so their setters recompute the layout later; the header
     * holder picks its layout from them when it is created, so they must be set before the first
     * layout pass.
     */
    public DetailMusicAdapter(AlbumDetailActivity activity, AlbumDetail albumDetail, IParseHtml iParseHtml, PullZoomRecyclerView recyclerView, LoginPopupWindow loginPopupWindow, AlbumDetailActivity.BlurBackgroundListener blurBackgroundListener){
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.albumDetail = albumDetail;
        this.htmlParser = iParseHtml;
        this.loginPopupWindow = loginPopupWindow;
        this.totalCount = calculateTotalCount();
        this.blurBackgroundListener = blurBackgroundListener;
        initType();
    }

    /**
     * Swaps the album and recomputes every row index; the RecyclerView sees the new count only
     * after the caller refreshes it.
     */
    public void setAlbumDetail(AlbumDetail albumDetail) {
        Log.e(TAG, "setAlbumDetail: " );
        this.albumDetail = albumDetail;
        this.totalCount = calculateTotalCount();
    }

    /**
     * Recomputes the layout although the subject flag does not enter the index arithmetic, keeping
     * totalCount consistent with the current album.
     */
    public void setIsSubject(boolean isSubject) {
        this.isSubject = isSubject;
        this.totalCount = calculateTotalCount();
    }

    public void setIsPlaylist(boolean isPlaylist){
        this.isPlaylist = isPlaylist;
        this.totalCount = calculateTotalCount();
    }

    public void setIsUserPrivate(boolean userPrivate) {
        this.isUserPrivate = userPrivate;
        this.totalCount  = calculateTotalCount();
    }

    public void setHtmlParser(IParseHtml htmlParser) {
        this.htmlParser = htmlParser;
    }

    /**
     * Registers one factory per ItemType, keyed by its ordinal, which is the same number
     * getViewTypeByPosition returns; a row kind without a factory here could not be created.
     */
    public void initType(){
        addViewType(ItemType.HEADER_TYPE.ordinal(), new ViewHolderFactory<PullZoomHeaderHolder>() {

            @Override
            public PullZoomHeaderHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomHeaderHolder(parent);
            }
        });

        addViewType(ItemType.MAGAZINE_TYPE.ordinal(), new ViewHolderFactory<PullZoomMagazineItemHolder>() {

            @Override
            public PullZoomMagazineItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomMagazineItemHolder(parent);
            }
        });

        addViewType(ItemType.INTRODUCTION_TYPE.ordinal(), new ViewHolderFactory<PullZoomIntroductionItemHolder>() {
            @Override
            public PullZoomIntroductionItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomIntroductionItemHolder(parent);
            }
        });

        addViewType(ItemType.DISK_TYPE.ordinal(), new ViewHolderFactory<PullZoomDiscItemHolder>() {
            @Override
            public PullZoomDiscItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomDiscItemHolder(parent);
            }
        });

        addViewType(ItemType.SONG_TYPE.ordinal(), new ViewHolderFactory<PullZoomMusicItemHolder>() {
            @Override
            public PullZoomMusicItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomMusicItemHolder(parent);
            }
        });

        addViewType(ItemType.BUY24BIT_TYPE.ordinal(),new ViewHolderFactory<PullZoomBuy24bitItemHolder>(){


            @Override
            public PullZoomBuy24bitItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomBuy24bitItemHolder(parent);
            }
        });


        addViewType(ItemType.MUL_CHOICE_TYPE.ordinal(),new ViewHolderFactory<PullZoomMulChoiceHolder>() {
            @Override
            public PullZoomMulChoiceHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomMulChoiceHolder(parent);
            }
        });

        addViewType(ItemType.CORRELATIVE_ALBUM_TYPE.ordinal(),new ViewHolderFactory<CorrelativeAlbumViewHolder>() {
            @Override
            public CorrelativeAlbumViewHolder onCreateViewHolder(ViewGroup parent) {
                return new CorrelativeAlbumViewHolder(parent);
            }
        });


        addViewType(ItemType.CORRELATIVE_GOODS_TYPE.ordinal(), new ViewHolderFactory<CorrelativeGoodsViewHolder>() {
            @Override
            public CorrelativeGoodsViewHolder onCreateViewHolder(ViewGroup parent) {
                return new CorrelativeGoodsViewHolder(parent);
            }
        });

        addViewType(ItemType.FOOTER_TYPE.ordinal(),new ViewHolderFactory<FooterHolder>(){

            @Override
            public FooterHolder onCreateViewHolder(ViewGroup parent) {
                // The footer is a bare View of zero width whose height equals the playing-bar
                // dimension, reserving that much space below the last row.
                View footerView = new View(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0,activity.getResources().getDimensionPixelOffset(R.dimen.height_playing_bar));
                footerView.setLayoutParams(layoutParams);
                return new FooterHolder(footerView);
            }
        });
    }

    /**
     * Assigns each row its position and returns the row count. The order is: header at 0, an
     * optional 24-bit purchase row, an optional magazine row, an optional introduction, the
     * multi-choice bar, then one header per disc followed by that disc's songs, optional related
     * albums, optional goods, and the footer. getDisks() and each disc's getMusics() must not be
     * null.
     */
    private int calculateTotalCount(){
        //注意：对这里的第1和第2项区域，添加、删除、修改要格外小心

        if(albumDetail != null){
            // Every index field is reset here, so a row that does not apply stays at -1.
            boolean isContainBuy24bitModule = albumDetail.getPrice() > 0;
            // A positive price adds the 24-bit purchase row right under the header at position 1,
            // which pushes the multi-choice bar from position 1 down to 2.
            buy24bitItemIndex = isContainBuy24bitModule ? 1 : -1;
            mulChoiceItemIndex = isContainBuy24bitModule ? 2 : 1;
            introduceItemIndex = -1;
            magazineItemIndex = -1;
            correlativeAlbumIndex = -1;
            correlativeGoodsIndex = -1;

            // Running row count so far: header and multi-choice bar, plus the purchase row when
            // present; each later block adds its rows to it.
            int beginIndex = isContainBuy24bitModule ? 3 : 2;

            //正常一开始的数量就是2：头部和工具条
            if (!StringUtil.isEmpty(albumDetail.getIntroduction())){
                // The introduction takes the bar's current slot and the bar moves one row down, so
                // the introduction sits directly above the bar.
                beginIndex++;
                introduceItemIndex = mulChoiceItemIndex;
                mulChoiceItemIndex++;
            }
            // The magazine row goes right after the header or purchase row, so an existing
            // introduction and the bar both shift down one. With no purchase row: magazine 1,
            // introduction 2, bar 3.
            if (!StringUtil.isEmpty(albumDetail.getReference())){
                beginIndex++;
                magazineItemIndex = isContainBuy24bitModule ? 2 : 1;
                if (introduceItemIndex != -1) {
                    introduceItemIndex++;
                }
                mulChoiceItemIndex++;
            }

            // One header row per disc is counted here; getDisks() must be non-null even when it is
            // empty.
            if (albumDetail.getDisks().size() > 0){
                disksIndex = new int[albumDetail.getDisks().size()];
                // The first disc header sits right after the multi-choice bar.
                disksIndex[0] = mulChoiceItemIndex + 1;
                beginIndex += albumDetail.getDisks().size();
            }
            // Each disc header follows the previous disc's header and its songs. Example: first
            // header at 5 and a first disc of 3 songs gives the second header 5 + 3 + 1 = 9.
            for (int i = 0;i < albumDetail.getDisks().size();i++){
                beginIndex += albumDetail.getDisks().get(i).getMusics().size();
                if (i != 0){
                    disksIndex[i] = disksIndex[i -1] + albumDetail.getDisks().get(i-1).getMusics().size() + 1;
                }
            }

            //添加 关联专辑 信息模块
            if(correlativeAlbumList!=null&&correlativeAlbumList.size()>0){
                // The related-album row is appended after the last song, so its index is the count
                // minus one at this point.
                beginIndex++;
                correlativeAlbumIndex = beginIndex -1;
            }

            // The goods row comes after the related-album row when both exist; it is checked
            // against the album's goods list, not the list field.
            if(albumDetail.getGoods() != null && albumDetail.getGoods().size() > 0){
                beginIndex+=1;
                correlativeGoodsIndex = beginIndex - 1;
            }

            // The footer is counted last and takes the final position, so footerIndex always
            // equals the returned count minus one.
            beginIndex += 1;
            footerIndex = beginIndex - 1;

            // Worked example: price above 0, an introduction, a reference, and discs of 3 and 2
            // songs give header 0, purchase 1, magazine 2, introduction 3, bar 4, discs at 5 and
            // 9, songs 6–8 and 10–11, footer 12, so 13 rows.
            return beginIndex;

        }

        // With no album the list shows only the header row, and every index field keeps its
        // previous value.
        return 1;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    /**
     * Returns null for the header, optional rows, bar and disc headers, and for any row past the
     * last song. Rows at or before the first disc header hold no song, so they are answered before
     * the disc loop.
     */
    private RMusic getItemObject(int position) {
        if (position <= disksIndex[0]){
            return null;
        }

        // Walks the discs in order; with discs at 5 and 9 holding 3 and 2 songs, position 7 gives
        // the first disc's song at index 7 - 5 - 1 = 1, and position 10 the second disc's song at
        // 0.
        for (int i = 0;i< albumDetail.getDisks().size();i++){
            Disk disk = albumDetail.getDisks().get(i);
            if (position == disksIndex[i]){
                return null;
            }
            if (disksIndex.length <= i){
                return disk.getMusics().get(position-disksIndex[i] -1);
            }else {
                // A position beyond this disc's last song falls through to the next disc's range.
                if (position <= disksIndex[i] + disk.getMusics().size()){
                    return disk.getMusics().get(position -disksIndex[i] -1);
                }
            }
        }
        // Reached for the related-album, goods and footer rows, which come after every disc.
        return null;
    }

    @Override
    public RMusic getItem(int position) {
        return getItemObject(position);
    }

    /**
     * Each optional index is compared first; because absent rows hold -1 they never match.
     * Whatever is left is a disc header if listed in disksIndex, otherwise a song row.
     */
    @Override
    public int getViewTypeByPosition(int position) {

        ItemType type = null;

        if (position == 0){
            //头部
            type = ItemType.HEADER_TYPE;
        }else if(position == magazineItemIndex){
            type = ItemType.MAGAZINE_TYPE;
        }else if(position == introduceItemIndex){
            type = ItemType.INTRODUCTION_TYPE;
        }else if(position == buy24bitItemIndex){
            type = ItemType.BUY24BIT_TYPE;
        }
        else if (position == mulChoiceItemIndex){
            type = ItemType.MUL_CHOICE_TYPE;
        }else if (position == correlativeAlbumIndex){
            type = ItemType.CORRELATIVE_ALBUM_TYPE;
        }
        else if(position == correlativeGoodsIndex){
            type = ItemType.CORRELATIVE_GOODS_TYPE;
        }
        else if (position == footerIndex){
            type = ItemType.FOOTER_TYPE;
        }
        else {
            // The whole array is scanned without stopping early; the result is the same because
            // positions in disksIndex are distinct.
            for (int pos : disksIndex){
                if (position == pos){
                    type = ItemType.DISK_TYPE;
                }
            }
            // Any remaining position is treated as a song, so getItem must return a song for
            // exactly those positions.
            if (type == null){
                type = ItemType.SONG_TYPE;
            }
        }

        return type.ordinal();
    }

    /*
    * 高品质下播放未下载的24bit歌曲：
    *      本地设备：已购买则直接播放，未购买时对每张专辑提示一次购买。
    *      非本地设备：提示需先购买，并临时切换为mp3播放。
    * 其余情况直接播放。
    * */

    private void playMusic(RMusic music, View view) {
        // The quality setting comes from DataManager under the key "isHighQuality", defaulting to
        // false.
        boolean isHighQuality = isHighQuality();
        String bitDepth = getMusicDepth();

        // When the album carries no bit depth, it is taken from the second entry of the song's
        // audio file list and stored on the album, so later calls skip this lookup. The list must
        // have at least two entries here.
        if (bitDepth == null) {
            bitDepth = music.getAudioFileList().get(1).getBitDepth() + "";
            albumDetail.setBitDepth(bitDepth);
        }

        // The purchase prompt path applies only to a local device playing a 24-bit album at high
        // quality when no matching download exists; a bought album plays straight away.
        if (!is24bitDownloaded(music) && bitDepth.equals("24") && isHighQuality) {
            if (AppContext.getMyContext().isLocalDevice()) {
                if (activity.isBought()) {
                    playByNetworkType(music);
                    return;
                } else {
                    // Decides whether this album still needs its one-time purchase prompt before
                    // the check below reads the flag.
                    updateNeedHintForAlbum();

                    if (DataManager.getInstance().isNeedHint()) {
                        // The popup is given this adapter as listener; the song and the
                        // single-track flag are stored so that onAuditionClick can resume this
                        // exact play.
                        PayConfirmPopupWindow payConfirmPopupWindow = new PayConfirmPopupWindow(view, activity, albumDetail, confirmBitmap,this);
                        payConfirmPopupWindow.show();
                        musicGonnaPlay = music;
                        gonnaPlaySingleTrack = true;
                        return;
                    } else {
                        playByNetworkType(music);
                        return;
                    }
                }
            }
        }
        // Runs for any non-local device at high quality with 24-bit depth, whether or not the song
        // is downloaded; local devices never reach this branch with a 24-bit high-quality song
        // that has no download.
        if (!AppContext.getMyContext().isLocalDevice() && bitDepth.equals("24") && isHighQuality) {
            ToastHelper.getInstance().showShortToast("24bit的歌曲需先购买才能播放");
            // Turns high quality off in the saved settings and records the temporary mp3 switch
            // before playing, so the player reads the lowered setting.
            DataManager.getInstance().putBoolean("isHighQuality",false);
            DataManager.getInstance().putBoolean("isTempToMp3",true);
            playByNetworkType(music);
            return;
        }


        playByNetworkType(music);

    }

    /**
     * Prompts once per album in a row: the stored album id is compared with this one. Example:
     * album 7 then 7 again gives true then false; album 8 next gives true, and returning to 7
     * gives true again.
     */
    private void updateNeedHintForAlbum() {
        if (DataManager.getInstance().getCurrentHint24bitAlbumId() != albumDetail.getId()){
            DataManager.getInstance().setNeedHint(true);
            DataManager.getInstance().setCurrentHint24bitAlbumId(albumDetail.getId());
        }else {
            DataManager.getInstance().setNeedHint(false);
        }
    }

    // 播放整张专辑，24bit的处理同playMusic
    private void playWholeAlbum(View view) {
        // Same checks as playMusic, but the non-local case is handled first and the play is for
        // the whole album, signalled by passing null onward.
        boolean isHighQuality = isHighQuality();
        String bitDepth = getMusicDepth();
        // The first song of the first disc stands in for the album when the bit depth is missing;
        // the album must have at least one disc with one song, and its audio file list at least
        // two entries. Unlike playMusic, the depth is not stored back on the album.
        RMusic music = albumDetail.getDisks().get(0).getMusics().get(0);
        if (bitDepth == null) {
            bitDepth = music.getAudioFileList().get(1).getBitDepth() + "";
        }

        // Same settings switch as in playMusic: the toast is shown, high quality is turned off and
        // the temporary mp3 flag set before the album plays.
        if (!AppContext.getMyContext().isLocalDevice() && bitDepth.equals("24") && isHighQuality) {
            ToastHelper.getInstance().showShortToast("24bit的歌曲需先购买才能播放");
            DataManager.getInstance().putBoolean("isHighQuality",false);
            DataManager.getInstance().putBoolean("isTempToMp3",true);
            playByNetworkType(null);
            return;
        }
        if (isHighQuality) {

            if (bitDepth.equals("24")) {
                if (AppContext.getMyContext().isLocalDevice()) {
                    if (activity.isBought()) {
                        playByNetworkType(null);
                        return;
                    } else {
                        updateNeedHintForAlbum();
                        if (DataManager.getInstance().isNeedHint()) {
                            PayConfirmPopupWindow payConfirmPopupWindow = new PayConfirmPopupWindow(view, activity, albumDetail, confirmBitmap,this);
                            payConfirmPopupWindow.show();
                            // Marks the pending play as whole-album, so onAuditionClick passes
                            // null and plays from the album start.
                            gonnaPlaySingleTrack = false;
                            return;
                        } else {
                            playByNetworkType(null);
                            return;
                        }
                    }
                }
            }
        }

        playByNetworkType(null);
    }

    /**
     * Time of the last accepted song tap, shared by every song row of this adapter; 0 means no tap
     * has been accepted yet.
     */
    private long firstClickTime = 0;
    private static final int INTERVAL_TIME = 3500; // 判断点击过快的

    /**
     * Acts only on network codes 0, 4 and 5: 0 shows a toast, 4 goes through the mobile-play
     * confirmation, 5 plays at once, and any other code does nothing. A null music means the whole
     * album.
     */
    public void playByNetworkType(RMusic music){
        switch (HttpHelper.getNetWorkType(activity)){

            case 0:
                ToastHelper.getInstance().showShortToast("当前网络不可用");
                break;
            case 4:
                showAllowMobileDialog(music);
                break;
            case 5:
                playAlbumOrSingleSong(music);
                break;
        }
    }

    private void playRandomSongOnline(){


    }
    /**
     * When mobile play is not yet allowed, the dialog's positive button saves the setting as
     * allowed and plays; the negative button drops the request.
     */
    private void showAllowMobileDialog(final RMusic music){
        if (!SettingFragment.isAllowMobilePlay(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("是否打开2G/3G/4G播放开关")
                    .setMessage("当前网络环境为2G/3G/4G，播放会消耗流量。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton("打开播放开关", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saved before playing, so later plays on this network skip the dialog.
                    SettingFragment.setAllowMobilePlay(activity, true);
                    playAlbumOrSingleSong(music);
                }
            }).create().show();
        } else {
            playAlbumOrSingleSong(music);
        }
    }

    /**
     * Only the whole-album path opens the player screen; a single song starts playback on this
     * page.
     */
    private void playAlbumOrSingleSong(RMusic music) {
        if(music != null){
            playSelectedSongOnline(music);
        }else {
            playAlbumOnline();
            UIHelper.startPlayerActivity(activity,"jumpFromOther");
        }
    }

    /**
     * MusicService's static type, id and detail URL are written before the disc list is handed
     * over, so the service sees the source of the list it is about to play. Subjects use "theme"
     * and the pack detail URI.
     */
    private void playAlbumOnline() {
        if (!isSubject) {
            MusicService.type = "album";
            MusicService.typeid = String.valueOf(albumDetail.getId());
            // The detail URI is XML-escaped with the cling XMLUtil before being stored.
            MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getAlbumDetailUri(albumDetail.getId()));
        } else {
            MusicService.type = "theme";
            MusicService.typeid = String.valueOf(albumDetail.getId());
            MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getPackDetailUri(albumDetail.getId()));
        }
        // The list is set, the state forced to Stopped, then the service started, so playback
        // restarts from the album's beginning.
        OnlinePlayer.getInstance().setPlayDiskList(albumDetail.getDisks(),isSubject);
        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
        OnlinePlayer.getInstance().startPlayService();
    }

    /**
     * Sets the same static source fields as playAlbumOnline, then either toggles the current song
     * or starts the list at the tapped song.
     */
    private void playSelectedSongOnline(RMusic music) {
        if (!isSubject) {
            MusicService.type = "album";
            MusicService.typeid = String.valueOf(albumDetail.getId());
            MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getAlbumDetailUri(albumDetail.getId()));
        } else {
            MusicService.type = "theme";
            MusicService.typeid = String.valueOf(albumDetail.getId());
            MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getPackDetailUri(albumDetail.getId()));
        }

        // Tapping the song that is already playing toggles pause and resume instead of restarting
        // it.
        if (PlayListManager.getInstance().getPlayingMusic()!=null && music.getId() == PlayListManager.getInstance().getPlayingMusicId()) {
            OnlinePlayer.getInstance().togglePlayService();
        }else {
            // The song id is recorded on MusicService and passed with the disc list, so playback
            // starts at that song within the whole album.
            MusicService.musicid = String.valueOf(music.getId());
            OnlinePlayer.getInstance().setPlayDiskList(albumDetail.getDisks(),music.getId(),isSubject);
            OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
            OnlinePlayer.getInstance().startPlayService();
        }
    }

    /**
     * Random.nextInt requires a positive bound, so an album with no discs makes this throw
     * IllegalArgumentException.
     */
    private int getRandomDiskToPlay(){
        int count = albumDetail.getDisks().size();
        Random random = new Random();
        return random.nextInt(count);
    }

    /**
     * Same rule per disc: a disc with no songs makes nextInt throw.
     */
    private RMusic getRandomPlayMusic(int diskIndex){
        Disk currentDisk = albumDetail.getDisks().get(diskIndex);//一张光盘
        int count = currentDisk.getMusics().size();//这张光盘里，歌的总量
        Random random = new Random();
        int musicIndex = random.nextInt(count);//从0到count里边，随机抽一首
        return  currentDisk.getMusics().get(musicIndex);
    }

    /**
     * Returns null for an empty list instead of calling nextInt with 0; otherwise each song has
     * the same chance.
     */
    private RMusic getRandomPlayFirstMusic(List<RMusic> rMusic){
        int count = rMusic.size();
        Random random = new Random();
        if (count <= 0)
            return null;
        return  rMusic.get(random.nextInt(count));

    }

    /**
     * Whether the list is in multi-select download mode; holders read it only while binding, so a
     * change shows after rows are rebound.
     */
    private boolean isMulChoice = false;


    /**
     * Binds the bar above the song list, which switches between a random-play/multi-select state
     * and a select-all/cancel/download state depending on isMulChoice.
     */
    private class PullZoomMulChoiceHolder extends ViewHolder<Object>{

        private TextView tv_mul_choice_total_song;
        private LinearLayout ll_mul_choice_random_play;//多选前，全部播放（12首）在这个LinearLayout里
        private LinearLayout ll_mul_choice_select_cancel;//多选后，全选/取消全选在这个LinearLayout里
        private CheckBox cb_mul_choice_select_cancel;
        private TextView tv_mul_choice_select_cancel;//多选后，全选/取消全选在这个TextView里
        private LinearLayout ll_mul_choice_mulchoice;//多选前，这个LinearLayout在右边，只有一个ImageView
        private LinearLayout ll_mul_choice_cancel;//多选后，取消在这个LinearLayout里，只有一个TextView
        private ImageView iv_mul_choice_download;//多选后，下载在这个LinearLayout里
        private TextView tv_mul_choice_cancel_mulchoice;//多选后，取消在这个ImageView里

        MulChoiceClickListener mulChoiceClickListener;
        /**
         * One click listener instance is created per holder and shared by the bar's buttons, which
         * it tells apart by view id.
         */
        public PullZoomMulChoiceHolder(View itemView) {
            super(itemView);
            ll_mul_choice_random_play = (LinearLayout)itemView.findViewById(R.id.ll_mul_choice_random_play);
            tv_mul_choice_total_song = (TextView)itemView.findViewById(R.id.tv_mul_choice_total_song);
            ll_mul_choice_select_cancel = (LinearLayout)itemView.findViewById(R.id.ll_mul_choice_select_cancel);
            cb_mul_choice_select_cancel = (CheckBox)itemView.findViewById(R.id.cb_mul_choice_select_cancel);
            tv_mul_choice_select_cancel = (TextView)itemView.findViewById(R.id.tv_mul_choice_select_cancel);
            ll_mul_choice_mulchoice = (LinearLayout)itemView.findViewById(R.id.ll_mul_choice_more_option);
            ll_mul_choice_cancel = (LinearLayout)itemView.findViewById(R.id.ll_mul_choice_download_cancel);
            iv_mul_choice_download = (ImageView)itemView.findViewById(R.id.iv_mul_choice_download);
            tv_mul_choice_cancel_mulchoice = (TextView)itemView.findViewById(R.id.tv_mul_choice_cancel);
            mulChoiceClickListener = new MulChoiceClickListener();


        }

        public PullZoomMulChoiceHolder(ViewGroup parent){
            this(LayoutInflater.from(activity).inflate(R.layout.item_donwload_mul_choice,parent,false));
        }

        @Override
        public void bind(Object item, int pos) {

            // In multi-select mode the random-play and multi-select controls are hidden and
            // select-all, cancel and download are shown.
            if (isMulChoice){
                ll_mul_choice_random_play.setVisibility(View.GONE);
                ll_mul_choice_select_cancel.setVisibility(View.VISIBLE);
                ll_mul_choice_mulchoice.setVisibility(View.GONE);
                ll_mul_choice_cancel.setVisibility(View.VISIBLE);
                boolean isHaveSelected = false;
                // Only songs the user may act on count: every song of a bought album, otherwise
                // only songs whose getIsPublished() is 1. The break leaves only the inner loop;
                // the result is the same once one marked song is found.
                for (Disk disk : albumDetail.getDisks()){
                    for (RMusic rMusic : disk.getMusics()){
                        if (!activity.isBought() && rMusic.getIsPublished() != 1){
                            continue;
                        }
                        if (rMusic.isToDownload()){
                            isHaveSelected = true;
                            break;
                        }
                    }
                }
                // The download icon is enabled only while at least one eligible song is marked for
                // download.
                if (isHaveSelected){
                    iv_mul_choice_download.setImageResource(R.drawable.icon_mulchoice_download);
                    iv_mul_choice_download.setClickable(true);

                }else {
                    iv_mul_choice_download.setImageResource(R.drawable.icon_mulchoice_download_no);
                    iv_mul_choice_download.setClickable(false);

                }
            }else {
                // The label shows the album's song count from getMusiccount(), which is not
                // derived from the disc lists.
                tv_mul_choice_total_song.setText("随机播放（" + albumDetail.getMusiccount() + "首）");
                ll_mul_choice_random_play.setVisibility(View.VISIBLE);
                ll_mul_choice_select_cancel.setVisibility(View.GONE);
                ll_mul_choice_mulchoice.setVisibility(View.VISIBLE);
                ll_mul_choice_cancel.setVisibility(View.GONE);
            }

            // The shared listener is attached on every bind, since a recycled holder may have been
            // bound in the other mode.
            ll_mul_choice_random_play.setOnClickListener(mulChoiceClickListener);
            ll_mul_choice_mulchoice.setOnClickListener(mulChoiceClickListener);
            tv_mul_choice_cancel_mulchoice.setOnClickListener(mulChoiceClickListener);
            cb_mul_choice_select_cancel.setOnClickListener(mulChoiceClickListener);
            iv_mul_choice_download.setOnClickListener(mulChoiceClickListener);

            // This listener replaces the shared one set just above for the checkbox, so the
            // checkbox sends the select-all or cancel-all broadcast instead of going through
            // MulChoiceClickListener.
            cb_mul_choice_select_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (cb_mul_choice_select_cancel.isChecked()){
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.selectall");
                    }else {

                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.cancelall");
                    }
                }
            });


            // The checkbox is checked only when every eligible song is marked; with no eligible
            // songs the flag stays true and the box shows checked.
            boolean isAllSelected = true;
            for (Disk disk : albumDetail.getDisks()){
                for (RMusic rMusic : disk.getMusics()){
                    if (!activity.isBought() && rMusic.getIsPublished() != 1){
                        continue;
                    }
                    if (rMusic.isToDownload() != true){
                        isAllSelected = false;
                        break;
                    }
                }
            }
            if (isAllSelected){
                cb_mul_choice_select_cancel.setChecked(true);
                tv_mul_choice_select_cancel.setText("取消全选");
            }else {
                cb_mul_choice_select_cancel.setChecked(false);
                tv_mul_choice_select_cancel.setText("全选");
            }

        }

        /**
         * Handles the bar buttons by view id; multi-select and cancel only send broadcasts and
         * leave the mode change to their receivers.
         */
        class MulChoiceClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ll_mul_choice_random_play://全部随机播放
                        // Collects every eligible song across discs, skipping null discs, and
                        // plays one at random through the single-song path.
                        List<RMusic> rMusicList = new ArrayList();
                        for (Disk disk : albumDetail.getDisks()){
                            if (disk != null){
                                if (disk.getMusics().size() > 0){
                                    for (RMusic  rMusic: disk.getMusics()){
                                        if (!activity.isBought() && rMusic.getIsPublished()!=1){
                                            continue;
                                        }
                                        rMusicList.add(rMusic);
                                    }
                                }
                            }
                        }
                        // Both empty cases show the same "no songs" toast; the inner null check is
                        // reached only through getRandomPlayFirstMusic.
                        if (rMusicList.size()> 0){
                            RMusic rMusic = getRandomPlayFirstMusic(rMusicList);
                            if (rMusic!=null){
                                playByNetworkType(rMusic);
                            }else {

                                ToastHelper.getInstance().showShortToast("此专辑无歌曲");
                            }

                        }else {

                            ToastHelper.getInstance().showShortToast("此专辑无歌曲");
                        }

                        break;
                    case R.id.ll_mul_choice_more_option://多选按钮
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.onclick");
                        break;
                    case R.id.tv_mul_choice_cancel://取消按钮
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.cancel.onclick");
                        break;
                    case R.id.iv_mul_choice_download://下载
                        // Collects the eligible songs marked for download; with none the click
                        // does nothing, which also covers a download icon that is still clickable
                        // from an earlier bind.
                        List<RMusic> downloadMusicList = new ArrayList<>();
                        for (Disk disk : albumDetail.getDisks()){
                            for (RMusic rMusic : disk.getMusics()){
                                if (!activity.isBought() && rMusic.getIsPublished() != 1){
                                    continue;
                                }
                                if(rMusic.isToDownload())
                                    downloadMusicList.add(rMusic);

                            }
                        }
                        if (downloadMusicList.size() == 0)
                            return;
                        // A fresh VipUserInfo is passed to the download popup each time.
                        VipUserInfo userInfo = new VipUserInfo();
                        String musicdepth = albumDetail.getBitDepth();
                        DownloadListPopupWindow downloadListPopupWindow;
                        // Albums pass themselves and may offer the 24-bit download; subjects pass
                        // false and no album.
                        if (!isSubject){
                            // Offers the 24-bit download only for a bought album with depth "24".
                            // A null getBitDepth() counts as not "24".
                            boolean shouldHavaB24Download = "24".equals(musicdepth) && activity.isBought();
                            downloadListPopupWindow = new DownloadListPopupWindow(activity, DownloadListPopupWindow.getLayoutView(activity)
                                    , iv_mul_choice_download, downloadMusicList, loginPopupWindow, userInfo,true,shouldHavaB24Download,albumDetail);

                        }else {
                            downloadListPopupWindow = new DownloadListPopupWindow(activity, DownloadListPopupWindow.getLayoutView(activity)
                                    , iv_mul_choice_download, downloadMusicList, loginPopupWindow, userInfo,true,false,null);

                        }

                        // The popup is opened in multi-download mode for the collected songs.
                        downloadListPopupWindow.showMulDownload();

                        break;

                    default:
                        break;
                }
            }
        }
    }


    /**
     * The bar and song rows read this flag during bind.
     */
    public boolean isMulChoice() {
        return isMulChoice;
    }

    /**
     * Only stores the flag; the caller must rebind the rows to switch the bar and song checkboxes.
     */
    public void setMulChoice(boolean mulChoice) {
        isMulChoice = mulChoice;
    }


    /**
     * Reads the saved quality switch with false as default; playMusic and playWholeAlbum may set
     * it to false.
     */
    private boolean isHighQuality(){
        return DataManager.getInstance().getBoolean("isHighQuality",false);
    }



    /**
     * Returns the album's stored bit depth, or null when none is set; callers then fall back to a
     * song's audio file list.
     */
    private String getMusicDepth() {
        String bitDepth = null;
        bitDepth = albumDetail.getBitDepth();
        return bitDepth;
    }

  /**
   * Looks up the download task for the song id; only a task whose category is 2 counts here,
   * whatever its download state.
   */
  private boolean is24bitDownloaded(RMusic music){
      DownloadTask downloadTask = DBManager.getInstance().getDownloadTaskByMusicId(music.getId());
      if(downloadTask != null && downloadTask.getCategory() == 2) return true;
      return false;
  }

    //头部
    private class PullZoomHeaderHolder extends ViewHolder<Object> {

        /**
         * The header's views differ per layout; fields a layout does not contain are left null and
         * must not be touched by bind.
         */
        private ViewGroup zoomHeaderContainer;


        private ImageView zoomView;
        private TextView albumName;
        private TextView artist;
        private SimpleRatingStarView rsv_rating;
        private TextView tv_score;
        private View view_masking;// 滤色层
        private View ll_button_group;// 滤色层控制组件


        private View rl_comment;
        private TextView tv_comment_count;
        private View rl_more;
        private View cl_score;
        private View rl_collect;
        private TextView tv_collect_count;
        private ImageView rl_collect_cover;
        private View rl_share;
        private SpringProgressView heat_progress_bar;
        private ImageView playAlbum;
        private ImageView iv_holder;
        private ImageView add_PlaylistIV;//整张歌单收藏


        private boolean isInitedGlassBg =  false;

        /**
         * Looks views up by the same isPlaylist and isSubject tests that picked the layout, so
         * these flags must not change after the header holder exists; otherwise bind would reach
         * fields this constructor left null.
         */
        public PullZoomHeaderHolder(View itemView) {
            super(itemView);
            zoomView = (ImageView) itemView.findViewById(R.id.album_cover);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            zoomHeaderContainer = (ViewGroup) itemView.findViewById(R.id.zoom_header_container);
            view_masking = itemView.findViewById(R.id.view_masking);
            ll_button_group = itemView.findViewById(R.id.ll_button_group);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            rl_comment = itemView.findViewById(R.id.rl_comment);
            // Playlists find collect, collect-count and share views; albums and subjects find the
            // rating and holder views, then split again on isSubject.
            if(isPlaylist){

                rl_collect_cover = (ImageView) itemView.findViewById(R.id.rl_collect_cover);
                rl_collect = itemView.findViewById(R.id.rl_collect);
                tv_collect_count = (TextView) itemView.findViewById(R.id.tv_collect_count);
                rl_share = itemView.findViewById(R.id.rl_share);
            }else {
                rsv_rating = (SimpleRatingStarView) itemView.findViewById(R.id.rsv_rating);
                cl_score = itemView.findViewById(R.id.cl_score);
                iv_holder = (ImageView) itemView.findViewById(R.id.iv_holder);
                if(!isSubject) {

                    heat_progress_bar = (SpringProgressView) itemView.findViewById(R.id.heat_progress_bar);
                    tv_score = (TextView) itemView.findViewById(R.id.tv_score);
                    artist = (TextView) itemView.findViewById(R.id.artist);
                    rl_more = itemView.findViewById(R.id.rl_more);
                    playAlbum = (ImageView) itemView.findViewById(R.id.play_album);
                }else {
                    add_PlaylistIV = (ImageView) itemView.findViewById(R.id.add_Playlist);
                    rl_share= itemView.findViewById(R.id.rl_share);
                }
            }

        }

        /**
         * The layout is chosen from isPlaylist first, then isSubject, falling back to the plain
         * album header.
         */
        public PullZoomHeaderHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(isPlaylist?
                    R.layout.item_pull_zoom_header_playlist
                    :(isSubject ?
                    R.layout.item_pull_zoom_header_subject
                    :R.layout.item_pull_zoom_header), parent, false));
        }

        @Override
        public void  bind(Object item, int pos) {

            // The zoom image and header container are handed to PullZoomRecyclerView on every
            // bind, so a recycled header keeps the pull-to-zoom working.
            recyclerView.setZoomView(zoomView);
            recyclerView.setHeaderContainer(zoomHeaderContainer);

            if (albumDetail != null) {
                //专辑模式才设置
                if(!isSubject && !isPlaylist) {


                    // Names equal after trimming are shown once; otherwise the second name follows
                    // in parentheses, as in "Blue" and "Azul" giving "Blue(Azul)".
                    if(albumDetail.getName().trim().equals(albumDetail.getCn_name().trim())){
                        albumName.setText(albumDetail.getName().trim());
                    }else {//cn_name
                        albumName.setText(albumDetail.getName().trim()+"("+albumDetail.getCn_name().trim()+")");
                    }
                    if (albumDetail.getArtists() != null) {
                        artist.setText(albumDetail.getArtists().trim());
                    } else {
                        artist.setVisibility(View.GONE);
                    }
                    artist.setSelected(true);
                }else {
                    albumName.setText(albumDetail.getName().trim());
                }
                albumName.setSelected(true);


                // Counts above 999 are capped in the label: 1000 shows "999+", 999 shows "999".
                if (albumCommentCount > 999) {
                    tv_comment_count.setText("999+");
                } else {
                    tv_comment_count.setText(albumCommentCount + "");
                }

                // A colour of 0 leaves the mask's background as defined in the layout.
                if(maskColor != 0) {
                    view_masking.setBackgroundColor(maskColor);
                }
                if(isMaskVisible){
                    view_masking.setVisibility(View.VISIBLE);
                    ll_button_group.setVisibility(View.VISIBLE);
                }else {
                    view_masking.setVisibility(View.INVISIBLE);
                    ll_button_group.setVisibility(View.INVISIBLE);

                }
                if(!isSubject&&!isPlaylist){
                    // The heat bar runs on a scale of 6 and takes its colours from the
                    // heat_progress_color array.
                    heat_progress_bar.setMaxCount(6f);
                    int[] heatColor = activity.getResources().getIntArray(R.array.heat_progress_color);

                    heat_progress_bar.setColor(heatColor);
                    heat_progress_bar.setCurrentCount(albumDetail.getHeatLevel());
                    playAlbum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playWholeAlbum(v);
                        }
                    });
                    rl_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.startCommentActivity(activity, albumDetail.getId(), albumDetail.getName(), albumDetail.getArtists(), albumDetail.getSmallimg(), false);
                        }
                    });
                    // The album "more" menu offers only add-to-playlist and share; the other
                    // actions are disabled before it is shown. Share uses the album id, large
                    // image and second name.
                    rl_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RMusic rMusic = (RMusic) v.getTag();

                            OMoreMenu oMoreMenu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), recyclerView, "更 多");
                            oMoreMenu.disableDownload();
                            oMoreMenu.disableArtist();
                            oMoreMenu.disableAlbume();
                            oMoreMenu.disableDelete();
                            oMoreMenu.disableCountdown();
                            oMoreMenu.setAddAction(new MenuAddToPlayListListener(rMusic, oMoreMenu, activity, loginPopupWindow));
                            oMoreMenu.setShareAction(new ShareClickListener(oMoreMenu, activity, rl_more, albumDetail.getId(), albumDetail.getBigimg(), null,albumDetail.getCn_name()));

                            oMoreMenu.show();

                        }
                    });
                    // With no grade the score block is hidden and the holder icon is moved off
                    // centre to a 20dp left margin.
                    if (albumDetail.getGrade() == 0) {
                        cl_score.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_holder.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        layoutParams.leftMargin = DensityUtil.getInstance().dp2px(20);
                    } else {
                        cl_score.setVisibility(View.VISIBLE);
                        tv_score.setText(String.format("%.1f", albumDetail.getGrade()));
                    }
                    // The grade is rounded and halved for the star view: a grade of 8.6 rounds to
                    // 9 and shows 4.5 stars.
                    rsv_rating.setRating(Math.round(albumDetail.getGrade()) / 2.0f);
                    if (albumDetail.getHolderId() == 1) {
                        iv_holder.setVisibility(View.VISIBLE);
                    } else {
                        iv_holder.setVisibility(View.GONE);
                    }

                }else {
                    if(isSubject) {
                        add_PlaylistIV.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }else if (isUserPrivate) {
                        //自己的歌单情况
                        rl_collect_cover.setVisibility(View.GONE);
                        rl_collect.setVisibility(View.VISIBLE);
                        rl_collect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastHelper.getInstance().showShortToast("点击了收藏");
                            }
                        });
                    } else {
                        rl_collect_cover.setVisibility(View.VISIBLE);
                        rl_collect.setVisibility(View.GONE);
                    }
                    rl_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.getInstance().showShortToast("点击整张歌单分享");
                        }
                    });
                    rl_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.getInstance().showShortToast("点击整张歌单评论");
                        }
                    });
                }

                // The large cover is requested with the "@!520" suffix at 520 wide, and 257 or 520
                // high for subjects and others.
                PicassoHelper.loadBitmap(albumDetail.getBigimg()+"@!520", 520, isSubject?257:520, new PicassoHelper.BitmapCallBack() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // isInitedGlassBg makes the blur setup and bitmap copies happen once per
                        // header holder, even when bind runs again.
                        if(!isInitedGlassBg) {

                            zoomView.setImageBitmap(bitmap);
                            blurBackgroundListener.onBlurBackground(bitmap);//初始化顶部模糊背景
                            // These copies feed the purchase popup and song sharing; until this
                            // callback runs both fields stay as they were, possibly null.
                            confirmBitmap = Bitmap.createScaledBitmap(bitmap,320,320,true);
                            sharebitmap = Bitmap.createScaledBitmap(bitmap,90,90,true);
                            isInitedGlassBg = true;
                        }


                    }

                    @Override
                    public void onBitmapFailed() {
                    }
                });


            }
        }
    }

    /**
     * Holder for the spacer view made in initType; there is nothing to bind.
     */
    class FooterHolder extends ViewHolder<Object> {

        public FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object item, int pos) {

        }
    }

    /**
     * Shows the magazine article linked to the album, using whatever htmlParser currently holds.
     */
    private class PullZoomMagazineItemHolder extends ViewHolder<Object> {
        private ImageView cover;
        private TextView description;
        private TextView title;

        public PullZoomMagazineItemHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.magazine_cover);
            description = (TextView) itemView.findViewById(R.id.magazine_description);
            title = (TextView) itemView.findViewById(R.id.magazine_title);


            // A click opens the web view only when a parser with a source URL exists; the 90x90
            // cover is passed once it has loaded, null before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (htmlParser != null && htmlParser.getSourceUrl() != null) {
                        if (magazineBitmap != null) {
                            UIHelper.startMagazineWebViewActivity(activity, htmlParser.getSourceUrl(), htmlParser.getTitle(), magazineBitmap,true);
                        } else {
                            UIHelper.startMagazineWebViewActivity(activity, htmlParser.getSourceUrl(), htmlParser.getTitle(), null,true);
                        }
                    }
                }
            });


        }

        public PullZoomMagazineItemHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_magazine, parent, false));
        }

        @Override
        public void bind(Object item, int pos) {
            // Each text field is set only when non-empty, so an empty value leaves the layout's
            // text in place.
            if (htmlParser != null) {

                if (!StringUtil.isEmpty(htmlParser.getTitle())) {
                    title.setText(htmlParser.getTitle());
                }
                if (!StringUtil.isEmpty(htmlParser.getDescription())) {
                    description.setText(htmlParser.getDescription());
                }
                if (!StringUtil.isEmpty(htmlParser.getCoverImage())) {
                    // The cover is requested at 250x250 with the "@!250" suffix; on failure
                    // nothing changes.
                    PicassoHelper.loadBitmap(htmlParser.getCoverImage()+"@!250", 250, 250, new PicassoHelper.BitmapCallBack() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            cover.setImageBitmap(bitmap);
                            // Keeps a small copy in the adapter so the click handler can pass it
                            // to the web view.
                            magazineBitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
                        }

                        @Override
                        public void onBitmapFailed() {
                        }
                    });
                }

            }
        }
    }

    /**
     * Shows the album or subject introduction text, toggled between full and two-line views by
     * tapping the row.
     */
    private class PullZoomIntroductionItemHolder extends ViewHolder<Object> {

        private final static int LINE_NUM = 2;//收起时最多显示两行

        /**
         * One listener per holder, attached to the whole row in the constructor.
         */
        private View.OnClickListener listener = new ClickListener();

        private TextView introduction;
        private TextView TV_title;


        public PullZoomIntroductionItemHolder(View itemView) {
            super(itemView);
            introduction = (TextView) itemView.findViewById(R.id.introductions);
            TV_title = (TextView) itemView.findViewById(R.id.ID_titleTV);
            itemView.setOnClickListener(listener);
        }

        public PullZoomIntroductionItemHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_introduction, parent, false));
        }

        @Override
        public void bind(Object item, int pos) {
           if (albumDetail!=null){
            introduction.setText(albumDetail.getIntroduction());
            }
            if(isSubject){
                TV_title.setText("歌单详情");
            }else {
                TV_title.setText("专辑详情");
            }
        }

        private class ClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                if (introduction.getEllipsize() != null) { // ellipsize为空则为展开状态

                    // A non-null ellipsize means the text is collapsed; clearing it and
                    // single-line mode shows the full text.
                    introduction.setEllipsize(null);

                    introduction.setSingleLine(false);

                } else {

                    // Collapsing sets end-ellipsis and a limit of LINE_NUM lines, two.
                    introduction.setEllipsize(TextUtils.TruncateAt.END);

                    introduction.setMaxLines(LINE_NUM);

                }

            }

        }
    }

    /**
     * Labels a disc header row with its disc number.
     */
    private class PullZoomDiscItemHolder extends ViewHolder<Integer> {

        private TextView disc;

        public PullZoomDiscItemHolder(View itemView) {
            super(itemView);
            disc = (TextView) itemView.findViewById(R.id.disc_name);
        }

        public PullZoomDiscItemHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_disk, parent, false));
        }

        @Override
        public void bind(Integer item, int pos) {
            // The number is the matching disksIndex entry plus one: with discs at 5 and 9,
            // position 9 shows disc 2. Subjects keep the layout's text.
            for (int i = 0;i <disksIndex.length;i++){
                if (pos == disksIndex[i]&&!isSubject){
                    disc.setText(activity.getResources().getString(R.string.text_disc_name,i+1+""));
                }
            }
        }
    }

    /**
     * Binds one song row: name, number, quality icon, play and download marks, and the checkbox
     * used in multi-select mode.
     */
    private class PullZoomMusicItemHolder extends ViewHolder<RMusic>{

        private View.OnClickListener listener = new ClickListener();

        private TextView musicName;
        private TextView artist;
        private TextView seriesNo;//随着磁盘变化而变化
        private View moreOpt;
        private ImageView iv_category;
        private View dividerLine;
        private View v_indicator;//正在播放指示条
        private CheckBox cb_to_downloaded;
        /**
         * Created per holder in the constructor; the more-menu handler builds its own instance
         * instead.
         */
        private VipUserInfo vipUserInfo;
        //是否已下载
        private ImageView iv_is_downloaded;

        public PullZoomMusicItemHolder(View itemView) {
            super(itemView);

            musicName = (TextView) itemView.findViewById(R.id.music_name);
            artist = (TextView) itemView.findViewById(R.id.artist);
            cb_to_downloaded = (CheckBox) itemView.findViewById(R.id.cb_mul_choice_todownload);
            seriesNo = (TextView)itemView.findViewById(R.id.series_no);
            moreOpt = itemView.findViewById(R.id.song_more_opt);
            dividerLine = itemView.findViewById(R.id.music_divider_line);
            v_indicator = itemView.findViewById(R.id.v_indicator);
            iv_category = (ImageView)itemView.findViewById(R.id.iv_category);

            itemView.setOnClickListener(listener);

            vipUserInfo = new VipUserInfo();
            moreOpt.setOnClickListener(listener);

            iv_is_downloaded = (ImageView)itemView.findViewById(R.id.iv_is_downloaded);
        }

        public PullZoomMusicItemHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_song, parent, false));
        }

        /**
         * Songs are reached through getItem, so music is non-null only for positions
         * getViewTypeByPosition reports as songs.
         */
        @Override
        public void bind(RMusic music, int pos) {
            moreOpt.setTag(music);
            musicName.setText(music.getName().trim());
            artist.setText(music.getArtist().trim());
            // The number counts rows from the first disc header: with that header at 5, the song
            // at 6 shows 1.
            seriesNo.setText(""+(pos - disksIndex[0]));

            // 16-bit is tested first, then 24-bit; any other song shows the mp3 icon.
            if(music.is16bit()){
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_16bit_selected);
            }else if(music.is24Bit()){
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_24bit_selected);
            }else {
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_mp3_selected);
            }
            // In multi-select mode bought albums show a checkbox on every song, unbought ones only
            // on songs whose getIsPublished() is 1; the others keep their number and more button.
            if (activity.isBought()) {
                if (isMulChoice){//多选
                    cb_to_downloaded.setVisibility(View.VISIBLE);
                    seriesNo.setVisibility(View.GONE);
                    moreOpt.setVisibility(View.GONE);
                }else {//正常

                    cb_to_downloaded.setVisibility(View.GONE);
                    seriesNo.setVisibility(View.VISIBLE);
                    moreOpt.setVisibility(View.VISIBLE);
                }

            }else if(isMulChoice && music.getIsPublished() == 1) {

                cb_to_downloaded.setVisibility(View.VISIBLE);
                seriesNo.setVisibility(View.GONE);
                moreOpt.setVisibility(View.GONE);

            }
            else {

                seriesNo.setVisibility(View.VISIBLE);
                moreOpt.setVisibility(View.VISIBLE);
                cb_to_downloaded.setVisibility(View.GONE);
            }
            // 下一项是光盘标题时隐藏分隔线
            dividerLine.setVisibility(View.VISIBLE);
            // With disc headers at 5 and 9, the song at 8 hides its divider because the next row
            // is a header.
            for (int i : disksIndex){
                if (i == (pos + 1)){
                    dividerLine.setVisibility(View.INVISIBLE);
                }
            }
            // The song is stored on the row so the item click handler can read it back, as
            // moreOpt's tag serves the more button.
            getRootView().setTag(music);
            // The playing song gets the indicator and the accent colour; the others use normal
            // colours if playable and grey if not.
            if (music.getId() == PlayListManager.getInstance().getPlayingMusicId()){
                v_indicator.setVisibility(View.VISIBLE);
                artist.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                musicName.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                seriesNo.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
            }else {
                if(activity.isBought() || music.getIsPublished() == 1){
                    artist.setTextColor(activity.getResources().getColor(R.color.abc_secondary_text_material_dark));
                    musicName.setTextColor(activity.getResources().getColor(android.R.color.white));
                    seriesNo.setTextColor(activity.getResources().getColor(R.color.abc_secondary_text_material_dark));
                }else {
                    musicName.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
                    artist.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
                    seriesNo.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
                }
                v_indicator.setVisibility(View.INVISIBLE);
            }

            // The downloaded mark appears only for a task whose state equals FINISH's ordinal.
            DownloadTask downloadTask = DBManager.getInstance().getDownloadTaskByMusicId(music.getId());
            if(downloadTask != null && downloadTask.getDownloadState() == DownloadState.FINISH.ordinal() ){
                iv_is_downloaded.setVisibility(View.VISIBLE);
            }else {
                iv_is_downloaded.setVisibility(View.GONE);
            }
            cb_to_downloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_to_downloaded.isChecked()){
                        music.setToDownload(true);
                    }else {
                        music.setToDownload(false);
                    }
                    BroadcastHelper.sendBroadcast("com.lannero.mulchoice.item.checkbox.selectorcancel.todownload");
                }
            });

            // The box is reset from the song on every bind, so a recycled row shows this song's
            // flag; setChecked does not fire the click listener above.
            if (music.isToDownload()){
                cb_to_downloaded.setChecked(true);
            }else {
                cb_to_downloaded.setChecked(false);
            }

        }

        /**
         * Serves both the row itself and its more button, told apart by view id.
         */
        private class ClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // The menu is created for every click, including plain row taps, where it is shown
                // only for songs that cannot be played.
                OMoreMenu oMoreMenu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), recyclerView , "更 多");
                if (v.getId() == R.id.song_more_opt){//更多
                    RMusic rMusic = (RMusic) v.getTag();
                    // Unplayable songs get menu style 0 with no actions added; playable songs get
                    // style 1 with their actions.
                    if (!activity.isBought() && rMusic.getIsPublished()!=1){

                        oMoreMenu.setPublishedCtrl(0);//一种样式
                        oMoreMenu.show();

                    }else {

                        oMoreMenu.setPublishedCtrl(1);//另一种样式
                        VipUserInfo vipUserInfo = new VipUserInfo();

                        if(String.valueOf(rMusic.getId()) != null && String.valueOf(rMusic.getId()) != ""){
                            oMoreMenu.disableCountdown();
                            // Download is offered with the song id, the login popup and the album.
                            oMoreMenu.setDownloadAction(new DownloadPopWindowListener(activity,oMoreMenu,rMusic.getId(), loginPopupWindow,v,albumDetail));
                        }

                        // The album action only makes sense for subjects, where songs come from
                        // different albums; for an album it is disabled.
                        if(isSubject){
                            oMoreMenu.setAlbumeAction(new AlbumClickListener(activity, rMusic, oMoreMenu));
                        }else {
                            oMoreMenu.disableAlbume();
                        }
                        oMoreMenu.disableDelete();
                        // Sharing uses the adapter's current share bitmap, which may still be null
                        // before the header image loads.
                        oMoreMenu.setShareAction(new ShareClickListener(oMoreMenu, activity, recyclerView,rMusic,sharebitmap));
                        oMoreMenu.setArtistAction(new ArtistClickListener(rMusic, oMoreMenu, activity));

                        oMoreMenu.setAddAction(new MenuAddToPlayListListener(rMusic,oMoreMenu,activity, loginPopupWindow));
                        oMoreMenu.show();
                    }
                }else {//item
                    // The song comes from the tag set in bind, so the click always refers to the
                    // song currently bound to this row.
                    RMusic rMusic = (RMusic) getRootView().getTag();
                    if (activity.isBought() || rMusic.getIsPublished() == 1){
                        //限制播放
                        if (firstClickTime == 0)
                        {
                            // The first accepted tap in this adapter plays at once and starts the
                            // throttle timer.
                            firstClickTime = System.currentTimeMillis();

                            playMusic(rMusic,v);
                            return;
                        }
                        long secondClickTime = System.currentTimeMillis();
                        // While the player is paused or playing, taps are not throttled and each
                        // one plays and restarts the timer.
                        if (OnlinePlayer.getInstance().isPaused()||OnlinePlayer.getInstance().isPlaying())
                        {
                            playMusic(rMusic,v);
                            firstClickTime = System.currentTimeMillis();
                            return;
                        }

                        // Otherwise taps within 3500 ms of the last accepted one are dropped: a
                        // tap at 2000 ms is ignored, one at 4000 ms plays.
                        if (secondClickTime - firstClickTime > INTERVAL_TIME)
                        {
                            playMusic(rMusic,v);
                            firstClickTime = System.currentTimeMillis();
                        }else{
                            Log.d(TAG, "onClick Clicked too quickly: ignored");
                        }

                    }else {
                        // Tapping an unplayable song opens the style-0 menu instead of playing.
                        oMoreMenu.setPublishedCtrl(0);//一种样式
                        oMoreMenu.show();
                    }


                }
            }
        }
    }

    //试听卷购买+如何听24bit
    private class PullZoomBuy24bitItemHolder extends ViewHolder<Object>{

        /**
         * Views of the purchase row; price, buy button, bit depth and help text change with the
         * album's price, depth and purchase state.
         */
        private TextView tv_price;
        private TextView tv_buy_now;
        private ImageView iv_question;
        private LineationTextView  tv_prime_price;
        private TextView tv_bit_detph;
        private TextView tv_question;
        private ImageView iv_category_logo;
        private View ll_how_to_listen;

        /**
         * Page opened by the how-to-listen row, with its own title.
         */
        private static final String URL_PLAY_ILLUSTARTION = "http://articles.example/24bit-play-guide";


        public PullZoomBuy24bitItemHolder(View itemView) {
            super(itemView);
            tv_price = (TextView)itemView.findViewById(R.id.tv_price);
            tv_buy_now = (TextView)itemView.findViewById(R.id.tv_buy_now);
            iv_question = (ImageView)itemView.findViewById(R.id.iv_question);
            tv_question = (TextView) itemView.findViewById(R.id.tv_question);
            ll_how_to_listen = itemView.findViewById(R.id.ll_how_to_listen);
            tv_prime_price = (LineationTextView)itemView.findViewById(R.id.tv_prime_price);
            tv_bit_detph = (TextView)itemView.findViewById(R.id.tv_bit_detph);
            iv_category_logo = (ImageView)itemView.findViewById(R.id.iv_category_logo);

        }

        public PullZoomBuy24bitItemHolder(ViewGroup parent){
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_buy24bit,parent,false));
        }

        @Override
        public void bind(Object item, int pos) {
            if (albumDetail != null){
                // Both prices are shown with two decimals via NumberFormatUtil; the original price
                // is struck through by LineationTextView.
                tv_price.setText(NumberFormatUtil.doubleToPoint2Number(albumDetail.getPrice()));
                tv_prime_price.setText(String.format("￥%s", NumberFormatUtil.doubleToPoint2Number(albumDetail.getPrimePrice())));

                // The original price is hidden when it equals the current price.
                if (albumDetail.getPrice() == albumDetail.getPrimePrice()){
                    tv_prime_price.setVisibility(View.GONE);
                }else {
                    tv_prime_price.setVisibility(View.VISIBLE);
                }
                if (!activity.isBought()){
                    tv_buy_now.setClickable(true);

                    // The buy button is rebound for unbought albums; its popup gets no audition
                    // listener, so buying here never resumes a pending play.
                    tv_buy_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a login the login popup opens instead of the purchase popup.
                            if(Status.hasLogined())
                                new PayConfirmPopupWindow(tv_buy_now, activity, albumDetail, confirmBitmap, null).show();
                            else loginPopupWindow.show();
                        }
                    });
                    // Only a depth of "16" changes the depth label, help text and logo; other
                    // depths keep the layout's defaults.
                    if ("16".equals(albumDetail.getBitDepth())){
                        tv_bit_detph.setText(albumDetail.getBitDepth());
                        tv_question.setText("如何更好地聆听16bit音乐");
                        iv_category_logo.setImageResource(R.drawable.icon_buy_album_16bit_logo);
                    }

                }else {
                    // A bought album disables the button and shows the bought state; the click
                    // listener set on an earlier bind stays attached.
                    tv_buy_now.setClickable(false);

                    tv_buy_now.setBackgroundResource(R.drawable.shape_bought);
                    tv_buy_now.setText("已购买");
                    tv_buy_now.setTextColor(activity.getResources().getColor(R.color.translucent_white_30percent));
                    tv_question.setText("永久享用特权");
                    iv_question.setImageResource(R.drawable.icon_buy_album_downloaded);

                }
            }
            // The help link is attached whether or not an album is present.
            ll_how_to_listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startMagazineWebViewActivity(activity, URL_PLAY_ILLUSTARTION,"24bit播放说明",null,true);
                }
            });


        }
    }

    /**
     * Shows related albums in a nested horizontal list.
     */
    class CorrelativeAlbumViewHolder extends ViewHolder<Object>{


        RecyclerView rv_album;

        public CorrelativeAlbumViewHolder(View itemView) {
            super(itemView);

            rv_album = (RecyclerView) itemView.findViewById(R.id.rv_album);

        }

        public CorrelativeAlbumViewHolder(ViewGroup parent){
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_correlative_album,parent,false));
        }

        @Override
        public void bind(Object item, int pos) {
            Log.e(TAG, " CorrelativeAlbumViewHolder bind: " );
            // A new layout manager is set, and a new adapter when the list is non-empty, on every
            // bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv_album.setLayoutManager(linearLayoutManager);
            if(correlativeAlbumList != null && correlativeAlbumList.size() > 0){
                AlbumGroupItemDetailAdapter albumGroupItemDetailAdapter = new AlbumGroupItemDetailAdapter(activity,correlativeAlbumList);
                rv_album.setAdapter(albumGroupItemDetailAdapter);
            }


        }
    }

    /**
     * Shows the album's goods in a nested vertical list, built on every bind from
     * albumDetail.getGoods().
     */
    class CorrelativeGoodsViewHolder extends ViewHolder<Object>{

       RecyclerView rv_goods;

        public CorrelativeGoodsViewHolder(View itemView) {
            super(itemView);

            rv_goods = (RecyclerView) itemView.findViewById(R.id.rv_goods);

        }

        public CorrelativeGoodsViewHolder(ViewGroup parent){
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_correlative_goods,parent,false));
        }

        @Override
        public void bind(Object item, int pos) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_goods.setLayoutManager(linearLayoutManager);
            if(albumDetail.getGoods() != null && albumDetail.getGoods().size() > 0){
                GoodsAdapter goodsAdapter = new GoodsAdapter(activity,albumDetail.getGoods(), loginPopupWindow);
                rv_goods.setAdapter(goodsAdapter);
            }
        }
    }

    /**
     * Each constant's ordinal is the view-type id: initType registers factories by it and
     * getViewTypeByPosition returns it.
     */
    enum ItemType{

       HEADER_TYPE,//头部

        MAGAZINE_TYPE,
        INTRODUCTION_TYPE,//简介

        DISK_TYPE,
        SONG_TYPE,

        BUY24BIT_TYPE,//24bit购买
        MUL_CHOICE_TYPE,//多选
        CORRELATIVE_ALBUM_TYPE,//关联专辑
        CORRELATIVE_GOODS_TYPE,//关联商品

        FOOTER_TYPE,

    }

    /**
     * Uses the existing share bitmap when it is still usable; otherwise loads a 150x150 copy with
     * the "@!150" suffix first. The share goes ahead even if the load fails, then with no image.
     */
    public void shareAlbum(final int type,final long albumId,final WechatShareMenu shareMenu){

        if(sharebitmap == null || sharebitmap.isRecycled()){
            // The loaded bitmap becomes the adapter's share bitmap, so later song shares reuse it.
            PicassoHelper.loadBitmap(albumDetail.getBigimg()+"@!150", 150, 150, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    sharebitmap = bitmap;
                    shareAlbumWx(type,albumId,sharebitmap,shareMenu);
                }

                @Override
                public void onBitmapFailed() {
                    // Clearing the field makes the next share try the download again.
                    sharebitmap = null;
                    shareAlbumWx(type,albumId,sharebitmap,shareMenu);
                }
            });
        }else {
            shareAlbumWx(type,albumId,sharebitmap,shareMenu);
        }

    }
    /**
     * Marks the activity as sharing and records the share kind in Status before calling
     * WxApiHelper with the album page URL and name; the menu is dismissed afterwards.
     */
    private void shareAlbumWx(int type,long albumId,Bitmap bitmap,WechatShareMenu shareMenu){
        activity.setSharing(true);
        Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
        WxApiHelper.shareWebPage(type,WxApiHelper.createShareAlbumUrl(albumId+""),albumDetail.getName(),bitmap);
        shareMenu.dismiss();
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public boolean isMaskVisible() {
        return isMaskVisible;
    }

    public boolean isGonnaStartPlayerActivity() {
        return isGonnaStartPlayerActivity;
    }

    public void setGonnaStartPlayerActivity(boolean gonnaStartPlayerActivity) {
        isGonnaStartPlayerActivity = gonnaStartPlayerActivity;
    }

    public void setAlbumCommentCount(int albumCommentCount) {
        this.albumCommentCount = albumCommentCount;
    }

    public void setAlbumShareCount(int albumShareCount) {
        this.albumShareCount = albumShareCount;
    }

    /**
     * An existing list is refilled in place; a first list is adopted as given. Either way the row
     * indices are recomputed, and the RecyclerView needs a refresh to show the change.
     */
    public void setCorrelativeAlbumList(List<AlbumGroupItemDetail> correlativeAlbumList) {
        if(this.correlativeAlbumList!=null){
            this.correlativeAlbumList.clear();
            this.correlativeAlbumList.addAll(correlativeAlbumList);
        }else{
            this.correlativeAlbumList = correlativeAlbumList;
        }
        totalCount = calculateTotalCount();
    }

    /**
     * Sends the album id in a local broadcast, so only receivers registered in this app process
     * get it.
     */
    private void sendCollectAlbumBoradcast(){
        Intent intent = new Intent();
        intent.setAction("com.lannero.music.receiver.collect_album");
        intent.putExtra("albumId",albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Same local broadcast pattern as the collect message, with the remove-collection action.
     */
    private void sendRemoveAlbumCollectionBoradcast(){
        Intent intent = new Intent();
        intent.setAction("com.lannero.music.receiver.remove_album_collection");
        intent.putExtra("albumId",albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Plays the anim_collect animation on the given image.
     */
    private void runCollectAnim(ImageView iv_left) {
        Animation animLove =
                AnimationUtils.loadAnimation(activity, R.anim.anim_collect);
        iv_left.startAnimation(animLove);
    }

    /** 分享按钮的回调
     */
    public void onShareClick(View v){
        // Installation is checked before API support, each with its own toast, and either failure
        // stops before any menu is built.
        if(!WxApiHelper.isWxInstalled()){
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return;
        }
        if(!WxApiHelper.isWxSupportAPI()){
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return;
        }
        // The share menu is anchored to the tapped view; its left button passes share type 0 and
        // its right button type 1.
        final WechatShareMenu shareMenu = new WechatShareMenu(activity,
                WechatShareMenu.getLayoutView(activity),v);
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shared while the album is missing or its id is 0.
                if(albumDetail == null || albumDetail.getId() == 0) return;
                shareAlbum(0, albumDetail.getId(), shareMenu);
            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(albumDetail == null || albumDetail.getId() == 0) return;
                shareAlbum(1, albumDetail.getId(), shareMenu);
            }
        });
        shareMenu.show();

    }

    /**
     * Called from the purchase prompt. Plays the remembered song when gonnaPlaySingleTrack is
     * true, otherwise the whole album.
     */
    @Override
    public void onAuditionClick() {
        // musicGonnaPlay is set only by playMusic; on the whole-album path the flag is false, so a
        // leftover song is ignored.
        if(gonnaPlaySingleTrack){
            playByNetworkType(musicGonnaPlay);
        }else{
            playByNetworkType(null);
        }
    }
}
