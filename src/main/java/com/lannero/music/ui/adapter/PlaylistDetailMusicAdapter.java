package com.lannero.music.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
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
import com.lannero.music.app.Status;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.AlbumDetail;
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
import com.lannero.music.ui.activity.PlaylistDetailActivity;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.DeletePlaylistTrackClickListener;
import com.lannero.music.ui.adapter.listener.DownloadPopWindowListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.popwindow.DownloadPlayListPopupWindow;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil;
import com.lannero.music.vipuserinfo.VipUserInfo;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.lannero.music.widget.pulltozoom.RecyclerListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.fourthline.cling.model.XMLUtil;

/**
 * 歌单详情页adapter
 **/

public class PlaylistDetailMusicAdapter extends RecyclerListAdapter implements PayConfirmPopupWindow.AuditionListener {

    private static final String TAG = "DetailMusicAdapter";

    /**
     * Source of every disk and track shown. It may be null until the screen's data arrives, and
     * calculateTotalCount, getItemObject and the row holders all read it.
     */
    private AlbumDetail albumDetail;
    private IParseHtml htmlParser;
    /**
     * Host screen, used as the Context for inflating rows, dialogs, resources and menus.
     * shareAlbumWx also tells it through setSharing that a share has started.
     */
    private PlaylistDetailActivity activity;
    /**
     * Receives the header's zoom image and container on every header bind. It is also the anchor
     * view passed to OMoreMenu and ShareClickListener.
     */
    private PullZoomRecyclerView recyclerView = null;
    //上次点击的时间
    private long firstClickTime = 0;
    /**
     * Window of 3500 ms, compared against firstClickTime. Within it a second tap on a track is
     * dropped unless the player is already playing or paused.
     */
    private static final int INTERVAL_TIME = 3500;

    private Bitmap magazineBitmap;
    /**
     * Filled with a 90×90 copy of the cover when the header image loads, or by shareAlbum's own
     * load. shareAlbum reloads it whenever it is null or recycled.
     */
    private Bitmap sharebitmap;//分享的bitmap
    private boolean isMaskVisible;//蒙版是否可见
    /**
     * Called with the full cover bitmap once the header image loads, so the screen can build its
     * blurred background from it.
     */
    private PlaylistDetailActivity.BlurBackgroundListener blurBackgroundListener;
    private boolean isGonnaStartPlayerActivity;//是否即将跳转到播放页面
    /**
     * Read by song rows and the multi-choice bar while they bind.
     */
    private boolean isMulChoice = false;//判断是否是多选模式

    private LoginPopupWindow loginPopupWindow;

    //头部蒙版颜色
    private int maskColor;
    /**
     * Set to a 320×320 scaled copy of the cover inside the header's image callback.
     */
    private Bitmap confirmBitmap;
    private int albumCommentCount;//专辑评论总数
    private int albumShareCount;//专辑分享
    private boolean isUserPrivate;
    /**
     * Playlist id kept as text. playMusicsOnline parses it as a long for the detail URL, and
     * DeletePlaylistTrackClickListener receives it together with the track id.
     */
    private String playlistId;
    /**
     * When true, the header shows bare labels instead of counts.
     */
    private boolean isEmptyPlaylist;

    /**
     * The ordinals double as the view-type ids registered in initType and returned by
     * getViewTypeByPosition, so both sides always use the same numbers.
     */
    enum ItemType {
        HEADER_TYPE,            //头部
        INTRODUCTION_TYPE,      //专辑简介
        SONG_TYPE,              //单曲
        MUL_CHOICE_TYPE,        //多选下载
        FOOTER_TYPE,            //底部滑动留出占位响铃条
    }

    /**
     * Cached result of calculateTotalCount, returned by getItemCount. It only changes when the
     * constructor or one of the two setters recomputes it.
     */
    private int totalCount;//总数
    /**
     * Row positions of the fixed items. A value of -1 means the item is absent, because it can
     * never equal a real position (positions start at 0). calculateTotalCount sets the buy,
     * introduction and multi-choice indices, and sets footerIndex to the last position.
     */
    private int introduceItemIndex = 1;
    private int magazineItemIndex = -1;
    private int buy24bitItemIndex = -1;
    private int mulChoiceItemIndex = -1;
    private int correlativeAlbumIndex = -1;
    private int correlativeGoodsIndex = -1;
    private int footerIndex = -1;
    /**
     * Start slot of each disk block, one before its first track. The first entry is fixed at 2, so
     * getItemObject maps position p to track p - 3 of the first disk.
     */
    private int[] disksIndex = {2};

    /**
     * Lets the host supply a cover bitmap so that shareAlbum can skip loading one.
     */
    public void setSharebitmap(Bitmap sharebitmap) {
        this.sharebitmap = sharebitmap;
    }

    /*是否显示蒙版的布尔值*/
    public void setMaskVisible(boolean b) {
        isMaskVisible = b;
    }

    /*设置专辑详情并重新计算总数*/
    public void setAlbumDetail(AlbumDetail albumDetail) {
        Log.e(TAG, "setAlbumDetail: ");
        this.albumDetail = albumDetail;
        // Recounts rows and indices for the new album. The adapter is not notified here, so the
        // caller has to refresh the list before the change shows.
        this.totalCount = calculateTotalCount();
    }

    /**
     * Stores the header and deletion flags and recounts rows from the current albumDetail. Like
     * setAlbumDetail, it leaves notifying the list to the caller.
     */
    public void setPlaylistTag(boolean isUserPrivate, boolean isEmptyPlaylist, String playlistId) {
        this.isUserPrivate = isUserPrivate;
        this.isEmptyPlaylist = isEmptyPlaylist;
        this.playlistId = playlistId;
        this.totalCount = calculateTotalCount();
    }

