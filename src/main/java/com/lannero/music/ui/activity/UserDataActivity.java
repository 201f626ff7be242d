/*
 * Shows a list of collected-data entries for one category chosen by the launching intent.
 * findViews sets up the tinted spinner, the vertical RecyclerView, the title and times labels and
 * the back area. processExtraData then reads the "title" and "type" extras, fills userDataInfos
 * through initSubData and attaches a UserDataAdapter over that list. Selecting a spinner entry
 * copies its text into the times label, scrolls the list to the top and asks the adapter to
 * redraw. Rows are added to the shared list only in initSubData, which runs before the adapter is
 * attached.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.UserDataInfo;
import com.lannero.music.mac.DeviceMACUtils;
import com.lannero.music.ui.adapter.UserDataAdapter;
import com.lannero.music.util.DataManager;

import java.util.ArrayList;

public class UserDataActivity extends TranslucentStatusBarPlayingBarActivity {

    private TextView title, times;
    private RelativeLayout toolbar_back;
    private RecyclerView mRecyclerView;
    private Spinner spinner;
    /**
     * Built from the times string array; the selected item is read back as text.
     */
    private ArrayAdapter spinnerAdapter;
    private UserDataAdapter userDataAdapter;
    private String toolbarTile = "";
    /**
     * Copied from the intent extra; it selects which block of initSubData runs.
     */
    private String type = "";
    /**
     * Backing list handed to the adapter; initSubData appends to it.
     */
    private ArrayList<UserDataInfo> userDataInfos = new ArrayList<UserDataInfo>();
    /**
     * Set at the start of processExtraData; initSubData reads the stored phone number from it, so
     * it must be assigned before that call.
     */
    private DataManager dataManager;

    /**
     * Relies on findViews having already assigned title and mRecyclerView. The type extra must be
     * non-null, because initSubData calls equals on it.
     */
    @Override
    public void processExtraData() {
        dataManager = DataManager.getInstance();
        Intent intent = this.getIntent();
        toolbarTile = intent.getStringExtra("title");
        title.setText(toolbarTile);
        type = intent.getStringExtra("type");
        initSubData(type);

        // The rows are built before the adapter exists, so the adapter starts with the full list.
        userDataAdapter = new UserDataAdapter(this, userDataInfos);
        mRecyclerView.setAdapter(userDataAdapter);
        userDataAdapter.notifyDataSetChanged();

    }

    /**
     * Appends a fixed set of rows for the given category: two for "userDetail", seven for
     * "deviceDetail", three for "appDetail" and three for "contentDetail". "accountDetail",
     * "platformDetail" and any unmatched type add nothing, leaving the list empty. Each row
     * carries a title, the displayed content, a purpose, the scene in which the data is gathered
     * and a collection-count text.
     */
    private void initSubData(String type) {
        if (type.equals("userDetail")) {   //账号相关
            UserDataInfo userDataInfo1 = new UserDataInfo();
            userDataInfo1.setTitle("手机号");
            // Falls back to an empty string when no phone number has been stored.
            userDataInfo1.setContent(dataManager.getString("phoneNumber", ""));
            userDataInfo1.setObjective("创建账号或者登录");
            userDataInfo1.setScene("登录账号");
            userDataInfo1.setSituation("已收集1条");
            userDataInfos.add(userDataInfo1);

            UserDataInfo userDataInfo2 = new UserDataInfo();
            userDataInfo2.setTitle("基础资料");
            userDataInfo2.setContent("账号信息");
            // Rows marked clickable also carry a target key; in this method that applies to this
            // account row and the three content rows.
            userDataInfo2.setContentClick(true);
            userDataInfo2.setJumpToWhere("VIPInfoActivity");
            userDataInfo2.setObjective("创建账号");
            userDataInfo2.setScene("HiFi账号");
            userDataInfo2.setSituation("已收集1条");
            userDataInfos.add(userDataInfo2);

        } else if (type.equals("deviceDetail")) {   //设备相关
            UserDataInfo userDataInfo1 = new UserDataInfo();
            userDataInfo1.setTitle("IMEI");
            userDataInfo1.setContent("未知");
            userDataInfo1.setObjective("用于识别设备，进行信息推送和安全保障功能");
            userDataInfo1.setScene("使用APP过程中");
            userDataInfo1.setSituation("已收集0次");
            userDataInfos.add(userDataInfo1);

            UserDataInfo userDataInfo2 = new UserDataInfo();
            userDataInfo2.setTitle("IMSI");
            userDataInfo2.setContent("未知");
            userDataInfo2.setObjective("用于识别设备，进行信息推送和安全保障功能");
            userDataInfo2.setScene("使用APP过程中");
            userDataInfo2.setSituation("已收集0次");
            userDataInfos.add(userDataInfo2);

            UserDataInfo userDataInfo3 = new UserDataInfo();
            userDataInfo3.setTitle("MAC地址");
            // The MAC address comes from DeviceMACUtils when the row is built, unlike the fixed
            // texts of the two rows above.
            userDataInfo3.setContent(DeviceMACUtils.getMacAddress());
            userDataInfo3.setObjective("用于识别设备，进行信息推送和安全保障功能");
            userDataInfo3.setScene("使用APP过程中");
            userDataInfo3.setSituation("已收集2次");
            userDataInfos.add(userDataInfo3);

            UserDataInfo userDataInfo4 = new UserDataInfo();
            userDataInfo4.setTitle("设备操作系统");
            userDataInfo4.setContent("Android");
            userDataInfo4.setObjective("适配你当前设备");
            userDataInfo4.setScene("应用第一次安装启动时");
            userDataInfo4.setSituation("已收集1次");
            userDataInfos.add(userDataInfo4);

            UserDataInfo userDataInfo5 = new UserDataInfo();
            userDataInfo5.setTitle("设备系统版本");
            userDataInfo5.setContent(Build.VERSION.RELEASE);
            userDataInfo5.setObjective("适配你当前设备");
            userDataInfo5.setScene("应用第一次安装启动时");
            userDataInfo5.setSituation("已收集1次");
            userDataInfos.add(userDataInfo5);

            UserDataInfo userDataInfo6 = new UserDataInfo();
            userDataInfo6.setTitle("安卓SDK版本号");
            // Read from the running device and converted with String.valueOf, so API level 28
            // shows as "28".
            userDataInfo6.setContent(String.valueOf(Build.VERSION.SDK_INT));
            userDataInfo6.setObjective("适配你当前设备");
            userDataInfo6.setScene("应用第一次安装启动时");
            userDataInfo6.setSituation("已收集1次");
            userDataInfos.add(userDataInfo6);

            UserDataInfo userDataInfo7 = new UserDataInfo();
            userDataInfo7.setTitle("地区");
            userDataInfo7.setContent("CN");
            userDataInfo7.setObjective("适配你当前设备");
            userDataInfo7.setScene("应用第一次安装启动时");
            userDataInfo7.setSituation("已收集1次");
            userDataInfos.add(userDataInfo7);


        } else if (type.equals("appDetail")) {  //程序相关
            UserDataInfo userDataInfo1 = new UserDataInfo();
            userDataInfo1.setTitle("APP名称");
            // The app name comes from the string resource, so it follows the app's resource
            // localisation.
            userDataInfo1.setContent(getString(R.string.app_name));
            userDataInfo1.setObjective("分析与统计");
            userDataInfo1.setScene("应用第一次安装使用");
            userDataInfo1.setSituation("已收集1次");
            userDataInfos.add(userDataInfo1);

            UserDataInfo userDataInfo2 = new UserDataInfo();
            userDataInfo2.setTitle("APP版本");
            userDataInfo2.setContent("1.3.8");
            userDataInfo2.setObjective("分析与统计");
            userDataInfo2.setScene("应用第一次安装使用");
            userDataInfo2.setSituation("已收集1次");
            userDataInfos.add(userDataInfo2);

            UserDataInfo userDataInfo3 = new UserDataInfo();
            userDataInfo3.setTitle("APP语言");
            userDataInfo3.setContent("中文");
            userDataInfo3.setObjective("应用第一次安装使用");
            userDataInfo3.setScene("应用第一次安装使用");
            userDataInfo3.setSituation("已收集1次");
            userDataInfos.add(userDataInfo3);
        } else if (type.equals("accountDetail")) { //账号详细
        } else if (type.equals("platformDetail")) {  //第三方平台相关

        } else if (type.equals("contentDetail")) {  //内容相关
            // All three content rows are clickable, with targets "collection", "download" and
            // "recent".
            UserDataInfo userDataInfo1 = new UserDataInfo();
            userDataInfo1.setTitle("收藏");
            userDataInfo1.setContent("个人收藏内容");
            userDataInfo1.setContentClick(true);
            userDataInfo1.setJumpToWhere("collection");
            userDataInfo1.setObjective("快速定位用户喜好");
            userDataInfo1.setScene("使用APP过程中");
            userDataInfo1.setSituation("已收集1次");
            userDataInfos.add(userDataInfo1);

            UserDataInfo userDataInfo2 = new UserDataInfo();
            userDataInfo2.setTitle("下载");
            userDataInfo2.setContent("下载的歌曲");
            userDataInfo2.setContentClick(true);
            userDataInfo2.setJumpToWhere("download");
            userDataInfo2.setObjective("歌曲保存到本地");
            userDataInfo2.setScene("使用APP过程中");
            userDataInfo2.setSituation("已收集1次");
            userDataInfos.add(userDataInfo2);

            UserDataInfo userDataInfo3 = new UserDataInfo();
            userDataInfo3.setTitle("最近播放");
            userDataInfo3.setContent("播放的记录");
            userDataInfo3.setContentClick(true);
            userDataInfo3.setJumpToWhere("recent");
            userDataInfo3.setObjective("快速寻找播放过的歌曲");
            userDataInfo3.setScene("使用APP过程中");
            userDataInfo3.setSituation("已收集1次");
            userDataInfos.add(userDataInfo3);
        }
    }

    @Override
    public void findViews() {
        // The parent's views are found first, then this screen's own.
        super.findViews();

        spinner = (Spinner) findViewById(R.id.spinner);
        // The tint goes on a new drawable created from the background's constant state. SRC_ATOP
        // paints colorBlack2 only where that drawable has opaque pixels.
        Drawable editDrawable = spinner.getBackground().getConstantState().newDrawable();
        editDrawable.setColorFilter(getResources().getColor(R.color.colorBlack2), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists from API 16; older devices get the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setBackground(editDrawable);
        } else {
            spinner.setBackgroundDrawable(editDrawable);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.dataInfo);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        title = (TextView) findViewById(R.id.title);
        times = (TextView) findViewById(R.id.times);

        // initSpinner runs after times is found, because the selection listener writes into that
        // label.
        initSpinner();
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userdata;
    }

    /**
     * Handles spinner selection by putting the chosen entry's text in the times label, returning
     * the list to its first row and telling the adapter to redraw. It uses userDataAdapter, which
     * processExtraData creates.
     */
    class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            times.setText(spinnerAdapter.getItem(position).toString());
            mRecyclerView.scrollToPosition(0);
            userDataAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private void initSpinner() {
        // Entries come from the times string array and use the platform's simple spinner item and
        // dropdown layouts.
        spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.times, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new UserDataActivity.SpinnerXMLSelectedListener()); //setOnItemSelectedListener监听事件
        spinner.setVisibility(View.VISIBLE);
    }

}
