/*
 * Deletes a whole playlist on the server from a popup menu item. The click packs the account key
 * and playlist ID into a request bean, sends it as JSON, and closes the menu. The reply callback
 * shows a toast and, on success, sends a broadcast announcing the deletion.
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

public class DeletePlaylistClickListener implements View.OnClickListener {
    private PopupWindow mMenu;
    private String id;
    public DeletePlaylistClickListener(String id, PopupWindow menu) {
        mMenu = menu;
        this.id=id;
    }

    @Override
    public void onClick(View v) {
        // A null menu makes the click a no-op, and no request is made.
        if (mMenu != null){
            RequestPlaylistBean requestPlaylistBean=new RequestPlaylistBean();
            requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
            requestPlaylistBean.setPlaylistID(id);
            Gson gson=new Gson();
            String json=gson.toJson(requestPlaylistBean);
            OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeletePlaylistDetaillUrl(), "DEL_PLAYLIST", json, new OkHttpClientManager.StringResultCallBack() {
                @Override
                public void onResponse(Call call, String response) {
                    try {
                        JSONObject object=new JSONObject(response);
                        // Both keys must be present; if either is missing, the JSONException skips
                        // every toast below.
                        int result=object.getInt("result");
                        String massage=object.getString("massage");
                        // Only result 0 counts as success; any other code shows the server's
                        // message text as it is.
                        if (result==0){
                            BroadcastHelper.sendBroadcast("com.lannero.music.playlist.delete");
                            ToastHelper.getInstance().showShortToast("歌单删除成功");
                        }else {
                            ToastHelper.getInstance().showShortToast(massage);
                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks a key, is only logged, and the
                        // user sees no toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                    // The callback id is appended to the failure text.
                    ToastHelper.getInstance().showShortToast("歌单删除失败"+id);
                }
            });
            mMenu.dismiss();

        }

    }
}
