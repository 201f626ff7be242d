// Stand-in for a DLNA media renderer on the network (the cling stand-in has no network; ControlPoint.search()
// finds the reachable renderers of network()). It keeps a transport state (URI, playing/paused/stopped, position,
// volume, mute) and answers the AVTransport, RenderingControl and ConnectionManager actions from it; state
// changes go to subscribers as LastChange events, on the main thread. It plays nothing: the position follows
// the clock while PLAYING and the track stops at its end when the duration is known (from the DIDL-Lite
// metadata, else read from the media).
package org.fourthline.cling;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.XMLUtil;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.TransportState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Execution checks reachability, the InstanceID (except on ConnectionManager) and the Master
 * channel (on RenderingControl) before the action name picks a handler, and any name without its
 * own case goes to query. Handlers that change state do so under this object's lock and post their
 * LastChange only after releasing it. The main-thread handler also runs the end-of-track timer,
 * which reschedules itself until the clocked position reaches the duration. When SetAVTransportURI
 * leaves the duration unknown, a background read fills it in only if the URI has not changed since
 * and no duration has arrived meanwhile.
 */
public class StandInRenderer implements ActionExecutor {

    /**
     * Formats the renderer accepts, its ConnectionManager sink.
     */
    public static final String SINK_PROTOCOL_INFO = "http-get:*:audio/mpeg:*,http-get:*:audio/flac:*,"
            + "http-get:*:audio/x-flac:*,http-get:*:audio/wav:*,http-get:*:audio/mp4:*,http-get:*:video/mp4:*";

    private static final List<StandInRenderer> NETWORK = new CopyOnWriteArrayList<>(Collections.singletonList(
            new StandInRenderer("DLNA Renderer", new UDN(UUID.nameUUIDFromBytes("stand-in renderer".getBytes())))));

    private static final Pattern DIDL_DURATION = Pattern.compile("duration=\"([0-9]+:[0-9]{2}:[0-9]{2}[.0-9]*)\"");

    private final RemoteDevice device;
    private final Service avTransport;
    private final Service renderingControl;
    private final Service connectionManager;
    private Handler handler;
    private volatile boolean reachable = true;

    private String transportURI = "";
    private String transportURIMetaData = "";
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long positionMillis;
    private long playStartedAt;
    private long durationMillis;
    private int volume = 50;
    private boolean mute;

    private final Runnable endOfTrack = new Runnable() {
        public void run() {
            synchronized (StandInRenderer.this) {
                if (state != TransportState.PLAYING || durationMillis <= 0) {
                    return;
                }
                if (currentPosition() < durationMillis) {
                    scheduleEndOfTrack();
                    return;
                }
                state = TransportState.STOPPED;
                positionMillis = 0;
            }
            fire(avTransport, "AVT", false, "TransportState", TransportState.STOPPED);
        }
    };

    public StandInRenderer(String friendlyName, UDN udn) {
        avTransport = new Service(new UDAServiceType("AVTransport"), this, "SetAVTransportURI", "GetMediaInfo",
                "GetTransportInfo", "GetPositionInfo", "GetDeviceCapabilities", "Stop", "Play", "Pause", "Seek");
        renderingControl = new Service(new UDAServiceType("RenderingControl"), this,
                "GetVolume", "SetVolume", "GetMute", "SetMute");
        connectionManager = new Service(new UDAServiceType("ConnectionManager"), this,
                "GetProtocolInfo", "GetCurrentConnectionIDs", "GetCurrentConnectionInfo");
        DeviceIdentity identity = new DeviceIdentity(udn);
        UDADeviceType type = new UDADeviceType("MediaRenderer", 1);
        DeviceDetails details = new DeviceDetails(friendlyName, new ManufacturerDetails("Stand-in"),
                new ModelDetails("Stand-in Renderer", "DLNA media renderer stand-in", "1"));
        device = new RemoteDevice(identity, type, details, avTransport, renderingControl, connectionManager);
    }

