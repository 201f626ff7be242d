/*
 * Toggles whether an album is marked as collected and switches an ImageView between the selected
 * and unselected drawables to match. When the user is logged in, a collected album is a server
 * playlist converted from the album, mirrored locally as PlayListMusic rows of type "album". When
 * logged out, it is a local Album row. onCollectClick reads the current state through isCollected
 * and then deletes or creates the record on the matching side; insertIntoPlayListDB finishes the
 * logged-in create path by fetching the new playlist and storing it. The view stops taking clicks
 * during a toggle and is re-enabled in the response and error callbacks and in the local branch.
 */
package com.lannero.music.helper;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.Result;
import com.lannero.music.db.Album;
import com.lannero.music.db.PlayList;
import com.lannero.music.db.PlayListMusic;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionHelper {

    /**
     * albumName and albumPicUrl are used only when creating a record, and artistName only in the
     * logged-out branch.
     */
    public static void onCollectClick(final ImageView view, final long albumId, final String albumName, String artistName, final String albumPicUrl) {
        // Blocks repeat taps while the toggle runs. Each branch below ends with
        // setClickable(true), and without it the button would stop responding.
        view.setClickable(false);
        boolean isCollected = isCollected(albumId);
        // This is fetched before the login check but read only in the logged-in delete path.
        // There, isCollected has just found this same query non-empty, so get(0) has a row.
        final List<PlayListMusic> playListMusics = DBManager.getInstance().getPlayListMusicByTypeAndAlbumId("album", albumId);
        if (Status.hasLogined()) {
            if (isCollected) {
                String url = HttpHelper.getDeletePlayListUrl(playListMusics.get(0).getPlayListId());
                Log.e("url", "getDeletePlayListUrl: " + url);
                OkHttpClientManager.gsonDFPostRequest(url, "DeletePlayList", new HashMap<String, String>(), new OkHttpClientManager.GsonResultCallback<Result>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.setClickable(true);
                    }

                    @Override
                    public void onResponse(Call call, Result response) {
                        // The local playlist is removed and the icon cleared only for a non-null
                        // response whose result flag is true. Otherwise the button just becomes
                        // clickable again and the icon stays as it was.
                        if (response != null && response.isResult()) {
                            DBManager.getInstance().deletePlayListById(playListMusics.get(0).getPlayListId());
                            view.setImageResource(R.drawable.icon_like_no_selected);
                        }
                        view.setClickable(true);
                    }
                });
            } else {
                String url = HttpHelper.getConvertAlbumToPlayList(albumId, albumName, albumPicUrl);
                OkHttpClientManager.stringDFPostRequest(url, "ConvertAlbumToPlayList" + albumId, new HashMap<String, String>(), new OkHttpClientManager.StringResultCallBack() {
                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when playListId is absent, and the
                            // catch below then re-enables the button. An empty id reaches the same
                            // outcome through the else branch.
                            String playListId = jsonObject.getString("playListId");
                            if (!StringUtil.isEmpty(playListId)) {
                                // 网络请求完成进行下一笔请求
                                insertIntoPlayListDB(playListId, view);
                            } else {
                                view.setClickable(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.setClickable(true);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.setClickable(true);
                    }
                });
            }
        } else {
            if (isCollected) {
                // Logged-out state is purely local: removing the Album row is what makes
                // isCollected return false afterwards.
                DBManager.getInstance().deleteAlbumById(albumId);
                view.setImageResource(R.drawable.icon_like_no_selected);
            } else {
                Album album = new Album(albumId, albumName, artistName, albumPicUrl);
                DBManager.getInstance().insert(album);
                view.setImageResource(R.drawable.icon_like_selected);
                // The animation plays only when collecting, not when removing.
                runCollectAnim(view);
            }
            view.setClickable(true);
        }
    }

    private static void insertIntoPlayListDB(final String playListId, final ImageView view) {
        // The id string from the convert reply is parsed as a long to build the lookup URL, so it
        // must be numeric.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getGetPlayListByIdUrl(Long.parseLong(playListId)), "getGetPlayListById",
                new OkHttpClientManager.GsonResultCallback<PlayList>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.setClickable(true);
                    }

                    @Override
                    public void onResponse(Call call, PlayList response) {
                        // The selected icon is set only when the insert returns a value above
                        // zero, but the animation and re-enable run either way.
                        if (DBManager.getInstance().insert(response) > 0) {
                            view.setImageResource(R.drawable.icon_like_selected);
                        }
                        runCollectAnim(view);
                        view.setClickable(true);
                    }
                });
    }

    /**
     * Sets the icon from stored state with no network request.
     */
    public static void updateCollectedButtonStatus(long albumId, ImageView imageView) {
        if (isCollected(albumId)) {
            imageView.setImageResource(R.drawable.icon_like_selected);
        } else {
            imageView.setImageResource(R.drawable.icon_like_no_selected);
        }
    }

    /**
     * Which store is checked depends on the current login state. For example, an album collected
     * while logged out exists only as an Album row, so it reads as not collected after login until
     * a playlist row of type album exists for it.
     */
    private static boolean isCollected(long albumId) {
        if (Status.hasLogined()) {
            List<PlayListMusic> playListMusics = DBManager.getInstance().getPlayListMusicByTypeAndAlbumId("album", albumId);
            if (playListMusics != null && playListMusics.size() > 0) {
                return true;
            }
        } else {
            Album album = DBManager.getInstance().getAlbumById(albumId);
            if (album != null) {
                return true;
            }
        }
        return false;
    }

    private static void runCollectAnim(ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_collect);
        // With fillAfter false, the view returns to its normal drawing when the animation ends
        // instead of holding the last frame.
        animation.setFillAfter(false);
        view.startAnimation(animation);
    }
}
