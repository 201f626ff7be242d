/*
 * Shows a paged list of hot comments for one album, taken from the "albumId" intent extra, and
 * lets a logged-in user post a comment or a reply. getHotComment fetches page mPage, and its
 * callback stores the response in mHotCommentResult. showData then appends that page to mDataList,
 * the list the CommentAdapter renders, and ends it with a Footer whose flag says whether a full
 * page came back. initHotComments restarts at page 1 (at start, on refresh and after a post), the
 * scroll listener calls loadMore for later pages, and isLoading keeps these requests one at a
 * time.
 */
package com.lannero.music.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.Visitable;
import com.lannero.music.bean.comment.Comment;
import com.lannero.music.bean.comment.CommentResult;
import com.lannero.music.bean.comment.Footer;
import com.lannero.music.bean.comment.SendCommentResult;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.ui.adapter.CommentAdapter;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.SoftInputUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HotCommentActivity extends TranslucentStatusBarActivity implements CommentAdapter.ItemClickListener, CommentAdapter.OnRefreshListener {
    private static final String TAG = HotCommentActivity.class.getSimpleName();
    /**
     * The same list object is handed to the adapter in initRecyClerView, so showData edits it in
     * place and then notifies the adapter; after any successful load its last element is a Footer.
     */
    private List<Visitable> mDataList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private CommentAdapter mAdapter;
    private EditText mEditText;
    private View mSendCommentView;
    private LoginPopupWindow mLoginPopupWindow;
    private long mAlbumId;
    private int mPage;
    /**
     * Comment id the next post replies to; "0" means a top-level comment, and it goes back to "0"
     * after every send response.
     */
    private String mReplyId = "0";
    /**
     * Maximum comment length; the TextWatcher cuts longer input back to this many characters.
     */
    private static final int CHAR_COUNT = 150;
    /**
     * Latest page response; loadMore reads its list size to decide whether another page may exist.
     */
    private CommentResult mHotCommentResult;
    private RelativeLayout toolbar_back;
    /**
     * Set before each request and cleared in showData() or when a later page fails, so at most one
     * page request runs at a time.
     */
    private boolean isLoading;
    /**
     * Comments requested per page; a page returning fewer than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;

    @Override
    public void findViews() {
        super.findViews();
        mRecyclerView = findViewById(R.id.rv_comment);
        mEditText = findViewById(R.id.edt_comment);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The album id must be read before the adapter and the first request are built, since both
        // use mAlbumId.
        getIntentContent();
        initRecyClerView();
        initHotComments();
        initSendEditView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses a login popup opened by a send attempt when the activity comes back to the
        // foreground.
        if (mLoginPopupWindow != null)
            mLoginPopupWindow.disMiss();
    }

    private void getIntentContent() {
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent.
        mAlbumId = intent.getLongExtra("albumId", 0);
    }

    private void initHotComments() {
        // A request already in flight wins; a refresh during it is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        mPage = 1;
        getHotComment();
    }

    private void loadMore() {
        if (isLoading) {
            return;
        }
        // Stops paging when the last page returned fewer than PAGE_SIZE comments, e.g. 13 comments
        // on page 3 means no page 4 is asked for. Before any response mHotCommentResult is null
        // and the request goes ahead.
        if (mHotCommentResult != null && mHotCommentResult.getCommentHotList().size() < PAGE_SIZE) {
            return;
        }
        isLoading = true;
        // mPage advances before the request so getHotComment builds the URL for the next page;
        // onError steps it back.
        mPage++;
        getHotComment();
    }

    private void getHotComment() {
        String getHotCommentUrl = HttpHelper.getGetHotCommentUrl(mAlbumId, mPage, PAGE_SIZE);
        Log.e(TAG, "loadData: "+getHotCommentUrl );
        OkHttpClientManager.gsonDFGetRequest(getHotCommentUrl, "getHotCommentUrl"+mAlbumId, new OkHttpClientManager.GsonResultCallback<CommentResult>() {
            @Override
            public void onError(Call request, Exception e, int errcode) {
                // A failed later page undoes the increment so the next scroll retries the same
                // page, and leaves the list untouched. A failed first page goes through showData,
                // which rebuilds the list from the previous response if there is one.
                if (mPage > 1) {
                    mPage--;
                    isLoading = false;
                    return;
                }
                showData();
            }

            @Override
            public void onResponse(Call call, CommentResult commentResult) {
                Log.e(TAG, "onResponse: "+commentResult.toString() );
                mHotCommentResult = commentResult;
                showData();
            }
        });
    }

    private void showData() {
        // Nothing loaded yet (e.g. the first request failed)
        if (mHotCommentResult == null) {
            isLoading = false;
            return;
        }
        // Page 1 (first load, refresh, after a post) starts the list again. A later page removes
        // the Footer added by the previous load, so footers never pile up in the middle of the list.
        if (mPage == 1) mDataList.clear();
        if (mDataList != null && mDataList.size() > 0)
            mDataList.remove(mDataList.size() - 1);
        mDataList.addAll(mHotCommentResult.getCommentHotList());
        // Example: a page of 20 comments gives Footer(true), a page of 19 gives Footer(false), the
        // same end-of-list test loadMore uses.
        if (mHotCommentResult.getCommentHotList().size() < PAGE_SIZE) {
            mDataList.add(new Footer(false));
        } else {
            mDataList.add(new Footer(true));
        }
        mAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    private void initRecyClerView() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // True when the last visible row is the last item, e.g. 8 rows shown from position
                // 13 with 21 items. This fires on each scroll event at the bottom; loadMore's
                // guards drop the repeats.
                if ((visibleItemCount + pastVisibleItems) == totalItemCount) {
                    loadMore();
                }
            }
        });
        // Given the same mDataList that showData edits.
        mAdapter = new CommentAdapter(this, mDataList, mAlbumId, false);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCommentItemClick(Comment comment) {
        // Only the reply target and hint change; any typed text stays.
        mReplyId = String.valueOf(comment.getCommentid());
        mEditText.setHint("回复" + comment.getCustomerName() + ":");
    }

    private void initSendEditView() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Editable editable = mEditText.getText();
                // setText below fires onTextChanged again, but the length is then at most
                // CHAR_COUNT, so this branch is not entered a second time.
                if (editable.length() > CHAR_COUNT) {
                    ToastHelper.getInstance().showShortToast("超出字数限制");
                    // The cursor is saved first because setText replaces the text; it is then
                    // clamped, e.g. a cursor at 152 after a 152-character paste becomes 150.
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    str = str.substring(0, CHAR_COUNT);
                    mEditText.setText(str);
                    editable = mEditText.getText();
                    int length = editable.length();
                    if (selectionEnd > length) {
                        selectionEnd = length;
                    }
                    Selection.setSelection(editable, selectionEnd);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mSendCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not logged in: hide the keyboard and show the login popup anchored on the send
                // view; nothing is sent.
                if (!Status.hasLogined()) {
                    SoftInputUtil.setSoftInputVisible(mEditText, false);
                    mLoginPopupWindow = new LoginPopupWindow(HotCommentActivity.this, view, new WxLoginProgressDialog(HotCommentActivity.this));
                    mLoginPopupWindow.show();
                    return;
                }
                if (mEditText.getText().toString().isEmpty()) {
                    ToastHelper.getInstance().showShortToast("发送内容不能为空");
                    return;
                }
                String url = HttpHelper.getUploadCommentUrl();
                Map<String, String> params = new HashMap<>();
                params.put("accountNo", HttpHelper.getApikey());
                params.put("albumId", String.valueOf(mAlbumId));
                // "0" for a new comment, or the id of the comment last tapped.
                params.put("replyid", mReplyId);
                params.put("content", mEditText.getText().toString());
                // Dismissed in both callbacks, on error and on response.
                final ProgressDialog progressDialog = new ProgressDialog(HotCommentActivity.this);
                progressDialog.show();
                OkHttpClientManager.gsonDFPostRequest(url, "sendComment", params, new OkHttpClientManager.GsonResultCallback<SendCommentResult>() {
                    @Override
                    public void onError(Call request, Exception e, int errcode) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, SendCommentResult commentResult) {
                        progressDialog.dismiss();
                        // Result 0 means the post succeeded: the list reloads from page 1 and the
                        // keyboard is hidden.
                        if (commentResult.getResult() == 0) {
                            ToastHelper.getInstance().showShortToast(commentResult.getMsg());
                            initHotComments();
                            SoftInputUtil.setSoftInputVisible(mEditText, false);
                        }
                        // The box, hint and reply target are reset whatever the result code is, but
                        // not on a network error.
                        mEditText.setText("");
                        mEditText.setHint("我来说两句");
                        mReplyId = "0";
                    }
                });
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot_comment;
    }

    @Override
    public void onRefresh() {
        // Reloads from page 1; ignored while a request is running.
        initHotComments();
    }
}
