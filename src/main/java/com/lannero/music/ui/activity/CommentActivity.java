/*
 * Shows the comments for one album in a list and lets a logged-in user post a comment or a reply
 * to a tapped comment. If no album name came with the intent, initData first fetches the album
 * detail, and then load fires the new-comments and hot-comments requests together. showData
 * rebuilds the whole list only after both callbacks have run, counted down through mLoadCount.
 * Scrolling to the end pages in further new comments through loadMore and showMore, which swap the
 * trailing footer for the next page. The full load and load-more both check and set isLoading, so
 * they never overlap, and a successful post reloads everything.
 */
package com.lannero.music.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.Visitable;
import com.lannero.music.bean.comment.CategoryTitle;
import com.lannero.music.bean.comment.Comment;
import com.lannero.music.bean.comment.CommentResult;
import com.lannero.music.bean.comment.Footer;
import com.lannero.music.bean.comment.HeaderAlbum;
import com.lannero.music.bean.comment.SendCommentResult;
import com.lannero.music.bean.comment.ToAllHot;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.helper.DialogHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.ui.adapter.CommentAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.SoftInputUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CommentActivity extends TranslucentStatusBarActivity implements CommentAdapter.ItemClickListener,
        CommentAdapter.OnRefreshListener {
    private static final String    TAG = CommentActivity.class.getSimpleName();
    private LoginPopupWindow loginPopupWindow;
    /**
     * Defaults to 0 when the intent carries no "albumId" extra; every request for comments and
     * album detail is keyed by it.
     */
    private long      mAlbumId;
    private           String mAlbumName;
    private           String mArtists;
    private           String mImg;
    private boolean   isFromScan;
    private boolean   isLoading;
    /**
     * Number of callbacks a full load still waits for; load sets it to 2 and showData decrements
     * it once per callback.
     */
    private int       mLoadCount;
    private RecyclerView      mRecyclerView;
    private CommentAdapter    mAdapter;
    /**
     * Index of the last new-comments page requested; a full load resets it to 0 and loadMore
     * advances it.
     */
    private int               mPage;
    private static final int PAGE_SIZE  = 20;
    /**
     * Maximum length of the comment input; onTextChanged cuts anything longer.
     */
    private static final int CHAR_COUNT = 150;
    /**
     * Mixed rows for the adapter (album header, category titles, comments, the ToAllHot row), and
     * both showData and showMore leave a Footer as its last element, which showMore relies on when
     * it removes the last item.
     */
    private List<Visitable> mDataList;
    /**
     * First page of new comments from the latest full load; loadMore responses do not replace it,
     * so onLoadMore decides from this page.
     */
    private CommentResult mCommentResult;
    private CommentResult mHotCommentResult;
    private EditText      mEditText;
    private RelativeLayout toolbar_back;

    private View mSendCommentView;
    /**
     * "0" is the value used when no comment has been tapped; it is restored together with the
     * default hint after every server response to a post.
     */
    private String mReplyId = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentContent must run before initData, which branches on mAlbumName and requests by
        // mAlbumId.
        super.onCreate(savedInstanceState);
        getIntentContent();

        initRecyClerView();
        initSendEditView();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the activity returns to the front, a login popup opened by the send button is
        // dismissed.
        if(loginPopupWindow != null){
            loginPopupWindow.disMiss();
        }
    }

    private void initSendEditView() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole text, not just the changed span. For example, pasting until the
                // text is 160 characters with the cursor at 160 keeps the first 150 characters and
                // moves the cursor to 150; the cut always drops the tail, wherever the insertion
                // was.
                Editable content = mEditText.getText();

                if (content.length() > CHAR_COUNT) {
                    ToastHelper.getInstance().showShortToast("超出字数限制");

                    int selectionEnd = Selection.getSelectionEnd(content);
                    String temp = content.toString();
                    String newStr = temp.substring(0, CHAR_COUNT);

                    // setText fires this watcher again, but the new length equals CHAR_COUNT, so
                    // the check fails and the recursion stops.
                    mEditText.setText(newStr);
                    // Fetched again so the selection is set on the text now shown in the view.
                    content = mEditText.getText();

                    int newLen = content.length();
                    if (selectionEnd > newLen) {
                        selectionEnd = content.length();
                    }
                    Selection.setSelection(content, selectionEnd);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mSendCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否登录
                if(!Status.hasLogined()){
                    //隐藏输入法
                    SoftInputUtil.setSoftInputVisible(mEditText,false);
                    //开启登录弹窗
                    loginPopupWindow = new LoginPopupWindow(CommentActivity.this,v,new WxLoginProgressDialog(CommentActivity.this));
                    loginPopupWindow.show();
                    // Not logged in: nothing is sent and the typed text stays in the box.
                    return;
                }

                Editable content = mEditText.getText();

                // Only a completely empty box is rejected; text made of spaces is sent.
                if (content.toString().isEmpty()) {
                    ToastHelper.getInstance().showShortToast("发送内容不能为空");
                    return;
                }

                String url = HttpHelper.getUploadCommentUrl();
                Map<String, String> maps = new HashMap<>();
                maps.put("accountNo", HttpHelper.getApikey());
                maps.put("albumId", String.valueOf(mAlbumId));
                // Carries the tapped comment's id, so the post becomes a reply when one was
                // chosen.
                maps.put("replyid", mReplyId);
                maps.put("content", content.toString());

                // Dismissed in both callbacks, on transport error and on any server response.
                final ProgressDialog pd = new ProgressDialog(CommentActivity.this);
                pd.show();

                OkHttpClientManager.gsonDFPostRequest(url, "sendComment", maps, new OkHttpClientManager.GsonResultCallback<SendCommentResult>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        pd.dismiss();
                        ToastHelper.getInstance().showShortToast(getString(R.string.text_comment_fail));
                    }

                    @Override
                    public void onResponse(Call call, SendCommentResult result) {
                        pd.dismiss();
                        // Any server response clears the input and resets the hint and the reply
                        // target, even one that reports failure. A transport error keeps the text.
                        mEditText.setText("");
                        mEditText.setHint("我来说两句");
                        mReplyId = "0";

                        // Result 0 is treated as success: the server message is shown, the whole
                        // list is reloaded, and the keyboard is hidden. Any other result opens a
                        // dialog with the server message, or a default failure text if it is
                        // empty.
                        if (result.getResult() == 0) {
                            ToastHelper.getInstance().showShortToast(result.getMsg());
                            initData();
                            SoftInputUtil.setSoftInputVisible(mEditText,false);
                        } else {
                            DialogHelper.getMessageDialog(CommentActivity.this, TextUtils.isEmpty(result.getMsg()) ? getString(R.string.text_comment_fail)
                                    : result.getMsg(), (dialog, which) -> dialog.dismiss()).show();
                        }
                    }
                });
            }
        });
    }

    private void initRecyClerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        // Vertical list whose scroll listener asks for the next page of new comments.
        mRecyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // No paging before a full load has stored a first page, and none when that first
                // page held fewer than PAGE_SIZE comments.
                if (mCommentResult != null) {
                    if (mCommentResult.getCommentNewList().size() < PAGE_SIZE) return;
                    loadMore();
                }
            }
        });
    }

    private void getIntentContent() {
        // Missing string extras come back null; a null album name makes initData fetch the album
        // detail first.
        mAlbumId = getIntent().getLongExtra("albumId", 0);
        mAlbumName = getIntent().getStringExtra("albumName");
        mArtists = getIntent().getStringExtra("artists");
        mImg = getIntent().getStringExtra("img");
        isFromScan = getIntent().getBooleanExtra("isFromScan", false);
    }

    private void initData() {
        // Header fields come from the album detail when they were not passed in. If that request
        // fails, a toast is shown and no comments are loaded.
        if (mAlbumName == null) {
            String url = HttpHelper.getAlbumDetailUri(mAlbumId);
            Log.e(TAG, "loadData:  getAlbumDetailUri " + url);

            OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest"+HttpHelper.getApikey(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastHelper.getInstance().showShortToast("加载失败");
                }

                @Override
                public void onResponse(Call call, AlbumDetail response) {
                    mAlbumName = response.getName();
                    mArtists = response.getArtists();
                    mImg = response.getSmallimg();

                    load();
                }
            });
        } else {
            load();
        }
    }

    private void load() {
        // A full load is ignored while any load is in flight; isLoading is cleared in showData.
        if (isLoading) return;

        isLoading = true;
        // Set before either request starts so showData waits for both callbacks, whichever
        // finishes first.
        mLoadCount = 2;
        mPage = 0;

        loadNewComments();
        loadHotComments();
    }

    private void loadMore() {
        // Skipped while a full load or another load-more is in flight. The page number advances
        // before the request is made.
        if (isLoading) return;
        isLoading = true;
        mPage++;
        Log.e(TAG, "loadMore: mPage: " + mPage);

        String url = HttpHelper.getGetCommentUrl(mAlbumId, mPage, PAGE_SIZE);
        Log.e(TAG, "loadData: " + url);

        OkHttpClientManager.gsonDFGetRequest(url, "getComments" + mAlbumId, new OkHttpClientManager.GsonResultCallback<CommentResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolls the page back so the next scroll asks for the same page. For example, a
                // failed page 1 leaves mPage at 0, and the next attempt requests 1 again.
                mPage--;
                showMore(null);
            }

            @Override
            public void onResponse(Call call, CommentResult response) {
                Log.e(TAG, "onResponse: " + response.toString());

                showMore(response);
            }
        });
    }

    /**
     * Clears isLoading before anything else, so every exit path unblocks further loads. The old
     * footer is removed and the page is appended with a new footer: a page of 7 comments gets
     * Footer(false), and a full page of 20 gets Footer(true).
     */
    private void showMore(CommentResult commentResult) {
        isLoading = false;
        // a failed request leaves the list as it is
        if (commentResult == null) return;
        List<Comment> comments = commentResult.getCommentNewList();
        if (comments == null) return;
        mDataList.remove(mDataList.size()-1);
        mDataList.addAll(comments);

        if(comments.size() < PAGE_SIZE){
            mDataList.add(new Footer(false));
        }else{
            mDataList.add(new Footer(true));
        }

        mAdapter.notifyDataSetChanged();
    }

    private void loadHotComments() {
        String url = HttpHelper.getGetHotCommentUrl(mAlbumId, 1, 2);
        Log.e(TAG, "loadData: " + url);

        // On error mHotCommentResult keeps whatever an earlier load stored, and showData is still
        // called so the count reaches zero.
        OkHttpClientManager.gsonDFGetRequest(url, "getHotCommentUrl" + mAlbumId, new OkHttpClientManager.GsonResultCallback<CommentResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "onError: " + e.getMessage());
                showData();
            }

            @Override
            public void onResponse(Call call, CommentResult response) {
                Log.e(TAG, "onResponse: " + response.toString());
                mHotCommentResult = response;
                showData();
            }
        });
    }

    private void loadNewComments() {
        // Uses mPage, which load has just reset to 0.
        String url = HttpHelper.getGetCommentUrl(mAlbumId, mPage, PAGE_SIZE);
        Log.e(TAG, "loadData: " + url);

        OkHttpClientManager.gsonDFGetRequest(url, "getComments" + mAlbumId, new OkHttpClientManager.GsonResultCallback<CommentResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "onError: " + e.getMessage());
                // An error still counts as a finished request, so the list is built from whatever
                // mCommentResult holds.
                showData();
            }

            @Override
            public void onResponse(Call call, CommentResult response) {
                Log.e(TAG, "onResponse: " + response.toString());
                mCommentResult = response;
                showData();
            }
        });
    }

    // builds the list once both the new and the hot comment requests have finished
    private void showData() {
        // The first callback to arrive only decrements the count; the second builds the list.
        mLoadCount--;
        if (mLoadCount != 0) return;

        isLoading = false;

        // A new list and a new adapter are made on every full load, replacing any pages added by
        // loadMore.
        mDataList = new ArrayList<Visitable>();

        mDataList.add(new HeaderAlbum(mAlbumId, mAlbumName, mArtists, mImg));

        // The hot section (title, hot comments, then the ToAllHot row) appears only for result 0
        // with a non-empty hot list.
        if (mHotCommentResult != null && mHotCommentResult.getResult() == 0) {
            if (mHotCommentResult.getCommentHotList() != null && mHotCommentResult.getCommentHotList().size() > 0) {
                mDataList.add(new CategoryTitle("热门评论"));

                mDataList.addAll(mHotCommentResult.getCommentHotList());
                mDataList.add(new ToAllHot());
            }
        }

        // The latest-comments title is always added, even when no new comments came back.
        mDataList.add(new CategoryTitle("最新评论"));

        if (mCommentResult != null && mCommentResult.getResult() == 0) {
            if (mCommentResult.getCommentNewList() != null && mCommentResult.getCommentNewList().size() > 0) {
                mDataList.addAll(mCommentResult.getCommentNewList());
            }
        }

        // Footer(false) when a new-comment result exists and its list is null or shorter than
        // PAGE_SIZE; Footer(true) otherwise, including when mCommentResult is null.
        if (mCommentResult != null && (mCommentResult.getCommentNewList() == null || mCommentResult.getCommentNewList().size()<PAGE_SIZE)) {
            mDataList.add(new Footer(false));
        } else {
            mDataList.add(new Footer(true));
        }

        mAdapter = new CommentAdapter(CommentActivity.this, mDataList, mAlbumId, isFromScan);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void findViews() {
        super.findViews();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_comment);
        mEditText = (EditText) findViewById(R.id.edt_comment);
        mSendCommentView = findViewById(R.id.tv_send);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCommentItemClick(Comment comment) {
        mReplyId = String.valueOf(comment.getCommentid());
        mEditText.setHint("回复" + comment.getCustomerName() + ":");
    }

    @Override
    public void onRefresh() {
        initData();
    }
}
