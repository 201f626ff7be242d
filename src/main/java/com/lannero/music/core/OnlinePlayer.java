/*
 * Controls music playback through one shared instance that wraps a single IMediaPlayer, choosing
 * either the ijk player or the Android player. Most public methods only send command intents to
 * MusicService. The rest drive the player directly, and the usual order is
 * createMediaPlayerIfNeeded, setDataSource, prepareAsync, then onPrepared calling
 * configAndStartMediaPlayer. The static state, together with the audio-focus fields, decides
 * whether playback starts, pauses or ducks, and each state change is mirrored into the observable
 * MyPlayStatus and the notification's play/pause icon. Seeking and position queries go to the
 * local player or to DMCControl depending on AppContext.isLocalDevice(). Online streams are routed
 * through the HttpProxyCacheServer, and cache progress is broadcast as it arrives.
 */
package com.lannero.music.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.common.AbstractDomain;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.common.TracknoComparator;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.db.RecentPlayMusic;
import com.lannero.music.dlna.dmc.DMCControl;
import com.lannero.music.dlna.util.Utils;
import com.lannero.music.helper.AudioFocusHelper;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DfimLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The one instance receives the player's prepared, completion and error callbacks, which
 * createMediaPlayerIfNeeded registers, as well as focus callbacks and cache-progress callbacks,
 * which getStreamCacheUrl registers per URL; the buffering callback is implemented with an empty
 * body.
 */
