/*
 * Resolves where an online track should be streamed from: it fetches and caches the track's detail
 * record by id, then turns one of its URLs into a playable address held in one shared
 * PlayingEntity. getOnlinePlayingEntity is the entry point; it reads the high-quality preference
 * and the detail's bit-depth flags to choose between the FLAC and MP3 resolvers, and falls back to
 * MP3 when FLAC yields no URL. Each getter reuses mMusicDetail when its id matches the requested
 * one, so repeated calls for the same track make one detail request. Results are written into
 * mPlayingEntity, and that same object is returned.
 */
package com.lannero.music.playassistant;

import android.util.Log;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.Network.RequestResult;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

public class PlaypathRouter {
    private final String TAG = PlaypathRouter.class.getSimpleName();
    //用以存放修正后的播放信息
    private PlayingEntity mPlayingEntity = null;

    private AbstractMusic mPlayingMusic = null;
    private Object synObj;
    private Gson mGson = null;

    //真实/默认播放类型
    private MusicStyle mMusicStyle = MusicStyle.DFIM_OL_MP3;

    /**
     * Detail cache shared by all getters; it changes only when a fetch returns 200, because a
     * failed fetch hands back the current value.
     */
    private MusicDetail mMusicDetail = null;
    /**
     * Set true when the FLAC stream request answers 608, and reset to false at the start of each
     * FLAC lookup.
     */
    private boolean cannotAccess = false;

    public enum MusicStyle {
        LOCAL_MUSIC, KW_OL_MUSIC, DFIM_OL_MP3, DFIM_OL_FLAC;
    }

    public PlaypathRouter(AbstractMusic music) {
        mPlayingEntity = new PlayingEntity();
        mPlayingMusic = music;
        synObj = new Object();
        mGson = new Gson();
    }

