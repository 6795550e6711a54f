/*
 * Shows the user's reading history as a list grouped into day sections. History loads one day at a
 * time, going back from today, for at most 15 days. The user can open, delete or clear entries.
 * onCreate wires the views, adapter, sticky headers and listeners, then calls loadHistory, and the
 * load-more listener calls it again as the user scrolls. dayCounts and newsList are shared state:
 * each non-null slot i of dayCounts holds how many items from i days ago sit in newsList, and the
 * delete and clear paths edit both together before redrawing. The menu toggles edit mode, which
 * drives the bottom delete bar through updateEditState.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.xb.tin.R;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.adapter.HistoryAdapter;
import com.xb.topnews.adapter.NewsCursorAdapter;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.provider.HistoryLoader;
import com.xb.topnews.provider.NewsProvider;
import com.xb.topnews.widget.LoadMoreHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Also listens to list touches so that taps on the cached sticky header views can be caught.
 */
public class HistoryActivity extends BaseActivity implements RecyclerView.OnItemTouchListener {

    /**
     * Its onLoadMoreListener is set to call loadHistory, and loadHistory tells it when loading
     * finishes or no days are left.
     */
    private LoadMoreHelper loadMoreHelper;
    private RecyclerView recyclerView;
    private View bottomBar;
    TextView deleteText;
    /**
     * Theme applied at creation or at the last resume, so onResume can tell whether the preference
     * changed while the screen was away.
     */
    private boolean nightMode = false;
    /**
     * One slot per day back from today, with slot 0 being today. Null means the day has not been
     * queried yet; a number is how many of that day's items are in newsList. Slots fill in order,
     * so the count of non-null slots is the next day to query.
     */
    Integer[] dayCounts;
    /**
     * Items of every loaded day, appended day by day as they load, so today's items come first.
     */
    List<News> newsList;
    HistoryAdapter adapter;
    /**
     * Assigned only in onCreateOptionsMenu; updateEditState retitles it, so it needs the menu to
     * exist first.
     */
    private MenuItem editItem;

    /**
     * Syncs the menu title, delete button and bottom bar with adapter.selectionMode. In selection
     * mode, the delete button shows the selected count in colorPrimary and is enabled, or is
     * greyed and disabled when nothing is selected. Leaving selection mode also drops the
     * selection.
     */
    final void updateEditState() {
        if(adapter.selectionMode){
            editItem.setTitle(R.string.collection_edit_done);
            Set<Long> selectedIds = adapter.selectedIds;
            if(selectedIds.size() > 0){
                deleteText.setText(getString(R.string.collection_delete_format,selectedIds.size()));
                // getResourceId falls back to textcolor_second when the theme does not resolve the
                // attribute to a resource; the array is recycled once the id is read.
                int[] attrs = {R.attr.colorPrimary};
                TypedArray a = obtainStyledAttributes(attrs);
                int defRes = R.color.textcolor_second;
                int resId = a.getResourceId(0, defRes);
                a.recycle();
                deleteText.setTextColor(getResources().getColor(resId));
                deleteText.setEnabled(true);
            } else {
                deleteText.setText(R.string.collection_delete);
                int[] attrs = {R.attr.textcolor_second};
                TypedArray a = obtainStyledAttributes(attrs);
                int defRes = R.color.textcolor_second;
                int resId = a.getResourceId(0, defRes);
                a.recycle();
                deleteText.setTextColor(getResources().getColor(resId));

                deleteText.setEnabled(false);
            }
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            // Clearing here keeps a selection from carrying over into the next edit session.
            adapter.clearSelection();
            editItem.setTitle(R.string.collection_edit);
            bottomBar.setVisibility(View.GONE);
            adapter.setSelectionMode(false);
            // Resets the label so no stale count shows when edit mode is entered again.
            deleteText.setText(R.string.collection_delete);
            int[] attrs = {R.attr.textcolor_second};
            TypedArray a = obtainStyledAttributes(attrs);
            int defRes = R.color.textcolor_second;
            int resId = a.getResourceId(0, defRes);
            a.recycle();
            deleteText.setTextColor(getResources().getColor(resId));
        }

    }