    /**
     * The renderers on the network; a search finds the reachable ones. Starts with one renderer; add or remove
     * renderers here to change what a search finds.
     */
    public static List<StandInRenderer> network() {
        return NETWORK;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    public boolean isReachable() {
        return reachable;
    }

    /**
     * An unreachable renderer is not found by a search and gives no response to actions.
     */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public synchronized String getTransportURI() {
        return transportURI;
    }

    public synchronized TransportState getTransportState() {
        return state;
    }

    public synchronized long getPositionMillis() {
        return currentPosition();
    }

    public synchronized int getVolume() {
        return volume;
    }

    public void execute(ActionInvocation invocation) throws ActionException {
        if (!reachable) {
            throw new ActionException(ActionException.NO_RESPONSE, "Connection error or no response received");
        }
        Service service = invocation.getAction().getService();
        if (service != connectionManager && !"0".equals(invocation.getInput("InstanceID"))) {
            throw new ActionException(718, "Invalid InstanceID");
        }
        if (service == renderingControl && !"Master".equals(invocation.getInput("Channel"))) {
            throw new ActionException(402, "Invalid Args: unknown channel " + invocation.getInput("Channel"));
        }
        String name = invocation.getAction().getName();
        switch (name) {
            case "SetAVTransportURI":
                setURI(invocation.getInput("CurrentURI"), invocation.getInput("CurrentURIMetaData"));
                break;
            case "Play":
                play(invocation.getInput("Speed"));
                break;
            case "Pause":
                pause();
                break;
            case "Stop":
                stop();
                break;
            case "Seek":
                seek(invocation.getInput("Unit"), invocation.getInput("Target"));
                break;
            case "SetVolume":
                setVolume(invocation.getInput("DesiredVolume"));
                break;
            case "SetMute":
                setMute(invocation.getInput("DesiredMute"));
                break;
            default:
                query(name, invocation);
        }
    }

    private synchronized void query(String name, ActionInvocation invocation) throws ActionException {
        boolean hasMedia = state != TransportState.NO_MEDIA_PRESENT;
        String duration = ModelUtil.toTimeString(durationMillis / 1000);
        switch (name) {
            case "GetPositionInfo":
                String time = ModelUtil.toTimeString(currentPosition() / 1000);
                invocation.setOutput("Track", hasMedia ? 1 : 0);
                invocation.setOutput("TrackDuration", duration);
                invocation.setOutput("TrackMetaData", transportURIMetaData);
                invocation.setOutput("TrackURI", transportURI);
                invocation.setOutput("RelTime", time);
                invocation.setOutput("AbsTime", time);
                invocation.setOutput("RelCount", Integer.MAX_VALUE);
                invocation.setOutput("AbsCount", Integer.MAX_VALUE);
                break;
            case "GetTransportInfo":
                invocation.setOutput("CurrentTransportState", state);
                invocation.setOutput("CurrentTransportStatus", "OK");
                invocation.setOutput("CurrentSpeed", "1");
                break;
            case "GetMediaInfo":
                invocation.setOutput("NrTracks", hasMedia ? 1 : 0);
                invocation.setOutput("MediaDuration", duration);
                invocation.setOutput("CurrentURI", transportURI);
                invocation.setOutput("CurrentURIMetaData", transportURIMetaData);
                invocation.setOutput("NextURI", "");
                invocation.setOutput("NextURIMetaData", "");
                invocation.setOutput("PlayMedium", hasMedia ? "NETWORK" : "NONE");
                invocation.setOutput("RecordMedium", "NOT_IMPLEMENTED");
                invocation.setOutput("WriteStatus", "NOT_IMPLEMENTED");
                break;
            case "GetDeviceCapabilities":
                invocation.setOutput("PlayMedia", "NETWORK");
                invocation.setOutput("RecMedia", "NOT_IMPLEMENTED");
                invocation.setOutput("RecQualityModes", "NOT_IMPLEMENTED");
                break;
            case "GetVolume":
                invocation.setOutput("CurrentVolume", volume);
                break;
            case "GetMute":
                invocation.setOutput("CurrentMute", mute);
                break;
            case "GetProtocolInfo":
                invocation.setOutput("Source", "");
                invocation.setOutput("Sink", SINK_PROTOCOL_INFO);
                break;
            case "GetCurrentConnectionIDs":
                invocation.setOutput("ConnectionIDs", "0");
                break;
            case "GetCurrentConnectionInfo":
                if (!"0".equals(invocation.getInput("ConnectionID"))) {
                    throw new ActionException(706, "Invalid connection reference");
                }
                invocation.setOutput("RcsID", 0);
                invocation.setOutput("AVTransportID", 0);
                invocation.setOutput("ProtocolInfo", "");
                invocation.setOutput("PeerConnectionManager", "");
                invocation.setOutput("PeerConnectionID", -1);
                invocation.setOutput("Direction", "Input");
                invocation.setOutput("Status", "OK");
                break;
            default:
                throw new ActionException(401, "Invalid Action: " + name);
        }
    }

    /**
     * A new URI starts at 0; the renderer keeps playing if it was, and leaves NO_MEDIA_PRESENT for STOPPED.
     */
    private void setURI(String uri, String metaData) throws ActionException {
        if (uri == null || uri.length() == 0) {
            throw new ActionException(716, "Resource not found");
        }
        List<Object> changes = new ArrayList<>();
        long duration;
        synchronized (this) {
            transportURI = uri;
            transportURIMetaData = metaData == null ? "" : metaData;
            positionMillis = 0;
            playStartedAt = SystemClock.elapsedRealtime();
            Matcher m = DIDL_DURATION.matcher(transportURIMetaData);
            durationMillis = m.find() ? ModelUtil.fromTimeString(m.group(1)) * 1000 : 0;
            duration = durationMillis;
            String durationText = ModelUtil.toTimeString(duration / 1000);
            Collections.addAll(changes, "AVTransportURI", uri, "AVTransportURIMetaData", transportURIMetaData,
                    "CurrentTrackURI", uri, "CurrentTrackMetaData", transportURIMetaData, "NumberOfTracks", 1,
                    "CurrentTrackDuration", durationText, "CurrentMediaDuration", durationText);
            if (state == TransportState.NO_MEDIA_PRESENT) {
                state = TransportState.STOPPED;
                Collections.addAll(changes, "TransportState", state);
            }
            scheduleEndOfTrack();
        }
        fire(avTransport, "AVT", false, changes.toArray());
        if (duration == 0) {
            readDuration(uri);
        }
    }

    private void play(String speed) throws ActionException {
        synchronized (this) {
            checkMedia();
            if (speed != null && !speed.equals("1")) {
                throw new ActionException(717, "Play speed not supported");
            }
            if (state == TransportState.PLAYING) {
                return;
            }
            playStartedAt = SystemClock.elapsedRealtime();
            state = TransportState.PLAYING;
            scheduleEndOfTrack();
        }
        fire(avTransport, "AVT", false, "TransportState", TransportState.PLAYING);
    }

    private void pause() throws ActionException {
        synchronized (this) {
            if (state != TransportState.PLAYING) {
                throw new ActionException(701, "Transition not available");
            }
            positionMillis = currentPosition();
            state = TransportState.PAUSED_PLAYBACK;
        }
        fire(avTransport, "AVT", false, "TransportState", TransportState.PAUSED_PLAYBACK);
    }

    private void stop() throws ActionException {
        synchronized (this) {
            checkMedia();
            positionMillis = 0;
            if (state == TransportState.STOPPED) {
                return;
            }
            state = TransportState.STOPPED;
        }
        fire(avTransport, "AVT", false, "TransportState", TransportState.STOPPED);
    }

    private synchronized void seek(String unit, String target) throws ActionException {
        checkMedia();
        if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
            throw new ActionException(710, "Seek mode not supported");
        }
        long millis;
        try {
            millis = ModelUtil.fromTimeString(target) * 1000;
        } catch (IllegalArgumentException e) {
            throw new ActionException(711, "Illegal seek target");
        }
        if (durationMillis > 0 && millis > durationMillis) {
            throw new ActionException(711, "Illegal seek target");
        }
        positionMillis = millis;
        playStartedAt = SystemClock.elapsedRealtime();
        scheduleEndOfTrack();
    }

