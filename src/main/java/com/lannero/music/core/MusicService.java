/*
 * Runs music playback as an Android foreground service, taking command Intents, turning each into
 * work for a RunManager, and driving the OnlinePlayer and PlayListManager singletons. When
 * AppContext reports the local device, audio plays through OnlinePlayer. Otherwise the current
 * item's URL or identifiers go to DMCControl. Each song change goes through initPlaying, which
 * checks the network policy, resets the player, starts a lyric download, sets the data source or
 * remote URL, updates the notification and lock-screen metadata, and takes or drops a Wi-Fi lock.
 * The service also runs a sleep countdown on its own Looper, announcing ticks and finish through
 * LocalBroadcastManager.
 */
package com.lannero.music.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.dlna.dmc.DMCControl;
import com.lannero.music.dlna.dmp.DeviceItem;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.AudioFocusHelper;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.CommonUIHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.MediaButtonHelper;
import com.lannero.music.helper.RemoteControlHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.playassistant.PlayingEntity;
import com.lannero.music.ui.activity.NetworkWarningActivity;
import com.lannero.music.util.DFMd5FileNameGenerator;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil1;
import com.lannero.music.util.common.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.TagOptionSingleton;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Does not support binding. Every command arrives through startService Intents and is handled in
 * processStartCommond.
 */
public class MusicService extends Service {

  /**
   * Set in initPlaying from DMCControl.getInstance() when playback goes to a remote renderer.
   */
  private DMCControl dmcControl;
  private DeviceItem dmrDeviceItem;
  private AndroidUpnpService upnpService;
  /**
   * Identifiers passed to DMCControl.setAvURL when the selected renderer is a Dfim device. musicid
   * is overwritten from the playing song in initPlaying, and the other three are only read here.
   */
  public static String typeid;
  public static String musicid;
  public static String type;
  public static String detailaurl;

  /**
   * Handle to the current lyric download. initPlaying cancels it when it is not done before
   * submitting the next one, so a fast song change does not wait for the old lyric file.
   */
  private Future<Boolean> downloadFuture;
  /**
   * True only when the playing song has a download task in DBManager and the "isPDM" preference is
   * true. It gates the tag reading in initBitrate.
   */
  public static boolean isPlayingDownloadedMusic = false;

  public static boolean isPlayingBeforePhone = false;
  /**
   * A single worker thread, so lyric downloads run one at a time and in order. onDestroy shuts it
   * down with shutdownNow.
   */
  private final ExecutorService downloadThread = Executors.newSingleThreadExecutor();
  /**
   * Filled by initBitrate from the audio header of a downloaded file. They keep their last values
   * when the song is streamed or the header cannot be read.
   */
  public static int samplerate;
  public static String bitrate;
  public static final String MP3 = "mp3";
  public static final String DTS = "DTS";
  public static final String BIT24 = "24bit";
  public static final String BIT16 = "16bit";


  public static final String TAG = MusicService.class.getSimpleName();

  /**
   * Prefix for every action string below. An Intent must carry exactly one of these strings to be
   * matched in processStartCommond.
   */
  public static final String packageName = MusicService.class.getPackage().getName();
  // These are the Intent actions that we are prepared to handle.
  public static final String ACTION_TOGGLE_PLAYBACK = packageName+".actionTOGGLE_PLAYBACK";
  public static final String ACTION_PLAY = packageName+".action PLAY";
  public static final String ACTION_PAUSE = packageName+".actionPAUSE";
  public static final String ACTION_STOP = packageName+".actionSTOP";
  public static  final String ACTION_STOP_PLAYING = packageName+".actionSTOP_PLAYING";
  public static final String ACTION_SKIP = packageName+".actionSKIP";
  public static final String ACTION_REWIND = packageName+".actionREWIND";
  public static final String ACTION_NEXT = packageName+".actionNEXT";
  public static final String ACTION_LAST = packageName+".actionLAST";
  public static final String ACTION_URL = packageName+".actionURL";
  public static final String ACTION_ADD_TO_FAVORITE = packageName+".actionAddToFavorite";
  public static final String ACTION_NEXT_ALBUM = packageName+".actionNEXT_ALBUM";
  public static final String ACTION_PLAYMODE = packageName+".actionPlayMode";
  public static final String ACTION_SEEKTO = packageName+".actionSeekTo";
  public static final String ACTION_PLAYER_ERROR = packageName+".actionPlayerError";
  public static final String ACTION_COUNT_DOWN_START = packageName+".actionCountDownStart";
  public static final String ACTION_COUNT_DOWN_PAUSE = packageName+".actionCountDownPause";
  public static final String ACTION_COUNT_DOWN_STOP = packageName+".actionCountDownStop";

  /**
   * Extra keys read in processStartCommond. The error extras default to 888 when missing, and the
   * countdown extras default to 0.
   */
  public static final String EXTRA_IS_PLAY_BY_TV_BOX = "isPlayByTvBox";
  public static final String EXTRA_MEDIA_ERROR_WHAT = "extraMediaErrorWhat";
  public static final String EXTRA_MEDIA_ERROR_EXTRA = "extraMediaErrorExtra";
  public static final String EXTRA_COUNT_DOWN_CURRENT_ID = "extraCountDownCurrentId";
  public static final String EXTRA_COUNT_DOWN_FUTURE = "extraCountDownFuture";
  public static final String EXTRA_COUNT_DOWN_INTERVAL = "extraCountDownInterval";



  public static  final Bitmap albumCoverBmp = null;

