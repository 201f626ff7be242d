/*
 * Singleton that owns the current play queue, the position in it, and the play mode, and turns the
 * current track into a playable address. setPlayingMusicList installs a list and start track;
 * updateNextSongPath, updateLastSongPath and updataSkipSongPath move mMusicCurPos according to the
 * mode. In shuffle mode randomPosList holds a permutation of queue indices that randomIndex walks,
 * and mRealMusicList is the queue in that order. getPlayingPath prefers a finished download over
 * an online address and reports its choice through DataManager flags and MusicService static
 * fields. FM mode plays whole albums in the random order held in mFmAlbumRandomIndexArray, which
 * initPlayinglist(true) must build before any album lookup.
 */
package com.lannero.music.playassistant;

import android.content.Intent;
import android.util.Log;

import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.bean.common.AbstractDomain;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.fourthline.cling.model.XMLUtil;

/**
 * Most methods are unsynchronized and read and write the same fields, so callers share one mutable
 * queue state through getInstance.
 */
public class PlayListManager implements MusicService.UpdateDbPlaylistListener, MusicService.UpdateMemoryPlaylistListener, MusicService.InitPlaylistListener {

    private static final String TAG = PlayListManager.class.getSimpleName();

    public static final int LOCAL_PLAY = 1;
    public static final int ONLINE_PLAY = 0;

    public static final int ORDER_PLAY_NORMAL = 0;
    public static final int ORDER_PLAY_FIRST = 1;
    public static final int ORDER_PLAY_LAST = 2;

    // 播放模式：单曲循环
    public static final int PLAY_MODE_REPEAT_SINGEL = 0;
    // 顺序播放，到列表尾停止
    public static final int PLAY_MODE_ORDER = 1;
    // 列表循环
    public static final int PLAY_MODE_REPEAT_ORDER = 2;
    // 随机
    public static final int PLAY_MODE_SHUFFLE = 3;

    //单曲循环
    public static final int MODE_SINGLE_RECYCLE = 0;
    //顺序播放
    public static final int MODE_ORDER_PLAY = 1;//顺序播放,播放完了停止
    //列表循环
    public static final int MODE_LIST_RECYCLE = 2;
    //随机播放
    public static final int MODE_RANDOM_PLAY = 3;

    /**
     * Holds a MODE_* value from 0 to 3; updatePlayMode(-1) cycles through them in numeric order.
     */
    private int mPlaymode = MODE_ORDER_PLAY;
    private int mPlayKey = ONLINE_PLAY;
    /**
     * Set by removeMusic and removeAlbum to tell whether the last removal hit the track at
     * mMusicCurPos.
     */
    private boolean isDeletePlayingMusic = false;

    private List<AbstractDomain> mAlbumList;

    /**
     * Index into mFmAlbumRandomIndexArray, not into mAlbumList; mCurAlbumPos below uses the same
     * indexing.
     */
    private int mNextAlbumPos;

    private int mCurAlbumPos;

    private static final PlayListManager mPlaylistMgr = new PlayListManager();

    /**
     * Random permutation of 0..mAlbumList.size()-1 from createRandomList; stays null until
     * initPlayinglist(true) runs, so getPlayingAlbum, getPlayingAlbumDetail and updateNextAlbum
     * must not be called before that.
     */
    private int[] mFmAlbumRandomIndexArray;

    private List<AbstractMusic> mMusicList;
    /**
     * Same tracks as mMusicList, reordered by randomPosList; the order only differs from
     * mMusicList when the list was shuffled in random mode.
     */
    private List<AbstractMusic> mRealMusicList;
    private MusicDetail currentMusicDetail;// 当前正在播放的歌曲的实体类,可以获取正在播放的歌曲的各项信息
    private String mDeviceKey;

    private AlbumDetail mCurAlbumDetail = null;

    //标识播放的歌曲是否为酷我音乐
    private boolean isKwMusic = false;

    private Object synObj = new Object();

    /**
     * Index into mMusicList, not into mRealMusicList; getRealListPosition converts between the
     * two.
     */
    private int mMusicCurPos = 0;
    private static int nextPos = 0;

    private Gson gson = new Gson();

    private PlayingEntity mPlayingEntity = new PlayingEntity();

    public boolean isFMPlayer = false;//判断是不是FM播放
    /**
     * Starts at 0 and is overwritten on every resolved track, so the first call only counts as a
     * repeat if the track id is 0.
     */
    private long lastSongId;//在getPlayingPath里使用,用来进行是否为重复播放的判断