    /*初始化ViewHolder*/
    public PlaylistDetailMusicAdapter(final PlaylistDetailActivity activity, final AlbumDetail albumDetail, final IParseHtml htmlParser, final PullZoomRecyclerView recyclerView, LoginPopupWindow loginPopupWindow, PlaylistDetailActivity.BlurBackgroundListener blurBackgroundListener) {
        super();

        this.activity = activity;
        this.recyclerView = recyclerView;
        this.albumDetail = albumDetail;
        this.htmlParser = htmlParser;
        this.loginPopupWindow = loginPopupWindow;
        // With a null albumDetail this count is 1, so the first layout shows only the header until
        // setAlbumDetail supplies data.
        this.totalCount = calculateTotalCount();
        this.blurBackgroundListener = blurBackgroundListener;
        initType();
    }

    /*初始化ViewHolderType*/
    public void initType() {

        // Registers one holder factory per ItemType, keyed by its ordinal. These are the same ids
        // getViewTypeByPosition returns for each position.
        addViewType(ItemType.HEADER_TYPE.ordinal(), new ViewHolderFactory<PullZoomHeaderHolder>() {
            @Override
            public PullZoomHeaderHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomHeaderHolder(parent);
            }
        });

        //专辑简介
        addViewType(ItemType.INTRODUCTION_TYPE.ordinal(), new ViewHolderFactory<PullZoomIntroductionItemHolder>() {
            @Override
            public PullZoomIntroductionItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomIntroductionItemHolder(parent);
            }
        });


        //单曲
        addViewType(ItemType.SONG_TYPE.ordinal(), new ViewHolderFactory<PullZoomMusicItemHolder>() {
            @Override
            public PullZoomMusicItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomMusicItemHolder(parent);
            }
        });
        //多选下载
        addViewType(ItemType.MUL_CHOICE_TYPE.ordinal(), new ViewHolderFactory<PullZoomMulChoiceHolder>() {
            @Override
            public PullZoomMulChoiceHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomMulChoiceHolder(parent);
            }
        });


        //底部留出占位，防止被响铃条覆盖
        addViewType(ItemType.FOOTER_TYPE.ordinal(), new ViewHolderFactory<FooterHolder>() {
            @Override
            public FooterHolder onCreateViewHolder(ViewGroup parent) {
                // No layout file is inflated for the footer. The spacer's height is read from the
                // height_playing_bar dimension, so it follows that resource.
                View v = new View(activity);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, activity.getResources().getDimensionPixelOffset(R.dimen.height_playing_bar));
                v.setLayoutParams(lp);
                return new FooterHolder(v);
            }
        });
    }

    /**
     * Example with price 0 and one disk of 5 tracks. The count starts at 3 (header, introduction
     * at 1, multi-choice at 2), adding 5 tracks gives 8, and the footer makes 9 with footerIndex
     * 8. Positions are then 0 header, 1 introduction, 2 multi-choice, 3 to 7 tracks and 8 footer.
     */
    private int calculateTotalCount() {
        if (albumDetail != null) {
            mulChoiceItemIndex = 2;
            // A positive price makes the starting count 4 and moves the buy row to 1, the
            // introduction to 2 and multi-choice to 3.
            boolean canShowBtn = (albumDetail.getPrice() > 0);

            int count = canShowBtn ? 4 : 3;//header、简介、多选，有价格时再加购买
            if (canShowBtn) {
                buy24bitItemIndex = 1;
                introduceItemIndex = 2;
                mulChoiceItemIndex = 3;
            }

            // Each disk adds its track count. For disks after the first, the start slot follows
            // the previous one: a first disk starting at 2 with 5 tracks puts the next start at 2
            // + 5 + 1 = 8.
            for (int i = 0; i < albumDetail.getDisks().size(); i++) {
                count = count + albumDetail.getDisks().get(i).getMusics().size();
                if (i != 0) {
                    disksIndex[i] = disksIndex[(i - 1)] + albumDetail.getDisks().get((i - 1)).getMusics().size() + 1;//除第一张碟不加，其他碟的index从disks中拿得到的数目+1，多一个diskTitle所占
                }
            }
            count = count + 1;//加上footer占一个位置
            // The footer always takes the last position, one less than the count.
            footerIndex = count - 1;
            return count;
        } else {
            // Without album data only the header row exists.
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return this.totalCount;
    }

    /*通过位置获取元素对象*/
    private RMusic getItemObject(int pos) {
        RMusic music = null;
        // Positions up to the first disk's start slot (header, fixed rows and the slot itself)
        // hold no track, so they return null.
        if (pos <= disksIndex[0]) {
            return null;
        }
        // Walks the disks in order. A position equal to a disk's start slot breaks out with null.
        // A position past that disk's last track moves on to the next disk.
        for (int i = 0; i < albumDetail.getDisks().size(); i++) {
            Disk disk = albumDetail.getDisks().get(i);
            int thresh = disksIndex[i];
            if (pos == thresh) {
                break;
            }
            if (disksIndex.length > i && pos > disksIndex[i] + disk.getMusics().size()) {
                continue;
            }
            // Track index within the disk, counted from one past the start slot. With start 2,
            // position 3 gives index 0 and position 7 gives index 4.
            int musicIndex = pos - disksIndex[i] - 1;
            music = disk.getMusics().get(musicIndex);
            break;
        }
        return music;
    }

    @Override
    public RMusic getItem(int pos) {
        return getItemObject(pos);
    }

    /**
     * Fixed rows are tested in a set order and the first match wins. Any position not matched by a
     * fixed index is treated as a track row.
     */
    @Override
    public int getViewTypeByPosition(int position) {
        ItemType itemType = null;
        if (position == 0) {//第一个专辑头部封面
            itemType = ItemType.HEADER_TYPE;
        } else if (position == introduceItemIndex) {//专辑简介
            itemType = ItemType.INTRODUCTION_TYPE;
        } else if (position == buy24bitItemIndex) {//购买24bit
            itemType = null;
        } else if (position == mulChoiceItemIndex) {//多选
            itemType = ItemType.MUL_CHOICE_TYPE;
        } else if (position == correlativeAlbumIndex) {
            itemType = null;
        } else if (position == correlativeGoodsIndex) {
            itemType = null;
        } else if (position == footerIndex) {
            itemType = ItemType.FOOTER_TYPE;
        } else {
            itemType = ItemType.SONG_TYPE;
        }
        // Returns the ordinal so the id lines up with the factory registered in initType.
        return itemType.ordinal();
    }

    //play methods start

    /**
     * 点击播放元素
     */
    private void playMusicNew(RMusic music) {
        // A tap while the player is still preparing an earlier track is dropped rather than
        // starting a second preparation.
        if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Preparing) {
            return;
        }
        long musicId = music.getId();
        //已下载完成的音乐直接播放，否则按网络类型在线播放
        DownloadTask downloadTaskByMusicId = DBManager.getInstance().getDownloadTaskByMusicId(musicId);
        // A track whose download has finished plays at once. Every other track goes through the
        // network-type check first.
        if (downloadTaskByMusicId != null && downloadTaskByMusicId.getDownloadState() == DownloadState.FINISH.ordinal()) {
            // Both branches end in playMusicsOnline. Only the path through playByNetworkType can
            // stop for a missing network or a mobile-data prompt.
            playMusicsOnline(music);
        } else {
            playByNetworkType(music);
        }
    }

    /**
     * Chooses by the code from HttpHelper.getNetWorkType. Code 5 plays at once, 4 (mobile) asks
     * first through showAllowMobileDialog, and 0 shows a no-network toast. Any other code does
     * nothing.
     */
    private void playByNetworkType(RMusic music) {
        // check network
        int type = HttpHelper.getNetWorkType(activity);
        switch (type) {
            case 5:
                playMusicsOnline(music);
                break;
            case 4://mobile
                showAllowMobileDialog(music);
                break;
            case 0://no network
                ToastHelper.getInstance().showShortToast("当前网络不可用");
                break;
            default:
                break;
        }
    }

    /*确定是否是流量播放*/
    private void showAllowMobileDialog(final RMusic rMusic) {
        // Skips the dialog when the mobile-play setting is already on. Otherwise, cancelling does
        // nothing, and confirming saves the setting as on before playing, so later taps play
        // without asking.
        if (!SettingFragment.isAllowMobilePlay(activity)) {
            new AlertDialog.Builder(activity).setTitle("是否打开2G/3G/4G播放开关").setMessage("当前网络环境为2G/3G/4G，播放会消耗流量。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton("打开播放开关", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingFragment.setAllowMobilePlay(activity, true);
                    playMusicsOnline(rMusic);
                }
            }).create().show();
        } else {
            playMusicsOnline(rMusic);
        }
    }

    /*点击歌曲进行播放的细节处理*/
    private void playMusicsOnline(RMusic music) {
        // The queue is built from the first disk only, whichever disk the tapped track belongs to.
        final List<AbstractMusic> musicList = new ArrayList<AbstractMusic>();
        for (RMusic e : albumDetail.getDisks().get(0).getMusics()) {
            musicList.add(e);
        }
        // Marks the player stopped before the service fields and playlist are replaced for the new
        // start.
        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
        /* 给MusicService的变量赋值，用以播放 */
        MusicService.type = "playlist";
        // MusicService reads these static fields. The playlist id goes in as text and, parsed as a
        // long, into the encoded detail URL, so a null or non-numeric playlistId makes parseLong
        // throw here.
        MusicService.typeid = String.valueOf(playlistId);
        MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getGetPlayListByIdUrl(Long.parseLong(playlistId)));
        // An id of -1 requests shuffle: the first queued track becomes the start, random mode is
        // switched on and the mode is stored under playMode in DataManager. Any other id starts
        // the queue at that track in the current mode.
        if (music.getId() == -1) {
            MusicService.musicid = String.valueOf(musicList.get(0).getId());
            OnlinePlayer.getInstance().changePlayMode(PlayListManager.MODE_RANDOM_PLAY);
            OnlinePlayer.getInstance().setPlaylist(musicList, musicList.get(0).getId());
            DataManager.getInstance().putInt("playMode", PlayListManager.MODE_RANDOM_PLAY);
        } else {
            MusicService.musicid = String.valueOf(music.getId());
            OnlinePlayer.getInstance().setPlaylist(musicList, music.getId());
        }
        // Starts the play service and opens the player screen with the jumpFromOther marker.
        OnlinePlayer.getInstance().startPlayService();
        UIHelper.startPlayerActivity(activity, "jumpFromOther");
    }

    /*随机播放*/
    private RMusic getRandomPlayFirstMusic(List<RMusic> musicList) {
        // Returns null for an empty list. Otherwise it picks a uniformly random index; for
        // example, size 5 gives an index from 0 to 4.
        int size = musicList.size();
        if (size <= 0) {
            return null;
        }
        Random rand = new Random();
        int num = rand.nextInt(size);
        return musicList.get(num);
    }

    /**
     * Only flips the flag. Rows and the bar pick up the new mode the next time they bind.
     */
    public void setMulChoice(boolean b) {
        isMulChoice = b;
    }
    //play methods end

    /*收藏专辑时的广播*/
    private void sendCollectAlbumBoradcast() {
        // The local broadcast carries the album id under albumId and reaches only receivers
        // registered in this app process. The removal broadcast below follows the same form with
        // its own action.
        Intent intent = new Intent();
        intent.setAction("com.lannero.music.receiver.collect_album");
        intent.putExtra("albumId", albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /*取消收藏时的广播*/
    private void sendRemoveAlbumCollectionBoradcast() {
        Intent intent = new Intent();
        intent.setAction("com.lannero.music.receiver.remove_album_collection");
        intent.putExtra("albumId", albumDetail.getId());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /*收藏的动画效果*/
    private void runCollectAnim(ImageView iv) {
        // Plays the anim_collect animation on the given icon.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_collect);
        iv.startAnimation(animation);
    }

    /*分享界面设置*/
    public void onShareClick(View v) {
        // Both WxApiHelper checks must pass before the menu opens. Each failure shows its own long
        // toast and returns.
        if (!WxApiHelper.isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return;
        }
        if (!WxApiHelper.isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return;
        }
        // The left button shares with type 0 and the right with type 1. Both do nothing while the
        // album is missing or its id is 0, leaving the menu open.
        final WechatShareMenu shareMenu = new WechatShareMenu(activity, WechatShareMenu.getLayoutView(activity), v);
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumDetail != null && albumDetail.getId() != 0) {
                    shareAlbum(0, albumDetail.getId(), shareMenu);
                }
            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (albumDetail != null && albumDetail.getId() != 0) {
                    shareAlbum(1, albumDetail.getId(), shareMenu);
                }
            }
        });
        shareMenu.show();

    }

    /**
     * 分享专辑
     *
     * @param shareType 分享类型
     * @param albumId   专辑id
     */
    public void shareAlbum(final int shareType, final long albumId, final WechatShareMenu shareMenu) {
        // Reuses sharebitmap when it is present and not recycled. Otherwise it loads the cover at
        // 150×150, with a fixed suffix added to its URL, and caches the result before sharing.
        if (sharebitmap == null || sharebitmap.isRecycled()) {
            PicassoHelper.loadBitmap(albumDetail.getBigimg() + "@!150", 150, 150, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    sharebitmap = bitmap;
                    shareAlbumWx(shareType, albumId, sharebitmap, shareMenu);
                }

                @Override
                public void onBitmapFailed() {
                    // A failed load still shares, just without a thumbnail. Clearing the cache
                    // also makes the next share try the load again.
                    sharebitmap = null;
                    shareAlbumWx(shareType, albumId, sharebitmap, shareMenu);
                }
            });
        } else {
            shareAlbumWx(shareType, albumId, sharebitmap, shareMenu);
        }
    }

    /**
     * 分享动作
     *
     * @param shareType 分享类型
     * @param albumId   专辑id
     * @param bitmap    专辑封面
     */
    private void shareAlbumWx(final int shareType, final long albumId, Bitmap bitmap, WechatShareMenu shareMenu) {
        // Flags the activity as sharing and records the share type in the static Status field
        // before handing off. It then closes the menu.
        activity.setSharing(true);
        Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
        // The shared page URL is built from the album id as text, and the page is titled with the
        // album name.
        WxApiHelper.shareWebPage(shareType, WxApiHelper.createShareAlbumUrl("" + albumId), albumDetail.getName(), bitmap);
        shareMenu.dismiss();
    }

    //设置头部蒙版的颜色值
    public void setMaskColor(int maskColor) {
        // A value of 0 means no color: the header bind then leaves the layout's mask background
        // untouched.
        this.maskColor = maskColor;
    }

    /**
     * @return 蒙版是否可见
     */
    public boolean isMaskVisible() {
        return isMaskVisible;
    }

    /**
     * @return 该Boolean值是否即将开启活动
     */
    public boolean isGonnaStartPlayerActivity() {
        return isGonnaStartPlayerActivity;
    }

    public void setGonnaStartPlayerActivity(boolean gonnaStartPlayerActivity) {
        isGonnaStartPlayerActivity = gonnaStartPlayerActivity;
    }


    /**
     * The header bind reads only the comment count. A value above 999 switches all three counter
     * labels to 999+.
     */
    public void setAlbumCommentCount(int albumCommentCount) {
        this.albumCommentCount = albumCommentCount;
    }

    public void setAlbumShareCount(int albumShareCount) {
        this.albumShareCount = albumShareCount;
    }

    /**
     * onAuditionClick uses this flag to choose between musicGonnaPlay and passing null.
     */
    private boolean gonnaPlaySingleTrack;//即将播放的是单曲还是专辑

    /*点击试听后按网络类型播放*/

    @Override
    public void onAuditionClick() {
        // A single-track audition sends musicGonnaPlay through the network check. Otherwise null
        // is passed down the same path.
        if (gonnaPlaySingleTrack) {//单曲
            playByNetworkType(musicGonnaPlay);
        } else {//专辑
            playByNetworkType(null);
        }
    }

    private RMusic musicGonnaPlay;//点击即将播放的音乐

    /*歌曲项对应的view绑定*/
    private class PullZoomMusicItemHolder extends ViewHolder<RMusic> {

        /*初始化*/
        private CheckBox cb_to_downloaded;

        private TextView musicName;
        private TextView artist;
        private View moreOpt;
        private TextView seriesNo;
        private View v_indicator;
        private ImageView iv_category;
        private View dividerLine;
        private VipUserInfo vipUserInfo;
        private ImageView iv_is_downloaded;

        /**
         * One listener instance serves both the row and its more button, and tells them apart by
         * view id.
         */
        private View.OnClickListener listener = new ClickListener();

        /*实际绑定View*/
        public PullZoomMusicItemHolder(View itemView) {
            // Lookups expect the item_pull_zoom_song layout. Each holder gets its own VipUserInfo.
            super(itemView);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            artist = (TextView) itemView.findViewById(R.id.artist);
            cb_to_downloaded = (CheckBox) itemView.findViewById(R.id.cb_mul_choice_todownload);

            seriesNo = (TextView) itemView.findViewById(R.id.series_no);
            moreOpt = itemView.findViewById(R.id.song_more_opt);
            dividerLine = itemView.findViewById(R.id.music_divider_line);
            v_indicator = itemView.findViewById(R.id.v_indicator);
            iv_category = (ImageView) itemView.findViewById(R.id.iv_category);
            itemView.setOnClickListener(listener);
            vipUserInfo = new VipUserInfo();
            moreOpt.setOnClickListener(listener);
            iv_is_downloaded = (ImageView) itemView.findViewById(R.id.iv_is_downloaded);
        }

        /**
         * Inflates with the parent only for layout params and without attaching, because
         * RecyclerView attaches the row itself.
         */
        public PullZoomMusicItemHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_song, parent, false));
        }

        /*设置播放图标，品质按钮，歌曲播放状态，下载状态，多选按钮事件*/
        @Override
        public void bind(final RMusic music, int position) {
            // The more button and the root view both carry the bound track as their tag.
            // ClickListener reads the tag back on tap, so a recycled holder acts on its latest
            // track.
            moreOpt.setTag(music);
            musicName.setText(music.getName().trim());
            artist.setText(music.getArtist().trim());//去除歌手空格
            // Numbering is relative to the first disk's start slot: with a start of 2, position 3
            // shows 1.
            seriesNo.setText("" + (position - disksIndex[0]));//减掉不为numer的位置


            // 16-bit is tested before 24-bit, so a track flagged as both shows the 16-bit badge.
            // Any other track gets the MP3 badge, and the badge is visible in every case.
            if (music.is16bit()) {
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_16bit_selected);
            } else if (music.is24Bit()) {
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_24bit_selected);
            } else {
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_mp3_selected);
            }


            // In multi-choice mode the checkbox replaces the number and the more button. A 24-bit
            // track always gets it, while other tracks need a published flag of 1, the same
            // playability test the click handlers use.
            if (music.is24Bit()) {
                if (isMulChoice) {
                    cb_to_downloaded.setVisibility(View.VISIBLE);
                    seriesNo.setVisibility(View.GONE);
                    moreOpt.setVisibility(View.GONE);
                } else {
                    cb_to_downloaded.setVisibility(View.GONE);
                    seriesNo.setVisibility(View.VISIBLE);
                    moreOpt.setVisibility(View.VISIBLE);
                }
            } else {
                if (isMulChoice && music.getIsPublished() == 1) {
                    cb_to_downloaded.setVisibility(View.VISIBLE);
                    seriesNo.setVisibility(View.GONE);
                    moreOpt.setVisibility(View.GONE);
                } else {
                    cb_to_downloaded.setVisibility(View.GONE);
                    seriesNo.setVisibility(View.VISIBLE);
                    moreOpt.setVisibility(View.VISIBLE);
                }
            }



            //lastDivider
            boolean isFind = false;
            // Hides the divider when the next position is a disk start slot, which makes this the
            // last track before that slot.
            for (int i : disksIndex) {
                if (i == position + 1) {
                    isFind = true;
                    break;
                }
            }
            if (isFind) {
                dividerLine.setVisibility(View.INVISIBLE);
            }

            getRootView().setTag(music);
            //如果当前播放的歌曲是该歌曲，则show
            if (music.getId().longValue() == PlayListManager.getInstance().getPlayingMusicId()) {
                // The row whose id matches PlayListManager's playing id is drawn in the basic
                // color with its indicator shown.
                v_indicator.setVisibility(View.VISIBLE);
                artist.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                musicName.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                seriesNo.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
            } else {
                //正常
                if (!music.is24Bit() && music.getIsPublished() != 1) {
                    //不可播放歌曲
                    musicName.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
                    artist.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
                    seriesNo.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
                } else {
                    // Playable tracks get a white name with secondary-colored artist and number.
                    // The branch above dims tracks that are neither 24-bit nor published.
                    artist.setTextColor(activity.getResources().getColor(R.color.abc_secondary_text_material_dark));
                    musicName.setTextColor(activity.getResources().getColor(android.R.color.white));
                    seriesNo.setTextColor(activity.getResources().getColor(R.color.abc_secondary_text_material_dark));
                }
                v_indicator.setVisibility(View.INVISIBLE);
            }


            // Queries the download database for this track on every bind. Only a finished task
            // shows the downloaded mark.
            DownloadTask downloadTaskByMusicId = DBManager.getInstance().getDownloadTaskByMusicId(music.getId());
            if (downloadTaskByMusicId != null && downloadTaskByMusicId.getDownloadState() == DownloadState.FINISH.ordinal()) {
                iv_is_downloaded.setVisibility(View.VISIBLE);
            } else {
                iv_is_downloaded.setVisibility(View.GONE);
            }

            //多选状态的checkbox点击事件
            cb_to_downloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_to_downloaded.isChecked()) {
                        music.setToDownload(true);
                    } else {
                        music.setToDownload(false);
                    }
                    BroadcastHelper.sendBroadcast("com.lannero.mulchoice.item.checkbox.selectorcancel.todownload");
                }
            });

            // Restores the box from the track's flag. setChecked does not fire the click listener,
            // so no broadcast is sent here.
            if (music.isToDownload()) {
                cb_to_downloaded.setChecked(true);
            } else {
                cb_to_downloaded.setChecked(false);
            }
        }

        /*歌曲项按钮点击事件*/
        private class ClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                // A menu is built on every tap, including row taps that go on to play instead of
                // showing it.
                final OMoreMenu menu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), recyclerView, "更 多");
                RMusic music;
                if (id == R.id.song_more_opt) {
                    music = (RMusic) v.getTag();
                    // Playable tracks get album, delete-from-this-playlist, share, artist and
                    // download actions, with countdown and add turned off. Other tracks get a menu
                    // with setPublishedCtrl(0) instead.
                    if (music.is24Bit() || music.getIsPublished() == 1) {
                        menu.disableCountdown();
                        menu.disableAdd();
                        menu.setAlbumeAction(new AlbumClickListener(activity, music, menu));

                        menu.setDeleteAction(new DeletePlaylistTrackClickListener(playlistId, String.valueOf(music.getId()), menu));
                        menu.setDeleteActionText("删除单曲");

                        // The share action receives sharebitmap as it stands at tap time. It is
                        // null unless setSharebitmap, the header image load or an earlier share
                        // has filled it.
                        menu.setShareAction(new ShareClickListener(menu, activity, recyclerView, music, sharebitmap));
                        menu.setArtistAction(new ArtistClickListener(music, menu, activity));
                        if ((String.valueOf(music.getId()) != null) && (String.valueOf(music.getId()) != "")) {
                            menu.setDownloadAction(new DownloadPopWindowListener(activity, menu, music.getId().longValue(), loginPopupWindow, v));

                        }
                        menu.show();
                    } else {
                        menu.setPublishedCtrl(0);
                        menu.show();
                    }
                } else {
                    // Row taps read the track from the root view's tag set in bind.
                    music = (RMusic) getRootView().getTag();

                    if (music.is24Bit() || music.getIsPublished() == 1) {
                        // firstClickTime is shared by every row, so the throttle applies across
                        // tracks, and the first tap ever plays at once. A later tap plays when the
                        // player is paused or playing, or when more than 3500 ms have passed since
                        // the last accepted tap. For example, with the player neither playing nor
                        // paused, taps at 0 and 2000 ms play once, and a tap at 4000 ms plays
                        // again.
                        if (firstClickTime == 0) {
                            firstClickTime = System.currentTimeMillis();
                            playMusicNew(music);
                        } else {
                            long nowTime = System.currentTimeMillis();
                            //未在播放或暂停时，3.5s内的连续点击被忽略
                            if (OnlinePlayer.getInstance().isPaused() || OnlinePlayer.getInstance().isPlaying() || (nowTime - firstClickTime) > INTERVAL_TIME) {
                                playMusicNew(music);
                                firstClickTime = System.currentTimeMillis();
                            } else {
                                Log.d(TAG, "onClick Clicked too quickly: ignored");
                            }
                        }
                    } else {
                        // Unplayable tracks open the restricted menu instead of playing.
                        menu.setPublishedCtrl(0);
                        menu.show();
                    }
                }
            }
        }
    }

    /*footer占位条绑定*/
    class FooterHolder extends ViewHolder<Object> {

        /**
         * Wraps the spacer view built in initType; binding has nothing to set.
         */
        public FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object Object, int position) {
        }
    }

    /*专辑简介绑定*/
    private class PullZoomIntroductionItemHolder extends ViewHolder<Object> {
        private TextView introduction;
        private TextView TV_title;
        /**
         * Height of the collapsed introduction, in lines.
         */
        private static final int LINE_NUM = 2;
        private View.OnClickListener listener = new ClickListener();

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
        public void bind(Object Object, int position) {
            // The body text is only set when albumDetail exists; otherwise it keeps its current
            // text.
            TV_title.setText("简介");
            if (albumDetail != null) {
                if (!StringUtil.isEmpty(albumDetail.getIntroduction())) {
                    introduction.setText(albumDetail.getIntroduction());
                } else {//详情页没有返回专辑简介是显示
                    introduction.setText("未添加简介内容");
                }
            }
        }

        private class ClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                //展开或收起简介
                if (introduction.getEllipsize() != null) {
                    // A set ellipsis means collapsed, so a tap expands to full multi-line text.
                    // Otherwise the tap collapses it back to LINE_NUM lines ending in an ellipsis.
                    // The state is held by the TextView itself, not by the adapter.
                    introduction.setEllipsize(null);
                    introduction.setSingleLine(false);
                } else {
                    introduction.setEllipsize(TextUtils.TruncateAt.END);
                    introduction.setMaxLines(LINE_NUM);
                }
            }
        }
    }

    /*头部绑定*/
    private class PullZoomHeaderHolder extends ViewHolder<Object> {
        private ImageView zoomView;
        private TextView albumName;
        private ViewGroup zoomHeaderContainer;
        private View view_masking;
        private View ll_button_group;
        private TextView tv_comment_count;//评论
        private View rl_comment;
        private ImageView rl_collect_cover;//蒙版
        private View rl_collect;
        private TextView tv_collect_count;//收藏
        private TextView tv_share_count;//分享
        private View rl_share;
        private RelativeLayout rl_coverCtrl;

        /*通过Layout转变为View*/
        public PullZoomHeaderHolder(ViewGroup parent) {
            // Inflates the playlist header layout without attaching it to the parent.
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_header_playlist, parent, false));
        }

        public PullZoomHeaderHolder(View itemView) {
            super(itemView);
            zoomView = (ImageView) itemView.findViewById(R.id.album_cover);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            zoomHeaderContainer = (ViewGroup) itemView.findViewById(R.id.zoom_header_container);
            view_masking = itemView.findViewById(R.id.view_masking);
            ll_button_group = itemView.findViewById(R.id.ll_button_group);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            rl_comment = itemView.findViewById(R.id.rl_comment);
            rl_collect_cover = (ImageView) itemView.findViewById(R.id.rl_collect_cover);
            rl_collect = itemView.findViewById(R.id.rl_collect);
            tv_collect_count = (TextView) itemView.findViewById(R.id.tv_collect_count);
            tv_share_count = (TextView) itemView.findViewById(R.id.tv_share_count);
            rl_share = itemView.findViewById(R.id.rl_share);
            rl_coverCtrl = (RelativeLayout) itemView.findViewById(R.id.rl_coverCtrl);
            // The cover control block is hidden for every header this adapter creates.
            rl_coverCtrl.setVisibility(View.GONE);
        }

        /*绑定头部*/
        @Override
        public void bind(Object object, int position) {
            // Registers the zoom image and container with the RecyclerView on every bind, so a
            // recreated header holder is still the one that zooms.
            recyclerView.setZoomView(zoomView);
            recyclerView.setHeaderContainer(zoomHeaderContainer);

            //防止进入该页面太快，albumDetail还没得到而发生空指针异常
            if (albumDetail != null) {
                //蒙版上显示"评论""收藏""分享"的地方的信息绑定
                if (isEmptyPlaylist) {
                    // An empty playlist shows bare labels. A comment count over 999 puts 999+ in
                    // all three counters, and any other case shows a fixed no-data text in all
                    // three.
                    tv_comment_count.setText("评论");
                    tv_collect_count.setText("收藏");
                    tv_share_count.setText("分享");
                } else if (albumCommentCount > 999) {
                    tv_comment_count.setText("999+");
                    tv_collect_count.setText("999+");
                    tv_share_count.setText("999+");
                } else {
                    tv_comment_count.setText("没给数据");//专辑评论总数
                    tv_collect_count.setText("没给数据");//专辑收藏总数
                    tv_share_count.setText("没给数据");//专辑分享总数
                }

                // A mask color of 0 leaves the layout's background as it is.
                if (maskColor != 0) {
                    view_masking.setBackgroundColor(maskColor);
                }

                // The mask and the button group are shown or hidden together; INVISIBLE keeps
                // their space in the layout.
                if (isMaskVisible) {
                    view_masking.setVisibility(View.VISIBLE);
                    ll_button_group.setVisibility(View.VISIBLE);
                } else {
                    view_masking.setVisibility(View.INVISIBLE);
                    ll_button_group.setVisibility(View.INVISIBLE);
                }

                // Private playlists show the collect button, whose tap only shows a toast, and
                // hide its cover. Other playlists do the reverse.
                if (isUserPrivate) {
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


                albumName.setText(albumDetail.getName().trim());
                // Selecting the name lets a marquee ellipsis scroll, if the layout sets one.
                albumName.setSelected(true);

                // Share and comment taps on the header only show toasts here.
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

                // The cover is loaded only when a big-image URL exists. A failed load leaves the
                // header unchanged.
                if (!StringUtil.isEmpty(albumDetail.getBigimg())) {
                    PicassoHelper.loadBitmap(albumDetail.getBigimg(), new PicassoHelper.BitmapCallBack() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            zoomView.setImageBitmap(bitmap);
                            blurBackgroundListener.onBlurBackground(bitmap);
                            // From one loaded cover come the zoom image, the blurred background, a
                            // 320×320 copy in confirmBitmap and a 90×90 copy that replaces any
                            // earlier share thumbnail.
                            confirmBitmap = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
                            sharebitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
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
     * Bar between the introduction and the tracks. In normal mode it offers random play and entry
     * into multi-choice; in multi-choice mode it offers select-all, cancel and download. Mode
     * switches go out as broadcasts for the screen to handle, and this holder never changes
     * isMulChoice itself.
     */
    private class PullZoomMulChoiceHolder extends ViewHolder<Object> {
        private LinearLayout ll_mul_choice_mulchoice;
        private LinearLayout ll_mul_choice_random_play;
        private MulChoiceClickListener mulChoiceClickListener;
        private LinearLayout ll_mul_choice_cancel;
        private LinearLayout ll_mul_choice_select_cancel;//全选、取消全选
        private TextView tv_mul_choice_select_cancel;
        private CheckBox cb_mul_choice_select_cancel;

        class MulChoiceClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // One listener for all bar buttons, dispatched by view id.
                switch (v.getId()) {
                    case R.id.ll_mul_choice_random_play://点击随机播放
                        // Random play draws only from playable tracks on all disks, meaning 24-bit
                        // or published 1. When there are none, it shows a toast and stops.
                        List<RMusic> list = new ArrayList<>();
                        for (Disk disk : albumDetail.getDisks()) {
                            if (disk != null && disk.getMusics().size() > 0) {
                                for (RMusic rMusic : disk.getMusics()) {
                                    if (rMusic.is24Bit() || rMusic.getIsPublished() == 1) {
                                        list.add(rMusic);
                                    }
                                }
                            }

                        }
                        if (list.size() <= 0) {
                            ToastHelper.getInstance().showShortToast("此歌单无歌曲或没有播放版权");
                            break;
                        }
                        RMusic firstMusic = getRandomPlayFirstMusic(list);
                        if (firstMusic != null) {
                            // The random track goes through the network check to playMusicsOnline,
                            // which queues the first disk and starts at that track's id.
                            playByNetworkType(firstMusic);
                        }
                        break;
                    case R.id.ll_mul_choice_more_option://点击多选下载管理
                        // Entering multi-choice is left to the broadcast's receivers.
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.onclick");
                        break;
                    case R.id.iv_mul_choice_download://点击弹出多选下载diglog
                        // Collects the checked tracks: 24-bit ones in one list and published
                        // non-24-bit ones in the other. Checked tracks that are neither are left
                        // out.
                        List<RMusic> listToDownload24bit = new ArrayList<>();
                        List<RMusic> listToDownloadMp3 = new ArrayList<>();
                        for (Disk disk : albumDetail.getDisks()) {
                            List<RMusic> diskMusics = disk.getMusics();
                            for (RMusic rMusic : diskMusics) {
                                if (rMusic.isToDownload()) {
                                    if (rMusic.is24Bit()) {
                                        listToDownload24bit.add(rMusic);
                                    } else if (rMusic.is24Bit() || rMusic.getIsPublished() == 1) {
                                        listToDownloadMp3.add(rMusic);
                                    }
                                }
                            }
                        }
                        // The 24-bit list is appended after the MP3 one, so the popup receives MP3
                        // tracks first.
                        listToDownloadMp3.addAll(listToDownload24bit);

                        // With nothing to download, the tap is ignored.
                        if (listToDownloadMp3.size() == 0) {
                            return;
                        }
                        VipUserInfo vipUserInfo = new VipUserInfo();
                        // The popup is anchored on the download icon and given the combined list
                        // and the shared login popup.
                        DownloadPlayListPopupWindow downloadPlayListPopupWindow = new DownloadPlayListPopupWindow(activity, DownloadPlayListPopupWindow.getLayoutView(activity), iv_mul_choice_download, listToDownloadMp3, loginPopupWindow, vipUserInfo, true, true, null, 1);
                        downloadPlayListPopupWindow.showMulDownload();

                        break;
                    case R.id.tv_mul_choice_cancel://点击取消多选
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.cancel.onclick");
                        break;
                    default:
                        break;
                }
            }
        }

        private TextView tv_mul_choice_cancel_mulchoice;
        private ImageView iv_mul_choice_download;
        private TextView tv_mul_choice_total_song;

        public PullZoomMulChoiceHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_donwload_mul_choice, parent, false));
        }

        public PullZoomMulChoiceHolder(View itemView) {
            super(itemView);
            ll_mul_choice_random_play = (LinearLayout) itemView.findViewById(R.id.ll_mul_choice_random_play);
            tv_mul_choice_total_song = (TextView) itemView.findViewById(R.id.tv_mul_choice_total_song);
            ll_mul_choice_select_cancel = (LinearLayout) itemView.findViewById(R.id.ll_mul_choice_select_cancel);
            cb_mul_choice_select_cancel = (CheckBox) itemView.findViewById(R.id.cb_mul_choice_select_cancel);
            tv_mul_choice_select_cancel = (TextView) itemView.findViewById(R.id.tv_mul_choice_select_cancel);
            ll_mul_choice_mulchoice = (LinearLayout) itemView.findViewById(R.id.ll_mul_choice_more_option);
            ll_mul_choice_cancel = (LinearLayout) itemView.findViewById(R.id.ll_mul_choice_download_cancel);
            iv_mul_choice_download = (ImageView) itemView.findViewById(R.id.iv_mul_choice_download);
            tv_mul_choice_cancel_mulchoice = (TextView) itemView.findViewById(R.id.tv_mul_choice_cancel);
            // Listeners are attached in bind, not here.
            mulChoiceClickListener = new MulChoiceClickListener();

        }

        @Override
        public void bind(Object Object, int position) {
            // Multi-choice mode swaps random play and the more-option entry for select-all and the
            // cancel row.
            if (isMulChoice) {
                ll_mul_choice_random_play.setVisibility(View.GONE);
                ll_mul_choice_select_cancel.setVisibility(View.VISIBLE);

                ll_mul_choice_mulchoice.setVisibility(View.GONE);
                ll_mul_choice_cancel.setVisibility(View.VISIBLE);

                //判断是否有选中待下载的歌曲
                boolean isToDownloadMul = false;
                // The download icon gets its active image only when at least one playable track is
                // checked; the search stops at the first hit.
                for (Disk disk : albumDetail.getDisks()) {
                    List<RMusic> diskMusics = disk.getMusics();
                    for (RMusic rMusic : diskMusics) {
                        if ((rMusic.is24Bit() || rMusic.getIsPublished() == 1) && rMusic.isToDownload()) {
                            isToDownloadMul = true;
                            break;
                        }
                    }
                    if (isToDownloadMul) {
                        break;
                    }
                }
                if (isToDownloadMul) {
                    iv_mul_choice_download.setImageResource(R.drawable.icon_mulchoice_download);
                    iv_mul_choice_download.setClickable(true);
                } else {
                    iv_mul_choice_download.setImageResource(R.drawable.icon_mulchoice_download_no);
                    iv_mul_choice_download.setClickable(false);
                }
            } else {
                // Normal mode labels random play with the album's stated count from getMusiccount,
                // not a count of the disks' tracks.
                tv_mul_choice_total_song.setText("随机播放（" + albumDetail.getMusiccount() + "首）");
                ll_mul_choice_random_play.setVisibility(View.VISIBLE);
                ll_mul_choice_select_cancel.setVisibility(View.GONE);

                ll_mul_choice_mulchoice.setVisibility(View.VISIBLE);
                ll_mul_choice_cancel.setVisibility(View.GONE);
            }

            ll_mul_choice_random_play.setOnClickListener(mulChoiceClickListener);
            ll_mul_choice_mulchoice.setOnClickListener(mulChoiceClickListener);
            tv_mul_choice_cancel_mulchoice.setOnClickListener(mulChoiceClickListener);

            // A view keeps only one click listener, so the toggle listener set just below replaces
            // this shared one on the select-all row.
            ll_mul_choice_select_cancel.setOnClickListener(mulChoiceClickListener);
            iv_mul_choice_download.setOnClickListener(mulChoiceClickListener);


            ll_mul_choice_select_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the select-all box by hand, because the tap lands on the row rather
                    // than the box.
                    if (cb_mul_choice_select_cancel.isChecked()) {
                        cb_mul_choice_select_cancel.setChecked(false);
                    } else {
                        cb_mul_choice_select_cancel.setChecked(true);
                    }
                    // Then broadcasts select-all or cancel-all so the screen can apply the choice
                    // to the tracks.
                    if (cb_mul_choice_select_cancel.isChecked()) {
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.selectall");
                    } else {
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.cancelall");
                    }
                }
            });

            // Starts as checked and turns off at the first playable track that is not marked. With
            // no playable tracks at all it stays checked and the label reads as cancel-all.
            boolean isSelectAll = true;
            for (Disk disk : albumDetail.getDisks()) {
                List<RMusic> diskMusics = disk.getMusics();
                for (RMusic rMusic : diskMusics) {
                    if ((rMusic.is24Bit() || rMusic.getIsPublished() == 1) && !rMusic.isToDownload()) {
                        isSelectAll = false;
                        break;
                    }
                }
                if (!isSelectAll) {
                    break;
                }
            }

            if (isSelectAll) {
                cb_mul_choice_select_cancel.setChecked(true);
                tv_mul_choice_select_cancel.setText("取消全选");
            } else {
                cb_mul_choice_select_cancel.setChecked(false);
                tv_mul_choice_select_cancel.setText("全选");
            }
        }
    }


}
