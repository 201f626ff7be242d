/*
 * Drives one remote DLNA renderer through the Cling control point and keeps the local player in
 * step with it. Each remote action looks up the AVTransport, RenderingControl or ConnectionManager
 * service on the current device item, builds a callback and hands it to the shared control point.
 * Callbacks that are given mHandle report back as messages, which MyHandler processes on the main
 * looper. GENA subscriptions for both services post their events to the same handler, where
 * AVTransport events switch the playlist track, pause, resume or stop the local player, or drop
 * the DLNA link. Position polling is timed on a single-thread scheduler, and each tick is posted
 * back to the main thread.
 */
package com.lannero.music.dlna.dmc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lannero.music.app.AppContext;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.constants.DMCControlMessage;
import com.lannero.music.dlna.dmc.callback.CurrentConnectionInfoCallback;
import com.lannero.music.dlna.dmc.callback.GetDeviceCapabilitiesCallback;
import com.lannero.music.dlna.dmc.callback.GetMediaInfoCallback;
import com.lannero.music.dlna.dmc.callback.GetMuteCallback;
import com.lannero.music.dlna.dmc.callback.GetPositionInfoCallback;
import com.lannero.music.dlna.dmc.callback.GetProtocolInfoCallback;
import com.lannero.music.dlna.dmc.callback.GetTransportInfoCallback;
import com.lannero.music.dlna.dmc.callback.GetVolumeCallback;
import com.lannero.music.dlna.dmc.callback.PauseCallback;
import com.lannero.music.dlna.dmc.callback.PlayerCallback;
import com.lannero.music.dlna.dmc.callback.SeekCallback;
import com.lannero.music.dlna.dmc.callback.SetAVTransportURIActionCallback;
import com.lannero.music.dlna.dmc.callback.SetMuteCalllback;
import com.lannero.music.dlna.dmc.callback.SetVolumeCallback;
import com.lannero.music.dlna.dmc.callback.StopCallback;
import com.lannero.music.dlna.dmp.DeviceItem;
import com.lannero.music.dlna.entity.AVTransportInfo;
import com.lannero.music.dlna.entity.RenderingControlInfo;
import com.lannero.music.dlna.event.AVTransportEvent;
import com.lannero.music.dlna.event.RenderingControlEvent;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.playassistant.PlayListManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.model.item.AudioItem;
import org.seamless.util.MimeType;

public class DMCControl {

	/**
	 * Direction flags for setVolume and the SETVOLUME message. CUT_VOC lowers the passed level by
	 * one, and any other value raises it by one.
	 */
	public static final int ADD_VOC = 1;
	public static final int CUT_VOC = 0;
	private static final String TAG = DMCControl.class.getSimpleName();
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 3;
	public static boolean isExit = false;
	
	/**
	 * Created lazily by getInstance. Nothing in this class clears it, so the one instance and its
	 * executor last for the rest of the process.
	 */
	private static DMCControl mDmcControl = null;

	private Context context;
	private long currentVolume;
	/**
	 * Renderer that every remote call targets. It is read from AppContext.dmrDeviceItem once, when
	 * the singleton is built, so later changes there reach this instance only through
	 * setExecuteDeviceItem.
	 */
	private DeviceItem executeDeviceItem;
	/**
	 * Main-thread task run on each polling tick. It only asks the renderer for its position.
	 */
	private final Runnable mUpdateProgressTask;

	/**
	 * Guard for rePlayControl. While it is true a delayed resend is pending, and further calls
	 * return at once.
	 */
	public boolean isGetNoMediaPlay;
	/**
	 * Last mute state delivered through the handler's GETMUTE, SETMUTE or SETMUTESUC messages.
	 */
	public boolean isMute;
	private boolean threadGetState;
	/**
	 * Handle of the current fixed-rate polling task. It is replaced on each schedule and cancelled
	 * by stopProgressUpdate.
	 */
	private ScheduledFuture<?> mScheduleFuture;
	
	/**
	 * Live subscriptions are kept so that removeAVTransportEvent and removeRenderingEvent can end
	 * them.
	 */
	private AVTransportEvent transportEvent;
	private RenderingControlEvent serviceRCEvent;
	/**
	 * Bound to the main looper, so every message from callbacks, subscriptions or the poller is
	 * handled on the UI thread, where the toasts and player calls are made.
	 */
	private MyHandler mHandle;
	/**
	 * Play target stored by setCurrentPlayPath and sent by the no-argument setAvURL, including the
	 * delayed resend in rePlayControl.
	 */
	private String uriString;
	private String metaData;
	/**
	 * Position and duration from the last GAIN_POSITION message. Both stay 0 until the first such
	 * message arrives.
	 */
	private int currentMS;
	private int durationMS;
	