    /**
     * Queries a single day on a new background thread. The day is derived from how many dayCounts
     * slots are filled, so it only moves back once a result for the current day is recorded.
     */
    final void loadHistory() {
        new Thread() {
            @Override
            public final void run() {
                int loaded = 0;
                for (Integer dc : dayCounts) {
                    if (dc != null) {
                        loaded++;
                    }
                }
                // Every slot is filled, so all 15 days are done; the helper is told there is
                // nothing more and the footer is hidden on the main thread.
                if(loaded >= dayCounts.length ){
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            loadMoreHelper.setNoMore();
                            loadMoreHelper.hideFooter();
                        }
                    });
                } else {
                    // With loaded = 2, both calendars move back two days from now and are then
                    // pinned to that day's last and first millisecond.
                    Calendar dayEnd = Calendar.getInstance();
                    dayEnd.add(Calendar.DAY_OF_MONTH, -loaded);
                    dayEnd.set(Calendar.HOUR_OF_DAY, 23);
                    dayEnd.set(Calendar.MINUTE, 59);
                    dayEnd.set(Calendar.SECOND, 59);
                    dayEnd.set(Calendar.MILLISECOND, 999);

                    Calendar dayStart = Calendar.getInstance();
                    dayStart.add(Calendar.DAY_OF_MONTH, -loaded);
                    dayStart.set(Calendar.HOUR_OF_DAY, 0);
                    dayStart.set(Calendar.MINUTE, 0);
                    dayStart.set(Calendar.SECOND, 0);
                    dayStart.set(Calendar.MILLISECOND, 0);

                    // startMillis is midnight (00:00:00.000) and endMillis 23:59:59.999, so the range
                    // passed on is ascending and covers that whole day.
                    final long startMillis = dayStart.getTimeInMillis();
                    final long endMillis = dayEnd.getTimeInMillis();

                    // Blocking query run on this worker thread, bounded to the single day computed
                    // above.
                    final List<News> history = HistoryLoader.loadHistory(HistoryActivity.this.getApplicationContext(), startMillis, endMillis);
                    // Recording the size, even 0, is what advances the day. Leaving a slot null
                    // would make the next call query the same day again. A day with news records
                    // it on the main thread, together with its items.
                    final int day = loaded;
                    // An empty day starts another loadHistory thread at once, so a run of empty
                    // days is skipped without user action. The chain stops at the first day with
                    // news or when all 15 slots are filled.
                    if (history.size() == 0) {
                        dayCounts[day] = 0;
                        loadHistory();// nothing on that day, move on to the day before
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dayCounts[day] = history.size();
                                // The helper is released and the new day's items are appended in
                                // the same main-thread step that records its count.
                                loadMoreHelper.finishLoading();
                                newsList.addAll(history);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView, so the inflated layout picks up the dark or
        // light style.
        nightMode = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
        if (nightMode) {
            setTheme(R.style.AppTheme_Dark_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }

        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 15 slots cap the history at the 15 most recent days, today included.
        dayCounts = new Integer[15];
        newsList = new ArrayList<>();
        // The activity hands these two objects to the adapter and afterwards only edits them in
        // place, never reassigning them.
        adapter = new HistoryAdapter(dayCounts,newsList);
        headersDecoration = new StickyHeaderDecoration(adapter);
        recyclerView.setAdapter(adapter);
        // Index -1 appends the sticky header decoration after any existing ones.
        recyclerView.addItemDecoration(headersDecoration,-1);
        // Registered so touches that miss every row reach onInterceptTouchEvent and onTouchEvent
        // below.
        recyclerView.addOnItemTouchListener(this);
        loadMoreHelper = new LoadMoreHelper(recyclerView, layoutManager);
        loadMoreHelper.threshold = 1;
        if(newsList.size() > 0){
            loadMoreHelper.showFooterState();
        }
        // The adapter is given the helper's footer view to show the loading state.
        adapter.footerView = loadMoreHelper.loadMoreView;

        bottomBar = findViewById(R.id.bottom_views);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        // The bottom bar stays hidden until edit mode is entered.
        bottomBar.setVisibility(View.GONE);


        adapter.listener = new NewsCursorAdapter.OnNewsActionListener() {
            @Override
            public final void onSelectionChanged() {
                Set<Long> selectedIds = adapter.selectedIds;
                if(selectedIds.size() > 0){
                    deleteText.setText(getString(R.string.collection_delete_format,selectedIds.size()));
                    int[] attrs = {R.attr.colorPrimary};
                    TypedArray a = obtainStyledAttributes(attrs);
                    int defRes = R.color.textcolor_second;
                    int resId = a.getResourceId(0, defRes);
                    a.recycle();
                    deleteText.setTextColor(getResources().getColor(resId));

                    deleteText.setEnabled(true);
                } else {
                    deleteText.setText(R.string.collection_delete);
                    int[] attrs = {R.attr.textcolor_second};
                    TypedArray a = obtainStyledAttributes(attrs);
                    int defRes = R.color.textcolor_second;
                    int resId = a.getResourceId(0, defRes);
                    a.recycle();
                    deleteText.setTextColor(getResources().getColor(resId));
                    deleteText.setEnabled(false);
                }
            }

            @Override
            public final void onNewsClick(long contentId) {
                News clicked = null;
                for (int i = 0; i < newsList.size(); i++) {
                    News news = newsList.get(i);
                    if (news.getContentId() == contentId) {
                        clicked = news;
                        break;
                    }
                }
                if (clicked != null && clicked.getItemType() != null) {
                    // The click is reported with the HISTORY source before any screen opens.
                    ActionReporter.reportClick(null, clicked.getContentId(), clicked.getAlg(), ActionReporter.ClickSource.HISTORY);
                    Intent intent;
                    // The three image types open the image viewer, VIDEO opens the player, and
                    // every other type opens the detail screen.
                    switch (clicked.getItemType()) {
                        case FUNNY_IMG:
                        case SMALL_ALBUM:
                        case BIG_ALBUM:
                            clicked.setRead(true);
                            adapter.notifyDataSetChanged();
                            intent = ImageViewActivity.createNewsIntent(HistoryActivity.this, clicked);
                            startActivity(intent);
                            break;
                        case VIDEO:
                            clicked.setRead(true);
                            adapter.notifyDataSetChanged();
                            intent = VideoPlayerActivity.createIntent(HistoryActivity.this, clicked);
                            startActivity(intent);
                            break;
                        default:
                            clicked.setRead(true);
                            adapter.notifyDataSetChanged();
                            intent = NewsDetailActivity.createIntent(HistoryActivity.this, null, clicked);
                            startActivity(intent);
                            break;
                    }
                }
            }
        };

        findViewById(R.id.tv_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(HistoryActivity.this)
                        .setMessage(R.string.collection_clear_all_msg)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After confirmation, every row of the history table is deleted,
                                // not only the loaded days.
                                Context context = getApplicationContext();
                                NewsProvider.DatabaseHelper dbHelper = new NewsProvider.DatabaseHelper(context);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                db.delete("history",null,null);
                                dbHelper.close();

                                newsList.clear();
                                // Resetting every slot to null makes the next loadHistory start
                                // again from today.
                                for (int i = 0; i < dayCounts.length; i++) {
                                    dayCounts[i] = null;
                                }

                                // Selection mode is turned off first so updateEditState takes its
                                // exit branch and hides the bar.
                                adapter.setSelectionMode(false);
                                updateEditState();
                                // Cached header views belong to sections that no longer exist, so
                                // they are dropped before redrawing.
                                headersDecoration.clearHeaderCache();
                                adapter.notifyDataSetChanged();

                            }
                        })
                        .setNegativeButton(R.string.cancel,null)
                        .show();
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog message uses the selection size at the moment the delete button is
                // tapped.
                final Set<Long> selectedIds = adapter.selectedIds;
                new AlertDialog.Builder(HistoryActivity.this)
                        .setMessage(getString(R.string.collection_delete_msg_format,selectedIds.size()))
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {

                                // List size before deletion, used below to tell whether every item
                                // was selected.
                                final int previousCount = newsList.size();
                                final long[] ids = new long[selectedIds.size()];

                                int index = 0;
                                for (Long id : selectedIds) {
                                    ids[index] = id;
                                    index++;
                                }

                                Context context = getApplicationContext();
                                NewsProvider.DatabaseHelper dbHelper = new NewsProvider.DatabaseHelper(context);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // One delete per selected content id, each matching rows by
                                // content_id.
                                for (long id : ids) {
                                    db.delete("history","content_id=?",new String[]{String.valueOf(id)});
                                }
                                dbHelper.close();

                                List<News> keptNews = new ArrayList<>();
                                SparseIntArray removeCount = new SparseIntArray();
                                // Splits the list into kept items and per-section removal counts.
                                // findSection must see the old dayCounts, because position i
                                // indexes the old list, so counts are adjusted only after this
                                // loop. Example: dayCounts {3, 2, null…}; if positions 0–2 map to
                                // section 0 and 3–4 to section 1, removing positions 1 and 4 gives
                                // removeCount {0:1, 1:1} and then dayCounts {2, 1}.
                                for (int i = 0; i < newsList.size(); i++) {
                                    News news = newsList.get(i);
                                    if(!selectedIds.contains(news.getContentId())){
                                        keptNews.add(news);
                                    } else {
                                        int section = HistoryAdapter.findSection(dayCounts, i)[0];
                                        removeCount.put(section,removeCount.get(section) + 1);
                                    }
                                }
                                newsList.clear();
                                newsList.addAll(keptNews);
                                // Null slots are left alone so unloaded days stay unloaded; a day
                                // can drop to 0 and still count as loaded.
                                for (int i = 0; i < dayCounts.length; i++) {
                                    Integer dc = dayCounts[i];
                                    if(dc != null){
                                        dayCounts[i] = dc - removeCount.get(i);
                                    }
                                }
                                // When the selection covered the whole list, edit mode ends;
                                // otherwise it stays on with an empty selection.
                                if(previousCount <= selectedIds.size()){
                                    adapter.setSelectionMode(false);
                                }
                                adapter.clearSelection();
                                updateEditState();

                                // Section sizes changed, so cached header views may sit at old
                                // positions and are dropped.
                                headersDecoration.clearHeaderCache();

                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(R.string.cancel,null)
                        .show();
            }
        });

        // Scrolling near the end triggers loading of the next older day.
        loadMoreHelper.onLoadMoreListener = new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadHistory();
            }
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean isScrolling = false;

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                // No-image mode switches on while settling, and back off only on reaching idle
                // after that. Other states leave it unchanged.
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isScrolling = true;
                    adapter.setNoImageMode(true);
                } else if (isScrolling && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    adapter.setNoImageMode(false);
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The first day, today, is loaded as soon as the screen is built.
        loadHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_collection, menu);
        // Kept so updateEditState can switch the title between edit and done.
        editItem = menu.findItem(R.id.action_edit);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_edit) {
            int itemCount = newsList.size();
            // Edit mode toggles only when there are news, so nothing happens on an empty list.
            if (itemCount > 0) {
                // Flips the mode, syncs the bar and title, then redraws and relayouts the list so
                // rows reflect the new mode.
                boolean editMode = !adapter.selectionMode;
                adapter.setSelectionMode(editMode);
                updateEditState();
                adapter.notifyDataSetChanged();
                recyclerView.requestLayout();
            }
        } else {
            handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean darkTheme = AppPreferences.getInstance(getApplicationContext()).isDarkTheme();
        if(nightMode != darkTheme){
            nightMode = darkTheme;
            if(darkTheme){
                // setTheme alone does not recolor views that already exist, so the action bar and
                // status bar are set directly and the decor view is passed with the new theme to
                // ColorUiUtil.changeTheme.
                setTheme(R.style.AppTheme_Dark_NoActionBar);
                int color = ContextCompat.getColor(HistoryActivity.this, R.color.colorPrimary_dark);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
                // setStatusBarColor needs API 21. The two flags make the window draw its own
                // status bar background instead of a translucent one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(color);
                }
            } else {
                setTheme(R.style.AppTheme_NoActionBar);
                int color = ContextCompat.getColor(HistoryActivity.this, R.color.colorPrimary);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor( color);
                }
            }
            // Cached header views were built under the old theme, so they are dropped.
            headersDecoration.clearHeaderCache();
            derson.com.multipletheme.colorUi.util.ColorUiUtil.changeTheme(getWindow().getDecorView(),getTheme());
        }
        // The adapter is redrawn only when the font scale actually changed.
        float fontScale = DisplayUtils.getFontScale(getApplicationContext());
        if(adapter != null) {
            if(adapter.fontScale != fontScale) {
                adapter.fontScale = fontScale;
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Decoration that draws the day headers; onTouchEvent hit-tests its headerCache. It is cleared
     * whenever sections or the theme change.
     */
    StickyHeaderDecoration headersDecoration;




    // true when the touch point lies over none of the list's child views
    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        float touchX = e.getX();
        float touchY = e.getY();
        View child = null;
        // Scans from the last child down, so the topmost-drawn child is found first; translation
        // is added so a child moved by animation is tested where it is drawn.
        for (int i = rv.getLayoutManager().getChildCount() - 1; i >= 0; i--) {
            View c = rv.getLayoutManager().getChildAt(i);
            float translationX = ViewCompat.getTranslationX(c);
            float translationY = ViewCompat.getTranslationY(c);
            if (touchX >= c.getLeft() + translationX
                    && touchX <= c.getRight() + translationX
                    && touchY >= c.getTop() + translationY
                    && touchY <= c.getBottom() + translationY) {
                child = c;
                break;
            }
        }
        // Touches that land on a row are left to the row; returning true routes the rest of a miss
        // to onTouchEvent.
        return child == null;
    }

    // on touch up, toasts the text of the view held by headersDecoration that lies under the touch point
    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only the finger-up event acts, so one tap gives at most one toast.
        if (e.getAction() != MotionEvent.ACTION_UP)
            return;
        float touchX = e.getX();
        float touchY = e.getY();
        View child = null;
        // Hit-tests the cached header item views with the same translated-bounds rule as
        // onInterceptTouchEvent.
        for (RecyclerView.ViewHolder holder : headersDecoration.headerCache.values()) {
            View c = holder.itemView;
            float translationX = ViewCompat.getTranslationX(c);
            float translationY = ViewCompat.getTranslationY(c);
            if (touchX >= c.getLeft() + translationX
                    && touchX <= c.getRight() + translationX
                    && touchY >= c.getTop() + translationY
                    && touchY <= c.getBottom() + translationY) {
                child = c;
                break;
            }
        }
        // A miss, or a header view that is not a TextView, does nothing.
        if (child instanceof TextView) {
            CharSequence text = ((TextView) child).getText();
            Toast.makeText(this, text + " clicked", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty: this listener keeps no state that a disallow request would need to reset.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }


}