    /**
     * The default here is MODE_SINGLE_RECYCLE, while setPlayingMusicList falls back to
     * MODE_ORDER_PLAY when nothing is stored.
     */
    private PlayListManager() {
        // Every writer stores the mode as an int under "playMode".
        mPlaymode = DataManager.getInstance().getInt("playMode", MODE_SINGLE_RECYCLE);
        Log.e(TAG, "PlayListManager: mPlaymode" + mPlaymode);
    }

    public static PlayListManager getInstance() {
        return mPlaylistMgr;
    }

    // 获取当前播放列表
    public List<AbstractMusic> getmMusicList() {
        return mMusicList;
    }

    /**
     * Unlike updatePlayMode, this does not rebuild randomPosList or mRealMusicList, so switching
     * into random mode here leaves the old order until a new list is installed or updatePlayMode
     * runs.
     */
    public void setPlayMode(int playMode) {
        mPlaymode = playMode;
    }

    public int getPlayKey() {
        return mPlayKey;
    }

    public void setPlayingMusicList(List<AbstractMusic> musicList, boolean keepPlayMode) {
        // Passes 0 as the music id, so playback starts at the first track whose id is 0, or at
        // index 0 when none has it.
        setPlayingMusicList(musicList, 0, keepPlayMode);
    }

    public void setPlayingAlbumList(List<AbstractDomain> albumList) {
        // Only stores the albums; the FM order and the first album's tracks are built later by
        // initPlayinglist(true).
        mAlbumList = albumList;
    }

    /**
     * Permutation of mMusicList indices; randomIndex is the slot in it whose value equals
     * mMusicCurPos while shuffle mode steps through it.
     */
    private List<Integer> randomPosList = new ArrayList<Integer>();
    private int randomIndex = 0;