	/**
	 * Polling starts 100 ms after it is scheduled and then repeats every 1500 ms.
	 */
	private static final long PROGRESS_UPDATE_INTERNAL = 1500L;
	private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100L;


	/**
	 * Single worker thread that only times the polling. The request itself is posted back to
	 * mHandle.
	 */
	private final ScheduledExecutorService mExecutorService;

	/**
	 * Runs once, under getInstance's lock, and reads AppContext's context and current renderer at
	 * that moment.
	 */
	private DMCControl() {
		context = AppContext.getMyContext();
		currentVolume = 0;
		executeDeviceItem = AppContext.dmrDeviceItem;
		isGetNoMediaPlay = false;
		isMute = false;
		threadGetState = false;
		mExecutorService = Executors.newSingleThreadScheduledExecutor();
		mHandle = new MyHandler(Looper.getMainLooper());
		mUpdateProgressTask = new Runnable() {

			public void run() {
				updateProgress();
			}
		};
	}

	/**
	 * Subscribes to rendering events first, then to transport events. Neither subscribe method
	 * checks AppContext.upnpService for null, so the UPnP service must already be bound.
	 */
	public void initEventReceiver(){
		addRenderingEvent();
		addAVTransportEvent();
	}

	/**
	 * The subscription callbacks only log, except received. That one forwards the parsed info to
	 * mHandle as message 100, so it is processed on the main looper and not on the thread that
	 * delivered the event.
	 */
	public void addRenderingEvent() {
		Service renderingControlService = this.executeDeviceItem.getDevice().findService(new UDAServiceType(
				"RenderingControl"));
		serviceRCEvent = new RenderingControlEvent(renderingControlService) {
			@Override
			protected void failed(GENASubscription subscription, UpnpResponse response, Exception exception, String msg) {
				Log.e(TAG, "Rendering failed:" + msg);
			}

			@Override
			protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
				Log.e(TAG, "Rendering eventsMissed:" + numberOfMissedEvents);
			}

			@Override
			protected void established(GENASubscription subscription) {
				Log.e(TAG, "Rendering established:" + subscription.toString());
			}

			@Override
			protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
				Log.e(TAG, "Rendering ended");
			}

