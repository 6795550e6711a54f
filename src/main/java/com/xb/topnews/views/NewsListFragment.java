/*
 * Shows one channel's news list with pull-to-refresh and paging. onCreate loads up to 20 cached
 * items and the saved last refresh time. loadNews requests a refresh, and refreshCallback puts the
 * new items on top and sets the read marker between new and old items, while LoadMoreListener and
 * LoadMoreCallback append further pages. Pager visibility together with the resume state drives
 * browsing analytics and scheduleAutoRefresh, which refreshes an empty list or one not refreshed
 * for 30 minutes. The companion listener classes work directly on this fragment's package-private
 * fields, and saveChannelCache persists the list head after refreshes, after loads and in onStop.
 */
package com.xb.topnews.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.xb.tin.R;
import com.xb.topnews.DebugTrigger;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.adapter.NewsListAdapter;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.analytics.event.AnalyticsBrowsingChannel;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ObjectStorage;
import com.xb.topnews.detail.PullRefreshHeader;
import com.xb.topnews.event.NewsEvent;
import com.xb.topnews.net.bean.Channel;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.params.RequestParams;
import com.xb.topnews.widget.LoadMoreHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsListFragment extends BaseFragment {
    static final String TAG = NewsListFragment.class.getSimpleName();

    private PtrFrameLayout ptrFrame;
    RecyclerView recyclerView;
    /**
     * A banner that shows the refreshed item count. ToastHideRunnable animates it away.
     */
    View toastLayout;

    LoadMoreHelper loadMoreHelper;
    LinearLayoutManager layoutManager;

    Channel channel;
    /**
     * The list the adapter shows, with refreshed items at the front. Companion classes add, remove
     * and change items in place and then notify the adapter.
     */
    List<News> newses;
    NewsListAdapter adapter;
    /**
     * The time in ms of the last successful refresh. A value of 0 means none yet, which keeps the
     * read marker hidden and makes the 30-minute auto refresh due.
     */
    private long lastReadTime = 0L;
    /**
     * The data index of the first item that was already present before the latest refresh, or -1
     * until a refresh has brought items.
     */
    int lastReadPosition = -1;
    /**
     * The picture mode that connectivityReceiver picks from the network type.
     */
    private int networkMode = AppPreferences.PicMode.MODE_ALWAYS;
    private boolean isVisibleToUser = false;
    private boolean isResumed = false;
    /**
     * Set while a refresh is requested or scheduled, so scheduleAutoRefresh posts at most one. It
     * is cleared by refreshCallback and by onDestroyView.
     */
    private boolean isLoading = false;

    private Handler handler = new Handler();
    /**
     * The time of the last onResume, used for browsing durations. It stays 0 until the first
     * resume.
     */
    private long resumeTime = 0L;
    /**
     * Count text for the toast after a refresh that brought items. The header's completion
     * listener shows it and then clears it.
     */
    private String pullCountText;

    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * An item from a sticky NewsEvent, placed at the top on the next successful refresh.
     */
    private News pendingNews;

    /**
     * Keeps the adapter's picture mode in step with the network: Wi-Fi always gives MODE_ALWAYS, any
     * other or no network gives the user's saved mode.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network counts as not Wi-Fi, so the saved mode applies.
                boolean hasWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                int savedPicMode = AppPreferences.getInstance(getContext()).getPicMode();
                if (hasWifi) {
                    networkMode = AppPreferences.PicMode.MODE_ALWAYS;
                } else {
                    networkMode = savedPicMode;
                }
                // Only a move away from MODE_NEVER redraws the list at once. Other changes just
                // set the field, and rows pick it up when they next bind.
                if (adapter.displayMode != networkMode) {
                    if (adapter.displayMode == AppPreferences.PicMode.MODE_NEVER) {
                        adapter.notifyDataSetChanged();
                    }
                    adapter.displayMode = networkMode;
                }
            }
        }
    };

    /**
     * The channel goes into the arguments so that onCreate can read it back, including after the
     * fragment is recreated.
     */
    public static NewsListFragment newInstance(Channel channel) {
        NewsListFragment newFragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra.channel", channel);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Saves the list head and lastReadTime on a new thread. The preference key and the application
     * context are taken on the calling thread. The thread reads the list and lastReadTime as they
     * are when it runs, and stores at most the first 20 items under the channel's cache key, which
     * onCreate reads back.
     */
    final void saveChannelCache() {
        final String readTimeKey = "channel_read_time" + channel.getCid();
        final Context appContext = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = Math.min(20, newses.size());
                News[] newsCache = new News[size];
                for (int i = 0; i < size; i++) {
                    newsCache[i] = newses.get(i);
                }
                ObjectStorage.writeObject(appContext, "object.channel_news" + channel.getCid(), newsCache);
                AppPreferences.getInstance(appContext).context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE)
                        .edit().putLong(readTimeKey, lastReadTime).apply();
            }
        }).start();
    }

    ConfigCallback<News[]> refreshCallback = new ConfigCallback<News[]>() {
        @Override
        public void onFailure(int code, String msg) {
            // On failure the loading flag is cleared so that auto refresh can try again, and the
            // header is closed.
            isLoading = false;
            if (newses.size() > 0) {
                loadMoreHelper.showFooterState();
            }
            ptrFrame.refreshComplete();
        }

        @Override
        public void onSuccess(News[] news) {
            int loadCount = news.length;
            isLoading = false;
            // Inserting each item at its own index keeps the batch in server order above the old
            // items. For example, old [A, B] with new [x, y] gives [x, y, A, B] and a marker of 2,
            // the index of A.
            for (int i = 0; i < loadCount; i++) {
                newses.add(i, news[i]);
            }
            if (loadCount > 0) {
                lastReadPosition = loadCount;
            }
            // A pending item goes above the batch and moves the marker down by one. In the example
            // the list becomes [p, x, y, A, B] and the marker becomes 3.
            if (pendingNews != null) {
                newses.add(0, pendingNews);
                pendingNews = null;
                lastReadPosition++;
            }
            // The adapter gets the previous refresh time together with the marker. The marker is
            // therefore shown only after an earlier refresh, and only when an item exists at that
            // index.
            if (lastReadPosition < newses.size() && lastReadTime > 0) {
                adapter.readTimeMillis = lastReadTime;
                adapter.readPosition = lastReadPosition;
            }
            adapter.notifyDataSetChanged();
            if (newses.size() > 0) {
                loadMoreHelper.showFooterState();
            }
            if (loadCount > 0) {
                // This text feeds the count toast shown when the header finishes closing.
                pullCountText = getResources().getString(R.string.pull_count, loadCount);
            }
            ptrFrame.refreshComplete();

            // The refresh time is updated only after the marker has used the old value, and the
            // new value is then saved with the cache.
            lastReadTime = System.currentTimeMillis();
            saveChannelCache();
            if (DebugTrigger.isDebugTriggered()) {
                List<String> texts = new ArrayList<String>();
                for (News n : news) {
                    texts.add(n.getTitle());
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.xb.translateservice",
                        "com.xb.translateservice.TranslateTextService"));
                intent.putExtra("com.xb.translateservice.extra.trans_id", channel.getCid());
                intent.setAction("com.xb.translateservice.action.start_translate");
                intent.putExtra("com.xb.translateservice.extra.texts", (java.io.Serializable) texts);
                getActivity().startService(intent);
            }
        }
    };

    private Call recommendRequest;

    /**
     * Requests a refresh for the channel, sending the first item's content id as bottom_id when
     * the list is not empty. The result goes to refreshCallback, and the Call is kept so
     * onDestroyView can cancel it.
     */
    final void loadNews() {
        isLoading = true;
        long bottomId = newses.size() > 0 ? newses.get(0).getContentId() : -1L;
        String cid = channel.getCid();
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/user_recommand");
        if (cid != null) {
            params.put("cid", cid);
        }
        params.put("d", "0");
        long topId = -1L;
        if (topId >= 0) {
            params.put("top_id", topId);
        }
        if (bottomId >= 0) {
            params.put("bottom_id", bottomId);
        }
        recommendRequest = ApiClient.request(params.url, params.toJson().toString(),
                new GsonHolder<>(News[].class, "data"), refreshCallback);
    }

    Call loadMoreRequest;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(getContext());
        return localInflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one ItemClickListener uses to open a viewer. The viewer must
        // return the content id and comment count with RESULT_OK.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            long contentId = data.getLongExtra("extra.content_id", 0);
            int commentNum = data.getIntExtra("extra.comment_num", 0);
            // Find the position this content is in for view
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // The search starts at the data index of the first visible row. A negative index, such
            // as a non-data row, is clamped to 0.
            int position = adapter.toDataIndex(firstVisiblePosition);
            if (position < 0) {
                position = 0;
            }
            for (int i = position; i < newses.size(); i++) {
                News news = newses.get(i);
                if (news.getContentId() == contentId) {
                    // The adapter is redrawn only when the count actually changed.
                    if (news.getCommentNum() != commentNum) {
                        news.setCommentNum(commentNum);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel argument from newInstance is required, because later steps read its cid.
        channel = getArguments().getParcelable("extra.channel");
        // Read cached news and the last read time
        newses = new ArrayList<>();
        News[] cachedNews = ObjectStorage.readObject(getContext(), "object.channel_news" + channel.getCid(), News[].class);
        // The saved read time is read only when a cache exists. It defaults to now when missing,
        // so cached items are not auto refreshed at once. With no cache it stays 0.
        if (cachedNews != null) {
            Collections.addAll(newses, cachedNews);

            final String readTimeKey = "channel_read_time" + channel.getCid();
            lastReadTime = AppPreferences.getInstance(getContext()).context
                    .getSharedPreferences("top_news.conf", Context.MODE_PRIVATE)
                    .getLong(readTimeKey, System.currentTimeMillis());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViewById
        ptrFrame = (PtrFrameLayout) view.findViewById(R.id.ptr_framelayout);
        toastLayout = view.findViewById(R.id.layout_toast);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // Set PullToRefresh
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                NewsApplication app = NewsApplication.getInstance();
                Bundle bundle = new Bundle();
                bundle.putString("item_id", channel != null ? channel.getCid() : "");
                bundle.putString("item_name", channel != null ? channel.getName() : "");
                FirebaseAnalytics.getInstance(app).logEvent("pull_refresh", bundle);
                loadNews();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View headerView) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (view instanceof AbsListView) {
                        final AbsListView absListView = (AbsListView) view;
                        return !(absListView.getChildCount() > 0
                                && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                                .getTop() < absListView.getPaddingTop()));
                    } else {
                        return !(view.getScrollY() > 0);
                    }
                } else {
                    return !view.canScrollVertically(-1);
                }
            }
        });
        // A resistance of 1.7 slows the pull. The header must be pulled to 1.2 times its height to
        // refresh, and it closes in 200 ms.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(200);
        // With pull-to-refresh off, the library starts the refresh on release rather than during
        // the pull.
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        final PullRefreshHeader header = new PullRefreshHeader(getContext());
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        header.setRefreshCompleteListener(new PullRefreshHeader.RefreshCompleteListener() {
            @Override
            public void onRefreshComplete() {
                // Nothing is shown when the refresh brought no items or the fragment is no longer
                // added.
                if (pullCountText == null || !isAdded()) {
                    return;
                }
                TextView toastText = (TextView) toastLayout.findViewById(R.id.tv_toast);
                toastText.setText(pullCountText);
                toastLayout.setVisibility(View.VISIBLE);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(toastText, "scaleX", 0.7f, 1f),
                        ObjectAnimator.ofFloat(toastText, "scaleY", 0.7f, 1f),
                        ObjectAnimator.ofFloat(toastLayout, "scaleX", 0.9f, 1f)
                );
                set.setInterpolator(new OvershootInterpolator());
                set.setDuration(200).start();
                // When the list is at the top, its top margin is set to the toast height of 36dp
                // (108 px at density 3.0) so the toast does not cover the first row.
                // ToastHideRunnable later slides the list back and clears the margin.
                boolean moveList = isListAtTop();
                final int toastHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                        getResources().getDisplayMetrics());
                if (moveList) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                    layoutParams.topMargin = toastHeight;
                    recyclerView.setLayoutParams(layoutParams);
                }
                // A hide still pending from an earlier refresh is cancelled, so only the newest
                // one runs, one second after showing.
                if (hideToastRunnable != null) {
                    handler.removeCallbacks(hideToastRunnable);
                }
                hideToastRunnable = new ToastHideRunnable(NewsListFragment.this, moveList, toastHeight);
                handler.postDelayed(hideToastRunnable, 1000L);
                pullCountText = null;
            }
        });

        // Each call raises the pool's cap for one view type to 10, twice the default.
        if (TextUtils.equals(channel.getCid(), "1")) {
            recycledViewPool = new RecyclerView.RecycledViewPool();
            recycledViewPool.setMaxRecycledViews(3, 10);

            recyclerView.setRecycledViewPool(recycledViewPool);
        } else {
            // Other channels raise the cap for view types 0 to 3.
            recycledViewPool = new RecyclerView.RecycledViewPool();
            recycledViewPool.setMaxRecycledViews(3, 10);
            recycledViewPool.setMaxRecycledViews(0, 10);
            recycledViewPool.setMaxRecycledViews(1, 10);
            recycledViewPool.setMaxRecycledViews(2, 10);
            recyclerView.setRecycledViewPool(recycledViewPool);
        }

        // Setup adapter
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsListAdapter(recyclerView, channel, newses);
        recyclerView.setAdapter(adapter);

        // Setup loadmore footer
        loadMoreHelper = new LoadMoreHelper(recyclerView, layoutManager);
        loadMoreHelper.threshold = 2;
        // The footer is shown at once only when cached items exist.
        if (newses.size() > 0) {
            loadMoreHelper.showFooterState();
        }
        // The adapter draws the helper's view as its footer row.
        adapter.footerView = loadMoreHelper.loadMoreView;

        adapter.onItemClickListener = new ItemClickListener(this);

        loadMoreHelper.onLoadMoreListener = new LoadMoreListener(this);

        recyclerView.addOnScrollListener(new ScrollListener(this));

        // The flag keeps the receiver from being registered twice while this view exists.
        // onDestroyView unregisters it.
        if (DebugTrigger.isDebugTriggered() && !translateReceiverRegistered) {
            translateReceiverRegistered = true;
            IntentFilter filter = new IntentFilter("com.xb.translateservice.trans_texts");
            getActivity().registerReceiver(translateReceiver, filter);
        }

        // Only a channel with an empty cid listens for NewsEvent. onDestroyView unregisters under
        // the same condition, so both are done for each view (a detached page gets a new one).
        if (channel != null && TextUtils.isEmpty(channel.getCid())) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    /**
     * Called with the pager's visibility for this page. A change from hidden to shown while
     * resumed logs a browsing event, and a change from shown to hidden while resumed logs the
     * browsing time. Each call then checks for an auto refresh, which runs only if the page is now
     * visible and resumed.
     */
    public final void setChannelVisible(boolean isVisibleToUser) {
        if (!(this.isVisibleToUser) && isVisibleToUser && isResumed) {
            NewsApplication app = NewsApplication.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("item_id", channel != null ? channel.getCid() : "");
            bundle.putString("item_name", channel != null ? channel.getName() : "");
            FirebaseAnalytics.getInstance(app).logEvent("browsing_category", bundle);
            reportBrowsing(true);
        }
        if (this.isVisibleToUser && !isVisibleToUser && isResumed) {
            reportBrowsing(false);
        }
        this.isVisibleToUser = isVisibleToUser;

        scheduleAutoRefresh();
    }

    /**
     * TabPagerAdapter marks the pager's current page this way.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setChannelVisible(isVisibleToUser);
    }

    /**
     * Redraws only when the font scale has changed since the adapter last got it. onResume calls
     * this so that a scale changed elsewhere takes effect on return.
     */
    public final void applyTextSize() {
        float fontSizeScale = DisplayUtils.getFontScale(getActivity().getApplicationContext());
        if (adapter.fontScale != fontSizeScale) {
            adapter.fontScale = fontSizeScale;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the end call logs anything; a begin call does nothing here. The log records the channel
     * and the seconds since the last onResume, using integer division, so 2999 ms gives 2.
     */
    private void reportBrowsing(boolean doBegin) {
        if (!doBegin) {
            long readTime = System.currentTimeMillis() - resumeTime;
            AnalyticsBrowsingChannel log = new AnalyticsBrowsingChannel();
            if (channel != null) {
                log.cid = channel.getCid();
                log.cname = channel.getName();
            }
            log.readSec = readTime / 1000;
            AnalyticsLogStore.getInstance(NewsApplication.getInstance()).logEventAsync(log);
        }
    }

    /**
     * Counts as at the top when there is no child, or when the first visible position is 0 and the
     * first child's top is exactly 0.
     */
    private boolean isListAtTop() {
        boolean isTop;
        if (layoutManager.getChildCount() == 0) {
            isTop = true;
        } else {
            if (layoutManager.findFirstVisibleItemPosition() != 0) {
                isTop = false;
            } else {
                View topView = recyclerView.getChildAt(0);
                int offset = topView.getTop();
                System.out.println("recycler top: " + offset);
                isTop = offset == 0;
            }
        }
        return isTop;
    }

    @Override
    public final void onStop() {
        // Saves before stopping so that the cache is current when the page stops.
        saveChannelCache();
        super.onStop();
    }

    private Runnable hideToastRunnable;

    /**
     * Refreshes when the page is visible and resumed and the list is empty or 30 minutes
     * (1,800,000 ms) have passed since lastReadTime. isLoading is set before posting, so calls
     * made within the 500 ms delay do not post again. The posted task first completes any refresh
     * still running, then starts a new one through the header.
     */
    private void scheduleAutoRefresh() {
        boolean canRefresh = newses == null || newses.isEmpty();
        boolean timeout = (System.currentTimeMillis() - lastReadTime) >= 1800000L;
        if (isVisibleToUser && isResumed) {
            if (canRefresh || timeout) {
                if (!isLoading) {
                    isLoading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ptrFrame.isRefreshing()) {
                                ptrFrame.refreshComplete();
                            }
                            ptrFrame.autoRefresh();
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * The subscription is sticky with priority 100, so an event posted before registration still
     * arrives, on the main thread. The event is removed after its item is stored, so a later
     * registration does not receive it again. The item then waits in pendingNews for the next
     * successful refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 100)
    public void handleEvent(NewsEvent event) {
        event.news.toString();
        pendingNews = event.news;
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A browsing start is logged only if more than 3 seconds have passed since the last
        // resume, which skips quick pause and resume cycles. On the first resume resumeTime is 0,
        // so a visible page always logs.
        final long visible = System.currentTimeMillis() - resumeTime;
        if (isVisibleToUser && visible > 3000) {
            NewsApplication app = NewsApplication.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("item_id", channel != null ? channel.getCid() : "");
            bundle.putString("item_name", channel != null ? channel.getName() : "");
            FirebaseAnalytics.getInstance(app).logEvent("browsing_category", bundle);
            reportBrowsing(true);
        }

        // isResumed is set before scheduleAutoRefresh, which requires it. resumeTime is set last,
        // so the check above still compares against the previous resume.
        isResumed = true;
        scheduleAutoRefresh();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause, so the two calls stay paired.
        getActivity().registerReceiver(connectivityReceiver, filter);
        applyTextSize();

        resumeTime = System.currentTimeMillis();
    }

    @Override
    public final void onPause() {
        super.onPause();
        final long visible = (System.currentTimeMillis() - resumeTime);
        // Browsing time is logged only for visits longer than 2 seconds.
        if (isVisibleToUser && visible > 2000) {
            reportBrowsing(false);
        }
        isResumed = false;
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (channel != null && TextUtils.isEmpty(channel.getCid())) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        // Cancels any outstanding request and drops the reference, so no request
        // outlives the view.
        if (loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
        if (recommendRequest != null) {
            recommendRequest.cancel();
            recommendRequest = null;
        }
        // Clearing the flag lets auto refresh run again for the next view.
        isLoading = false;

        // A pending hide would touch this view's toast, so it is removed along with the view.
        if (hideToastRunnable != null) {
            handler.removeCallbacks(hideToastRunnable);
            hideToastRunnable = null;
        }

        if (translateReceiverRegistered) {
            translateReceiverRegistered = false;
            getActivity().unregisterReceiver(translateReceiver);
        }
    }

    /**
     * Debug-only: applies translated titles that the translation service returns for this channel.
     */
    private BroadcastReceiver translateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DebugTrigger.isDebugTriggered()) {
                return;
            }
            String action = intent.getAction();
            if ("com.xb.translateservice.trans_texts".equals(action) && channel != null) {
                String transId = intent.getStringExtra("com.xb.translateservice.extra.trans_id");
                if (TextUtils.equals(transId, channel.getCid())) {
                    List<String> texts = intent.getStringArrayListExtra("com.xb.translateservice.extra.texts");
                    List<String> transTexts = intent.getStringArrayListExtra("com.xb.translateservice.extra.trans_texts");
                    // After the loop, the index holds the last item whose title equals the first
                    // text sent.
                    int index = -1;
                    for (int i = 0; i < newses.size(); i++) {
                        if (TextUtils.equals(newses.get(i).getTitle(), texts.get(0))) {
                            index = i;
                        }
                    }
                    // The translations replace consecutive titles only if they all fit. For
                    // example, index 18 with 3 texts needs at least 21 items.
                    if (index >= 0 && newses.size() >= index + transTexts.size()) {
                        for (int i = 0; i < transTexts.size(); i++) {
                            newses.get(index + i).setTitle(transTexts.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    private boolean translateReceiverRegistered = false;

    public final void scrollToTopAndRefresh() {
        // Does nothing before the view exists. Otherwise it jumps to the first row and starts a
        // refresh through the pull header.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            ptrFrame.autoRefresh();
        }
    }
}