    private void setVolume(String desired) throws ActionException {
        int newVolume;
        try {
            newVolume = Integer.parseInt(desired);
        } catch (NumberFormatException e) {
            newVolume = -1;
        }
        if (newVolume < 0 || newVolume > 100) {
            throw new ActionException(402, "Invalid Args: volume " + desired);
        }
        synchronized (this) {
            if (volume == newVolume) {
                return;
            }
            volume = newVolume;
        }
        fire(renderingControl, "RCS", true, "Volume", newVolume);
    }

    private void setMute(String desired) {
        boolean newMute = "1".equals(desired) || "true".equalsIgnoreCase(desired);
        synchronized (this) {
            if (mute == newMute) {
                return;
            }
            mute = newMute;
        }
        fire(renderingControl, "RCS", true, "Mute", newMute ? 1 : 0);
    }

    private void checkMedia() throws ActionException {
        if (state == TransportState.NO_MEDIA_PRESENT) {
            throw new ActionException(701, "Transition not available");
        }
    }

    private long currentPosition() {
        if (state != TransportState.PLAYING) {
            return positionMillis;
        }
        long position = positionMillis + SystemClock.elapsedRealtime() - playStartedAt;
        return durationMillis > 0 ? Math.min(position, durationMillis) : position;
    }

    private void scheduleEndOfTrack() {
        handler().removeCallbacks(endOfTrack);
        if (state == TransportState.PLAYING && durationMillis > 0) {
            handler().postDelayed(endOfTrack, Math.max(0, durationMillis - currentPosition()));
        }
    }