			@Override
			public void received(RenderingControlInfo xmlInfo) {
				Log.e(TAG, "Rendering received:" + xmlInfo.toString());
				// Message.obtain with a handler returns a pooled message already targeted at
				// mHandle, so sendToTarget needs no handler argument.
				Message m = Message.obtain(mHandle);
				m.what = 100;
				m.obj = xmlInfo;
				m.sendToTarget();
			}

		};
		AppContext.upnpService.getControlPoint().execute(serviceRCEvent);
	}

	/**
	 * Same pattern as addRenderingEvent, for AVTransport. Message 101 carries the AVTransportInfo
	 * to the handler branch that syncs the local player with the renderer.
	 */
	public void addAVTransportEvent(){
		Service avTransportControlService = this.executeDeviceItem.getDevice().findService(new UDAServiceType(
				"AVTransport"));
		transportEvent = new AVTransportEvent(avTransportControlService){
			@Override
			protected void failed(GENASubscription subscription, UpnpResponse response, Exception exception, String msg) {
				Log.e(TAG, "AVTransport failed:" + msg);
			}

			@Override
			protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
				Log.e(TAG, "AVTransport eventsMissed:" + numberOfMissedEvents);
			}

			@Override
			protected void established(GENASubscription subscription) {
				Log.e(TAG, "AVTransport established:" + subscription.toString());
			}

			@Override
			protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
				Log.e(TAG, "AVTransport ended");
			}

			@Override
			public void received(AVTransportInfo xmlInfo) {
				Log.e(TAG, "AVTransport received:" + xmlInfo.toString());
				Message m = Message.obtain(mHandle);
				m.what = 101;
				m.obj = xmlInfo;
				m.sendToTarget();
			}
		};
		AppContext.upnpService.getControlPoint().execute(transportEvent);
	}

	/**
	 * Does nothing if addRenderingEvent has never run.
	 */
	public void removeRenderingEvent(){
		if(serviceRCEvent != null){
			serviceRCEvent.end();
			Log.e(TAG, "Remove rendering event");
		}
	}

	public void removeAVTransportEvent(){
		if(transportEvent != null){
			transportEvent.end();
			Log.e(TAG, "Remove AVTransport event");
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and one executor.
	 */
	public static synchronized DMCControl getInstance() {
		if(mDmcControl == null)
			mDmcControl = new DMCControl();
		return mDmcControl;
	}

	private void setPlayErrorMessage() {
		new Intent();
	}

	/**
	 * Routes the stop through the handler and does not cancel directly. Message 13 with arg1 set
	 * to 1 makes the handler call stopProgressUpdate on the main thread.
	 */
	private void stopGetPosition() {
		Message msg = new Message();
		msg.what = 13;
		msg.arg1 = 1;
		this.mHandle.sendMessage(msg);
	}

	int currentPlayPosition;
	int totalPlayTime;
	String relTime;
	String trackTime;
	private String DIDL_LITE_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?><DIDL-Lite "
			+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
			+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
			+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

	private String DIDL_LITE_FOOTER = "</DIDL-Lite>";

	/**
	 * Main-looper handler that receives every result and event message for this controller. Most
	 * cases only log. The others chain further renderer calls, update the mute and position
	 * fields, or drive OnlinePlayer.
	 */
	class MyHandler extends Handler {

		public MyHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					Log.e(DMCControl.TAG, "CONNECTIONFAILED: 0");
					break;
				case DMCControlMessage.CONNECTIONSUCESSED:
					Log.e(DMCControl.TAG, "CONNECTIONSUCESSED: 1");
					// A successful connection is followed by a non-quiet transport-info query.
					DMCControl.this.getTransportInfo(false);
					break;
				case DMCControlMessage.SETURL:
					Log.e(DMCControl.TAG, "SETURL: 2");
					break;
				case DMCControlMessage.PLAY:
					Log.e(DMCControl.TAG, "PLAY: 3");
					// Sends Play, then posts message 13 after 500 ms with arg1 left at 0, which
					// starts position polling.
					DMCControl.this.play();
					DMCControl.this.mHandle.sendEmptyMessageDelayed(13, 500);
					break;
				case 4:
					Log.e(DMCControl.TAG, "PAUSE: 4");
					break;
				case 5:
					Log.e(DMCControl.TAG, "ADDVOLUME: 5");
					break;
				case DMCControlMessage.PLAYMEDIAFAILED:
					Log.e(DMCControl.TAG, "PLAYMEDIAFAILED: 22");
					setPlayErrorMessage();
					// A media failure ends polling through the same message-13 path.
					stopGetPosition();
					break;
				case DMCControlMessage.SETVOLUME:
					Log.e(DMCControl.TAG, "SETVOLUME: 7");
					// Bundle key isSetVolume selects the direction, and getVolume holds the
					// current level. For example, getVolume 10 with CUT_VOC requests 9, and with
					// ADD_VOC requests 11.
					if (msg.getData().getInt("isSetVolume") == CUT_VOC) {
						setVolume(msg.getData().getLong("getVolume"), CUT_VOC);
					} else {
						setVolume(msg.getData().getLong("getVolume"), ADD_VOC);
					}
					break;
				// Message 9 and any code without a case reach default and are ignored.
				case 9:
				default:
					break;
				case DMCControlMessage.GETMUTE:
					Log.e(DMCControl.TAG, "GETMUTE: 10");
					// The mute flag is taken from the message bundle; the renderer is not queried
					// again.
					isMute = msg.getData().getBoolean("mute");
					setMuteToActivity(isMute);
					break;
				case 11:
					Log.e(DMCControl.TAG, "SETMUTE: 11");
					// Here the bundle's mute is the current state, and the opposite is requested:
					// mute true sends setMute(false).
					isMute = msg.getData().getBoolean("mute");
					setMute(!isMute);
					break;
				case 8:
					Log.e(DMCControl.TAG, "GET_CURRENT_VOLUME: 8");
					break;
				case 13:
					Log.e(DMCControl.TAG, "GETPOTITION: 13");
					// arg1 of 1 stops polling. Any other value, including the 0 left by
					// sendEmptyMessageDelayed, restarts it.
					if (msg.arg1 == 1) {
						DMCControl.this.stopProgressUpdate();
					} else {
						DMCControl.this.scheduleProgressUpdate();
					}
					break;
				case DMCControlMessage.GETTRANSPORTINFO:
					Log.e(DMCControl.TAG, "GETTRANSPORTINFO: 14");
					break;
				case DMCControlMessage.SETMUTESUC:
					Log.e(DMCControl.TAG, "SETMUTESUC: 23");

					isMute = msg.getData().getBoolean("mute");
					setMuteToActivity(isMute);
					break;
				case DMCControlMessage.PLAYAUDIOFAILED:
					Log.e(DMCControl.TAG, "PLAYAUDIOFAILED: 15");
					break;
				case DMCControlMessage.PLAYIMAGEFAILED:
					Log.e(DMCControl.TAG, "PLAYIMAGEFAILED: 16");
					break;
				case DMCControlMessage.PLAYVIDEOFAILED:
					Log.e(DMCControl.TAG, "PLAYVIDEOFAILED: 17");
					break;
				case 18:
					Log.e(DMCControl.TAG, "REDUCEVOLUME: 18");
					break;
				case 19:
					Log.e(DMCControl.TAG, "REDUCEVOLUME: 19");
					break;
				case DMCControlMessage.STOP:
					Log.e(DMCControl.TAG, "STOP: 20");
					break;
				case 21:
					Log.e(DMCControl.TAG, "UPDATE_PLAY_TRACK: 21");
					break;
				case 12:
					Log.e(DMCControl.TAG, "GETMEDIA: 12");
					break;
				case DMCControlMessage.GAIN_POSITION:
					// arg1 and arg2 are stored as position and duration, which getCurrentMS and
					// getDurationMS return.
					DMCControl.this.currentMS = msg.arg1;
					DMCControl.this.durationMS = msg.arg2;
					Log.e(DMCControl.TAG, "GAIN_POSITION: currentMS:"+DMCControl.this.currentMS+" durationMS:"+DMCControl.this.durationMS);
					break;
				case DMCControlMessage.DISCONNECTED:
					Log.e(DMCControl.TAG, "DISCONNECTED: 25");
					ToastHelper.getInstance().showLongToast("DLNA连接已断开");
					// The local service is stopped only when a track is loaded.
					if (OnlinePlayer.getInstance().getPlayingMusic() != null) {
						OnlinePlayer.getInstance().stopService();
					}
					break;
				case 101:
					Log.e(DMCControl.TAG, "AV_TRANSPORT: 101");
					// A null payload ends the handling of this event.
					AVTransportInfo avTransportInfo = (AVTransportInfo) msg.obj;
					if( avTransportInfo == null)
						break;
					// A reported track URI takes precedence. When one is present, the transport
					// state in the same event is not examined.
					if( avTransportInfo.getCurrentTrackURI() != null ){
						Log.e(DMCControl.TAG, "handleMessage: " + avTransportInfo.getCurrentTrackURI());
						// URIs of the form hifi:musicid= followed by an id select a playlist
						// entry. The 13-character prefix is cut off, so hifi:musicid=42 yields the
						// id 42.
						if (avTransportInfo.getCurrentTrackURI().startsWith("hifi:musicid=")){
							String substring = avTransportInfo.getCurrentTrackURI().substring(13);
							Log.e(DMCControl.TAG, "handleMessage: id:"+substring );
							Long musicId;
							try {
								// A non-numeric id is logged and the event is dropped without
								// touching the playlist.
								musicId = Long.valueOf(substring);
							} catch (NumberFormatException e) {
								Log.e(DMCControl.TAG, "handleMessage: invalid id:" + substring);
								break;
							}
							// Moves the playlist to that id, then calls startPlayServiceByTvBox
							// when a track is loaded.
							PlayListManager.getInstance().setCurrentPosById(musicId);
							if (OnlinePlayer.getInstance().getPlayingMusic() != null) {
								OnlinePlayer.getInstance().startPlayServiceByTvBox();
							}
						} else if (!avTransportInfo.getCurrentTrackURI().startsWith("hifi")) {
							Log.e(DMCControl.TAG, "handleMessage: !hifi");

							// A URI outside the hifi scheme counts as a lost connection only when
							// upnpService is set, the renderer reports isDfimDevide and it is not
							// the local device.
							if(AppContext.upnpService != null && AppContext.dmrDeviceItem.isDfimDevide() && !AppContext.isLocalDevice()){
								if (OnlinePlayer.getInstance().getPlayingMusic() != null) {
									OnlinePlayer.getInstance().stopService();
								}
								ToastHelper.getInstance().showLongToast("DLNA连接已断开");
								// The globals are cleared before the broadcast goes out. This
								// instance's executeDeviceItem is left as it was.
								AppContext.upnpService = null;
								AppContext.dmrDeviceItem = null;
								BroadcastHelper.sendBroadcast("com.lannero.music.action.DLNA_STATE_CHANGED");
								// Unbinds once: the connection field is nulled afterwards, so a
								// later event skips this step.
								if(AppContext.upnpServiceConnection != null){
									context.getApplicationContext().unbindService(AppContext.upnpServiceConnection);
									AppContext.upnpServiceConnection = null;
								}
							}
						}
					} else if (avTransportInfo.getTransportState() != null
							&& avTransportInfo.getTransportState().equals(TransportState.PAUSED_PLAYBACK.toString())) {
						// The renderer is paused while the local player plays, so the toggle
						// pauses the local player. The PLAYING branch below does the reverse, so
						// each toggle fires only when the two states differ.
						if(OnlinePlayer.getPlayState() == OnlinePlayer.State.Playing && OnlinePlayer.getInstance().getPlayingMusic() != null){
							OnlinePlayer.getInstance().togglePlayService();
						}
					} else if (avTransportInfo.getTransportState() != null
							&& avTransportInfo.getTransportState().equals(TransportState.PLAYING.toString())) {
						if(OnlinePlayer.getPlayState() == OnlinePlayer.State.Paused && OnlinePlayer.getInstance().getPlayingMusic() != null){
							OnlinePlayer.getInstance().togglePlayService();
						}
					} else if (avTransportInfo.getTransportState() != null
							&& avTransportInfo.getTransportState().equals(TransportState.STOPPED.toString())){
						// A stopped renderer stops the local service whenever a track is loaded,
						// whatever the local state.
						if (OnlinePlayer.getInstance().getPlayingMusic() != null) {
							OnlinePlayer.getInstance().stopService();
						}
					}
					break;
			}
		}
	};

	/**
	 * Returns 0 until a GAIN_POSITION message has arrived.
	 */
	public int getCurrentMS() {
		return currentMS;
	}

	public int getDurationMS() {
		return durationMS;
	}

	/**
	 * Pattern shared by the remote actions below. The method looks up a service on
	 * executeDeviceItem's device, requires AppContext.upnpService, builds a callback and hands it
	 * to the control point. Results come later through the callback, never as a return value. A
	 * missing service or UPnP service makes the call do nothing. Any exception, such as a null
	 * device item, is printed and swallowed. This method also gives the callback the control point
	 * and connectID.
	 */
	public void getCurrentConnectionInfo(int connectID) {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service connectionService = dmrDevice.findService(new UDAServiceType("ConnectionManager"));
			if (connectionService != null) {
				if (AppContext.upnpService != null) {
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					CurrentConnectionInfoCallback mCallback = new CurrentConnectionInfoCallback(
							connectionService, controlPoint, connectID);
					controlPoint.execute(mCallback);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No handler is passed to this callback, so its result stays inside the callback.
	 */
	public void getDeviceCapability() {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service tranService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (tranService != null) {
				if (AppContext.upnpService != null) {
					GetDeviceCapabilitiesCallback mCallback = new GetDeviceCapabilitiesCallback(tranService);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mCallback);
					return;
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Asks AVTransport for media info. No handler is passed to this callback either.
	 */
	public void getMediaInfo() {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service tranService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (tranService != null) {
				if (AppContext.upnpService != null) {

					GetMediaInfoCallback mCallback = new GetMediaInfoCallback(tranService);

					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mCallback);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Queries mute over RenderingControl. The callback gets mHandle, the route by which a result
	 * can reach the GETMUTE case.
	 */
	public void getMute() {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service renderingControlService = dmrDevice.findService(new UDAServiceType("RenderingControl"));
			if (renderingControlService != null) {
				if (AppContext.upnpService != null) {

					GetMuteCallback mCallback = new GetMuteCallback(renderingControlService, this.mHandle);

					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mCallback);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Position query run on each polling tick and by startThreadGetMessage. The callback receives
	 * mHandle and the context.
	 */
	public void getPositionInfo() {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (avTransportService != null) {
				if (AppContext.upnpService != null) {
					GetPositionInfoCallback mGetPositionInfoCallback = new GetPositionInfoCallback(
							avTransportService, this.mHandle, this.context);

					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mGetPositionInfoCallback);

					return;
				}
			}

			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * mimeType goes to the callback together with the control point and mHandle. This method only
	 * issues the request.
	 */
	public void getProtocolInfos(String mimeType) {

		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service conncetionService = dmrDevice.findService(new UDAServiceType("ConnectionManager"));
			if (conncetionService != null) {
				if (AppContext.upnpService != null) {
					GetProtocolInfoCallback mCallback = new GetProtocolInfoCallback(conncetionService,
							AppContext.upnpService.getControlPoint(), mimeType, this.mHandle);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mCallback);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * boolQuiet is passed to the callback unchanged. The handler's CONNECTIONSUCESSED case calls
	 * this with false.
	 */
	public void getTransportInfo(boolean boolQuiet) {

		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service transportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (transportService != null) {
				if (AppContext.upnpService != null) {
					GetTransportInfoCallback mCallback = new GetTransportInfoCallback(transportService, this.mHandle,
							boolQuiet);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mCallback);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * volumeStep is passed through to GetVolumeCallback and is not read here.
	 */
	public void getVolume(int volumeStep) {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service renderingControlService = dmrDevice.findService(new UDAServiceType("RenderingControl"));
			if (renderingControlService != null) {
				if (AppContext.upnpService != null) {
					Log.e("get volume", "get volume");
					// The callback gets mHandle together with volumeStep, so any reply comes back
					// through the handler.
					GetVolumeCallback mGetVolumeCallback = new GetVolumeCallback(this.mHandle, volumeStep,
							renderingControlService);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mGetVolumeCallback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sends Pause over AVTransport. No handler is given, so no message comes back here.
	 */
	public void pause() {

		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (avTransportService != null) {
				if (AppContext.upnpService != null) {
					Log.e("pause", "pause");
					PauseCallback mPauseCallback = new PauseCallback(avTransportService);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mPauseCallback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Sends Play. This runs either directly or from the handler's PLAY case, which also starts
	 * polling.
	 */
	public void play() {

		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (avTransportService != null) {
				if (AppContext.upnpService != null) {

					Log.e("start play", "start play");

					PlayerCallback mPlayerCallback = new PlayerCallback(avTransportService, this.mHandle);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mPlayerCallback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Resends the stored URI after a 2-second wait on a new thread, so the caller is not blocked.
	 */
	public void rePlayControl() {
		if (this.isGetNoMediaPlay) {
			return;
		}
		// Set before the thread starts, so a second call that arrives during the sleep returns
		// early.
		this.isGetNoMediaPlay = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					setAvURL();
					isGetNoMediaPlay = false;
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		})
.start();
	}

	/**
	 * position is passed unchanged to SeekCallback. This method does not check its format.
	 */
	public void seekBarPosition(String position) {

		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Log.e("control action", "seekBarPosition");
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (avTransportService != null) {
				if (AppContext.upnpService != null) {
					Log.e(DMCControl.TAG, "get seekBarPosition info");

					SeekCallback mSeekCallback = new SeekCallback(this.context, avTransportService, position,
							this.mHandle);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mSeekCallback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sends uriString and metaData as stored by setCurrentPlayPath. After setCurrentPlayPath(uri),
	 * metaData is whatever was stored earlier, which is null if nothing was.
	 */
	public void setAvURL() {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (avTransportService != null) {
				if (AppContext.upnpService != null) {
					Log.e("set url", "set url" + this.uriString);
					SetAVTransportURIActionCallback mSetAVTransportURIActionCallback = new SetAVTransportURIActionCallback(
							avTransportService, this.uriString, this.metaData, this.mHandle);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mSetAVTransportURIActionCallback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Builds DIDL-Lite metadata for one audio track and sends it with uri. The metadata is built
	 * before the device is touched, so the work is done even when no renderer is reachable.
	 */
	public void setAvURL(boolean isFlac, String uri, String author, String name) {
		String prefix = isFlac ? "FLAC" : "MP3";
		// The item id joins the format label, title and artist. For example, isFlac true, name
		// Song and author Band give HiFi: FLAC;Song - Band.
		String id = "HiFi: " + prefix + ";" + name + " - " + author;
		// Resource with a wildcard MIME type and size 0, so the metadata fixes no format or
		// length.
		Res res = new Res(new MimeType("*", "*"), 0l, uri);
		// Parent id 0, with name as the title and author as the creator.
		AudioItem mediaItem = new AudioItem(id, "0", name, author, res);
		String metaData = createItemMetadata(mediaItem);
		Device dmrDevice;
		try {
			dmrDevice = this.executeDeviceItem.getDevice();
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			// Unlike the other actions, this one tests both conditions together. The fall-through
			// path only logs.
			if (avTransportService != null && AppContext.upnpService != null) {
				Log.e("setAvURL", "set url " + uri);
				SetAVTransportURIActionCallback mSetAVTransportURIActionCallback = new SetAVTransportURIActionCallback(
						avTransportService, uri, metaData, this.mHandle);
				ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
				controlPoint.execute(mSetAVTransportURIActionCallback);
				return;
			}
			Log.e("setAvURL", "fuck");
		} catch (Exception e) {
			Log.e("setAvURL", "setAvURL: " + e.getMessage());
		}

	}

	/**
	 * Sends the fixed URI hifi with a DIDL-Lite template. Its typeid, musicid, type and detailaurl
	 * elements take the four arguments exactly as given, with no XML escaping.
	 */
	public void setAvURL(String typeid, String musicid, String type, String detailaurl) {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (avTransportService != null) {
				if (AppContext.upnpService != null) {
					SetAVTransportURIActionCallback mSetAVTransportURIActionCallback = new SetAVTransportURIActionCallback(
							avTransportService,"hifi","<?xml version=\"\\&quot;1.0\\&quot;?\"?><DIDL-Lite xmlns:dc=\"\\&quot;http://purl.org/dc/elements/1.1/\\&quot;\" xmlns:upnp=\"\\&quot;urn:schemas-upnp-org:metadata-1-0/upnp/\\&quot;\" xmlns=\"\\&quot;urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\\&quot;\" xmlns:qq=\"\\&quot;http://y.qq.com/qplay/2.0/\\&quot;\"><item id=\"\\&quot;SQ:A亲爱的你,陈粒,亲爱的你,256\\&quot;\"><upnp:typeid>"+typeid+"</upnp:typeid><upnp:musicid>"+musicid+"</upnp:musicid><upnp:type>"+type+"</upnp:type><upnp:detailaurl>"+detailaurl+"</upnp:detailaurl></item></DIDL-Lite>" , this.mHandle);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mSetAVTransportURIActionCallback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Replaces only the URI. Metadata stored earlier stays and is sent with it.
	 */
	public void setCurrentPlayPath(String uri) {
		this.uriString = uri;
	}

	public void setCurrentPlayPath(String uri, String metaData) {
		this.uriString = uri;
		this.metaData = metaData;
	}

	/**
	 * Requests desiredMute on RenderingControl. The callback gets mHandle, whose SETMUTESUC case
	 * updates isMute from the message.
	 */
	public void setMute(boolean desiredMute) {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service renderingControlService = dmrDevice.findService(new UDAServiceType("RenderingControl"));
			if (renderingControlService != null) {
				if (AppContext.upnpService != null) {
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					SetMuteCalllback mSetMuteCalllback = new SetMuteCalllback(renderingControlService,
							desiredMute, this.mHandle);
					controlPoint.execute(mSetMuteCalllback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public void setMuteToActivity(boolean desiredMute) {
	}

	/**
	 * Moves the passed level by one step and sends the result. rendererVolume is the starting
	 * level, not the target: 10 with CUT_VOC sends 9, and 10 with ADD_VOC sends 11.
	 */
	public void setVolume(long rendererVolume, int volumeStep) {
		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service renderingControlService = dmrDevice.findService(new UDAServiceType("RenderingControl"));
			if (renderingControlService != null) {
				if (AppContext.upnpService != null) {
					if (volumeStep == CUT_VOC) {
						// At 0 the level cannot go lower. A toast is shown and 0 is sent
						// unchanged.
						if (rendererVolume > 0)
							rendererVolume -= 1;
						else {
							Toast.makeText(context,
									"已经是最小声音了", Toast.LENGTH_SHORT).show();
						}
					} else {
						// No upper limit is applied here. The renderer receives the sum as it is.
						rendererVolume += 1;
					}
					SetVolumeCallback mCallback = new SetVolumeCallback(renderingControlService, rendererVolume);
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					controlPoint.execute(mCallback);
					return;
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Sets the shared DMCControlMessage.runing flag. It then starts a one-shot position query
	 * after 1 second, but only when threadGetState is true. The flag is cleared before the thread
	 * starts, so overlapping calls start no second thread.
	 */
	public void startThreadGetMessage() {
		Log.e("startThreadGetMessage", "startThreadGetMessage" + this.threadGetState);
		DMCControlMessage.runing = true;
		if (!this.threadGetState) {
			return;
		}
		this.threadGetState = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					// If runing has been cleared by then, the thread only sets threadGetState back
					// to true and sends nothing.
					if (!DMCControlMessage.runing) {
						threadGetState = true;
						return;
					}
					Thread.sleep(1000L);
					getPositionInfo();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		})
.start();
	}

	/**
	 * state is passed unchanged to StopCallback together with mHandle.
	 */
	public void stop(Boolean state) {

		try {
			Device dmrDevice = this.executeDeviceItem.getDevice();
			Service avTransportService = dmrDevice.findService(new UDAServiceType("AVTransport"));
			if (avTransportService != null) {
				if (AppContext.upnpService != null) {
					ControlPoint controlPoint = AppContext.upnpService.getControlPoint();
					StopCallback mStopCallback = new StopCallback(avTransportService, this.mHandle, state);
					controlPoint.execute(mStopCallback);
					return;
				}
			}
			Log.e("null", "null");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Cancels any earlier task first, so only one polling schedule runs at a time. The executor
	 * thread only posts mUpdateProgressTask; getPositionInfo itself runs on the main thread.
	 */
	private void scheduleProgressUpdate() {
		stopProgressUpdate();
		// Scheduling on a shut-down executor would throw RejectedExecutionException, so this check
		// skips scheduling instead.
		if (!mExecutorService.isShutdown()) {
			mScheduleFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					mHandle.post(mUpdateProgressTask);
				}
			}, PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
		}
	}

	public void stopProgressUpdate() {
		if (mScheduleFuture != null) {
			// cancel(false) lets a running tick finish. Posts already queued on mHandle are not
			// removed, so one more position query can still run.
			mScheduleFuture.cancel(false);
		}
	}

	private void updateProgress() {
		getPositionInfo();
	}
	
	/**
	 * Switches the target renderer for later calls. Existing subscriptions stay on the old
	 * device's services until they are ended and added again.
	 */
	public void setExecuteDeviceItem(DeviceItem deviceItem){
		this.executeDeviceItem = deviceItem;
	}

	/**
	 * Builds one DIDL-Lite item from the object's id, parent id, title, creator, class and first
	 * resource. The id, title, creator and resource URL are XML-escaped, and the creator
	 * also has '<' and '>' replaced. All other values are inserted as they are.
	 */
	private String createItemMetadata(DIDLObject mediaItem) {
		StringBuilder metadata = new StringBuilder();
		// Header
		metadata.append(DIDL_LITE_HEADER);
		// parentID is inserted without escaping, and restricted is written as 1 or 0.
		metadata.append(
				String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">", escapeXml(mediaItem.getId()),
						mediaItem.getParentID(), mediaItem.isRestricted() ? "1" : "0"));
		// Title
		metadata.append(String.format("<dc:title>%s</dc:title>", escapeXml(mediaItem.getTitle())));
		// Creator
		String creator = mediaItem.getCreator();
		// Angle brackets become underscores before escaping, so a<b> becomes a_b_ and never
		// appears as &lt; or &gt;.
		if (creator != null) {
			// Replace '<' and '>' with '_'
			creator = creator.replaceAll("<", "_").replaceAll(">", "_");
		}
		// A null creator comes back from escapeXml as null, and String.format prints it as the
		// text null. The dc:date that follows is the current local time, without a zone offset.
		metadata.append(String.format("<upnp:artist>%s</upnp:artist>", escapeXml(creator)));
		// Type
		metadata.append(String.format("<upnp:class>%s</upnp:class>", mediaItem.getClazz().getValue()));
		// date
		metadata.append(String.format("<dc:date>%s</dc:date>",
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())));
		// Resource
		Res res = mediaItem.getFirstResource();
		// An item without a first resource gets no res element at all.
		if (res != null) {
			// Protocol info
			ProtocolInfo resProtocolInfo = res.getProtocolInfo();
			// protocolInfo joins protocol, network, MIME type and additional info with colons. Any
			// of the three attributes may be empty, which leaves extra spaces, as in <res   > when
			// all three are missing.
			String protocolInfo = resProtocolInfo != null
					? String.format("protocolInfo=\"%s:%s:%s:%s\"", resProtocolInfo.getProtocol(),
					resProtocolInfo.getNetwork(), resProtocolInfo.getContentFormatMimeType(),
					resProtocolInfo.getAdditionalInfo()) : "";
			// Resolution
			String resolution = res.getResolution() != null && res.getResolution().length() > 0
					? String.format("resolution=\"%s\"", res.getResolution()) : "";
			// Duration
			String duration = res.getDuration() != null && res.getDuration().length() > 0
					? String.format("duration=\"%s\"", res.getDuration()) : "";
			// Res begin
			metadata.append(String.format("<res %s %s %s>", protocolInfo, resolution, duration));
			// URL
			metadata.append(escapeXml(res.getValue()));
			// Res end
			metadata.append("</res>");
		}
		// Footer
		metadata.append("</item>");
		metadata.append(DIDL_LITE_FOOTER);

		return metadata.toString();
	}

	/**
	 * & is escaped first, so the entities added afterwards are not escaped a second time: a<b&c
	 * becomes a&lt;b&amp;c. null is returned unchanged.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
