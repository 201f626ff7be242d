/*
 * Shows a bottom sheet listing DLNA media renderers and lets the user pick where playback goes.
 * Opening it dims the activity and obtains a Cling UPnP service, either reusing the one kept in
 * AppContext or binding a new one. connected() then resets the registry, registers the local
 * ZxtMediaRenderer and starts a search. DeviceListRegistryListener turns remote MediaRenderer
 * discoveries into DeviceItem entries in the shared AppContext.dmrList, posting each change to the
 * UI thread, and DevAdapter renders that same list. Tapping a row makes it the DMCControl target;
 * dismissing restores the dim, detaches the listener and notifies the RefreshDeviceListener.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.dmc.DMCControl;
import com.lannero.music.dlna.dmp.DeviceItem;
import com.lannero.music.dlna.dmr.ZxtMediaRenderer;
import com.lannero.music.dlna.dms.MediaServer;

import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.android.FixedAndroidLogHandler;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.seamless.util.logging.LoggingUtil;

public class DlnaDeviceListPopupWindow extends PopupWindow {

    private static final String TAG = DlnaDeviceListPopupWindow.class.getSimpleName();
    private Activity parentActivity;
    private MediaServer mediaServer;
    private View mMenuView;
    private TextView progress_text;
    private LinearLayout progressContainer;

    private DeviceListRegistryListener deviceListRegistryListener;
    private AndroidUpnpService upnpService;
    private RefreshDeviceListener deviceChangeListener;

    /**
     * Message what 1 hides the search progress bar. It is sent at once on a discovery failure or a
     * found renderer, and 15 seconds after any other remote device appears, so the spinner does
     * not stay up when no renderer answers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                progressContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only devices whose type is schemas-upnp-org:MediaRenderer become list entries, and each list
     * change is posted with runOnUiThread because the adapter reads the same list.
     */
    public class DeviceListRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            Log.i("xvcb", "remoteDeviceDiscoveryStarted-->");
        }

        @Override
        public void remoteDeviceDiscoveryFailed(final Registry registry,
                                                final RemoteDevice device,
                                                final Exception ex) {

            Log.i("xvcb", "remoteDeviceDiscoveryFailed-->");
            handler.sendEmptyMessage(1);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            Log.e("DvListRegistryListener", "remoteDeviceAdded:" + device.toString() + device.getType().getType());
            Log.i("xvcb", "remoteDeviceAdded-->" + device.toString() + " ," + device.getType().getType());
            // Any remote device, renderer or not, schedules the progress bar to hide 15 seconds
            // later.
            handler.sendEmptyMessageDelayed(1, 15000);
            // Both namespace and type must match, which keeps other UPnP device types out of the
            // list.
            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaRenderer")) {
                this.dmrAdded(new DeviceItem(device, device.getDetails().getFriendlyName(),
                        device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString()));
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
            Log.i("xvcb", "remoteDeviceRemoved-->" + device.toString() + " ," + device.getDetails().getFriendlyName());
            Log.e(TAG, "remoteDeviceRemoved: " + device.toString());
            // Removal builds a fresh DeviceItem from the same device, so List.remove finds the
            // earlier entry only through DeviceItem.equals.
            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaRenderer")) {
                this.dmrRemoved(new DeviceItem(device, device.getDetails().getFriendlyName(),
                        device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString()));
            }
        }

        /**
         * Adds the item only if no equal item is present, so repeated announcements of one
         * renderer do not duplicate rows. runOnUiThread runs the block at once when called on the
         * UI thread.
         */
        public void dmrAdded(final DeviceItem di) {
            Log.i("xvcb", "dmrAdded-->");
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AppContext.dmrList.contains(di)) {
                        AppContext.dmrList.add(di);
                        mDmrDevAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Removes the first entry equal to di and redraws; if nothing matches, the list is
         * unchanged but still redrawn.
         */
        public void dmrRemoved(final DeviceItem di) {
            Log.i("xvcb", "dmrRemoved-->");
            parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.e(TAG, "run: removed" + di.getLabel());
                    AppContext.dmrList.remove(di);
                    mDmrDevAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    private ListView mDmrLv;
    private DevAdapter mDmrDevAdapter;

    /**
     * Builds the views and the adapter only; discovery does not start until showAtLocation.
     */
    public DlnaDeviceListPopupWindow(Activity context) {
        super(context);
        parentActivity = context;
        initPopupView(context);
        initLogger();
        initDeviceListView();
    }
    /**
     * Bind callback used when AppContext holds no UPnP service yet. It publishes the bound service
     * in AppContext, so later openings skip binding and go straight to connected().
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            upnpService = (AndroidUpnpService) service;
            AppContext.upnpService = upnpService;
            connected();
        }


        public void onServiceDisconnected(ComponentName className) {
            // Clears only this field; AppContext.upnpService keeps its old value.
            upnpService = null;
        }
    };

    /**
     * Expects upnpService and deviceListRegistryListener to be set, which showAtLocation does
     * before calling it. The order is: show progress, listen, empty the shared list and the
     * registry, register the local renderer, then search. The list is therefore rebuilt from
     * scratch on each opening.
     */
    private void connected() {
        progressContainer.setVisibility(View.VISIBLE);
        upnpService.getRegistry().addListener(deviceListRegistryListener);
        AppContext.dmrList.clear();

        //清除所有缓存
        upnpService.getRegistry().removeAllLocalDevices();
        upnpService.getRegistry().removeAllRemoteDevices();

        // The local renderer is registered as a local device, which the listener's overridden
        // remote callbacks do not handle, so it is added to the list directly.
        ZxtMediaRenderer mediaRenderer = new ZxtMediaRenderer(1, parentActivity);
        upnpService.getRegistry().addDevice(mediaRenderer.getDevice());
        deviceListRegistryListener.dmrAdded(new DeviceItem(mediaRenderer.getDevice()));

        upnpService.getControlPoint().search();
        // Picks the first entry as the default target when none has been chosen. When connected()
        // runs on the UI thread, the local renderer was just added synchronously, so that first
        // entry is the local renderer.
        if (AppContext.dmrList != null && AppContext.dmrList.size() > 0 && AppContext.dmrDeviceItem == null) {
            AppContext.dmrDeviceItem = AppContext.dmrList.get(0);
        }
    }

    /**
     * Routes java.util.logging output, which Cling writes to, into Android's log.
     */
    private void initLogger() {
        LoggingUtil.resetRootHandler(
                new FixedAndroidLogHandler()
        );
    }

    /**
     * The adapter wraps AppContext.dmrList itself rather than a copy, so changes made by the
     * registry listener show after notifyDataSetChanged.
     */
    private void initDeviceListView() {
        progressContainer = (LinearLayout) mMenuView.findViewById(R.id.progress_container);
        progress_text = (TextView) progressContainer.findViewById(R.id.progress_text);
        progress_text.setTextColor(parentActivity.getResources().getColor(R.color.colorWhite));
        mDmrLv = (ListView) mMenuView.findViewById(R.id.lv_play_list);
        mDmrDevAdapter = new DevAdapter(parentActivity, 0, AppContext.dmrList);
        mDmrLv.setAdapter(mDmrDevAdapter);
        mDmrLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips clicks while the shared list is empty. Otherwise it stops playback on the
                // current DMCControl target before switching, re-subscribes events on the new
                // target, and redraws the check marks. It then stops the local online player if
                // that player has a track.
                if (AppContext.dmrList != null && AppContext.dmrList.size() > 0) {
                    DMCControl.getInstance().stop(false);
                    AppContext.dmrDeviceItem = AppContext.dmrList.get(position);
                    DMCControl.getInstance().setExecuteDeviceItem(AppContext.dmrDeviceItem);
                    DMCControl.getInstance().initEventReceiver();
                    mDmrDevAdapter.notifyDataSetChanged();
                    if(deviceChangeListener != null) {
                        deviceChangeListener.onRefreshDevice();
                    }
                    if (OnlinePlayer.getInstance().getPlayingMusic() != null) {
                        OnlinePlayer.getInstance().stopService();
                    }
                }
            }
        });
    }

    private void initPopupView(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.menu_popup_device_list, null);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.color.translucent_black_popup_play_list));

        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // The edge is the top of the title view, so only a lift above the title closes the
            // sheet. Returning true consumes every touch on the content view.
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.tv_title).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        tv_cancle = mMenuView.findViewById(R.id.ID_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private View tv_cancle;

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);

        deviceListRegistryListener = new DeviceListRegistryListener();
        if(AppContext.upnpService!=null){
            upnpService = AppContext.upnpService;
            connected();
        }else {
            // Binding with the application context keeps the binding from depending on this
            // activity. The connection is also stored in AppContext.
            parentActivity.getApplicationContext().bindService(
                    new Intent(parentActivity, AndroidUpnpServiceImpl.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
            );
            AppContext.upnpServiceConnection = serviceConnection;
        }

    }
    @Override
    public void dismiss() {

        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        parentActivity.getWindow().setAttributes(lp);

        super.dismiss();
        if(upnpService!=null) {
            upnpService.getRegistry().removeListener(deviceListRegistryListener);
        }
        deviceChangeListener.onRefreshDevice();
    }

    /**
     * Row adapter for renderers; count and items come straight from the list passed in, which is
     * AppContext.dmrList here.
     */
    class DevAdapter extends ArrayAdapter<DeviceItem> {

        private LayoutInflater mInflater;
        private static final String TAG = "DeviceAdapter";
        public int dmrPosition = 0;
        private List<DeviceItem> deviceItems;

        public DevAdapter(Context context, int textViewResourceId,
                          List<DeviceItem> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.deviceItems = objects;
        }


        @Override
        public int getCount() {
            return deviceItems.size();
        }

        @Override
        public DeviceItem getItem(int position) {
            return deviceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift when entries are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            DevHolder holder = null;

            // Reuses convertView and its tagged DevHolder; the three views are looked up and
            // cached only for newly inflated rows.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_popup_window_device_list, null);
                holder = new DevHolder();
                holder.filename = (TextView) view.findViewById(R.id.tv_device_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_device);
                holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DevHolder) view.getTag();
            }

            DeviceItem deviceItem = deviceItems.get(position);
            // Row 0 gets a fixed label instead of the device name. After connected() on the UI
            // thread, that row is the local renderer.
            if (position == 0) {
                holder.filename.setText("本机");
            } else {
                holder.filename.setText(deviceItem.toString());
            }

            // A row is checked when it equals either AppContext.deviceItem or the selected
            // renderer AppContext.dmrDeviceItem, so two rows can be checked at once.
            if (AppContext.deviceItem != null && AppContext.deviceItem.equals(deviceItem)) {
                holder.checkBox.setChecked(true);
            } else if (AppContext.dmrDeviceItem != null && AppContext.dmrDeviceItem.equals(deviceItem)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The icon is chosen in order: the isDfimDevide flag first, then a UDN equal to
            // AppContext.localUDN, otherwise the speaker icon.
            if (getItem(position).isDfimDevide()) {
                holder.icon.setImageResource(R.drawable.icon_dlna_list_tv);
            } else if (getItem(position).getUdn().equals(AppContext.localUDN)) {
                holder.icon.setImageResource(R.drawable.icon_dlna_list_iphone);
            } else {
                holder.icon.setImageResource(R.drawable.icon_dlna_list_speaker);
            }

            return view;
        }

        public final class DevHolder {
            public TextView filename;

            public CheckBox checkBox;
            public ImageView icon;

        }
    }

    /**
     * Must be called before dismiss(), which invokes this listener without a null check.
     */
    public void setRefreshDeviceListener(RefreshDeviceListener listener){
        this.deviceChangeListener = listener;
    }
}
