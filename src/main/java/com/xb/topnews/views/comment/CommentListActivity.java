/*
 * Shows the comments for one content id in a ListView, fetching them page by page with a page
 * token. From the list the user can open a comment, like it, delete it, open its options or write
 * a new one. The comments list is handed to the adapter when it is built and is then changed in
 * place by page loads, editor and detail results, likes and deletes, and each change is followed
 * by a data-set refresh. A loading flag allows only one page request at a time. An empty view laid
 * over the list appears when a finished load, a new comment or a delete leaves the list empty.
 */
package com.xb.topnews.views.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.adapter.CommentAdapter;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.CommentWrapper;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.views.BaseActivity;
import com.xb.topnews.views.CommentEditorActivity;
import com.xb.topnews.widget.LoadMoreHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the extra.content_id extra in onCreate, with 0 as the default, and sent with every
     * page request, editor intent and detail intent.
     */
    long contentId;

    CommentAdapter adapter;

    private ListView listView;
    private TextView commentEditorButton;
    /**
     * Token for the next page request. Each successful response replaces it; a failure leaves it
     * as it is, so the next load asks for the same page again.
     */
    private String pageToken = "";
    private LoadMoreHelper loadMoreController;
    /**
     * Set while a page request is running, so the first load and load-more calls cannot overlap.
     * Both callbacks clear it before the destroyed check, so it is reset even after the activity
     * is gone.
     */
    private boolean loading = false;
    /**
     * List given to the adapter; adapter positions and item ids index into it, which is why each
     * callback checks bounds before using one.
     */
    List<Comment> comments;
    View emptyView;

    public static Intent createIntent(Context context, long newsId) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("extra.content_id", newsId);
        return intent;
    }

    /**
     * Appends the next page of comments for contentId, and returns at once if a request is already
     * running.
     */
    final void loadComments() {
        if (loading) return;
        loading = true;
        NewsApi.getComments(contentId, pageToken, new ConfigCallback<CommentWrapper>() {
            @Override
            public void onSuccess(CommentWrapper result) {
                loading = false;
                // Once the activity is destroyed the response is dropped and no view is touched.
                if (destroyed) return;
                pageToken = result.getPageToken();

                // An empty token marks the last page, so the helper is set to no-more and its
                // footer is hidden; otherwise only finishLoading is called.
                if (TextUtils.isEmpty(pageToken)){
                    loadMoreController.setNoMore();
                    loadMoreController.hideFooter();
                }else {
                    loadMoreController.finishLoading();
                }

                // A page with no comments adds nothing and skips the refresh, but the empty-view
                // check below still runs, so an empty first page shows the empty view.
                if (!ArrayUtils.isEmpty(result.getComments())) {
                    comments.addAll(Arrays.asList(result.getComments()));
                    adapter.notifyDataSetChanged();
                }

                emptyView.setVisibility(comments.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int code, String msg) {
                loading = false;
                if (destroyed) return;
                // The page token is not advanced here, so the next load-more tries the same page
                // again.
                loadMoreController.finishLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 comes back from the detail screen opened by an item tap; request 100 comes
        // back from the editor opened by the button or the empty view.
        if (requestCode == 101) {
            //comment detail activity return
            if (resultCode == Activity.RESULT_OK) {
                Comment topComment = data.getParcelableExtra("extra.comment");
                ArrayList<Comment> subComments = data.getParcelableArrayListExtra("extra.comments");

                // The returned top comment takes the place of the entry with the same id and keeps
                // its position; if no id matches, nothing is replaced.
                if (topComment != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getId() == topComment.getId()) {
                            comments.remove(i);
                            comments.add(i, topComment);
                            break;
                        }
                    }
                }

                if (subComments != null) {
                    // Returned sub-comments go in front of every loaded comment, in the order they
                    // came back.
                    comments.addAll(0, subComments);
                }

                // Refreshes only when a top comment or a non-empty sub-comment list came back.
                if (topComment != null || (subComments != null && subComments.size() > 0)){
                    adapter.notifyDataSetChanged();
                }
            }
        }else if (requestCode == 100){
            //new comment return
            if (resultCode == Activity.RESULT_OK) {
                Comment comment = data.getParcelableExtra("extra.comment");
                // The new comment goes to the top and the list scrolls there so it is in view; the
                // check below then hides the empty view.
                comments.add(0, comment);
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
                emptyView.setVisibility(comments.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_editor:
            case R.id.comment_empty_view:
                // Both the editor button and the empty view open the editor with 0L as the comment
                // id.
                Intent intent = CommentEditorActivity.createIntent(this, contentId, 0L) ;
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentId = getIntent().getLongExtra("extra.content_id", 0);
        // The theme is chosen before setContentView so that the layout is inflated with the dark
        // or the light style.
        if (AppPreferences.getInstance(getApplicationContext()).isDarkTheme()) {
            setTheme(R.style.AppTheme_Dark_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        setContentView(R.layout.activity_comment_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        listView = (ListView) findViewById(R.id.listView);
        commentEditorButton = (TextView)findViewById(R.id.tv_comment_editor);
        loadMoreController = new LoadMoreHelper(listView);
        loadMoreController.threshold = 5;
        // The list is created before the adapter, so the adapter is built with this instance.
        comments = new ArrayList<>();
        adapter = new CommentAdapter(comments);
        listView.setAdapter(adapter);

        float scale = DisplayUtils.getFontScale(getApplicationContext());
        adapter.setFontScale(scale);

        // Inflated against listView only to get layout params, then added to listView's parent so
        // it fills that parent over the list. It stays hidden until a load finds no comments.
        emptyView = getLayoutInflater().inflate(R.layout.layout_comment_empty, listView, false);
        // This id lets onClick send taps on the empty view to the editor.
        emptyView.setId(R.id.comment_empty_view);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Requests the first page; later pages come through the load-more listener set at the end
        // of onCreate.
        loadComments();

        commentEditorButton.setOnClickListener(this);
        emptyView.setOnClickListener( this );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the adapter's item id is the index into comments
                int itemId = (int) parent.getAdapter().getItemId(position);
                // An id outside the list is ignored, so comments is never indexed out of range.
                if (itemId < 0 || itemId >= comments.size()) return;
                Comment comment = comments.get(itemId);
                Intent intent = CommentDetailActivity.createIntent(CommentListActivity.this, contentId, comment);
                startActivityForResult(intent, 101);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemId = (int) parent.getAdapter().getItemId(position);
                // A long press opens the options dialog; returning true consumes the event, so no
                // item click follows it.
                if (itemId < 0 || itemId >= comments.size()) return true;
                Comment comment = comments.get(itemId);
                CommentOptionsDialog dialog = CommentOptionsDialog.newInstance(comment);
                dialog.show(getSupportFragmentManager(), "comment_options");
                return true;
            }
        });

        adapter.listener = new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onLikeClick(int position) {
                if (position < 0 || position >= comments.size()) return;
                Comment comment = comments.get(position);
                // The like shows at once: the flag is set and the count goes up, for example from
                // 4 to 5, before likeComment is sent. A second tap only shows a toast and does not
                // unlike.
                if (!comment.isLiked()) {
                    comment.setLiked(true);
                    comment.setLikeNum(comment.getLikeNum() + 1);
                    adapter.notifyDataSetChanged();
                    CommentApi.likeComment(comment.getId());
                } else {
                    showAlreadyLikedToast();
                }
            }

            @Override
            public void onDeleteClick(final int position) {
                if (position < 0 || position >= comments.size()) return;
                final Comment comment = comments.get(position);
                // Deletion happens only through the confirming button; the cancel button just
                // closes the dialog.
                new AlertDialog.Builder(CommentListActivity.this)
                        .setTitle(R.string.comment_delete_title)
                        .setPositiveButton(R.string.comment_delete_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommentApi.deleteComment(comment.getId(), new ConfigCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        // A response that arrives after the activity is destroyed
                                        // changes nothing.
                                        if (destroyed) return;
                                        // Removed as itself: a comment put at the top meanwhile
                                        // moves it from the position captured at the tap.
                                        comments.remove(comment);
                                        adapter.notifyDataSetChanged();
                                        emptyView.setVisibility(comments.size() > 0 ? View.GONE : View.VISIBLE);
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        // On failure the comment stays in the list, and the server
                                        // message is shown only if it is non-empty.
                                        if (!TextUtils.isEmpty(msg)) {
                                            showToast(msg);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        };

        // Every load-more trigger goes through loadComments, so its loading flag drops triggers
        // while a page is still in flight.
        loadMoreController.onLoadMoreListener = new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
