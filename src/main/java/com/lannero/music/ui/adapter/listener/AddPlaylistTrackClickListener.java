/*
 * Adds one track to one playlist on the server when a menu item is tapped. The click builds a
 * request bean from the account key and the two IDs, serializes it to JSON with Gson, posts it,
 * and dismisses the popup. The reply callback turns the JSON answer into toasts and, on success, a
 * broadcast that receivers can react to.
 */
package com.lannero.music.ui.adapter.listener;

import android.view.View;
import android.widget.PopupWindow;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPlaylistTrackClickListener implements View.OnClickListener {
    private PopupWindow mMenu;
    private String playlistID;
    private String trackID;

    public AddPlaylistTrackClickListener(String playlistID,String trackID,PopupWindow menu) {
        mMenu = menu;
        this.playlistID=playlistID;
        this.trackID=trackID;
    }

    @Override
    public void onClick(View v) {
        // With no menu the click does nothing at all, so no request is sent.
        if (mMenu != null){
            RequestPlaylistBean requestPlaylistBean=new RequestPlaylistBean();
            requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
            requestPlaylistBean.setPlaylistID(playlistID);
            requestPlaylistBean.setTrackID(trackID);
            Gson gson=new Gson();
            String json=gson.toJson(requestPlaylistBean);
            OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getAddTracklUrl(), "ADD_PLAYLIST_TRACK", json, new OkHttpClientManager.StringResultCallBack() {
                @Override
                public void onResponse(Call call, String response) {
                    try {
                        JSONObject object=new JSONObject(response);
                        // Both "result" and "massage" must be present. If either is missing, a
                        // JSONException is thrown and a failure toast is shown.
                        int result=object.getInt("result");
                        String massage=object.getString("massage");
                        // Result code 0 means success, and -1001 gets its own message about 24-bit
                        // songs needing purchase first. Any other code shows the server's message
                        // followed by a generic failure toast.
                        if (result==0){
                            // Receivers registered for this action learn that a song was added to
                            // a playlist.
                            BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.add");
                            ToastHelper.getInstance().showShortToast("添加成功");
                        }else if (result == -1001){
                            ToastHelper.getInstance().showShortToast("添加失败,24bit歌曲请先购买再添加歌单");
                        }else {
                            ToastHelper.getInstance().showShortToast(massage);
                            ToastHelper.getInstance().showShortToast("添加失败");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().showShortToast("添加失败");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                    // Transport failures show the failure text with the callback id appended to
                    // it.
                    ToastHelper.getInstance().showShortToast("添加失败"+id);
                }
            });
            // The menu is closed right after the post call, whatever the reply later turns out to
            // be.
            mMenu.dismiss();

        }
    }
}
