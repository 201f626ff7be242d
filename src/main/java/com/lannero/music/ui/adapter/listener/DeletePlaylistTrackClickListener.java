/*
 * Removes one track from one playlist on the server from a popup menu item. The click builds a
 * request bean from the account key, playlist ID and track ID, serializes it with Gson, posts it,
 * and dismisses the menu. The reply callback picks a toast and, on success, broadcasts a
 * single-song deletion so receivers can update.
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

public class DeletePlaylistTrackClickListener implements View.OnClickListener {
    private PopupWindow mMenu;
    private String playlistID;
    private String trackID;

    public DeletePlaylistTrackClickListener(String playlistID,String trackID,PopupWindow menu) {
        mMenu = menu;
        this.playlistID=playlistID;
        this.trackID=trackID;
    }

    @Override
    public void onClick(View v) {
        // When the menu is null nothing is sent and nothing happens.
        if (mMenu != null){
            RequestPlaylistBean requestPlaylistBean=new RequestPlaylistBean();
            requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
            requestPlaylistBean.setPlaylistID(playlistID);
            requestPlaylistBean.setTrackID(trackID);
            Gson gson=new Gson();
            String json=gson.toJson(requestPlaylistBean);
            OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeleteTrackUrl(), "DEL_PLAYLIST_TRACK", json, new OkHttpClientManager.StringResultCallBack() {
                @Override
                public void onResponse(Call call, String response) {
                    try {
                        JSONObject object=new JSONObject(response);
                        int result=object.getInt("result");
                        // Both keys are required. A JSONException shows a failure toast.
                        String massage=object.getString("massage");
                        // Result 0 is success; every other code shows only the server's message,
                        // with no separate failure toast.
                        if (result==0){
                            // Receivers registered for this action learn that a track was removed.
                            BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.delete");
                            ToastHelper.getInstance().showShortToast("歌曲删除成功");
                        }else {
                            ToastHelper.getInstance().showShortToast(massage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.getInstance().showShortToast("歌曲删除失败");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                    // Transport failures show the failure text with the callback id appended, so
                    // an id of 3 gives that text followed by 3.
                    ToastHelper.getInstance().showShortToast("歌曲删除失败"+id);
                }
            });
            // The menu is dismissed right after the post call, without depending on the reply's
            // outcome.
            mMenu.dismiss();

        }
    }
}