    /**
     * Reads the duration from the media itself, off the caller's thread; an unreadable medium leaves it unknown.
     */
    private void readDuration(final String uri) {
        if (!uri.startsWith("http") && !uri.startsWith("file:") && !uri.startsWith("/")) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                long millis = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (uri.startsWith("http")) {
                        retriever.setDataSource(uri, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(uri.startsWith("file:") ? android.net.Uri.parse(uri).getPath() : uri);
                    }
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    millis = value == null ? 0 : Long.parseLong(value);
                } catch (RuntimeException e) {
                    millis = 0;
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // Releasing a retriever that failed to open may throw; nothing is held then.
                    }
                }
                durationRead(uri, millis);
            }
        }, "StandInRenderer-duration").start();
    }

    private void durationRead(String uri, long millis) {
        synchronized (this) {
            if (millis <= 0 || !uri.equals(transportURI) || durationMillis > 0) {
                return;
            }
            durationMillis = millis;
            scheduleEndOfTrack();
        }
        String durationText = ModelUtil.toTimeString(millis / 1000);
        fire(avTransport, "AVT", false, "CurrentTrackDuration", durationText, "CurrentMediaDuration", durationText);
    }

    public synchronized Map<String, Object> getEventedValues(Service service) {
        String lastChange;
        if (service == avTransport) {
            String duration = ModelUtil.toTimeString(durationMillis / 1000);
            lastChange = lastChange("AVT", false, "TransportState", state, "TransportStatus", "OK",
                    "AVTransportURI", transportURI, "AVTransportURIMetaData", transportURIMetaData,
                    "CurrentTrackURI", transportURI, "CurrentTrackMetaData", transportURIMetaData,
                    "NumberOfTracks", state == TransportState.NO_MEDIA_PRESENT ? 0 : 1,
                    "CurrentTrackDuration", duration, "CurrentMediaDuration", duration);
        } else if (service == renderingControl) {
            lastChange = lastChange("RCS", true, "Volume", volume, "Mute", mute ? 1 : 0);
        } else {
            Map<String, Object> values = new HashMap<>();
            values.put("SourceProtocolInfo", "");
            values.put("SinkProtocolInfo", SINK_PROTOCOL_INFO);
            values.put("CurrentConnectionIDs", "0");
            return values;
        }
        return Collections.<String, Object>singletonMap("LastChange", lastChange);
    }

    /**
     * Sends the changed values to the service's subscribers as a LastChange event, later, on the main thread:
     * LastChange is moderated (at most one event each 0.2 s), so the event follows the action's response.
     */
    private void fire(final Service service, String namespace, boolean channel, Object... namesAndValues) {
        final String lastChange = lastChange(namespace, channel, namesAndValues);
        handler().postDelayed(new Runnable() {
            public void run() {
                service.fireEvent(Collections.<String, Object>singletonMap("LastChange", lastChange));
            }
        }, 200);
    }

    private static String lastChange(String namespace, boolean channel, Object... namesAndValues) {
        StringBuilder sb = new StringBuilder("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/")
                .append(namespace).append("/\"><InstanceID val=\"0\">");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            sb.append('<').append(namesAndValues[i]).append(channel ? " channel=\"Master\"" : "")
                    .append(" val=\"").append(XMLUtil.encodeText(String.valueOf(namesAndValues[i + 1]))).append("\"/>");
        }
        return sb.append("</InstanceID></Event>").toString();
    }

    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