public class OnlinePlayer implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener,
		IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, MusicFocusable, CacheListener {

	public static final String TAG = OnlinePlayer.class.getSimpleName();

	/**
	 * configAndStartMediaPlayer reads this value: NoFocusNoDuck pauses playback, NoFocusCanDuck
	 * plays at DUCK_VOLUME, and Focused plays at full volume.
	 */
	public enum AudioFocus {
		NoFocusNoDuck, // 失去焦点且静音
		NoFocusCanDuck, // 失去焦点不静音
		Focused // 获得焦点
	}

	/**
	 * setPlayState uses these ordinals to index MyPlayStatus.PlayStatus.values(), so this order
	 * must match that enum's order; reordering or adding constants changes the status observers
	 * see, or indexes out of range.
	 */
	public enum State {
		Stopped, // 停止
		Preparing, // 准备中
		Paused, // 暂停
		Playing;// 播放中
	}

	private static OnlinePlayer player = null;
	private Equalizer equalizer;
	private String displayImage = "";
	private String displayBarTitle = "";
	/**
	 * Holds a requested seek target rather than live progress: setCurrentPosition and seekTo write
	 * it and updatePlayPosition reads it, while getCurrentPositionMS asks the player directly.
	 */
	private long currentPosition = 0L; // 单位毫秒
	/**
	 * Filled from the player in onPrepared; it stays at the previous track's value until the next
	 * prepare completes.
	 */
	private long duration = 0L; // 单位毫秒
	public IMediaPlayer mediaPlayer = null;
	public MyPlayStatus playStatus = MyPlayStatus.getInstance();
	private AudioFocusHelper mAudioFocusHelper = null;
	/**
	 * Set only when configAndStartMediaPlayer pauses because focus was lost without ducking;
	 * onGainedAudioFocus resumes a Paused player only while this is true, and processPause clears
	 * it so a user pause is not undone by regaining focus.
	 */
	private boolean mPausedByFocusLoss = false;

	/**
	 * Creates the instance lazily on the first call; every later call returns that same object
	 * until the static field is replaced.
	 */
	public static OnlinePlayer getInstance() {
		if (player == null) {
			player = new OnlinePlayer();
		}
		return player;
	}

	/**
	 * Static, so getPlayState can read it without an instance; only setPlayState writes it.
	 */
	private static State mState = State.Stopped;

	/** AudioFocus.Focused 焦点在可播放状态，可播放音乐及恢复音乐 */
	private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck; // 默认焦点在丢失状态

	/**
	 * Used both when reposting the notification in updateNotificationStatus and as Picasso's
	 * target id for the album cover, so both update the same notification.
	 */
	public static final int NOTIFICATION_ID = 0x01;

	/**
	 * 播放列表
	 * 
	 * @param playList
	 */
	public void setPlaylist(List<AbstractMusic> playList) {
		PlayListManager.getInstance().setPlayingMusicList(playList, false);
		BroadcastHelper.sendBroadcast("com.lannero.music.core.OnlinePlayer.updatePlaylist");
	}

	/**
	 * 
	 * @param playDiskList
	 * @param isRandom:    是随机播放还是顺序播放（true为随机播放，false为顺序播放）
	 */
	public void setPlayDiskList(List<Disk> playDiskList, boolean isRandom) {
		List<AbstractMusic> playList = new ArrayList<>();
		for (Disk disk : playDiskList) {
			List<AbstractMusic> musicInFolder = new ArrayList<>();
			for (RMusic music : disk.getMusics()) {
				if (music.is24Bit()) {
					musicInFolder.add(music);
				} else {
					if (music.getIsPublished() == 1) {
						musicInFolder.add(music);
					}
				}
			}
			if (!isRandom) {
				Collections.sort(musicInFolder, new TracknoComparator());
			}
			playList.addAll(musicInFolder);
		}
		setPlaylist(playList);
	}

	/**
	 * Uses the same filtering and per-disc sorting as the overload above, but forwards playKey
	 * with the resulting list.
	 */
	public void setPlayDiskList(List<Disk> playDiskList, long playKey, boolean isRandom) {
		List<AbstractMusic> playList = new ArrayList<>();
		for (Disk disk : playDiskList) {
			List<AbstractMusic> musicInFolder = new ArrayList<>();
			for (RMusic music : disk.getMusics()) {
				if (music.is24Bit()) {
					musicInFolder.add(music);
				} else {
					if (music.getIsPublished() == 1) {
						musicInFolder.add(music);
					}
				}
			}
			if (!isRandom) {
				Collections.sort(musicInFolder, new TracknoComparator());
			}
			playList.addAll(musicInFolder);
		}
		setPlaylist(playList, playKey);
	}

	/**
	 * The playKey is forwarded to PlayListManager; getStreamCacheUrl later compares
	 * PlayListManager's play key with ONLINE_PLAY to decide whether streams use the proxy cache.
	 */
	public void setPlaylist(List<AbstractMusic> playList, long playKey) {
		PlayListManager.getInstance().setPlayingMusicList(playList, playKey, false);
		BroadcastHelper.sendBroadcast("com.lannero.music.core.OnlinePlayer.updatePlaylist");
	}

	/**
	 * 专辑播放列表
	 * 
	 * @param playList
	 */
	public void setPlayingAlbumList(List<AbstractDomain> playList) {
		PlayListManager.getInstance().setPlayingAlbumList(playList);
	}

	/**
	 * 获取正在播放的歌曲
	 * 
	 * @return
	 */
	public AbstractMusic getPlayingMusic() {
		return PlayListManager.getInstance().getPlayingMusic();
	}

	/**
	 * 获取当前在播放歌曲的位置
	 * 
	 * @return
	 */
	public int getPlayingListMusicCurPos() {
		return PlayListManager.getInstance().getmMusicCurPos();
	}

	/**
	 * From Android O on, a service started from the background must go through
	 * startForegroundService, so every command method here branches on SDK level. This variant
	 * clears the recommend flag that startPlayService(boolean) can set.
	 */
	public void startPlayService() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
		DataManager.getInstance().setPlayingRecommend(false);
	}

	/**
	 * Same as the no-argument version, but it records the caller's recommend flag in DataManager
	 * instead of clearing it.
	 */
	public void startPlayService(boolean isRecommand) {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
		DataManager.getInstance().setPlayingRecommend(isRecommand);
	}

	/**
	 * Adds isPlayByTvBox=true and leaves the recommend flag in DataManager untouched.
	 */
	public void startPlayServiceByTvBox() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PLAY);
		intent.putExtra("isPlayByTvBox", true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	public void togglePlayService() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_TOGGLE_PLAYBACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	public void pauseService() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PAUSE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	public void stopService() {
		Log.e(TAG, "stopService: ");
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_STOP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	public void stopPlayingService() {
		Log.e(TAG, "stopPlayingService: ");
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_STOP_PLAYING);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	/**
	 * Sends the same play action with isFm=true.
	 */
	public void startFmPlayService() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PLAY);
		intent.putExtra("isFm", true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	/**
	 * The playNextByClick extra marks a user-requested skip; onCompletion sends ACTION_NEXT
	 * without it.
	 */
	public void playNextService() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_NEXT);
		intent.putExtra("playNextByClick", true);// 表明是通过点击下一首播放下一首
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	public void playPreviousService() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_LAST);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	public void changePlayMode() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PLAYMODE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	/**
	 * Carries the requested mode in the playmode extra; the no-argument overload sends the action
	 * with no extra.
	 */
	public void changePlayMode(int playmode) {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PLAYMODE);
		intent.putExtra("playmode", playmode);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	/**
	 * The target index travels in the position extra.
	 */
	public void skipSongService(int position) {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_SKIP);
		intent.putExtra("position", position);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	/**
	 * 切换到下一张专辑
	 * 
	 */
	public void changeToNextAlbumService() {
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_NEXT_ALBUM);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	/**
	 * 切换到下一张专辑
	 */
	public void changeToNextAlbum() {
		// Advances the album in this process and broadcasts the update directly, unlike
		// changeToNextAlbumService, which asks the service to do it.
		PlayListManager.getInstance().updateNextAlbum();
		BroadcastHelper.sendBroadcast("com.lannero.music.core.OnlinePlayer.updatePlaylist");
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * 创建音频播放器
	 * 
	 */
	public void createMediaPlayerIfNeeded() {
		// On first use it picks the decoder from the isUseLocalDecoder preference: true gives
		// AndroidMediaPlayer, and false or unset gives IjkMediaPlayer. Later calls reuse the
		// existing player, so a changed preference only takes effect after relaxResources(true)
		// sets the field to null.
		if (mediaPlayer == null) {
			DfimLog.e(TAG, "createMediaPlayerIfNeeded :mediaPlayer == null");
			if (DataManager.getInstance().getBoolean("isUseLocalDecoder", false)) {
				mediaPlayer = new AndroidMediaPlayer();
			} else {
				mediaPlayer = new IjkMediaPlayer();
			}
			// A partial wake lock keeps the CPU running during playback while the screen is off.
			mediaPlayer.setWakeMode(AppContext.getMyContext().getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			// 在异步模式中，将其转换为准备就绪的状态
			mediaPlayer.setOnPreparedListener(this);
			// 注册一个事件监听器，当媒体通道指向播放文件结束时得到通知
			mediaPlayer.setOnCompletionListener(this);
			// 注册一个事件监听器，在播放出错的时候得到通知
			mediaPlayer.setOnErrorListener(this);
		} else {
			// Stops and resets the existing player so it can accept a new data source; listeners
			// are registered again only when it is an AndroidMediaPlayer.
			mediaPlayer.stop();
			Log.e(TAG, "createMediaPlayerIfNeeded: ");
			mediaPlayer.reset();
			Log.e(TAG, "createMediaPlayerIfNeeded: " + ".............");
			if (mediaPlayer instanceof AndroidMediaPlayer) {
				// 在异步模式中，将其转换为准备就绪的状态
				mediaPlayer.setOnPreparedListener(this);
				// 注册一个事件监听器，当媒体通道指向播放文件结束时得到通知
				mediaPlayer.setOnCompletionListener(this);
				// 注册一个事件监听器，在播放出错的时候得到通知
				mediaPlayer.setOnErrorListener(this);
			}
		}
	}

	/**
	 * 多媒体资源流播放前通常要先进行参数设置
	 * 
	 * @param streamtype
	 */
	public void setAudioStreamType(int streamtype) {
		// Assumes mediaPlayer is not null, so call it after createMediaPlayerIfNeeded.
		mediaPlayer.setAudioStreamType(streamtype);
	}

	/**
	 * 设置要播放的音频源，它可以是本地文件，也可以是网络的在线播放
	 * 
	 * @param path
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		Log.e(TAG, "setDataSource: " + path);
		Log.e(TAG, "mediaPlayer == null" + (mediaPlayer == null));
		// Creates a player if none exists, but an existing player is not reset here; callers
		// switching tracks go through createMediaPlayerIfNeeded first.
		if (mediaPlayer == null) {
			createMediaPlayerIfNeeded();
		}
		mediaPlayer.setDataSource(path);
	}

	public void setDataSource(Context context, String path, Map<String, String> headers)
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		Log.e(TAG, "setDataSource: " + path);
		Log.e(TAG, "mediaPlayer == null" + (mediaPlayer == null));
		if (mediaPlayer == null) {
			createMediaPlayerIfNeeded();
		}
		// Parses the path into a Uri because the header-carrying overload of the player takes a
		// Uri rather than a String.
		Uri uri = Uri.parse(path);
		mediaPlayer.setDataSource(context, uri, headers);
	}

	/**
	 * 异步的缓冲更多的数据，并通过 OnPreparedListener 接口回调返回
	 */
	public void prepareAsync() {
		// Does nothing when playback targets a remote device; locally, the result arrives later
		// through onPrepared.
		if (mediaPlayer == null && AppContext.isLocalDevice()) {
			createMediaPlayerIfNeeded();
		}
		if (AppContext.isLocalDevice()) {
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * 插入最近播放数据
	 * 
	 * @param music
	 */
	public void insertIntoRecentPlay(AbstractMusic music) {
		// Casts to RMusic, so any other AbstractMusic throws ClassCastException. A 16-bit track
		// stores quality "2" and every other track stores "4", along with the current time in
		// milliseconds.
		String quality = "";
		if (((RMusic) music).is16bit()) { // 16bit
			quality = 2 + "";
		} else { // 24bit
			quality = 4 + "";
		}
		RecentPlayMusic recentPlayMusic = new RecentPlayMusic(music.getId(), music.getAlbumid(), music.getAlbumName(),
				music.getAlbumImage(), music.getArtist(), music.getName(), music.getTotaltime(),
				Long.valueOf(System.currentTimeMillis()), quality);
		DBManager.getInstance().insert(recentPlayMusic);
	}

	public void setAudioFocus(AudioFocus focus) {
		mAudioFocus = focus;
	}

	public void setAudioFocusHelper(AudioFocusHelper audioFocusHelper) {
		mAudioFocusHelper = audioFocusHelper;
	}

	/**
	 * 尝试获取音频焦点
	 */
	public void tryToGetAudioFocus() {
		// Requests focus only if not already Focused and a helper is set; if the helper refuses,
		// the stored focus stays unchanged.
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
			mAudioFocus = AudioFocus.Focused;
		}
	}

	public void configAndStartMediaPlayer() {
		// Requires a non-null player. Example: with NoFocusCanDuck, both channels are set to 0.1,
		// then the player starts if idle and the state becomes Playing.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// 如果我们是失去了音频焦点且不能降低音量播放，我们必须暂停播放
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			// Recording that focus loss caused this pause lets onGainedAudioFocus resume it later.
			mPausedByFocusLoss = true;
			setPlayState(State.Paused);
			return;
		} else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
			mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // 我们已经失去了音频焦点,
																// 但我们允许播放在非常低的音量
																// ("duck")
		} else {
			mediaPlayer.setVolume(1.0f, 1.0f); // 重新调整音量得到任何以前的变化
		}

		// Starts only an idle player, so calling this on a player that is already playing just
		// adjusts its volume.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			mPausedByFocusLoss = false;
			setPlayState(State.Playing);
		}
	}

	/**
	 * 设置系统播放状态
	 * 
	 * @param state
	 */
	public void setPlayState(State state) {
		// Updates the notification icon before storing the state; any non-Playing state shows the
		// play icon.
		if (state == State.Playing) {
			updateNotificationStatus(true);
		} else {
			updateNotificationStatus(false);
		}
		mState = state;
		// Example: Paused has ordinal 2, so observers receive MyPlayStatus.PlayStatus.values()[2].
		MyPlayStatus.PlayStatus status = MyPlayStatus.PlayStatus.values()[mState.ordinal()];
		Log.e("", "setPlayState: " + status);
		playStatus.setPlayStatus(status);
	}

	public static State getPlayState() {
		return mState;
	}

	/**
	 * 放弃音频焦点
	 */
	public void giveUpAudioFocus() {
		// Abandons focus only when Focused; if abandonFocus returns false, the state stays
		// Focused.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}

	/**
	 * 更新播放进度
	 */
	public void updatePlayPosition() {
		// Acts only when Paused or Playing. Locally it seeks to the stored target; remotely it
		// marks the state Preparing and sends whole seconds, for example 125000 ms becomes 125
		// seconds passed to Utils.secToTime.
		if (isPaused() || isPlaying()) {
			if (AppContext.isLocalDevice()) {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(currentPosition);
				}
			} else {
				setPlayState(State.Preparing);
				String formatTime = Utils.secToTime(currentPosition / 1000);
				DMCControl.getInstance().seekBarPosition(formatTime);
			}
		}
	}

	/**
	 * 本地播放器跳转到指定位置
	 * 
	 * @param time
	 */
	public void seekTo(int time) {
		// Stores the target first, so a later updatePlayPosition reuses it; requires a non-null
		// player.
		currentPosition = time;
		mediaPlayer.seekTo(currentPosition);
	}

	public boolean isPlaying() {
		return mState == State.Playing;
	}

	public boolean isPaused() {
		return mState == State.Paused;
	}

	public boolean isStopped() {
		return mState == State.Stopped;
	}

	/**
	 * 处理暂停请求
	 * 
	 */
	public void processPause() {
		mPausedByFocusLoss = false;
		setPlayState(State.Paused);
		mediaPlayer.pause();
	}

	/**
	 * 处理停止请求
	 */
	public void processStop() {
		mPausedByFocusLoss = false;
		setPlayState(State.Stopped);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * 处理后倒请求
	 * 
	 */
	public void processRewindRequest() {
		// Rewinds to the start only while Playing or Paused; in other states it does nothing.
		if (mState == State.Playing || mState == State.Paused) {
			mediaPlayer.seekTo(0);
		}
	}

	/**
	 * 当前的播放位置（毫秒）
	 * 
	 * @return
	 */
	public int getCurrentPositionMS() {
		// Returns 0 without touching the player while Stopped or Preparing; otherwise it asks the
		// local player, or DMCControl when the target is remote or no player exists.
		if (mState == State.Stopped || mState == State.Preparing) {
			return 0;
		} else {
			if (mediaPlayer != null && AppContext.isLocalDevice()) {
				return (int) mediaPlayer.getCurrentPosition();
			} else {
				return DMCControl.getInstance().getCurrentMS();
			}
		}
	}

	/**
	 * 得到当前的媒体时间【时长】（毫秒）
	 * 
	 * @return
	 */
	public int getDurationMS() {
		// Follows the same rule as getCurrentPositionMS: 0 while Stopped or Preparing, otherwise
		// the local player's duration or DMCControl's.
		if (mState == State.Stopped || mState == State.Preparing) {
			return 0;
		} else {
			if (mediaPlayer != null && AppContext.isLocalDevice()) {
				return (int) mediaPlayer.getDuration();
			} else {
				return DMCControl.getInstance().getDurationMS();
			}
		}
	}

	/**
	 * 释放资源
	 * 
	 * @param releaseMediaPlayer
	 *            指示是否发布这个媒体播放器对象
	 */
	public void relaxResources(boolean releaseMediaPlayer) {
		DfimLog.e(TAG, "relaxResources  " + releaseMediaPlayer);
		// Passing false releases nothing. Setting the field to null makes the next
		// createMediaPlayerIfNeeded build a fresh player.
		if (releaseMediaPlayer && mediaPlayer != null) {
			Log.e(TAG, "relaxResources: ");
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Must be set before setUpAsForeground, which uses it to create channels from Android O on;
	 * updateNotificationStatus skips its update while this is null.
	 */
	NotificationManager mNotificationManager;
	private RemoteViews mRemoteViews;
	private NotificationCompat.Builder mBuilder;

	public void setNotificationManager(NotificationManager notificationManager) {
		mNotificationManager = notificationManager;
	}

	Notification mNotification = null;
	/**
	 * The volume applied to both channels when focus is lost but ducking is allowed.
	 */
	public static final float DUCK_VOLUME = 0.1f;

	public Notification getNotification() {
		return mNotification;
	}

	private static final String PLAYING_NOTIFICATION_CHANNEL_ID = "4396";
	private static final String PLAYING_NOTIFICATION_CHANNEL_NAME = "playing";

	/**
	 * 设置播放前台提示
	 * 
	 * @param playMusic
	 */
	public void setUpAsForeground(AbstractMusic playMusic) {
		DfimLog.e(TAG, "setUpAsForeground");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(PLAYING_NOTIFICATION_CHANNEL_ID,
					PLAYING_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		mNotification = initNotifiction(playMusic);
		updateNotificationAlbumCover(playMusic);
	}

	private void updateNotificationAlbumCover(final AbstractMusic toPlay) {
		// Posts to the main looper after 200 ms, then Picasso loads the album image URL with a
		// fixed suffix appended into the cover view of notification NOTIFICATION_ID.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Picasso.with(AppContext.getMyContext()).load(toPlay.getAlbumImage()+"@!250")
						.into(mRemoteViews, R.id.iv_album_cover, NOTIFICATION_ID, mNotification);
			}
		}, 200);
	}

	private void updateNotificationStatus(boolean isPlaying) {
		// Skips the update until initNotifiction has built the views and builder and a manager is
		// set; otherwise it swaps the icon and reposts the whole notification.
		if (mRemoteViews != null && mNotificationManager != null && mBuilder != null) {
			if (isPlaying) {
				mRemoteViews.setImageViewResource(R.id.iv_play_pause, R.drawable.icon_notification_pause);
			} else {
				mRemoteViews.setImageViewResource(R.id.iv_play_pause, R.drawable.icon_notification_play);
			}
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}

	/**
	 * Each call replaces mRemoteViews and mBuilder, which updateNotificationStatus later reuses to
	 * redraw the icon.
	 */
	public Notification initNotifiction(AbstractMusic toPlay) {
		/**
		 * 拿到设置状态栏的RemoteViews
		 */
		mRemoteViews = new RemoteViews(AppContext.getMyContext().getPackageName(), R.layout.notifycation_playback);

		/**
		 * 替换RemoteViews的内容
		 */

		mRemoteViews.setTextViewText(R.id.tv_music_name, toPlay.getName());
		mRemoteViews.setTextViewText(R.id.tv_artist_name, toPlay.getActor());

		/**
		 * 暂停和播放
		 */
		Intent cintent = new Intent(MusicService.ACTION_TOGGLE_PLAYBACK);
		// The play/pause and next buttons fire broadcasts to MusicIntentReceiver, addressed to it
		// because implicit broadcasts no longer reach manifest receivers.
		cintent.setClass(AppContext.getMyContext(), MusicIntentReceiver.class);
		// Both broadcasts use request code 0 but carry different actions, so they remain two
		// separate PendingIntents.
		PendingIntent pcintent = PendingIntent.getBroadcast(AppContext.getMyContext(), 0, cintent, 0);
		mRemoteViews.setOnClickPendingIntent(R.id.iv_play_pause, pcintent);

		/**
		 * 下一首
		 */
		Intent nintent = new Intent(MusicService.ACTION_NEXT);
		nintent.setClass(AppContext.getMyContext(), MusicIntentReceiver.class);
		PendingIntent pnintent = PendingIntent.getBroadcast(AppContext.getMyContext(), 0, nintent, 0);
		mRemoteViews.setOnClickPendingIntent(R.id.iv_next, pnintent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("666", "666", NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(mChannel);
		}

		Intent activityIntent = new Intent(AppContext.getMyContext(), PlayerActivity.class);
		activityIntent.putExtra("jumpFrom", "jumpFromlogo");
		PendingIntent playerIntent = PendingIntent.getActivity(AppContext.getMyContext(), 0, activityIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		/**
		 * 建立Notification
		 */
		mBuilder = new NotificationCompat.Builder(AppContext.getMyContext(), "666");
		Drawable mDrawable = AppContext.getMyContext().getResources().getDrawable(R.drawable.icon_progressdialog);
		// The cast requires the resource to be a bitmap drawable; any other drawable type throws
		// ClassCastException.
		Bitmap mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
		mBuilder.setSmallIcon(R.drawable.icon_notification);
		mBuilder.setLargeIcon(mBitmap);
		mBuilder.setContentIntent(playerIntent);
		mBuilder.setContent(mRemoteViews);

		return mBuilder.build();
	}

	@Override
	public void onGainedAudioFocus() {
		DfimLog.e(TAG, "onGainedAudioFocus");
		setAudioFocus(AudioFocus.Focused);
		// 重新启动播放
		if ((isPlaying() || (isPaused() && mPausedByFocusLoss)) && AppContext.isLocalDevice()) {
			mPausedByFocusLoss = false;
			configAndStartMediaPlayer();
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		DfimLog.e(TAG, "onLostAudioFocus");
		// Records whether ducking is allowed; if the local player is playing,
		// configAndStartMediaPlayer then either pauses it or lowers its volume.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
		if (mediaPlayer != null && mediaPlayer.isPlaying() && AppContext.isLocalDevice()) {
			configAndStartMediaPlayer();
		}
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		DfimLog.e(TAG, "onError");
		// Marks the player stopped and releases it, so the next use builds a new one, then reports
		// what and extra to the service and gives up focus; returning true reports the error as
		// handled.
		setPlayState(State.Stopped);
		relaxResources(true);
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_PLAYER_ERROR);
		intent.putExtra("extraMediaErrorWhat", what);
		intent.putExtra("extraMediaErrorExtra", extra);
		/**
		 * service中 onStartCommand方法调用时机 1.service销毁重建 2.StartService启动service
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
		getInstance().giveUpAudioFocus(); // 放弃音频焦点
		return true;
	}

	String mSongTitle = "";

	public void setSongTitle(String songTitle) {
		mSongTitle = songTitle;
	}

	public String getSongTitle() {
		return mSongTitle;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		DfimLog.e(TAG, "onPrepared");
		// Sets Playing before reading the duration and starting; with NoFocusNoDuck,
		// configAndStartMediaPlayer immediately switches the state to Paused.
		setPlayState(OnlinePlayer.State.Playing);
		duration = mediaPlayer.getDuration();
		OnlinePlayer.getInstance().configAndStartMediaPlayer();
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		DfimLog.e(TAG, "onCompletion");
		// Shows the track as paused, then asks the service for the next track without the
		// playNextByClick extra.
		setPlayState(State.Paused);
		updateNotificationStatus(false);
		Intent intent = new Intent(AppContext.getMyContext(), MusicService.class);
		intent.setAction(MusicService.ACTION_NEXT);
		/**
		 * service中 onStartCommand方法调用时机 1.service销毁重建 2.StartService启动service
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppContext.getMyContext().startForegroundService(intent);
		} else {
			AppContext.getMyContext().startService(intent);
		}
	}

	/**
	 * Observers receive each status that setPlayState pushes into MyPlayStatus.
	 */
	public void addPlayStatusObserver(Observer observer) {
		playStatus.addObserver(observer);
	}

	public void deletePlayStatusObserver(Observer observer) {
		playStatus.deleteObserver(observer);
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
	}

	public String getStreamCacheUrl(String url, Map<String, String> headers) {
		String res = url;
		// Only ONLINE_PLAY playback goes through the proxy; for any other key the original URL is
		// returned unchanged.
		if (PlayListManager.getInstance().getPlayKey() == PlayListManager.ONLINE_PLAY) {
			HttpProxyCacheServer proxy = AppContext.getProxy();
			// Removes this listener from earlier URLs first, so progress only ever reflects the
			// current stream.
			proxy.unregisterCacheListener(this);
			boolean cached = proxy.isCached(url);
			// A fully cached stream produces no progress callbacks, so 100 is broadcast
			// immediately; otherwise the listener is registered for this URL.
			if (cached) {
				Log.e(TAG, "getStreamCacheUrl: cached true");
				Intent intent = new Intent();
				intent.setAction("com.lannero.music.receiver.updatePlayingCacheProgress");
				intent.putExtra("percentsAvailable", 100);
				BroadcastHelper.sendBroadcast(intent);
			} else {
				Log.e(TAG, "getStreamCacheUrl: cached false");
				proxy.registerCacheListener(this, url);
			}
			res = proxy.getProxyUrl(url);
		}
		return res;
	}

	private int mCachedPercents = 0;

	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
		// Broadcasts at each even percentage, for example 38 but not 37, and logs only at
		// multiples of 20.
		mCachedPercents = percentsAvailable;
		if (percentsAvailable % 2 == 0) {// 每2%发送一次广播，累计更新50次
			Intent intent = new Intent();
			intent.setAction("com.lannero.music.receiver.updatePlayingCacheProgress");
			intent.putExtra("percentsAvailable", percentsAvailable);
			BroadcastHelper.sendBroadcast(intent);
		}
		if (percentsAvailable % 20 == 0) {// 此处仅为log日志数据，不用作ui显示
			Log.d(TAG, "onCacheAvailable: " + percentsAvailable);
		}
	}
	
	/**
	 * Returns the last value seen in onCacheAvailable; it starts at 0.
	 */
	public int getCachedPercents() {
		return mCachedPercents;
	}
	
	/**
	 * Returns null before the first createMediaPlayerIfNeeded and after relaxResources(true).
	 */
	public IMediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