  public static final String LOCAL_ACTION_PLAY = packageName+".actionLocalPLAY";
  public static final String LOCAL_ACTION_TOGGLE_PLAYBACK = packageName+".actionLocalPLAY";

  /**
   * Created once in initRemoteControl and reused. Lock-screen state and metadata are written to
   * it, and onDestroy unregisters it.
   */
  RemoteControlClientCompat mRemoteControlClientCompat;
  AudioManager mAudioManager;
  ComponentName mMediaButtonReceiverComponent;

  /**
   * Created in onCreate and acquired in initPlaying only for local http streams. It is released in
   * relaxResources and on player errors, always after an isHeld check.
   */
  WifiManager.WifiLock mWifiLock;

  /**
   * The sleep-timer thread writes these, and onDestroy and other command threads read them, which
   * is why the Looper reference is volatile.
   */
  private CountDownTimer mCountDownTimer;
  private volatile Looper mCountDownLooper;
  private LocalBroadcastManager localBroadcastManager;

  /**
   * Both listeners are set to PlayListManager in onCreate. Every process*Request method calls
   * through them without a null check, so onCreate must run first.
   */
  private InitPlaylistListener mInitPlaylistListener;
  private UpdateMemoryPlaylistListener mUpdateMemoryPlaylistListener;

  /**
   * Called for ACTION_PLAY with the isFm flag to rebuild the in-memory playing list before
   * playback starts.
   */
  public interface InitPlaylistListener {
    public int initPlayinglist(boolean isFm);
  }
  public interface UpdateDbPlaylistListener {

  }
  /**
   * Callbacks that move the playlist cursor. The process*Request methods call them before reading
   * PlayListManager.getPlayingMusic, so that method returns the newly selected song.
   */
  public interface UpdateMemoryPlaylistListener {
    public void updatePlayMode(int playMode);
    public void updataSkipSongPath(int position);
    public boolean updateNextSongPath(boolean playNextByClick);
    public void updateNextAlbum();
    public void updateLastSongPath();
    public void removeMusic(long musicId);
    public void removeAlbum(long albumId);
  }



  /**
   * Returning null means clients cannot bind to this service.
   */
  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  /*
      下面这些暂时用不到
   */
  private void initSoundEffect(){



  }


  /**
   * Sets up state that every later command needs: the playlist listeners, the Wi-Fi lock, the
   * player's notification manager, audio focus handling, the RunManager, the remote control client
   * and the local broadcaster.
   */
  @Override
  public void onCreate() {
    Log.i("xvcb","onCreate service");
    setInitPlaylistListener(PlayListManager.getInstance());
    setUpdateMemoryPlaylistListener(PlayListManager.getInstance());

    // Create the Wifi lock (this does not acquire the lock, this just
    // creates it)

    mWifiLock = ((WifiManager) getApplicationContext().getSystemService(
                  Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
                "mylock");

    // OnlinePlayer posts the playback notification through this manager, and startForeground later
    // reads it back with getNotification.
    OnlinePlayer.getInstance().setNotificationManager((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    // Starts in Stopped, so the first ACTION_PLAY goes down the initPlaying branch of
    // processPlayRequest.
    OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);

    // From Froyo on, focus changes are handled by AudioFocusHelper with OnlinePlayer as its
    // listener. Older versions simply mark focus as held.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
      OnlinePlayer.getInstance().setAudioFocusHelper(new AudioFocusHelper(getApplicationContext(), OnlinePlayer.getInstance()));
    }
    else{
      OnlinePlayer.getInstance().setAudioFocus(OnlinePlayer.AudioFocus.Focused);
    }

    // Must exist before onStartCommand, because processStartCommond hands every command to it.
    runManager = new RunManager();
    initRemoteControl();

    // Carries the countdown "tick" and "finish" broadcasts within the process.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

  }


  /**
   * Receives one task per command, keyed by this class name plus the Intent action.
   */
  private RunManager runManager;

  /**
   * Queues the command first, then promotes the service to the foreground with notification id 1.
   * Later calls to startForeground(1, ...) in the play paths replace this placeholder with the
   * player's own notification.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    processStartCommond(intent);
    Log.i("xvcb","onStartCommand service");


    // From Android O, a notification must belong to a channel, so "channel_id" is created here
    // before the notification is built. Creating a channel that already exists with the same id
    // has no further effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel chan = new NotificationChannel("channel_id","channel_name", NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(chan);
      Notification notification = new NotificationCompat.Builder(this, "channel_id")
                                    .setContentTitle("Foreground Service")
                                    .setContentText("Service is running in the foreground")
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .build();

      startForeground(1,notification);


    } else {
      startForeground(1,new Notification());
    }

    // START_NOT_STICKY: if the process is killed, the system does not restart the service until a
    // new command is sent.
    return START_NOT_STICKY;
  }


  /**
   * Routes hardware and headset media buttons to MusicIntentReceiver and exposes transport
   * controls on the lock screen through a RemoteControlClient.
   */
  void initRemoteControl(){


    mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
    MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
    // Use the remote control APIs (if available) to set the playback state

    if (mRemoteControlClientCompat == null) {
      Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
      intent.setComponent(mMediaButtonReceiverComponent);
      // The PendingIntent fires MEDIA_BUTTON broadcasts straight at MusicIntentReceiver. The null
      // check keeps this to one client for the life of the service.
      mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0 /* requestCode, ignored */, intent, 0 /* flags */));
      RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
    }

    // The state starts as playing. The play, pause and stop handlers update it as commands arrive.
    mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

