/*
 * Shows one article. ArticleWebView and RecommendHeaderView are headers of the same ListView as
 * the comments, so one list scrolls all of them. onCreate reads the extras, builds the views and
 * starts separate loads (page, news, recommend rows, first comment page); their callbacks check
 * destroyed before touching views. news may stay null until loadNews answers, so collecting, the
 * actions sheet, the picture album and the result handle its absence. onStart and onStop measure
 * the reading time, and onStop saves the scroll position that onPageLoaded restores.
 */
package com.xb.topnews.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xb.tin.R;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.ReadPositionTrimmer;
import com.xb.topnews.adapter.CommentAdapter;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.detail.ActionsDialogFragment;
import com.xb.topnews.detail.ArticleWebView;
import com.xb.topnews.detail.RecommendHeaderView;
import com.xb.topnews.detail.ToastUtil;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.CommentWrapper;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.provider.NewsProvider;
import com.xb.topnews.views.comment.CommentListActivity;
import com.xb.topnews.widget.FontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An article: the page in an ArticleWebView, the recommend header and the first page of comments
 * below it in one list, and a bar to comment, open all comments, collect and open the actions
 * sheet. Opened with a News, or with only a content id (deep links), when the news is fetched.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener,
        ActionsDialogFragment.ActionsListener, ArticleWebView.WebActionListener {

    /**
     * cid is the channel the article was opened from; the recommend rows come from its news.
     */
    public static Intent createIntent(Context context, long contentId, String cid, String url) {
        // contentId keys the collection, the comments, the reports and the saved read position.
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("extra.content_id", contentId);
        intent.putExtra("extra.cid", cid);
        intent.putExtra("extra.link", url);
        return intent;
    }

    public static Intent createIntent(Context context, String cid, News news) {
        // This form also carries the news itself, so onCreate skips fetching it.
        return createIntent(context, news.getContentId(), cid, news.getLink()).putExtra("extra.news", news);
    }

    public ArticleWebView webView;
    public CommentAdapter commentAdapter;
    public RecommendHeaderView recommendView;

    /**
     * 0 when the intent has no id.
     */
    private long contentId;
    private String cid;
    /**
     * May be empty until loadNews supplies the news's link; loadArticle and onShared read it.
     */
    private String link;
    private News news;
    /**
     * The adapter shows this same list, so every change here is followed by notifyDataSetChanged.
     */
    private final List<Comment> comments = new ArrayList<>();
    private ListView listView;
    private ImageView collectIcon;
    /**
     * Set in onStart; onStop subtracts it to get the seconds read.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentId = getIntent().getLongExtra("extra.content_id", 0);
        cid = getIntent().getStringExtra("extra.cid");
        link = getIntent().getStringExtra("extra.link");
        news = getIntent().getParcelableExtra("extra.news");
        // The theme must be set before setContentView so the inflated views take it.
        boolean dark = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
        setTheme(dark ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_news_detail);

        listView = (ListView) findViewById(R.id.listView);
        webView = new ArticleWebView(this, findViewById(R.id.webview_error), findViewById(R.id.webview_loading));
        webView.setOnActionListener(this);
        // Not selectable; added first, so the page sits above the recommend rows.
        listView.addHeaderView(webView, null, false);

        recommendView = new RecommendHeaderView(this);
        // Shown once loadRecommend has rows.
        recommendView.recommendHeader.setVisibility(View.GONE);
        recommendView.setThemeDark(dark);
        recommendView.setOnActionListener(new RecommendHeaderView.OnActionListener() {
            @Override
            public void onShareClicked() {
                onShared();
                ActionReporter.reportShare(contentId, ActionReporter.ShareChannel.FACEBOOK);
            }

            @Override
            public void onNewsClicked(News clicked) {
                startActivity(DisplayUtils.createNewsIntent(NewsDetailActivity.this, cid, clicked));
            }
        });
        // Second header; the comment rows come after both headers.
        listView.addHeaderView(recommendView, null, false);

        commentAdapter = new CommentAdapter(comments);
        float fontScale = DisplayUtils.getFontScale(getApplicationContext());
        // The same scale goes to the comments and to the recommend view, whose fontScale
        // loadRecommend gives each row title.
        commentAdapter.setFontScale(fontScale);
        recommendView.setFontScale(fontScale);
        commentAdapter.listener = new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onLikeClick(int position) {
                // position must index comments, the list the adapter was built on.
                Comment comment = comments.get(position);
                if (comment.isLiked()) {
                    showAlreadyLikedToast();
                    return;
                }
                // The like and its count show at once, before the request is sent; a second tap
                // only shows the toast.
                comment.setLiked(true);
                comment.setLikeNum(comment.getLikeNum() + 1);
                commentAdapter.notifyDataSetChanged();
                CommentApi.likeComment(comment.getId());
            }

            @Override
            public void onDeleteClick(int position) {
                // Kept as the object, so the removal on success takes this comment even if
                // positions have shifted meanwhile.
                final Comment comment = comments.get(position);
                new AlertDialog.Builder(NewsDetailActivity.this).setTitle(R.string.comment_delete_title)
                        .setPositiveButton(R.string.comment_delete_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommentApi.deleteComment(comment.getId(), new ConfigCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        comments.remove(comment);
                                        commentAdapter.notifyDataSetChanged();
                                        // The count never goes below zero.
                                        if (news != null && news.getCommentNum() > 0) {
                                            news.setCommentNum(news.getCommentNum() - 1);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        // An empty message shows no toast.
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
        listView.setAdapter(commentAdapter);

        findViewById(R.id.webview_error).setOnClickListener(this);
        findViewById(R.id.tv_comment_editor).setOnClickListener(this);
        findViewById(R.id.iv_comment).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        collectIcon.setOnClickListener(this);
        updateCollectIcon();

        if (!TextUtils.isEmpty(link)) {
            // With a link given, the page loads at once; otherwise loadNews loads it once the news
            // arrives.
            loadArticle();
        }
        if (news == null) {
            loadNews();
        }
        // The recommend rows and comments don't need news, so they start right away.
        loadRecommend();
        // The empty second argument fetches the first page of comments.
        NewsApi.getComments(contentId, "", new ConfigCallback<CommentWrapper>() {
            @Override
            public void onSuccess(CommentWrapper result) {
                if (!destroyed && !ArrayUtils.isEmpty(result.getComments())) {
                    // Appended after any comment the editor has already added at the top.
                    comments.addAll(Arrays.asList(result.getComments()));
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Fetches the news of an article opened by id; its page loads when it comes, unless a link
     * was given.
     */
    private void loadNews() {
        NewsApi.getNewsDetail(contentId, new ConfigCallback<News>() {
            @Override
            public void onSuccess(News result) {
                // news is kept even after destroy; a link from the intent wins over the fetched
                // one.
                news = result;
                if (!destroyed && TextUtils.isEmpty(link)) {
                    link = result.getLink();
                    loadArticle();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the error view in place of the page; tapping it retries through onClick.
                if (!destroyed && TextUtils.isEmpty(link)) {
                    findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
                    findViewById(R.id.webview_loading).setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A few other news of the article's channel, from its feed, as recommend rows.
     */
    private void loadRecommend() {
        NewsApi.getChannelNews(cid, new ConfigCallback<News[]>() {
            @Override
            public void onSuccess(News[] result) {
                if (destroyed) {
                    return;
                }
                LinearLayout container = recommendView.recommendContainer;
                // Adds at most three rows and skips the article itself; e.g. from a feed of five
                // whose second item is this article, items 1, 3 and 4 are shown.
                for (int i = 0; i < result.length && container.getChildCount() < 3; i++) {
                    if (result[i].getContentId() == contentId) {
                        continue;
                    }
                    View row = getLayoutInflater().inflate(R.layout.listitem_recommend, container, false);
                    FontTextView title = (FontTextView) row.findViewById(R.id.tv_title);
                    title.setText(result[i].getTitle());
                    title.setFontScale(recommendView.fontScale);
                    if (!ArrayUtils.isEmpty(result[i].getImgList())) {
                        ((SimpleDraweeView) row.findViewById(R.id.sdv_image)).setImageURI(Uri.parse(result[i].getImgList()[0]));
                    }
                    // The row carries its News as its tag for recommendView.itemClickListener.
                    row.setTag(result[i]);
                    row.setOnClickListener(recommendView.itemClickListener);
                    container.addView(row);
                }
                // Applies the current theme again so that the new rows take it.
                recommendView.setThemeDark(recommendView.themeDark);
                // The header stays hidden when the feed had no rows other than this article.
                recommendView.recommendHeader.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void loadArticle() {
        webView.targetUrl = link;
        webView.loadUrl(link);
    }

    private void updateCollectIcon() {
        // Asks the provider each time, so the icon follows what the collection really holds.
        if (NewsProvider.isCollected(this, contentId)) {
            collectIcon.setImageResource(R.mipmap.ic_collected_normal);
        } else {
            boolean dark = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
            collectIcon.setImageResource(dark ? R.mipmap.ic_collect_dark_normal : R.mipmap.ic_collect_normal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_error:
                // An article opened by id has no page to load until its news comes.
                if (TextUtils.isEmpty(link)) {
                    loadNews();
                } else {
                    loadArticle();
                }
                break;
            case R.id.tv_comment_editor:
                // Request code 100 is matched in onActivityResult for the new comment.
                startActivityForResult(CommentEditorActivity.createIntent(this, contentId, 0L), 100);
                break;
            case R.id.iv_comment:
                startActivity(CommentListActivity.createIntent(this, contentId));
                break;
            case R.id.iv_collect:
                // A deep link can be tapped before its news arrives; there is nothing to keep yet.
                if (NewsProvider.isCollected(this, contentId)) {
                    NewsProvider.removeFromCollection(this, contentId);
                    ToastUtil.createToast(this, R.string.cancel_collection_success).toast.show();
                } else if (news != null) {
                    NewsProvider.addToCollection(this, news);
                    ToastUtil.createToast(this, R.string.add_collection_success).toast.show();
                }
                // The icon is refreshed in every case, including a tap that changed nothing.
                updateCollectIcon();
                break;
            case R.id.iv_more:
                // The title is null while the news hasn't arrived.
                ActionsDialogFragment.newInstance(contentId, news != null ? news.getTitle() : null, link)
                        .show(getSupportFragmentManager(), "actions");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The new comment goes first; selecting the header count (2) scrolls to the first
            // comment row.
            comments.add(0, data.getParcelableExtra("extra.comment"));
            commentAdapter.notifyDataSetChanged();
            listView.setSelection(listView.getHeaderViewsCount());
            if (news != null) {
                news.setCommentNum(news.getCommentNum() + 1);
            }
        }
    }

    /**
     * The Facebook share (from the actions sheet or the share row) hands the link to the Facebook
     * app.
     */
    @Override
    public void onShared() {
        // Shares the link as plain text with one fixed package; if that app is missing, the toast
        // below shows.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage("com.facebook.katana").putExtra(Intent.EXTRA_TEXT, link);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.str_activity_not_found_toast));
        }
    }

    /**
     * The screen is made again in the new theme.
     */
    @Override
    public void onDarkModeChanged(boolean enable) {
        recreate();
    }

    /**
     * Goes back to where the reader left this article, as onStop stored it.
     */
    @Override
    public void onPageLoaded(boolean sameSite) {
        webView.applyTheme();
        SharedPreferences positions = getSharedPreferences("article_read_position.conf", MODE_PRIVATE);
        // Restores only a saved position; e.g. position 3 with y -120 puts row 3 120 pixels above
        // the list top.
        if (positions.contains("position_" + contentId)) {
            listView.setSelectionFromTop(positions.getInt("position_" + contentId, 0),
                    positions.getInt("y_" + contentId, 0));
        }
    }

    @Override
    public void onUrlMatch(boolean sameSite) {
    }

    @Override
    public void onLoadError(boolean sameSite, int errorCode, String description) {
    }

    /**
     * A picture tapped in the page opens the article's pictures at it.
     */
    @Override
    public void onPerformClick(String[] items, int index) {
        News album = new News();
        album.setTitle(news != null ? news.getTitle() : "");
        album.setImgList(items);
        // The album has only imgList, so ImageViewActivity pages through those urls, starting at
        // the tapped index.
        startActivity(ImageViewActivity.createNewsIntent(this, album).putExtra("extra.index", index));
    }

    /**
     * The caller (NewsListFragment) syncs its comment count from this result.
     */
    @Override
    public void onBackPressed() {
        // No result is set when the news never arrived, so the caller then sees a cancel.
        if (news != null) {
            Intent result = new Intent();
            result.putExtra("extra.content_id", news.getContentId());
            result.putExtra("extra.comment_num", news.getCommentNum());
            setResult(RESULT_OK, result);
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    /**
     * Reports the reading time and keeps the read position (the first visible row and its
     * offset); "total" counts the articles kept, which ReadPositionTrimmer holds below 200.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Integer division gives whole seconds; e.g. 95,400 ms is reported as 95.
        ActionReporter.reportReadTime(contentId, (System.currentTimeMillis() - startTime) / 1000);
        SharedPreferences positions = getSharedPreferences("article_read_position.conf", MODE_PRIVATE);
        // Child 0 is the first visible row; its top is negative when it is partly scrolled off.
        View first = listView.getChildAt(0);
        SharedPreferences.Editor editor = positions.edit()
                .putInt("position_" + contentId, listView.getFirstVisiblePosition())
                .putInt("y_" + contentId, first != null ? first.getTop() : 0)
                .putLong("time_" + contentId, System.currentTimeMillis());
        // total grows only for an article stored for the first time, which the missing time_ key
        // shows; the check reads the store before commit writes the new key.
        if (!positions.contains("time_" + contentId)) {
            editor.putInt("total", positions.getInt("total", 0) + 1);
        }
        // commit writes at once, so the trimmer below sees this article's entry.
        editor.commit();
        ReadPositionTrimmer.resizeStores(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy.
        webView.destroy();
    }
}