    /**
     * musicId is a music id, not an index. If no entry has that id, playback starts at index 0 and
     * nextPos is left as it was.
     */
    public void setPlayingMusicList(List<AbstractMusic> musicList, long musicId, boolean keepPlayMode) {
        // The mode is reloaded before the random order is rebuilt because initRandomPosList only
        // shuffles when the mode is MODE_RANDOM_PLAY.
        if (!keepPlayMode) {

            mPlaymode = DataManager.getInstance().getInt("playMode", MODE_ORDER_PLAY);
        }
        // Reset first so an id that is not found lands on index 0.
        mMusicCurPos = 0;
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getId() == musicId) {
                mMusicCurPos = i;
                nextPos = i;
                break;
            }
        }
        // When the ids match in the same order, the old list object, shuffle order and real list
        // are kept and only randomIndex is resynced. Example: ids [5,7,9] with musicId 7 give
        // mMusicCurPos 1, then randomIndex becomes the slot that holds 1.
        if (!isMusicListSame(musicList)) {
            mMusicList = musicList;
            initRandomPosList();
            initRealPlaylist();

        } else {
            randomIndex = randomPosList.indexOf(mMusicCurPos);
        }

    }

    /**
     * Must run after initRandomPosList because it reads randomPosList; order [2,0,1] over tracks
     * a,b,c gives [c,a,b].
     */
    private void initRealPlaylist() {
        mRealMusicList = new ArrayList<>();
        for (int i = 0; i < randomPosList.size(); i++) {
            mRealMusicList.add(mMusicList.get(randomPosList.get(i)));
        }
    }

    //获取真实的播放列表的当前位置
    public int getRealListPosition(){
        // In random mode the queue index is looked up in the shuffled order: with randomPosList
        // [2,0,1] and mMusicCurPos 0 the result is 1; otherwise the index is returned unchanged.
        if (mPlaymode == MODE_RANDOM_PLAY){

            return randomPosList.indexOf(mMusicCurPos);
        }else {
            return mMusicCurPos;
        }
    }

    public int getMusicListPositionByRealMusiListPosition(int pos){
        // Inverse of getRealListPosition: with randomPosList [2,0,1], real position 1 maps back to
        // queue index 0.
        if (mPlaymode == MODE_RANDOM_PLAY){

            return randomPosList.get(pos);
        }else {
            return pos;
        }
    }

    public List<AbstractMusic> getRealMusicList() {
        return mRealMusicList;
    }

    public int getPositionById(long id) {
        // Linear scan that returns the first match, or -1 when no track has the id.
        int pos = -1;
        for (int i = 0; i < mMusicList.size(); i++) {
            if (mMusicList.get(i).getId() == id) {
                pos = i;
                break;
            }
        }
        return pos;

    }

    public void setCurrentPosById(long id) {
        int pos = getPositionById(id);
        // An unknown id leaves the position unchanged, and randomIndex is not resynced in either
        // case.
        if (pos != -1) {
            mMusicCurPos = pos;
        }
    }

    /**
     * 播放列表是否相同
     *
     * @param
     * @return
     */
    private boolean isMusicListSame(List<AbstractMusic> percentList) {
        // An empty or missing current list always counts as different, so the first install always
        // builds the random order and real list.
        if (mMusicList == null || mMusicList.size() == 0) {
            return false;
        } else if (mMusicList.size() != percentList.size()) {
            return false;
        } else {
            for (int i = 0; i < mMusicList.size(); i++) {
                // getId() returns an object here, so equals compares values; the == comparisons
                // elsewhere in this class have a primitive long on one side and unbox.
                if (!mMusicList.get(i).getId().equals(percentList.get(i).getId())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 获取当前播放歌曲
     *
     * @return
     */
    public AbstractMusic getPlayingMusic() {
        // Returns null when there is no list or the position is out of range, for example after
        // setPlayingPos with a bad index.
        if (mMusicList != null && mMusicCurPos >= 0 && mMusicCurPos < mMusicList.size()) {
            return mMusicList.get(mMusicCurPos);
        } else {
            return null;
        }

    }

    public int getmMusicCurPos() {
        return mMusicCurPos;
    }

    /**
     * 获取当前列表
     *
     * @return
     */
    public List<AbstractMusic> getPlayingMusicList() {
        return mMusicList;
    }

    public boolean isFmPlay() {
        return isFMPlayer;
    }

    /**
     * 获取当前正在播放的歌曲的实体类,可以获取正在播放的歌曲的各项信息
     * 有可能为null,调用时先做非空处理
     */
    public MusicDetail getCurrentMusicDetail() {
        return currentMusicDetail;
    }

    public void setCurrentMusicDetail(MusicDetail currentMusicDetail) {
        this.currentMusicDetail = currentMusicDetail;
    }

    /**
     * 获取下载到本地的歌曲播放地址
     *
     * @param downloadTaskWithMusicInfo
     * @return
     */
    public String getLocalPlayPath(DownloadTask downloadTaskWithMusicInfo) {
        String localUrl = null;
        // The path is savePath, fileName and extension joined with nothing between them, e.g.
        // "/m/" + "song" + ".mp3"; category 0 gives .mp3, 1 and 2 give .flac, and any other
        // category returns null.
        switch (downloadTaskWithMusicInfo.getCategory()) {//文件类别:0:MP3,1:FLAC,2:24bit FLAC
            case 0:
                localUrl = downloadTaskWithMusicInfo.getSavePath()
                        + downloadTaskWithMusicInfo.getFileName()
                        + ".mp3";
                break;
            case 1:
                localUrl = downloadTaskWithMusicInfo.getSavePath()
                        + downloadTaskWithMusicInfo.getFileName()
                        + ".flac";
                break;
            case 2:
                localUrl = downloadTaskWithMusicInfo.getSavePath()
                        + downloadTaskWithMusicInfo.getFileName()
                        + ".flac";
                break;
        }
        return localUrl;
    }

    /**
     * 获取播放地址
     *
     * @return
     */
    public PlayingEntity getPlayingPath() {

        // This fresh entity is returned only by the local-file branches and by the address check
        // further down.
        PlayingEntity playingEntity = new PlayingEntity();
        if (mMusicList != null && mMusicCurPos >= 0 && mMusicCurPos < mMusicList.size()) {
            AbstractMusic percent = mMusicList.get(mMusicCurPos);
            // 保存对应歌曲id,查询下载表,判断是否下载,获取播放地址
            Long id = percent.getId();

            boolean isSameMusicId;
            // True when the same track is resolved twice in a row, which, together with "isJCQ",
            // marks a change of sound quality rather than a change of track.
            if (lastSongId == mMusicList.get(mMusicCurPos).getId()) {
                isSameMusicId = true;
            } else {
                isSameMusicId = false;
            }
            // Only a task in the FINISH state counts as a usable download in the check below.
            DownloadTask downloadTaskWithMusicInfo = DownloadTaskManager.getInstance().queryDownLoadedTaskById(id);

            // 是否高音质
            DataManager dataManager = DataManager.getInstance();
            Boolean isHighQuality = dataManager.getBoolean("isHighQuality", false);
            // Cleared on every call and set to true only on branches that use the downloaded copy,
            // so the flag describes this call alone.
            dataManager.putBoolean("isPDM", false);
            PlaypathRouter playpathRouter = new PlaypathRouter(percent);
            // Refreshed for every resolved track before any branch returns; the DTS check below
            // relies on it.
            currentMusicDetail = playpathRouter.getMusicDetail(percent.getId());
            Log.i("zxcv", "currentMusicDetail: -->");

            // Recorded before the branches so the next call compares against this track, whatever
            // this call returns.
            lastSongId = percent.getId();
            if (downloadTaskWithMusicInfo != null && (downloadTaskWithMusicInfo.getDownloadState() == DownloadState.FINISH.ordinal())) {//有缓存
                // On the local device the file path is used directly, unless this call is a
                // quality change of the same track.
                if (AppContext.isLocalDevice()) {//本地设备播放优先播放缓存
                    Log.e("xxa", "downloaded ");
                    if (!dataManager.getBoolean("isJCQ",false) || !isSameMusicId) {
                        Log.e("xxa", "downloaded notJustChangeQuatity");
                        dataManager.putBoolean("isPDM",true);
                        playingEntity.getYunOssInfo().seturl(getLocalPlayPath(downloadTaskWithMusicInfo));
                        return playingEntity;
                    } else {//只是切换音质
                        Log.e("xxa", "downloaded isJustChangeQuatity");
                        // "isJCQ" is consumed here so that only one call is treated as a quality
                        // change.
                        dataManager.putBoolean("isJCQ",false);
                        //如果just Change Quatity 切换的品质与是缓存的  品质一样,播放缓存否则播放当前
                        if (downloadTaskWithMusicInfo.getCategory() == 0 && !isHighQuality
                                || (downloadTaskWithMusicInfo.getCategory() == 1 ||
                                downloadTaskWithMusicInfo.getCategory() == 2) && isHighQuality) {
                            Log.e("xxa", "downloaded isJustChangeQuatity downloadedQuatity");
                            dataManager.putBoolean("isPDM",true);
                            playingEntity.getYunOssInfo().seturl(getLocalPlayPath(downloadTaskWithMusicInfo));
                            return playingEntity;
                        }
                    }
                } else {
                    // On a non-local device a downloaded track still returns a router entity for
                    // categories 0 to 2; "isPDM" is set unless a quality change asks for a
                    // different quality than the file.
                    if (dataManager.getBoolean("isJCQ",false) && isSameMusicId ) {//只是切换音质
                        Log.e("xxa", "downloaded isJustChangeQuatity");
                        dataManager.putBoolean("isJCQ",false);
                        if (downloadTaskWithMusicInfo.getCategory() == 0 && !isHighQuality
                                || (downloadTaskWithMusicInfo.getCategory() == 1 ||
                                downloadTaskWithMusicInfo.getCategory() == 2) && isHighQuality) {
                            Log.e("xxa", "downloaded isJustChangeQuatity downloadedQuatity");
                            dataManager.putBoolean("isPDM",true);
                        }
                    } else {
                        Log.e("xxa", "downloaded notJustChangeQuatity");
                        dataManager.putBoolean("isPDM",true);
                    }
                    MusicService.isPlayingDownloadedMusic = true;
                    // Category 1 asks the router for 16-bit FLAC (true) and category 2 for 24-bit
                    // (false); without login both get the MP3 entity instead. Any other category
                    // falls through to the online lookup.
                    switch (downloadTaskWithMusicInfo.getCategory()) {
                        case 0:
                            MusicService.bitrate = "";
                            return playpathRouter.getDfimMP3PlayingEntity(percent.getId());
                        case 1:
                            MusicService.bitrate = "16bit";
                            if (Status.hasLogined()) {
                                return playpathRouter.getDfimFlacPlayingEntity(percent
                                        .getId(), true);
                            } else {
                                return playpathRouter.getDfimMP3PlayingEntity(percent
                                        .getId());
                            }
                        case 2:
                            MusicService.bitrate = "24bit";
                            if (Status.hasLogined()) {
                                return playpathRouter.getDfimFlacPlayingEntity(percent
                                        .getId(), false);
                            } else {
                                return playpathRouter.getDfimMP3PlayingEntity(percent
                                        .getId());
                            }
                    }
                }
            }
            // 没有缓存
            Log.e("xxa", "not downloaded ");
            // Reached only when no download was used: a DTS track then gets no address, and
            // Status.urlNullReason records 2 as the reason.
            if(currentMusicDetail != null && currentMusicDetail.isDTS()){
                Status.urlNullReason = 2;
                return null;
            }
            if (playingEntity.getYunOssInfo().geturl()!=null && playingEntity.getYunOssInfo().geturl().equals(percent.getPlayingPath())) {
                return playingEntity;
            }
            // A null from the router is passed through, so callers must handle a null result.
            playingEntity = playpathRouter.getOnlinePlayingEntity(percent);
            if (playingEntity == null) {
                return null;
            } else {
                // With cache play on and the local device, the address (getPlay preferred over
                // geturl) is rewritten into the player's stream-cache URL with an empty header
                // map, and the returned entity carries only that URL.
                if (SettingFragment.isCachePlay(AppContext.getMyContext())) {
                    if (AppContext.isLocalDevice()) {// 缓存且是本地设备播放本地缓存
                        PlayingEntity playingEntity1 = new PlayingEntity();
                        String url;
                        if (playingEntity.getYunOssInfo().getPlay() != null)
                            url = playingEntity.getYunOssInfo().getPlay();
                        else
                            url = playingEntity.getYunOssInfo().geturl();
                        playingEntity1.getYunOssInfo().seturl(OnlinePlayer.getInstance().getStreamCacheUrl(url, new HashMap<String, String>()));
                        return playingEntity1;
                    }
                    return playingEntity;
                } else {

                    // With cache play off, a cache progress of 0 is broadcast before the online
                    // entity is returned.
                    Intent intent = new Intent();
                    intent.setAction("com.lannero.music.receiver.updatePlayingCacheProgress");
                    intent.putExtra("percentsAvailable", 0);
                    BroadcastHelper.sendBroadcast(intent);
                    return playingEntity;

                }
            }
        }
        // No list or an out-of-range position gives null.
        return null;
    }

    /**
     * 获取歌词路径
     *
     * @return String
     */
    public String getPlayingLyric() {
        String lyric = null;
        // Null when there is no valid current track.
        if (mMusicList != null && mMusicCurPos >= 0 && mMusicCurPos < mMusicList.size()) {
            AbstractMusic percent = mMusicList.get(mMusicCurPos);
            PlaypathRouter playpathRouter = new PlaypathRouter(percent);
            lyric = playpathRouter.getPlayingLyricUrl(percent);
        }
        return lyric;
    }

    /**
     * 获取缓存头部信息
     */
    public Map<String, String> getPlayingHeader(PlayingEntity playingEntity) {
        // Only non-null fields become headers, and a null entity gives an empty map.
        Map<String, String> header = new HashMap<>();
        if (playingEntity != null) {
            if (playingEntity.getYunOssInfo().getdate() != null)
                header.put("date", playingEntity.getYunOssInfo().getdate());
            if (playingEntity.getYunOssInfo().getAuthorization() != null)
                header.put("Authorization", playingEntity.getYunOssInfo().getAuthorization());
            if (playingEntity.getYunOssInfo().getXOssSecurity() != null)
                header.put("x-oss-security-token", playingEntity.getYunOssInfo().getXOssSecurity());
        }
        return header;
    }

    /**
     * 获取当前播放歌曲id
     *
     * @return
     */
    public long getPlayingMusicId() {
        // Returns 0 both when there is no valid track and when reading the id throws; the
        // exception is only logged.
        long musicId = 0;
        try {
            if (this.mMusicList != null && this.mMusicCurPos >= 0 && this.mMusicCurPos < mMusicList.size()) {
                musicId = this.mMusicList.get(this.mMusicCurPos).getId();
            }
        } catch (Exception e) {
            Log.e(PlayListManager.class.getSimpleName(), e.getLocalizedMessage());
        }
        return musicId;
    }

    // 是否是酷我音乐
    public synchronized boolean isKwMusic() {
        return isKwMusic;
    }

    /**
     * 获取当前播放歌曲的位置
     * @return
     */
    public int getPlayingPos() {
        return mMusicCurPos;
    }

    /**
     * Does not resync randomIndex, unlike updataSkipSongPath, so shuffle mode continues from the
     * old slot.
     */
    public void setPlayingPos(int pos) {
        mMusicCurPos = pos;
    }

    public int getPlayMode() {
        return mPlaymode;
    }

    /**
     * 拼接按id查询本地歌曲的条件
     */
    private synchronized void replaceWithLocalMusic() {
        List<String> tempRemoteIdList = new ArrayList<>();
        if (mMusicList != null) {
            // 要查询的条件
            StringBuilder sBuilder = new StringBuilder();
            if (tempRemoteIdList.size() > 0) {
                //远程播放列表歌曲存在本地,查询条件加上id集合条件
                sBuilder.append(" where id in ");
                for (int i = 0; i < tempRemoteIdList.size(); i++) {
                    if (i == 0) {
                        sBuilder.append("(");
                    }
                    sBuilder.append(tempRemoteIdList.get(i) + ",");
                    if (i == tempRemoteIdList.size() - 1) {
                        sBuilder.deleteCharAt(sBuilder.length() - 1);
                        sBuilder.append(")");
                    }
                }
            }
        }
    }

    private void initFmMusicList() {

        // Reshuffles the album order, then loads the album at mNextAlbumPos, which initPlayinglist
        // has just set to 0. The first track of that album supplies the MusicService fields, so
        // the album must have at least one track. The repeated getAlbumMusicList calls reuse the
        // single cached AlbumDetail instead of fetching again.
        createRandomList(mAlbumList.size());
        int albumPos = mFmAlbumRandomIndexArray[mNextAlbumPos];
        setPlayingMusicList(getAlbumMusicList(albumPos), true);

        MusicService.type = "album";
        MusicService.typeid = String.valueOf(getAlbumMusicList(albumPos)
                .get(0).getAlbumid());
        MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getAlbumDetailUri(
                getAlbumMusicList(albumPos)
                        .get(0).getAlbumid()));
        MusicService.musicid = String.valueOf(getAlbumMusicList(albumPos)
                .get(0).getId());
        changeNextAlbumCurPos();
    }

    /**
     * 初始化随机索引
     */
    private void initRandomPosList() {
        // Builds the identity order 0..n-1 and shuffles it only in random mode. Example: with 3
        // tracks it starts as [0,1,2], a shuffle gives, say, [2,0,1], and with mMusicCurPos 0
        // randomIndex becomes 1.
        randomIndex = 0;
        randomPosList.clear();
        for (int i = 0; i < mMusicList.size(); i++) {
            randomPosList.add(i);

        }
        changeRandomList();

    }

    /**
     * 重新更新随机索引
     */
    private void changeRandomList() {
        if (mPlaymode == PlayListManager.MODE_RANDOM_PLAY) {
            // randomIndex is located after the shuffle so that the next step continues from the
            // current track's new slot.
            Collections.shuffle(randomPosList);
            randomIndex = randomPosList.indexOf(mMusicCurPos);
        }
    }

    private void changeNextAlbumCurPos() {
        // Moves next into current and advances next; at the end the order is rebuilt. Example:
        // with 3 albums and mNextAlbumPos 2, current becomes 2, next becomes 0, and a new
        // permutation is drawn.
        mCurAlbumPos = mNextAlbumPos;
        mNextAlbumPos += 1;
        if (mNextAlbumPos > mAlbumList.size() - 1) {
            mNextAlbumPos = 0;
            createRandomList(mAlbumList.size());
        }
    }

    private List<AbstractMusic> getAlbumMusicList(int pos) {
        // Joins the tracks of all disks in disk order; gives an empty list when the detail or its
        // disk list is null.
        List<AbstractMusic> musicList = new ArrayList<>();
        AlbumDetail albumDetail = getAlbumDetail(pos);
        if (albumDetail != null) {
            List<Disk> diskList = albumDetail.getDisks();
            if (diskList != null) {
                for (Disk disk : diskList) {
                    musicList.addAll(disk.getMusics());
                }
            }
        }
        return musicList;
    }

    public AlbumDetail getAlbumDetail(int pos) {
        // A one-entry cache keyed by album id: a different id triggers a blocking GET, parsed with
        // Gson. A blank response leaves the cache as it was and returns null, and a hit returns
        // the cached object.
        long albumId = mAlbumList.get(pos).getId();
        AlbumDetail albumDetail = null;
        if (mCurAlbumDetail == null || mCurAlbumDetail.getId() != albumId) {
            String jsonString = HttpHelper.getRequestResutlByGet(HttpHelper
                    .getAlbumDetailUri(albumId));
            if (!StringUtil.isBlank(jsonString)) {
                albumDetail = gson.fromJson(jsonString, new TypeToken<AlbumDetail>() {
                }.getType());
                mCurAlbumDetail = albumDetail;
            }
        }
        if (mCurAlbumDetail != null && mCurAlbumDetail.getId() == albumId) {
            albumDetail = mCurAlbumDetail;
        }
        return albumDetail;
    }

    public AbstractDomain getPlayingAlbum() {
        // mCurAlbumPos is mapped through the permutation to get the index in mAlbumList.
        int pos = mFmAlbumRandomIndexArray[mCurAlbumPos];
        return mAlbumList.get(pos);
    }

    public AlbumDetail getPlayingAlbumDetail() {
        AlbumDetail albumDetail = null;
        int pos = mFmAlbumRandomIndexArray[mCurAlbumPos];
        albumDetail = getAlbumDetail(pos);
        return albumDetail;
    }

    /**
     * 是否是最后一首
     *
     * @return
     */
    public boolean isTheLastSong() {
        // An empty list gives size - 1 = -1, so this returns true for any position of 0 or more.
        if (mMusicCurPos >= mMusicList.size() - 1)
            return true;
        else
            return false;
    }

    /**
     * 是否是最后一首
     *
     * @param id
     * @return
     */
    public boolean isTheLastSong(long id) {
        // Compares only the last track's id, whatever the current position is; an empty list gives
        // false.
        int listSize = mMusicList.size();
        if (listSize == 0)
            return false;
        else {
            if (mMusicList.get(listSize - 1).getId() == id)
                return true;
            else
                return false;
        }
    }


    public boolean getIsDeletePlayingMusic() {
        return isDeletePlayingMusic;
    }

    // 生成数组的随机顺序
    private void createRandomList(int size) {
        // Draws without replacement: each step picks a slot among the size - i values still left
        // and moves the last remaining value into that slot. Example for size 3: [0,1,2] with pick
        // 1 outputs 1 and leaves [0,2]; pick 0 outputs 0 and leaves [2]; the last step outputs 2,
        // giving [1,0,2].
        mFmAlbumRandomIndexArray = new int[size];
        int[] initList = new int[size];
        for (int i = 0; i < size; i++) {
            initList[i] = i;
        }
        int endIndex = size - 1;
        Random random = new Random();
        for (int i = 0; i < size; i++) {
            int randomlndex = random.nextInt(size - i);
            mFmAlbumRandomIndexArray[i] = initList[randomlndex];
            initList[randomlndex] = initList[endIndex - i];
        }
    }

    @Override
    public int initPlayinglist(boolean isFm) {
        if (isFm) {
            mMusicCurPos = 0;
            mNextAlbumPos = 0;
            mCurAlbumPos = 0;
            mPlaymode = MODE_ORDER_PLAY;
            initFmMusicList();
            BroadcastHelper.sendBroadcast("com.lannero.music.core.OnlinePlayer.updatePlaylist");
        }

        return 1;
    }

    @Override
    public boolean updateNextSongPath(boolean playNextByClick) {
        boolean isChange = true;
        if (mMusicList == null) {
            return false;
        } else {
            switch (mPlaymode) {
                case MODE_SINGLE_RECYCLE:
                    break;
                case MODE_LIST_RECYCLE:
                    if (++mMusicCurPos >= mMusicList.size()) {
                        mMusicCurPos = 0;
                    }
                    break;
                case MODE_ORDER_PLAY:
                    // Order play at the end of the list: the first call stays on the last song,
                    // sets isToTheFirstSong and returns false (true when playNextByClick); the next call
                    // wraps to 0. In FM mode the end of the list moves to the next album instead.
                    if (++mMusicCurPos >= mMusicList.size()) {
                        if (!DataManager.getInstance().getBoolean("isFmMode", false)) {
                            if (isToTheFirstSong){
                                isChange = true;
                                isToTheFirstSong = false;
                                mMusicCurPos = 0;
                            }else {
                                isToTheFirstSong = true;
                                isChange = false;
                                mMusicCurPos--;
                                if (playNextByClick){
                                    isChange = true;
                                }
                            }
                        } else {
                            isChange = false;
                            OnlinePlayer.getInstance().changeToNextAlbumService();
                            return isChange;
                        }
                    }
                    break;
                case MODE_RANDOM_PLAY:
                    if (mMusicList != null && mMusicList.size() > 1) {

                        randomIndex++;//随机播放索引要先自增后切歌
                        if (randomIndex >= randomPosList.size()) {
                            randomIndex = 0;
                        }
                        changePlaySong();
                    }
                    break;
            }
        }
        return isChange;
    }

    /**
     * Set by updateNextSongPath when order play stops at the end of the list, and cleared by the
     * next step or by processTheNextSongOfTheFinalSong.
     */
    public boolean isToTheFirstSong = false;

    @Override
    public void updataSkipSongPath(int position) {
        // Syncs the shuffle slot with the chosen track; a position missing from randomPosList
        // gives -1, and the next random step then moves to slot 0.
        mMusicCurPos = position;
        randomIndex = randomPosList.indexOf(position);
    }

    @Override
    public void updateLastSongPath() {
        // List recycle wraps from 0 to the last index, order play stays at 0, and random mode
        // steps back one slot in the shuffled order, wrapping to the last slot.
        switch (mPlaymode) {
            case MODE_SINGLE_RECYCLE:
                break;
            case MODE_LIST_RECYCLE:
                if (--mMusicCurPos < 0) {
                    mMusicCurPos = mMusicList.size() - 1;
                }
                break;
            case MODE_ORDER_PLAY:
                if (--mMusicCurPos < 0) {
                    mMusicCurPos = 0;
                }
                break;
            case MODE_RANDOM_PLAY:
                if (mMusicList != null && mMusicList.size() > 1) {
                    randomIndex--;//随机播放索引要先自减后切歌
                    if (randomIndex < 0) {
                        randomIndex = randomPosList.size() - 1;
                    }
                    changePlaySong();
                }
                break;
        }
    }

    @Override
    public void updatePlayMode(int playMode) {
        // -1 cycles 0 to 1 to 2 to 3 to 0. Both the order and the real list are rebuilt each time,
        // so entering random mode shuffles and leaving it restores the identity order.
        if (playMode == -1) {
            mPlaymode = (mPlaymode + 1) % 4;
        } else {
            mPlaymode = playMode;
        }
        initRandomPosList();
        initRealPlaylist();
    }

    @Override
    public void updateNextAlbum() {
        mMusicCurPos = 0;
        // Loads the album that mNextAlbumPos points to and keeps the current mode; because of the
        // id-0 lookup, it starts at index 0 unless a track has id 0.
        setPlayingMusicList(getAlbumMusicList(mFmAlbumRandomIndexArray[mNextAlbumPos]), true);
        changeNextAlbumCurPos();
    }

    private void changePlaySong() {
        // randomIndex must already be in range; both callers wrap it first.
        mMusicCurPos = randomPosList.get(randomIndex);
    }

    @Override
    public void removeMusic(long musicId) {
        // Only records whether the removed id is the current track; the list itself is not changed
        // here.
        if (getPlayingMusicId() == musicId) {
            isDeletePlayingMusic = true;
        } else {
            isDeletePlayingMusic = false;
        }
    }

    @Override
    public void removeAlbum(long albumId) {
        if (mMusicList == null) {
            return;
        }
        getPlayingMusicId();
        isDeletePlayingMusic = false;
        // Iterates from the end so that removing an entry does not shift the indices still to be
        // visited. mMusicCurPos drops by one for each removed track before it, and the flag becomes
        // true if the playing track is removed.
        for (int i = mMusicList.size() - 1; i >= 0; i--) {
            if (mMusicList.get(i).getAlbumid() == albumId) {
                if (i == mMusicCurPos) {
                    isDeletePlayingMusic = true;
                } else if (i < mMusicCurPos) {
                    mMusicCurPos--;
                }
                mMusicList.remove(i);
            }
        }
        // The remaining indices have shifted, so the random order and the real list are rebuilt.
        // Example: with tracks at 1 and 3 removed and mMusicCurPos 3, the flag becomes true and
        // the position ends at 2.
        initRandomPosList();
        initRealPlaylist();
    }


    public void processTheNextSongOfTheFinalSong() {
        // Completes an order-play stop at the end of the list: if the flag is pending it jumps to
        // the first track and clears it; otherwise nothing changes.
        if (isToTheFirstSong){
            isToTheFirstSong = false;
            setPlayingPos(0);
        }
    }
}