    /**
     * Parses the body with Gson only on HTTP 200; on any other code or exception it returns the
     * previously cached detail, which may be null or belong to another track.
     */
    public MusicDetail getMusicDetail(long id) {
        try {
            RequestResult requestResult = QueryTask.doGetInSameThread(HttpHelper.getMusicDetailUri(String.valueOf(id)));
            if (requestResult.getCode() == 200) {
                mMusicDetail = mGson.fromJson(requestResult.getResult(), new TypeToken<MusicDetail>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMusicDetail;
    }

    public PlayingEntity getDfimMP3PlayingEntity(long id) {
        MusicDetail musicDetail = mMusicDetail;
        // Refetch only when nothing is cached or the cache holds a different track.
        if (musicDetail == null || id != musicDetail.getId()) {
            musicDetail = getMusicDetail(id);
            mMusicDetail = musicDetail;
        }
        if (musicDetail != null) {
            String infoUrl = HttpHelper.getMP3StreamUri(musicDetail.getListenurl());
            Log.e(TAG, "infoUrl: " + infoUrl);
            String url = "";
            try {
                // Sends a HEAD request and keeps the URL of the request OkHttp finally answered,
                // so a redirect from the stream endpoint yields its target; on IOException the
                // entity keeps its previous URL.
                url = OkHttpClientManager.getInstance().getDFOkHttpHeadResponseWithTag(infoUrl, "getTruePlayingPath").request().url().toString();
                mPlayingEntity.getYunOssInfo().seturl(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mPlayingEntity;
    }

    public PlayingEntity getDfimFlacPlayingEntity(long id, boolean isHightQuality) {
        cannotAccess = false;
        MusicDetail musicDetail = mMusicDetail;
        if (musicDetail == null || musicDetail.getId() != id) {
            musicDetail = getMusicDetail(id);
            mMusicDetail = musicDetail;
        }
        String infoUrl;
        if (musicDetail != null) {
            // High quality resolves from the detail's play URL, otherwise from its download URL.
            if (isHightQuality) {
                infoUrl = HttpHelper.getFlacStreamUri(musicDetail.getPlayurl());
            } else {
                infoUrl = HttpHelper.getFlacStreamUri(musicDetail.getDownloadUrl());
            }
            Log.e(TAG, "infoUrl: " + infoUrl);
            RequestResult requestResult = HttpHelper.getFlacStreamRequestResult(infoUrl);
            if (requestResult.getCode() == 200) {
                // A body of exactly "music_file" means infoUrl itself serves the audio; any other
                // body is parsed into a new YunOssInfo that replaces the old one.
                if (!StringUtil1.isBlank(requestResult.getResult()) && requestResult.getResult().equals("music_file")) {
                    mPlayingEntity.getYunOssInfo().seturl(infoUrl);
                } else {
                    mPlayingEntity.setYunOssInfo(YunOssInfoUtil.getYunOssInfo(requestResult.getResult()));
                }
                return mPlayingEntity;
            }
            if (requestResult.getCode() == 608) {
                cannotAccess = true;
            }
        }
        return mPlayingEntity;
    }

    /***
     * 获取云端播放地址
     */
    public PlayingEntity getOnlinePlayingEntity(AbstractMusic music) {

        Boolean isLog = DataManager.getInstance().getBoolean("isHighQuality", false);
        Log.e("xxa", "getOnlinePlayingEntity: isHighQuality" + isLog);
        MusicDetail musicDetail = mMusicDetail;
        if (musicDetail == null || musicDetail.getId() != music.getId()) {
            musicDetail = getMusicDetail(music.getId());
            mMusicDetail = musicDetail;
        }
        // A 24-bit track with isPublished equal to 0 turns high quality on and persists it, so
        // later tracks also read true.
        if (mMusicDetail.is24bit() && mMusicDetail.getIsPublished() == 0) {
            DataManager.getInstance().putBoolean("isHighQuality", true);
            isLog = true;
        }
        if (isLog) {
            // 16-bit: try FLAC from the play URL, and if no URL results, fall back to MP3 and set
            // isTempToMp3 true; when FLAC succeeds the flag is left as it was.
            if (mMusicDetail.is16bit()) {
                mPlayingEntity = getDfimFlacPlayingEntity(music.getId(), true);
                if (mPlayingEntity.getYunOssInfo().geturl() == null) {
                    mPlayingEntity = getDfimMP3PlayingEntity(music.getId());
                    DataManager.getInstance().putBoolean("isTempToMp3", true);
                }
            } else {
                // Other bit depths use the download URL; only on a local device is MP3 tried as a
                // fallback, while elsewhere the FLAC result is kept and the flag set false.
                if (AppContext.isLocalDevice()) {
                    mPlayingEntity = getDfimFlacPlayingEntity(music.getId(), false);
                    if (mPlayingEntity.getYunOssInfo().geturl() == null) {
                        mPlayingEntity = getDfimMP3PlayingEntity(music.getId());
                        DataManager.getInstance().putBoolean("isTempToMp3", true);
                    } else {
                        DataManager.getInstance().putBoolean("isTempToMp3", false);
                    }
                } else {
                    mPlayingEntity = getDfimFlacPlayingEntity(music.getId(), false);
                    DataManager.getInstance().putBoolean("isTempToMp3", false);
                }
            }
        } else {
            mPlayingEntity = getDfimMP3PlayingEntity(music.getId());
        }
        return mPlayingEntity;

    }

    public String getPlayingLyricUrl(AbstractMusic music) {
        MusicDetail musicDetail = mMusicDetail;
        if (musicDetail == null || music.getId() != musicDetail.getId()) {
            musicDetail = getMusicDetail(music.getId());
            mMusicDetail = musicDetail;
        }
        // Without a detail the lyric value is an empty string.
        if (musicDetail != null) {
            return musicDetail.getLyrics();
        }

        return "";
    }


    /**
     * 获取上次存储的播放地址
     *
     * @return
     */
    public PlayingEntity getPlayingEntity() {
        // Returns what the last resolver call stored, without a network request.
        return mPlayingEntity;
    }

    @Deprecated
    public PlayingEntity getLocalPlayPath(AbstractMusic music) {
        return null;
    }
}