    // Advertises previous, play, pause, next, stop and rating keys. Keys left out of this mask are
    // not offered by the remote controls.
    mRemoteControlClientCompat.setTransportControlFlags(
                                                        RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                                                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                                                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                                                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT|
                                                        RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                                                        RemoteControlClient.FLAG_KEY_MEDIA_RATING);

    RemoteControlClient actualRemoteControlClientObject = (RemoteControlClient) mRemoteControlClientCompat.getActualRemoteControlClientObject();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      actualRemoteControlClientObject.setMetadataUpdateListener(
                                                                new RemoteControlClient.OnMetadataUpdateListener() {
                  @Override
                  public void onMetadataUpdate(int key, Object newValue) {
                  }
                });
    }
  }

  /**
   * Wraps the whole action dispatch in a Thread and hands it to RunManager under a key built from
   * the action, so each action string gets its own task key. Every branch runs on that worker
   * thread, not the main thread.
   */
  void processStartCommond(final Intent intent){
    Log.e(TAG, "processStartCommond: " );
    try {
      runManager.putTask(MusicService.this.getClass().getName()+intent.getAction(), new Thread(new Runnable() {
            public void run() {


              // The Intent is captured as final, so the action is read inside the worker.
              String action = intent.getAction();


              Log.e(TAG, "onStartCommand action=" + action);
              if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
                processTogglePlaybackRequest();
              } else if (action.equals(ACTION_PLAY)) {
                // The FM flag is stored in both "isPlayingFm" and "isFmMode" before the playlist
                // is rebuilt, so the list builder and later readers see the same mode.
                boolean isFm=intent.getBooleanExtra("isFm", false);
                DataManager.getInstance().putBoolean("isPlayingFm",isFm);
                DataManager.getInstance().putBoolean("isFmMode",isFm);
                mInitPlaylistListener.initPlayinglist(isFm);
                processPlayRequest(intent.getBooleanExtra(EXTRA_IS_PLAY_BY_TV_BOX, false));
              } else if (action.equals(ACTION_PAUSE)) {
                processPauseRequest();
              }
              else if (action.equals(ACTION_SKIP)) {
                // A missing "position" extra selects index 0.
                processSkipRequest(intent.getIntExtra("position", 0));
              } else if (action.equals(ACTION_NEXT)) {
                processNextRequest(intent.getBooleanExtra("playNextByClick", false));
              } else if (action.equals(ACTION_LAST)) {
                processLastRequest();
              } else if (action.equals(ACTION_STOP)) {
                processStopRequest();
              } else if (action.equals(ACTION_STOP_PLAYING)) {
                processStopPlayingRequest();
              } else if (action.equals(ACTION_REWIND)) {
                OnlinePlayer.getInstance().processRewindRequest();
              } else if (action.equals(ACTION_URL)) {
                processAddRequest(intent);
              }else if (action.equals(ACTION_NEXT_ALBUM)){
                processNextAlbumRequest();
              }else if (action.equals(ACTION_PLAYMODE)){
                // Defaults to -1 when no play mode is given. The two broadcasts tell listeners
                // that the mode changed and that the playlist must be refreshed.
                int playmode=intent.getIntExtra("playmode",-1);
                switchPlayMode(playmode);
                BroadcastHelper.sendBroadcast("com.lannero.music.core.MusicService.switchPlayMode");
                BroadcastHelper.sendBroadcast("com.lannero.music.core.OnlinePlayer.updatePlaylist");

              }else if(action.equals(ACTION_SEEKTO)){
                OnlinePlayer.getInstance().updatePlayPosition();
              }
              else if (action.equals(ACTION_PLAYER_ERROR)){
                // Drops foreground status and removes the notification, because playback has
                // failed.
                MusicService.this.stopForeground(true);

                int what = intent.getIntExtra(EXTRA_MEDIA_ERROR_WHAT, 888);
                int extra = intent.getIntExtra(EXTRA_MEDIA_ERROR_EXTRA, 888);
                // A Toast needs a Looper thread, so the message is posted to the main Looper. The
                // extra thread only does that posting.
                new Thread(new Runnable() {
                  @Override
                  public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                          @Override
                          public void run() {
                            switch (what){
                            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:{
                              Toast.makeText(MusicService.this, "网络错误，请重试extra:" + extra, Toast.LENGTH_LONG).show();
                              // On MEDIA_ERROR_UNKNOWN, the "isUseLocalDecoder" preference is
                              // flipped. For example, false becomes true, so the next attempt uses
                              // the other decoder setting.
                              boolean isUseLocalDecoder = DataManager.getInstance().getBoolean("isUseLocalDecoder", false);
                              DataManager.getInstance().putBoolean("isUseLocalDecoder", !isUseLocalDecoder);
                            }
                            break;
                            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:{
                              Toast.makeText(MusicService.this, "播放器错误，请重试extra:" + extra, Toast.LENGTH_LONG).show();
                            }
                            break;
                            default:{
                              Toast.makeText(MusicService.this, "未知错误，请重试what:" + what + "extra:" + extra, Toast.LENGTH_LONG).show();
                            }
                            break;
                            }
                          }
                        });
                  }
                }).start();
                // Releases the lock only if it is held. A reference-counted WifiLock throws when
                // released more times than it was acquired.
                if (mWifiLock.isHeld()){
                  mWifiLock.release();
                }

              } else if (action.equals(ACTION_COUNT_DOWN_START)){
                // The total duration and tick interval for the CountDownTimer, in milliseconds.
                // The clock id is echoed back with every tick so receivers can tell which timer is
                // running.
                long extraCountDownFuture = intent.getLongExtra(EXTRA_COUNT_DOWN_FUTURE, 0);
                long extraCountDownInterval = intent.getLongExtra(EXTRA_COUNT_DOWN_INTERVAL, 0);
                final int currentClockId = intent.getIntExtra(EXTRA_COUNT_DOWN_CURRENT_ID, 0);
                // Any earlier timer is cancelled and its Looper quit first, so only one countdown
                // runs and the old worker thread leaves Looper.loop.
                if (mCountDownTimer != null){
                  mCountDownTimer.cancel();
                }
                if (mCountDownLooper != null){
                  mCountDownLooper.quit();
                }
                // CountDownTimer schedules its callbacks through a Handler on the thread that
                // creates it. This worker therefore needs its own Looper, and Looper.loop at the
                // end keeps the thread alive to deliver ticks.
                Looper.prepare();
                mCountDownLooper = Looper.myLooper();
                // Each tick broadcasts "tick" with millisUntilFinished. For example, a 60000 ms
                // future with a 1000 ms interval gives about one broadcast per second.
                mCountDownTimer = new CountDownTimer(extraCountDownFuture, extraCountDownInterval){

                  @Override
                  public void onTick(long l) {
                    Intent intent = new Intent();
                    intent.setAction("tick");
                    intent.putExtra("millisUntilFinished", l);
                    intent.putExtra(EXTRA_COUNT_DOWN_CURRENT_ID, currentClockId);

                    localBroadcastManager.sendBroadcast(intent);
                  }

                  @Override
                  public void onFinish() {
                    Intent intent = new Intent();
                    intent.setAction("finish");
                    localBroadcastManager.sendBroadcast(intent);
                    // Quitting the Looper first lets this worker return from Looper.loop once
                    // onFinish ends. processStopRequest then runs on this same thread.
                    Looper.myLooper().quit();
                    processStopRequest();
                  }
                };
                mCountDownTimer.start();
                // Blocks this task's thread until the Looper is quit by onFinish, by
                // ACTION_COUNT_DOWN_STOP, by a new countdown, or by onDestroy.
                Looper.loop();
              } else if (action.equals(ACTION_COUNT_DOWN_STOP)) {
                // Stopping cancels the timer and ends its thread, and still broadcasts "finish" so
                // the UI resets even when no timer was running.
                if (mCountDownTimer != null) {
                  mCountDownTimer.cancel();
                }
                if (mCountDownLooper != null) {
                  mCountDownLooper.quit();
                }
                Intent intent = new Intent();
                intent.setAction("finish");
                localBroadcastManager.sendBroadcast(intent);
              }
            }
          }));
    }catch (Exception e){
      // Catches only exceptions thrown while queuing. Exceptions inside the worker Runnable are
      // not caught here.
      Log.e(TAG,e.getMessage());
      e.printStackTrace();
    }

  }


  public UpdateMemoryPlaylistListener getUpdateMemoryPlaylistListener() {
    return mUpdateMemoryPlaylistListener;
  }

  public void setUpdateMemoryPlaylistListener(
                                              UpdateMemoryPlaylistListener updateMemoryPlaylistListener) {
    this.mUpdateMemoryPlaylistListener = updateMemoryPlaylistListener;
  }

  public InitPlaylistListener getInitPlaylistListener() {
    return mInitPlaylistListener;
  }

  public void setInitPlaylistListener(InitPlaylistListener initPlaylistListener) {
    this.mInitPlaylistListener = initPlaylistListener;
  }





  /**
   * Passes the mode straight to the playlist owner. The caller then broadcasts the change.
   */
  private void switchPlayMode(int playMode){
    mUpdateMemoryPlaylistListener.updatePlayMode(playMode);
  }


  // Indicates the reason why we paused, so that we know whether to abandon audio focus or not
  enum PauseReason {
    UserRequest,  // paused by user request
    FocusLoss     // paused because of audio focus loss
  };

  PauseReason mPauseReason = PauseReason.UserRequest;

  // do we have to stream music over wifi or mobile data?
  boolean mIsStreaming = false;



  /**
   * Handle a request to PLAY/PAUSE depending on if playing is running.
   */
  void processTogglePlaybackRequest() {
    // Paused or Stopped means play, and any other state means pause. Each side goes to the local
    // player or to DMCControl, depending on whether the local device is selected.
    if(OnlinePlayer.getInstance().isPaused() || OnlinePlayer.getInstance().isStopped() ) {
      if (AppContext.isLocalDevice()){
        processPlayRequest(false);
      }else {
        DMCControl.getInstance().play();
      }
    }
    else {
      if (AppContext.getMyContext().isLocalDevice()){
        processPauseRequest();
      }else {
        DMCControl.getInstance().pause();
      }
    }
  }

  /**
   * Handle a PLAY command.
   */
  private void processPlayRequest(boolean isPlayByTvBox) {

    // When the player is Stopped or Playing, the current song is reloaded through initPlaying.
    // When it is Paused, the prepared player just resumes.
    Log.e(TAG, "processPlayRequest: " );

    // 处理列表最后一首的下一首播放逻辑
    PlayListManager.getInstance().processTheNextSongOfTheFinalSong();
    // Audio focus is requested before any sound starts.
    OnlinePlayer.getInstance().tryToGetAudioFocus();
    // With no current song, nothing happens, not even the remote-control state update.
    AbstractMusic playingMusic = OnlinePlayer.getInstance().getPlayingMusic();
    if (playingMusic != null) {
      OnlinePlayer.getInstance().setUpAsForeground(playingMusic/*album*/);
      // Replaces the notification with id 1 by the player's notification for this song.
      startForeground(1, OnlinePlayer.getInstance().getNotification()
              );
      if (OnlinePlayer.getInstance().isStopped() || OnlinePlayer.getInstance().isPlaying() ) {
        // With isPlayByTvBox true, initPlaying is skipped and switchSong is broadcast at once.
        // Otherwise the broadcast goes out only if initPlaying succeeded.
        if(isPlayByTvBox||initPlaying()){
          Log.e(TAG, "processPlayRequest: initPlaying() == true" );
          BroadcastHelper.sendOrderedBroadcast("com.lannero.music.core.MusicService.switchSong");
        }


      }
      else if (OnlinePlayer.getInstance().isPaused()) {
        // Resumes the paused player without resetting its data source.
        OnlinePlayer.getInstance().configAndStartMediaPlayer();
      }
      if (mRemoteControlClientCompat != null)
        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

    }

  }



  /**
   * For downloaded songs only, reads the audio header with jaudiotagger into samplerate and
   * bitrate. For example, an encoding type containing "24" yields "24bit", one containing "16"
   * yields "16bit", and any other is copied as is.
   */
  private void initBitrate(final long id, final String path){


    // A song without a download task is treated as streamed, whatever the "isPDM" preference says.
    if (DBManager.getInstance().getDownloadTaskByMusicId(id) == null) {
      Log.e(TAG, "refreshIsDownloaded: downloadTask == null");
      isPlayingDownloadedMusic = false;
    } else {
      isPlayingDownloadedMusic = DataManager.getInstance().getBoolean("isPDM", false);
    }




    if (isPlayingDownloadedMusic) {
      AudioFile audioFile;
      try {
        // Sets the tag library's Android option before reading the file.
        TagOptionSingleton.getInstance().setAndroid(true);
        audioFile = AudioFileIO.read(new File(path));
        samplerate = audioFile.getAudioHeader().getSampleRateAsNumber();
        String encodingtype;
        encodingtype = audioFile.getAudioHeader().getEncodingType();
        // A null encoding type leaves bitrate at its previous value. Read failures are only
        // printed, so a bad file never stops playback.
        if(encodingtype!=null){
          if(encodingtype.lastIndexOf("24")!=-1)
            bitrate = "24bit";
          else if(encodingtype.lastIndexOf("16")!=-1)
            bitrate = "16bit";
          else
            bitrate = encodingtype;
        }
      } catch (Exception e) {
        e.printStackTrace();

      }
    }
  }


  /**
   * Handle a PAUSE command
   */
  void processPauseRequest() {
    // Only a Playing player is paused. The MediaPlayer is kept, while the Wi-Fi lock is dropped.
    if (OnlinePlayer.getInstance().isPlaying()) {
      OnlinePlayer.getInstance().processPause();
      relaxResources(/*!andStop*/false);
      // stopForeground(false) keeps the notification visible, but the service may now be killed
      // under memory pressure.
      stopForeground/*cancleNotification*/(false);

    }
    if (mRemoteControlClientCompat != null){
      mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
    }
  }

  /**
   * Unlike processStopRequest, this keeps the MediaPlayer, keeps audio focus and leaves the
   * service running.
   */
  void processStopPlayingRequest() {
    if (OnlinePlayer.getInstance().isPlaying()){
      OnlinePlayer.getInstance().processStop();
      relaxResources(false);
    }
    if (mRemoteControlClientCompat != null)
      mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);

  }

  /**
   * Handle a SKIP command.
   */
  void processSkipRequest(int position) {
    // Moves the playlist cursor to the chosen index first, so getPlayingMusic below returns the
    // skipped-to song.
    mUpdateMemoryPlaylistListener.updataSkipSongPath(position);
    OnlinePlayer.getInstance().tryToGetAudioFocus();
    AbstractMusic playingMusic = PlayListManager.getInstance().getPlayingMusic();
    if (playingMusic != null){
      CommonUIHelper.notifyUpdatePlayingMusicUI(String.valueOf(playingMusic.getId()));
    }

    if (initPlaying()){
      BroadcastHelper.sendOrderedBroadcast("com.lannero.music.core.MusicService.switchSong");
    }
  }

  /**
   * updateNextSongPath returns false when there is no next song to play. In that case the whole
   * service stops instead of loading a song.
   */
  void processNextRequest(boolean playNextByClick) {

    Log.e("DMCControl","MusicServer: processNextRequest--1");
    // Remote progress polling stops before the cursor moves, so stale progress from the old song
    // is not reported.
    DMCControl.getInstance().stopProgressUpdate();
    boolean playNext=mUpdateMemoryPlaylistListener.updateNextSongPath(playNextByClick);
    OnlinePlayer.getInstance().tryToGetAudioFocus();
    AbstractMusic playingMusic = PlayListManager.getInstance().getPlayingMusic();
    if (!playNext){
      processStopRequest();
    } else {
      if (playingMusic != null){
        CommonUIHelper.notifyUpdatePlayingMusicUI(String.valueOf(playingMusic.getId()));
        playingMusic.getName();
        OnlinePlayer.getInstance().setUpAsForeground(playingMusic);
        startForeground(1, OnlinePlayer.getInstance().getNotification());
        Log.e("DMCControl","MusicServer: processNextRequest--2");

      }
      if (initPlaying()){
        Log.e(TAG, "processSkipRequest: broadcast send");
        BroadcastHelper.sendOrderedBroadcast("com.lannero.music.core.MusicService.switchSong");
        Log.e(TAG, "processSkipRequest: broadcast sent");
      }
    }


  }

  /**
   * Same steps as a skip, except that OnlinePlayer moves the cursor to the next album.
   */
  private void processNextAlbumRequest(){
    OnlinePlayer.getInstance().changeToNextAlbum();
    OnlinePlayer.getInstance().tryToGetAudioFocus();
    AbstractMusic playingMusic = PlayListManager.getInstance().getPlayingMusic();
    if (playingMusic != null) CommonUIHelper.notifyUpdatePlayingMusicUI(String.valueOf(playingMusic.getId()));

    if (initPlaying()){
      BroadcastHelper.sendOrderedBroadcast("com.lannero.music.core.MusicService.switchSong");
    }
  }

  /**
   * Moves the cursor back one song, refreshes the UI and notification, then reloads the player.
   */
  void processLastRequest() {
    mUpdateMemoryPlaylistListener.updateLastSongPath();
    OnlinePlayer.getInstance().tryToGetAudioFocus();

    AbstractMusic playingMusic = PlayListManager.getInstance().getPlayingMusic();
    if (playingMusic != null){
      CommonUIHelper.notifyUpdatePlayingMusicUI(String.valueOf(playingMusic.getId()));



      playingMusic.getName();
      OnlinePlayer.getInstance().setUpAsForeground(playingMusic);
      startForeground(1, OnlinePlayer.getInstance().getNotification());

    }

    if (initPlaying()){
      BroadcastHelper.sendOrderedBroadcast("com.lannero.music.core.MusicService.switchSong");

    }
  }


  /**
   * Handle a STOP command: stop playback and stop service.
   */
  void processStopRequest() {
    // Full shutdown: mark Stopped, release the MediaPlayer and Wi-Fi lock, give up audio focus,
    // show stopped on the lock screen, and stop the service. The sleep timer's onFinish and the
    // no-next-song case both end here.
    Log.e(TAG, "processStopRequest: " );
    OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
    Log.e(TAG, "processStopRequest: before relaxResources(true)" );
    relaxResources(/*!andStop*/true);
    OnlinePlayer.getInstance().giveUpAudioFocus();
    if (mRemoteControlClientCompat != null)
      mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);

    // service is no longer necessary. Will be started again if needed.
    stopSelf();
  }

  /**
   * Releases resources used by the service for playback. This includes the wifi lock
   * and possibly the MediaPlayer.
   *
   * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
   */
  void relaxResources(boolean releaseMediaPlayer) {

    // With releaseMediaPlayer false, the player object is kept for reuse, as when pausing or
    // switching songs. With true, it is released too, as when stopping or destroying the service.
    Log.e(TAG, "relaxResources: releaseMediaPlayer?:" + releaseMediaPlayer );

    // stop and release the Media Player, if it's available
    OnlinePlayer.getInstance().relaxResources(releaseMediaPlayer);
    // The isHeld guard avoids an under-lock exception from the reference-counted WifiLock.
    if ( mWifiLock.isHeld() ) mWifiLock.release();

  }

  /**
   * Legacy start callback. The commands themselves are handled in onStartCommand.
   */
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    Log.i("xvcb","onStart service");
  }

  /**
   * Processes add requests
   */
  void processAddRequest(final Intent intent) {
    // user wants to play a song directly by URL or path. The URL or path comes in the "data"
    // part of the Intent.
    if (OnlinePlayer.getInstance().isPlaying() || OnlinePlayer.getInstance().isPaused() || OnlinePlayer.getInstance().isStopped() ) {
      // The Intent data is only logged. The song that loads is the one PlayListManager currently
      // points to. Players in a state other than Playing, Paused or Stopped ignore the request.
      String filePath = intent.getData().toString();
      if (filePath != null) {
        Log.d(TAG, "Playing from URL/path: " + filePath);
      }
      OnlinePlayer.getInstance().tryToGetAudioFocus();
      if (initPlaying()){
        BroadcastHelper.sendOrderedBroadcast("com.lannero.music.core.MusicService.switchSong");
      }
    }
  }


  /**
   * Loads the current playlist song into the player or the remote renderer. Returns true only when
   * a data source or remote URL was set without an exception. Callers broadcast switchSong only on
   * true.
   */
  boolean initPlaying() {

    final AbstractMusic playingMusic= PlayListManager.getInstance().getPlayingMusic();
    if (playingMusic == null) {
      return false;
    }

    // The mobile data check applies only to songs without a download task. When the network type
    // is 4 and the "allow mobile play" setting is off, NetworkWarningActivity is shown and nothing
    // loads.
    if(DBManager.getInstance().getDownloadTaskByMusicId(playingMusic.getId()) == null){
      int netWorkType = HttpHelper.getNetWorkType(this);
      if (netWorkType == 4 && !SettingFragment.isAllowMobilePlay(this)) {
        Intent in = new Intent(getBaseContext(), NetworkWarningActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(in);
        return false;
      }
    }



    // Marks the player Preparing before the old player state is released and the new source is
    // set.
    OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Preparing);
    relaxResources(/**releaseMediaPlayer*/false); // release everything except MediaPlayer
    try {

      final PlayingEntity playingEntity= PlayListManager.getInstance().getPlayingPath();
      final String lyricPath = PlayListManager.getInstance().getPlayingLyric();
      if (!StringUtil1.isBlank(lyricPath)) {
        try {
          // A previous lyric download that is still running is interrupted, so its lyrics are not
          // written for a song that is no longer playing.
          if (downloadFuture != null && !downloadFuture.isDone()) {
            downloadFuture.cancel(true);
          }
          // The download runs on downloadThread, so a slow lyric server does not hold up preparing
          // the audio.
          downloadFuture = downloadThread.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                  downLryFile(lyricPath);

                  return true;
                }
              });
        } catch (Exception e) {
          e.printStackTrace();
          Log.e(TAG, "downLryFile Error");
        }
      }

      // Local playback path: ensure a MediaPlayer exists, set it to the music stream, validate the
      // URL, set the source and start asynchronous preparation.
      if (isPlayingOnPhone()) {
        OnlinePlayer.getInstance().createMediaPlayerIfNeeded();


        OnlinePlayer.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        // DataSource为null，关于源切换暂设置为需要调用processStopRequest
        if (playingEntity == null || playingEntity.getYunOssInfo().geturl() == null) {
          // A missing entity or URL stops the service first. A urlNullReason of 1 then returns
          // with no broadcast, 2 adds the reason extra to the networkInvalid broadcast, and any
          // other value sends it without the extra.
          processStopRequest();
          Intent intent = new Intent("com.lannero.music.core.MusicService.networkInvalid");
          if (Status.urlNullReason == 2) {
            intent.putExtra("urlNullReason", 2);
          } else if (Status.urlNullReason == 1) {
            return false;
          }
          BroadcastHelper.sendBroadcast(intent);
          return false;
        }


        Log.e(TAG, "initPlaying: "+playingEntity.getYunOssInfo().geturl());
        // Runs before preparation, so samplerate and bitrate describe the new song before it
        // starts.
        initBitrate(playingMusic.getId(), playingEntity.getYunOssInfo().geturl());
        // prepareAsync must follow setDataSource. The player's prepared callback then starts the
        // audio.
        setDataSource(playingEntity);
        OnlinePlayer.getInstance().prepareAsync();
        //把在线歌曲播放加入最近播放歌曲列表。
        OnlinePlayer.getInstance().insertIntoRecentPlay(playingMusic);

      }else{
        // These branches only log which URL field is present.
        if(playingEntity.getYunOssInfo()!=null){
          if(playingEntity.getYunOssInfo().geturl()!=null){
            Log.e(TAG, "initPlaying: playingEntity url "+ playingEntity.getYunOssInfo().geturl());
          }else if(playingEntity.getYunOssInfo().getPlay()!=null){
            Log.e(TAG, "initPlaying: playingEntity playurl " + playingEntity.getYunOssInfo().getPlay());
          }
        }

        dmcControl = DMCControl.getInstance();
        // Renderers that are not Dfim devices get a direct URL with artist and title. The
        // "isHighQuality" preference chooses the play field over the url field.
        if (!AppContext.dmrDeviceItem.isDfimDevide()) {
          boolean isHighQuality = DataManager.getInstance().getBoolean("isHighQuality", false);
          if (isHighQuality){
            dmcControl.setAvURL(isHighQuality,playingEntity.getYunOssInfo().getPlay(), playingMusic.getActor(), playingMusic.getName());
          }else {
            dmcControl.setAvURL(isHighQuality,playingEntity.getYunOssInfo().geturl(), playingMusic.getActor(), playingMusic.getName());
          }
        } else {
          // Dfim renderers get identifiers instead of a URL. musicid is refreshed from the current
          // song, while typeid, type and detailaurl keep whatever values they already have.
          musicid = String.valueOf(playingMusic.getId());
          Log.e(TAG, "initPlaying: typeid:"+ typeid+" musicid:"+musicid+" type:"+type+" detailaurl:"+detailaurl );
          dmcControl.setAvURL(typeid,musicid,type,detailaurl);
        }
      }

      // The notification and lock-screen metadata are refreshed for both local and remote
      // playback.
      initNotification(playingMusic, PlayListManager.getInstance().getPlayingMusicList());


      // The Wi-Fi lock is held only for local playback from an http(s) URL. Remote or local-file
      // playback releases it if held.
      mIsStreaming = isPlayingOnPhone() && playingEntity.getYunOssInfo().geturl().startsWith("http");
      if (mIsStreaming) {
        mWifiLock.acquire();
      }
      else if ( mWifiLock.isHeld() ) mWifiLock.release();
    }
    catch (IOException ex) {
      // Each failure resets the state to Stopped and returns false, so callers send no switchSong
      // broadcast.
      Log.e(TAG, "IOException" + " : " +ex.getMessage());

      OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);

      ex.printStackTrace();
      return false;
    }
    catch (IllegalStateException ex) {
      Log.e(TAG, "IllegalStateException" + " : " +ex.getMessage());
      OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
      ex.printStackTrace();
      return false;
    }
    catch (NullPointerException ex){
      // A null field anywhere in the chain, for example getYunOssInfo() on the remote path, lands
      // here, and the UI is told the network is invalid.
      Log.e(TAG, "NullPointerException" + " : " +ex.getMessage());
      OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
      //启用广播出现网络异常
      BroadcastHelper.sendBroadcast("com.lannero.music.core.MusicService.networkInvalid");
      ex.printStackTrace();
      return false;
    }
    Log.e(TAG, "initPlaying: before return true" );
    return true;
  }

  /**
   * The local device selection in AppContext decides between the phone's player and the renderer.
   */
  private boolean isPlayingOnPhone() {
    return AppContext.isLocalDevice();
  }

  /**
   * With no authorization value, the plain url field is used. With one, the play field is used
   * instead.
   */
  private void setDataSource(PlayingEntity playingEntity) throws IOException {


    // Look for Authorization
    if (playingEntity.getYunOssInfo().getAuthorization() ==null){
      Log.e(TAG, "setDataSource: "+playingEntity.getYunOssInfo().geturl());
      OnlinePlayer.getInstance().setDataSource(playingEntity.getYunOssInfo().geturl());
    }
    else{
      Log.e(TAG, "setDataSource: playingEntity.yunOssInfo.play"+ playingEntity.getYunOssInfo().getPlay());
      OnlinePlayer.getInstance().setDataSource(playingEntity.getYunOssInfo().getPlay());

    }
  }

  /**
   * Posts the foreground notification for this song and then fills the lock-screen metadata. The
   * Item's last field is passed as 0.
   */
  private void initNotification(AbstractMusic playingMusic, List<AbstractMusic> musics){
    MusicRetriever.Item playingItem = new MusicRetriever.Item(playingMusic.getId(),
                                                              playingMusic.getArtist(),
                                                              playingMusic.getName(),
                                                              playingMusic.getAlbumName(),
                                                              0L);
    OnlinePlayer.getInstance().setSongTitle(playingMusic.getName());
    playingMusic.getName();
    OnlinePlayer.getInstance().setUpAsForeground(playingMusic/*album*/);
    startForeground(1, OnlinePlayer.getInstance().getNotification());
    // indexOf gives the song's position in the playing list, used as the track number. For
    // example, the third song gives 2, and a song not in the list gives -1.
    initRemoteControlContent(playingMusic, playingItem, musics.indexOf(playingMusic));
  }

  /**
   * Requests a 520x520 album image by adding "@!520" to the image URL. Metadata is applied when
   * the load finishes, with or without artwork.
   */
  private void initRemoteControlContent(final AbstractMusic playingMusic, final MusicRetriever.Item playingItem, final int musicListIndex){
    // 得到一个适合锁屏的图片 Bitmap
    PicassoHelper.loadBitmap(playingMusic.getAlbumImage() + "@!520", 520, 520, new PicassoHelper.BitmapCallBack() {
          @Override
          public void onBitmapLoaded(Bitmap bitmap) {
            initRemoteControlContentApply(bitmap, playingItem, musicListIndex);
          }

          @Override
          public void onBitmapFailed() {
            initRemoteControlContentApply(null, playingItem, musicListIndex);
          }
        });

  }

  /**
   * editMetadata(true) clears earlier values, so artwork from the previous song does not stay when
   * this song's image failed to load.
   */
  private void initRemoteControlContentApply(Bitmap bitmap, final MusicRetriever.Item playingItem, final int musicListIndex){
    if (bitmap == null){
      mRemoteControlClientCompat.editMetadata(true)
      .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, playingItem.getArtist())
      .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, playingItem.getAlbum())
      .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, playingItem.getTitle())
      .putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, musicListIndex)
      .apply();
    } else {
      mRemoteControlClientCompat.editMetadata(true)
      .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, playingItem.getArtist())
      .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, playingItem.getAlbum())
      .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, playingItem.getTitle())
      .putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, musicListIndex)
      .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
      .apply();
    }

  }

  /**
   * Mirrors processStopRequest and also stops lyric downloads and the sleep timer, and unregisters
   * the media button receiver and remote control client registered in initRemoteControl.
   */
  @Override
  public void onDestroy() {
    DMCControl.getInstance().stopProgressUpdate();
    Log.i("xvcb","onDestroy service");
    Log.e(TAG, "onDestroy: " );
    // Service is being killed, so make sure we release our resources
    OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
    relaxResources(/*!andStop*/true);
    OnlinePlayer.getInstance().giveUpAudioFocus();
    // shutdownNow interrupts a lyric download that is in progress.
    downloadThread.shutdownNow();
    if (mCountDownTimer != null) mCountDownTimer.cancel();
    // Quitting the Looper ends the countdown worker, which otherwise stays blocked in Looper.loop.
    if (mCountDownLooper != null) mCountDownLooper.quit();
    mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
    if (mRemoteControlClientCompat != null)
      mAudioManager.unregisterRemoteControlClient((RemoteControlClient) mRemoteControlClientCompat.getActualRemoteControlClientObject());
  }

  /**
   * Downloads a lyric file into the lyric cache. The file name comes from DFMd5FileNameGenerator
   * applied to the URL, so the same URL always maps to the same file and a new download overwrites
   * it.
   */
  public void downLryFile(String urlStr){

    try {
      File lrcfile = StorageUtils.getLyricCacheFile(new DFMd5FileNameGenerator().generate(urlStr));
      // The URL also serves as the request tag.
      Response response = OkHttpClientManager.getInstance().getDFOkHttpGetResponseWithTag(urlStr, urlStr);
      // The response is closed in finally on every path, including unsuccessful status codes.
      try {
        // Only a successful response is written, followed by the lyricDownloaded broadcast. A
        // failed status returns silently without touching the file.
        if (response.isSuccessful()){
          BufferedSource source = response.body().source();
          BufferedSink sink = Okio.buffer(Okio.sink(lrcfile));
          try {
            sink.writeAll(source);
            sink.flush();
          } finally {
            sink.close();
          }
          BroadcastHelper.sendBroadcast("com.lannero.music.core.MusicService.lyricDownloaded");
          return;
        }
      } finally {
        response.close();
      }


    } catch (IOException e) {
      // I/O errors are only logged, and no lyricDownloaded broadcast is sent.
      e.printStackTrace();
      Log.e("xxa", "downLryFile-->err");
    }
  }

}
