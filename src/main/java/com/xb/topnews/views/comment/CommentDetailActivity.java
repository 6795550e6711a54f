/*
 * Shows one comment as a list header, with the avatars of users who liked it, and lists its
 * replies below in an expandable list whose groups are built from a hot list and a regular list.
 * The activity starts with either a comment id or a parceled comment. onCreate binds a parceled
 * comment at once, then always fetches the comment detail to rebind the header and avatars, and
 * loads the first reply page; later pages are requested through LoadMoreHelper with a page token.
 * hotComments and comments are handed to the adapter by reference, so every change to them is
 * followed by notifyDataSetChanged and a re-expansion of all groups. Replies posted through
 * CommentEditorActivity come back in onActivityResult, and the back path returns the header
 * comment and any article-level replies to the caller.
 */
package com.xb.topnews.views.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xb.tin.R;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.adapter.CommentAdapter;
import com.xb.topnews.adapter.CommentExpandableAdapter;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.detail.ToastUtil;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.CommentDetail;
import com.xb.topnews.net.bean.CommentWrapper;
import com.xb.topnews.net.bean.User;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.net.params.RequestParams;
import com.xb.topnews.net.params.ResponseParser;
import com.xb.topnews.views.BaseActivity;
import com.xb.topnews.views.CommentEditorActivity;
import com.xb.topnews.widget.LoadMoreHelper;
import com.xb.topnews.widget.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comment detail.
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code shared by every editor launch; onActivityResult reacts only to this code
     * together with RESULT_OK.
     */
    private static final int REQ_POST_COMMENT = 100;

    /**
     * Content id passed unchanged to the editor; it is -1 when the intent lacks it.
     */
    long contentId;
    /**
     * Id used for the detail request, the reply pages and header replies. It comes from the
     * intent, or from the parceled comment's id in onCreate.
     */
    private long commentId;
    /**
     * Header comment. It is null until the intent parcel or the detail response supplies it, so
     * like handling, reply counting and updateLikeState check for null first.
     */
    Comment comment;

    CommentExpandableAdapter adapter;
    PinnedHeaderExpandableListView listView;
    private TextView commentEditorView;
    private TextView likeView;
    /**
     * Both lists are read directly by the adapter, so any mutation must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    List<Comment> hotComments;
    List<Comment> comments;
    View likedUsersHeader;
    LinearLayout likeUsersContainer;
    TextView likeUsersView;
    CommentAdapter.CommentViewHolder headerHolder;
    private LoadMoreHelper loadMoreHelper;

    /**
     * Cursor for the next reply page. It starts as an empty string for the first request and is
     * replaced by each successful response's token.
     */
    private String pageToken = "";
    /**
     * Keeps the initial call and load-more triggers from starting overlapping reply requests; both
     * callback branches clear it.
     */
    private boolean loadingReplies = false;

    /**
     * Builds the intent when only the id is known; the header stays empty until the detail request
     * returns.
     */
    public static Intent createIntent(Context context, long contentId, long commentId) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("extra.content_id", contentId);
        intent.putExtra("extra.comment_id", commentId);
        return intent;
    }

    /**
     * Builds the intent with a full comment so the header can be shown before any request;
     * onCreate takes commentId from this comment.
     */
    public static Intent createIntent(Context context, long contentId, Comment comment) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("extra.content_id", contentId);
        intent.putExtra("extra.comment", comment);
        return intent;
    }

    /**
     * Replies posted straight to the article from this screen, newest first. They are returned in
     * onBackPressed and pruned by id when one is deleted here.
     */
    ArrayList<Comment> articleComments = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_POST_COMMENT && resultCode == RESULT_OK) {
            // The editor returns the posted comment and a flag telling whether it was posted to
            // the article rather than as a reply.
            Comment comment = data.getParcelableExtra("extra.comment");
            if (data.getBooleanExtra("extra.to_article", false)) {
                // Prepended so the list stays newest first, matching the order of comments below.
                articleComments.add(0, comment);
            }
            // Any reply posted from this screen increases the header comment's reply count, once
            // that comment has come, and is put at the top of the regular comments, even when it
            // was a reply to a child comment.
            if (this.comment != null) {
                this.comment.setReplyNum(this.comment.getReplyNum() + 1);
            }
            comments.add(0, comment);
            adapter.notifyDataSetChanged();
            // Every group is expanded again after the data change so no reply is hidden; group
            // clicks are consumed below, so users cannot collapse them either.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

            // Scrolls to the first child of the last group, converted to a flat index that also
            // counts the list header view. With two groups, the packed position is group 1, child
            // 0.
            long pos = ExpandableListView.getPackedPositionForChild(adapter.getGroupCount() - 1, 0);
            int target = listView.getFlatListPosition(pos);
            listView.smoothScrollToPosition(target);
            ToastUtil.showIconToastRes(this, R.string.comment_post_success);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands back the header comment, whose like and reply counts may have changed here,
        // together with the article-level replies. setResult has to run before super, which
        // finishes the activity.
        Intent data = new Intent();
        data.putExtra("extra.comment", comment);
        data.putExtra("extra.comments", articleComments);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the bottom editor field, the bottom like button and the header's like
        // count.
        switch (v.getId()) {
            case R.id.tv_comment_editor:
                // The editor is aimed at commentId, so this reply goes to the header comment.
                startActivityForResult(CommentEditorActivity.createIntent(CommentDetailActivity.this, contentId, commentId), REQ_POST_COMMENT);
                break;
            case R.id.tv_like:
            case R.id.tv_like_num:
                if (comment != null) {
                    // The like is applied locally first: flag, count and both like views change
                    // before the request is sent, and the request's outcome is not awaited. A
                    // second tap only shows a toast.
                    if (!comment.isLiked()) {
                        comment.setLiked(true);
                        comment.setLikeNum(comment.getLikeNum() + 1);
                        updateLikeState();
                        CommentApi.likeComment(comment.getId());
                    } else {
                        showAlreadyLikedToast();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids default to -1 when the extra is missing.
        contentId = getIntent().getLongExtra("extra.content_id", -1);
        commentId = getIntent().getLongExtra("extra.comment_id", -1);
        comment = getIntent().getParcelableExtra("extra.comment");

        // The theme is chosen before setContentView, since a theme set afterwards would not apply
        // to the views already inflated.
        boolean isDark = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
        if (isDark) {
            setTheme(R.style.AppTheme_Dark_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        setContentView(R.layout.activity_comment_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentEditorView = (TextView) findViewById(R.id.tv_comment_editor);
        likeView = (TextView) findViewById(R.id.tv_like);
        listView = (PinnedHeaderExpandableListView) findViewById(R.id.listView);
        // Inflated with listView as the parent only for layout params; addHeaderView attaches it.
        View headerView = getLayoutInflater().inflate(R.layout.layout_comment_header, listView, false);
        likedUsersHeader = headerView.findViewById(R.id.liked_users_header);
        likeUsersContainer = (LinearLayout) headerView.findViewById(R.id.like_users_container);
        likeUsersView = (TextView) headerView.findViewById(R.id.tv_like_users);

        // The header is added before setAdapter, which older platform versions require. Passing
        // false for selectable keeps taps on the header from counting as list item clicks.
        listView.addHeaderView(headerView, null, false);
        hotComments = new ArrayList<>();
        comments = new ArrayList<>();
        adapter = new CommentExpandableAdapter(this, hotComments, comments);
        listView.setAdapter(adapter);
        // The adapter's font scale is synced with the display setting, and rows are rebound only
        // when it differs.
        float fontScale = DisplayUtils.getFontScale(getApplicationContext());
        if (adapter.fontScale != fontScale) {
            adapter.fontScale = fontScale;
            adapter.notifyDataSetChanged();
        }

        // The header reuses the comment row's view holder so it looks like a list row. Its content
        // height limit is raised to 1000 pixels, and its reply count text and icon are cleared.
        headerHolder = new CommentAdapter.CommentViewHolder(headerView);
        headerHolder.content.setMaxHeight(1000);
        headerHolder.replyNum.setText("");
        headerHolder.replyNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        headerHolder.setFontScale(fontScale);
        headerHolder.setDimmed(isDark);

        // Does nothing on an id-only launch, because comment is still null.
        updateLikeState();

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // Load-more events are delivered to the listener set further down.
        loadMoreHelper = new LoadMoreHelper(listView);
        loadMoreHelper.threshold = 5;
        headerHolder.likeNum.setOnClickListener(this);
        commentEditorView.setOnClickListener(this);
        likeView.setOnClickListener(this);

        // The pinned header is a group title row 38dp tall, for example 76 px at density 2.0. Any
        // group position outside 0 to getGroupCount()-1 hides it rather than reading a missing
        // title.
        listView.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.PinnedHeaderAdapter() {
            @Override
            public View createHeaderView() {
                View view = getLayoutInflater().inflate(R.layout.listitem_comment_group, null);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38,
                        getResources().getDisplayMetrics());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return view;
            }

            @Override
            public void configureHeader(View header, int groupPos) {
                if (adapter != null && groupPos >= 0 && groupPos < adapter.getGroupCount()) {
                    header.setVisibility(View.VISIBLE);
                    ((TextView) header.findViewById(R.id.tv_name))
                            .setText(adapter.getGroupTitle(groupPos));
                } else {
                    header.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Returning true consumes group clicks, so groups stay expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });
        // Tapping a reply opens the editor aimed at that reply's id, with the author's nickname as
        // a hint when the user is known. The result lands in onActivityResult like any other post.
        // Returning false leaves the click unconsumed.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Comment comment = adapter.getComment(groupPosition, childPosition);
                if (comment != null) {
                    Intent intent = CommentEditorActivity.createIntent(CommentDetailActivity.this,
                            CommentDetailActivity.this.contentId, comment.getId());
                    if (comment.getUser() != null) {
                        intent.putExtra("extra.hint",
                                getString(R.string.comment_editor_user_hint, comment.getUser().getNickname()));
                    }
                    startActivityForResult(intent, REQ_POST_COMMENT);
                }
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat position is decoded into type, group and child. Only child rows open
                // the options dialog; group rows and the list header return false.
                long packedPos = listView.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(packedPos);
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
                int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    Comment comment = adapter.getComment(groupPosition, childPosition);
                    if (comment != null) {
                        CommentOptionsDialog.newInstance(comment).show(getSupportFragmentManager(), "comment_options");
                    }
                    return true;
                }
                return false;
            }
        });
        // Group 0 maps to hotComments only while that list is non-empty; otherwise every group
        // index reads comments. For example, with no hot comments, group 0, child 2 reads
        // comments.get(2). A child index out of range leaves comment null.
        adapter.listener = new CommentExpandableAdapter.OnChildActionListener() {
            @Override
            public void onLikeClick(int groupPosition, int childPosition) {
                Comment comment = null;
                if (groupPosition == 0 && hotComments.size() > 0) {
                    if (childPosition >= 0 && childPosition < hotComments.size()) {
                        comment = hotComments.get(childPosition);
                    }
                } else {
                    if (childPosition >= 0 && childPosition < comments.size()) {
                        comment = comments.get(childPosition);
                    }
                }
                // As with the header, the like is applied locally and then sent without waiting
                // for a response.
                if (comment != null && !comment.isLiked()) {
                    comment.setLiked(true);
                    comment.setLikeNum(comment.getLikeNum() + 1);
                    adapter.notifyDataSetChanged();
                    CommentApi.likeComment(comment.getId());
                } else {
                    showAlreadyLikedToast();
                }
            }

            @Override
            public void onDeleteClick(final int groupPosition, final int childPosition) {
                final Comment comment;
                if (groupPosition == 0 && hotComments.size() > 0) {
                    if (childPosition >= 0 && childPosition < hotComments.size()) {
                        comment = hotComments.get(childPosition);
                    } else {
                        comment = null;
                    }
                } else if (childPosition >= 0 && childPosition < comments.size()) {
                    comment = comments.get(childPosition);
                } else {
                    comment = null;
                }
                if (comment != null) {
                    new AlertDialog.Builder(CommentDetailActivity.this)
                            .setTitle(R.string.comment_delete_title)
                            .setPositiveButton(R.string.comment_delete_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommentApi.deleteComment(comment.getId(), new ConfigCallback<Object>() {
                                        @Override
                                        public void onFailure(int errorCode, String message) {
                                            // An empty failure message shows nothing.
                                            if (!TextUtils.isEmpty(message)) {
                                                showToast(message);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            // Matches by id and stops at the first hit.
                                            for (int i = 0; i < articleComments.size(); i++) {
                                                if (comment.getId() == articleComments.get(i).getId()) {
                                                    articleComments.remove(i);
                                                    break;
                                                }
                                            }
                                            if (!destroyed) {
                                                // The comment is removed as itself, since the
                                                // lists may have changed while the request was
                                                // out, moving it from the tapped position.
                                                if (groupPosition == 0 && hotComments.size() > 0) {
                                                    if (hotComments.remove(comment)) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                } else {
                                                    if (comments.remove(comment)) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            }
        };
        // Each load-more event calls loadReplies, which ignores calls while a page is still
        // loading.
        loadMoreHelper.onLoadMoreListener = new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReplies();
            }
        };

        // A parceled comment is shown at once. When it has no replies, the editor opens straight
        // away.
        if (comment != null) {
            commentId = comment.getId();
            headerHolder.bind(comment);
            likeUsersView.setText(getString(R.string.comment_like_users_format, comment.getLikeNum()));
            if (comment.getReplyNum() == 0) {
                startActivityForResult(CommentEditorActivity.createIntent(this, contentId, commentId), REQ_POST_COMMENT);
            }
        }

        // The detail is fetched even when a comment was parceled, and it replaces that object.
        // Failures are ignored, so the header keeps the parceled data or stays empty.
        NewsApi.getCommentDetail(commentId, new ConfigCallback<CommentDetail>() {
            @Override
            public void onFailure(int errorCode, String message) {
                // noop
            }

            @Override
            public void onSuccess(CommentDetail commentDetail) {
                if (!destroyed) {
                    comment = commentDetail.getComment();
                    headerHolder.bind(comment);
                    updateLikeState();
                    likeUsersView.setText(getString(R.string.comment_like_users_format, comment.getLikeNum()));

                    // A null liker array leaves the liked-users header untouched. An empty array
                    // hides it.
                    if (commentDetail.getLikeUsers() != null) {
                        User[] likeUsers = commentDetail.getLikeUsers();
                        likedUsersHeader.setVisibility(likeUsers.length > 0 ? View.VISIBLE : View.GONE);
                        likeUsersContainer.removeAllViews();
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, metrics);
                        int iconSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
                        // Limits the avatars to what fits in one row: screen width minus 140dp,
                        // divided by icon size plus spacing. At 1080 px wide and density 3, that
                        // is (1080 - 420) / (111 + 18) = 5 avatars.
                        int fixedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, metrics);
                        int available = metrics.widthPixels - fixedWidth;
                        int max = available / (iconSize + iconSpacing);
                        for (int i = 0; i < likeUsers.length && i < max; i++) {
                            SimpleDraweeView icon = (SimpleDraweeView) getLayoutInflater()
                                    .inflate(R.layout.layout_item_like_user, likeUsersContainer, false);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                            // Each icon carries its own left margin, which matches the spacing
                            // counted per icon in the division above.
                            params.leftMargin = iconSpacing;
                            icon.setLayoutParams(params);
                            likeUsersContainer.addView(icon);

                            User user = likeUsers[i];
                            // A null avatar is turned into an empty URI string, and animated
                            // avatars are not auto-played.
                            icon.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(false)
                                    .setUri(Uri.parse(user.getAvatar() != null ? user.getAvatar() : "")).build());
                        }
                    }
                }
            }
        });

        loadReplies();
    }

    /**
     * Refreshes the header's like count and the bottom like button together. The count shows only
     * when positive, otherwise a label; icons and colors follow the liked flag.
     */
    private void updateLikeState() {
        if (comment != null) {
            if (comment.getLikeNum() > 0) {
                headerHolder.likeNum.setText(String.valueOf(comment.getLikeNum()));
            } else {
                headerHolder.likeNum.setText(R.string.comment_detail_like);
            }
            if (comment.isLiked()) {
                headerHolder.likeNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_liked_normal, 0, 0, 0);
                headerHolder.likeNum.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                likeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_liked_big_normal, 0, 0, 0);
                likeView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else {
                headerHolder.likeNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_like_normal, 0, 0, 0);
                headerHolder.likeNum.setTextColor(ContextCompat.getColor(this, R.color.textcolor_disable));

                likeView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_like_big_normal, 0, 0, 0);
                likeView.setTextColor(ContextCompat.getColor(this, R.color.textcolor_normal));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses the back path, so the caller still receives the result data.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the next reply page for commentId at pageToken and appends the hot and regular
     * comments to the adapter's lists. Hot comments are appended from every page that carries
     * them.
     */
    void loadReplies() {
        if (!loadingReplies) {
            loadingReplies = true;
            ConfigCallback<CommentWrapper> callback = new ConfigCallback<CommentWrapper>() {
                @Override
                public void onFailure(int errorCode, String message) {
                    // The flag is cleared before the destroyed check, so it is reset even after
                    // the activity is gone.
                    loadingReplies = false;
                    if (!destroyed) {
                        loadMoreHelper.finishLoading();
                    }
                }

                @Override
                public void onSuccess(CommentWrapper wrapper) {
                    loadingReplies = false;
                    if (!destroyed) {
                        // An empty or null token marks the last page: further loading is switched
                        // off and the footer hidden.
                        pageToken = wrapper.getPageToken();
                        if (TextUtils.isEmpty(pageToken)) {
                            loadMoreHelper.setNoMore();
                            loadMoreHelper.hideFooter();
                        } else {
                            loadMoreHelper.finishLoading();
                        }
                        if (!ArrayUtils.isEmpty(wrapper.getHotComments())) {
                            hotComments.addAll(Arrays.asList(wrapper.getHotComments()));
                        }
                        if (!ArrayUtils.isEmpty(wrapper.getComments())) {
                            comments.addAll(Arrays.asList(wrapper.getComments()));
                        }
                        adapter.notifyDataSetChanged();
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                    }
                }
            };
            // Sends the comment id and page token as a JSON body; the response is parsed into a
            // CommentWrapper for the callback above.
            RequestParams params = new RequestParams("https://service.example/v1/comment/reply_list");
            params.put("comment_id", commentId);
            params.put("page_token", pageToken);
            ApiClient.request(params.url, params.toJson().toString(),
                    new ResponseParser<>(CommentWrapper.class, "data"), callback);
        }
    }
}
