/*
 * Plays a news video in an embedded YouTube player above a paged list of its comments, with a
 * bottom bar for writing comments, a comment-count badge and a collect toggle. onCreate reads the
 * News from the launching intent, builds the list header and an adapter over the shared comments
 * list, then starts player initialization, a detail request and the first comment page. Comment
 * pages arrive through loadComments, which appends to comments, advances pageToken and updates the
 * load-more footer, while child screens opened with request codes 100 and 101 hand new or edited
 * comments back through onActivityResult. Network callbacks check destroyed before touching views,
 * and onBackPressed returns the content id and current comment count to the caller.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.readystatesoftware.viewbadger.BadgeView;
import com.xb.tin.R;
import com.xb.topnews.adapter.CommentAdapter;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.detail.ToastUtil;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.CommentWrapper;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.provider.NewsProvider;
import com.xb.topnews.views.comment.CommentDetailActivity;
import com.xb.topnews.views.comment.CommentOptionsDialog;
import com.xb.topnews.widget.FontTextView;
import com.xb.topnews.widget.LoadMoreHelper;
import com.xb.topnews.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频播放界面，用于点击视频后的播放界面
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener,
        YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {


    /**
     * KEY_PLAYING keys the saved playback flag in the instance state; KEY_NEWS keys the News extra
     * that createIntent writes and onCreate reads.
     */
    private static final String KEY_PLAYING = "extra.playing";
    private static final String KEY_NEWS = "extra.news";
    /**
     * Passed to every youtubeFragment.initialize call, both at creation and on the retry after a
     * recovery dialog.
     */
    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * onCreate reads this extra back with getParcelableExtra and reads its fields right away, so
     * callers need to pass a non-null News.
     */
    public static Intent createIntent(Context context, News news) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_NEWS, news);
        return intent;
    }

    /**
     * Replaced by the detail response in onCreate, so later reads of the count and content id use
     * the server's copy, not the launch extra.
     */
    News news;

    /**
     * Shared by the adapter and every handler; new comments go in at index 0, and the list
     * listeners use adapter item ids as indexes into it.
     */
    List<Comment> comments;

    CommentAdapter commentAdapter;

    private ListView listView;
    /**
     * Empty for the first page; each successful load stores the server's token, and an empty token
     * marks the last page.
     */
    private String pageToken = "";
    private LoadMoreHelper loadMoreHelper;
    /**
     * Keeps a second request from starting while one is in flight, whether it comes from onCreate
     * or from the load-more footer.
     */
    private boolean loadingComments = false;

    private View commentHeader;
    private View commentEmptyView;

    private SimpleDraweeView authorLogo;
    private TextView authorName;
    private TextView timeText;

    private FontTextView titleText;
    private FontTextView descText;

    private TextView commentEditor;
    private ImageView commentIcon;
    private BadgeView commentBadge;
    private ImageView collectIcon;
    private ImageView shareIcon;

    private YouTubePlayerSupportFragment youtubeFragment;
    /**
     * Mirrors the player's last onFullscreen report; onBackPressed uses it to leave fullscreen
     * instead of closing the screen.
     */
    private boolean fullscreen = false;

    private YouTubePlayer player;
    /**
     * Defaults to true so a freshly loaded video starts playing; onCreate overwrites it from saved
     * state after recreation.
     */
    private boolean playing = true;


    /**
     * Shows count as the badge text and lays the badge out 11dp high, shifted 10dp right and 9dp
     * up through a negative top margin, with 4dp side padding; zero or a negative count hides it.
     * For example, a count of 3 shows "3", and a delete that takes it to 0 hides the badge.
     */
    final void updateCommentCount(int count) {
        if (count > 0) {
            commentBadge.setText(String.valueOf(count));
            commentBadge.show();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // applyDimension converts dp to pixels and the cast truncates, so on a display with
            // density 3.0 the 11dp height becomes 33 px.
            layoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, -9, getResources().getDisplayMetrics()), 0, 0);
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            // 设置图标下标的提示文字的样式
            commentBadge.setGravity(Gravity.CENTER);
            commentBadge.setPadding(padding, 0, padding, 0);
            commentBadge.setLayoutParams(layoutParams);
        } else {
            commentBadge.hide();
        }
    }

    /**
     * Queries the provider on every call so the icon matches stored state after an add or remove;
     * only the not-collected icon follows the dark theme.
     */
    private void updateCollectIcon() {
        if (NewsProvider.isCollected(this, news.getContentId())) {
            collectIcon.setImageResource(R.mipmap.ic_collected_normal);
        } else {
            boolean dark = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
            collectIcon.setImageResource(dark ? R.mipmap.ic_collect_dark_normal : R.mipmap.ic_collect_normal);
        }
    }

    /**
     *空评论布局的控制
     */
    final void updateEmptyState() {
        // The comment header and the empty view are never shown together; this runs after each
        // page load, new comment and delete.
        if (comments.size() > 0) {
            commentHeader.setVisibility(View.VISIBLE);
            commentEmptyView.setVisibility(View.GONE);
        } else {
            commentHeader.setVisibility(View.GONE);
            commentEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set false in onCreate and true in onDestroy; responses can arrive after the activity is
     * gone, so callbacks check it before touching views.
     */
    boolean destroyed = false;

    /**
     * 加载评论
     */
    final void loadComments() {
        // Does nothing while a request is pending, so repeated load-more triggers during a scroll
        // don't fetch the same page twice. Both callbacks clear the flag even when the activity is
        // destroyed.
        if (!loadingComments) {
            loadingComments = true;
            NewsApi.getComments(news.getContentId(), pageToken, new ConfigCallback<CommentWrapper>() {
                @Override
                public void onFailure(int responseCode, String error) {
                    loadingComments = false;
                    if (!destroyed) {
                        loadMoreHelper.finishLoading();
                    }
                }

                @Override
                public void onSuccess(CommentWrapper commentWrapper) {
                    loadingComments = false;

                    if (!destroyed) {
                        // An empty token puts the footer in its no-more state; any other token
                        // re-arms it for the next load.
                        pageToken = commentWrapper.getPageToken();
                        if (TextUtils.isEmpty(pageToken)) {
                            loadMoreHelper.setNoMore();
                        } else {
                            loadMoreHelper.finishLoading();
                        }

                        // A page without comments still reaches updateEmptyState, so an empty
                        // first page shows the empty view.
                        if (!ArrayUtils.isEmpty(commentWrapper.getComments())) {
                            comments.addAll(Arrays.asList(commentWrapper.getComments()));
                            commentAdapter.notifyDataSetChanged();
                        }
                        updateEmptyState();
                    }
                }
            });
        }
    }


    /**
     * Set in onStart and read in onStop to measure visible time.
     */
    private long startTime;

    @Override
    public final void onInitializationFailure(YouTubeInitializationResult youTubeInitializationResult) {
        // Recoverable errors show the YouTube library's dialog with request code 1, whose result
        // makes onActivityResult initialize again; other failures format the result text into the
        // error_player string and show it as a toast.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(
                    getString(R.string.error_player), youTubeInitializationResult.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onInitializationSuccess(YouTubePlayer player, boolean wasRestored) {
        this.player = player;

        player.setOnFullscreenListener(this);
        player.setPlayerStateChangeListener(stateChangeListener);
        player.setPlaybackEventListener(playbackListener);

        // A restored player keeps its previous video, so a video is loaded only on a fresh start.
        // The id is the v query parameter of the raw URL; a URL whose query is v=abc123 loads
        // abc123, and one without v loads nothing.
        if (!wasRestored) {
            Uri uri = Uri.parse(news.getRawUrl());
            if (uri != null) {
                String videoId = uri.getQueryParameter("v");
                if (videoId != null) {
                    player.loadVideo(videoId);
                }
            }
        }
    }

    /**
     * This resumes only while playing is true. playbackListener sets it true in onPlaying() and
     * false in onPaused(), and it is saved across recreation.
     */
    YouTubePlayer.PlayerStateChangeListener stateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public final void onLoaded() {
            if (playing) {
                // 继续播放
                player.play();
            }
        }
    };

    /**
     * Along with the restore in onCreate, these callbacks are the only writers of playing, which
     * stateChangeListener reads when a video loads.
     */
    YouTubePlayer.PlaybackEventListener playbackListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public final void onPlaying() {
            playing = true;
        }

        @Override
        public final void onPaused() {
            playing = false;
        }
    };

    /**
     * Entering fullscreen leaves orientation to the player; leaving it locks the screen to sensor
     * portrait.
     */
    @Override
    public final void onFullscreen(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        if (!isFullscreen) {
            // Back to portrait when leaving fullscreen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the initialization error dialog, 101 from
        // CommentDetailActivity and 100 from CommentEditorActivity.
        if (requestCode == 1) {
            // Retry initialization if user performed a recovery action
            youtubeFragment.initialize(DEVELOPER_KEY, this);
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Comment comment = data.getParcelableExtra("extra.comment");
                ArrayList<Comment> subComments = data.getParcelableArrayListExtra("extra.comments");

                // Replaces the comment with the matching id at the same index so its row does not
                // move; only the first match is replaced.
                if (comment != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getId() == comment.getId()) {
                            comments.remove(i);
                            comments.add(i, comment);
                            break;
                        }
                    }
                }

                // Returned sub-comments are prepended in their returned order, ahead of all loaded
                // comments.
                if (subComments != null) {
                    comments.addAll(0, subComments);
                }

                // The adapter is refreshed only when something changed; this branch leaves the
                // empty state and badge as they were.
                if (comment != null || (subComments != null && subComments.size() > 0)) {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // The new comment becomes index 0, which the list shows just after the header rows, so
            // headerCount is the list position of its row; with one header it sits at position 1.
            Comment comment = data.getParcelableExtra("extra.comment");
            comments.add(0, comment);
            commentAdapter.notifyDataSetChanged();

            int headerCount = listView.getHeaderViewsCount();
            // Jumps to that row first when the list is elsewhere, then the smooth scroll aligns it
            // with the top edge.
            if (listView.getFirstVisiblePosition() != headerCount) {
                listView.setSelection(headerCount);
            }

            listView.smoothScrollToPositionFromTop(headerCount, 0);
            updateEmptyState();

            // Increase comment count
            if (null != news) {
                // The count is raised locally rather than fetched again, and the badge follows it.
                news.setCommentNum(news.getCommentNum() + 1);
                updateCommentCount(news.getCommentNum());
            }
        }
    }

    /**
     * In fullscreen the first press only leaves fullscreen and the activity stays; otherwise the
     * content id and comment count go back as the result so the caller can update its copy of the
     * count.
     */
    @Override
    public void onBackPressed() {
        if (fullscreen) {
            player.setFullscreen(false);
        } else {
            if (null != news) {
                // Set the result.
                Intent result = new Intent();
                result.putExtra("extra.content_id", news.getContentId());
                result.putExtra("extra.comment_num", news.getCommentNum());
                setResult(RESULT_OK, result);
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The editor field and the empty view open CommentEditorActivity with a parent id of 0L
        // under request code 100.
        switch (v.getId()) {
            case R.id.tv_comment_editor:
            case R.id.comment_empty_view:
                startActivityForResult(CommentEditorActivity.createIntent(this, news.getContentId(), 0L), 100);
                break;

            case R.id.iv_collect:
                // Toggles the stored collection state for this content, shows a toast for the new
                // state, then refreshes the icon from the provider.
                if (NewsProvider.isCollected(VideoPlayerActivity.this, news.getContentId())) {
                    NewsProvider.removeFromCollection(VideoPlayerActivity.this, news.getContentId());
                    ToastUtil.createToast(this, R.string.cancel_collection_success).toast.show();
                } else {
                    if (null != news) {
                        NewsProvider.addToCollection(VideoPlayerActivity.this, news);
                        ToastUtil.createToast(this, R.string.add_collection_success).toast.show();
                    }
                }
                updateCollectIcon();
                break;

            case R.id.close:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so callbacks started by this instance run their view updates.
        destroyed = false;

        // Restore state
        if (savedInstanceState != null) {
            // Restored before the player initializes, so onLoaded sees whether the video was
            // playing before recreation.
            playing = savedInstanceState.getBoolean(KEY_PLAYING);
        }

        news = getIntent().getParcelableExtra(KEY_NEWS);

        // The theme is chosen before setContentView so the inflated layout picks up the dark or
        // light attributes.
        boolean dark = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
        if (dark) {
            setTheme(R.style.AppTheme_Dark_VideoPlayer);
        } else {
            setTheme(R.style.AppTheme_VideoPlayer);
        }

        setContentView(R.layout.activity_video_player);

        listView = (ListView) findViewById(R.id.listView);

        loadMoreHelper = new LoadMoreHelper(listView);
        loadMoreHelper.threshold = 5;

        View headerView = getLayoutInflater().inflate(R.layout.layout_video_player_header, listView, false);

        authorLogo = (SimpleDraweeView) headerView.findViewById(R.id.sdv_author_logo);
        authorName = (TextView) headerView.findViewById(R.id.tv_author_name);
        timeText = (TextView) headerView.findViewById(R.id.tv_time);

        titleText = (FontTextView) headerView.findViewById(R.id.tv_title);
        descText = (FontTextView) headerView.findViewById(R.id.tv_desc);

        // With a header added, parent.getAdapter() in the item listeners is the ListView's
        // wrapping adapter, which maps positions past the header onto the CommentAdapter and gives
        // -1 for the header row, which the range checks reject. Passing false also keeps the
        // header from being selectable.
        listView.addHeaderView(headerView, null, false);

        commentHeader = headerView.findViewById(R.id.comment_header_view);
        commentEmptyView = headerView.findViewById(R.id.comment_empty_view);

        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(comments);

        listView.setAdapter(commentAdapter);

        // The same user font scale is applied to the comment rows and to the header's title and
        // summary.
        float fontScale = DisplayUtils.getFontScale(getApplicationContext());
        commentAdapter.setFontScale(fontScale);
        titleText.setFontScale(fontScale);
        descText.setFontScale(fontScale);

        commentEditor = (TextView) findViewById(R.id.tv_comment_editor);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        shareIcon = (ImageView) findViewById(R.id.iv_share);

        // The badge is attached to the comment icon and styled once; updateCommentCount then sets
        // its text, size and visibility.
        commentBadge = new BadgeView(this, commentIcon);
        commentBadge.setTypeface(Typeface.DEFAULT);
        commentBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        commentBadge.setBackgroundResource(R.drawable.bg_badge);

        // Update comment count.
        if (news != null) {
            updateCommentCount(news.getCommentNum());
        }

        // Author details come from the optional VideoDesc; a null logo URL is parsed as an empty
        // string.
        News.VideoDesc desc = news.getVideoDesc();
        if (desc != null) {
            authorName.setText(desc.getName());
            authorLogo.setController(Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false)
                    .setUri(Uri.parse(desc.getUrl() != null ? desc.getUrl() : ""))
                    .build());
        }

        timeText.setText(
                CommonUtils.formatTimeAgo(this, news.getPubUtc()));
        titleText.setText(news.getTitle());
        descText.setText(news.getSummary());

        // Setup youtube player
        youtubeFragment = YouTubePlayerSupportFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(youtubeFragment, null).commit();

        // Start loading on create
        if (YouTubeIntents.getInstalledYouTubeVersionName(this) != null) {
            youtubeFragment.initialize(DEVELOPER_KEY, this);
        } else {
            Toast.makeText(this, R.string.youtube_not_installed, Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.close).setOnClickListener(this);
        commentEditor.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        commentEmptyView.setOnClickListener(this);

        // The footer's load-more trigger fetches the next page with the current pageToken.
        loadMoreHelper.onLoadMoreListener = new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id is used as an index into comments; header and out-of-range ids fail
                // the check and open nothing.
                int idx = (int) parent.getAdapter().getItemId(position);
                if (idx >= 0 && idx < comments.size()) {
                    Comment comment = comments.get(idx);
                    Intent commentIntent = CommentDetailActivity
                            .createIntent(VideoPlayerActivity.this, news.getContentId(), comment);
                    startActivityForResult(commentIntent, 101);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int idx = (int) parent.getAdapter().getItemId(position);
                if (idx >= 0 && idx < comments.size()) {
                    CommentOptionsDialog.newInstance(comments.get(idx))
                            .show(getSupportFragmentManager(), "comment_options");
                }
                return true;
            }
        });

        commentAdapter.listener = new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onLikeClick(int position) {
                // A comment can be liked once; the flag and count change locally and the list
                // refreshes before the like request is sent, with no callback.
                if (position >= 0 && position < comments.size()) {
                    Comment comment = comments.get(position);
                    if (!comment.isLiked()) {
                        comment.setLiked(true);
                        comment.setLikeNum(comment.getLikeNum() + 1);

                        commentAdapter.notifyDataSetChanged();
                        CommentApi.likeComment(comment.getId());
                    } else {
                        Toast.makeText(VideoPlayerActivity.this, R.string.comment_already_liked, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onDeleteClick(final int position) {
                // Deletion waits for confirmation. On success the comment is removed by object,
                // the list and empty state refresh, and the count drops by one but never below
                // zero.
                if (position < 0 || position >= comments.size()) {
                    return;
                }
                final Comment comment = comments.get(position);
                new AlertDialog.Builder(VideoPlayerActivity.this).setTitle(R.string.comment_delete_title)
                        .setPositiveButton(R.string.comment_delete_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommentApi.deleteComment(comment.getId(), new ConfigCallback<Object>() {
                                    @Override
                                    public void onFailure(int responseCode, String error) {
                                        // A failure toast appears only when the server sent error
                                        // text.
                                        if (!TextUtils.isEmpty(error)) {
                                            Toast.makeText(VideoPlayerActivity.this, error, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        if (!destroyed) {
                                            comments.remove(comment);
                                            commentAdapter.notifyDataSetChanged();
                                            updateEmptyState();

                                            if (news != null && news.getCommentNum() > 0) {
                                                // Update comment count
                                                news.setCommentNum(news.getCommentNum() - 1);
                                                updateCommentCount(news.getCommentNum());
                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

            }
        };

        // Update collect status
        updateCollectIcon();

        // Both views stay hidden until the first page arrives and updateEmptyState picks one.
        commentHeader.setVisibility(View.GONE);
        commentEmptyView.setVisibility(View.GONE);

        // Switch the footer to loading before the first page arrives
        if (loadMoreHelper.state == LoadMoreHelper.STATE_IDLE) {
            loadMoreHelper.state = LoadMoreHelper.STATE_LOADING;
            loadMoreHelper.showFooterState();
        }

        // Update comment count
        if (news != null) {
            // A failed detail request is ignored and the badge keeps the launch count. On success
            // news is replaced even after destroy, but the badge changes only while the activity
            // is alive.
            NewsApi.getNewsDetail(news.getContentId(), new ConfigCallback<News>() {
                @Override
                public void onFailure(int responseCode, String error) {

                }

                @Override
                public void onSuccess(News result) {
                    VideoPlayerActivity.this.news = result;
                    if (!destroyed) {
                        updateCommentCount(VideoPlayerActivity.this.news.getCommentNum());
                    }
                }
            });
        }

        // Load comments
        loadComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it and onLoaded can resume or hold playback.
        outState.putBoolean(KEY_PLAYING, playing);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Integer division truncates to whole seconds, so 12,700 ms reports 12; each start and
        // stop pair reports its own span.
        long readTime = (System.currentTimeMillis() - startTime) / 1000;
        if (news != null) {
            // Report the seconds spent on this page
            ActionReporter.reportReadTime(news.getContentId(), readTime);
        }
    }
}
